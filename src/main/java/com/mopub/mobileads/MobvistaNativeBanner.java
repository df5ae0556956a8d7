/*
 * Adapts a Mobvista native campaign to MoPub's custom-event banner. loadBanner reads optional
 * local extras, fails early if this slot last showed a Mobvista ad or no placement id is given,
 * and then starts a MobvistaAdLoader with an inner listener. The listener's update stores the ad
 * data and posts to a main-looper Handler. There loadFacebookNativeAdView fills the inflated
 * layout from the Campaign, attaches a click listener to the MvNativeHandler, and registers the
 * content view. Success records the slot as MOBVISTA_NATIVE in AdTypeRegistry before reporting the
 * loaded view; onInvalidate clears context and uiHandler so late callbacks are dropped.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.promote.AdSource;
import com.cc.promote.R;
import com.cc.promote.g.MobvistaAdData;
import com.cc.promote.g.MobvistaAdLoader;
import com.cc.promote.i.AdTypeRegistry;
import com.cc.promote.i.CoverSizeListener;
import com.cc.promote.utils.DisplayUtils;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.Frame;
import com.mobvista.msdk.out.MvNativeHandler;
import com.mopub.common.util.Views;

import java.util.List;
import java.util.Map;

import static com.mopub.mobileads.MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR;
import static com.mopub.mobileads.MoPubErrorCode.INTERNAL_ERROR;
import static com.mopub.mobileads.MoPubErrorCode.NETWORK_NO_FILL;

public class MobvistaNativeBanner extends CustomEventBanner {

    /**
     * Key in serverExtras holding the placement id; missing or empty ends loading with
     * ADAPTER_CONFIGURATION_ERROR.
     */
    public static final String PLACEMENT_ID_KEY = "mobvista_id";

    /**
     * Replaced by a "LayoutId" local extra; the layout must use the admob_native_* ids to be
     * filled.
     */
    public int AD_LAYOUT_ID = R.layout.native_admob_banner;

    private CustomEventBannerListener mBannerListener;
    private MobvistaAdLoader mNativeAd;
    private MobvistaAdData mNativeAdData;
    private FrameLayout nativeAdView;

    private Context context;
    private Handler uiHandler;

    /**
     * -1 means MATCH_PARENT in the LayoutParams; height gets a 50 dp default in loadBanner.
     */
    private int width = -1;
    private int height = -1;
    private boolean loadCover = false;
    private CoverSizeListener coverSizeChangeListener;
    /**
     * When null, the AdTypeRegistry check in loadBanner and the registration after a load are both
     * skipped.
     */
    private String mopubAdId = null;

    @Override
    protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {

        this.context = context;
        mBannerListener = customEventBannerListener;

        // Set before checkLocalExtras so an "adHeight" extra overrides this default.
        height = DisplayUtils.dpToPx(context, 50);
        checkLocalExtras(localExtras);

        // Skip when this MoPub slot already last showed a Mobvista ad
        if (mopubAdId != null) {
            // A successful load registers the slot as MOBVISTA_NATIVE, so a repeat request for the
            // same slot fails here with NETWORK_NO_FILL.
            if (AdTypeRegistry.getInstance().getAdType(mopubAdId) == AdSource.AdType.MOBVISTA_NATIVE) {
                mBannerListener.onBannerFailed(NETWORK_NO_FILL);
                return;
            }
        }

        if (!serverExtrasAreValid(serverExtras)) {
            mBannerListener.onBannerFailed(ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        String placementId = serverExtras.get(PLACEMENT_ID_KEY);

        // Without this handler, update and loadFailed drop their results.
        if (context != null) {
            uiHandler = new Handler(context.getMainLooper());
        }
        // Any Throwable from starting the load is turned into NETWORK_NO_FILL.
        try {
            loadAd(context, placementId);
        } catch (Throwable e) {
            e.printStackTrace();
            mBannerListener.onBannerFailed(NETWORK_NO_FILL);
        }

    }

    /**
     * Keys are optional; present values must have the cast type, and a null Integer or Boolean
     * throws on unboxing.
     */
    private void checkLocalExtras(Map<String, Object> localExtras) {
        if (localExtras != null) {
            if (localExtras.containsKey("LayoutId")) AD_LAYOUT_ID = (Integer) localExtras.get("LayoutId");
            if (localExtras.containsKey("adWidth")) width = (Integer) localExtras.get("adWidth");
            if (localExtras.containsKey("adHeight")) height = (Integer) localExtras.get("adHeight");
            if (localExtras.containsKey("adLoadCover")) loadCover = (Boolean) localExtras.get("adLoadCover");
            if (localExtras.containsKey("adMopubId")) mopubAdId = (String) localExtras.get("adMopubId");
            if (localExtras.containsKey("coverSizeListener")) coverSizeChangeListener = (CoverSizeListener) localExtras.get("coverSizeListener");
        }
    }

    private void loadAd(Context context, String placementId) {
        MobvistaNativeBanner.MobvistaNativeBannerAdListener listener = new MobvistaNativeBanner.MobvistaNativeBannerAdListener();
        mNativeAd = new MobvistaAdLoader();
        // The loader receives the application context, while the given context is kept only for
        // building views.
        mNativeAd.load(context.getApplicationContext(), listener, placementId, loadCover);
    }

    @Override
    protected void onInvalidate() {
        if (nativeAdView != null) {
            Views.removeFromParent(nativeAdView);
            nativeAdView = null;
        }
        if (mNativeAd != null && mNativeAdData != null) {
            mNativeAd.release(mNativeAdData);
            mNativeAdData = null;
        }
        mNativeAd = null;
        context = null;
        uiHandler = null;
    }

    /**
     * Both a missing key and an empty string count as invalid.
     */
    private boolean serverExtrasAreValid(Map<String, String> serverExtras) {
        final String placementId = serverExtras.get(PLACEMENT_ID_KEY);
        return (placementId != null && placementId.length() > 0);
    }

    /**
     * Returns null if the handler, context or campaign is missing, if inflation fails, or if
     * binding throws; the caller then reports INTERNAL_ERROR.
     */
    private View loadFacebookNativeAdView() {

        Campaign campaign = mNativeAdData.campaign;
        FrameLayout finalView = null;
        if (mNativeAdData != null && mNativeAdData.handler != null && context != null && campaign != null) {

            MvNativeHandler handler = mNativeAdData.handler;

            nativeAdView = new FrameLayout(context);
            View adViewGroup = null;
            try {
                adViewGroup = LayoutInflater.from(context).inflate(AD_LAYOUT_ID, null, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (adViewGroup == null) return finalView;

            try {
                TextView nativeAdTitle = (TextView) adViewGroup.findViewById(R.id.admob_native_title);
                TextView nativeAdText = (TextView) adViewGroup.findViewById(R.id.admob_native_desc);
                View nativeAdCallToAction = adViewGroup.findViewById(R.id.admob_native_btn);

                ImageView nativeAdIconView = (ImageView) adViewGroup.findViewById(R.id.admob_native_icon);
                ImageView nativeAdCoverView = (ImageView) adViewGroup.findViewById(R.id.admob_native_cover);

                // Text comes from the Campaign, including the call-to-action label; absent child
                // views are skipped.
                if (nativeAdTitle != null) nativeAdTitle.setText(campaign.getAppName());
                if (nativeAdText != null) nativeAdText.setText(campaign.getAppDesc());
                if (nativeAdCallToAction != null && nativeAdCallToAction instanceof TextView) {
                    ((TextView) nativeAdCallToAction).setText(campaign.getAdCall());
                }

                if (nativeAdIconView != null) {
                    Bitmap bitmap = mNativeAdData.icon;
                    // Recycled or missing bitmaps hide the image view instead of drawing nothing.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        nativeAdIconView.setImageBitmap(bitmap);
                        if (nativeAdIconView.getVisibility() != View.VISIBLE) nativeAdIconView.setVisibility(View.VISIBLE);
                    } else {
                        nativeAdIconView.setVisibility(View.GONE);
                    }
                }

                if (nativeAdCoverView != null) {
                    Bitmap bitmap = mNativeAdData.cover;
                    if (bitmap != null && !bitmap.isRecycled()) {
                        // Called before the image is set, with the bitmap's pixel size, so the
                        // listener can size the cover view first.
                        if (coverSizeChangeListener != null) coverSizeChangeListener.adjustSize(nativeAdCoverView, bitmap.getWidth(), bitmap.getHeight());
                        nativeAdCoverView.setImageBitmap(bitmap);
                        if (nativeAdCoverView.getVisibility() != View.VISIBLE) nativeAdCoverView.setVisibility(View.VISIBLE);
                    } else {
                        nativeAdCoverView.setVisibility(View.GONE);
                    }
                }

                // Only onAdClick matters here: the campaign is already loaded, and clicks are
                // forwarded to MoPub.
                handler.setAdListener(new MvNativeHandler.NativeAdListener() {
                    @Override
                    public void onAdLoaded(List<Campaign> list, int i) {

                    }

                    @Override
                    public void onAdLoadError(String s) {

                    }

                    @Override
                    public void onAdFramesLoaded(List<Frame> list) {

                    }

                    @Override
                    public void onAdClick(Campaign campaign) {
                        if (mBannerListener != null) mBannerListener.onBannerClicked();

                    }
                });

                // With defaults this gives a full-width, 50 dp tall ad area.
                nativeAdView.addView(adViewGroup, new FrameLayout.LayoutParams(width, height));
                // Registered after the click listener is set, so clicks on any part of the content
                // reach onAdClick.
                handler.registerView(adViewGroup, campaign);
                finalView = nativeAdView;

            } catch (Exception e) {e.printStackTrace();}

        }
        return finalView;
    }

    /**
     * Loader callbacks may arrive on any thread; both paths finish their work on uiHandler.
     */
    private class MobvistaNativeBannerAdListener implements MobvistaAdLoader.AdLoadListener {

        @Override
        public void update(MobvistaAdData adData) {
            // The checks here and inside the Runnable skip work once onInvalidate has cleared
            // context and uiHandler.
            if (uiHandler != null && context != null) {
                mNativeAdData = adData;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uiHandler != null && context != null) {
                            View view = loadFacebookNativeAdView();
                            if (view != null) {
                                // The slot is registered only after a view exists, so a failed
                                // render leaves the next Mobvista request for this slot allowed.
                                if (mopubAdId != null) AdTypeRegistry.getInstance().register(mopubAdId, AdSource.AdType.MOBVISTA_NATIVE);
                                if (mBannerListener != null) mBannerListener.onBannerLoaded(view);
                            } else {
                                if (mBannerListener != null) mBannerListener.onBannerFailed(INTERNAL_ERROR);
                            }
                        }
                    }
                });

            }
        }

        @Override
        public void loadFailed() {
            // Failure is posted to the main thread and reported as INTERNAL_ERROR unless the
            // banner was invalidated first.
            if (uiHandler != null && context != null)
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uiHandler != null && context != null)
                            if (mBannerListener != null) mBannerListener.onBannerFailed(INTERNAL_ERROR);
                    }
                });
        }

    }

}
