/*
 * Builds a SplashControl from the "splashAd" string inside the server config JSON. If the config
 * is empty, the key is absent, parsing throws, or Gson yields null, it falls back to a default
 * instance with both flags on.
 */
package com.seltavio.recommend;

import android.content.Context;
import android.text.TextUtils;

import com.cc.promote.config.PromoteConfig;
import com.google.gson.Gson;

import org.json.JSONObject;

public class SplashControlLoader {

    public static SplashControl loadSplashControl(Context context) {
        String config = PromoteConfig.getServerConfig(context);
        if (!TextUtils.isEmpty(config)) {
            JSONObject object;
            try {
                object = new JSONObject(config);
                if (object != null) {
                    // The null fallback sends an absent key to the same default path as an empty
                    // string.
                    String splashAdStr = object.optString("splashAd", null);
                    if (!TextUtils.isEmpty(splashAdStr)) {
                        Gson gson = new Gson();
                        SplashControl splashControl = gson.fromJson(splashAdStr, SplashControl.class);
                        if (splashControl != null) {
                            return splashControl;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return new SplashControl();
    }
}
