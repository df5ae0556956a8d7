/*
 * Loads one native ad through TimeoutNativeAd, downloads its icon on a new thread and, when a
 * cover is requested, downloads the cover on another thread, then hands a filled NativeAdData to
 * NativeAdCallback. notifyLoaded and notifyFailure share the finished flag, so only the first
 * outcome reaches the callback, whether that is a load error, the 15-second timeout or a download
 * result. Because finished is never cleared, each loader serves a single load. update is called
 * from a download thread, and the caller later passes the data to release.
 */
package com.cc.promote.facebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.facebook.ads.a_2;
import com.facebook.ads.c;
import com.facebook.ads.d;
import com.facebook.ads.k;

import java.net.HttpURLConnection;
import java.net.URL;

public class NativeAdLoader {
    private TimeoutNativeAd nativeAd;
    private NativeAdCallback callback;
    private boolean withIcon, withCover, finished = false;

    public void loadAd(final Context context, String placementId,
                       NativeAdCallback callback,
                       final boolean withIcon, final boolean withCover){
        this.callback = callback;
        this.withIcon = withIcon;
        this.withCover = withCover;

        nativeAd = new TimeoutNativeAd(new FlagNewTaskContext(context), placementId);
        // The listener must be registered before a(), because TimeoutNativeAd builds its timeout
        // runnable in a(d) and a() posts it.
        nativeAd.a(new d() {
            @Override
            public void onError(a_2 ad, c adError) {
                // Cancelling the timer on both paths stops it from reporting an error after a real
                // result has arrived.
                nativeAd.cancelTimeout();
                notifyFailure();
            }

            @Override
            public void onAdLoaded(a_2 ad) {
                nativeAd.cancelTimeout();
                // Only a result for this loader's own ad continues, and any other instance counts
                // as a failure.
                if(ad == nativeAd){
                    final NativeAdData data = new NativeAdData();
                    data.ad = nativeAd;
                    data.timestamp = System.currentTimeMillis();

                    downloadIcon(context, data);
                }else{
                    notifyFailure();
                }
            }

            @Override
            public void onAdClicked(a_2 ad) {

            }

            @Override
            public void onLoggingImpression(a_2 ad) {

            }
        });
        nativeAd.a();
    }

    /**
     * synchronized covers only starting the thread; the download itself runs on the new thread
     * without the lock.
     */
    private synchronized void downloadIcon(final Context context, NativeAdData data){
        final NativeAdData finalData = data;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Returns without notifying when the data or its ad is already gone.
                if(finalData == null || finalData.ad == null ){
                    return;
                }
                // A null result from g() fails the load; otherwise the string from its a() is used
                // as the icon URL.
                k.a_2 icon = finalData.ad.g();
                if(icon == null){
                    notifyFailure();
                    return;
                }
                try{
                    URL url = new URL(icon.a());
                    HttpURLConnection connection =
                            (HttpURLConnection)url.openConnection();
                    // The connection must open within 10 s and the read finish within 30 s. A
                    // timeout throws and is reported by the catch below, and any status other than
                    // 200, such as 404, also fails the load.
                    connection.setConnectTimeout(10*1000);
                    connection.setReadTimeout(30*1000);
                    connection.setRequestMethod("GET");
                    if(connection.getResponseCode() == HttpURLConnection.HTTP_OK){
                        Bitmap iconBitmap = BitmapFactory.decodeStream(
                                connection.getInputStream());
                        // decodeStream returns null for data it cannot decode, and that or a
                        // zero-sized bitmap fails the load.
                        if(iconBitmap == null || iconBitmap.getWidth() ==
                                0 || iconBitmap.getHeight() == 0){
                            notifyFailure();
                            return;
                        }
                        finalData.icon = iconBitmap;
                        // With a cover requested, success is reported once the cover is in too.
                        if(withCover){
                            downloadCover(context, finalData);
                        }else{
                            notifyLoaded(finalData);
                        }
                        Log.e("Ads", "native icon bitmap load success");
                    }else{
                        notifyFailure();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    notifyFailure();
                }catch (Error e){
                    e.printStackTrace();
                    notifyFailure();
                }
            }
        }).start();
    }

    /**
     * Runs on a thread started from the icon thread, so the icon is already stored in data. The
     * same timeout, status and decode checks apply, with h() in place of g().
     */
    private void downloadCover(Context context, NativeAdData data){
        final NativeAdData finalData = data;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(finalData == null || finalData.ad == null ){
                    notifyFailure();
                    return;
                }
                k.a_2 cover = finalData.ad.h();
                if(cover == null){
                    notifyFailure();
                    return;
                }
                try{
                    URL url = new URL(cover.a());
                    HttpURLConnection connection =
                            (HttpURLConnection)url.openConnection();
                    connection.setConnectTimeout(10*1000);
                    connection.setReadTimeout(30*1000);
                    connection.setRequestMethod("GET");
                    if(connection.getResponseCode() == HttpURLConnection.HTTP_OK){
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        // RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha, so a
                        // 1200×628 cover takes about 1.5 MB instead of 3 MB.
                        opt.inPreferredConfig = Bitmap.Config.RGB_565;
                        Bitmap coverBitmap = BitmapFactory.decodeStream(
                                connection.getInputStream(), null, opt);
                        if(coverBitmap == null || coverBitmap.getWidth() ==
                                0 || coverBitmap.getHeight() == 0){
                            notifyFailure();
                            return;
                        }

                        if(finalData == null){
                            notifyFailure();
                        }else{
                            finalData.cover = coverBitmap;
                            if(finalData.cover == null
                                    || finalData.cover.isRecycled() ||
                                    callback == null){
                                notifyFailure();
                            }else{
                                notifyLoaded(finalData);
                                Log.e("Ads", "native cover bitmap load success");
                            }
                        }
                    }else{
                        notifyFailure();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    notifyFailure();
                }catch (Error e){
                    e.printStackTrace();
                    notifyFailure();
                }
            }
        }).start();
    }

    /**
     * Whichever of notifyFailure and notifyLoaded runs first sets finished and silences the other,
     * and both do nothing when the callback is null.
     */
    private void notifyFailure(){
        if(callback != null && !finished){
            finished = true;
            callback.loadFailed();
        }
    }

    private void notifyLoaded(NativeAdData data){
        if(callback != null && !finished){
            finished = true;
            callback.update(data);
        }
    }

    /**
     * Passes a null listener to the ad, calls its d() and drops the reference, then recycles each
     * bitmap not yet recycled. The fields are nulled, so a second call on the same data does
     * nothing. In TimeoutNativeAd, a(null) also clears the listener that its timeout runnable
     * reports to.
     */
    public void release(NativeAdData data){
        if(data == null){
            return;
        }
        if(data.ad != null){
            data.ad.a((d)null);
            data.ad.d();
            data.ad = null;
        }
        if(data.icon != null && !data.icon.isRecycled()){
            data.icon.recycle();
            data.icon = null;
        }
        if(data.cover != null && !data.cover.isRecycled()){
            data.cover.recycle();
            data.cover = null;
        }
    }

    /**
     * update receives data holding the icon, plus the cover when one was requested; loadFailed
     * covers every failure, including the timeout.
     */
    public interface NativeAdCallback{
        void update(NativeAdData data);
        void loadFailed();
    }
}
