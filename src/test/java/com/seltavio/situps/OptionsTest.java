package com.seltavio.situps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.seltavio.common.BackupManager;
import com.seltavio.common.LanguageUtil;
import com.seltavio.common.ZipUtils;
import com.seltavio.situps.utils.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Local backup/restore, zip handling, storage permissions, language and the settings sub-pages.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    /**
     * The order of these two permissions matches the grant arrays passed to
     * onRequestPermissionsResult below.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Context context;
    private SitUpsDatabase db;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        context = RuntimeEnvironment.getApplication();
        db = SitUpsDatabase.getInstance();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void localBackupThenRestoreBringsBackRecordsAndSettings() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        db.insertRecord(context, 2024, 5, 1, 0, 0, 25, WorkoutType.PRACTICE.getValue());
        AppPrefs.setRecord(context, 25);
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        options.findViewById(R.id.options_backup).performClick();
        // Idling runs the work posted by the click, including the result toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BackupManager.getSiudFile().exists());
        // Only the start of the toast is checked, so text may follow the success message.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(context.getString(R.string.backupsucceed)));

        db.insertRecord(context, 2024, 5, 2, 0, 0, 40, WorkoutType.PRACTICE.getValue());
        AppPrefs.setRecord(context, 40);
        options.findViewById(R.id.options_restore).performClick();
        Dialog restore = ShadowDialog.getLatestDialog();
        restore.findViewById(R.id.local_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(context.getString(R.string.restoresucceed), ShadowToast.getTextOfLatestToast());
        // Restore replaces the data: 25, not 25 + 40.
        assertEquals(25, db.getTotalNum(context));
        assertEquals(25, AppPrefs.getRecord(context));
    }

    @Test
    public void restoreWithoutABackupFails() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        options.findViewById(R.id.options_restore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.local_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.restorefailed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void zipKeepsNamesAndFoldersOfEntries() throws Exception {
        File source = new File(context.getCacheDir(), "source");
        new File(source, "sub").mkdirs();
        // A non-ASCII file name checks that names survive writing and reading the zip.
        Files.write(new File(source, "sub/caf\u00e9.txt").toPath(), new byte[] {7});
        File zip = new File(context.getCacheDir(), "names.zip");
        ZipUtils.zipFiles(Collections.singletonList(source), zip);
        try (ZipFile written = new ZipFile(zip)) {
            // Entry names start with the zipped folder's own name, not with its contents.
            assertEquals("source/sub/caf\u00e9.txt", written.entries().nextElement().getName());
        }

        // The zip is rewritten by hand with an explicit directory entry ("folder/"). Extraction
        // must create it as a directory and put the file inside.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("folder/"));
            out.putNextEntry(new ZipEntry("folder/caf\u00e9.txt"));
            out.write(7);
        }
        File target = new File(context.getCacheDir(), "target");
        ZipUtils.extractZip(zip, target.getAbsolutePath());
        assertTrue(new File(target, "folder").isDirectory());
        assertEquals(1, new File(target, "folder/caf\u00e9.txt").length());
    }

    @Test
    public void deniedAndNeverAskAgainTakeTheirOwnPaths() {
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        options.findViewById(R.id.options_backup).performClick();
        // Backup requests storage with code 1; restore uses code 0 (checked below).
        assertEquals(1, shadowOf(options).getLastRequestedPermission().requestCode);
        // A denial with no rationale to show is reported as "never ask again".
        options.onRequestPermissionsResult(1, STORAGE, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(context.getString(R.string.storage_permission_never_ask), ShadowToast.getTextOfLatestToast());

        // Once a rationale is due, restore first shows an explanation, and its positive button
        // asks again.
        for (String permission : STORAGE) {
            shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        options.findViewById(R.id.options_restore).performClick();
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(options).getLastRequestedPermission().requestCode);
        options.onRequestPermissionsResult(0, STORAGE, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(context.getString(R.string.storage_permission_denied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chosenLanguageIsAppliedWhenAScreenOpens() {
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        options.findViewById(R.id.options_language).performClick();
        // Item 1 is German. The choice is stored and applied to the next activity created, not to
        // the open one.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals(1, AppPrefs.getLanguage(context));
        Activity screen = Robolectric.buildActivity(WidgetSubActivity.class).setup().get();
        assertEquals(LanguageUtil.LOCALES[1], screen.getResources().getConfiguration().getLocales().get(0));
        assertEquals(Locale.GERMAN, LanguageUtil.LOCALES[1]);
    }

    @Test
    public void thanksPageLoadsAndSettingsPagesGoBackToOptions() {
        ThanksActivity thanks = Robolectric.buildActivity(ThanksActivity.class).setup().get();
        WebView web = thanks.findViewById(R.id.More_webView);
        // The thanks page loads a fixed page into its WebView.
        assertEquals("https://vendor.example/website/app/language/thanks_situps.html", shadowOf(web).getLastLoadedUrl());

        for (Class<? extends Activity> page : java.util.Arrays.asList(ThanksActivity.class, WidgetSubActivity.class, ReminderSettingsActivity.class)) {
            Activity activity = Robolectric.buildActivity(page).setup().get();
            // Back on each sub-page starts OptionsActivity explicitly. The page name is the
            // assertion message.
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(page.getSimpleName(), OptionsActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
