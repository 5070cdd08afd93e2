// Stand-in for the uni-app runtime (not rebuilt here): a plug-in's hook into the app's lifecycle.
package io.dcloud.feature.uniapp;

import android.app.Application;

public interface UniAppHookProxy {
    void onCreate(Application application);

    void onSubProcessCreate(Application application);
}
