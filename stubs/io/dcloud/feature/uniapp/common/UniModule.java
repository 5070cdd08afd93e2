// Stand-in for the uni-app runtime (not rebuilt here): base of a module; the runtime sets the instance.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.AbsSDKInstance;

public class UniModule {
    public AbsSDKInstance mUniSDKInstance;
}
