/*
 * Runs a fitness sync as queued background work. onHandleWork creates a one-count latch, starts an
 * ActivityResultHelper, and then blocks the work thread. It wakes when the helper's callback
 * releases the latch or when three minutes pass. The latch field is shared between the work thread
 * and the callback, so it must exist before startSync runs. Success and failure notifications
 * share one channel, one notification id and one broadcast tap action, so each new result replaces
 * the previous one.
 */
package com.seltavio.situps.services;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.seltavio.common.ActivityResultHelper;
import com.seltavio.common.FitSyncCallback;
import com.seltavio.situps.R;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class FitnessSyncService extends JobIntentService {

    private ActivityResultHelper syncer;
    private CountDownLatch syncLatch;

    private void startSync() {
        Log.e("FitnessService", "start");
        syncer = new ActivityResultHelper(this, new FitSyncCallback() {

            @Override
            public void onSyncSucceeded() {
                Log.e("FitnessSyncService", "Sync succeed");
                showSuccessNotification();
                // Releasing the latch lets onHandleWork return and ends this unit of work.
                syncLatch.countDown();
            }

            @Override
            public void onSyncFailed(int errorCode) {
                Log.e("FitnessSyncService", "sync failed");
                showFailureNotification(errorCode);
                syncLatch.countDown();
            }

            // Errors post no notification but still release the latch, so the wait does not run to
            // its timeout.
            @Override
            public void onError(int errorCode) {
                syncLatch.countDown();
            }

            @Override
            public void onStart() {

            }
        });

        syncer.start();
    }

    /**
     * On Android O and later, ensures that a valid channel exists to post notifications.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void ensureChannel() {
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        // An existing channel is reused, so repeated syncs do not recreate it.
        if (notificationManager.getNotificationChannel("com.seltavio.situps.fitness_sync") != null) {
            return;
        }

        // Create the channel to use when posting notifications.
        NotificationChannel channel = new NotificationChannel("com.seltavio.situps.fitness_sync",
                getString(R.string.sync_with_google_fit),
                NotificationManager.IMPORTANCE_LOW);

        notificationManager.createNotificationChannel(channel);

    }

    protected void showSuccessNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ensureChannel();
        }
        NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // This channel id must match the one ensureChannel creates, or posting on Android O and
        // later has no channel to use.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.seltavio.situps.fitness_sync");
        Intent i = new Intent();
        i.setPackage(getPackageName());
        i.setAction("com.seltavio.situps.googlefit.sync");
        // Request code 0 with FLAG_UPDATE_CURRENT gives every notification the same PendingIntent,
        // updated in place rather than duplicated.
        PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setSmallIcon(R.drawable.icon_workoutnow);
        builder.setAutoCancel(true);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(getString(R.string.google_fit_sync_success));
        builder.setContentIntent(contentIntent);
        // Id 2 is also used by showFailureNotification, so a later result overwrites the earlier
        // notification instead of stacking.
        mgr.notify(2, builder.build());
    }

    protected void showFailureNotification(int errorCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
             ensureChannel();
        }
        NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.seltavio.situps.fitness_sync");
        Intent i = new Intent();
        i.setPackage(getPackageName());
        i.setAction("com.seltavio.situps.googlefit.sync");
        PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setSmallIcon(R.drawable.icon_workoutnow);
        builder.setAutoCancel(true);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(getString(R.string.google_fit_sync_fail));
        builder.setContentIntent(contentIntent);
        mgr.notify(2, builder.build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // A fresh latch is made for each work item before startSync, so the callback counts down
        // this run's latch.
        syncLatch = new CountDownLatch(1);
        startSync();
        try {
            // The wait is bounded, and the result is ignored. If no callback arrives within three
            // minutes, the method still returns and the work counts as done.
            syncLatch.await(3, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            // On interrupt, the stack trace is printed and the method returns without waiting
            // further.
            e.printStackTrace();
        }
    }

}
