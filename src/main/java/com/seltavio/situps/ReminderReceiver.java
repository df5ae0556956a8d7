/*
 * Handles the reminder broadcast by posting a notification unless sit-ups are already recorded for
 * today or the stored alarm setting is not on. The notification shows a random message from a
 * string array and has two actions: one opens MainActivity and the other broadcasts to
 * SnoozeReceiver. Sound and vibration follow the stored alarm settings. It is posted with id 0, so
 * a new reminder replaces one that is still showing.
 */
package com.seltavio.situps;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.format.Time;
import android.util.Log;

import java.util.Calendar;
import java.util.Random;

public class ReminderReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Calendar calendar = Calendar.getInstance();
		int y = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so March gives 2 and becomes 3, matching a 1..12 month.
		int m = calendar.get(Calendar.MONTH) + 1;
		int d = calendar.get(Calendar.DATE);
		Log.d("ALARM", "y:" + y + " m:" + m + " d:" + d);
		// Any sit-ups recorded today suppress the reminder for the whole day.
		if(SitUpsDatabase.getInstance().getNumForDate(context, y, m, d) > 0){
			return;
		}
        AlarmSettings settings = SitUpsDatabase.getInstance().getAlarmSettings(context);
        // The reminder is on only when turnOn is exactly 1; a null value compares unequal and
        // counts as off.
        if(settings == null || !Integer.valueOf(1).equals(settings.getTurnOn())){
        	return;
        }
        Time now = new Time();
        now.setToNow();        
        int min = now.minute;
        // A missing "Current" extra reads as 0, so the reminder is skipped when it arrives with no
        // extra at minute 0; a broadcast carrying Current=30 is skipped at minute 30 and posted at
        // minute 31.
        if (intent.getIntExtra("Current", 0) != min) {
	        // The settings are read from the database a second time here rather than reusing
	        // settings.
	        AlarmSettings settings2 = SitUpsDatabase.getInstance().getAlarmSettings(context);
	        String ns = Context.NOTIFICATION_SERVICE;
	        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
	        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, "com.seltavio.situps.CHANNEL_ID_PUSHUP");
	        notification.setSmallIcon(R.drawable.icon_workoutnow);
	        
	        Resources res = context.getResources();
    		String[] msgs = res.getStringArray(R.array.notificaiton_msg);
    		Random rand = new Random();
    		// nextInt returns an index from 0 to length-1; an empty array makes it throw
    		// IllegalArgumentException.
    		int msg_id = rand.nextInt(msgs.length);
    		CharSequence mtext = res.getText(R.string.page02alarm);
	        notification.setTicker(mtext);
	        long when = System.currentTimeMillis();
	        notification.setWhen(when);
	        CharSequence contentTitle = res.getText(R.string.app_name);
	        CharSequence contentText = msgs[msg_id];
	        notification.setContentTitle(contentTitle);
	        notification.setContentText(contentText);
	        
	        Intent notificationIntent = new Intent(context, MainActivity.class);
	        // Request code 0 with FLAG_UPDATE_CURRENT makes every reminder reuse one PendingIntent
	        // and update its extras.
	        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        notification.setContentIntent(contentIntent);
	        
	        Intent snoozeIntent = new Intent("com.seltavio.situps.snooze");
	        snoozeIntent.setClass(context, SnoozeReceiver.class);
	        PendingIntent snoozePendingIntent = PendingIntent.getBroadcast(context, 0, snoozeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        // The "go" action reuses the content intent, so tapping it does the same as tapping
	        // the notification body.
	        notification.addAction(R.drawable.icon_workoutnow, context.getString(R.string.go), contentIntent);
	        notification.addAction(R.drawable.icon_later, context.getString(R.string.snooze), snoozePendingIntent);
	        
	        
	        notification.setAutoCancel(true);
	        // If the notification is updated while still shown, sound and vibration play only the
	        // first time.
	        notification.setOnlyAlertOnce(true);
	        
	        // An empty ringtone path, stored when the user picks silence, leaves the notification
	        // without a sound.
	        if(!"".equals(settings2.getRingtonePath())){
	        	Uri ringtoneUri = Uri.parse(settings2.getRingtonePath());
	        	notification.setSound(ringtoneUri);
	        }
	        
	        if(Integer.valueOf(1).equals(settings2.getVibrate())){
	        	// The first value is a delay and the rest alternate vibrate and pause: wait 500
	        	// ms, vibrate 300 ms, pause 500 ms, vibrate 300 ms.
	        	long[] vibrate = {500,300,500,300};
	        	notification.setVibrate(vibrate);
	        }
	        
	        Notification n = notification.build();
	        // Send the notification.
	        mNotificationManager.notify(0, n);
        }
	}

}
