package com.seltavio.situps;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;

/**
 * Logs the launcher's AdMob interstitial events.
 */
public class AdMobListener extends AdListener {

    private final Activity activity;

    public AdMobListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        Log.d("AdMob", "interstitial loaded for " + activity.getLocalClassName());
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // errorCode is AdMob's load error code.
        Log.w("AdMob", "interstitial failed: " + errorCode);
    }
}
