package com.google.android.gms.fitness;

import android.content.Context;

/**
 * Stand-in for Google Fit's entry point (a Google service that cannot be had here).
 */
public class Fitness {

    private static final SessionsClient sessionsClient = new SessionsClient();

    public static SessionsClient getSessionsClient(Context context) {
        return sessionsClient;
    }
}
