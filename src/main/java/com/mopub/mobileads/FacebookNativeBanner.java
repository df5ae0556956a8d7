/*
 * Adapts a native ad from the Facebook ads SDK into a MoPub custom banner. loadBanner reads
 * layout, size and callback options from local extras, refuses to load when the registry already
 * maps the given MoPub id to FAN_NATIVE, and starts a NativeAdLoader request. The loader's
 * callback stores the ad data and posts view building to the main thread. There
 * loadFacebookNativeAdView inflates and fills the layout, adds an AdChoicesView and registers
 * clickable views, and the result decides whether the banner listener hears success or failure.
 * onInvalidate releases the ad data and clears context and uiHandler, which the posted callbacks
 * check so late results are dropped.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.promote.adbase.R;
import com.cc.promote.f.AdPlatform;
import com.cc.promote.f.AdPlatformRegistry;
import com.cc.promote.f.NativeActionListener;
import com.cc.promote.f.NativeImageListener;
import com.cc.promote.facebook.NativeAdData;
import com.cc.promote.facebook.NativeAdLoader;
import com.cc.promote.util.DisplayUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.mopub.common.util.Views;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FacebookNativeBanner extends CustomEventBanner {
  public static final String PLACEMENT_ID_KEY = "placement_id";

  /**
   * Layout inflated for each ad; local extras replace it, with "facebookLayoutId" taking
   * precedence over the shared "LayoutId".
   */
  public int AD_LAYOUT_ID = R.layout.native_admob_banner;
  /**
   * Corner for the AdChoicesView: -1 and 1 put it top right, 0 top left, 2 bottom right, 3 bottom
   * left, and any other value leaves the gravity unset; forced to 0 whenever no cover is loaded.
   */
  public int AD_CHOICE_POSITION = -1;

  /**
   * Used directly as FrameLayout.LayoutParams sizes, so -1 means MATCH_PARENT; height is reset to
   * 50dp on every loadBanner unless "adHeight" is given.
   */
  private int width = -1;
  private int height = -1;
  private Context context;
  private CustomEventBanner.CustomEventBannerListener mBannerListener;
  private NativeAdLoader mFacebookNative;
  private NativeAdData mNativeAdData;
  private FrameLayout nativeAdView;
  /**
   * When true the ad shows a MediaView in media_view_container instead of the cover image, and the
   * flag is also passed to the loader.
   */
  private boolean loadCover = false;
  private NativeImageListener mOnAdMetadataLoadListener;
  /**
   * Created only when a context is supplied; a null handler or context makes both loader callbacks
   * return without reporting anything.
   */
  private Handler uiHandler;
  private NativeActionListener coverSizeChangeListener;
  /**
   * Key into AdPlatformRegistry; stays null unless "adMopubId" is supplied, which disables both
   * the registry check and the registration.
   */
  private String mopubAdId = null;

  @Override
  protected void loadBanner(Context context, CustomEventBanner.CustomEventBannerListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
    this.context = context;
    mBannerListener = listener;
    // Set before the extras are read so that "adHeight" can override the 50dp default.
    height = DisplayUtils.dpToPx(context, 50);
    checkLocalExtras(localExtras);
    // A successful load registers this id as FAN_NATIVE, so while the registry returns that value
    // every further request with the same id fails at once with NETWORK_NO_FILL.
    if (mopubAdId != null && AdPlatformRegistry.getInstance().lookup(mopubAdId) == AdPlatform.FAN_NATIVE) {
      if (mOnAdMetadataLoadListener != null) {
        mOnAdMetadataLoadListener.onLoadFailed();
      }
      mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
      return;
    }
    // A missing or empty placement id is a configuration error and no request is made.
    if (serverExtrasAreValid(serverExtras)) {
      String placementId = serverExtras.get(PLACEMENT_ID_KEY);
      if (context != null) {
        uiHandler = new Handler(context.getMainLooper());
      }
      // Only exceptions thrown while starting the request land here, reported as no fill; failures
      // that arrive later come through the loader callback as INTERNAL_ERROR.
      try {
        loadAd(context, placementId);
      } catch (Throwable t) {
        t.printStackTrace();
        if (mOnAdMetadataLoadListener != null) {
          mOnAdMetadataLoadListener.onLoadFailed();
        }
        mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
      }
    } else {
      if (mOnAdMetadataLoadListener != null) {
        mOnAdMetadataLoadListener.onLoadFailed();
      }
      mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
    }
  }

  /**
   * Each option is read only when its key is present, and values are cast directly, so a value of
   * another type, or a null for the int and boolean keys, throws out of loadBanner.
   */
  private void checkLocalExtras(Map<String, Object> localExtras) {
    if (localExtras != null) {
      if (localExtras.containsKey("facebookLayoutId")) {
        AD_LAYOUT_ID = (int) localExtras.get("facebookLayoutId");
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

      if (localExtras.containsKey("metadataLoadListener")) {
        mOnAdMetadataLoadListener = (NativeImageListener) localExtras.get("metadataLoadListener");
      }
      if (localExtras.containsKey("coverSizeListener")) {
        coverSizeChangeListener = (NativeActionListener) localExtras.get("coverSizeListener");
      }
    }
  }

  /**
   * The loader receives the application context rather than the caller's context.
   */
  private void loadAd(Context context, String placementId) {
    FacebookNativeBannerAdListener listener = new FacebookNativeBannerAdListener();
    mFacebookNative = new NativeAdLoader();
    mFacebookNative.loadAd(context.getApplicationContext(), placementId, listener, loadCover, false);
  }

  /**
   * The ad data is released through the loader before the loader reference is dropped, since
   * release needs it; clearing context and uiHandler afterwards makes any runnable still queued on
   * the main thread return early.
   */
  @Override
  protected void onInvalidate() {
    if (nativeAdView != null) {
      Views.removeFromParent(nativeAdView);
      nativeAdView = null;
    }
    if (mFacebookNative != null&&mNativeAdData!=null) {
      mFacebookNative.release(mNativeAdData);
      mNativeAdData=null;
    }
    if (mFacebookNative != null) {
      mFacebookNative = null;
    }
    context = null;

    uiHandler = null;
  }

  private boolean serverExtrasAreValid(Map<String, String> serverExtras) {
    final String placementId = serverExtras.get(PLACEMENT_ID_KEY);

    return (placementId != null && placementId.length() > 0);
  }

  /**
   * Returns null when there is no ad data, ad or context, when inflation fails, or when any later
   * step throws; otherwise returns the wrapper holding the filled layout and the AdChoicesView.
   */
  private View loadFacebookNativeAdView() {
    if (mNativeAdData==null||mNativeAdData.ad==null||context==null) return null;
    NativeAd fbAd = mNativeAdData.ad;
    nativeAdView = new FrameLayout(context);
    View adView = null;
    try {
      adView = LayoutInflater.from(context).inflate(AD_LAYOUT_ID, null, false);
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (adView == null) {
      return null;
    }

    try {
      TextView title = (TextView) adView.findViewById(R.id.admob_native_title);
      TextView description = (TextView) adView.findViewById(R.id.admob_native_desc);
      View actionButton = adView.findViewById(R.id.admob_native_btn);
      ImageView mIconImageView = (ImageView) adView.findViewById(R.id.admob_native_icon);
      ImageView mCoverImageView = (ImageView) adView.findViewById(R.id.admob_native_cover);
      FrameLayout mediaViewHolder = (FrameLayout) adView.findViewById(R.id.media_view_container);
      MediaView mediaView = null;
      // With a cover, a MediaView bound to the ad fills the holder, the static cover image is
      // hidden, and coverSizeChangeListener receives the media view with -1, -1.
      if (loadCover) {
        if (mediaViewHolder != null) {
          mediaView = new MediaView(context);
          if (mCoverImageView != null) {
            mCoverImageView.setVisibility(View.GONE);
          }
          mediaView.setVisibility(View.VISIBLE);
          mediaView.setNativeAd(fbAd);
          mediaViewHolder.addView(mediaView, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
          if (coverSizeChangeListener != null) {
            coverSizeChangeListener.onNativeAction(mediaView, -1, -1);
          }
        } else {
          // Caught by the surrounding handler, so a layout without the container makes this method
          // return null and the load fail with INTERNAL_ERROR.
          throw new NullPointerException("Please define MediaView container");
        }
      }
      ImageView adIcon = adView.findViewById(R.id.admob_native_ad_sign);
      if (adIcon != null) {
        adIcon.setVisibility(View.VISIBLE);
      }

      // Text is set only for views present in the layout; the call-to-action text is set only when
      // that view is a TextView.
      if (title != null) {
        title.setText(fbAd.j());
      }

      if (description != null) {
        description.setText(fbAd.l());
      }

      if (actionButton != null && actionButton instanceof TextView) {
        TextView ctaButton = (TextView) actionButton;
        ctaButton.setText(fbAd.m());
      }
      if (mIconImageView != null) {
        Bitmap bitmap = mNativeAdData.icon;
        // The icon is shown only for a bitmap that exists and is not recycled; otherwise the icon
        // view is hidden.
        if (bitmap !=null&& !bitmap.isRecycled()) {
          mIconImageView.setImageBitmap(bitmap);
          if (mIconImageView.getVisibility() != View.VISIBLE) {
            mIconImageView.setVisibility(View.VISIBLE);
          }
        } else {
          mIconImageView.setVisibility(View.GONE);
        }
      }

      // Only clicks are forwarded to the banner listener; load, error and impression events are
      // ignored.
      fbAd.setAdListener(new AdListener() {
        @Override
        public void onAdLoaded(Ad ad) {

        }

        @Override
        public void onError(Ad ad, AdError error) {
        }

        @Override
        public void onAdClicked(Ad ad) {
          if (mBannerListener != null) {
            mBannerListener.onBannerClicked();
          }
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
      });

      // size the ad view to width and height
      nativeAdView.addView(adView, new FrameLayout.LayoutParams(width, height));

      AdChoicesView mAdChoicesView = new AdChoicesView(context, fbAd, true);
      FrameLayout.LayoutParams adChoiceParam = new FrameLayout.LayoutParams(DisplayUtils.dpToPx(context, 20), ViewGroup.LayoutParams.WRAP_CONTENT);

      // Without a cover the AdChoicesView always goes top left, and because the field keeps its
      // value, later loads also see 0.
      if (!loadCover) {
        AD_CHOICE_POSITION = 0;
      }

      switch (AD_CHOICE_POSITION) {
        case -1:
        case 1:
          adChoiceParam.gravity = Gravity.RIGHT | Gravity.TOP;
          break;
        case 0:
          adChoiceParam.gravity = Gravity.LEFT | Gravity.TOP;
          break;
        case 2:
          adChoiceParam.gravity = Gravity.RIGHT | Gravity.BOTTOM;
          break;
        case 3:
          adChoiceParam.gravity = Gravity.LEFT | Gravity.BOTTOM;
          break;
      }

      nativeAdView.addView(mAdChoicesView, adChoiceParam);

      // Title, media view and call-to-action are always clickable when present; the icon only with
      // a cover, the description only without one.
      List<View> clickableViews = new ArrayList<>();

      if (title != null) {
        clickableViews.add(title);
      }

      if (mIconImageView != null && loadCover) {
        clickableViews.add(mIconImageView);
      }

      if (mediaView != null) {
        clickableViews.add(mediaView);
      }

      if (actionButton != null) {
        clickableViews.add(actionButton);
      }

      if (!loadCover && description != null) {
        clickableViews.add(description);
      }

      // The whole inflated layout is registered as the interaction container, with only the
      // collected views handling clicks.
      fbAd.registerViewForInteraction(adView, clickableViews);

    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
    return nativeAdView;
  }

  /**
   * Receives the loader results, which may arrive off the main thread; each is re-checked inside
   * the posted runnable because onInvalidate can run between posting and running.
   */
  private class FacebookNativeBannerAdListener implements NativeAdLoader.NativeAdCallback {
    @Override
    public void update(final NativeAdData adData) {
      if (uiHandler == null || context==null) return;
      // Stored before posting because loadFacebookNativeAdView reads the ad from this field, not
      // from its argument.
      mNativeAdData = adData;
      uiHandler.post(new Runnable() {
        @Override
        public void run() {
          if (uiHandler == null || context==null) return;
          View adView = loadFacebookNativeAdView();
          if (adView != null) {
            if (mopubAdId != null) {
              // Recording the platform makes the next loadBanner with this id fail with
              // NETWORK_NO_FILL, as checked in loadBanner.
              AdPlatformRegistry.getInstance().register(mopubAdId, AdPlatform.FAN_NATIVE);
            }
            if (mOnAdMetadataLoadListener != null) {
              mOnAdMetadataLoadListener.onImageLoaded(adData.icon);
            }
            if (mBannerListener != null) {
              mBannerListener.onBannerLoaded(adView);
            }
          } else {
            if (mOnAdMetadataLoadListener != null) {
              mOnAdMetadataLoadListener.onLoadFailed();
            }
            if (mBannerListener != null) {
              mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
            }
          }
        }
      });
    }

    @Override
    public void loadFailed()
    {
      // Same guards as update; a failed load reports INTERNAL_ERROR to both listeners.
      if (uiHandler == null || context==null) return;
      uiHandler.post(new Runnable() {
        @Override
        public void run() {
          if (uiHandler == null || context==null) return;
          if (mOnAdMetadataLoadListener != null) {
            mOnAdMetadataLoadListener.onLoadFailed();
          }
          if (mBannerListener != null) {
            mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
          }
        }
      });
    }
  }
}
