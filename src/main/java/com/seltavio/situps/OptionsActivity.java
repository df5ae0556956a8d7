package com.seltavio.situps;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.Toast;

import com.seltavio.common.BackupManager;
import com.seltavio.common.LanguageUtil;
import com.seltavio.situps.services.FitnessSyncService;
import com.seltavio.situps.utils.AppPrefs;

import permissions.dispatcher.PermissionRequest;

/**
 * The settings page: reminder, widget help, thanks page, backup to and restore from device storage
 * or Dropbox, Google Fit sync and the app language. Storage access goes through
 * OptionsPermissions.
 */
public class OptionsActivity extends LanguageActivity {

    private BackupManager backupManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.options);
        if (layoutFailed) {
            return;
        }
        // Left null when the layout failed, which onResume checks for.
        backupManager = new BackupManager(this);
        findViewById(R.id.options_reminder).setOnClickListener(v -> open(ReminderSettingsActivity.class));
        findViewById(R.id.options_widget).setOnClickListener(v -> open(WidgetSubActivity.class));
        findViewById(R.id.options_thanks).setOnClickListener(v -> open(ThanksActivity.class));
        findViewById(R.id.options_backup).setOnClickListener(v -> OptionsPermissions.requestWritePermissions(this));
        findViewById(R.id.options_restore).setOnClickListener(v -> OptionsPermissions.requestReadPermissions(this));
        findViewById(R.id.options_dropbox).setOnClickListener(v -> backupManager.backupToDropbox());
        findViewById(R.id.options_language).setOnClickListener(v -> chooseLanguage());
        CheckBox fitCheck = (CheckBox) findViewById(R.id.options_google_fit);
        // Set before the listener, so showing the stored state does not start a sync.
        fitCheck.setChecked(AppPrefs.isSyncGoogleFit(this));
        fitCheck.setOnCheckedChangeListener((button, checked) -> {
            AppPrefs.setSyncGoogleFit(this, checked);
            if (checked) {
                // Only turning sync on starts one; 1000 is the job id of the sync work.
                FitnessSyncService.enqueueWork(this, FitnessSyncService.class, 1000, new Intent());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A Dropbox sign-in started here comes back on resume.
        if (backupManager != null && backupManager.getDropboxManager() != null
                && backupManager.getDropboxManager().getLinkType() != 0) {
            backupManager.getDropboxManager().checkAuthResult();
        }
    }

    private void open(Class<?> screen) {
        startActivity(new Intent(this, screen));
        finish();
    }

    private void chooseLanguage() {
        String[] names = new String[LanguageUtil.LOCALES.length];
        for (int i = 0; i < names.length; i++) {
            // Each language is named in itself, e.g. Deutsch for German.
            names[i] = LanguageUtil.LOCALES[i].getDisplayName(LanguageUtil.LOCALES[i]);
        }
        new AlertDialog.Builder(this).setItems(names, (dialog, which) -> {
            // The list index is the LanguageUtil.LOCALES index; recreate shows the screen in it.
            AppPrefs.setLanguage(this, which);
            recreate();
        }).show();
    }

    void onWritePermissionGranted() {
        backupManager.backupLocal();
    }

    void onReadPermissionGranted() {
        new BackupRestoreDialog(this, backupManager).show();
    }

    void showPermissionRationale(final PermissionRequest request) {
        // OK lets the permission request go on; Cancel ends it without a result.
        new AlertDialog.Builder(this).setMessage(R.string.storage_permission_rationale)
                .setPositiveButton(R.string.ok, (dialog, which) -> request.proceed())
                .setNegativeButton(R.string.cancel, null).show();
    }

    void onPermissionDenied() {
        Toast.makeText(this, R.string.storage_permission_denied, Toast.LENGTH_SHORT).show();
    }

    void onNeverAskAgain() {
        Toast.makeText(this, R.string.storage_permission_never_ask, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission result goes to OptionsPermissions, which calls back into the handlers
        // above.
        OptionsPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the home screen, which this screen finishes for.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            open(MainActivity.class);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        WidgetProvider.updateWidget(this, AppWidgetManager.getInstance(this));
        super.onDestroy();
    }
}
