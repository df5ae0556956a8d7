package com.seltavio.situps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.seltavio.situps.alarm.AlarmScheduler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/**
 * Reminder settings, alarm scheduling, and the receivers for the alarm, boot and snooze.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private Context context;
    private SitUpsDatabase db;

    @Before
    public void setUp() throws Exception {
        TestState.reset();
        context = RuntimeEnvironment.getApplication();
        db = SitUpsDatabase.getInstance();
    }

    @Test
    public void savingTheSettingsSchedulesTheAlarm() {
        ActivityController<ReminderSettingsActivity> controller = Robolectric.buildActivity(ReminderSettingsActivity.class).setup();
        // The notification channel created on the first resume turns the alarm on at the next.
        controller.pause().resume();
        ReminderSettingsActivity reminder = controller.get();
        ListView list = reminder.findViewById(R.id.listView1);

        // Row 1 sets the number of advance days; row 2 sets the time.
        shadowOf(list).performItemClick(1);
        AlertDialog days = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) days.findViewById(R.id.number_picker)).setCurrent(3);
        days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Repopulating creates the row views so the updated title can be read.
        shadowOf(list).populateItems();
        assertEquals(context.getString(R.string.days_advanced, 3),
                ((TextView) list.getChildAt(1).findViewById(R.id.title_text)).getText().toString());

        // An hour back usually puts the chosen time before now, which must push the alarm to
        // tomorrow.
        Calendar hourAgo = Calendar.getInstance();
        hourAgo.add(Calendar.HOUR_OF_DAY, -1);
        shadowOf(list).performItemClick(2);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hourAgo.get(Calendar.HOUR_OF_DAY), 15);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The settings are read back only after finish and pause, where the screen stores them.
        reminder.finish();
        controller.pause();
        AlarmSettings saved = db.getAlarmSettings(context);
        assertEquals(1, (int) saved.getTurnOn());
        assertEquals(3, (int) saved.getAdvancedDays());
        assertEquals(15, (int) saved.getMinute());

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(hourAgo.get(Calendar.HOUR_OF_DAY), at.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, at.get(Calendar.MINUTE));
        assertTrue("a time already past today is set for tomorrow", at.getTimeInMillis() > System.currentTimeMillis());
        // The next alarm must be at most one day away.
        assertTrue(at.getTimeInMillis() - System.currentTimeMillis() <= 24 * 3600 * 1000L);
    }

    @Test
    public void theAlarmPostsTheReminderUnlessTodayHasAWorkout() {
        // With the alarm off, the receiver posts nothing.
        saveAlarm(0);
        new AlarmReceiver().onReceive(context, new Intent());
        assertEquals("alarm off", 0, notifications().size());

        saveAlarm(1);
        new AlarmReceiver().onReceive(context, new Intent());
        assertEquals(1, notifications().size());
        Notification posted = notifications().get(0);
        // The stored ringtone path becomes the notification sound.
        assertEquals("content://media/internal/audio/media/7", String.valueOf(posted.sound));
        assertNotNull(posted.vibrate);
        assertEquals(2, posted.actions.length);
        // Each alarm schedules the next one.
        assertNotNull("set again for tomorrow", alarms().getNextScheduledAlarm());

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        Calendar today = Calendar.getInstance();
        // Calendar months are 0-based, while insertRecord takes 1-based months.
        db.insertRecord(context, today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH), 0, 0, 12, WorkoutType.PRACTICE.getValue());
        new AlarmReceiver().onReceive(context, new Intent());
        assertEquals(0, notifications().size());
    }

    @Test
    public void bootSetsTheAlarmAgain() {
        saveAlarm(1);
        // Saving the settings alone schedules nothing; the boot receiver does.
        assertNull(alarms().getNextScheduledAlarm());
        new systemBootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void snoozeRemovesTheReminderAndRingsAgainLater() {
        saveAlarm(1);
        AlarmScheduler.getInstance().handleAlarm(context);
        assertEquals(1, notifications().size());
        long now = System.currentTimeMillis();
        new SnoozeReceiver().onReceive(context, new Intent("com.seltavio.situps.snooze"));
        assertEquals(0, notifications().size());
        long snoozed = Long.MAX_VALUE;
        // The earliest alarm is taken, since the daily alarm is also scheduled. The snooze must
        // fall about 10 minutes ahead (9–11 minutes).
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            snoozed = Math.min(snoozed, alarm.getTriggerAtMs());
        }
        assertTrue(snoozed - now >= 9 * 60 * 1000L && snoozed - now <= 11 * 60 * 1000L);
    }

    /**
     * Stores an 8:30 alarm with ringtone and vibration; on is 1 to enable and 0 to disable.
     */
    private void saveAlarm(int on) {
        AlarmSettings settings = db.getAlarmSettings(context);
        settings.setTurnOn(on);
        settings.setHour(8);
        settings.setMinute(30);
        settings.setRingtonePath("content://media/internal/audio/media/7");
        settings.setVibrate(1);
        db.saveAlarmSettings(context, settings);
    }

    private java.util.List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }
}
