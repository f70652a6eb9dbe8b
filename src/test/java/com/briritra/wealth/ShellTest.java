package com.briritra.wealth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.briritra.bookmarket.AppTest;
import com.briritra.wealth.util.HttpUtils;
import com.briritra.wxtt.Define;

import java.lang.reflect.Method;

import org.json.JSONObject;

import org.robolectric.shadows.ShadowPackageManager;

/** Helpers of the web-shell tests: apps this machine lacks (WeChat, QQ, browsers) and a page calling the JS bridge. */
public abstract class ShellTest extends AppTest {

    /** Installs an app with a launcher activity, as its package would be on a phone. */
    protected static void install(String pkg) throws Exception {
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pm.installPackage(pi);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, f);
    }

    /** Registers a new user on the server (SMS code, then register) and keeps its login as Register does; returns its phone. */
    protected static String newShellUser() throws Exception {
        String phone = "137" + String.format("%08d", System.nanoTime() % 100000000);
        HttpUtils.requestByPost(Define.GETSMS_URL, "mob=" + phone);
        JSONObject r = new JSONObject(HttpUtils.requestByPost(Define.REG_URL,
                "username=" + phone + "&password=secret&vcode=" + server.smsFor(phone) + "&puid="));
        MyApplication.getInstance().setUid(r.getJSONObject("uinfo").getString("id"));
        MyApplication.getInstance().setCookie(r.getString("cookiekey"));
        return phone;
    }

    protected static WebView web(Activity a) {
        return a.findViewById(R.id.jump_webView);
    }

    /** What a page's script does: calls method of the object the activity registered under name. */
    protected static Object js(Activity a, String name, String method, Object... args) throws Exception {
        Object o = shadowOf(web(a)).getJavascriptInterface(name);
        for (Method m : o.getClass().getMethods())
            if (m.getName().equals(method) && m.getParameterCount() == args.length && m.isAnnotationPresent(JavascriptInterface.class)) {
                m.setAccessible(true);
                return m.invoke(o, args);
            }
        throw new NoSuchMethodException(method);
    }
}
