package com.seltavio.situps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.dropbox.core.android.AuthActivity;
import com.seltavio.common.BackupManager;
import com.seltavio.dropbox.DropboxPrefs;
import com.seltavio.situps.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.dropbox.DropboxServer;
import standin.dropbox.DropboxSignIn;

/**
 * Drives Dropbox sign-in, backup, restore and log-out through OptionsActivity. Each test starts
 * from TestState.reset() with a started DropboxServer.
 */
@RunWith(RobolectricTestRunner.class)
public class DropboxTest {

    private Context context;
    private SitUpsDatabase db;
    private ActivityController<OptionsActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        context = RuntimeEnvironment.getApplication();
        db = SitUpsDatabase.getInstance();
        // A mounted card and granted storage permissions let backup and restore reach the zip file
        // instead of stopping at a permission prompt.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DropboxServer.start();
        // AuthActivity.result is static, so a result left by an earlier test would be read on the
        // next resume unless it is cleared here.
        AuthActivity.result = null;
    }

    private OptionsActivity openOptions() {
        controller = Robolectric.buildActivity(OptionsActivity.class).setup();
        return controller.get();
    }

    @Test
    public void backupThenRestoreThroughTheSdk() throws Exception {
        db.insertRecord(context, 2024, 5, 1, 0, 0, 25, WorkoutType.PRACTICE.getValue());
        AppPrefs.setRecord(context, 25);
        OptionsActivity options = openOptions();
        options.findViewById(R.id.options_dropbox).performClick();
        // Without a stored token, the Dropbox button starts the SDK sign-in screen rather than
        // uploading.
        Intent auth = shadowOf(options).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), auth.getComponent().getClassName());

        DropboxSignIn.signIn("Sit Ups Tester");
        // Pausing and resuming stands for the return from AuthActivity. The sign-in result is read
        // on resume, and the backup follows.
        controller.pause().resume();
        waitFor(() -> context.getString(R.string.BackupSucceed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Sit Ups Tester", DropboxPrefs.getInstance().getCurrentUser(context));

        db.insertRecord(context, 2024, 5, 2, 0, 0, 40, WorkoutType.PRACTICE.getValue());
        AppPrefs.setRecord(context, 40);
        Dialog restore = openRestoreDialog(options);
        assertEquals("Sit Ups Tester", ((TextView) restore.findViewById(R.id.dropbox_account_name)).getText().toString());
        restore.findViewById(R.id.dropbox_layout).performClick();
        waitFor(() -> context.getString(R.string.restoresucceed).equals(ShadowToast.getTextOfLatestToast()));
        // Restore replaces the data: the total is back to 25 rather than 25 + 40 = 65, and the
        // record is 25 rather than 40.
        assertEquals(25, db.getTotalNum(context));
        assertEquals(25, AppPrefs.getRecord(context));
        assertTrue(AppPrefs.getDropboxLastRestoreTime(context) > 0);
    }

    @Test
    public void restoreOfAMissingBackupFailsAndKeepsTheLocalFile() throws Exception {
        // The account has never uploaded, so the download finds nothing.
        DropboxPrefs.getInstance().setAccessToken(context, DropboxServer.start().signIn("Nobody Backed Up"));
        OptionsActivity options = openOptions();
        File local = BackupManager.getZipFile(BackupManager.getBackupDir());
        Files.write(local.toPath(), new byte[] {1, 2, 3});
        openRestoreDialog(options).findViewById(R.id.dropbox_layout).performClick();
        waitFor(() -> context.getString(R.string.restorefailed).equals(ShadowToast.getTextOfLatestToast()));
        // The failed download leaves the 3-byte local zip as it was.
        assertEquals(3, local.length());
    }

    @Test
    public void anUploadWithoutAClientFails() throws Exception {
        db.insertRecord(context, 2024, 5, 1, 0, 0, 25, WorkoutType.PRACTICE.getValue());
        OptionsActivity options = openOptions();
        // Unlike the test above, the token is stored only after the activity is set up, and this
        // upload must fail.
        DropboxPrefs.getInstance().setAccessToken(context, DropboxServer.start().signIn("Linked Elsewhere"));
        options.findViewById(R.id.options_dropbox).performClick();
        waitFor(() -> context.getString(R.string.backupfailed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aCancelledSignInIsReportedOnce() throws Exception {
        db.insertRecord(context, 2024, 5, 1, 0, 0, 25, WorkoutType.PRACTICE.getValue());
        openOptions().findViewById(R.id.options_dropbox).performClick();
        // Two resumes with no sign-in result. The failure is logged once, not once per resume.
        controller.pause().resume();
        controller.pause().resume();
        assertEquals(1, ShadowLog.getLogsForTag("DropboxManager").stream()
                .filter(log -> log.msg.equals("dropbox auth failed")).count());
    }

    @Test
    public void anInvalidTokenIsCleared() throws Exception {
        db.insertRecord(context, 2024, 5, 1, 0, 0, 25, WorkoutType.PRACTICE.getValue());
        openOptions().findViewById(R.id.options_dropbox).performClick();
        Intent revoked = new Intent();
        // An OAuth2 result carries the "oauth2:" marker in the token extra and the token itself in
        // the secret extra.
        revoked.putExtra(AuthActivity.EXTRA_ACCESS_TOKEN, "oauth2:");
        revoked.putExtra(AuthActivity.EXTRA_ACCESS_SECRET, "revoked-token");
        revoked.putExtra(AuthActivity.EXTRA_UID, "1");
        AuthActivity.result = revoked;
        controller.pause().resume();
        // Stored, then cleared to "" once the server refuses it (never stored would read null).
        waitFor(() -> "".equals(DropboxPrefs.getInstance().getAccessToken(context)));
    }

    @Test
    public void logOutUnlinks() throws Exception {
        DropboxPrefs.getInstance().setAccessToken(context, DropboxServer.start().signIn("Leaving User"));
        DropboxPrefs.getInstance().setCurrentUser(context, "Leaving User");
        Dialog restore = openRestoreDialog(openOptions());
        restore.findViewById(R.id.dropbox_auth_status).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The log-out confirmation names the linked user.
        assertTrue(shadowOf(confirm).getMessage().toString().contains("Leaving User"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Log-out empties both the token and the stored user name.
        waitFor(() -> DropboxPrefs.getInstance().getAccessToken(context).isEmpty());
        assertFalse(DropboxPrefs.getInstance().getCurrentUser(context).length() > 0);
    }

    /**
     * Clicking restore shows the local/Dropbox choice. The latest dialog is returned, so nothing
     * else may open a dialog in between.
     */
    private Dialog openRestoreDialog(OptionsActivity options) {
        options.findViewById(R.id.options_restore).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Polls up to 200 times, 25 ms apart (about 5 s). Each round idles the main looper so
     * callbacks posted from background work, such as toasts, get to run. Fails if the condition
     * still does not hold.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
