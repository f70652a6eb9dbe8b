/*
 * Keeps reader preferences in a private SharedPreferences file named "read_setting": text size in
 * pixels, page style index, night mode and eye-protection mode. One instance is created lazily and
 * shared across the process. Each getter reads the stored value with a fallback default, and each
 * setter writes it with apply(), so a later read in the same process already sees the new value.
 */
package com.example.newbiechen.ireader.model.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.briritra.wealth.MyApplication;

/**
 * 阅读设置：字号、页面背景、夜间模式、护眼模式
 */
public class ReadSettingManager {
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile ReadSettingManager sInstance;
    private final SharedPreferences mPrefs;

    private ReadSettingManager() {
        // Needs the application singleton to exist before the first call to getInstance.
        mPrefs = MyApplication.getInstance().getSharedPreferences("read_setting", Context.MODE_PRIVATE);
    }

    public static ReadSettingManager getInstance() {
        if (sInstance == null) {
            synchronized (ReadSettingManager.class) {
                if (sInstance == null) {
                    sInstance = new ReadSettingManager();
                }
            }
        }
        return sInstance;
    }

    /** 字号(px)，未设置时为 def */
    public int getTextSize(int def) {
        return mPrefs.getInt("text_size", def);
    }

    public void setTextSize(int textSize) {
        mPrefs.edit().putInt("text_size", textSize).apply();
    }

    public int getPageStyle() {
        // The stored value is an index, not a color; the default 0 selects the first style.
        return mPrefs.getInt("page_style", 0);
    }

    public void setPageStyle(int pageStyle) {
        mPrefs.edit().putInt("page_style", pageStyle).apply();
    }

    public boolean isNightMode() {
        return mPrefs.getBoolean("night_mode", false);
    }

    public void setNightMode(boolean nightMode) {
        mPrefs.edit().putBoolean("night_mode", nightMode).apply();
    }

    public boolean isEyeMode() {
        return mPrefs.getBoolean("eye_mode", false);
    }

    public void setEyeMode(boolean eyeMode) {
        mPrefs.edit().putBoolean("eye_mode", eyeMode).apply();
    }
}
