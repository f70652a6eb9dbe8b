/*
 * Two static image helpers: one returns the app's external pictures directory, creating it if
 * needed, and one shrinks a bitmap so its longer side is at most MAX_SIZE.
 */
package com.briritra.bookmarket.LoginUtils.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 头像图片：保存目录和压缩。
 */
public class UtilImags {

    private static final int MAX_SIZE = 800;

    /**
     * 图片保存目录（不带末尾的 "/"），不存在时创建
     */
    public static String SHOWFILEURL(Context context) throws IOException {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir gives null when external storage is unavailable; that case and a
        // failed mkdirs both surface as IOException.
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            throw new IOException("无法创建图片目录");
        }
        return dir.getPath();
    }

    /**
     * 按比例缩小图片，长边不超过 800 像素
     */
    public static Bitmap compressScale(Bitmap image) {
        int longSide = Math.max(image.getWidth(), image.getHeight());
        // Images that are already small enough come back as the same instance, so callers can't
        // assume they get a new bitmap.
        if (longSide <= MAX_SIZE) {
            return image;
        }
        // Example: 1600x1200 gives a scale of 0.5 and an 800x600 result, so the longer side lands
        // on 800.
        float scale = (float) MAX_SIZE / longSide;
        return Bitmap.createScaledBitmap(image, Math.round(image.getWidth() * scale),
                Math.round(image.getHeight() * scale), true);
    }
}
