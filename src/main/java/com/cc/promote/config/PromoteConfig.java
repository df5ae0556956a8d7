package com.cc.promote.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The promote library's settings, kept in its own preferences: the ad config JSON (interstitial
 * limits), the store link to open and whether banner platforms are remembered.
 */
public class PromoteConfig {

    /**
     * All promote settings live in the private "promote_config" file.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("promote_config", Context.MODE_PRIVATE);
    }

    public static String getConfigJson(Context context) {
        // An empty string when no config has been stored.
        return getPrefs(context).getString("config_json", "");
    }

    public static String getStoreUrl(Context context) {
        return getPrefs(context).getString("store_url", "");
    }

    public static boolean isPlatformRecordEnabled(Context context) {
        // Recording is on unless it was turned off.
        return getPrefs(context).getBoolean("platform_record", true);
    }
}
