/*
 * Serves an in-house cross-promotion banner through the MoPub custom-event interface. loadBanner
 * reads local extras and a JSON recommendation list from PromoteConfig. fetchRecommend then picks
 * one app that is neither installed nor excluded, and loadView inflates a layout filled with its
 * name, description, action text, icon and cover. The icon and cover files are decoded on
 * background threads and applied through uiHandler on the main looper. The candidate pool is a
 * static list shared by every instance and drained one random pick at a time, so consecutive
 * banners avoid repeats until it refills.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.promote.adbase.R;
import com.cc.promote.config.PromoteConfig;
import com.cc.promote.model.StoreLink;
import com.cc.promote.f.AdPlatform;
import com.cc.promote.f.AdPlatformRegistry;
import com.cc.promote.f.NativeActionListener;
import com.cc.promote.utils.BitmapLoader;
import com.cc.promote.utils.DisplayUtils;
import com.cc.promote.utils.InstalledAppChecker;
import com.mopub.common.util.Views;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendNativeBanner extends CustomEventBanner {
    private CustomEventBannerListener mBannerListener;

    private StoreLink selfAd;
    /**
     * Shared by all instances and refilled only when empty; each pick removes its entry, so with
     * three eligible apps three loads show each one once before the JSON is parsed again.
     */
    private static ArrayList<StoreLink> randomList = new ArrayList<>();
    /**
     * Public and overwritten per instance by the LayoutId extra; loadView looks up the
     * admob_native_* ids in it and tolerates any of them being absent.
     */
    public int AD_LAYOUT_ID = R.layout.native_admob_banner;

    private FrameLayout nativeAdView;
    private Context context;
    private Handler uiHandler;

    /**
     * Width and height size the inflated content inside the wrapper FrameLayout; loadBanner resets
     * height to 50dp before the extras can override it.
     */
    private int width = ViewGroup.LayoutParams.MATCH_PARENT;
    private int height = ViewGroup.LayoutParams.MATCH_PARENT;
    private String mopubAdId = null;
    /**
     * Covers are decoded only when the adLoadCover extra is true; the default false leaves the
     * cover view as the layout defines it.
     */
    private boolean loadCover;
    private NativeActionListener coverSizeChangeListener;

    public RecommendNativeBanner() {

    }

    @Override
    protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        mBannerListener = customEventBannerListener;
        this.context = context;
        // Set before checkLocalExtras so that an adHeight extra replaces this 50dp default.
        height = DisplayUtils.dpToPx(context, 50.0f);
        checkLocalExtras(localExtras);
        final String data = PromoteConfig.getRecommendConfig(context);
        // A missing or empty recommendation config fails with ADAPTER_CONFIGURATION_ERROR before
        // any handler or view is built.
        if(TextUtils.isEmpty(data)){
            mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        // The handler must exist before loadRecommend, because the image threads started in
        // loadView post their results to it.
        if(context != null){
            uiHandler = new Handler(context.getMainLooper());
        }
        loadRecommend(data);
    }

    /**
     * Returns a random eligible entry and removes it from the pool; during a refill, entries are
     * skipped if their package is installed, is excluded by PromoteConfig, or has no app_cover.
     * When the pool stays empty, selfAd is not reassigned and its current value is returned.
     */
    private StoreLink fetchRecommend(String value){
        JSONArray array = null;
        if(randomList.isEmpty()){
            // A JSONException partway through the array stops parsing, but entries added before it
            // stay in the pool.
            try {
                array = new JSONArray(value);
                for(int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String pkg = object.optString("package", "");
                    if(InstalledAppChecker.getInstance().isInstalled(context, pkg)){
                        continue;
                    }
                    if(PromoteConfig.isExcluded(context, pkg, 1)){
                        continue;
                    }
                    StoreLink link = new StoreLink();
                    link.packageName = pkg;
                    link.marketUrl = object.optString("market_url", "");
                    link.appName = object.optString("app_name", "");
                    link.appDes = object.optString("app_des", "");
                    link.appIcon = object.optString("app_icon", "");
                    link.action = object.optString("action", "");
                    link.appCover = object.optString("app_cover", "");
                    // An app without a cover never enters the pool, even when covers will not be
                    // loaded for this banner.
                    if(link.appCover.equals("")) {
                        continue;
                    }
                    randomList.add(link);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(randomList.size() > 0){
            // Uniform pick: with a pool of 4, nextInt(4) yields 0 to 3, and the chosen entry is
            // then removed so it is not picked again before a refill.
            selfAd = randomList.get(new Random().nextInt(randomList.size()));
            randomList.remove(selfAd);
        }

        return selfAd;
    }

    /**
     * Turns the pick into a view and reports one outcome to the listener: NETWORK_NO_FILL when
     * nothing is eligible, INTERNAL_ERROR when no view could be built, otherwise onBannerLoaded.
     */
    private void loadRecommend(String value){
        selfAd = fetchRecommend(value);
        if(selfAd == null){
            mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
            return;
        }
        View view = loadView();

        if(view != null){
            // The ad unit id is registered under MOBVISTA_NATIVE before onBannerLoaded fires, so
            // the registry already holds it when listeners react to the load.
            if(mopubAdId != null) {
                AdPlatformRegistry.getInstance().register(mopubAdId, AdPlatform.MOBVISTA_NATIVE);
            }

            if(mBannerListener != null) {
                mBannerListener.onBannerLoaded(view);
            }

        }else{
            if(mBannerListener != null){
                mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
            }
        }
    }

    /**
     * Builds a fresh wrapper FrameLayout on each call and returns it, or returns null if inflation
     * fails or any view setup throws. The content is inflated without a parent, so its size comes
     * only from the width and height LayoutParams added below.
     */
    private View loadView() {
        nativeAdView = new FrameLayout(context);

        View contentView = null;

        try {
            contentView = LayoutInflater.from(context).inflate(AD_LAYOUT_ID, null, false);
        }catch (Exception e){
            e.printStackTrace();
        }

        if(contentView == null){
            return null;
        }

        try{
            TextView titleView = (TextView) contentView.findViewById(R.id.admob_native_title);
            TextView descView = (TextView) contentView.findViewById(R.id.admob_native_desc);

            View actionView = (View) contentView.findViewById(R.id.admob_native_btn);

            final ImageView iconImageView = (ImageView) contentView.findViewById(R.id.admob_native_icon);
            final ImageView coverImageView = (ImageView) contentView.findViewById(R.id.admob_native_cover);

            if (titleView != null) {
                // An empty field hides its view with GONE; the title is parsed as HTML, while the
                // description is set as plain text.
                if(TextUtils.isEmpty(selfAd.appName)){
                    titleView.setVisibility(View.GONE);
                }else {
                    titleView.setText(Html.fromHtml(selfAd.appName));
                }
            }

            if(descView != null){
                if(TextUtils.isEmpty(selfAd.appDes)){
                    descView.setVisibility(View.GONE);
                }else {
                    descView.setText(selfAd.appDes);
                }
            }

            if(actionView != null && actionView instanceof TextView){
                ((TextView)actionView).setText(selfAd.action);
            }

            if(iconImageView != null){
                // appIcon is treated as a local file path; when no such file exists nothing is
                // posted, and the icon view keeps its layout state.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            File file = new File(selfAd.appIcon);
                            if (file.exists()) {
                                // Decoded at full size off the main thread; the view update goes
                                // through uiHandler because views may only be changed on the
                                // thread that owns them.
                                final Bitmap iconBitmap = BitmapFactory.decodeFile(selfAd.appIcon);
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(iconImageView == null){
                                            return;
                                        }
                                        try {
                                            if(iconBitmap != null && !iconBitmap.isRecycled()) {
                                                if(iconImageView != null) {
                                                    iconImageView.setImageBitmap(iconBitmap);
                                                }
                                                if(iconImageView.getVisibility() != View.VISIBLE) {
                                                    iconImageView.setVisibility(View.VISIBLE);
                                                }
                                            }else {
                                                // A failed icon decode hides the view with GONE,
                                                // whereas a failed cover uses INVISIBLE and keeps
                                                // its space.
                                                iconImageView.setVisibility(View.GONE);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Error e){
                            e.printStackTrace();
                        }

                    }
                }).start();
            }

            if(coverImageView != null && loadCover){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            File file = new File(selfAd.appCover);
                            if (file.exists()) {
                                // Passes the screen width as both size arguments and asks for
                                // RGB_565, which uses two bytes per pixel instead of the four of
                                // ARGB_8888.
                                final Bitmap coverBitmap = BitmapLoader.decodeScaled(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().widthPixels, selfAd.appCover, Bitmap.Config.RGB_565);
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(coverImageView == null){
                                            return;
                                        }
                                        try {
                                            if (coverBitmap != null && !coverBitmap.isRecycled()) {
                                                if(coverImageView != null) {
                                                    // The listener receives the decoded width and height
                                                    // before the bitmap is set, so a caller can resize
                                                    // the cover view first.
                                                    if (coverSizeChangeListener != null) {
                                                        coverSizeChangeListener.onNativeAction(coverImageView, coverBitmap.getWidth(),
                                                                coverBitmap.getHeight());
                                                    }
                                                    coverImageView.setImageBitmap(coverBitmap);
                                                }

                                                if(coverImageView.getVisibility() != View.VISIBLE) {
                                                    coverImageView.setVisibility(View.VISIBLE);
                                                }

                                            } else {
                                                coverImageView.setVisibility(View.INVISIBLE);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Error e){
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            // The asynchronous image loads already started above finish later and update views
            // that are by then inside this wrapper.
            nativeAdView.addView(contentView, new FrameLayout.LayoutParams(width, height));
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(selfAd != null){
                        try {
                            // ACTION_VIEW on the market URL, limited to the package named in
                            // setPackage; FLAG_ACTIVITY_NEW_TASK is required whenever context is
                            // not an Activity.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(selfAd.marketUrl));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setPackage("com.android.vending");
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Play Store not available: let any app handle the market URL
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(selfAd.marketUrl));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                context.startActivity(intent);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }

                        // The click is reported whether or not either launch succeeded.
                        if(mBannerListener != null){
                            mBannerListener.onBannerClicked();
                        }
                    }
                }
            });

            return nativeAdView;

        }catch (Exception e){
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Copies the known keys from the local extras into fields. Each value is cast directly, so a
     * value of another type throws ClassCastException, and a null under an Integer or Boolean key
     * throws on unboxing; either exception leaves loadBanner uncaught.
     */
    private void checkLocalExtras(Map<String, Object> mapData){
        if(mapData != null){

            if(mapData.containsKey("LayoutId")){
                AD_LAYOUT_ID = (Integer) mapData.get("LayoutId");
            }

            if(mapData.containsKey("adWidth")){
                width = (Integer) mapData.get("adWidth");
            }

            if(mapData.containsKey("adHeight")){
                height = (Integer) mapData.get("adHeight");
            }

            if(mapData.containsKey("adLoadCover")){
                loadCover = (Boolean) mapData.get("adLoadCover");
            }

            if(mapData.containsKey("adMopubId")){
                mopubAdId = (String) mapData.get("adMopubId");
            }

            if(mapData.containsKey("coverSizeListener")) {
                coverSizeChangeListener = (NativeActionListener) mapData.get("coverSizeListener");
            }
        }
    }

    @Override
    protected void onInvalidate() {
        if (nativeAdView != null) {
            Views.removeFromParent(nativeAdView);
            nativeAdView = null;
        }

        selfAd = null;
    }
}
