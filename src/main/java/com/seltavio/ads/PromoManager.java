/*
 * Keeps at most one promotional InterstitialAdManager as a singleton. load creates and starts one
 * only when none is held, and release destroys and drops it once it fails or has been shown, so
 * each display needs a new load. show does nothing unless the held ad reports ready.
 */
package com.seltavio.ads;

import android.app.Activity;
import android.content.Context;

import com.cc.promote.InterstitialAdManager;
import com.cc.promote.d.InterstitialListener;

public class PromoManager {
    private InterstitialAdManager promoAds;
    private static final class PromoHolder {
        private static final PromoManager INSTANCE = new PromoManager();
    }

    private PromoManager(){

    }

    public static PromoManager getInstance(){
        return PromoHolder.INSTANCE;
    }

    public void load(Activity activity){
        if(promoAds != null){
            return;
        }
        promoAds = new InterstitialAdManager();

        promoAds.load(activity, "YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID", new InterstitialListener() {
            @Override
            public void onAdLoading(InterstitialAdManager.AdNetwork network) {

            }

            @Override
            public void onAdLoaded(InterstitialAdManager.AdNetwork network) {

            }

            @Override
            public void onAdFailed(InterstitialAdManager.AdNetwork network) {
                release();
            }

            @Override
            public void onAdShown(InterstitialAdManager.AdNetwork network) {
                release();
            }
        });
    }

    private void release(){
        if(promoAds != null){
            promoAds.destroy();
            promoAds = null;
        }
    }

    /**
     * Calling show before load or after release does nothing, because promoAds is null then.
     */
    public void show(Context context){
        if(promoAds != null && promoAds.isReady()){
            promoAds.show(context);
        }
    }
}
