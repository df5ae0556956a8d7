package com.cc.promote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.cc.promote.banner.BannerClickListener;
import com.cc.promote.banner.BannerManager;
import com.cc.promote.config.PromoteConfig;
import com.cc.promote.link.LinkLoader;
import com.cc.promote.link.StoreLink;
import com.cc.promote.f.AdPlatform;
import com.cc.promote.f.AdPlatformRegistry;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.Map;

/**
 * banner AD 管理类
 */
public class BannerAdManager {

    private MoPubView bannerView;
    private LinkLoader linkLoader;
    private Map<String, Object> localExtras;
    private BannerClickListener listener;

    public BannerAdManager() {
    }

    public synchronized void show(final Activity context, String placementId,
                                   Map<String, Object> localExtras, ViewGroup viewContainer,
                                   BannerClickListener listener) {
        if (viewContainer == null) {
            return;
        }
        this.localExtras = localExtras;
        BannerManager.getInstance().setContainer(viewContainer);
        this.listener = listener;
        // A cached banner is reused only when it has the same ad unit id and a registered
        // platform; otherwise it is destroyed and cleared.
        if (BannerManager.getInstance().hasBanner()) {
            boolean hasPlatform = AdPlatformRegistry.getInstance().lookup(placementId) != null;

            // getBannerView is assumed non-null here because hasBanner returned true.
            if (TextUtils.equals(placementId, BannerManager.getInstance().getBannerView().getAdUnitId())
                    && hasPlatform) {
                BannerManager.getInstance().showBanner(context, viewContainer, listener);
            } else {
                BannerManager.getInstance().getBannerView().destroy();
                BannerManager.getInstance().setBannerView(null);
                bannerView = null;
            }
        }

        // Checked again because the branch above may have just cleared the banner.
        if (!BannerManager.getInstance().hasBanner()) {
            loadStoreLink(context);
            loadBanner(context, placementId);
        }
    }

    /**
     * 加载广告
     */
    private synchronized void loadBanner(final Context context, String adId) {
        try {
            // This manager builds at most one view until show clears the shared banner.
            if (bannerView != null) {
                return;
            }
            bannerView = new MoPubView(context);
            bannerView.setAdUnitId(adId);
            if (localExtras != null) {
                // Mutates the caller's map, adding the ad unit id under "adMopubId".
                localExtras.put("adMopubId", adId);
                bannerView.setLocalExtras(localExtras);
            }
            bannerView.setBannerAdListener(new MoPubView.BannerAdListener() {
                @Override
                public void onBannerLoaded(MoPubView view) {
                    Log.e("Ads", "onBannerLoaded");
                    AdPlatform platform = AdPlatformRegistry.getInstance().lookup(view.getAdUnitId());
                    // MOPUB is recorded only when no other platform was registered for this unit.
                    if (platform != AdPlatform.ADMOB && platform != AdPlatform.FAN
                            && platform != AdPlatform.ADMOB_NATIVE && platform != AdPlatform.FAN_NATIVE
                            && platform != AdPlatform.MOBVISTA_NATIVE && platform != AdPlatform.ADMOB_EXPRESS_NATIVE
                            && platform != AdPlatform.MOPUB_NATIVE && platform != AdPlatform.VK_NATIVE) {
                        AdPlatformRegistry.getInstance().register(view.getAdUnitId(), AdPlatform.MOPUB);
                    }

                    if (BannerManager.getInstance().hasBanner()) {
                        BannerManager.getInstance().showBanner(context, BannerManager.getInstance().getContainer(), listener);
                    }
                    if (!PromoteConfig.isPlatformRecordEnabled(context)) {
                        // With platform recording disabled the entry is reset to UNKNOW after
                        // showing.
                        AdPlatformRegistry.getInstance().register(view.getAdUnitId(), AdPlatform.UNKNOW);
                    }
                }

                @Override
                public void onBannerFailed(MoPubView view, MoPubErrorCode errorCode) {
                    Log.e("Ads", "onBannerFailed : " + errorCode.toString());
                }

                @Override
                public void onBannerClicked(MoPubView view) {
                    if (listener != null) {
                        listener.onBannerClicked(AdPlatformRegistry.getInstance().lookup(view.getAdUnitId()));
                    }
                }

                @Override
                public void onBannerExpanded(MoPubView view) {
                }

                @Override
                public void onBannerCollapsed(MoPubView view) {
                }
            });
            BannerManager.getInstance().setBannerView(bannerView);
            bannerView.loadAd();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    private synchronized void loadStoreLink(final Activity activity) {
        if (linkLoader != null) {
            linkLoader.reset();
        } else {
            linkLoader = new LinkLoader();
        }
        String storeUrl = PromoteConfig.getStoreUrl(activity);
        // An empty URL skips loading; getStoreUrl is assumed never to return null.
        if (!storeUrl.equals("")) {
            linkLoader.setListener(new LinkLoader.LoadListener() {
                @Override
                public void onLinkLoaded(StoreLink link) {
                    try {
                        if (link != null) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.marketUrl));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Pinned to the Play Store package; if that launch throws, the catch
                            // retries without the package.
                            intent.setPackage("com.android.vending");
                            activity.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Reached only after a failure with link non-null, since a null link never
                        // enters the try.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.marketUrl));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            activity.startActivity(intent);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            });

            linkLoader.load(activity, storeUrl, BannerManager.getInstance().getContainer());
        }
    }
}
