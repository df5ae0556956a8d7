package com.crittercism.app;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Crittercism crash-reporting service (a service that cannot be had here): the
 * init call is only logged.
 */
public class Crittercism {

    public static void initialize(Context context, String appId) {
        Log.i("Crittercism", "init " + appId);
    }
}
