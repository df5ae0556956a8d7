package com.mobvista.msdk.out;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Mobvista's app wall (the ad network cannot be had here): starting it only logs.
 */
public class MvWallHandler {

    private final Map<String, Object> properties;

    public MvWallHandler(Map<String, Object> properties, Context context) {
        this.properties = properties;
    }

    public static Map<String, Object> getWallProperties(String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("unit_id", unitId);
        return properties;
    }

    public void startWall() {
        Log.d("MvWallHandler", "wall " + properties);
    }
}
