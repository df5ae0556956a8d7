package com.mobvista.msdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Mobvista's SDK (the ad network cannot be had here): it keeps the configuration it
 * is given and logs the requests.
 */
public class MobVistaSDK {

    private final Map<String, String> config = new HashMap<>();

    public Map<String, String> getMVConfigurationMap(String appKey, String appSecret) {
        Map<String, String> map = new HashMap<>();
        map.put("appKey", appKey);
        map.put("appSecret", appSecret);
        return map;
    }

    public void init(Map<String, String> map, Context context) {
        config.putAll(map);
    }

    public void preload(Map<String, Object> properties) {
        Log.d("MobVistaSDK", "preload " + properties);
    }

    public void setUserPrivateInfoType(Context context, String key, int type) {
        config.put(key, String.valueOf(type));
    }
}
