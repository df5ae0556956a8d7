/*
 * Callback that receives a native ad view together with a width and height.
 */
package com.cc.promote.f;

import android.view.View;

public interface NativeActionListener {
    void onNativeAction(final View nativeContentAdView, int width, int height);
}
