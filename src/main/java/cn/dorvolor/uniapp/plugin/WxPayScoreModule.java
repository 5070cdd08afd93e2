/*
 * Exposes a JS method that opens the WeChat Pay Score business view. It reads the app ID, notify
 * URL and debug flag from manifest meta-data, checks that the installed WeChat can open business
 * views, sends the request and reports through the JS callback. The notify URL, debug flag and
 * calling SDK instance are kept in public static fields. The WXEntryActivity callback reads them
 * when WeChat's response arrives later, so this method must run first.
 */
package cn.dorvolor.uniapp.plugin;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.dcloud.common.adapter.util.AndroidResources;
import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class WxPayScoreModule extends UniModule {

    private static final String WX_APPID_NAME ="WXAPPID";
    private static final String WX_RETURN_NOTIFY_URL_NAME ="WX_RETURN_NOTIFY_URL";
    private static final String ENABLE_DEBUG_MODE_NAME ="ENABLE_DEBUG_MODE";
    /**
     * Business type sent with every request.
     */
    private static final String BUSINESS_TYPE ="wxpayScoreUse";
    /**
     * One object shared by all calls; each path overwrites code and message before invoking the
     * callback.
     */
    private static final JSONObject retJson=new JSONObject();
    /**
     * Null until the first call sets it, which makes the callback activity skip the notify POST.
     */
    public static String WX_RETURN_NOTIFY_URL=null;
    public static Boolean ENABLE_DEBUG_MODE=false;
    /**
     * Kept so the callback activity can fire global events on the page that started the flow.
     */
    public static AbsSDKInstance lastUniSDKInstance;
    private static final String TAG="PAY_SCORE_MODULE";

    /**
     * Runs on the UI thread so the Toasts can be shown directly.
     */
    @UniJSMethod(uiThread = true)
    public void openWxPayScorePage(JSONObject options, UniJSCallback callback) {
        Toast.makeText((Activity) mUniSDKInstance.getContext(),"微信支付分调起来了",Toast.LENGTH_LONG);
        // Anything other than an Activity context falls to the ERR branch below.
        if(mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            lastUniSDKInstance=mUniSDKInstance;

            String wxAppId = AndroidResources.getMetaValue(WX_APPID_NAME);
            WX_RETURN_NOTIFY_URL = AndroidResources.getMetaValue(WX_RETURN_NOTIFY_URL_NAME);
            // Boolean.parseBoolean returns false for null or for any text other than "true" (case
            // ignored), so the catch only guards the meta-data lookup.
            try {
                ENABLE_DEBUG_MODE = Boolean.parseBoolean(AndroidResources.getMetaValue(ENABLE_DEBUG_MODE_NAME));
            }catch(Exception e){
                Log.e(TAG,"设置debug调试模式失败： "+e.getCause());
            }
            if (wxAppId == null) {
                Toast.makeText(mUniSDKInstance.getContext().getApplicationContext(),"没有配置APPID",Toast.LENGTH_LONG).show();
                retJson.put("code","ERR");
                retJson.put("message","没有配置APPID");
                callback.invoke(retJson);
                return;
            } else {
                Toast.makeText(mUniSDKInstance.getContext().getApplicationContext(),"appId=" + wxAppId,Toast.LENGTH_LONG);
            }

            // Passed to WeChat unchanged; fastjson gives null when the key is absent.
            String query = options.getString("query");
            IWXAPI iwxapi = WXAPIFactory.createWXAPI(mUniSDKInstance.getContext()
                    .getApplicationContext(), wxAppId, true);
            iwxapi.registerApp(wxAppId);
            int apiVersion = iwxapi.getWXAppSupportAPI();
            // WeChat builds below OPEN_BUSINESS_VIEW_SDK_INT cannot open the business view, so the
            // call stops with ERR.
            if (apiVersion < Build.OPEN_BUSINESS_VIEW_SDK_INT) {
                Toast.makeText(mUniSDKInstance.getContext(),"当前微信版本不支持支付分，请升级微信！",Toast.LENGTH_SHORT).show();
                retJson.put("code","ERR");
                retJson.put("message","当前微信版本不支持支付分，请升级微信！");
                callback.invoke(retJson);
                return;
            }

            WXOpenBusinessView.Req req = new WXOpenBusinessView.Req();
            req.businessType = BUSINESS_TYPE;
            req.query = query;
            req.extInfo = "{\"miniProgramType\": 0}";
            // sendReq only reports whether the request was handed to WeChat; the Pay Score result
            // arrives later in WXEntryActivity.onResp, so OK here means launched.
            final Boolean ret = iwxapi.sendReq(req);
            retJson.put("code","OK");
            retJson.put("message","调用支付分，返回："+ret);
            callback.invoke(retJson);
        }else{
            Toast.makeText(mUniSDKInstance.getContext(),"支付分调起出错了",Toast.LENGTH_SHORT);
            retJson.put("code","ERR");
            retJson.put("message","mUniSDKInstance疑似有问题，没有调起支付分！");
            callback.invoke(retJson);
        }
    }

}
