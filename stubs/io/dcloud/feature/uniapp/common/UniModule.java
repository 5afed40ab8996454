// Stand-in for the uni-app SDK, which no registry serves: the base class of a native module.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public abstract class UniModule {

    /** The page instance that the module serves; the host sets it before calling the module. */
    public UniSDKInstance mUniSDKInstance;

    /** The host calls this when the Activity of the instance is destroyed. */
    public void onActivityDestroy() {
    }
}
