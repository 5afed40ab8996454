// Stand-in for the uni-app SDK, which no registry serves: the page instance of a module. It keeps
// the Context it was made with and records each global event fired to JS, in order.
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UniSDKInstance {

    private final Context mContext;
    /** Each event fired to JS: its name and its data. */
    public final List<Map.Entry<String, Map<String, Object>>> firedEvents = new ArrayList<>();

    public UniSDKInstance(Context context) {
        this.mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> data) {
        firedEvents.add(new AbstractMap.SimpleEntry<String, Map<String, Object>>(eventName, data));
    }
}
