package com.seltavio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cc.promote.BannerAdManager;
import com.cc.promote.banner.BannerManager;
import com.cc.promote.config.PromoteConfig;
import com.cc.promote.d.InterstitialManager;
import com.cc.promote.d.InterstitialStats;
import com.mopub.mobileads.MoPubView;
import com.seltavio.situps.MainActivity;
import com.seltavio.situps.R;
import com.seltavio.situps.TestState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        // Singletons and prefs are reset, so every test starts with no shows recorded.
        TestState.reset();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void interstitialLimitsComeFromTheStoredConfig() {
        // The config allows 2 interstitials a day, with at least 5 minutes between them.
        PromoteConfig.getPrefs(context).edit().putString("config_json",
                "{\"interstitialad_count\":2,\"interstitialad_update_interval\":5}").commit();
        InterstitialManager limits = InterstitialManager.getInstance();
        InterstitialStats stats = InterstitialStats.getInstance();
        assertTrue(limits.shouldShowAd(context));

        stats.saveLastShowTime(context);
        stats.incrementShowCount(context);
        assertFalse("within the 5 minute interval", limits.shouldShowAd(context));
        // Moving the last show back 6 minutes clears the 5 minute interval without waiting.
        setLastShow(System.currentTimeMillis() - 6 * 60 * 1000);
        assertTrue(limits.shouldShowAd(context));

        stats.incrementShowCount(context);
        assertEquals(2, stats.getShowCountToday(context));
        assertFalse("daily cap reached", limits.shouldShowAd(context));

        // A count stored under a past date reads as 0 for today, however large it is.
        PromoteConfig.getPrefs(context).edit()
                .putString("interstitialad_show_count", "{\"time\":\"2000-01-01\",\"count\":9}").commit();
        assertEquals(0, stats.getShowCountToday(context));
        assertTrue("a new day resets the count", limits.shouldShowAd(context));
        stats.incrementShowCount(context);
        assertEquals(1, stats.getShowCountToday(context));
    }

    @Test
    public void promoManagerShowsOnceThenLoadsAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PromoManager promo = PromoManager.getInstance();
        // Showing before any load does nothing and records no show.
        promo.show(activity);
        assertEquals(0, InterstitialStats.getInstance().getShowCountToday(context));

        promo.load(activity);
        promo.show(activity);
        assertEquals(1, InterstitialStats.getInstance().getShowCountToday(context));
        // A second show without a new load adds nothing.
        promo.show(activity);
        assertEquals("a shown ad is released", 1, InterstitialStats.getInstance().getShowCountToday(context));

        promo.load(activity);
        promo.show(activity);
        assertEquals(2, InterstitialStats.getInstance().getShowCountToday(context));
    }

    @Test
    public void bannerLandsInTheScreensAdContainer() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The looper is advanced 200 ms before looking, because the banner is not in place right
        // after setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ViewGroup container = home.findViewById(R.id.ad);
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof MoPubView);
    }

    @Test
    public void anotherPlacementBuildsANewBanner() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // Clearing the shared banner forces the first show to build one.
        BannerManager.getInstance().setBannerView(null);
        BannerAdManager banners = new BannerAdManager();
        banners.show(activity, "first", null, container, null);
        banners.show(activity, "second", null, container, null);
        // A different ad unit id replaces the cached banner instead of reusing it.
        assertEquals("second", BannerManager.getInstance().getBannerView().getAdUnitId());
    }

    private void setLastShow(long time) {
        PromoteConfig.getPrefs(context).edit().putLong("last_interstitial_ad_show_time", time).commit();
    }
}
