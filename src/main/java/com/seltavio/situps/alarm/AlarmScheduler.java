package com.seltavio.situps.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.seltavio.situps.AlarmReceiver;
import com.seltavio.situps.AlarmSettings;
import com.seltavio.situps.ReminderReceiver;
import com.seltavio.situps.SitUpsDatabase;

import java.util.Calendar;

/**
 * Sets the daily reminder alarm from the alarm_settings row and handles it when it fires.
 */
public class AlarmScheduler {

    private static final AlarmScheduler instance = new AlarmScheduler();

    public static AlarmScheduler getInstance() {
        return instance;
    }

    private AlarmScheduler() {
    }

    /**
     * Sets the alarm for the next time the chosen hour and minute come round, or cancels it when
     * the reminder is off.
     */
    public void scheduleAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        AlarmSettings settings = SitUpsDatabase.getInstance().getAlarmSettings(context);
        // Only a turnOn of exactly 1 schedules the alarm; null or any other value cancels a
        // pending one.
        if (!Integer.valueOf(1).equals(settings.getTurnOn())) {
            // FLAG_NO_CREATE returns null when nothing is pending, so no intent is created just to
            // be cancelled.
            PendingIntent existing = getAlarmIntent(context, PendingIntent.FLAG_NO_CREATE);
            if (existing != null) {
                alarmManager.cancel(existing);
                // Cancelling the PendingIntent itself as well makes isScheduled return false
                // afterwards.
                existing.cancel();
            }
            return;
        }
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, settings.getHour());
        next.set(Calendar.MINUTE, settings.getMinute());
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // A time at or before now moves to tomorrow. For example, 07:30 set at 09:00 first fires
        // the next day at 07:30.
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Setting again with the same PendingIntent replaces the earlier alarm, so at most one
        // daily alarm is pending.
        alarmManager.set(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(),
                getAlarmIntent(context, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public boolean isScheduled(Context context) {
        return getAlarmIntent(context, PendingIntent.FLAG_NO_CREATE) != null;
    }

    /**
     * Posts the reminder (ReminderReceiver skips it when today has a workout or the alarm is off)
     * and sets the alarm for the next day.
     */
    public void handleAlarm(Context context) {
        // -1 matches no minute, so the reminder is never taken for one scheduled in this minute.
        new ReminderReceiver().onReceive(context, new Intent().putExtra("Current", -1));
        // Today's chosen time has now passed, so this schedules the next day.
        scheduleAlarm(context);
    }

    private PendingIntent getAlarmIntent(Context context, int flags) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        // Request code 0 together with the AlarmReceiver component identifies the daily alarm.
        return PendingIntent.getBroadcast(context, 0, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }
}
