/*
 * Started service that downloads an APK from the url extra on a background thread into the app's
 * external Downloads folder. Back on the main thread it either shows a failure toast or opens the
 * package installer through a FileProvider URI. Each start stops itself by its own startId once
 * its work ends, and a missing or empty url stops it immediately. Every download writes the same
 * file name, so a new download replaces the previous file.
 */
package com.briritra.wealth.model;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本apk(extra "url"), 完成后打开安装界面
 */
public class DownloadService extends Service {

    /**
     * Bound to the main looper so the toast and the installer launch run on the UI thread after
     * the worker finishes.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = intent == null ? null : intent.getStringExtra("url");
        if (url == null || url.length() == 0) {
            // With START_NOT_STICKY, the system does not recreate the service with a null intent
            // after killing it.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File apk = download(url);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (apk == null) {
                            Toast.makeText(DownloadService.this, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        } else {
                            install(apk);
                        }
                        // stopSelf(startId) stops the service only if this was the most recent
                        // start, so overlapping downloads keep it running until the last one ends.
                        stopSelf(startId);
                    }
                });
            }
        }).start();
        return START_NOT_STICKY;
    }

    private File download(String path) {
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // A null directory means external storage is unavailable. A missing folder is created, and
        // failing to create it counts as a failed download.
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            return null;
        }
        File apk = new File(dir, "wealth.apk");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(path).openConnection();
            // Allows up to 10 s to connect and 30 s of silence between reads.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            // Any HTTP status other than 200 is treated as a failed download.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(apk);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.close();
            in.close();
            return apk;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void install(File apk) {
        // The authority is the package name plus ".fileprovider". It must match a provider
        // declared for this app whose paths cover the external files directory.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is required to start an activity from a service context, and the read grant
        // lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }
}
