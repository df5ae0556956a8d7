package com.mopub.mobileads;

import android.app.Activity;

/**
 * Stand-in for MoPub's interstitial (the ad network cannot be had here): load makes it ready,
 * show reports it shown once and then dismissed.
 */
public class MoPubInterstitial {

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Activity activity;
    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean ready;
    // The custom-event adapter; this stand-in has none, InterstitialAdManager clears it.
    private Object mCustomEventInterstitialAdapter;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        // Ready at once and reported within load(), unlike MoPub, which fetches the ad over the
        // network and reports later.
        ready = true;
        if (listener != null) {
            listener.onInterstitialLoaded(this);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public boolean show() {
        if (!ready) {
            return false;
        }
        ready = false;
        InterstitialAdListener shownTo = listener;
        if (shownTo != null) {
            shownTo.onInterstitialShown(this);
            shownTo.onInterstitialDismissed(this);
        }
        return true;
    }

    public void destroy() {
        ready = false;
        listener = null;
    }
}
