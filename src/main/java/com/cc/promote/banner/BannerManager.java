package com.cc.promote.banner;

import android.content.Context;
import android.view.ViewGroup;

import com.cc.promote.f.AdPlatformRegistry;
import com.mopub.mobileads.MoPubView;

/**
 * Keeps the one banner view shared by all screens and moves it into the container of the screen
 * that shows it.
 */
public class BannerManager {
    /**
     * One instance for the app, so every screen shares the same banner view.
     */
    private static final BannerManager instance = new BannerManager();

    private MoPubView bannerView;
    private ViewGroup container;

    public static BannerManager getInstance() {
        return instance;
    }

    private BannerManager() {
    }

    public boolean hasBanner() {
        return bannerView != null;
    }

    public MoPubView getBannerView() {
        return bannerView;
    }

    public void setBannerView(MoPubView bannerView) {
        this.bannerView = bannerView;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    /**
     * Does nothing without a banner or a container; the listener then hears nothing.
     */
    public void showBanner(Context context, ViewGroup viewContainer, BannerClickListener listener) {
        if (bannerView == null || viewContainer == null) {
            return;
        }
        // Skipped when the banner already sits in this container, so showing it again does not
        // re-add it.
        if (bannerView.getParent() != viewContainer) {
            // A view can have only one parent, so addView would throw while the old screen still
            // holds it.
            if (bannerView.getParent() != null) {
                ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            }
            // Clears whatever else the container held; the banner becomes its only child.
            viewContainer.removeAllViews();
            viewContainer.addView(bannerView);
        }
        if (listener != null) {
            listener.onBannerLoaded(AdPlatformRegistry.getInstance().lookup(bannerView.getAdUnitId()));
        }
    }
}
