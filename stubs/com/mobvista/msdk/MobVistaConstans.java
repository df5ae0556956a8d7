package com.mobvista.msdk;

/**
 * Stand-in for Mobvista's SDK switches (the ad network cannot be had here).
 */
public class MobVistaConstans {
    public static boolean INIT_UA_IN = true;
    public static boolean PRELOAD_RESULT_IN_SUBTHREAD = false;
}
