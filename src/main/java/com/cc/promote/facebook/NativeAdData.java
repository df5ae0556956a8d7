/*
 * Holds a loaded native ad object together with its load time in milliseconds and its downloaded
 * icon and cover bitmaps.
 */
package com.cc.promote.facebook;

import android.graphics.Bitmap;

import com.facebook.ads.k;

public class NativeAdData {
    public long timestamp;
    public Bitmap icon, cover;
    public k ad;
}
