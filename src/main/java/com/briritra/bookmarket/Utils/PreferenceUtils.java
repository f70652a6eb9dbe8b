/*
 * Static int and string accessors over one private SharedPreferences file. The file is fetched
 * anew on each call through MyApplication.getInstance(), which must therefore be set before any
 * call.
 */
package com.briritra.bookmarket.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.briritra.wealth.MyApplication;

/**
 * 书城的本地设置（uid、头像、昵称等），保存在应用的 SharedPreferences 文件 "bookmarket" 里。
 */
public class PreferenceUtils {

    private static SharedPreferences getPreferences() {
        return MyApplication.getInstance().getSharedPreferences("bookmarket", Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static void setInt(String key, int value) {
        // apply writes to disk asynchronously, but a following get in the same process already
        // sees the new value.
        getPreferences().edit().putInt(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void setString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }
}
