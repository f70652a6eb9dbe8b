/*
 * Bridge object whose @JavascriptInterface methods a WebView page calls to reach native features:
 * a custom dialog, navigation to other screens, cache clearing, clipboard copy, sharing, image
 * saving, launching WeChat, joining a QQ group, opening a chosen browser, and storing login data.
 * Every method works through the Activity and Context given to the constructor. toshare writes the
 * share title, link, image URL and description into fields, checks the network and installed apps,
 * then either opens a browser with a share URL or calls shareBySystem. Its WeChat and QQ helpers
 * read those same fields, so the fields must be filled before any share helper runs.
 */
package com.briritra.wealth;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.briritra.wealth.activity.GameFullScreen;
import com.briritra.wealth.activity.Login;
import com.briritra.wealth.activity.RedList;
import com.briritra.wealth.activity.RedPacket;
import com.briritra.wealth.activity.VideoFullScreen;
import com.briritra.wealth.util.AppUtils;
import com.briritra.wealth.util.HttpUtils;
import com.briritra.wealth.util.SPUtils;
import com.briritra.wealth.widget.CustomDialog;
import com.briritra.wxtt.Define;
import com.briritra.wxtt.wxShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

public class WebJSInterfaceImp {

    /**
     * mActivity starts screens and applies slide transitions; mContext serves toasts, system
     * services and some startActivity calls.
     */
    private Activity mActivity;
    private Context mContext;
    /**
     * Package and activity names passed to AppUtils.getAppExist and used to build explicit
     * intents; a class name has to match a launchable activity in its package, or the explicit
     * start fails.
     */
    private String qqBrowser = "com.tencent.mtt";
    private String ucBrowser = "com.UCMobile";
    private String weChat = "com.tencent.mm";
    private String qq = "com.tencent.mobileqq";
    private String qqBrowserClass = "com.tencent.mtt.MainActivity";
    private String ucClass = "com.UCMobile.main.UCMobile";
    /**
     * Share state written by toshare and read later by wx_Share, qq_Share and the native share
     * methods; after a browser share these fields hold URL-encoded text, not the raw values.
     */
    private String title;
    private String link;
    private String imgurl;
    private String desc;

    public WebJSInterfaceImp(Activity activity, Context context) {
        this.mActivity = activity;
        this.mContext = context;
    }

    /*
     * 自定义alert
     */
    @JavascriptInterface
    public void alert(String message) {
        // The two leading tabs indent the message inside the dialog; the single button only
        // dismisses it.
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setMessage("\t\t" + message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    /*
     * 跳转到红包列表
     */
    @JavascriptInterface
    public void enterRed() {
        Intent intent = new Intent(mContext, RedList.class);
        // overridePendingTransition has to follow startActivity so the slide animations apply to
        // this transition; the other navigation methods below use the same order.
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
    }


    /*
     * 全屏播放到视频
     */
    @JavascriptInterface
    public void video(String url) {
        Intent intent = new Intent(mContext, VideoFullScreen.class);
        // The page's URL goes to VideoFullScreen as the "url" extra, with no check on its value.
        intent.putExtra("url", url);
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
    }

    /*
     * 全屏游戏页面
     */
    @JavascriptInterface
    public void fullweb(String url, String type) {
        Intent intent = new Intent(mContext, GameFullScreen.class);
        intent.putExtra("url", url);
        // type is passed through unchanged; only GameFullScreen gives it meaning.
        intent.putExtra("type", type);
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
    }


    /*
     * 跳转到登录界面
     */
    @JavascriptInterface
    public void login() {
        Intent intent = new Intent(mContext, Login.class);
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
    }


    /*
     * 清理数据缓存
     */
    @JavascriptInterface
    public void clearCache() {
        //清除应用内部缓存目录
        deleteFilesByDirectory(mContext.getCacheDir());
        //清除外部存储上的应用缓存目录
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // getExternalCacheDir can return null; deleteFilesByDirectory treats null as nothing
            // to do.
            deleteFilesByDirectory(mContext.getExternalCacheDir());
        }
    }

    private static void deleteFilesByDirectory(File directory) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            // Depth-first: each child is emptied by recursion before delete is called on it,
            // because a directory must be empty to be deleted. The root passed in is kept, and a
            // missing directory or one that is not a directory is skipped.
            for (File item : directory.listFiles()) {
                deleteFilesByDirectory(item);
                item.delete();
            }
        }
    }


    /*
     * 复制
     */
    @JavascriptInterface
    public void pasteInfo(String info) {
        //获取剪贴板管理器：
        ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建普通字符型ClipData
        ClipData mClipData = ClipData.newPlainText("simple", info);
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(mClipData);
        // Copies info to the clipboard, despite the method name; the "simple" label is clip
        // metadata, not the copied text.
        Toast.makeText(mContext, "复制信息到剪切板成功！", Toast.LENGTH_SHORT).show();
    }


    /**
     * 自定义分享
     *
     * @param title   标题
     * @param link    链接地址
     * @param imgurl  图片地址
     * @param desc    摘要
     * @param browser 浏览器类型 0:浏览器,1:UC浏览器,其他:QQ浏览器
     * @param target  分享目标     0：微信好友,1:微信朋友圈,2:QQ好友,3:QQ空间
     */
    @JavascriptInterface
    public void toshare(String title, String link, String imgurl, String desc, String browser, String target) {
        // The raw values are stored before the network check, so even a share that stops early
        // replaces the previous share fields.
        this.title = title;
        this.link = link;
        this.imgurl = imgurl;
        this.desc = desc;
        // With no network, the method returns without any message to the user.
        if (!MyApplication.networkState) {
            return;
        }
        AppUtils appUtils = new AppUtils(mContext, mActivity);
        boolean haveWx = appUtils.getAppExist(weChat);
        boolean haveQQ = appUtils.getAppExist(qq);
        // browser selects the route: "0" always uses shareBySystem, "1" tries the package in
        // ucBrowser, and any other value tries the package in qqBrowser. Each route first requires
        // WeChat for targets "0" and "1" and QQ for "2" and "3". Example: browser "1", target "1",
        // WeChat installed, ucBrowser package absent: the route falls back to shareBySystem("1"),
        // which calls wx_Share(1).
        switch (browser) {
            case "0":
                //系统分享，未安装对应应用时提示用户安装
                if (!haveWx && ("0".equals(target) || "1".equals(target))) {
                    Toast.makeText(mContext, "请先安装微信", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!haveQQ && ("2".equals(target) || "3".equals(target))) {
                    Toast.makeText(mContext, "请先安装QQ", Toast.LENGTH_SHORT).show();
                    return;
                }
                shareBySystem(target);
                break;
            case "1":
                //UC浏览器分享
                if (!haveWx && ("0".equals(target) || "1".equals(target))) {
                    Toast.makeText(mContext, "请先安装微信", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!haveQQ && ("2".equals(target) || "3".equals(target))) {
                    Toast.makeText(mContext, "请先安装QQ", Toast.LENGTH_SHORT).show();
                    return;
                }
                boolean haveUC = appUtils.getAppExist(ucBrowser);
                if (haveUC) {
                    try {
                        // Encoded into the fields so the values can sit in the share URL's query;
                        // if one encode throws, the fields after it stay raw and the share still
                        // goes ahead.
                        this.title = URLEncoder.encode(title, "utf-8");
                        this.link = URLEncoder.encode(link, "utf-8");
                        this.imgurl = URLEncoder.encode(imgurl, "utf-8");
                        this.desc = URLEncoder.encode(desc, "utf-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Query keys: y is the target, t the title, u the link, i the image URL, d the
                    // description; the uc key appears only on this route.
                    String url = Define.SHARE_URL + "?uc=&y=" + target + "&t=" + this.title + "&u=" + this.link + "&i=" + this.imgurl + "&d=" + this.desc;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setClassName(ucBrowser, ucClass);
                    intent.setData(Uri.parse(url));
                    mContext.startActivity(intent);
                } else {
                    shareBySystem(target);
                }
                break;
            default:
                //QQ浏览器分享
                if (!haveWx && ("0".equals(target) || "1".equals(target))) {
                    Toast.makeText(mContext, "请先安装微信", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!haveQQ && ("2".equals(target) || "3".equals(target))) {
                    Toast.makeText(mContext, "请先安装QQ", Toast.LENGTH_SHORT).show();
                    return;
                }
                boolean haveQQB = appUtils.getAppExist(qqBrowser);
                if (haveQQB) {
                    try {
                        this.title = URLEncoder.encode(title, "utf-8");
                        this.link = URLEncoder.encode(link, "utf-8");
                        this.imgurl = URLEncoder.encode(imgurl, "utf-8");
                        this.desc = URLEncoder.encode(desc, "utf-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Same query layout as the UC route, without the uc key.
                    String url = Define.SHARE_URL + "?&y=" + target + "&t=" + this.title + "&u=" + this.link + "&i=" + this.imgurl + "&d=" + this.desc;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setClassName(qqBrowser, qqBrowserClass);
                    intent.setData(Uri.parse(url));
                    mContext.startActivity(intent);
                } else {
                    shareBySystem(target);
                }
                break;
        }
    }

    /*
     * 系统分享 target类型:   0：微信好友    1:微信朋友圈    2:QQ好友     3:QQ空间
     */

    private void shareBySystem(String target) {
        // Targets "2" and "3" both go to qq_Share, so both QQ targets send the same intent; any
        // other target does nothing and shows no message.
        switch (target) {
            case "0":
                Toast.makeText(mContext, "微信分享启动中，请稍候……", Toast.LENGTH_SHORT).show();
                wx_Share(0);
                break;
            case "1":
                Toast.makeText(mContext, "微信分享启动中，请稍候……", Toast.LENGTH_SHORT).show();
                wx_Share(1);
                break;
            case "2":
            case "3":
                Toast.makeText(mContext, "QQ分享启动中，请稍候……", Toast.LENGTH_SHORT).show();
                qq_Share();
                break;
            default:
                break;
        }
    }

    /*
     * QQ分享
     */
    private void qq_Share() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // Only the title is sent as plain text; the link, image and description are not included.
        intent.putExtra(Intent.EXTRA_TEXT, title);
        intent.setType("text/plain");
        try {
            intent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
            // The explicit QQ class is set on the inner intent, and the chooser wraps it. If
            // starting the chooser throws, the bare intent is started directly, and an exception
            // there is not caught.
            Intent it = Intent.createChooser(intent, "选择分享途径");
            if (it == null)
                return;
            mContext.startActivity(it);
        } catch (Exception e) {
            mContext.startActivity(intent);
        }
    }

    /*
     * 微信分享
     */
    private void wx_Share(int scene) {
        try {
            WXMediaMessage msg = new WXMediaMessage();
            // Message type follows the fields: no image URL gives a text message of the title with
            // desc; an image with an empty title gives an image message; an image with a title
            // gives a web page message for link. A null field throws here, and the catch below
            // shows the error toast.
            if (imgurl.equals("")) {
                WXTextObject textObject = new WXTextObject();
                textObject.text = title;
                msg.mediaObject = textObject;
                msg.description = desc;
            } else {
                // The image is downloaded synchronously on the calling thread before the message
                // is built.
                URL url = new URL(imgurl);
                URLConnection conn = url.openConnection();
                conn.connect();
                Bitmap bitmap = BitmapFactory.decodeStream(conn.getInputStream());
                // A 120x120 copy becomes the thumbnail bytes; bmpToByteArray is called with
                // needRecycle true and recycles that copy itself.
                Bitmap bmp = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
                msg.thumbData = bmpToByteArray(bmp, true);
                if (title.equals("")) {
                    //无标题时分享图片
                    WXImageObject imageObject = new WXImageObject(bitmap);
                    msg.mediaObject = imageObject;
                } else {
                    WXWebpageObject webpageObject = new WXWebpageObject();
                    webpageObject.webpageUrl = link;
                    msg.mediaObject = webpageObject;
                    msg.title = title;
                    msg.description = desc;
                }
                bitmap.recycle();
                bmp.recycle();
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction id is "webpage" followed by the current milliseconds, for example
            // "webpage" and 123456 give "webpage123456", whatever the message type.
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene = scene;
            Bundle bundle = new Bundle();
            // The request is serialized into a Bundle and handed to wxShare.shareToTimeLine. scene
            // travels inside the bundle, so 0 and 1 still select a friend or the timeline.
            req.toBundle(bundle);
            //读取数据
            String WX_SHARE_PACKET = (String) SPUtils.get(mContext, "WX_SHARE_PACKET", "");
            String WX_SHARE_ID = (String) SPUtils.get(mContext, "WX_SHARE_ID", "");
            if ("".equals(WX_SHARE_PACKET) || "".equals(WX_SHARE_ID)) {
                Toast.makeText(mContext, "分享出错了!", Toast.LENGTH_SHORT).show();
                return;
            }
            wxShare.shareToTimeLine(bundle, mActivity, WX_SHARE_PACKET, WX_SHARE_ID);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "分享出错了!", Toast.LENGTH_SHORT).show();
        }
    }

    private String buildTransaction(final String type) {
        // A null type gives the bare millisecond count; otherwise type is prefixed to it.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The PNG format ignores the quality argument; recycling happens only after compress has
        // written the pixels into output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        final byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /*
     * 分享图片到指定应用
     */
    private void nativeShare(String packageNames, String packageClassName) {
        // Runs on its own thread. It saves the image through AppUtils.saveSharePicture, then sends
        // the file 1.jpg from the wealth folder on external storage to the given component as a
        // file Uri. The Kdescription extra carries the title, a prompt line and the link.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppUtils appUtils = new AppUtils(mContext, mActivity);
                appUtils.saveSharePicture(imgurl);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                String savePath = Environment.getExternalStorageDirectory() + "/wealth/";
                File file = new File(savePath, "1.jpg");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                ComponentName name = new ComponentName(packageNames, packageClassName);
                intent.setComponent(name);
                intent.putExtra("Kdescription", title + "\n☟☟点击查看详情☟☟\r\n" + link);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        }).start();
    }


    /*
     * 多图分享到指定应用
     */
    private void nativeMultipleShare(String packageName, String className) {
        if (!MyApplication.networkState) {
            return;
        }
        // Here imgurl holds several image URLs separated by "|"; for example "a/x.jpg|b/y.png"
        // yields two downloads saved as x.jpg and y.png.
        String[] imgurl_arr = imgurl.split("\\|");
        Bitmap bitmap = null;
        String savePath = Environment.getExternalStorageDirectory() + "/wealth/";
        File dirs = new File(savePath);
        boolean dirExsit = dirs.exists();
        if (!dirExsit) {
            // mkdir creates only the last path segment; if it fails, the whole share is dropped.
            boolean res = dirs.mkdir();
            if (!res) {
                return;
            }
        }
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        for (String pic : imgurl_arr) {
            // Files are named after the last URL segment, so two URLs ending in the same name
            // write to one file and add its Uri twice.
            String fileName = pic.substring(pic.lastIndexOf("/") + 1);
            try {
                URL url = new URL(pic);
                URLConnection conn = url.openConnection();
                conn.connect();
                bitmap = BitmapFactory.decodeStream(conn.getInputStream());
                //本地同名文件处理
                File file = new File(savePath, fileName);
                boolean exsit = file.exists();
                if (!exsit) {
                    boolean res = file.createNewFile();
                    if (!res) {
                        // A file that cannot be created ends the whole method, so no share intent
                        // is sent, not even for images already saved.
                        return;
                    }
                }
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                fos.flush();
                fos.close();
                Uri uri = Uri.fromFile(file);
                imageUris.add(uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ComponentName comp = new ComponentName(packageName, className);
        Intent intent = new Intent();
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.putExtra("Kdescription", title + "\n☟☟点击查看详情☟☟\r\n" + link);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        mActivity.startActivity(intent);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /*
     * 保存图片
     */
    @JavascriptInterface
    public void savePic(String imgHref) {
        if (!MyApplication.networkState) {
            return;
        }
        // Downloads on the calling thread, then saves a JPEG at quality 80 named after the URL's
        // last segment into the wealth folder, overwriting any file of that name.
        Bitmap bitmap = HttpUtils.getPicture(imgHref);
        String fileName = imgHref.substring(imgHref.lastIndexOf("/") + 1);
        String savePath = Environment.getExternalStorageDirectory() + "/wealth/";
        File dirs = new File(savePath);
        boolean dirExsit = dirs.exists();
        if (!dirExsit) {
            boolean res = dirs.mkdir();
            if (!res) {
                return;
            }
        }
        File file = new File(savePath, fileName);
        boolean exsit = file.exists();
        try {
            if (!exsit) {
                boolean res = file.createNewFile();
                if (!res) {
                    return;
                }
            }
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();
            Toast.makeText(mContext, "保存成功!", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The scan broadcast is sent even when the write failed, so the gallery indexes whatever
        // file exists at that path.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
        mContext.sendBroadcast(intent);
    }

    /*
     * 加入QQ群
     */
    @JavascriptInterface
    public boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        // key is appended as given after an already percent-encoded URL.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            mContext.startActivity(intent);
            return true;
        } catch (Exception e) {
            // startActivity throws when no app handles this scheme, and the page receives false in
            // that case.
            return false;
        }
    }

    /*
     * 启动微信
     */
    @JavascriptInterface
    public void enterWX() {
        AppUtils appUtils = new AppUtils(mContext, mActivity);
        boolean result = appUtils.getAppExist(weChat);
        if (result) {
            // Used only after getAppExist reports WeChat present, because
            // getLaunchIntentForPackage returns null for a package it cannot launch.
            Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(weChat);
            mActivity.startActivity(intent);
        } else {
            Toast.makeText(mContext, "请先安装微信...", Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * 跳转到红包页面
     */
    @JavascriptInterface
    public void redRoom(String id, String title) {
        // The intent is built from mActivity but started through mContext; the title and id extras
        // go to RedPacket unchanged.
        Intent intent = new Intent(mActivity, RedPacket.class);
        intent.putExtra("title", title);
        intent.putExtra("id", id);
        mContext.startActivity(intent);
        mActivity.overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
    }

    /*
     * 子页面保存用户信息
     */
    @JavascriptInterface
    public void saveConfig(String username, String password, String cookie) {
        // The username and password are persisted so MyApplication.onCreate restores them on the
        // next launch; the cookie stays in memory on MyApplication and is passed to
        // HttpUtils.syncCookie.
        SPUtils.put(mContext, "username", username);
        SPUtils.put(mContext, "password", password);
        MyApplication myApp = (MyApplication) mActivity.getApplication();
        myApp.setUsername(username);
        myApp.setPassword(password);
        myApp.setCookie(cookie);
        //同步cookie
        HttpUtils.syncCookie(cookie);
    }

    /*
     * 跳转到指定浏览器中
     */
    @JavascriptInterface
    public void enterBrowser(String url, String type) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        AppUtils appUtils = new AppUtils(mContext, mActivity);
        // "qq" or "uc" pins the intent to that browser only when it is installed; in every other
        // case the system picks a handler for the URL.
        switch (type) {
            case "qq":
                if (appUtils.getAppExist(qqBrowser)) {
                    intent.setClassName(qqBrowser, qqBrowserClass);
                }
                break;
            case "uc":
                if (appUtils.getAppExist(ucBrowser)) {
                    intent.setClassName(ucBrowser, ucClass);
                }
                break;
            default:
                break;
        }
        mActivity.startActivity(intent);
    }

}
