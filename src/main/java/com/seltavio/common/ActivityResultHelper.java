package com.seltavio.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.fitness.Fitness;
import com.seltavio.situps.SitUpsDatabase;
import com.seltavio.situps.model.DailyRecord;
import com.seltavio.situps.utils.AppPrefs;

import java.util.List;

/**
 * Syncs the workout sessions kept in the backup table with Google Fit: every session since the
 * last sync is handed to Fit, then the sync time moves on. Request code 1000 carries Fit's
 * permission answer back through onActivityResult.
 */
public class ActivityResultHelper {

    /**
     * Passed to onSyncFailed when Fit rejects a session.
     */
    public static final int ERROR_INSERT = 1;

    private final Context context;
    private final FitSyncCallback callback;

    public ActivityResultHelper(Context context, FitSyncCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void start() {
        callback.onStart();
        // Taken before the records are read, so a record saved during the sync is not counted as
        // synced.
        long syncTime = System.currentTimeMillis();
        List<DailyRecord> records = SitUpsDatabase.getInstance().getBackupRecordsSince(context,
                AppPrefs.getGoogleFitSyncTime(context));
        // No records still counts as a success and moves the sync time on.
        if (records != null) {
            try {
                // Stops at the first failure, so sessions before it may already be in Fit when the
                // time stays.
                for (DailyRecord record : records) {
                    Fitness.getSessionsClient(context).insertSession(record.getStartTime(),
                            record.getEndTime(), record.getNum());
                }
            } catch (RuntimeException e) {
                // The sync time stays, so the sessions are offered again next time.
                callback.onSyncFailed(ERROR_INSERT);
                return;
            }
        }
        AppPrefs.setGoogleFitSyncTime(context, syncTime);
        callback.onSyncSucceeded();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result but RESULT_OK goes to onError with the result code.
        if (resultCode == Activity.RESULT_OK) {
            start();
        } else {
            callback.onError(resultCode);
        }
    }
}
