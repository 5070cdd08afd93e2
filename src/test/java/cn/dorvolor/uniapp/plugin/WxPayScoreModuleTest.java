/*
 * Calls the module's openWxPayScorePage through UniHost under three set-ups: with WeChatStandIn,
 * without it, and with WXAPPID taken out of the meta-data. Each test checks the JSON handed to the
 * callback, the toast and what WeChatStandIn received. The last test only reads the registration
 * asset and checks that its hook and module classes have the expected base types.
 */
package cn.dorvolor.uniapp.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.common.UniModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WxPayScoreModuleTest {
    @Test
    public void opensPayScoreInWeChat() throws Exception {
        WeChatStandIn.install(RuntimeEnvironment.getApplication());
        String answer = new UniHost().openWxPayScorePage("out_order_no=1234");
        assertEquals("{\"code\":\"OK\",\"message\":\"调用支付分，返回：true\"}", answer);
        assertEquals(1, WeChatStandIn.received.size());
        // Index 1 of the selection args is the business type and index 2 is the query, in the
        // order documented on WeChatStandIn.received.
        assertEquals("wxpayScoreUse", WeChatStandIn.received.get(0)[1]);
        assertEquals("out_order_no=1234", WeChatStandIn.received.get(0)[2]);
    }

    @Test
    public void withoutWeChatSaysUpgrade() throws Exception {
        // This test installs no WeChatStandIn, so the module answers ERR and shows the same
        // upgrade text as a toast.
        String answer = new UniHost().openWxPayScorePage("out_order_no=1234");
        assertEquals("{\"code\":\"ERR\",\"message\":\"当前微信版本不支持支付分，请升级微信！\"}", answer);
        assertEquals("当前微信版本不支持支付分，请升级微信！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAppIdSaysSo() throws Exception {
        WeChatStandIn.install(RuntimeEnvironment.getApplication());
        UniHost host = new UniHost();
        // WXAPPID is removed after the host is built, so only reads made during openWxPayScorePage
        // miss it; WeChatStandIn must then receive no request.
        UniHost.metaData().remove("WXAPPID");
        assertEquals("{\"code\":\"ERR\",\"message\":\"没有配置APPID\"}", host.openWxPayScorePage("out_order_no=1234"));
        assertTrue(WeChatStandIn.received.isEmpty());
        assertEquals("没有配置APPID", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registrationNamesTheHookProxyAndModule() throws Exception {
        JSONObject plugin = UniHost.registration().getJSONArray("nativePlugins").getJSONObject(0);
        // Class.forName loads each named class, so a misspelt class in the asset fails with
        // ClassNotFoundException before any assertion.
        assertTrue(UniAppHookProxy.class.isAssignableFrom(Class.forName(plugin.getString("hooksClass"))));
        JSONObject module = plugin.getJSONArray("plugins").getJSONObject(0);
        assertEquals("module", module.getString("type"));
        assertTrue(UniModule.class.isAssignableFrom(Class.forName(module.getString("class"))));
    }
}
