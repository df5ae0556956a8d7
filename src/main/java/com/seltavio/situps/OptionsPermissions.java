/*
 * Runs storage permission requests for OptionsActivity, using request code 0 for reads and 1 for
 * writes. Each request method calls the granted callback at once if the permissions are already
 * held. Otherwise it asks the activity to show a rationale when the platform says to, or requests
 * the permissions directly. handlePermissionResult maps the result for a code back to granted,
 * denied or never-ask-again on the activity, and the rationale callbacks reissue the same request
 * when the user proceeds.
 */
package com.seltavio.situps;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class OptionsPermissions {
  private static final String[] readPermissions = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
  private static final String[] writePermissions = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  static void requestWritePermissions(OptionsActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, writePermissions)) {
      target.onWritePermissionGranted();
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, writePermissions)) {
      target.showPermissionRationale(new WritePermissionCallback(target));
    } else {
      ActivityCompat.requestPermissions(target, writePermissions, 1);
    }
  }

  static void requestReadPermissions(OptionsActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, readPermissions)) {
      target.onReadPermissionGranted();
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, readPermissions)) {
      target.showPermissionRationale(new ReadPermissionCallback(target));
    } else {
      ActivityCompat.requestPermissions(target, readPermissions, 0);
    }
  }

  /**
   * Called with the code passed to requestPermissions; codes other than 0 and 1 are ignored.
   */
  static void handlePermissionResult(OptionsActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case 0:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.onReadPermissionGranted();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, readPermissions)) {
          target.onNeverAskAgain();
        } else {
          target.onPermissionDenied();
        }
        break;
      case 1:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.onWritePermissionGranted();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, writePermissions)) {
          target.onNeverAskAgain();
        } else {
          target.onPermissionDenied();
        }
        break;
      default:
    }
  }

  /**
   * Holds the activity weakly so that a pending rationale prompt does not keep it alive; proceed
   * does nothing if the activity is gone.
   */
  private static final class ReadPermissionCallback implements PermissionRequest {
    private final WeakReference<OptionsActivity> activityRef;

    private ReadPermissionCallback(OptionsActivity target) {
      this.activityRef = new WeakReference<>(target);
    }

    @Override
    public void proceed() {
      OptionsActivity target = this.activityRef.get();
      if (target == null) {
        return;
      } else {
        // Reuses code 0 so the result lands in the read case of handlePermissionResult.
        ActivityCompat.requestPermissions(target, readPermissions, 0);
      }
    }
  }

  private static final class WritePermissionCallback implements PermissionRequest {
    private final WeakReference<OptionsActivity> activityRef;

    private WritePermissionCallback(OptionsActivity target) {
      this.activityRef = new WeakReference<>(target);
    }

    @Override
    public void proceed() {
      OptionsActivity target = this.activityRef.get();
      if (target == null) {
        return;
      } else {
        ActivityCompat.requestPermissions(target, writePermissions, 1);
      }
    }
  }
}
