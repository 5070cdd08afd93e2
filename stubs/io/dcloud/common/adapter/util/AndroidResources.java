// Stand-in for the uni-app runtime (not rebuilt here): reads the running app's manifest meta-data.
package io.dcloud.common.adapter.util;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AndroidResources {
    /** The meta-data value as text (aapt keeps "true" as a Boolean), or null when it is not set. */
    public static String getMetaValue(String name) {
        Application app = ActivityThread.currentApplication();
        try {
            Bundle metaData = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
