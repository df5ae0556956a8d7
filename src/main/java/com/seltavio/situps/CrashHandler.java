package com.seltavio.situps;

import android.app.Activity;

import com.seltavio.common.ErrorReporter;

/**
 * Reports an uncaught exception, restarts the app's initialization through AdMobActivity and
 * then hands the exception on to the handler that was in place before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Activity activity;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Activity activity) {
        this.activity = activity;
        // Build this before installing it as the default handler; built afterwards, previous would
        // be this handler and call itself endlessly.
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        ErrorReporter.report(throwable);
        // A failed restart is only reported, so the exception is still handed on.
        try {
            AdMobActivity.restart(activity);
        } catch (Throwable restartFailure) {
            ErrorReporter.report(restartFailure);
        }
        // Lets the usual crash handling run after the report.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
