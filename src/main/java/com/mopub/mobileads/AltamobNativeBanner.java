/*
 * Adapts an Altamob native ad to MoPub's custom-event banner. loadBanner runs a chain of early
 * exits (no network, SDK not ready, slot already showing Altamob, missing placement id) and then
 * starts an AltamobAdLoader with an inner listener. The listener's update stores the ad data,
 * tracks it, and posts to a main-looper Handler. There loadNativeAdView inflates the layout, fills
 * the text and images, adds an AdChoices view for Facebook-sourced ads, and registers the content
 * for interaction. On success the slot is recorded as ALTAMOB in AdTypeRegistry and MoPub is told
 * the banner loaded. onInvalidate nulls context and uiHandler, so any callback still queued does
 * nothing.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.altamob.sdk.AD;
import com.cc.promote.AdSource;
import com.cc.promote.R;
import com.cc.promote.b.AltamobAdData;
import com.cc.promote.b.AltamobAdLoader;
import com.cc.promote.d.PromoteRecord;
import com.cc.promote.i.AdTypeRegistry;
import com.cc.promote.i.CoverSizeListener;
import com.cc.promote.utils.DisplayUtils;
import com.cc.promote.utils.PromoteTracker;
import com.facebook.ads.AdChoicesView;
import com.mopub.common.DataKeys;
import com.mopub.common.util.Views;

import java.util.Map;

import static com.mopub.mobileads.MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR;
import static com.mopub.mobileads.MoPubErrorCode.INTERNAL_ERROR;
import static com.mopub.mobileads.MoPubErrorCode.NETWORK_NO_FILL;

public class AltamobNativeBanner extends CustomEventBanner {

    /**
     * Key in serverExtras holding the placement id; a missing or empty value ends loading with
     * ADAPTER_CONFIGURATION_ERROR.
     */
    public static final String PLACEMENT_ID_KEY = "altamob_id";

    /**
     * Layout inflated for the ad, replaced by a "LayoutId" local extra; it must contain the
     * admob_native_* ids to be filled.
     */
    public int AD_LAYOUT_ID = R.layout.native_admob_banner;
    /**
     * Chooses the AdChoices corner: 0 top-left, 1 or -1 (default) top-right, 2 bottom-right, 3
     * bottom-left; any other value leaves gravity unset.
     */
    public int AD_CHOICE_POSITION = -1;


    private CustomEventBannerListener mBannerListener;
    private AltamobAdLoader mNativeAd;
    private AltamobAdData mNativeAdData;
    private FrameLayout nativeAdView;

    private Context context;
    private Handler uiHandler;

    /**
     * -1 equals MATCH_PARENT when used in FrameLayout.LayoutParams; height is reset to 50 dp in
     * pixels on each loadBanner before extras can override it.
     */
    private int width = -1;
    private int height = -1;
    private boolean loadCover;
    private CoverSizeListener coverSizeChangeListener;
    /**
     * Slot id used with AdTypeRegistry; when null, the repeat-slot check and the registration
     * after a successful load are both skipped.
     */
    private String mopubAdId = null;

    @Override
    protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {

        // Kept for the asynchronous callbacks, which treat a null context as "invalidated" and
        // drop their work.
        this.context = context;
        mBannerListener = customEventBannerListener;

        if (!PromoteRecord.isNetworkAvailable(context)) {
            mBannerListener.onBannerFailed(NETWORK_NO_FILL);
            return;
        }

        // Must run before isReady below, which is checked after the local extras are read.
        AltamobAdLoader.init(context);

        // Set before checkLocalExtras so that an "adHeight" extra wins over this 50 dp default.
        height = DisplayUtils.dpToPx(context, 50);
        checkLocalExtras(localExtras);

        if (!AltamobAdLoader.isReady()) {
            mBannerListener.onBannerFailed(NETWORK_NO_FILL);
            return;
        }

        // Skip when this MoPub slot already last showed an Altamob ad
        if (mopubAdId != null) {
            // update registers the slot as ALTAMOB after each shown ad, so the next request for
            // the same slot fails here and MoPub moves on to another network.
            if (AdTypeRegistry.getInstance().getAdType(mopubAdId) == AdSource.AdType.ALTAMOB) {
                mBannerListener.onBannerFailed(NETWORK_NO_FILL);
                return;
            }
        }

        if (!serverExtrasAreValid(serverExtras)) {
            mBannerListener.onBannerFailed(ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        String placementId = serverExtras.get(PLACEMENT_ID_KEY);

        // Callbacks from the loader post their work to this main-looper handler; if it stays null,
        // update and loadFailed ignore the result.
        if (context != null) {
            uiHandler = new Handler(context.getMainLooper());
        }
        // Any Throwable from starting the load, including SDK errors, is reported as
        // NETWORK_NO_FILL rather than crashing the caller.
        try {
            loadAd(context, placementId);
        } catch (Throwable e) {
            e.printStackTrace();
            mBannerListener.onBannerFailed(NETWORK_NO_FILL);
        }

    }

    /**
     * Every key is optional, but a present key must hold the cast type (Integer, Boolean, String,
     * CoverSizeListener) or the cast throws; a null Integer or Boolean throws on unboxing.
     */
    private void checkLocalExtras(Map<String, Object> localExtras) {
        if (localExtras != null) {
            if (localExtras.containsKey("LayoutId")) AD_LAYOUT_ID = (Integer) localExtras.get("LayoutId");
            if (localExtras.containsKey("adWidth")) width = (Integer) localExtras.get("adWidth");
            if (localExtras.containsKey("adHeight")) height = (Integer) localExtras.get("adHeight");
            if (localExtras.containsKey("adChoicePosition")) AD_CHOICE_POSITION = (Integer) localExtras.get("adChoicePosition");
            if (localExtras.containsKey("adLoadCover")) loadCover = (Boolean) localExtras.get("adLoadCover");
            if (localExtras.containsKey("adMopubId")) mopubAdId = (String) localExtras.get("adMopubId");
            if (localExtras.containsKey("coverSizeListener")) coverSizeChangeListener = (CoverSizeListener) localExtras.get("coverSizeListener");
        }
    }

    /**
     * A fresh loader per request; loadCover is passed through so the loader can also fetch the
     * cover image.
     */
    private void loadAd(Context context, String placementId) {
        AltamobNativeBannerAdListener listener = new AltamobNativeBannerAdListener();
        mNativeAd = new AltamobAdLoader();
        mNativeAd.load(context, placementId, listener, loadCover);
    }

    private boolean localExtrasAreValid(Map<String, Object> localExtras) {
        return localExtras.get(DataKeys.AD_WIDTH) instanceof Integer
                && localExtras.get(DataKeys.AD_HEIGHT) instanceof Integer;
    }

    /**
     * Runs in reverse of loading: detach the view, release the ad data through the loader that
     * produced it, then clear context and uiHandler so pending posts become no-ops.
     */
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

    private boolean serverExtrasAreValid(Map<String, String> serverExtras) {
        final String placementId = serverExtras.get(PLACEMENT_ID_KEY);
        return (placementId != null && placementId.length() > 0);
    }

    /**
     * Returns null when the ad data, its sdk or the context is missing, when inflation fails, or
     * when any step of binding throws; the caller then reports INTERNAL_ERROR.
     */
    private View loadNativeAdView() {
        FrameLayout finalView = null;
        if (mNativeAdData != null && mNativeAdData.sdk != null && context != null) {

            AD ad = mNativeAdData.ad;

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

                // Each child view is optional, so a custom layout may omit any of them without
                // failing.
                if (nativeAdTitle != null) nativeAdTitle.setText(ad.getTitle());
                if (nativeAdText != null) nativeAdText.setText(ad.getDesc());
                if (nativeAdCallToAction != null && nativeAdCallToAction instanceof TextView) {
                    ((TextView) nativeAdCallToAction).setText(context.getString(R.string.install));
                }

                if (nativeAdIconView != null) {
                    Bitmap bitmap = mNativeAdData.icon;
                    // A recycled bitmap cannot be drawn, so it is treated like a missing one and
                    // the view is hidden.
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
                        // The listener gets the bitmap's pixel size before the image is set, so it
                        // can resize the cover view to the image's aspect ratio.
                        if (coverSizeChangeListener != null) coverSizeChangeListener.adjustSize(nativeAdCoverView, bitmap.getWidth(), bitmap.getHeight());
                        nativeAdCoverView.setImageBitmap(bitmap);
                        if (nativeAdCoverView.getVisibility() != View.VISIBLE) nativeAdCoverView.setVisibility(View.VISIBLE);
                    } else {
                        nativeAdCoverView.setVisibility(View.GONE);
                    }
                }

                // With the defaults this is width MATCH_PARENT (-1) and height 50 dp in pixels,
                // unless the extras supplied other values.
                nativeAdView.addView(adViewGroup, new FrameLayout.LayoutParams(width, height));

                // Added after the content, so FrameLayout draws the 20 dp-wide AdChoices icon on
                // top of the ad in the chosen corner.
                if (ad.getAdSource().equals(com.altamob.sdk.internal.f.a_2.FACEBOOK)) {
                    AdChoicesView adChoice = new AdChoicesView(context, mNativeAdData.sdk.getMetaNatived(ad), true);
                    FrameLayout.LayoutParams adChoiceLayoutParams = new FrameLayout.LayoutParams(DisplayUtils.dpToPx(context, 20), FrameLayout.LayoutParams.WRAP_CONTENT);
                    switch (AD_CHOICE_POSITION) {
                        case 0: adChoiceLayoutParams.gravity = Gravity.LEFT | Gravity.TOP; break;
                        case 1:
                        case -1: adChoiceLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP; break;
                        case 2: adChoiceLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM; break;
                        case 3: adChoiceLayoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM; break;
                    }
                    nativeAdView.addView(adChoice, adChoiceLayoutParams);
                }

                // Clicks on the registered content reach the listener's onClicked, which forwards
                // them to MoPub.
                mNativeAdData.sdk.registerViewForInteraction(mNativeAdData.ad, adViewGroup);
                finalView = nativeAdView;

            } catch (Exception e) {e.printStackTrace();}

        }
        return finalView;
    }

    /**
     * Reports the ad's package name to the tracker, falling back to the title when the package
     * name is null or empty.
     */
    private void gaAdInfo() {
        if (mNativeAdData != null) {
            AD ad = mNativeAdData.ad;
            if (ad != null) {
                if (!TextUtils.isEmpty(ad.getPackage_name())) PromoteTracker.getInstance().trackAdInfo(context, ad.getPackage_name());
                else PromoteTracker.getInstance().trackAdInfo(context, ad.getTitle());
            }
        }
    }

    /**
     * Loader callbacks may arrive off the main thread, so update and loadFailed hand their work to
     * uiHandler.
     */
    private class AltamobNativeBannerAdListener implements AltamobAdLoader.AdLoadListener {

        @Override
        public void update(AltamobAdData adData) {
            // Checked here and again inside the Runnable, because onInvalidate may run between
            // posting and execution.
            if (uiHandler != null && context != null) {
                mNativeAdData = adData;
                gaAdInfo();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uiHandler != null && context != null) {
                            View view = loadNativeAdView();
                            if (view != null) {
                                // Recorded only after a view was built, so a failed render does
                                // not block the next Altamob request for this slot.
                                if (mopubAdId != null) AdTypeRegistry.getInstance().register(mopubAdId, AdSource.AdType.ALTAMOB);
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
        public void onClicked() {
            if (mBannerListener != null) mBannerListener.onBannerClicked();
        }

        @Override
        public void onShowed() {

        }

        /**
         * Failure is reported on the main thread as INTERNAL_ERROR, and only if the banner was not
         * invalidated meanwhile.
         */
        @Override
        public void loadFailed() {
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
