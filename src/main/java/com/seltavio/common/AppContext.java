package com.seltavio.common;

import android.content.Context;

/**
 * Holds the application context for code that has no Context of its own.
 */
public class AppContext {

    private static final AppContext instance = new AppContext();

    private Context context;

    public static AppContext getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The application context is kept, so no Activity stays referenced; getContext is null
        // before this.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
