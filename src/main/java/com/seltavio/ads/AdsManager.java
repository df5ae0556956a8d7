/*
 * Loads a promotional banner into the activity's R.id.ad container through BannerAdManager.
 * scheduleLoad must run first: it looks up and stores the container, then queues message 0 for 100
 * ms later, and ManagerHandler turns that message into loadAd. Because ManagerHandler holds the
 * manager only weakly, a pending message does not keep the manager alive. clearAds cancels a
 * pending load and empties the container.
 */
package com.seltavio.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cc.promote.BannerAdManager;
import com.cc.promote.banner.BannerClickListener;
import com.cc.promote.banner.BannerManager;
import com.cc.promote.f.AdPlatform;
import com.mopub.mobileads.MoPubView;
import com.seltavio.common.Analytics;
import com.seltavio.common.AppContext;
import com.seltavio.common.DpUtils;
import com.seltavio.situps.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class AdsManager {

    private Activity activity;
    private FrameLayout adContainer;

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so that thread must have
     * one; every message and delayed post runs there.
     */
    private final ManagerHandler handler = new ManagerHandler(this);

    private BannerAdManager promoAds;

    public AdsManager(Activity activity){
    	this.activity = activity;
        promoAds = new BannerAdManager();
    }
    
    private ViewGroup findAdContainer() {
        adContainer = (FrameLayout)activity.findViewById(R.id.ad);
        return adContainer;
    }

    public void clearAds() {
        handler.removeMessages(0);
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
    }

    public void scheduleLoad() {
        ViewGroup container = findAdContainer();
        // Without a container nothing is queued, and adContainer stays null.
        if (container == null) {
            return;
        }

        handler.sendEmptyMessageDelayed(0, 100);
    }

    public void loadAd() {
        Log.d("Ads", "Check ad");

        Map<String, Object> localExtras = new HashMap<>();
        localExtras.put("adHeight", DpUtils.dpToPx(activity, 50.0f));
        localExtras.put("LayoutId", com.cc.promote.adlib.R.layout.native_ad);
        localExtras.put("adChoicePosition", 0);
        localExtras.put("adMopubId", "YOUR_MOPUB_BANNER_AD_UNIT_ID");

        // adContainer is the field stored by scheduleLoad; calling loadAd before any successful
        // scheduleLoad passes null here.
        promoAds.show(activity, "YOUR_MOPUB_BANNER_AD_UNIT_ID", localExtras, adContainer, new BannerClickListener() {
            @Override
            public void onBannerClicked(AdPlatform platform) {

            }

            @Override
            public void onBannerLoaded(AdPlatform platform) {
                // Only FAN_NATIVE banners get the margin change, deferred by 100 ms on the same
                // handler.
                if(platform == AdPlatform.FAN_NATIVE){
                    handler.postDelayed(() -> setAdLeftMargin(activity), 100);
                }
            }
        });
    }


    /**
     * Finds the action button inside the banner held by BannerManager and gives its parent a 20dp
     * left margin. The cast assumes that parent is laid out by a FrameLayout; a ClassCastException
     * or a null parent is caught and logged.
     */
    private void setAdLeftMargin(Context context){
        MoPubView mopubView = BannerManager.getInstance().getBannerView();
        if(mopubView == null){
            return;
        }
        View view = mopubView.findViewById(com.cc.promote.adlib.R.id.admob_native_btn);
        if(view == null){
            return;
        }
        try {
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewGroup.getLayoutParams();
            layoutParams.leftMargin = DpUtils.dpToPx(context, 20.0f);
            viewGroup.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class ManagerHandler extends Handler {
        WeakReference<AdsManager> managerRef;
        public ManagerHandler(AdsManager manager) {
            managerRef = new WeakReference<AdsManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AdsManager manager = managerRef.get();
            // The manager was collected before the delayed message ran, so instead of loading, the
            // miss is logged and sent as an analytics event.
            if (manager == null) {
                Log.e("AdsManager", "Manager is recycled");
                Analytics.sendEvent(AppContext.getInstance().getContext(), "Error", "LoadAd", "ManagerDestroyed", 0L);
                return;
            }

            manager.loadAd();
        }
    }

}
