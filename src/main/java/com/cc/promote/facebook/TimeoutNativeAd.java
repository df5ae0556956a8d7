/*
 * Subclass of k that adds a 15-second load timeout. a(d) records the listener and builds a
 * runnable that reports error c.a to it; a() calls the parent and then posts that runnable on a
 * main-looper Handler; cancelTimeout removes it. a(d) must come before a(), and the timeout error
 * arrives on the main thread.
 */
package com.cc.promote.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.c;
import com.facebook.ads.d;
import com.facebook.ads.k;

public class TimeoutNativeAd extends k{
    private Handler handler;
    private Runnable timeoutRunnable;
    private d adListener;

    public TimeoutNativeAd(Context context, String placementId){
        super(context, placementId);
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void a(d listener) {
        adListener = listener;
        // The runnable is built only once and reads adListener when it fires, so a later a(null)
        // silences it.
        if(timeoutRunnable == null){
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    if(adListener != null){
                        adListener.onError(TimeoutNativeAd.this,
                                c.a);
                    }
                }
            };
        }
        super.a(listener);
    }

    @Override
    public void a() {
        super.a();
        // set timeout threshold
        handler.postDelayed(timeoutRunnable, 15*1000);
    }

    public void cancelTimeout(){
        if(timeoutRunnable != null){
            handler.removeCallbacks(timeoutRunnable);
            // Nulling the runnable lets a later a(d) build a fresh one.
            timeoutRunnable = null;
        }
    }
}
