package com.seltavio.common;

import android.content.Context;

public class DpUtils {

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 3dp at density 1.5 gives 4.5, rounded to 5; 16dp at 2.0
        // gives 32.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
