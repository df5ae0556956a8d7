/*
 * Runs when the scheduled job fires and passes the alarm to the AlarmScheduler singleton.
 * Returning false marks the work as finished, with nothing left to reschedule.
 */
package com.seltavio.situps.jobs;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.seltavio.situps.alarm.AlarmScheduler;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AlarmJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        AlarmScheduler.getInstance().handleAlarm(this);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
