/*
 * Loads an AdMob native app-install or content ad and hands it to MoPub as a custom banner view.
 * loadBanner reads local and server extras into fields, fails early in several cases, then loadAd
 * starts an AdLoader whose single listener object receives both the SDK callbacks and the
 * asset-loading callbacks of the AdmobNativeAd wrapper. Once assets are ready, loadSuccess posts
 * to the main thread, where loadAdmobNativeAdView inflates the layout, binds the assets and
 * returns a wrapped view that is reported through onBannerLoaded. onInvalidate tears the view and
 * ad down and nulls context and uiHandler, which every later callback checks so that results
 * arriving after invalidation are dropped.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.OnHierarchyChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.promote.adbase.R;
import com.cc.promote.admob.AdmobNativeAd;
import com.cc.promote.admob.AdmobNativeAd.LoadListener;
import com.cc.promote.config.PromoteConfig;
import com.cc.promote.f.AdPlatform;
import com.cc.promote.f.AdPlatformRegistry;
import com.cc.promote.f.NativeActionListener;
import com.cc.promote.f.NativeImageListener;
import com.cc.promote.utils.DisplayUtils;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd.Image;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd.OnAppInstallAdLoadedListener;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mopub.common.privacy.ConsentStatus;
import com.mopub.common.util.Views;

import java.util.Map;

public class AdmobNativeBanner extends CustomEventBanner {
    /**
     * Key looked up in serverExtras for the AdMob ad unit id; an absent or empty value fails the
     * load with ADAPTER_CONFIGURATION_ERROR.
     */
    public static final String AD_UNIT_ID_KEY = "adUnitID";
    
    /**
     * Can be replaced on each load by the "admobLayoutId" or "LayoutId" local extra; when both are
     * present, "admobLayoutId" wins because it is checked first.
     */
    public int AD_LAYOUT_ID = R.layout.native_admob_banner;
    /**
     * loadAd replaces any value that is not one of the four NativeAdOptions corner constants with
     * ADCHOICES_TOP_RIGHT before building the request.
     */
    public int AD_CHOICE_POSITION = 1;
    
    private CustomEventBanner.CustomEventBannerListener mBannerListener;
    /**
     * Optional listener from local extras; it gets onLoadFailed on the failure paths and the
     * wrapper's icon bitmap once the view is built.
     */
    private NativeImageListener mOnAdMetadataLoadListener;
    /**
     * Created when the SDK delivers an ad; loadAdmobNativeAdView reads its assets and onInvalidate
     * destroys it.
     */
    private AdmobNativeAd customAdmobNativeAd;
    private NativeAdView adView;
    private Context context;
    /**
     * Besides posting work to the main thread, a non-null handler together with a non-null context
     * marks the banner as live; callbacks return early when either is null.
     */
    private Handler uiHandler;
    
    /**
     * Only used in cover mode, where it receives the cover container after the MediaView is
     * attached.
     */
    private NativeActionListener coverSizeChangeListener;
    
    // size of the ad view
    private int width = LayoutParams.MATCH_PARENT;
    /**
     * Overwritten in loadBanner with 50dp before the extras are read, so the field initializer
     * never reaches the layout; an "adHeight" extra still overrides the 50dp.
     */
    private int height = LayoutParams.WRAP_CONTENT;
    
    /**
     * @loadCover whether load cover or icon
     */
    private boolean loadCover = false;
    /**
     * Key into AdPlatformRegistry: a successful view registers it as ADMOB_NATIVE, and loadBanner
     * fails with NETWORK_NO_FILL when the registry already maps it to ADMOB_NATIVE, so after one
     * success later loads under the same id report no fill.
     */
    private String mopubAdId = null;

    /**
     * Extras are read before any early return so that the metadata listener from local extras is
     * already set when the first failure is reported.
     */
    @Override
    protected void loadBanner(final Context context,
            final CustomEventBannerListener mBannerListener,
            final Map<String, Object> localExtras, final Map<String, String> serverExtras) {
        this.mBannerListener = mBannerListener;
        this.context = context;
        
        // Set before checkLocalExtras runs, so the default is 50dp in pixels (150px at density
        // 3.0) unless "adHeight" supplies a pixel value.
        height = DisplayUtils.dpToPx(context, 50.0F);
        
        checkLocalExtras(localExtras);
        
        // no admob native banner on Android 4.3
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (mOnAdMetadataLoadListener != null) {
                mOnAdMetadataLoadListener.onLoadFailed();
            }
            this.mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
            return;
        }
        
        if (mopubAdId != null) {
            AdPlatform platform = AdPlatformRegistry.getInstance().lookup(mopubAdId);
            if (platform == AdPlatform.ADMOB_NATIVE) {
                if (mOnAdMetadataLoadListener != null) {
                    mOnAdMetadataLoadListener.onLoadFailed();
                }
                AdmobNativeBanner.this.mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
                return;
            }
        }
        
        // A null serverExtras map is treated like a missing ad unit id.
        final String adUnitId;
        if (serverExtras == null) {
            adUnitId = null;
        } else {
            adUnitId = serverExtras.get(AD_UNIT_ID_KEY);
        }
        
        // check if adunit id is set
        if (TextUtils.isEmpty(adUnitId)) {
            if (mOnAdMetadataLoadListener != null) {
                mOnAdMetadataLoadListener.onLoadFailed();
            }
            AdmobNativeBanner.this.mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        
        // Without a context the handler stays null, so the SDK callbacks below return early and
        // never report a result.
        if (context != null){
            uiHandler = new Handler(context.getMainLooper());
        }
        
        // load ad
        try {
            loadAd(context, adUnitId);
        } catch (Throwable tr) {
            tr.printStackTrace();
            if (mOnAdMetadataLoadListener != null) {
                mOnAdMetadataLoadListener.onLoadFailed();
            }
            AdmobNativeBanner.this.mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
        }
    }
    
    /**
     * Each value must have the type it is cast to; a wrong type raises ClassCastException, and a
     * null Integer or Boolean throws on unboxing, both before the try block in loadBanner. Keys
     * that are absent leave the current field values unchanged.
     */
    private void checkLocalExtras(Map<String, Object> localExtras) {
        if (localExtras != null) {
            if (localExtras.containsKey("admobLayoutId")) {
                AD_LAYOUT_ID = (Integer) localExtras.get("admobLayoutId");
            } else if (localExtras.containsKey("LayoutId")) {
                AD_LAYOUT_ID = (Integer) localExtras.get("LayoutId");
            }
            
            if (localExtras.containsKey("adWidth")) {
                width = (Integer) localExtras.get("adWidth");
            }
            if (localExtras.containsKey("adHeight")) {
                height = (Integer) localExtras.get("adHeight");
            }
            
            if (localExtras.containsKey("adChoicePosition")) {
                AD_CHOICE_POSITION = (Integer) localExtras.get("adChoicePosition");
            }
            
            if (localExtras.containsKey("adLoadCover")) {
                loadCover = (Boolean) localExtras.get("adLoadCover");
            }
            if (localExtras.containsKey("adMopubId")) {
                mopubAdId = (String) localExtras.get("adMopubId");
            }
            
            if (localExtras.containsKey("metadataLoadListener")) {
                mOnAdMetadataLoadListener = (NativeImageListener) localExtras.get("metadataLoadListener");
            }
            
            if (localExtras.containsKey("coverSizeListener")) {
                coverSizeChangeListener = (NativeActionListener) localExtras.get("coverSizeListener");
            }
        }
    }

    /**
     * context and uiHandler are nulled last; a Runnable already posted by loadSuccess or
     * loadFailed then finds them null and does nothing.
     */
    @Override
    protected void onInvalidate() {
        if (adView != null) {
            Views.removeFromParent(adView);
            adView = null;
        }
        if (customAdmobNativeAd != null) {
            customAdmobNativeAd.destroy();
        }
        customAdmobNativeAd = null;
        context = null;
        uiHandler = null;
    }

    /**
     * Admob Ad Listener 
     */
    private class AdmobAdvancedNativeAdListener extends AdListener implements LoadListener, NativeContentAd.OnContentAdLoadedListener, OnAppInstallAdLoadedListener {

        /**
         * One instance serves as the SDK AdListener, both format-loaded listeners and the
         * AdmobNativeAd LoadListener. The error code is ignored, so every SDK failure is reported
         * as NETWORK_NO_FILL.
         */
        @Override
        public void onAdFailedToLoad(int errorCode) {
            if (mOnAdMetadataLoadListener != null) {
                mOnAdMetadataLoadListener.onLoadFailed();
            }
            if (AdmobNativeBanner.this.mBannerListener != null) {
                AdmobNativeBanner.this.mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
            }
        }

        @Override
        public void onAdLeftApplication() {
            if (AdmobNativeBanner.this.mBannerListener == null) {
                return;
            }
            AdmobNativeBanner.this.mBannerListener.onLeaveApplication();
        }

        /**
         * Wraps the delivered ad and loads its assets; the wrapper calls back into loadSuccess or
         * loadFailed on this same object. Inside the branch loadCover is always true, so loadCover
         * receives true.
         */
        @Override
        public void onAppInstallAdLoaded(final NativeAppInstallAd ad) {
            if (AdmobNativeBanner.this.uiHandler == null || AdmobNativeBanner.this.context == null) {
                return;
            }
            AdmobNativeBanner.this.customAdmobNativeAd = new AdmobNativeAd(AdmobNativeBanner.this.context, ad);
            if (AdmobNativeBanner.this.loadCover) {
                AdmobNativeBanner.this.customAdmobNativeAd.loadCover(AdmobNativeBanner.this.loadCover, this);
            } else {
                AdmobNativeBanner.this.customAdmobNativeAd.load(this);
            }
        }

        /**
         * Same path as the app-install callback, for content ads.
         */
        @Override
        public void onContentAdLoaded(final NativeContentAd ad) {
            if (AdmobNativeBanner.this.uiHandler == null || AdmobNativeBanner.this.context == null) {
                return;
            }
            AdmobNativeBanner.this.customAdmobNativeAd = new AdmobNativeAd(AdmobNativeBanner.this.context, ad);
            if (AdmobNativeBanner.this.loadCover) {
                AdmobNativeBanner.this.customAdmobNativeAd.loadCover(AdmobNativeBanner.this.loadCover, this);
            } else {
                AdmobNativeBanner.this.customAdmobNativeAd.load(this);
            }
        }

        /**
         * The view has to be built on the main thread, so the work is posted. The checks are
         * repeated inside the Runnable because onInvalidate may run between post and execution.
         */
        @Override
        public void loadSuccess(final AdmobNativeAd ad) {
            // Read once, since onInvalidate may clear the field on the main thread meanwhile.
            Handler uiHandler = AdmobNativeBanner.this.uiHandler;
            if (uiHandler == null || AdmobNativeBanner.this.context == null) {
                return;
            }
            // load ad view
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (AdmobNativeBanner.this.uiHandler == null || AdmobNativeBanner.this.context == null) {
                        return;
                    }
                    View view = loadAdmobNativeAdView();
                    if (view != null) {
                        if (mopubAdId != null) {
                            // Registration happens only when a view was actually built, so failed
                            // attempts never block later loads under this id.
                            AdPlatformRegistry.getInstance().register(mopubAdId, AdPlatform.ADMOB_NATIVE);
                        }
                        if (mOnAdMetadataLoadListener != null) {
                            mOnAdMetadataLoadListener.onImageLoaded(ad.getIcon());
                        }
                        if (AdmobNativeBanner.this.mBannerListener != null) {
                            AdmobNativeBanner.this.mBannerListener.onBannerLoaded(view);
                        }
                    } else {
                        if (mOnAdMetadataLoadListener != null) {
                            mOnAdMetadataLoadListener.onLoadFailed();
                        }
                        if (AdmobNativeBanner.this.mBannerListener != null) {
                            AdmobNativeBanner.this.mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
                        }
                    }
                }
            });
            
        }

        /**
         * Asset loading failed after the SDK returned an ad; reported on the main thread as
         * INTERNAL_ERROR, and dropped entirely if the banner was already invalidated.
         */
        @Override
        public void loadFailed(AdmobNativeAd ad) {
            // Read once, since onInvalidate may clear the field on the main thread meanwhile.
            Handler uiHandler = AdmobNativeBanner.this.uiHandler;
            if (uiHandler == null || AdmobNativeBanner.this.context == null) {
                return;
            }
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (AdmobNativeBanner.this.uiHandler == null || AdmobNativeBanner.this.context == null) {
                        return;
                    }
                    if (mOnAdMetadataLoadListener != null) {
                        mOnAdMetadataLoadListener.onLoadFailed();
                    }
                    if (AdmobNativeBanner.this.mBannerListener != null) {
                        AdmobNativeBanner.this.mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
                    }
                }
            });
        }

        /**
         * Success is reported only through loadSuccess, after assets are ready, so this SDK
         * callback has nothing to do.
         */
        @Override
        public void onAdLoaded() {
            
        }

        @Override
        public void onAdOpened() {
            
        }
        
    }
    /**
     * 
     * load admob native ad, it may throw exception
     */
    private void loadAd(Context context, String adUnitId) {
        // The same listener is registered for both native formats, so whichever format the SDK
        // returns goes through the matching loaded callback.
        Log.d("Mopub", "start load admob native banner");
        AdmobAdvancedNativeAdListener admobAdListener = new AdmobAdvancedNativeAdListener();
        
        // For example, a value such as -1 matches none of the four corners and becomes
        // ADCHOICES_TOP_RIGHT.
        int adMobAdChoicePosition = AD_CHOICE_POSITION;
        if (adMobAdChoicePosition != NativeAdOptions.ADCHOICES_BOTTOM_LEFT
                && adMobAdChoicePosition != NativeAdOptions.ADCHOICES_BOTTOM_RIGHT
                && adMobAdChoicePosition != NativeAdOptions.ADCHOICES_TOP_LEFT
                && adMobAdChoicePosition != NativeAdOptions.ADCHOICES_TOP_RIGHT) {
            adMobAdChoicePosition = NativeAdOptions.ADCHOICES_TOP_RIGHT;
        }

        // In icon mode the SDK returns image URLs instead of drawables; in cover mode it returns
        // drawables, which the cover branch of loadAdmobNativeAdView reads through getDrawable.
        AdLoader adLoader = new AdLoader.Builder(context, adUnitId)
                .forAppInstallAd(admobAdListener)
                .forContentAd(admobAdListener)
                .withAdListener(admobAdListener)
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setReturnUrlsForImageAssets(!loadCover)
                        .setRequestMultipleImages(false)
                        .setAdChoicesPlacement(adMobAdChoicePosition)
                        .setImageOrientation(2)
                        .build())
                .build();
        AdRequest.Builder builder = new AdRequest.Builder();
        // When consent was explicitly refused, the "npa"=1 network extra asks AdMob for
        // non-personalized ads.
        if (PromoteConfig.getConsentStatus(context) == ConsentStatus.EXPLICIT_NO) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        builder.addTestDevice("9F24EFEDAAD97F4AC3FDD8016F7DED18");
        adLoader.loadAd(builder.build());
    }

    /**
     * 
     * fill admob native ad view
     */    
    private View loadAdmobNativeAdView() {
        // Every null return here reaches loadSuccess, which reports INTERNAL_ERROR.
        if (customAdmobNativeAd == null || context == null
                || (customAdmobNativeAd.getInstallAd() == null && customAdmobNativeAd.getContentAd() == null)) {
            return null;
        }
        
        // If the wrapper holds both ad types, the app-install view is chosen.
        adView = customAdmobNativeAd.getInstallAd() != null ? new NativeAppInstallAdView(context) : new NativeContentAdView(context);
        
        View adLayout;
        try {
            // Inflated without attaching, because the layout is added later with explicit width
            // and height params; an invalid layout id is caught and turns into a null result.
            adLayout = LayoutInflater.from(context).inflate(AD_LAYOUT_ID, adView, false);
        } catch (Exception e) {
            e.printStackTrace();
            adLayout = null;
        }
        
        if (adLayout == null) {
            return null;
        }
        
        // All of these ids are optional and missing views are skipped; only media_view_container
        // is required, and only in cover mode.
        TextView tvTitle = (TextView) adLayout.findViewById(R.id.admob_native_title);
        TextView tvDesc = (TextView) adLayout.findViewById(R.id.admob_native_desc);
        View ctaBtn = adLayout.findViewById(R.id.admob_native_btn);
        ImageView imgIcon = (ImageView) adLayout.findViewById(R.id.admob_native_icon);
        ImageView imgCover = (ImageView) adLayout.findViewById(R.id.admob_native_cover);
        ImageView imgAdSign = (ImageView) adLayout.findViewById(R.id.admob_native_ad_sign);
        
        FrameLayout mediaViewContainer = (FrameLayout) adLayout.findViewById(R.id.media_view_container);
        FrameLayout adCoverContainer = (FrameLayout) adLayout.findViewById(R.id.ad_cover_container);
        
        if (imgAdSign != null) {
            imgAdSign.setVisibility(View.VISIBLE);
        }
        
        try {
            if (tvTitle != null) {
                tvTitle.setText(customAdmobNativeAd.getTitle());
            }
            if (tvDesc != null) {
                tvDesc.setText(customAdmobNativeAd.getBody());
            }
            if (ctaBtn != null && ctaBtn instanceof TextView) {
                ((TextView) ctaBtn).setText(customAdmobNativeAd.getCallToAction());
            }
            
            // Cover mode: a missing container throws here, the catch at the end returns null, and
            // the caller reports INTERNAL_ERROR.
            if (loadCover) {
                if (mediaViewContainer == null) {
                    throw new NullPointerException("Please define MediaView container");
                }
                MediaView mediaView = new MediaView(context);
                
                if (imgCover != null) {
                    imgCover.setVisibility(View.GONE);
                }
                
                mediaView.setVisibility(View.VISIBLE);
                mediaViewContainer.addView(mediaView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                // Children added to the MediaView later get adjustViewBounds, so an image keeps
                // its aspect ratio inside the WRAP_CONTENT height.
                mediaView.setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
                    
                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                    }
                    
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        if (child instanceof ImageView) {
                            ((ImageView) child).setAdjustViewBounds(true);
                        }
                    }
                });
                if (customAdmobNativeAd.getInstallAd() != null) {
                    ((NativeAppInstallAdView) adView).setMediaView(mediaView);
                } else {
                    ((NativeContentAdView) adView).setMediaView(mediaView);
                }
                // adCoverContainer may be null if the layout does not define ad_cover_container;
                // the listener receives whatever was found.
                if (coverSizeChangeListener != null) {
                    coverSizeChangeListener.onNativeAction(adCoverContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                }
            } else {
                // Icon mode uses the wrapper's bitmap; a null or recycled bitmap hides the icon
                // instead of showing an empty frame.
                if (imgIcon != null) {
                    Bitmap bmIcon = customAdmobNativeAd.getIcon();
                    if (bmIcon != null && !bmIcon.isRecycled()) {
                        imgIcon.setImageBitmap(bmIcon);
                        if (imgIcon.getVisibility() != View.VISIBLE) {
                            imgIcon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (imgIcon.getVisibility() == View.VISIBLE) {
                            imgIcon.setVisibility(View.GONE);
                        }
                    }
                }
            }
            // The static cover image is hidden in both modes.
            if (imgCover != null && imgCover.getVisibility() == View.VISIBLE) {
                imgCover.setVisibility(View.GONE);
            }

            if (adView instanceof NativeContentAdView) {
                NativeContentAdView videoAdView = (NativeContentAdView) adView;
                
                if (tvTitle != null) {
                    videoAdView.setHeadlineView(tvTitle);
                }
                if (tvDesc != null) {
                    videoAdView.setBodyView(tvDesc);
                }
                
                // The whole inflated layout is registered as the call-to-action view, so a tap
                // anywhere on it counts as a call-to-action click.
                videoAdView.setCallToActionView(adLayout);
                
                if (imgIcon != null) {
                    // Content ads bind the icon slot as the logo, and install ads bind it as the
                    // app icon. In cover mode the SDK drawable is set here, and the slot is hidden
                    // when the ad has none.
                    videoAdView.setLogoView(imgIcon);
                    if (loadCover) {
                        Image icon = customAdmobNativeAd.getContentAd().getLogo();
                        if (icon != null) {
                            imgIcon.setImageDrawable(icon.getDrawable());
                        } else {
                            imgIcon.setVisibility(View.GONE);
                        }
                    }
                }
                
                // Called after all asset views are registered, so the SDK binds the ad to those
                // views.
                videoAdView.setNativeAd(customAdmobNativeAd.getContentAd());
            } else {
                NativeAppInstallAdView videoAdView = (NativeAppInstallAdView) adView;
                
                if (tvTitle != null) {
                    videoAdView.setHeadlineView(tvTitle);
                }
                
                if (tvDesc != null) {
                    videoAdView.setBodyView(tvDesc);
                }
                
                videoAdView.setCallToActionView(adLayout);
                
                if (imgIcon != null) {
                    videoAdView.setIconView(imgIcon);
                    if (loadCover) {
                        Image icon = customAdmobNativeAd.getInstallAd().getIcon();
                        if (icon != null) {
                            imgIcon.setImageDrawable(icon.getDrawable());
                        } else {
                            imgIcon.setVisibility(View.GONE);
                        }
                    }
                }
                
                videoAdView.setNativeAd(customAdmobNativeAd.getInstallAd());
            }
            
            // The same width and height apply to the inner layout and to the wrapper; with no size
            // extras both are MATCH_PARENT by 50dp.
            adView.addView(adLayout, new FrameLayout.LayoutParams(width, height));
            
            // wrap a framelayout outside
            FrameLayout wrapLayout = new FrameLayout(context);
            wrapLayout.addView(adView, new FrameLayout.LayoutParams(width, height));
            
            return wrapLayout;
        } catch (Exception e) {
            return null;
        }
    }
}
