/*
 * Keeps one lazily created mediation interstitial for the splash flow. initialize builds a
 * MediationManager from createConfig and createListener and starts loading, and does nothing while
 * one already exists. The listener destroys the manager on failure or close, so initialize must be
 * called again before another ad can show. tryShow and canShow both require the splash control's
 * ad interval to have passed since the last recorded show, plus isReady; tryShow also records the
 * new show time.
 */
package com.seltavio.ads;

import android.content.Context;
import android.text.TextUtils;

import com.cc.promote.ad.mediation.interstitial.MediationCallbacks;
import com.cc.promote.ad.mediation.interstitial.MediationConfig;
import com.cc.promote.ad.mediation.interstitial.MediationManager;
import com.cc.promote.config.PromoteConfig;
import com.mopub.mobileads.MoPubErrorCode;
import com.seltavio.common.AppContext;
import com.seltavio.recommend.SplashControlLoader;
import com.seltavio.situps.utils.AppPrefs;

public class InterstitialManager {
    private MediationManager mediationManager;

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and class
     * initialisation makes that creation thread safe.
     */
    private static final class MediationHolder {
        private static final InterstitialManager INSTANCE = new InterstitialManager();
    }

    private InterstitialManager(){

    }

    public static InterstitialManager getInstance(){
        return MediationHolder.INSTANCE;
    }

    /**
     * Each getter reads the static id fields when it is called, so a reassigned id reaches any
     * later query from the mediation code.
     */
    public MediationConfig createConfig(){
        return new MediationConfig() {
            @Override
            public String getPrimaryAdmobId() {
                return AdMobUnitIds.admobUnitIdThird;
            }

            @Override
            public String getSecondaryAdmobId() {
                return AdMobUnitIds.admobUnitIdFourth;
            }

            @Override
            public String getPrimaryFbId() {
                return FacebookPlacementIds.fbPlacementQ;
            }

            @Override
            public String getSecondaryFbId() {
                return FacebookPlacementIds.fbPlacementR;
            }


            @Override
            public String getExtraConfig() {
                return null;
            }

            @Override
            public String getPriorityConfig() {
                // The priority order comes from the AD_SPLASH_INTERSTITIAL config value; when that
                // is empty, a fixed four-entry JSON array is used instead.
                String conf = PromoteConfig.getConfigValue(AppContext.getInstance().getContext(), "AD_SPLASH_INTERSTITIAL");
                if(TextUtils.isEmpty(conf)){
                    conf = "[\"a-h\",\"f-h\",\"a-l\",\"f-l\"]";
                }
                return conf;
            }
        };
    }

    public MediationCallbacks.Listener createListener(){
        return new MediationCallbacks.Listener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onImpression() {

            }

            @Override
            public void onFailed(MoPubErrorCode code) {
                destroy();
            }

            @Override
            public void onClosed() {
                destroy(); //手动销毁广告实例
            }

            @Override
            public void onClick() {

            }
        };
    }

    public void initialize(Context context){
        if(mediationManager != null){
            return;
        }

        mediationManager = new MediationManager(context, createConfig());
        mediationManager.setListener(createListener());
        mediationManager.load(context);
    }

    public boolean tryShow(Context context){
        if(mediationManager == null){
            return false;
        }
        // Throttle: with an interval of 60000 ms and a last show 30000 ms ago, 30000 < 60000, so
        // nothing is shown.
        if(System.currentTimeMillis() -
                AppPrefs.getSplashAdShowTime(context) < SplashControlLoader.loadSplashControl(context).getAdInterval()){
            return false;
        }
        if(mediationManager.isReady()){
            mediationManager.show();
            // The time is saved only after show is called, so a manager that is not ready leaves
            // the throttle untouched.
            AppPrefs.saveSplashAdShowTime(context, System.currentTimeMillis());
            return true;
        }
        return false;
    }

    /**
     * Same conditions as tryShow but without showing or saving a time; it checks the interval
     * first and then readiness, which gives the same result.
     */
    public boolean canShow(Context context){
        if(System.currentTimeMillis() -
                AppPrefs.getSplashAdShowTime(context) < SplashControlLoader.loadSplashControl(context).getAdInterval()){
            return false;
        }
        if(mediationManager == null){
            return false;
        }
        return mediationManager.isReady();
    }

    public boolean isEnabled(Context context){
        return SplashControlLoader.loadSplashControl(context).isEnable();
    }

    public boolean shouldShowAd(Context context){
        return SplashControlLoader.loadSplashControl(context).isShowAd();
    }

    public void destroy(){
        if(mediationManager != null){
            mediationManager.destroy();
            mediationManager = null;
        }
    }
}
