/*
 * Checks both callback activities, the one the app's manifest resolves and the plug-in's own, by
 * handing each a cancelled WeChat answer. A pay score answer must be POSTed to the host's notify
 * server, fire WX_RETURN_EVENT on the page and finish the activity. Any other business type or
 * response must only finish it. The results are read from the host's events map and the shared
 * notified queue.
 */
package cn.dorvolor.uniapp.plugin;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private UniHost host;

    /** The page has opened pay score, so the module has kept its instance and the notify URL. */
    @Before
    public void openPayScore() throws Exception {
        host = new UniHost();
        host.openWxPayScorePage("out_order_no=1234");
    }

    /**
     * Every answer is a cancel, errCode -2 with extMsg state CANCEL, so only businessType varies
     * between tests.
     */
    private static WXOpenBusinessView.Resp answer(String businessType) {
        WXOpenBusinessView.Resp resp = new WXOpenBusinessView.Resp();
        resp.businessType = businessType;
        resp.errCode = -2;
        resp.extMsg = "{\"state\":\"CANCEL\"}";
        return resp;
    }

    /** The plug-in's own callback activity, as WeChat would open it. */
    private static cn.dorvolor.uniapp.plugin.wxapi.WXEntryActivity openPluginEntryActivity() {
        return Robolectric.buildActivity(cn.dorvolor.uniapp.plugin.wxapi.WXEntryActivity.class).create().get();
    }

    /**
     * The payload must hold exactly five entries, so an extra or missing key fails even when the
     * checked values match.
     */
    private void assertEventFired() {
        Map<String, Object> event = host.events.get("WX_RETURN_EVENT");
        assertEquals(5, event.size());
        assertEquals(-2, event.get("errCode"));
        assertEquals("{\"state\":\"CANCEL\"}", event.get("extMsg"));
        assertEquals("wxpayScoreUse", event.get("businessType"));
        assertEquals(26, event.get("type"));
    }

    private static void assertPosted() throws InterruptedException {
        // poll waits up to 10 seconds; on timeout the body is null and the assertions fail.
        JSONObject body = JSON.parseObject(UniHost.notified.poll(10, SECONDS));
        assertEquals(-2, body.getIntValue("errCode"));
        assertEquals("{\"state\":\"CANCEL\"}", body.getString("extMsg"));
        assertEquals("wxpayScoreUse", body.getString("businessType"));
    }

    @Test
    public void appPostsPayScoreAnswerAndFiresEvent() throws Exception {
        IWXAPIEventHandler entry = UniHost.openWXEntryActivity();
        entry.onResp(answer("wxpayScoreUse"));
        assertPosted();
        assertEventFired();
        assertTrue(((Activity) entry).isFinishing());
    }

    @Test
    public void appHandsOtherBusinessOnWithoutPostOrEvent() throws Exception {
        IWXAPIEventHandler entry = UniHost.openWXEntryActivity();
        entry.onResp(answer("requireUserAuthorization"));
        // A one-second wait stands as proof that nothing was POSTed; a post arriving later would
        // go unnoticed here.
        assertNull(UniHost.notified.poll(1, SECONDS));
        assertTrue(host.events.isEmpty());
        assertTrue(((Activity) entry).isFinishing());
    }

    @Test
    public void appShowsDebugToastWhenEnabled() throws Exception {
        // The flag goes into the same meta-data the activity reads, and it is set before the
        // activity is opened. errStr shows as null because answer() never sets it.
        UniHost.metaData().putBoolean("ENABLE_DEBUG_MODE", true);
        UniHost.openWXEntryActivity().onResp(answer("wxpayScoreUse"));
        assertEquals("微信支付分回调 \nextMsg={\"state\":\"CANCEL\"}\nerrStr=null\nbusinessType=wxpayScoreUse",
                ShadowToast.getTextOfLatestToast());
        assertPosted();
    }

    @Test
    public void pluginPostsAnswerFiresEventAndFinishes() throws Exception {
        cn.dorvolor.uniapp.plugin.wxapi.WXEntryActivity entry = openPluginEntryActivity();
        entry.onResp(answer("wxpayScoreUse"));
        assertPosted();
        assertEventFired();
        assertTrue(entry.isFinishing());
    }

    @Test
    public void pluginHandsOtherAnswersToBaseClass() throws Exception {
        cn.dorvolor.uniapp.plugin.wxapi.WXEntryActivity entry = openPluginEntryActivity();
        // A SendAuth response is not a business-view answer, so it should reach the base class's
        // onResp, which finishes the activity.
        entry.onResp(new SendAuth.Resp());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void pluginWithoutUrlStillFiresEvent() throws Exception {
        // Overwrites the static URL after pay score was opened in @Before, so the activity finds
        // no URL to POST to but must still fire the event.
        WxPayScoreModule.WX_RETURN_NOTIFY_URL = null;
        openPluginEntryActivity().onResp(answer("wxpayScoreUse"));
        assertNull(UniHost.notified.poll(1, SECONDS));
        assertEventFired();
    }
}
