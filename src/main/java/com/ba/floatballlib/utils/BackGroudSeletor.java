package com.ba.floatballlib.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class BackGroudSeletor {

    /**
     * The app's drawable resource of that name, or else the image file at that path.
     */
    public static Drawable getdrawble(String name, Context context) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (id != 0) {
            return context.getResources().getDrawable(id, context.getTheme());
        }
        return Drawable.createFromPath(name);
    }
}
