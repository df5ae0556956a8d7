/*
 * Context wrapper around the application context whose activity-starting methods add
 * FLAG_ACTIVITY_NEW_TASK to each intent that lacks it, as Android requires when an activity is
 * started from a non-activity context. Null intents and null arrays pass through unchanged.
 */
package com.cc.promote.facebook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

@SuppressLint("NewApi")
public class FlagNewTaskContext extends ContextWrapper {

    public FlagNewTaskContext(Context base) {
        // Wraps the application context rather than the context passed in, so this wrapper holds
        // no activity reference.
        super(base.getApplicationContext());
    }

    private static void addNewTaskFlag(Intent intent) {
        if (null != intent && (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    private static void addNewTaskFlags(Intent[] intents) {
        if (null != intents) {
            for (Intent intent : intents) {
                addNewTaskFlag(intent);
            }
        }
    }

    @Override
    public void startActivity(Intent intent) {
        addNewTaskFlag(intent);
        super.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        addNewTaskFlag(intent);
        // Below the API level checked here, this overload returns without starting anything, and
        // each startActivities overload does the same below its own level check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            super.startActivity(intent, options);
        }
    }

    @Override
    public void startActivities(Intent[] intents) {
        addNewTaskFlags(intents);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            super.startActivities(intents);
        }
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        addNewTaskFlags(intents);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            super.startActivities(intents, options);
        }
    }

}
