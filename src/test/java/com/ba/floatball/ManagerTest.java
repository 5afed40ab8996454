/*
 * Runs the Manager on a 360dp-wide xxhdpi screen, which is 1080 px, and checks its answers, fired
 * events, started intents and overlay windows. Hosts come from newHost, so tearDown can call
 * onActivityDestroy on each one. The helpers assertClickReported and assertAppStarted each consume
 * one event or one intent, so expected clicks are checked in order.
 */
package com.ba.floatball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ManagerTest {

    /**
     * Two items, tagged a and b; the menu test clicks item 1 and expects tag b.
     */
    private static final String TWO_ITEMS =
            "{\"ballMenus\":[{\"icon\":\"floatball_icon\",\"tag\":\"a\"},{\"icon\":\"floatball_icon\",\"tag\":\"b\"}]}";

    private final List<Host> hosts = new ArrayList<>();
    private Host host;

    @Before
    public void setUp() {
        // A static field outlives the test that set it, so it is cleared before this test makes
        // its Host.
        FloatBallHistory.instance = null;
        host = newHost();
    }

    @After
    public void tearDown() {
        for (Host h : hosts) {
            h.manager.onActivityDestroy();
        }
    }

    private Host newHost() {
        Host h = new Host();
        hosts.add(h);
        return h;
    }

    private JSONObject init(Host h, String options) {
        h.manager.init(JSON.parseObject(options), h.callback);
        return h.answers.get(h.answers.size() - 1);
    }

    private void show() {
        // Without the permission, show opens the settings screen instead, as the permission test
        // checks.
        ShadowSettings.setCanDrawOverlays(true);
        host.manager.show(host.callback);
    }

    /** Asserts that exactly one event {click, tag} reached JS and that the app was brought forward with it. */
    private void assertClickReported(String tag) {
        assertEquals(1, host.instance.firedEvents.size());
        // remove(0) consumes the event, so the next call again expects exactly one.
        Map.Entry<String, Map<String, Object>> event = host.instance.firedEvents.remove(0);
        assertEquals("baFloatBallEvent", event.getKey());
        assertEquals("click", event.getValue().get("action"));
        assertEquals(tag, event.getValue().get("tag"));
        assertAppStarted(tag);
    }

    private void assertAppStarted(String tag) {
        // Pops the oldest started intent, which should be the app's entry screen carrying the
        // click as JSON in the baFloatBall extra.
        Intent started = shadowOf(host.activity).getNextStartedActivity();
        assertEquals("io.dcloud.PandoraEntry", started.getComponent().getClassName());
        JSONObject extra = JSON.parseObject(started.getStringExtra("baFloatBall"));
        assertEquals("click", extra.getString("action"));
        assertEquals(tag, extra.getString("tag"));
    }

    @Test
    public void initAndShowPlaceTheBallByTheOptions() {
        // On 1080 px, a ballSize of 0.15 gives the asserted 162 px; although offsetY 0.5 is also
        // set, y is expected to equal offsetY_Px, 40.
        JSONObject answer = init(host, "{\"showMenu\":false,\"ballSize\":0.15,\"gravity\":1,\"offsetY\":0.5,\"offsetY_Px\":40}");
        assertEquals(JSON.parseObject("{\"ok\":true,\"msg\":\"success\"}"), answer);
        show();
        show();
        assertEquals(1, Host.overlays().size());
        WindowManager.LayoutParams lp = Host.params(Host.ball());
        assertEquals(162, lp.width);
        assertEquals(162, lp.height);
        assertEquals(Gravity.LEFT | Gravity.TOP, lp.gravity);
        assertEquals(40, lp.y);
        assertNotNull(Host.ball().getDrawable());

        // offsetY moves down at the bottom too; ballIcon may be an image file's path.
        String icon = new File("src/main/res/drawable/floatball_icon.png").getAbsolutePath();
        init(host, "{\"gravity\":4,\"offsetY_Px\":40,\"ballIcon\":\"" + icon + "\"}");
        show();
        lp = Host.params(Host.ball());
        assertEquals(Gravity.RIGHT | Gravity.BOTTOM, lp.gravity);
        // At bottom gravity, overlayParams negates the offset because y then counts up from the
        // edge, so 40 becomes -40 and the ball still moves down.
        assertEquals(-40, lp.y);
        assertNotNull(Host.ball().getDrawable());

        init(host, "{\"gravity\":9}");
        show();
        assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, Host.params(Host.ball()).gravity);
    }

    @Test
    public void initWithABadValueAnswersInitError() {
        // A string where a number is expected makes init answer ok false, and the Manager then
        // still counts as not initialised.
        JSONObject answer = init(host, "{\"ballSize\":\"big\"}");
        assertEquals(false, answer.getBoolean("ok"));
        assertTrue(answer.getString("msg"), answer.getString("msg").startsWith("init error : "));
        host.manager.show(host.callback);
        assertEquals("is not init", host.answers.get(1).getString("msg"));
    }

    @Test
    public void showAndHideBeforeInitAnswerNotInit_hideTakesBallAndMenuOff() {
        host.manager.show(host.callback);
        host.manager.hide(host.callback);
        for (JSONObject answer : host.answers) {
            assertEquals(false, answer.getBoolean("ok"));
            assertEquals("is not init", answer.getString("msg"));
        }
        assertEquals(2, host.answers.size());

        init(host, TWO_ITEMS);
        show();
        Host.ball().performClick();
        // The ball and the open menu are two overlay windows, and hide is expected to remove both.
        assertEquals(2, Host.overlays().size());
        host.manager.hide(host.callback);
        assertEquals(true, host.answers.get(host.answers.size() - 1).getBoolean("ok"));
        assertEquals(0, Host.overlays().size());
    }

    @Test
    public void ballWithoutMenuItemsReportsItsClick() {
        // No showMenu, an empty list, and items that are not objects should each leave the ball
        // without a menu, so its click reports the tag FloatBall.
        String[] options = {"{\"showMenu\":false}", "{\"ballMenus\":[]}", "{\"ballMenus\":[1,2]}"};
        for (String option : options) {
            init(host, option);
            show();
            Host.ball().performClick();
            assertNull(option, Host.menu());
            assertClickReported("FloatBall");
        }
    }

    @Test
    public void menuOpensOnBallClickAndReportsItsItems() {
        init(host, TWO_ITEMS);
        show();
        // Without ballSize the ball is 129 px; the menu is expected to be 540 px, half of 1080,
        // with 108 px items, a tenth of it.
        assertEquals(129, Host.params(Host.ball()).width);
        Host.ball().performClick();
        ViewGroup menu = Host.menu();
        assertEquals(540, Host.params(menu).width);
        assertEquals(2, menu.getChildCount());
        assertEquals(108, menu.getChildAt(1).getLayoutParams().width);
        // The menu's x equals the ball's width, as overlayParams(mMenuCfg.mSize, mBallCfg.mSize)
        // sets it, so the menu sits just past the ball.
        assertEquals(Host.params(Host.ball()).width, Host.params(menu).x);
        assertTrue(host.instance.firedEvents.isEmpty());

        Host.ball().performClick();
        assertNull(Host.menu());
        Host.ball().performClick();
        Host.menu().getChildAt(1).performClick();
        assertNull(Host.menu());
        assertClickReported("b");

        // A second init, from another module instance too, takes the first ball off the screen.
        init(newHost(), "{\"showMenu\":false}");
        // Init from a new Host with its own instance is expected to take the first host's ball off
        // too, leaving no overlay.
        assertEquals(0, Host.overlays().size());
    }

    @Test
    public void resubFiresItsOptionsAtOnce() {
        host.manager.resub(JSON.parseObject("{\"action\":\"open\",\"tag\":\"t\"}"), host.callback);
        assertEquals(true, host.answers.get(0).getBoolean("ok"));
        Map<String, Object> event = host.instance.firedEvents.get(0).getValue();
        assertEquals("open", event.get("action"));
        assertEquals("t", event.get("tag"));

        host.manager.resub(null, host.callback);
        assertTrue(host.answers.get(1).getString("msg").startsWith("resub error : "));
    }

    @Test
    public void showWithoutPermissionOpensTheOverlaySettings() {
        init(host, "{}");
        // Nothing sets canDrawOverlays in this test, so show should start this package's overlay
        // settings and add no window.
        host.manager.show(host.callback);
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        assertEquals("package:" + host.activity.getPackageName(), intent.getDataString());
        assertEquals(0, Host.overlays().size());
    }

    @Test
    public void onActivityDestroyStopsEventsUntilResub() {
        init(host, "{}");
        init(host, "{}");
        show();
        Host.ball().performClick();
        assertClickReported("FloatBall");

        host.manager.onActivityDestroy();
        // After onActivityDestroy, the click fires nothing to JS but is still expected to start
        // the app with the click extra.
        Host.ball().performClick();
        assertTrue(host.instance.firedEvents.isEmpty());
        assertAppStarted("FloatBall");

        host.manager.resub(JSON.parseObject("{\"action\":\"click\",\"tag\":\"FloatBall\"}"), host.callback);
        host.manager.resub(JSON.parseObject("{\"action\":\"click\",\"tag\":\"FloatBall\"}"), host.callback);
        // The events fired by the resubs themselves are cleared, so the click below should be the
        // only one counted.
        host.instance.firedEvents.clear();
        Host.ball().performClick();
        assertClickReported("FloatBall");
    }
}
