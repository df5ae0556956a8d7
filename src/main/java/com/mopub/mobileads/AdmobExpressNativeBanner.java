/*
 * Adapts a Google Mobile Ads native express view to MoPub's custom banner interface. loadBanner
 * reads the size and an ad id from localExtras and refuses the load when the AdTypeRegistry
 * already holds ADMOB_EXPRESS_NATIVE for that id. Otherwise it requests an ad with the unit id
 * from serverExtras. The AdListener set in loadAd forwards load, failure, open, close and
 * leave-application events to the stored MoPub listener. On load it registers the id and hands
 * MoPub a FrameLayout wrapper that pauses and resumes the ad view as its visibility changes;
 * onInvalidate detaches and destroys the ad view.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.cc.promote.AdSource;
import com.cc.promote.i.AdTypeRegistry;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.mopub.common.util.Views;

import java.util.Map;

public class AdmobExpressNativeBanner extends CustomEventBanner {
	public static final String AD_UNIT_ID_KEY = "adUnitID";
	private NativeExpressAdView nativeExpressAdView;
	private Context context;
	/**
	 * Set by the wrapper's visibility handler so that pause and resume are each called once per
	 * hide or show, not on every repeated callback.
	 */
	private boolean paused;
	private String mopubAdId = null;

	/**
	 * Default size in dp, kept when localExtras has no override. Once overridden it stays for
	 * later loads on this instance, since nothing resets it.
	 */
	private int width = 320;
	private int height = 250;

	private CustomEventBannerListener mBannerListener;

	@Override
	protected void loadBanner(Context context, CustomEventBannerListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
		this.mBannerListener = listener;
		this.context = context;
		checkLocalExtras(localExtras);
		// Registration happens in onAdLoaded. So after one successful load for an id, further
		// requests for it fail with NETWORK_NO_FILL for as long as the registry reports that type.
		if (mopubAdId != null && AdTypeRegistry.getInstance().getAdType(mopubAdId) == AdSource.AdType.ADMOB_EXPRESS_NATIVE) {
			listener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
			return;
		}

		String adUnitID = (serverExtras == null) ? null : serverExtras.get(AD_UNIT_ID_KEY);
		if (TextUtils.isEmpty(adUnitID)) {
			listener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
			return;
		}
		// Any Throwable from building the view or the request is reported to MoPub as
		// NETWORK_NO_FILL rather than escaping.
		try {
			loadAd(context, adUnitID);
		} catch (Throwable e) {
			e.printStackTrace();
			listener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
		}

		
	}

	@Override
	protected void onInvalidate() {
		if (nativeExpressAdView != null) {
			// The ad view's parent is the wrapper from loadExpressNativeView, so this removes the
			// wrapper from its container. Clearing the listener keeps late ad events from reaching
			// MoPub.
			Views.removeFromParent((View) nativeExpressAdView.getParent());
			nativeExpressAdView.setAdListener(null);
			nativeExpressAdView.destroy();
			nativeExpressAdView = null;
		}
	}

	private void checkLocalExtras(Map<String, Object> localExtras) {
		if (localExtras != null) {
			if (localExtras.containsKey("expressWidth")) {
				// A value that is not an Integer throws ClassCastException here, which happens
				// outside the try in loadBanner.
				width = (Integer) localExtras.get("expressWidth");
			}
			if (localExtras.containsKey("expressHeight")) {
				height = (Integer) localExtras.get("expressHeight");
			}
			if (localExtras.containsKey("adMopubId")) {
				mopubAdId = (String) localExtras.get("adMopubId");
			}
		}
	}

	private void loadAd(final Context context, final String adUnitId) {
		AdSize adSize = new AdSize(width, height);
		// The ad view gets the application context, while the wrapper is built with the context
		// passed to loadBanner.
		nativeExpressAdView = new NativeExpressAdView(context.getApplicationContext());
		nativeExpressAdView.setAdUnitId(adUnitId);
		nativeExpressAdView.setAdSize(adSize);
		nativeExpressAdView.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				if (mBannerListener != null) {
					mBannerListener.onBannerCollapsed();
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				Log.d("MoPub", "Google Play Services express native ad failed to load.");
				if (mBannerListener != null) {
					mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
				}
			}

			@Override
			public void onAdLeftApplication() {
				// Leaving the app is what gets reported to MoPub as a click.
				super.onAdLeftApplication();
				if (mBannerListener != null) {
					mBannerListener.onBannerClicked();
				}
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
				if (mBannerListener != null) {
					mBannerListener.onBannerExpanded();
				}
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				Log.d("MoPub", "Google Play Services express native ad loaded successfully. Showing ad...");
				if (mBannerListener != null) {
					if (mopubAdId != null) {
						AdTypeRegistry.getInstance().register(mopubAdId, AdSource.AdType.ADMOB_EXPRESS_NATIVE);
					}
					mBannerListener.onBannerLoaded(loadExpressNativeView());
				}
			}
		});
		AdRequest.Builder requestBuilder = new AdRequest.Builder();
		nativeExpressAdView.loadAd(requestBuilder.build());
	}

	private View loadExpressNativeView() {
		FrameLayout nativeExpressView = new FrameLayout(context) {
			@Override
			protected void onVisibilityChanged(View changedView, int visibility) {
				super.onVisibilityChanged(changedView, visibility);

				if (nativeExpressAdView != null) {
					if (visibility == View.VISIBLE) {
						if (paused) {
							nativeExpressAdView.resume();
							paused = false;
							Log.d("Express", "Visible:resume");
						}
					} else {
						if (!paused) {
							nativeExpressAdView.pause();
							paused = true;
							Log.d("Express", "Hide:pause");
						}
					}
				}

			}
		};
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// A View can have only one parent, so the ad view is detached from any earlier wrapper
		// before addView.
		Views.removeFromParent(nativeExpressAdView);
		nativeExpressView.addView(nativeExpressAdView, params);
		return nativeExpressView;
	}
}
