/*
 * Receives WeChat Open SDK responses and picks out Pay Score results: an open-business-view
 * response whose businessType is wxpayScoreUse. For those it POSTs the response as JSON to the
 * notify URL stored by WxPayScoreModule and fires a WX_RETURN_EVENT global event on the last
 * uni-app instance. Every response, handled or not, ends in AbsWXCallbackActivity.onResp. The
 * debug flag is read from meta-data on each response. The notify URL and SDK instance are module
 * statics and need an earlier openWxPayScorePage call. The POST runs on a background thread and
 * its outcome is only logged.
 */
package com.prirebex.uniapp.caiba.plugin.wxapi;

import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.dorvolor.uniapp.plugin.WxPayScoreModule;

import com.alibaba.fastjson.JSON;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;

import dc.squareup.okhttp3.Call;
import dc.squareup.okhttp3.Callback;
import dc.squareup.okhttp3.MediaType;
import dc.squareup.okhttp3.OkHttpClient;
import dc.squareup.okhttp3.Request;
import dc.squareup.okhttp3.RequestBody;
import dc.squareup.okhttp3.Response;

import io.dcloud.common.adapter.util.AndroidResources;
import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 微信小程序吊起支付分的回调类
 */
public class WXEntryActivity extends AbsWXCallbackActivity {
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json;charset=utf-8");
    private static final String ENABLE_DEBUG_MODE_NAME ="ENABLE_DEBUG_MODE";
    /**
     * Must equal the business type the module sends, or responses are passed straight to the base
     * class.
     */
    private static final String WX_PAYSCORE_USE = "wxpayScoreUse";
    @Override
    public void onResp(BaseResp resp) {
        // Read from meta-data on each response rather than from WxPayScoreModule, so debug Toasts
        // work even if the module never ran in this process.
        final boolean enableDebug = Boolean.parseBoolean(AndroidResources.getMetaValue(ENABLE_DEBUG_MODE_NAME));
        if (enableDebug) {
            // Shows the full serialized response of any type before filtering.
            Toast.makeText(this, "RESPONSE--------->"+JSON.toJSONString(resp), Toast.LENGTH_LONG).show();
        }
        if (resp.getType() == ConstantsAPI.COMMAND_OPEN_BUSINESS_VIEW) {
            // Guards the cast below, since the command type alone does not prove the class.
            if (resp instanceof WXOpenBusinessView.Resp){
                final WXOpenBusinessView.Resp payResp = (WXOpenBusinessView.Resp) resp;
                // Other business views, and a null businessType (which fails equals), are left to
                // the base class.
                if(!WX_PAYSCORE_USE.equals(payResp.businessType)){
                    super.onResp(resp);
                    return;
                }
                final String responseJSONStr = JSON.toJSONString(payResp);
                final String wxReturnNotifyUrl = WxPayScoreModule.WX_RETURN_NOTIFY_URL;
                // Only a value starting with http triggers the POST; https also matches. The value
                // is null before the module has run.
                if(wxReturnNotifyUrl!=null && wxReturnNotifyUrl.startsWith("http")) {
                    if (enableDebug) {
                        Toast.makeText(this, String.format("微信支付分回调 \nextMsg=%s" +
                                        "\nerrStr=%s" +
                                        "\nbusinessType=%s",
                                payResp.extMsg, payResp.errStr, payResp.businessType), Toast.LENGTH_LONG).show();

                    }
                    sendRequestWithOkHttp(responseJSONStr,wxReturnNotifyUrl);
                }
                // The event carries key-value pairs to JS; type is always
                // COMMAND_OPEN_BUSINESS_VIEW on this path.
                Map<String, Object> params=new HashMap<String, Object>();
                params.put("errCode",payResp.errCode);
                params.put("extMsg",payResp.extMsg);
                params.put("errStr",payResp.errStr);
                params.put("businessType",payResp.businessType);
                params.put("type",payResp.getType());
                // Fires whether or not a notify URL was set.
                fireGlobalEvent("WX_RETURN_EVENT",params);
                // After the event fires, the base class also handles the response instead of this
                // activity finishing itself.
                super.onResp(resp);
            }else{
                super.onResp(resp);
            }
        } else {
            super.onResp(resp);
        }
    }

    /**
     * If lastUniSDKInstance is null because the module never ran, the exception is caught and the
     * event is lost without notice.
     */
    private void fireGlobalEvent(String eventName, Map<String,Object> params){
        try {
            WxPayScoreModule.lastUniSDKInstance.fireGlobalEventCallback(eventName, params);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 通过OKHTTP发送post请求
     */
    private void sendRequestWithOkHttp(final String jsonStr,final String wxReturnNotifyUrl){
        // enqueue is itself asynchronous; this thread only builds the request and hands it to
        // OkHttp.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // A new client is built for each POST.
                    OkHttpClient client = new OkHttpClient();
                    RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, jsonStr);
                    Request request = new Request.Builder()
                            .url(wxReturnNotifyUrl)
                            .post(body)
                            .build();
                    // Both callbacks run on an OkHttp thread and only log under WXENTRY; nothing
                    // is reported back to JS.
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Message message = Message.obtain();
                            message.what = 0;
                            message.obj = e.getMessage();
                            Log.d("WXENTRY", "response: " + message.obj.toString());

                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            Message message = Message.obtain();
                            message.what = 1;
                            // Reads the whole response body as text for the log line.
                            message.obj = response.body().string();
                            Log.d("WXENTRY", "response: " + message.obj.toString());
                        }
                    });
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        ).start();
    }

}
