/*
 * Exposes a uni-app JS module that builds a floating ball with an optional menu from JSON options
 * and stores its manager in FloatBallHistory, where show and hide find it. Taps on menu items or
 * on the bare ball relaunch the app's entry activity with a JSON extra and post an RxEvent with
 * code 1. The RxBus subscription made by init or resub turns that event into a baFloatBallEvent
 * global event for the JS side. init must run before show or hide, which otherwise report "is not
 * init", and every JS method answers through onResult with an ok flag and a message.
 */
package com.ba.floatball;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ba.floatball.permission.FloatPermissionManager;
import com.ba.floatball.rxbus.RxBus;
import com.ba.floatball.rxbus.RxEvent;
import com.ba.floatballlib.FloatBallManager;
import com.ba.floatballlib.floatball.FloatBallCfg;
import com.ba.floatballlib.menu.FloatMenuCfg;
import com.ba.floatballlib.menu.MenuItem;
import com.ba.floatballlib.utils.BackGroudSeletor;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Manager extends UniModule {

    private static final String TAG = "Manager";

    /**
     * Context saved by init, used by notifyClickStartApp when the SDK instance returns a null
     * context.
     */
    Context mContext;
    private FloatBallManager mFloatballManager;
    /**
     * The one RxBus subscription: onSubscribeRxBus reuses it while it is live, and
     * onActivityDestroy disposes it.
     */
    Disposable rxSubscription;

    @UniJSMethod(uiThread = true)
    public void init(JSONObject options, UniJSCallback callback) {
        Context context = mUniSDKInstance.getContext();
        this.mContext = context;
        // Subscribing here lets the click events posted by the ball's listeners reach onRxBusCall;
        // a second init keeps the subscription that is already live.
        onSubscribeRxBus();
        int width = ScreenUtils.getWidth(context); 


        // Default sizes are fractions of screen width, e.g. a 1080-px-wide screen gives a 129-px
        // ball (129.6 truncated by the int cast), a 540-px menu and 108-px items.
        int ballSize = (int) (width * 0.12),
                menuSize = (int) (width * 0.5),
                menuItemSize = (int) (width * 0.10);
        int gravity = 0, offsetY = 0;
        String ballIcon = "floatball_icon";
        List<BallMenu> ballMenus = new ArrayList<>();
        boolean showMenu = true;

        try {
            if (options != null) {

                // 是否显示菜单
                if (options.containsKey("showMenu")) {
                    showMenu = options.getBoolean("showMenu");
                }

                // 悬浮球图标路径
                if (options.containsKey("ballIcon")) {
                    ballIcon = options.getString("ballIcon");
                }

                // 悬浮球大小
                if (options.containsKey("ballSize")) {
                    // The size options are fractions of screen width, not pixels: ballSize 0.15 on
                    // a 1080-px screen gives 162 px.
                    ballSize = (int) (width * options.getFloatValue("ballSize"));
                }

                // 菜单大小
                if (options.containsKey("menuSize")) {
                    menuSize = (int) (width * options.getFloatValue("menuSize"));
                }

                // 菜单项大小
                if (options.containsKey("menuItemSize")) {
                    menuItemSize = (int) (width * options.getFloatValue("menuItemSize"));
                }

                // 菜单项
                if (options.containsKey("ballMenus")) {
                    JSONArray jsonArray = options.getJSONArray("ballMenus");
                    try {
                        // The array is round-tripped through a JSON string to bind each element to
                        // BallMenu; if that throws, the list stays empty and no menu items are
                        // added.
                        ballMenus = JSONArray.parseArray(jsonArray.toJSONString(), BallMenu.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // 起始位置
                if (options.containsKey("gravity")) {
                    gravity = options.getIntValue("gravity");
                }

                // Y轴偏移量
                if (options.containsKey("offsetY")) {
                    offsetY = (int) (width * options.getFloatValue("offsetY"));
                }
                
                // Y轴偏移量
                if (options.containsKey("offsetY_Px")) {
                    // Checked after offsetY, so when both keys are present the pixel value wins.
                    offsetY = options.getIntValue("offsetY_Px");
                }
            }


            Drawable ball = BackGroudSeletor.getdrawble(ballIcon, context);

            // Gravity codes 1 to 6 select a position; 0, 3 and any other value give RIGHT_CENTER.
            FloatBallCfg.Gravity gravityEnum = FloatBallCfg.Gravity.RIGHT_CENTER;
            switch (gravity) {
                case 1: {
                    gravityEnum = FloatBallCfg.Gravity.LEFT_TOP;
                }
                break;
                case 2: {
                    gravityEnum = FloatBallCfg.Gravity.RIGHT_TOP;
                }
                break;
                case 3: {
                    gravityEnum = FloatBallCfg.Gravity.RIGHT_CENTER;
                }
                break;
                case 4: {
                    gravityEnum = FloatBallCfg.Gravity.RIGHT_BOTTOM;
                }
                break;
                case 5: {
                    gravityEnum = FloatBallCfg.Gravity.LEFT_BOTTOM;
                }
                break;
                case 6: {
                    gravityEnum = FloatBallCfg.Gravity.LEFT_CENTER;
                }
                break;
                default: {
                    gravityEnum = FloatBallCfg.Gravity.RIGHT_CENTER;
                }
            }
            FloatBallCfg cfg = new FloatBallCfg(ballSize, ball, gravityEnum, offsetY);

            cfg.setHideHalfLater(false);

            if (showMenu) {
                FloatMenuCfg menuCfg = new FloatMenuCfg(menuSize, menuItemSize);

                mFloatballManager = new FloatBallManager(context.getApplicationContext(), cfg, menuCfg);

                for (BallMenu ballMenu : ballMenus) {
                    // Each item's action relaunches the app with the item's tag and also posts
                    // event code 1 carrying that tag, which the subscription relays to JS as a
                    // click.
                    mFloatballManager.addMenuItem(new MenuItem(BackGroudSeletor.getdrawble(ballMenu.getIcon(), context)) {
                        @Override
                        public void action() {
                            notifyClickStartApp(ballMenu.getTag());
                            RxBus.getDefault().post(new RxEvent(1, "", ballMenu.getTag()));
                        }
                    }
                    );
                }

                mFloatballManager.buildMenu();
            } else {
                mFloatballManager = new FloatBallManager(context.getApplicationContext(), cfg);
            }

            // The bare-ball click listener is attached only when the manager has no menu items,
            // which covers showMenu false as well as an empty or unparsable ballMenus list; its
            // events carry the tag "FloatBall".
            if (mFloatballManager.getMenuItemSize() == 0) {
                mFloatballManager.setOnFloatBallClickListener(new FloatBallManager.OnFloatBallClickListener() {
                    @Override
                    public void onFloatBallClick() {
                        notifyClickStartApp("FloatBall");
                        RxBus.getDefault().post(new RxEvent(1, "", "FloatBall"));
                    }
                });
            }
            setFloatPermission();

            // Hiding the stored manager before replacing it keeps a ball from an earlier init from
            // staying on screen; on the first init the history is empty and hide does nothing.
            FloatBallHistory.getInstance().hide();
            FloatBallHistory.getInstance().set(mFloatballManager);

            onResult(callback, true, "success");
        } catch (Exception e) {
            e.printStackTrace();
            onResult(callback, false, "init error : " + e.getMessage());
        }
    }

    /**
     * Connects the library's permission callbacks to FloatPermissionManager; the request path
     * casts the SDK context to Activity, so a context of any other type throws ClassCastException.
     */
    private void setFloatPermission() {
        FloatPermissionManager mFloatPermissionManager = new FloatPermissionManager();
        mFloatballManager.setPermission(new FloatBallManager.IFloatBallPermission() {
            @Override
            public boolean onRequestFloatBallPermission() {
                requestFloatBallPermission((Activity) mUniSDKInstance.getContext());
                return true;
            }

            @Override
            public boolean hasFloatBallPermission(Context context) {
                return mFloatPermissionManager.checkPermission(context);
            }

            @Override
            public void requestFloatBallPermission(Activity activity) {
                mFloatPermissionManager.applyPermission(activity);
            }
        });
    }

    @UniJSMethod(uiThread = true)
    public void show(UniJSCallback callback) {
        try {
            // Works through FloatBallHistory rather than mFloatballManager, so a module instance
            // other than the one that ran init can still show the ball.
            if(!FloatBallHistory.getInstance().isInit()){
                onResult(callback, false, "is not init");
                return;
            }
            
            FloatBallHistory.getInstance().show();
            onResult(callback, true, "success");
        } catch (Exception e) {
            e.printStackTrace();
            onResult(callback, false, "show error : " + e.getMessage());
        }
    }


    @UniJSMethod(uiThread = true)
    public void hide(UniJSCallback callback) {
        try {
            if(!FloatBallHistory.getInstance().isInit()){
                onResult(callback, false, "is not init");
                return;
            }
            
            FloatBallHistory.getInstance().hide();
            onResult(callback, true, "success");
        } catch (Exception e) {
            e.printStackTrace();
            onResult(callback, false, "hide error : " + e.getMessage());
        }
    }

    /**
     * Restores the RxBus subscription if it was disposed, for example by onActivityDestroy, then
     * at once fires a global event with the given action and tag; a null options object throws and
     * is reported as a resub error.
     */
    @UniJSMethod(uiThread = true)
    public void resub(JSONObject options, UniJSCallback callback) {
        try {
            onSubscribeRxBus();

            this.notifyClick(options.getString("action"), options.getString("tag"));

            onResult(callback, true, "success");
        } catch (Exception e) {
            e.printStackTrace();
            onResult(callback, false, "resub error : " + e.getMessage());
        }
    }

    /**
     * Defaults the action to "click".
     */
    public void notifyClick(String tag) {
        notifyClick("click", tag);
    }


    /**
     * Delivers the action and tag to JS as the global event baFloatBallEvent; failures are only
     * printed.
     */
    public void notifyClick(String action, String tag) {
        try {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("action", action);
            map.put("tag", tag);
            mUniSDKInstance.fireGlobalEventCallback("baFloatBallEvent", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notifyClickStartApp(String tag) {
        notifyClickStartApp("click", tag);
    }

    /**
     * Starts the app's entry activity by class name, passing the action and tag serialized as the
     * baFloatBall string extra, so the JS side can read which item was tapped after the launch.
     */
    public void notifyClickStartApp(String action, String tag) {
        Context ctx = mUniSDKInstance.getContext();
        if (ctx == null) {
            ctx = mContext;
        }

        JSONObject data = new JSONObject();
        data.put("action", action);
        data.put("tag", tag);

        Intent launchIntent = new Intent();
        launchIntent.setAction(Intent.ACTION_MAIN);

        /* 设置组件名称，使用完全类名 */
        launchIntent.setClassName(ctx.getPackageName(), "io.dcloud.PandoraEntry");
        launchIntent.putExtra("baFloatBall", data.toJSONString());
        ctx.startActivity(launchIntent);
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();

        try {
            // Inside a try because rxSubscription is still null when neither init nor resub has
            // run.
            this.rxSubscription.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onSubscribeRxBus() {
        // Returns early while a live subscription exists, so repeated init or resub calls never
        // add a second subscriber and each RxEvent is relayed once.
        if (this.rxSubscription != null && !this.rxSubscription.isDisposed()) return;

        this.rxSubscription = RxBus.getDefault().toObservable(RxEvent.class).subscribe(new Consumer<RxEvent>() {
            @Override
            public void accept(RxEvent event) throws Exception {
                onRxBusCall(event);
            }
        });


    }

    /**
     * rx消息处理
     *
     * @param event
     */
    protected void onRxBusCall(RxEvent event) {
        // Only code 1 is handled: the first element of obj is cast to String as the tag and
        // forwarded as a "click" action; a missing or non-string element throws and is only
        // printed.
        switch (event.what) {
            case 1: {
                try {
                    notifyClick((String) event.obj[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void onResult(UniJSCallback callback, boolean ok, String msg) {
        onResult(callback, ok, msg, null);
    }

    /**
     * Does nothing when callback is null; invokeAndKeepAlive keeps the callback usable, so the
     * same JS callback can be answered again later.
     */
    private void onResult(UniJSCallback callback, boolean ok, String msg, JSONObject res) {
        if (callback == null) return;

        JSONObject obj = new JSONObject();
        obj.put("ok", ok);
        obj.put("msg", msg);
        if (res != null) {
            obj.put("data", res);
        }
        callback.invokeAndKeepAlive(obj);
    }

}
