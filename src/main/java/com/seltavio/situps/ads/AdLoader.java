package com.seltavio.situps.ads;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.seltavio.common.ActivityResultHelper;
import com.seltavio.common.FitSyncCallback;
import com.seltavio.situps.R;

/**
 * Creates the Google Fit syncer for a screen; with showResult the outcome is shown as a toast.
 */
public class AdLoader {

    private static final AdLoader instance = new AdLoader();

    public static AdLoader getInstance() {
        return instance;
    }

    /**
     * Every call builds a new helper. The callback holds on to activity for the message text and
     * the toast.
     */
    public ActivityResultHelper createHelper(final Activity activity, final boolean showResult) {
        return new ActivityResultHelper(activity, new FitSyncCallback() {
            @Override
            public void onStart() {
                Log.d("GoogleFit", "sync started");
            }

            @Override
            public void onSyncSucceeded() {
                report(R.string.google_fit_sync_success);
            }

            @Override
            public void onSyncFailed(int errorCode) {
                // Failures and errors show the same message, and the error code is not shown.
                report(R.string.google_fit_sync_fail);
            }

            @Override
            public void onError(int errorCode) {
                report(R.string.google_fit_sync_fail);
            }

            private void report(int message) {
                // The outcome is always logged, even when showResult is false.
                Log.d("GoogleFit", activity.getString(message));
                if (showResult) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
