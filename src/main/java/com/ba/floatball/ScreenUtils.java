package com.ba.floatball;

import android.content.Context;

public class ScreenUtils {

    /**
     * The screen's width in px.
     */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
