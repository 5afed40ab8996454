package com.ba.floatballlib.menu;

/**
 * The menu's size and each item's size, in px.
 */
public class FloatMenuCfg {

    public final int mSize;
    public final int mItemSize;

    public FloatMenuCfg(int size, int itemSize) {
        this.mSize = size;
        this.mItemSize = itemSize;
    }
}
