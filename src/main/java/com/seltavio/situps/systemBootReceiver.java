/*
 * Reschedules the app's alarm through AlarmScheduler whenever this receiver gets a broadcast,
 * whatever its action.
 */
package com.seltavio.situps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.seltavio.situps.alarm.AlarmScheduler;

public class systemBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmScheduler.getInstance().scheduleAlarm(context);
    }
}
