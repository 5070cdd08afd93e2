// Stand-in for the uni-app runtime (not rebuilt here): the instance of the page that a module serves.
package io.dcloud.feature.uniapp;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AbsSDKInstance {
    private final Context context;

    public AbsSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** The runtime hands the event to the page's listeners; this stand-in runs no page and logs it. */
    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        Log.i("AbsSDKInstance", eventName + " " + params);
    }
}
