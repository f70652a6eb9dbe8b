/*
 * Checks a server-reported version against the installed one and walks the user through updating.
 * UpdateApp shows the dialog, checkPermissionAndDownload asks for storage permission where needed,
 * download fetches the installer on an OkHttp thread, and finished returns to the main thread to
 * report the failure or install. The caller must forward permission results to
 * onActRequestPermissionsResult, which resumes the download or offers the settings page. apkUrl
 * and versionName are kept in static fields between the dialog and the download, so a later call
 * overwrites them.
 */
package com.briritra.bookmarket.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * APP 更新：比较服务器版本号与已安装版本号，提示更新（可强制），申请存储权限，
 * 下载安装包（下载期间发送 EventMessage 18），下载完成后安装。
 */
public class UpdateAppUtils {

    /** 从系统设置页（手动开启存储权限）返回时的请求码 */
    public static final int REQUEST_PERMISSION_SDCARD_SETTING = 301;
    /**
     * Request code for the runtime permission prompt; onActRequestPermissionsResult handles only
     * results that carry it.
     */
    private static final int REQUEST_PERMISSION_SDCARD = 302;
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Set by UpdateApp and read later by download, because the permission-result path has no
     * access to the original arguments.
     */
    private static String apkUrl;
    private static String versionName;

    /**
     * @param fragment 从 Fragment 中调用时传入（权限请求和设置页结果回到 Fragment），否则为 null
     * @param isAuto   自动检测时为 true：已是最新版本时不提示
     */
    public static void UpdateApp(final Activity activity, final Fragment fragment, int versionCode,
                                 String versionName, String updateInfo, final String apkUrl,
                                 boolean isForced, boolean isAuto) {
        int installedCode;
        try {
            // Installed versionCode of this package; if the package lookup fails, the method
            // returns without showing anything.
            installedCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        // Example: a server code of 12 against an installed 12 counts as up to date; only a
        // strictly larger code shows the dialog.
        if (versionCode <= installedCode) {
            if (!isAuto) {
                T.shortToast(activity, "当前已是最新版本");
            }
            return;
        }
        UpdateAppUtils.apkUrl = apkUrl;
        UpdateAppUtils.versionName = versionName;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + versionName)
                .setMessage(updateInfo)
                .setCancelable(!isForced)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkPermissionAndDownload(activity, fragment);
                    }
                });
        // A forced update gets no dismiss button, and the builder above is non-cancelable, so back
        // and outside taps don't close it either.
        if (!isForced) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }

    private static void checkPermissionAndDownload(Activity activity, Fragment fragment) {
        // Android 10 起安装包存到应用自己的目录，不再需要存储权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(activity, PERMISSIONS[0]) != PackageManager.PERMISSION_GRANTED) {
            // When a fragment is given, the request goes through it, so the result arrives in that
            // fragment's onRequestPermissionsResult; otherwise the activity receives it.
            if (fragment != null) {
                fragment.requestPermissions(PERMISSIONS, REQUEST_PERMISSION_SDCARD);
            } else {
                ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_PERMISSION_SDCARD);
            }
            // Nothing is downloaded here; the download resumes only if the granted result is
            // passed to onActRequestPermissionsResult.
            return;
        }
        // Below Android 6 the permission is granted at install time, so that case comes straight
        // here; the application context keeps the download from holding the activity.
        download(activity.getApplicationContext());
    }

    /**
     * 权限申请结果：允许则下载，拒绝则引导到系统设置页开启权限
     */
    public static void onActRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                     final Activity activity, final Fragment fragment) {
        // Results for other request codes are ignored, so this can be called from a shared result
        // handler.
        if (requestCode != REQUEST_PERMISSION_SDCARD) {
            return;
        }
        // An empty grantResults array, which Android delivers when the request is interrupted,
        // counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            download(activity.getApplicationContext());
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("下载更新需要存储权限，请在设置中开启")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's details page in system settings; the result comes back
                        // with REQUEST_PERMISSION_SDCARD_SETTING to whichever fragment or activity
                        // started it.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        if (fragment != null) {
                            fragment.startActivityForResult(intent, REQUEST_PERMISSION_SDCARD_SETTING);
                        } else {
                            activity.startActivityForResult(intent, REQUEST_PERMISSION_SDCARD_SETTING);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private static void download(final Context context) {
        // Before Android 10 the file goes to the public Downloads folder, which is why the storage
        // permission was needed; from Android 10 on it goes to the app's own external downloads
        // folder.
        File dir = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                : context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // The name is built from the stored versionName, so "2.1" gives bookmarket_2.1.apk; an
        // existing file of that name is overwritten.
        final File apk = new File(dir, "bookmarket_" + versionName + ".apk");
        // Created on the calling thread but bound to the main looper, so finished can reach the UI
        // from OkHttp's thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Subscribers learn that the download started before the request is even queued.
        EventBus.getDefault().post(new EventMessage(18, true));
        Toast.makeText(context, "正在下载新版本...", Toast.LENGTH_SHORT).show();
        // A fresh client is made for each download, separate from the shared client in
        // OkHttpUtils.
        new OkHttpClient().newCall(new Request.Builder().url(apkUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finished(handler, context, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body stream is closed by try-with-resources on every path, including a
                // non-2xx status.
                try (InputStream in = response.body().byteStream()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // Creates the folder if it is missing; a folder that can't be made shows up as
                    // an IOException when the output stream opens.
                    dir.mkdirs();
                    try (OutputStream out = new FileOutputStream(apk)) {
                        // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                        byte[] buf = new byte[8192];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                    }
                    // Called only after the output stream is closed, so the installer sees the
                    // whole file.
                    finished(handler, context, apk);
                } catch (IOException e) {
                    finished(handler, context, null);
                }
            }
        });
    }

    private static void finished(Handler handler, final Context context, final File apk) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread; both outcomes first clear the downloading flag, then
                // either show a failure toast or start installation.
                EventBus.getDefault().post(new EventMessage(18, false));
                if (apk == null) {
                    Toast.makeText(context, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                } else {
                    install(context, apk);
                }
            }
        });
    }

    private static void install(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            // Lets the package installer read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Needed because the context is the application context, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
