// Stand-in for the uni-app SDK, which no registry serves: the JS callback that the host hands to a
// module method.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {

    /** Answers JS and keeps the callback usable for later answers. */
    void invokeAndKeepAlive(Object data);
}
