package com.seltavio.common;

import android.content.Context;

import com.seltavio.situps.SitUpsDatabase;
import com.seltavio.situps.utils.AppPrefs;

/**
 * Sets up the app state at launch: the shared application context, the preferences and the
 * database connection.
 */
public class AppInitializer {

    public AppInitializer(Context context) {
        AppContext.getInstance().init(context);
        AppPrefs.getLanguage(context);
        SitUpsDatabase.getInstance().open(context);
    }
}
