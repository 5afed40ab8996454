package com.ba.floatballlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ba.floatballlib.floatball.FloatBallCfg;
import com.ba.floatballlib.menu.FloatMenuCfg;
import com.ba.floatballlib.menu.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one ball over other apps and, when it has menu items, a menu beside it that the ball opens
 * and closes.
 */
public class FloatBallManager {

    public interface OnFloatBallClickListener {
        void onFloatBallClick();
    }

    public interface IFloatBallPermission {
        /**
         * Called by show() when the app may not draw over other apps.
         */
        boolean onRequestFloatBallPermission();

        boolean hasFloatBallPermission(Context context);

        void requestFloatBallPermission(Activity activity);
    }

    private final Context mContext;
    private final WindowManager mWindowManager;
    private final FloatBallCfg mBallCfg;
    private final FloatMenuCfg mMenuCfg;
    private final List<MenuItem> mMenuItems = new ArrayList<>();
    private final ImageView mBall;
    private LinearLayout mMenu;
    private boolean mBallShowing, mMenuShowing;
    private OnFloatBallClickListener mOnFloatBallClickListener;
    private IFloatBallPermission mPermission;

    public FloatBallManager(Context context, FloatBallCfg ballCfg) {
        this(context, ballCfg, null);
    }

    public FloatBallManager(Context context, FloatBallCfg ballCfg, FloatMenuCfg menuCfg) {
        this.mContext = context;
        this.mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.mBallCfg = ballCfg;
        this.mMenuCfg = menuCfg;
        mBall = new ImageView(context);
        mBall.setImageDrawable(ballCfg.mIcon);
        mBall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBallClick();
            }
        });
    }

    public void addMenuItem(MenuItem item) {
        mMenuItems.add(item);
    }

    public int getMenuItemSize() {
        return mMenuItems.size();
    }

    /**
     * Makes the menu from the items added so far: each item an icon of the item size, spread
     * evenly down the menu.
     */
    public void buildMenu() {
        mMenu = new LinearLayout(mContext);
        mMenu.setOrientation(LinearLayout.VERTICAL);
        int count = mMenuItems.size();
        int gap = Math.max(0, (mMenuCfg.mSize - count * mMenuCfg.mItemSize) / (count + 1));
        for (final MenuItem item : mMenuItems) {
            ImageView icon = new ImageView(mContext);
            icon.setImageDrawable(item.mDrawable);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeMenu();
                    item.action();
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mMenuCfg.mItemSize, mMenuCfg.mItemSize);
            lp.topMargin = gap;
            mMenu.addView(icon, lp);
        }
    }

    public void setOnFloatBallClickListener(OnFloatBallClickListener listener) {
        this.mOnFloatBallClickListener = listener;
    }

    public void setPermission(IFloatBallPermission permission) {
        this.mPermission = permission;
    }

    /**
     * Puts the ball on screen, or asks for the overlay permission instead when it is missing.
     */
    public void show() {
        if (mPermission != null && !mPermission.hasFloatBallPermission(mContext)) {
            mPermission.onRequestFloatBallPermission();
            return;
        }
        if (mBallShowing) return;
        mWindowManager.addView(mBall, overlayParams(mBallCfg.mSize, 0));
        mBallShowing = true;
    }

    /**
     * Takes the ball and its open menu off the screen.
     */
    public void hide() {
        closeMenu();
        if (mBallShowing) {
            mWindowManager.removeView(mBall);
            mBallShowing = false;
        }
    }

    private void onBallClick() {
        if (getMenuItemSize() > 0) {
            if (mMenuShowing) {
                closeMenu();
            } else {
                // Beside the ball, away from its edge, so that the ball stays clickable.
                mWindowManager.addView(mMenu, overlayParams(mMenuCfg.mSize, mBallCfg.mSize));
                mMenuShowing = true;
            }
        } else if (mOnFloatBallClickListener != null) {
            mOnFloatBallClickListener.onFloatBallClick();
        }
    }

    private void closeMenu() {
        if (mMenuShowing) {
            mWindowManager.removeView(mMenu);
            mMenuShowing = false;
        }
    }

    /**
     * A square overlay window at the ball's edge and height, x px in from that edge.
     */
    private WindowManager.LayoutParams overlayParams(int size, int x) {
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(size, size, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        lp.gravity = mBallCfg.mGravity.value;
        lp.x = x;
        // offsetY moves down from every place; at the bottom, y counts up from the screen's edge.
        boolean bottom = (lp.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM;
        lp.y = bottom ? -mBallCfg.mOffsetY : mBallCfg.mOffsetY;
        return lp;
    }
}
