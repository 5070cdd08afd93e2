// Does the part of the uni-app runtime (a host, not rebuilt here) for the example and the tests: it reads
// the app's plug-in registration, creates the hook proxy and the module on a page, and calls the module's
// JS methods as a page would. The page keeps the global events fired to it.
package cn.dorvolor.uniapp.plugin;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.prirebex.uniapp.caiba.BuildConfig;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * notified and notifyUrl are static, so one HTTP server serves every host created in the JVM. Each
 * constructor clears notified, so a test sees only the posts made after its host was built.
 */
public class UniHost {
    /** Bodies POSTed to the notify URL, in order. */
    public static final BlockingQueue<String> notified = new LinkedBlockingQueue<>();
    /**
     * Set once by notifyUrl() and never reset, so later hosts reuse the same server and port.
     */
    private static String notifyUrl;

    /** The last payload of each global event fired to the page, by event name. */
    public final Map<String, Map<String, Object>> events = new ConcurrentHashMap<>();
    private final UniModule module;

    /**
     * Order matters. The meta-data gets WX_RETURN_NOTIFY_URL before the hook proxy's onCreate runs
     * and before the module is made, so any read of it from either, at creation or later, sees the
     * local server.
     */
    public UniHost() throws Exception {
        notified.clear();
        metaData().putString("WX_RETURN_NOTIFY_URL", notifyUrl());
        // Only the first native plug-in and its first plugins entry are used; an empty array makes
        // getJSONObject throw.
        JSONObject plugin = registration().getJSONArray("nativePlugins").getJSONObject(0);
        ((UniAppHookProxy) newInstance(plugin.getString("hooksClass"))).onCreate(RuntimeEnvironment.getApplication());
        module = (UniModule) newInstance(plugin.getJSONArray("plugins").getJSONObject(0).getString("class"));
        // The module's page instance wraps a real Robolectric activity, and its
        // fireGlobalEventCallback records into events instead of logging. A second event with the
        // same name replaces the earlier payload.
        module.mUniSDKInstance = new AbsSDKInstance(Robolectric.buildActivity(Activity.class).setup().get()) {
            @Override
            public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
                events.put(eventName, params);
            }
        };
    }

    /**
     * Reads the registration from the app's assets as UTF-8; a missing file throws IOException.
     */
    public static JSONObject registration() throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("dcloud_uniplugins.json")) {
            return JSON.parseObject(new String(in.readAllBytes(), UTF_8));
        }
    }

    /** The app's manifest meta-data, as the runtime reads it. */
    public static Bundle metaData() {
        Application app = RuntimeEnvironment.getApplication();
        // Changes made to this Bundle are what later meta-data reads in the same test see, as the
        // test that removes WXAPPID relies on. metaData is null when the manifest declares none,
        // and the constructor's putString would then throw.
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    /**
     * The class needs a no-argument constructor; getDeclaredConstructor finds one even if it is
     * not public, but newInstance then fails with IllegalAccessException.
     */
    static Object newInstance(String className) throws ReflectiveOperationException {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    /** Calls the module's JS method openWxPayScorePage as a page would; returns what its callback got, as JSON. */
    public String openWxPayScorePage(String query) throws ReflectiveOperationException {
        JSONObject options = new JSONObject();
        options.put("query", query);
        String[] answer = new String[1];
        // Every public method with this name that carries UniJSMethod is invoked with the options
        // and a callback. answer keeps the last data given to the callback, so null comes back
        // when no method matches or the callback is not called. A callback that runs only after
        // invoke returns, say on another thread, is lost.
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals("openWxPayScorePage") && method.isAnnotationPresent(UniJSMethod.class)) {
                method.invoke(module, options, (UniJSCallback) data -> answer[0] = JSON.toJSONString(data));
            }
        }
        return answer[0];
    }

    /** Creates the activity that WeChat opens with its answer, <applicationId>.wxapi.WXEntryActivity. */
    public static IWXAPIEventHandler openWXEntryActivity() throws ClassNotFoundException {
        Intent intent = new Intent().setClassName(BuildConfig.APPLICATION_ID, BuildConfig.APPLICATION_ID + ".wxapi.WXEntryActivity");
        // targetActivity is set only for an activity-alias; for a plain activity it is null and
        // Class.forName throws. An intent that does not resolve gives null here. So the manifest
        // must declare this name as an alias.
        String target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.targetActivity;
        // Only create() is run; callers deliver WeChat's answer by calling onResp on the returned
        // activity.
        return (IWXAPIEventHandler) Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), intent).create().get();
    }

    /** A server on this machine that keeps what is POSTed to it; the host points WX_RETURN_NOTIFY_URL at it. */
    private static String notifyUrl() throws IOException {
        if (notifyUrl == null) {
            // Port 0 lets the system choose a free port, which is read back after start; backlog 0
            // takes the system default.
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                notified.add(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
                // A length of -1 means no response body, so the client gets an empty 200 and
                // close() ends the exchange.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            });
            server.start();
            notifyUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/notify";
        }
        return notifyUrl;
    }
}
