/*
 * Receives WeChat Open SDK responses. For an open-business-view response it POSTs the response as
 * JSON to the notify URL, fires a WX_RETURN_EVENT global event and closes the activity. Other
 * responses go to the AbsWXCallbackActivity handling. The notify URL, debug flag and SDK instance
 * are WxPayScoreModule statics, so they reflect the last openWxPayScorePage call. The POST runs
 * off the main thread and its outcome is only logged.
 */
package cn.dorvolor.uniapp.plugin.wxapi;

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

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 微信小程序吊起支付分的回调类
 */
public class WXEntryActivity extends AbsWXCallbackActivity {
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json;charset=utf-8");
    @Override
    public void onResp(BaseResp resp) {
        // Every open-business-view response takes this path, whatever its businessType.
        if (resp.getType() == ConstantsAPI.COMMAND_OPEN_BUSINESS_VIEW) {
            final WXOpenBusinessView.Resp payResp = (WXOpenBusinessView.Resp) resp;
            // fastjson serializes all readable properties of the response, and this is the POST
            // body.
            final String responseJSONStr = JSON.toJSONString(payResp);
            final String wxReturnNotifyUrl = WxPayScoreModule.WX_RETURN_NOTIFY_URL;
            // Only a value starting with http triggers the POST; https also matches. The value is
            // null if the module never ran in this process.
            if(wxReturnNotifyUrl!=null && wxReturnNotifyUrl.startsWith("http")) {
                // Debug mode comes from the module's static, so it is false until the module has
                // parsed it.
                if (WxPayScoreModule.ENABLE_DEBUG_MODE) {
                    Toast.makeText(this, String.format("微信支付分回调 \nextMsg=%s" +
                            "\nerrStr=%s" +
                            "\nbusinessType=%s",
                            payResp.extMsg, payResp.errStr, payResp.businessType), Toast.LENGTH_LONG).show();

                }
                sendRequestWithOkHttp(responseJSONStr,wxReturnNotifyUrl);
            }
            // Copied into a map because the global event carries key-value pairs to JS; type is
            // always COMMAND_OPEN_BUSINESS_VIEW on this path.
            Map<String, Object> params=new HashMap<String, Object>();
            params.put("errCode",payResp.errCode);
            params.put("extMsg",payResp.extMsg);
            params.put("errStr",payResp.errStr);
            params.put("businessType",payResp.businessType);
            params.put("type",payResp.getType());
            // The event fires even when no notify URL was set, so JS is told of the result either
            // way.
            fireGlobalEvent("WX_RETURN_EVENT",params);
            // The activity is closed here without calling super, so the base class never sees
            // these responses.
            finish();
        } else {
            super.onResp(resp);
        }
    }

    /**
     * If lastUniSDKInstance is still null because the module never ran, the exception is caught and
     * the event is dropped.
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
                    // Both callbacks run on an OkHttp thread and only log; nothing from the POST
                    // reaches JS or the activity.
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
