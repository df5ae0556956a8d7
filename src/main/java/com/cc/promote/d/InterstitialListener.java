/*
 * Callbacks for an interstitial ad's lifecycle, each told which AdNetwork it concerns; click and
 * close have empty defaults, so implementers may skip them.
 */
package com.cc.promote.d;

import com.cc.promote.InterstitialAdManager;

public interface InterstitialListener {
    void onAdLoading(InterstitialAdManager.AdNetwork adNetwork);
    void onAdLoaded(InterstitialAdManager.AdNetwork adNetwork);
    void onAdShown(InterstitialAdManager.AdNetwork adNetwork);
    void onAdFailed(InterstitialAdManager.AdNetwork adNetwork);
    default void onAdClicked(InterstitialAdManager.AdNetwork adNetwork) {
    }
    default void onAdClosed(InterstitialAdManager.AdNetwork adNetwork) {
    }
}
