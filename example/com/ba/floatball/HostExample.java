/*
 * Drives one Manager through a fixed script and prints, after each step, four kinds of effect held
 * by the Host: the callback's answers, the events fired on the UniSDKInstance, the intents started
 * from the Activity, and the overlay windows on screen. print empties each list as it prints it,
 * so every block shows only what the step just above it produced.
 */
package com.ba.floatball;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.util.Map;

/**
 * Plays the uni-app host once under Robolectric with the options given as -Doptions='{...}' (a
 * two-item menu when none are given) and prints what each step leads to. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class HostExample {

    private final Host host = new Host();

    @Test
    public void run() {
        // Parsed with fastjson; without -Doptions the menu has two items, home and mine, both
        // using the floatball_icon drawable.
        String options = System.getProperty("options",
                "{\"ballMenus\":[{\"icon\":\"floatball_icon\",\"tag\":\"home\"},{\"icon\":\"floatball_icon\",\"tag\":\"mine\"}]}");
        host.manager.show(host.callback);
        print("show before init");
        host.manager.init(JSON.parseObject(options), host.callback);
        print("init " + options);
        // The Manager is initialised, but the overlay permission has not been granted yet in this
        // run.
        host.manager.show(host.callback);
        print("show without the overlay permission");
        // Only Robolectric's shadow settings change here, so the next show is the first that may
        // add the ball's window.
        ShadowSettings.setCanDrawOverlays(true);
        print("the user grants the overlay permission");
        host.manager.show(host.callback);
        print("show");
        clickAll();
        host.manager.onActivityDestroy();
        print("onActivityDestroy");
        clickAll();
        host.manager.resub(JSON.parseObject("{\"action\":\"click\",\"tag\":\"resub\"}"), host.callback);
        print("resub {\"action\":\"click\",\"tag\":\"resub\"}");
        host.manager.hide(host.callback);
        print("hide");
    }

    /** Clicks the ball, then each menu item that opened, opening the menu again before each one. */
    private void clickAll() {
        Host.ball().performClick();
        print("click the ball");
        ViewGroup menu = Host.menu();
        // A null menu means the ball's click opened no menu, so the loop does nothing.
        for (int i = 0; menu != null && i < menu.getChildCount(); i++) {
            // In FloatBallManager an item's click closes the menu before running the item's
            // action, so the ball is clicked again to reopen the menu before the next item.
            if (Host.menu() == null) {
                Host.ball().performClick();
                print("click the ball");
            }
            menu.getChildAt(i).performClick();
            print("click menu item " + i);
        }
    }

    private static String gravity(int gravity) {
        // Any horizontal gravity other than LEFT prints as right, and any vertical gravity other
        // than TOP or BOTTOM prints as centre; for example, RIGHT|CENTER_VERTICAL prints as right
        // centre.
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        return ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT ? "left " : "right ")
                + (vertical == Gravity.TOP ? "top" : vertical == Gravity.BOTTOM ? "bottom" : "centre");
    }

    private void print(String step) {
        System.out.println("== " + step);
        for (JSONObject answer : host.answers) {
            System.out.println("   answer:  " + answer.toJSONString());
        }
        host.answers.clear();
        for (Map.Entry<String, Map<String, Object>> event : host.instance.firedEvents) {
            System.out.println("   event:   " + event.getKey() + " " + JSON.toJSONString(event.getValue()));
        }
        host.instance.firedEvents.clear();
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so this loop empties the queue;
        // the settings intent has no component, so its package: data is printed instead.
        while ((intent = Shadows.shadowOf(host.activity).getNextStartedActivity()) != null) {
            System.out.println("   started: " + intent.getAction() + " " + (intent.getComponent() != null
                    ? intent.getComponent().getClassName() : intent.getDataString())
                    + (intent.getExtras() != null ? " baFloatBall=" + intent.getStringExtra("baFloatBall") : ""));
        }
        for (View view : Host.overlays()) {
            WindowManager.LayoutParams lp = Host.params(view);
            System.out.println("   window:  " + (view instanceof ViewGroup ? "menu of " + ((ViewGroup) view).getChildCount()
                    + " items" : "ball") + ", " + lp.width + " px, gravity " + gravity(lp.gravity) + ", y " + lp.y);
        }
    }
}
