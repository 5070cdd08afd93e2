/*
 * Hook proxy for the uni-app runtime whose main-process and sub-process creation callbacks do
 * nothing; it also declares a public static IWXAPI field.
 */
package cn.dorvolor.uniapp.plugin;

import android.app.Application;

import com.tencent.mm.opensdk.openapi.IWXAPI;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class WxPayScoreHookProxy implements UniAppHookProxy {
    private static final String WX_APPID_NAME ="WXAPPID";
    public static IWXAPI iwxapi;
    @Override
    public void onCreate(Application application) {

    }

    @Override
    public void onSubProcessCreate(Application application) {

    }
}
