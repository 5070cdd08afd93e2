// Stand-in for the WeChat app (a host, not rebuilt here): installed in Robolectric's package manager as
// the open SDK expects it, it keeps each pay score request that the SDK hands over.
package cn.dorvolor.uniapp.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.Build;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;

public class WeChatStandIn extends ContentProvider {
    /** Selection args of each openBusinessView request: appId, businessType, query, extInfo, ... */
    public static final List<String[]> received = new CopyOnWriteArrayList<>();

    public static void install(Context context) throws ReflectiveOperationException {
        // The signature is taken by reflection from the SDK's own private constant, so the
        // installed package carries exactly the signature the SDK holds. If the field is absent,
        // install throws.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[] {new Signature((String) signature.get(null))};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        wechat.applicationInfo.metaData = new Bundle();
        // The installed app reports exactly the version number named by the SDK's
        // OPEN_BUSINESS_VIEW_SDK_INT constant.
        wechat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.OPEN_BUSINESS_VIEW_SDK_INT);
        shadowOf(context.getPackageManager()).installPackage(wechat);
        // Clearing before the provider is registered means received holds only the requests made
        // after this install.
        received.clear();
        // Registers this provider under the authority com.tencent.mm.sdk.comm.provider, so the
        // SDK's queries to it land in query() below.
        Robolectric.setupContentProvider(WeChatStandIn.class, "com.tencent.mm.sdk.comm.provider");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only /openBusinessView queries are kept, and their selectionArgs array is stored as
        // passed. Every query returns null, so the SDK never gets a cursor back.
        if ("/openBusinessView".equals(uri.getPath())) {
            received.add(selectionArgs);
        }
        return null;
    }

    // The SDK only queries WeChat's provider.
    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
}
