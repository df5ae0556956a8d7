package com.cc.promote.banner;

import com.cc.promote.f.AdPlatform;

/**
 * Told when the shared banner is shown in a container and when it is clicked.
 */
public interface BannerClickListener {
    /**
     * Called by BannerManager.showBanner on every call that has a banner and a container, even
     * when the banner was already in place.
     */
    void onBannerClicked(AdPlatform platform);
    /**
     * The platform comes from AdPlatformRegistry, looked up by the banner's ad unit id.
     */
    void onBannerLoaded(AdPlatform platform);
}
