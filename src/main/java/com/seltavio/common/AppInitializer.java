package com.seltavio.common;

import android.content.Context;

import com.seltavio.situps.SitUpsDatabase;

/**
 * Sets up the app state at launch: the shared application context and the database connection.
 */
public class AppInitializer {

    public AppInitializer(Context context) {
        // The shared context is set first, then the database is opened.
        AppContext.getInstance().init(context);
        SitUpsDatabase.getInstance().open(context);
    }
}
