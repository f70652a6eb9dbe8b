package com.briritra.wealth.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;

import com.briritra.wealth.R;
import com.briritra.wealth.activity.Login;
import com.briritra.wealth.widget.CustomDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Bundles small helpers around a stored Context and Activity: checking whether a package is
 * installed through PackageManager, fetching an image through HttpUtils and saving it as a JPEG on
 * external storage, and showing a login prompt whose confirm button opens Login with a slide
 * transition. saveSharePicture does network and file work, so callers run it off the main thread,
 * while the dialog helper needs the activity to be showing.
 */
public class AppUtils {

    private Context mContext;
    private Activity mActivity;

    // 只保存引用: JumpActivity在构造时(Context尚未可用)就创建本对象
    public AppUtils(Context context, Activity activity) {
        this.mContext = context;
        this.mActivity = activity;
    }

    /*
     * 是否安装了指定包名的应用
     */
    public boolean getAppExist(String packageName) {
        try {
            // A NameNotFoundException is the only signal that the package is absent; flags 0 asks
            // for no extra package details.
            mContext.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /*
     * 下载分享图片, 保存为 <外部存储>/wealth/1.jpg (在子线程中调用)
     */
    public void saveSharePicture(String imgUrl) {
        Bitmap bitmap = HttpUtils.getPicture(imgUrl);
        if (bitmap == null) {
            return;
        }
        // Every call writes to the same 1.jpg, replacing the previous picture.
        File dirs = new File(Environment.getExternalStorageDirectory() + "/wealth/");
        if (!dirs.exists() && !dirs.mkdirs()) {
            return;
        }
        try {
            FileOutputStream fos = new FileOutputStream(new File(dirs, "1.jpg"));
            // Compressed as JPEG at quality 80 of 100; any failure while writing is only logged.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 未登录提示, 可跳转到登录界面
     */
    public void alertDialogLogin() {
        CustomDialog.Builder builder = new CustomDialog.Builder(mActivity);
        builder.setTitle("友情提示");
        builder.setMessage("\t\t您还没有登录, 请先登录");
        // The login action is placed in the negative button slot and cancel in the positive one.
        builder.setNegativeButton("去登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mActivity.startActivity(new Intent(mActivity, Login.class));
                mActivity.overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            }
        });
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
