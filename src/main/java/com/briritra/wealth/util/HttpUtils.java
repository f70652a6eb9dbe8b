/*
 * Wraps HttpURLConnection for form POSTs, cookie-carrying GETs and image downloads, and adds
 * WebView cookie syncing and a foreground check. Both text requests share readBody, which turns
 * any non-200 status into an empty string. With their catch blocks, this means callers get "" on
 * every failure and must treat "" as "no data". Each request opens its own connection and
 * disconnects it in finally, so calls share nothing except the timeout constant.
 */
package com.briritra.wealth.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.briritra.wealth.MyApplication;
import com.briritra.wxtt.Define;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 网络请求工具: 请求失败时返回"", 不返回null
 */
public class HttpUtils {

    /**
     * Milliseconds, applied separately to connecting and to each blocking read, so a slow stream
     * can take longer than 10 s in total as long as every single read returns in time.
     */
    private static final int TIMEOUT = 10000;

    /*
     * POST表单字符串(如"uid=1&aid=2"), 返回响应内容
     */
    public static String requestByPost(String path, String data) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(path).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            // Must be set before getOutputStream, otherwise the request body cannot be written.
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            // A null data throws here and ends up as "" through the catch below; the bytes are
            // UTF-8 to match the charset declared in the Content-Type header.
            out.write(data.getBytes("UTF-8"));
            out.flush();
            out.close();
            return readBody(conn);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /*
     * GET请求, 带上登录cookie(为空时不带), 返回响应内容
     */
    public static String requestByGet(String path, String cookie) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(path).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("GET");
            // A null or empty cookie sends the request with no Cookie header at all, for example
            // before login.
            if (!TextUtils.isEmpty(cookie)) {
                conn.setRequestProperty("Cookie", cookie);
            }
            return readBody(conn);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String readBody(HttpURLConnection conn) throws Exception {
        // Any other status, such as 302, 404 or 500, yields "" instead of the error body.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return "";
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        // Copies in 4 KB chunks until read returns -1 at end of stream; the whole body is decoded
        // only at the end, so a multibyte UTF-8 character split across two chunks still decodes
        // correctly.
        while ((len = in.read(buf)) != -1) {
            bos.write(buf, 0, len);
        }
        in.close();
        return bos.toString("UTF-8");
    }

    /*
     * 下载图片, 失败返回null
     */
    public static Bitmap getPicture(String path) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(path).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // No status check here: a 4xx/5xx status makes getInputStream throw and the method
            // returns null, and a 200 body that is not an image makes decodeStream return null.
            InputStream in = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /*
     * 把登录cookie同步到WebView
     */
    public static void syncCookie(String cookie) {
        CookieManager cookieManager = CookieManager.getInstance();
        // The cookie is stored only for the Define.API_BASEURL address, so only WebView pages
        // under that address receive it.
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(Define.API_BASEURL, cookie);
        // Before Lollipop the CookieSyncManager has to be created and synced to persist cookies;
        // from Lollipop on, CookieManager.flush does this.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(MyApplication.getInstance()).sync();
        } else {
            cookieManager.flush();
        }
    }

    /*
     * 应用是否在前台运行
     */
    public static boolean isAppRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can return null, which is treated as not in the foreground.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Only the process whose name equals the package name counts, so a secondary process
            // named like "package:remote" is ignored.
            if (info.processName.equals(context.getPackageName())
                    && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
