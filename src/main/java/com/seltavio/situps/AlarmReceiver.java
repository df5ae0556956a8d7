/*
 * Sends every broadcast, whatever its intent, to the AlarmScheduler singleton.
 */
package com.seltavio.situps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.seltavio.situps.alarm.AlarmScheduler;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmScheduler.getInstance().handleAlarm(context);

    }
}
