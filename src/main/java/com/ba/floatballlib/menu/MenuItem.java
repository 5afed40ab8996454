package com.ba.floatballlib.menu;

import android.graphics.drawable.Drawable;

/**
 * One icon of the menu; action() runs when it is clicked.
 */
public abstract class MenuItem {

    public final Drawable mDrawable;

    public MenuItem(Drawable drawable) {
        this.mDrawable = drawable;
    }

    public abstract void action();
}
