package com.cc.promote;

import android.app.Activity;
import android.content.Context;

import com.cc.promote.d.InterstitialListener;
import com.cc.promote.d.InterstitialManager;
import com.cc.promote.d.InterstitialStats;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.lang.reflect.Field;

/**
 * 全屏AD的加载类
 */
public class InterstitialAdManager {

    public enum AdNetwork {
        ADMOB,
        MOPUB,
        FAN,
        UNKNOW
    }

    private MoPubInterstitial interstitial;

    public InterstitialAdManager() {
    }

    /**
     * 加载全屏AD
     */
    public void load(final Activity activity, String adId, final InterstitialListener listener) {
        // The listener is told of failure here and nothing is loaded.
        if (!InterstitialManager.getInstance().shouldShowAd(activity)) {
            if (listener != null) {
                listener.onAdFailed(AdNetwork.UNKNOW);
            }
            return;
        }

        // Only the first call creates and loads; later calls with another adId are ignored until
        // destroy.
        if (interstitial == null) {
            try {
                interstitial = new MoPubInterstitial(activity, adId);
                interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                    @Override
                    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                        if (listener != null) {
                            listener.onAdLoaded(AdNetwork.MOPUB);
                        }
                    }

                    @Override
                    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                        if (listener != null) {
                            listener.onAdFailed(AdNetwork.MOPUB);
                        }
                    }

                    @Override
                    public void onInterstitialShown(MoPubInterstitial interstitial) {
                        // MOPUB is recorded only if the state is not already ADMOB or FAN.
                        AdNetwork state = InterstitialManager.getInstance().getState();
                        if (state != AdNetwork.ADMOB
                                && state != AdNetwork.FAN) {
                            InterstitialManager.getInstance().setState(AdNetwork.MOPUB);
                        }
                        // Show time and count are stored so shouldShowAd can apply its limits.
                        InterstitialStats.getInstance().saveLastShowTime(activity);
                        InterstitialStats.getInstance().incrementShowCount(activity);
                        if (listener != null) {
                            listener.onAdShown(AdNetwork.MOPUB);
                        }
                    }

                    @Override
                    public void onInterstitialClicked(MoPubInterstitial interstitial) {
                        if (listener != null) {
                            listener.onAdClicked(AdNetwork.MOPUB);
                        }
                    }

                    @Override
                    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                        if (listener != null) {
                            listener.onAdClosed(AdNetwork.MOPUB);
                        }
                    }

                });
                interstitial.load();
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onAdFailed(AdNetwork.UNKNOW);
                }
            } catch (Error e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onAdFailed(AdNetwork.UNKNOW);
                }
            }
        }
    }

    private void destroyInterstitial() {
        try {
            if (interstitial != null) {
                try {
                    // Clears the private adapter field by reflection before destroy; failure is
                    // logged and destroy still runs.
                    Field f = interstitial.getClass().getDeclaredField("mCustomEventInterstitialAdapter");
                    f.setAccessible(true);
                    f.set(interstitial, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The listener is detached first so no callback arrives during teardown.
                interstitial.setInterstitialAdListener(null);
                interstitial.destroy();
                // Reset to null so the next load call creates a new interstitial.
                interstitial = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public boolean show(Context context) {
        try {
            if (interstitial != null && interstitial.isReady()) {
                // Display limits are checked again at show time, not only at load.
                if (InterstitialManager.getInstance().shouldShowAd(context)) {
                    return interstitial.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isReady() {
        try {
            if (interstitial != null && interstitial.isReady()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return false;
    }

    public void destroy() {
        destroyInterstitial();
    }
}
