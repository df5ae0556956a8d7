/*
 * Process-wide singleton that decides whether an interstitial may be shown now, using the daily
 * cap and minimum interval from InterstitialStats. It also holds the current AdNetwork state for
 * callers to set and read.
 */
package com.cc.promote.d;

import android.content.Context;

import com.cc.promote.InterstitialAdManager;

public class InterstitialManager {
    private static InterstitialManager instance;

    /**
     * Starts as UNKNOW, and only setState changes it.
     */
    private InterstitialAdManager.AdNetwork state = InterstitialAdManager.AdNetwork.UNKNOW;

    public static synchronized InterstitialManager getInstance(){
        if(instance == null){
            instance = new InterstitialManager();
        }
        return instance;
    }

    private InterstitialManager(){

    }

    /**
     * Checks the daily cap first, then the interval converted from minutes: a 30-minute interval
     * needs 1,800,000 ms since the last recorded show. With no config the cap is Integer.MAX_VALUE
     * and the interval 0, so it returns true unless the clock is earlier than the last recorded
     * show.
     */
    public boolean shouldShowAd(Context context){
        long mInterval =
                InterstitialStats.getInstance().getUpdateInterval(context) * 60 * 1000;

        int maxCount = InterstitialStats.getInstance().getMaxCount(context);
        if(InterstitialStats.getInstance().getShowCountToday(context) >= maxCount){
            return false;
        }

        if(System.currentTimeMillis() - InterstitialStats.getInstance()
                .getLastShowTime(context) >= mInterval) {
            return true;
        }
        return false;
    }

    public InterstitialAdManager.AdNetwork getState() {
        return state;
    }

    public void setState(InterstitialAdManager.AdNetwork state) {
        this.state = state;
    }
}
