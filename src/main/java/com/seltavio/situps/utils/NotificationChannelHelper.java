/*
 * Lazily created singleton that wraps notification-channel calls: it looks up a channel, creates
 * one at high importance, opens the system settings screen for one channel, and reports whether
 * the running platform has channels. getChannel and createChannel call APIs added in Android O,
 * which supportsChannels tests for.
 */
package com.seltavio.situps.utils;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

public class NotificationChannelHelper {

    private NotificationChannelHelper() {

    }

    /**
     * The holder class is initialized on first call, so the instance is created lazily and
     * thread-safely by class loading.
     */
    public static NotificationChannelHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static final class InstanceHolder {
        private static final NotificationChannelHelper INSTANCE = new NotificationChannelHelper();
    }

    @TargetApi(Build.VERSION_CODES.O)
    public NotificationChannel getChannel(Context context, String channelId) {
        try {
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
            if (notificationChannel != null) {
                return notificationChannel;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void createChannel(Context context, String name, String channelId) {
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        NotificationChannel channel = new NotificationChannel(channelId, name,
                NotificationManager.IMPORTANCE_HIGH);

        // Creating a channel whose id already exists keeps that channel's importance, so the
        // user's settings take precedence.
        notificationManager.createNotificationChannel(channel);
    }

    public void openChannelSettings(Context context, String channelId) {
        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
        context.startActivity(intent);
    }

    public boolean supportsChannels() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
