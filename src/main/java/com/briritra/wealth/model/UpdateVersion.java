/*
 * Checks the server for a newer build at most once per application run, guarded by a flag kept on
 * MyApplication. The request runs on a background thread. If the JSON reply has a versionCode
 * above this build's, the dialog is shown on the UI thread, and confirming it starts
 * DownloadService with the reply's url. An empty reply or a parse error ends the check silently.
 */
package com.briritra.wealth.model;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.briritra.wealth.BuildConfig;
import com.briritra.wealth.MyApplication;
import com.briritra.wealth.util.HttpUtils;
import com.briritra.wealth.widget.CustomDialog;
import com.briritra.wxtt.Define;

import org.json.JSONObject;

/**
 * 版本检查: 服务器版本号大于当前版本时提示更新, 确认后由DownloadService下载
 */
public class UpdateVersion {

    private Activity mActivity;
    private Context mContext;

    public UpdateVersion(Activity activity, Context context) {
        this.mActivity = activity;
        this.mContext = context;
    }

    public void connectToServer() {
        MyApplication app = (MyApplication) mActivity.getApplication();
        // 每次启动只检查一次
        if (app.getCheckUpdate()) {
            return;
        }
        // The flag is set before the request, so a failed or empty response is not retried until
        // the application restarts.
        app.setCheckUpdate(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtils.requestByGet(Define.VERSION_URL, "");
                if ("".equals(result)) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result);
                    int versionCode = json.getInt("versionCode");
                    final String versionName = json.getString("versionName");
                    final String info = json.getString("info");
                    final String apkUrl = json.getString("url");
                    // Only a strictly larger code prompts the user, e.g. server 12 against build
                    // 11; equal codes do nothing.
                    if (versionCode > BuildConfig.VERSION_CODE) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showUpdateDialog(versionName, info, apkUrl);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void showUpdateDialog(String versionName, String info, final String apkUrl) {
        // The activity may have begun finishing while the request ran, so no dialog is attached to
        // it then.
        if (mActivity.isFinishing()) {
            return;
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setTitle("发现新版本 " + versionName);
        builder.setMessage("\t\t" + info);
        // The update action sits in the negative button slot and the dismiss action in the
        // positive one, so the labels, not the slots, carry the meaning.
        builder.setNegativeButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(mContext, DownloadService.class);
                intent.putExtra("url", apkUrl);
                // Once started, the download continues in the service after the dialog and the
                // activity are gone.
                mContext.startService(intent);
                Toast.makeText(mContext, "正在下载新版本...", Toast.LENGTH_SHORT).show();
            }
        });
        builder.setPositiveButton("以后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
