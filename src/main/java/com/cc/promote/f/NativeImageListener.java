/*
 * Callback that reports either a loaded Bitmap or a failed image load.
 */
package com.cc.promote.f;

import android.graphics.Bitmap;

public interface NativeImageListener {
    void onImageLoaded(Bitmap bitmap);
    void onLoadFailed();
}
