package com.seltavio.situps.utils;

import android.content.Context;

import com.seltavio.common.BackupManager;
import com.seltavio.situps.SitUpsDatabase;

/**
 * Clears the app's stored state when it cannot be loaded at launch.
 */
public class RecoveryUtils {

    public static void clearSettings(Context context) {
        AppPrefs.resetAll(context);
    }

    public static void clearHistory(Context context) {
        SitUpsDatabase.getInstance().clearRecords(context);
    }

    public static void clearBackups(Context context) {
        // Without a mounted card the backup files stay in place. The results of delete are not
        // checked.
        if (BackupManager.isSdCardMounted()) {
            BackupManager.getAutoBackupFile().delete();
            BackupManager.getSiudFile().delete();
        }
    }

    public static void clearDatabase(Context context) {
        // This name has to match the database file SitUpsDatabase opens, or nothing is removed.
        context.deleteDatabase("SitUps_Mos.db");
    }
}
