package com.seltavio.common;

/**
 * Reports a caught failure to the analytics service.
 */
public class ErrorReporter {

    public static void report(Throwable throwable) {
        // Uses the context from AppInitializer, which is null before that has run.
        Analytics.sendException(AppContext.getInstance().getContext(), "ErrorReporter", throwable, false);
    }
}
