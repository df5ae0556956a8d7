/*
 * Backs up and restores the app's preferences and database in three ways: locally on external
 * storage, through an automatic cycle that uses the cache directory, or through Dropbox.
 * compressBackup writes all preferences as JSON to Preference.data in the backup directory and
 * zips that file with the live database. unzipAndRestore reverses this: it extracts into the
 * backup directory, copies the database back over the live file and hands the preference map to
 * AppPrefs.restoreAll. Manual operations show a progress dialog, and BackupHandler messages or the
 * Dropbox listener callbacks dismiss it and show a toast. An instance must be constructed before
 * the static path helpers are used, because they read their context from AppContext.
 */
package com.seltavio.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.seltavio.dropbox.DropboxException;
import com.seltavio.dropbox.DropboxListener;
import com.seltavio.dropbox.DropboxManager;
import com.seltavio.situps.R;
import com.seltavio.situps.SitUpsDatabase;
import com.seltavio.situps.utils.AppPrefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipException;

import org.json.JSONException;
import org.json.JSONObject;

public class BackupManager {
    /**
     * Source of strings, preferences, dialogs and toasts for every instance method and for
     * BackupHandler.
     */
    private Context context;
    /**
     * Created lazily by getDropboxManager and left null if construction throws, so callers test
     * for null before use.
     */
    private DropboxManager dropboxManager;
    /**
     * Only one dialog is tracked at a time: showProgress replaces it and dismissProgress closes
     * it.
     */
    private ProgressDialog progressDialog;

    /**
     * Class names that readObjectMap lets deserialization resolve; any other class in the stream
     * stops reading with InvalidClassException. Number is listed because a serialized Integer,
     * Long, Float or Double also carries its Number superclass descriptor, and that descriptor
     * passes through resolveClass too.
     */
    private static final Set<String> PREFERENCE_MAP_CLASSES = new HashSet<String>(Arrays.asList(
            "java.util.HashMap",
            "java.util.LinkedHashMap",
            "java.util.HashSet",
            "java.util.LinkedHashSet",
            "java.lang.String",
            "java.lang.Number",
            "java.lang.Boolean",
            "java.lang.Integer",
            "java.lang.Long",
            "java.lang.Float",
            "java.lang.Double"));

    /**
     * Initializes AppContext, which static helpers such as getBackupDir and getDatabaseFile need
     * because they take their context from it.
     */
    public BackupManager(Context context) {
        this.context = context;
        AppContext.getInstance().init(context);
    }

    /**
     * Deletes only plain files. Directories, including the starting one, are walked but kept, so
     * the backup and cache folders stay in place for the next run.
     */
    private static void deleteFilesRecursively(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File child : files) {
                deleteFilesRecursively(child);
            }
        } else {
            file.delete();
        }
    }

    /**
     * Serializes the map through JSONObject and writes it over destination. Returns false if
     * opening, writing, flushing or closing throws; if the open fails, writer stays null and the
     * finally block does nothing.
     */
    public static boolean writeJsonMap(Map<String, ?> map, File destination) {
        boolean success = true;
        OutputStreamWriter writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(destination));
            String json = new JSONObject(map).toString();
            writer.write(json, 0, json.length());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            success = false;
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        } finally {
            if (writer != null) {
                try {
                    writer.flush();
                    // A failure to flush or close also reports failure.
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    success = false;
                }
            }
        }
        return success;
    }

    /**
     * Reads the file as text in 1024-char chunks, parses it as one JSON object and copies its
     * top-level keys into a new HashMap. Values are kept as JSONObject.get returns them: numbers,
     * strings, booleans, or nested objects and arrays. Returns null on a missing file, a read
     * error or malformed JSON, and runAutoSync and unzipAndRestore treat null as failure.
     */
    public static Map<String, ?> readJsonMap(File source) {

        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(source));
            char[] buffer = new char[1024];
            StringBuffer buf = new StringBuffer();
            while (reader.read(buffer) != -1) {
                buf.append(new String(buffer));
            }
            JSONObject object = new JSONObject(buf.toString());
            Iterator<String> keys = object.keys();
            Map<String, Object> map = new HashMap<String, Object>();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = object.get(key);
                map.put(key, value);
            }
            return map;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Preference.data in the backup directory: compressBackup writes it, and unzipAndRestore reads
     * it back after extraction.
     */
    public static File getPreferenceFile() {
        File saveDir = getBackupDir();
        File backFile = new File(saveDir, "Preference.data");
        return backFile;
    }

    /**
     * Where unzipAndRestore expects the extracted database to be; its name is the same as the live
     * database file that compressBackup puts in the archive.
     */
    public static File getDbBackupFile() {
        File saveDir = getBackupDir();
        File backFile = new File(saveDir, "SitUps_Mos.db");
        return backFile;
    }

    /**
     * Situps folder on external storage, created if missing; it holds the manual archive
     * (situps.siud) and the automatic one (situps.siu.auto).
     */
    public static File getSitupsDir() {
        String filename = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Situps/";
        File file = new File(filename);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getSiudFile() {
        File folder = getSitupsDir();
        return new File(folder, "situps.siud");
    }

    public static File getAutoBackupFile() {
        File folder = getSitupsDir();
        return new File(folder, "situps.siu.auto");
    }

    public static File getDatabaseFile() {
        // The app's own database file as the platform places it; restores overwrite this file.
        File importFile = AppContext.getInstance().getContext().getDatabasePath("SitUps_Mos.db");
        return importFile;
    }

    /**
     * The archive name is fixed, so every archive built for the same folder uses the same path as
     * the one before it.
     */
    public static File getZipFile(File folder) {
        return new File(folder, "situps.zip");
    }

    /**
     * Folder named backup beside the app's files directory; it is the staging area for
     * Preference.data, the manual-backup zip and every extraction.
     */
    public static File getBackupDir() {
        String savePath = AppContext.getInstance().getContext().getFilesDir().getParent() + "/backup/";
        // 创建目录，用来保存文件
        File saveFile = new File(savePath);
        if (!saveFile.exists()) {
            saveFile.mkdirs();
        }
        return saveFile;
    }

    /**
     * Folder under external storage named by the app_name string, created as a side effect even
     * when the caller only checks whether the file exists; restoreLocalV1 reads the older backup
     * format from here.
     */
    public static File getLegacyPrefBakFile(Context context) {
        String backUpFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getResources().getString(com.cc.promote.adlib.R.string.app_name);
        File file = new File(backUpFilePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        File preferenceFile = new File(backUpFilePath, "Preference.bak");
        return preferenceFile;
    }

    /**
     * Database copy in the older format, kept in the same folder as Preference.bak.
     */
    public static File getLegacyDbFile(Context context) {
        String backUpFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getResources().getString(com.cc.promote.adlib.R.string.app_name);
        File file = new File(backUpFilePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        File dbFile = new File(backUpFilePath, "SitUps.db");
        return dbFile;
    }


    /**
     * Reads one Java-serialized Map from the older Preference.bak backup. The overridden
     * resolveClass rejects every class outside PREFERENCE_MAP_CLASSES. That InvalidClassException
     * is an IOException, so it is handled in the IOException branch and returns null like any
     * other read failure. The cast is unchecked, so entry types are not verified here.
     */
    private static Map<String, ?> readObjectMap(File source) {

        ObjectInputStream is = null;
        try {
            is = new ObjectInputStream(new FileInputStream(source)) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!PREFERENCE_MAP_CLASSES.contains(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in preference backup");
                    }
                    return super.resolveClass(desc);
                }
            };
            Map<String, ?> map = (Map<String, ?>) is.readObject();
            return map;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Every SD-based operation checks this first and reports failure when storage is not mounted.
     */
    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Copies src into target with one transferTo call over file channels, truncating any existing
     * target. Returns false if opening or transferring throws; errors while closing are only
     * logged and do not change the result.
     */
    public static boolean copyFile(File src, File target) {
        FileInputStream srcStream = null;
        FileOutputStream desStream = null;
        FileChannel srcChannel = null;
        FileChannel desChannel = null;
        try {
            srcStream = new FileInputStream(src);
            desStream = new FileOutputStream(target);
            srcChannel = srcStream.getChannel();
            desChannel = desStream.getChannel();
            long toCopy = srcChannel.size();
            srcChannel.transferTo(0, toCopy, desChannel);

        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            return false;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (srcChannel != null) {
                try {
                    srcChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (desChannel != null) {
                try {
                    desChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (srcStream != null) {
                try {
                    srcStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (desStream != null) {
                try {
                    desStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Builds the manager on first call and attaches dropboxListener, so link, upload and download
     * results come back to this class. Any Throwable during construction is swallowed, which
     * leaves the field null for this call and later ones.
     */
    public DropboxManager getDropboxManager() {
        if (dropboxManager == null) {
            try {
                dropboxManager = new DropboxManager(context, "YOUR_DROPBOX_APP_KEY");
                dropboxManager.setListener(dropboxListener);
            } catch (Throwable e2) {
                e2.printStackTrace();
            }
        }
        return dropboxManager;
    }

    /**
     * Manual backup: builds the archive in the backup directory, copies it to situps.siud, then
     * empties the backup directory. Message 2 reports failure. Message 1 is sent only after
     * cleanup, so the success toast appears once the staging files are gone.
     */
    public void backupLocal() {
        showProgress(context.getString(R.string.backup_to) + " SD");
        Log.d("BACKUP", "local backup begain...");
        if (!isSdCardMounted()) {
            Log.w("BACKUP", "SD card not exist");
            handler.sendEmptyMessage(2);
            return;
        }
        //      step 1:   generate compressed bak file
        if (!compressBackup(getBackupDir())) {
            Log.w("BACKUP", "generate compressed bak file failed");
            handler.sendEmptyMessage(2);
            return;
        }
        File importFile = BackupManager.getSiudFile();
        //      step 2:   copy bak file to sdcard
        boolean copied = copyFile(getZipFile(getBackupDir()), importFile);
        if (!copied) {
            Log.w("BACKUP", "copy file to sdcard failed");
            handler.sendEmptyMessage(2);
        } else {
            Log.d("BACKUP", "back up succeed.file length:" + importFile.length());
        }
        // step 3: clear zipFiles
        deleteFilesRecursively(getBackupDir());
        if (copied) {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Manual restore: uses situps.siud when it exists and falls back to the older two-file format
     * when it does not. Messages 3 and 4 report success and failure.
     */
    public void restoreLocal() {
        showProgress(context.getString(R.string.restore_from) + " SD");
        Log.d("Restore", "Local Restore begain...");
        if (!isSdCardMounted()) {
            Log.w("BACKUP", "SD card not exist");
            handler.sendEmptyMessage(4);
            return;
        }


        File importFile = getSiudFile();
        if (importFile.exists()) {
            // restore using siud
            if (!copyFile(importFile,
                    getZipFile(getBackupDir()))) {
                Log.w("BACKUP", "copy file from sdcard failed.");
                handler.sendEmptyMessage(4);
                return;
            }
            // Saved first because the restored preferences may carry the backup's own DataVersion;
            // writing it back afterwards keeps the local counter that runAutoSync compares
            // against.
            int dataVersion = AppPrefs.getDataVersion(context);
            boolean success = unzipAndRestore(getBackupDir());
            if (!success) {
                handler.sendEmptyMessage(4);
                return;
            } else {
                AppPrefs.setDataVersion(context, dataVersion);
                handler.sendEmptyMessage(3);
            }
        } else {
            // No archive on SD, so the older Preference.bak and SitUps.db pair is tried instead.
            boolean success = restoreLocalV1();
            if (!success) {
                handler.sendEmptyMessage(4);
                return;
            }
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * Both legacy files must exist before anything is touched. The database is copied first, so if
     * the preference file then fails to read, the database has already been replaced while the
     * preferences are unchanged.
     */
    private boolean restoreLocalV1() {
        Log.d("Restore", "Local Restore V1 begain...");
        if (!isSdCardMounted()) {
            Log.w("BACKUP", "SD card not exist");
            return false;
        }
        // try v1 restore
        if (!getLegacyPrefBakFile(context).exists() ||
                !getLegacyDbFile(context).exists()) {
            Log.w("BACKUP", "no backup found or backup destroyed");
            return false;
        }
        if (!copyFile(getLegacyDbFile(context), getDatabaseFile())) {
            Log.w("BACKUP", "restore dbFile from sdcard failed.");
            return false;
        }
        Map<String, ?> preference = readObjectMap(getLegacyPrefBakFile(context));
        if (preference == null) {
            Log.d("Restore", "restore preference from sdcard failed ");
            return false;
        }
        AppPrefs.restoreAll(context, preference);
        return true;
    }

    /**
     * Automatic sync: reads the DataVersion stored in the automatic archive before deciding
     * anything. If that version is at least the local one, the archive is restored and no backup
     * follows; otherwise dispatchSyncStatus may back up. Example: with local version 7, an archive
     * at 7 is restored, while an archive at 6 is left alone and a backup may run.
     */
    public void runAutoSync(Handler handler) {
        try {
            // an attempted restore from a newer auto backup skips the following auto backup
            boolean shouldBackup = true;
            if (BackupManager.isSdCardMounted()) {
                File bakFile = BackupManager.getAutoBackupFile();
                if (bakFile.exists()) {
                    try {
                        // Only Preference.data is extracted, into the auto cache folder, so its
                        // version can be read.
                        ArrayList<File> unzipFiles = ZipUtils.extractMatching(bakFile, this.getAutoCacheDir().getAbsolutePath(), "Preference.data");
                        if (unzipFiles.size() > 0) {
                            Map<String, ?> preference = BackupManager.readJsonMap(unzipFiles.get(0));
                            // The cast expects an Integer. Any other type throws
                            // ClassCastException, which the catch below counts as a failed restore
                            // that also skips the backup.
                            if (preference != null && preference.containsKey("DataVersion") &&
                                    ((Integer) preference.get("DataVersion")) >= AppPrefs.getDataVersion(context)) {
                                boolean autoRestored = autoRestore();
                                Analytics.sendEvent(context, "DataSync", "autoRestoreVersion", autoRestored ? "Success" : "Fail", 0L);
                                shouldBackup = false;
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Analytics.sendEvent(context, "DataSync", "autoRestoreVersion", "Fail", 0L);
                        shouldBackup = false;
                    }
                }
            }
            this.dispatchSyncStatus(handler, shouldBackup);
        } catch (Exception ex) {
            // Any exception from the checks or the dispatch still ends with the same 10001 message
            // the normal paths send, so the caller is still notified.
            handler.sendEmptyMessage(10001);
        }
    }


    /**
     * Acts on the database state. NORMAL optionally backs up and RECOVERABLE restores from the
     * automatic archive; both then send 10001 to the caller's handler. FATAL_ERROR shows
     * ErrorDialog and sends no message.
     */
    public void dispatchSyncStatus(Handler handler, boolean autoBackup) {
        switch (SitUpsDatabase.getInstance().openAndCheck(context)) {
            case NORMAL:
                if (autoBackup) {
                    boolean autoBackuped = autoBackup();
                    Analytics.sendEvent(context, "DataSync", "autoBackup", autoBackuped ? "Success" : "Fail", 0L);
                }
                handler.sendEmptyMessage(10001);
                break;
            case RECOVERABLE:
                boolean autoRestored = autoRestore();
                Analytics.sendEvent(context, "DataSync", "autoRestore", autoRestored ? "Success" : "Fail", 0L);
                handler.sendEmptyMessage(10001);
                break;
            case FATAL_ERROR:
                ErrorDialog dialog = new ErrorDialog(context);
                dialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Automatic backup to situps.siu.auto, staged in the auto cache folder. Preferences are
     * archived before the version is raised, so the archive stores N while the local value becomes
     * N+1. On the next runAutoSync, N >= N+1 is false, so this device does not restore its own
     * backup.
     */
    public boolean autoBackup() {
        Log.d("AUTOBACKUP", "local backup begain...");
        if (!isSdCardMounted()) {
            Log.w("AUTOBACKUP", "SD card not exist");
            return false;
        }
        //      step 1:   generate compressed bak file
        if (!compressBackup(getAutoCacheDir())) {
            Log.w("AUTOBACKUP", "generate compressed bak file failed");
            return false;
        }
        File importFile = getAutoBackupFile();
        //      step 2:   copy bak file to sdcard
        boolean copied = copyFile(getZipFile(getAutoCacheDir()), importFile);
        if (!copied) {
            Log.w("AUTOBACKUP", "copy file to sdcard failed");
        } else {
            Log.d("AUTOBACKUP", "back up succeed.file length:" + importFile.length());
        }

        if (copied) {
            // increase data version
            int currentDataVersion = AppPrefs.getDataVersion(context);
            AppPrefs.setDataVersion(context, currentDataVersion + 1);
        }
        // step 3: clear zipFiles
        deleteFilesRecursively(getAutoCacheDir());
        return copied;
    }

    /**
     * Restores from situps.siu.auto, staged in the auto cache folder. On success it raises the
     * data version by one from whatever value restoreAll left in place.
     */
    public boolean autoRestore() {
        Log.d("Restore", "Auto Restore begain...");
        if (!isSdCardMounted()) {
            Log.w("Restore", "SD card not exist");
            return false;
        }
        File importFile = getAutoBackupFile();
        // Without an automatic archive there is nothing to restore, and the RECOVERABLE path then
        // records a failed auto restore.
        if (!importFile.exists()) {
            return false;
        }
        // restore using siud
        if (!copyFile(importFile,
                getZipFile(getAutoCacheDir()))) {
            Log.w("Restore", "copy file from sdcard failed.");
            return false;
        }
        boolean restored = unzipAndRestore(getAutoCacheDir());
        if (restored) {
            // increase data version
            int currentDataVersion = AppPrefs.getDataVersion(context);
            AppPrefs.setDataVersion(context, currentDataVersion + 1);
        }
        return restored;
    }

    /**
     * Builds the archive in the backup directory and uploads it as situps.siud. When no account is
     * linked yet, startLink(10) defers the upload to onLinkSuccess, which uploads the same
     * archive. The archive stays in the backup directory until onUploadSuccess clears it.
     */
    public void backupToDropbox() {
        if (getDropboxManager() == null) {
            dropboxListener.onUploadFailure(new DropboxException());
            return;
        }
        showProgress(context.getString(R.string.backup_to) + " Dropbox");
        Log.d("BACKUP", "Dropbox backup begain...");
        if (!compressBackup(getBackupDir())) {
            Log.w("BACKUP", "generate compressed bak file failed");
            dropboxListener.onUploadFailure(new DropboxException());
            return;
        }
        // Reads the field directly, because getDropboxManager above has either filled it or caused
        // an early return.
        if (dropboxManager.isLinked()) {
            dropboxManager.uploadFile(getZipFile(getBackupDir()), "situps.siud");
        } else {
            dropboxManager.startLink(10);
        }
    }

    /**
     * Downloads situps.siud to the backup directory's zip path, and onDownloadSuccess then
     * restores from it. Tag 11 marks a restore that is waiting for a link.
     */
    public void restoreFromDropbox() {
        if (getDropboxManager() == null) {
            dropboxListener.onDownloadFailure(new DropboxException());
            return;
        }
        showProgress(context.getString(R.string.restore_from) + " Dropbox");
        Log.d("BACKUP", "Dropbox restore begain...");

        if (dropboxManager.isLinked()) {
            dropboxManager.downloadFile(getZipFile(getBackupDir()), "situps.siud");
        } else {
            dropboxManager.startLink(11);
        }
    }


    /**
     * Extracts the zip found in the given folder, always into the backup directory, where
     * getDbBackupFile and getPreferenceFile look. The database is copied over the live file first;
     * if that copy fails, it returns false before preferences are touched and without emptying the
     * folder. The folder is emptied only after the unzip and the database copy succeed.
     */
    private boolean unzipAndRestore(File file) {
        boolean zip = true;
        try {
            ZipUtils.extractZip(getZipFile(file), getBackupDir().getAbsolutePath());
        } catch (ZipException e) {
            e.printStackTrace();
            zip = false;
        } catch (IOException e) {
            e.printStackTrace();
            zip = false;
        }

        if (!zip) {
            Log.d("Restore", "unzip failed");
            return false;
        } else {
            boolean success = true;
            boolean restoreDbSuccess = copyFile(getDbBackupFile(),
                    getDatabaseFile());
            if (!restoreDbSuccess) {
                Log.d("Restore", "restore db file failed");
                return false;
            } else {
                Map<String, ?> preference = readJsonMap(getPreferenceFile());
                if (preference == null) {
                    Log.d("Restore", "restore preference file failed");
                    success = false;
                } else {
                    AppPrefs.restoreAll(context, preference);
                }
            }

            deleteFilesRecursively(file);
            return success;
        }
    }

    /**
     * Writes the current preferences to Preference.data in the backup directory whatever
     * destinationFolder is, then zips that file and the live database into destinationFolder's
     * situps.zip. Returns false if either step fails.
     */
    private boolean compressBackup(File destinationFolder) {
        //      step 1:   preference backup file
        boolean generatePreference = writeJsonMap(AppPrefs.getAll(),
                getPreferenceFile());
        if (!generatePreference) {
            Log.d("BACKUP", "generate preference backup file failed.");
            return false;
        }
        //		step 2:   compress bakFiles
        List<File> zipFiles = new ArrayList<File>();
        zipFiles.add(getPreferenceFile());
        zipFiles.add(getDatabaseFile());
        boolean zipped = false;
        try {
            ZipUtils.zipFiles(zipFiles, getZipFile(destinationFolder));
            zipped = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!zipped) {
            Log.d("BACKUP", "generate compress file failed");
        }
        return zipped;
    }

    /**
     * Receives Dropbox results for this instance. The tag passed to startLink tells onLinkSuccess
     * whether to resume an upload (10) or a download (11).
     */
    private DropboxListener dropboxListener = new DropboxListener() {

        @Override
        public void onLinkSuccess(int tag) {
            Log.d("BACKUP", "dropbox login success:" + tag);
            if (tag == 10) {
                String title = context.getString(R.string.backup_to) + " Dropbox";
                showProgress(title);
                dropboxManager.uploadFile(getZipFile(getBackupDir()), "situps.siud");
            } else if (tag == 11) {
                String title = context.getString(R.string.restore_from) + " Dropbox";
                showProgress(title);
                dropboxManager.downloadFile(getZipFile(getBackupDir()), "situps.siud");
            }
        }

        @Override
        public void onLinkFailure(int tag, DropboxException e) {
            // Only the dialog is closed; no toast is shown when a link fails or is cancelled.
            Log.d("BACKUP", "dropbox link failed or  user cancelled.");
            dismissProgress();

        }

        @Override
        public void onUploadSuccess() {
            //		    step 3: clear bakFiles
            deleteFilesRecursively(getBackupDir());
            Log.d("BACKUP", "backup to dropbox succeed");
            // Recorded only after the upload has succeeded.
            AppPrefs.setDropboxLastBackupTime(context, System.currentTimeMillis());
            Toast.makeText(context, R.string.BackupSucceed, Toast.LENGTH_SHORT).show();
            dismissProgress();
        }

        @Override
        public void onDownloadSuccess() {
            // DataVersion is saved and written back as in restoreLocal, so a downloaded backup
            // does not replace the local counter.
            int dataVersion = AppPrefs.getDataVersion(context);
            if (unzipAndRestore(getBackupDir())) {
                Log.d("Restore", "restore from dropbox succeed");

                AppPrefs.setDataVersion(context, dataVersion);
                AppPrefs.setDropboxLastRestoreTime(context, System.currentTimeMillis());
                Toast.makeText(context, R.string.restoresucceed, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.restorefailed, Toast.LENGTH_SHORT).show();
            }

            dismissProgress();

        }

        @Override
        public void onUploadFailure(DropboxException e) {
            Log.d("BACKUP", "backup failed");
            Toast.makeText(context, R.string.backupfailed, Toast.LENGTH_SHORT).show();
            dismissProgress();
        }

        @Override
        public void onDownloadFailure(DropboxException e) {
            Log.d("Restore", "restore failed");
            Toast.makeText(context, R.string.restorefailed, Toast.LENGTH_SHORT).show();
            dismissProgress();
        }
    };

    /**
     * Unlinks on a worker thread and then posts message 0, which BackupHandler handles on its own
     * looper to close the dialog opened here.
     */
    public void unlinkDropboxInBackground() {
        showProgress("");
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (getDropboxManager() != null) {
                    getDropboxManager().unlink();
                }
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * Folder named auto under the app's cache directory, created if missing; it stages the
     * automatic archive and autoBackup empties it.
     */
    private File getAutoCacheDir() {
        File folder = new File(context.getCacheDir(), "/auto");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds this manager, and messages sent from worker threads are handled there.
     */
    private final BackupHandler handler = new BackupHandler(this);
    private static class BackupHandler extends Handler {

        /**
         * Held weakly so queued messages do not keep the manager alive; messages that arrive after
         * it is collected are dropped.
         */
        private WeakReference<BackupManager> managerRef;

        public BackupHandler(BackupManager manager) {
            managerRef = new WeakReference<BackupManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BackupManager manager = managerRef.get();
            if (manager == null) {
                return;
            }
            // 0 only closes the dialog; 1 and 2 end a manual backup; 3 and 4 end a manual restore.
            switch (msg.what) {
                case 0:
                    manager.dismissProgress();
                    break;
                case 1:
                    manager.dismissProgress();
                    // Appends the archive path to the success text so the user sees where
                    // situps.siud was written.
                    String successString = manager.context.getString(R.string.backupsucceed) + BackupManager.getSiudFile().getAbsolutePath();
                    Toast.makeText(manager.context, successString, Toast.LENGTH_SHORT).show();
                    Log.d("BACKUP", "local backup complete...");
                    break;
                case 2:
                    manager.dismissProgress();
                    Toast.makeText(manager.context, manager.context.getString(R.string.backupfailed), Toast.LENGTH_SHORT).show();

                    break;
                case 3:
                    manager.dismissProgress();
                    Toast.makeText(manager.context, R.string.restoresucceed, Toast.LENGTH_SHORT)
                            .show();
                    Log.d("Restore", "Local Restore complete...");
                    break;
                case 4:
                    manager.dismissProgress();
                    Toast.makeText(manager.context, R.string.restorefailed, Toast.LENGTH_SHORT)
                            .show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Closes the current dialog first so an older one is not left showing with no reference to it.
     */
    private void showProgress(String title) {
        dismissProgress();
        progressDialog = ProgressDialog.show(context,
                null,
                title);
    }

    /**
     * Does nothing when no dialog is showing; an IllegalArgumentException from dismiss is logged
     * and ignored.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
    }

}
