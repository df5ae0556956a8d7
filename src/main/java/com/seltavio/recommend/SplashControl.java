/*
 * Holds the splash-screen and splash-ad settings that Gson fills from server JSON. Keys map to
 * fields through @SerializedName, and a key missing from the JSON leaves that field's default in
 * place. A value of 0 means on, so a freshly built instance reports both the splash and its ad as
 * enabled.
 */
package com.seltavio.recommend;

import com.google.gson.annotations.SerializedName;

public class SplashControl {
    @SerializedName("show_splash")
    private int enable;

    @SerializedName("show_ad")
    private int showAd;

    @SerializedName("splash_stop_time")
    private long stayTime = 4000;

    @SerializedName("show_interval")
    private long adInterval = 12 * 60 * 60 * 1000;

    public boolean isEnable() {
        // The int default is 0, so an instance built without JSON counts as enabled.
        return enable == 0;
    }

    public boolean isShowAd() {
        return showAd == 0;
    }

    public int getEnable() {

        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getShowAd() {
        return showAd;
    }

    public void setShowAd(int showAd) {
        this.showAd = showAd;
    }

    public long getStayTime() {
        return stayTime;
    }

    public void setStayTime(long stayTime) {
        this.stayTime = stayTime;
    }

    public long getAdInterval() {
        return adInterval;
    }

    public void setAdInterval(long adInterval) {
        this.adInterval = adInterval;
    }
}
