package com.ba.floatballlib.floatball;

import android.graphics.drawable.Drawable;

/**
 * The ball: its size in px, its icon, and its place on a screen edge, moved down by offsetY px.
 */
public class FloatBallCfg {

    public enum Gravity {
        LEFT_TOP(android.view.Gravity.LEFT | android.view.Gravity.TOP),
        LEFT_CENTER(android.view.Gravity.LEFT | android.view.Gravity.CENTER_VERTICAL),
        LEFT_BOTTOM(android.view.Gravity.LEFT | android.view.Gravity.BOTTOM),
        RIGHT_TOP(android.view.Gravity.RIGHT | android.view.Gravity.TOP),
        RIGHT_CENTER(android.view.Gravity.RIGHT | android.view.Gravity.CENTER_VERTICAL),
        RIGHT_BOTTOM(android.view.Gravity.RIGHT | android.view.Gravity.BOTTOM);

        /** The window gravity, as android.view.Gravity flags. */
        public final int value;

        Gravity(int value) {
            this.value = value;
        }
    }

    public final int mSize;
    public final Drawable mIcon;
    public final Gravity mGravity;
    public final int mOffsetY;
    // Half-hiding the ball at its edge after a while; the ball is always kept whole.
    public boolean mHideHalfLater = true;

    public FloatBallCfg(int size, Drawable icon, Gravity gravity, int offsetY) {
        this.mSize = size;
        this.mIcon = icon;
        this.mGravity = gravity;
        this.mOffsetY = offsetY;
    }

    public void setHideHalfLater(boolean hideHalfLater) {
        this.mHideHalfLater = hideHalfLater;
    }
}
