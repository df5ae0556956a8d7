package com.seltavio.situps;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The reminder's snooze action: removes the notification and lets the alarm fire again in ten
 * minutes.
 */
public class SnoozeReceiver extends BroadcastReceiver {

    private static final long SNOOZE_MILLIS = 10 * 60 * 1000L;

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 is the id ReminderReceiver posts under.
        notificationManager.cancel(0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 1 keeps this separate from the daily alarm, which uses 0, so the snooze
        // neither replaces nor cancels it.
        PendingIntent alarm = PendingIntent.getBroadcast(context, 1, new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + SNOOZE_MILLIS, alarm);
    }
}
