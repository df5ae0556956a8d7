package com.seltavio.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button that dims itself while pressed, so any background shows a pressed state.
 */
public class AutoBgButton extends Button {

    public AutoBgButton(Context context) {
        super(context);
    }

    public AutoBgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        // 0.6 alpha while pressed, full alpha on release, whatever the background.
        super.setPressed(pressed);
        setAlpha(pressed ? 0.6f : 1f);
    }
}
