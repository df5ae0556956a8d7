package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's banner sizes (the ad network cannot be had here).
 */
public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
