package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Map;

/**
 * Stand-in for MoPub's banner view (the ad network cannot be had here): loadAd fills it with a
 * plain grey "Ad" placeholder and reports it loaded; a click on it reports a click.
 */
public class MoPubView extends FrameLayout {

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private String adUnitId;
    private Map<String, Object> localExtras;
    private BannerAdListener listener;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setLocalExtras(Map<String, Object> localExtras) {
        this.localExtras = localExtras;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        removeAllViews();
        TextView placeholder = new TextView(getContext());
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.DKGRAY);
        Object height = localExtras == null ? null : localExtras.get("adHeight");
        addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT,
                height instanceof Integer ? (Integer) height : LayoutParams.WRAP_CONTENT));
        placeholder.setOnClickListener(v -> {
            if (listener != null) {
                listener.onBannerClicked(this);
            }
        });
        // Reported within loadAd(), unlike MoPub, which reports only after its network fetch.
        if (listener != null) {
            listener.onBannerLoaded(this);
        }
    }

    public void destroy() {
        removeAllViews();
        listener = null;
    }
}
