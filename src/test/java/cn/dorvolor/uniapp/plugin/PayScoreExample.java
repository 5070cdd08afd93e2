/*
 * Runs the pay score round trip by hand and prints each stage. The host opens the page with the
 * query. Every request that WeChatStandIn kept is then answered with a wxpayScoreUse response
 * built from system properties. That answer goes through the app's callback activity, and the run
 * prints what reached the notify server and the page's events.
 */
package cn.dorvolor.uniapp.plugin;

import static java.util.concurrent.TimeUnit.SECONDS;

import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (see README): a page opens pay score with -Dquery, WeChat answers with -DerrCode and -DextMsg
 * (-DnoWeChat leaves WeChat out), and the app's callback activity hands the answer on.
 */
@RunWith(RobolectricTestRunner.class)
public class PayScoreExample {
    @Test
    public void run() throws Exception {
        // Without WeChatStandIn installed nothing is received, so the loop below never runs and
        // only the module's callback answer is printed.
        if (System.getProperty("noWeChat") == null) {
            WeChatStandIn.install(RuntimeEnvironment.getApplication());
        }
        UniHost host = new UniHost();
        System.out.println("callback: " + host.openWxPayScorePage(System.getProperty("query", "")));
        for (String[] request : WeChatStandIn.received) {
            System.out.println("WeChat received: " + Arrays.toString(request));

            WXOpenBusinessView.Resp resp = new WXOpenBusinessView.Resp();
            resp.businessType = "wxpayScoreUse";
            // errCode defaults to 0; a property that is not an integer makes parseInt throw and
            // ends the run.
            resp.errCode = Integer.parseInt(System.getProperty("errCode", "0"));
            resp.extMsg = System.getProperty("extMsg", "");
            IWXAPIEventHandler entry = UniHost.openWXEntryActivity();
            System.out.println("WeChat answers to: " + entry.getClass().getName());
            entry.onResp(resp);
            // poll waits up to 10 seconds and prints null when nothing was POSTed in that time.
            System.out.println("notify server received: " + UniHost.notified.poll(10, SECONDS));
            System.out.println("page received WX_RETURN_EVENT: " + host.events.get("WX_RETURN_EVENT"));
        }
    }
}
