/*
 * Builds a real Robolectric Activity, a stub UniSDKInstance over it and a Manager bound to that
 * instance, and collects every callback answer in order. Its static helpers read the shadow
 * WindowManager and keep only overlay-type windows: the ball is the ImageView among them and the
 * open menu is the ViewGroup.
 */
package com.ba.floatball;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Does the uni-app host's part under Robolectric: a Manager with an instance over an Activity, and
 * the callback's answers. Also finds the ball's windows on screen.
 */
public class Host {

    /**
     * setup() runs the Activity up to resumed, so it can start activities that the shadow records.
     */
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final UniSDKInstance instance = new UniSDKInstance(activity);
    public final Manager manager = new Manager();
    public final List<JSONObject> answers = new ArrayList<>();
    public final UniJSCallback callback = new UniJSCallback() {
        @Override
        public void invokeAndKeepAlive(Object data) {
            // Each answer is expected to be a JSONObject; answers stay in the list until a caller
            // clears it.
            answers.add((JSONObject) data);
        }
    };

    public Host() {
        manager.mUniSDKInstance = instance;
    }

    /** The overlay windows: the ball, and the menu when open. */
    public static List<View> overlays() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> views = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadows.shadowOf(wm)).getViews()) {
            // overlayParams picks TYPE_APPLICATION_OVERLAY from API O on, so this filter leaves
            // the Activity's own window out of the list.
            if (params(view).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                views.add(view);
            }
        }
        return views;
    }

    public static ImageView ball() {
        for (View view : overlays()) {
            // Returns null when the ball is not showing; the menu is a LinearLayout, so it never
            // matches here.
            if (view instanceof ImageView) return (ImageView) view;
        }
        return null;
    }

    public static ViewGroup menu() {
        for (View view : overlays()) {
            if (view instanceof ViewGroup) return (ViewGroup) view;
        }
        return null;
    }

    public static WindowManager.LayoutParams params(View view) {
        return (WindowManager.LayoutParams) view.getLayoutParams();
    }
}
