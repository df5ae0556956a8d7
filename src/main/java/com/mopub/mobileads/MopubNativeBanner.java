/*
 * Loads a MoPub native ad and shows it through the MoPub banner interface. loadBanner reads
 * options from local extras, fails at once when the registry already maps the id to MOPUB_NATIVE
 * or the ad unit id is empty, and loadAd starts a MoPubNative request whose assets and ViewBinder
 * depend on loadCover. The class is its own network listener: onNativeLoad builds the wrapper
 * view, registers the id and reports success, while onNativeFail reports UNSPECIFIED. As the ad's
 * event listener it forwards impressions as onBannerExpanded and clicks as onBannerClicked.
 * onInvalidate detaches the wrapper and destroys both the ad and the loader.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cc.promote.adbase.R;
import com.cc.promote.f.AdPlatform;
import com.cc.promote.f.AdPlatformRegistry;
import com.cc.promote.f.NativeActionListener;
import com.cc.promote.util.DisplayUtils;
import com.mopub.common.util.Views;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import java.util.EnumSet;
import java.util.Map;

public class MopubNativeBanner extends CustomEventBanner implements MoPubNative.MoPubNativeNetworkListener, NativeAd.MoPubNativeEventListener {
  public static final String AD_UNIT_ID_KEY = "adUnitID";

  /**
   * Layout for the ad; "mopubLayoutId" takes precedence over "LayoutId", and the ViewBinder looks
   * up its view ids inside it.
   */
  public int AD_LAYOUT_ID = R.layout.native_admob_banner;
  /**
   * Same corner codes as the Facebook banner, but here the value is never reset by loadCover.
   */
  public int AD_CHOICE_POSITION = -1;
  private int width = -1;
  private int height = -1;

  private CustomEventBanner.CustomEventBannerListener mBannerListener;
  private MoPubNative moPubNative;
  private NativeAd mNativeAd;
  private boolean loadCover = false;
  private Context context;
  private ViewGroup mNativeAdViewWrapper;
  private NativeActionListener coverSizeChangeListener;
  private String mopubAdId = null;

  @Override
  protected void loadBanner(Context context, CustomEventBanner.CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
    mBannerListener = customEventBannerListener;
    this.context = context;
    height = DisplayUtils.dpToPx(context, 50);
    checkLocalExtras(localExtras);
    // A previous successful load registers this id as MOPUB_NATIVE, so while the registry returns
    // that value new requests fail with NETWORK_NO_FILL.
    if (mopubAdId != null && AdPlatformRegistry.getInstance().lookup(mopubAdId) == AdPlatform.MOPUB_NATIVE) {
      mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
      return;
    }
    // Null server extras and an empty id both end as a configuration error without a request.
    String adUnitId = serverExtras == null ? null : serverExtras.get(AD_UNIT_ID_KEY);

    if (TextUtils.isEmpty(adUnitId)) {
      mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
      return;
    }
    // Only exceptions thrown while starting the request are reported here, as no fill.
    try {
      loadAd(context, adUnitId);
    } catch (Throwable t) {
      t.printStackTrace();
      mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
    }
  }

  /**
   * With a cover, MAIN_IMAGE is requested and bound to the cover view; without one it is neither
   * requested nor bound, and the other four assets and the privacy icon id are bound in both
   * cases.
   */
  private void loadAd(Context context, String adUnitId) {
    moPubNative = new MoPubNative(context, adUnitId, this);
    EnumSet<RequestParameters.NativeAdAsset> desiredAssets;
    final ViewBinder viewBinder;
    if (loadCover) {
      desiredAssets = EnumSet.of(RequestParameters.NativeAdAsset.TITLE, RequestParameters.NativeAdAsset.TEXT, RequestParameters.NativeAdAsset.MAIN_IMAGE, RequestParameters.NativeAdAsset.ICON_IMAGE, RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);
      viewBinder = new ViewBinder.Builder(AD_LAYOUT_ID).titleId(R.id.admob_native_title).textId(R.id.admob_native_desc).mainImageId(R.id.admob_native_cover).callToActionId(R.id.admob_native_btn).iconImageId(R.id.admob_native_icon).privacyInformationIconImageId(R.id.admob_native_mopub_privacy_icon).build();
    } else {
      desiredAssets = EnumSet.of(RequestParameters.NativeAdAsset.TITLE, RequestParameters.NativeAdAsset.TEXT, RequestParameters.NativeAdAsset.ICON_IMAGE, RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);
      viewBinder = new ViewBinder.Builder(AD_LAYOUT_ID).titleId(R.id.admob_native_title).textId(R.id.admob_native_desc).callToActionId(R.id.admob_native_btn).iconImageId(R.id.admob_native_icon).privacyInformationIconImageId(R.id.admob_native_mopub_privacy_icon).build();
    }
    MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
    moPubNative.registerAdRenderer(moPubStaticNativeAdRenderer);
    moPubNative.makeRequest(new RequestParameters.Builder().desiredAssets(desiredAssets).build());
  }

  /**
   * Safe to call before any load only as far as removeFromParent accepts a null wrapper; ad and
   * loader are destroyed only when they exist.
   */
  @Override
  protected void onInvalidate() {
    Views.removeFromParent(mNativeAdViewWrapper);
    if (mNativeAd != null) {
      mNativeAd.destroy();
    }
    if (moPubNative != null) {
      moPubNative.destroy();
    }
  }

  /**
   * Same option keys and casting as the Facebook banner, without the metadata listener.
   */
  private void checkLocalExtras(Map<String, Object> localExtras) {
    if (localExtras != null) {
      if (localExtras.containsKey("mopubLayoutId")) {
        AD_LAYOUT_ID = (int) localExtras.get("mopubLayoutId");
      } else if (localExtras.containsKey("LayoutId")) {
        AD_LAYOUT_ID = (int) localExtras.get("LayoutId");
      }

      if (localExtras.containsKey("adWidth")) {
        width = (int) localExtras.get("adWidth");
      }

      if (localExtras.containsKey("adHeight")) {
        height = (int) localExtras.get("adHeight");
      }

      if (localExtras.containsKey("adChoicePosition")) {
        AD_CHOICE_POSITION = (int) localExtras.get("adChoicePosition");
      }

      if (localExtras.containsKey("adLoadCover")) {
        loadCover = (boolean) localExtras.get("adLoadCover");
      }
      if (localExtras.containsKey("adMopubId")) {
        mopubAdId = (String) localExtras.get("adMopubId");
      }

      if (localExtras.containsKey("coverSizeListener")) {
        coverSizeChangeListener = (NativeActionListener) localExtras.get("coverSizeListener");
      }
    }
  }

  /**
   * The event listener is attached before the view is built so impressions and clicks reach this
   * object; the wrapper reported on success is the same view loadMopubNativeView returns.
   */
  @Override
  public void onNativeLoad(NativeAd nativeAd) {
    nativeAd.setMoPubNativeEventListener(this);
    mNativeAd = nativeAd;
    View adView = loadMopubNativeView();
    if (mBannerListener != null) {
      if (adView != null) {
        if (mopubAdId != null) {
          AdPlatformRegistry.getInstance().register(mopubAdId, AdPlatform.MOPUB_NATIVE);
        }
        mBannerListener.onBannerLoaded(mNativeAdViewWrapper);
      } else if (mBannerListener != null) {
        mBannerListener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
      }
    }
  }


  /**
   * Builds a wrapper holding the inflated layout at width by height and a 30dp privacy icon with
   * 5dp padding in the corner set by AD_CHOICE_POSITION, renders the ad into the wrapper and
   * prepares the inner layout. Any exception yields null.
   */
  private View loadMopubNativeView() {
    try {
      mNativeAdViewWrapper = new FrameLayout(context);
      View adView = null;
      try {
        adView = LayoutInflater.from(context).inflate(AD_LAYOUT_ID, null, false);
      } catch (Exception e) {
        e.printStackTrace();
      }
      // onNativeLoad reports the failure.
      if (adView == null) {
        return null;
      }
      ImageView adIcon = adView.findViewById(R.id.admob_native_ad_sign);
      if (adIcon != null) {
        adIcon.setVisibility(View.VISIBLE);
      }
      // size the ad view to width and height
      mNativeAdViewWrapper.addView(adView, new FrameLayout.LayoutParams(width, height));

      // Created here and given the privacy icon id named in the ViewBinder, and added before
      // renderAdView runs on the wrapper.
      ImageView mMopubIconView = new ImageView(context);
      mMopubIconView.setId(R.id.admob_native_mopub_privacy_icon);
      FrameLayout.LayoutParams mMopubIconViewParam = new FrameLayout.LayoutParams(DisplayUtils.dpToPx(context, 30), DisplayUtils.dpToPx(context, 30));

      switch (AD_CHOICE_POSITION) {
        case -1:
        case 1:
          mMopubIconViewParam.gravity = Gravity.RIGHT | Gravity.TOP;
          break;
        case 0:
          mMopubIconViewParam.gravity = Gravity.LEFT | Gravity.TOP;
          break;
        case 2:
          mMopubIconViewParam.gravity = Gravity.RIGHT | Gravity.BOTTOM;
          break;
        case 3:
          mMopubIconViewParam.gravity = Gravity.LEFT | Gravity.BOTTOM;
          break;
      }
      int padding = DisplayUtils.dpToPx(context, 5);
      mMopubIconView.setPadding(padding, padding, padding, padding);
      mNativeAdViewWrapper.addView(mMopubIconView, mMopubIconViewParam);
      // Rendering happens on the wrapper, after the privacy icon is added, and before the cover
      // listener and prepare run.
      mNativeAd.renderAdView(mNativeAdViewWrapper);
      if (loadCover) {
        ImageView adCover = adView.findViewById(R.id.admob_native_cover);
        if (adCover != null && coverSizeChangeListener != null) {
          coverSizeChangeListener.onNativeAction(adCover, -1, -1);
        }
      }
      // prepare receives the inner layout, not the wrapper that is handed to the banner listener.
      mNativeAd.prepare(adView);
      return mNativeAdViewWrapper;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * The native error code is only logged; every failure reaches the banner listener as
   * UNSPECIFIED.
   */
  @Override
  public void onNativeFail(NativeErrorCode errorCode) {
    Log.d("MopubNative", errorCode.toString());
    if (mBannerListener != null) {
      mBannerListener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
    }
  }

  /**
   * Impressions have no banner counterpart here and are reported as onBannerExpanded.
   */
  @Override
  public void onImpression(View view) {
    if (mBannerListener != null) {
      mBannerListener.onBannerExpanded();
    }
  }

  @Override
  public void onClick(View view) {
    if (mBannerListener != null) {
      mBannerListener.onBannerClicked();
    }
  }
}
