/*
 * Shows a web page in a WebView and connects its JavaScript to native sharing, WeChat binding,
 * payment and photo upload. onCreate sets a "ukey" cookie for the start URL before initViews loads
 * the page, and setWebview installs the clients and two JavaScript objects. Bridge methods run off
 * the main thread, so they post to mHandler, which changes views on the main thread. Sharing takes
 * a background POST, then the main thread opens a browser or a native share target. Upload
 * callbacks from the WebView wait in uploadMessage or uploadMessageAboveL until onActivityResult
 * gives each a value and clears it.
 */
package com.briritra.wealth.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.briritra.wealth.MyApplication;
import com.briritra.wealth.R;
import com.briritra.wealth.WebJSInterfaceImp;
import com.briritra.wealth.util.AppUtils;
import com.briritra.wealth.util.HttpUtils;
import com.briritra.wealth.util.SPUtils;
import com.briritra.wealth.widget.CustomDialog;
import com.briritra.wxtt.Define;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @ClassName JumpActivity
 * @Description 内置webview
 */

@SuppressLint("SetJavaScriptEnabled")
public class JumpActivity extends Activity implements View.OnClickListener {
    /**
     * Page loaded at start and again on retry from the no-network image; handleUrl also keeps
     * links on this URL's host inside the WebView.
     */
    private String loadUrl = "";
    private WebView webView;
    private ProgressBar pgBar;
    private Button btnClosed;
    private Button btn_titleShare;
    private TextView tv_title;
    private TextView tv_bottom;
    private LinearLayout layout_bottom;
    /**
     * Titles in the order received; back navigation removes the last and shows the new last, but
     * never removes the only remaining entry.
     */
    private List<String> webTitles = new ArrayList<>();
    private Context mContext = this;
    private ImageView ivNonet;
    private MyApplication app;
    /**
     * Upload callback from the older openFileChooser overloads, which take one Uri;
     * onActivityResult answers it and sets it to null.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Upload callback from onShowFileChooser, which takes an array of Uri; it is answered and
     * cleared like uploadMessage.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Request code for the image chooser; showChooseAlert and doNext also pass it with
     * RESULT_CANCELED to answer a pending callback with null.
     */
    private final static int FILE_CHOOSER_RESULT_CODE = 10000;
    /**
     * Request code for the camera; onActivityResult then reads the photo from imageUri, since the
     * intent set EXTRA_OUTPUT.
     */
    private final static int FILE_CAMERA_RESULT_CODE = 10001;
    /**
     * File Uri that openCamera told the camera to write to, read back in the
     * FILE_CAMERA_RESULT_CODE branch.
     */
    private Uri imageUri;
    /**
     * Comma-separated browser order read from SPUtils key "shareBrowser"; shareSocial matches it
     * against six fixed strings and does nothing for any other value.
     */
    private String shareOrder;
    private PopupWindow popWindow;
    /**
     * Index-aligned with iconNames; the grid position picks the branch in MyOnItemClickListener.
     */
    private int[] icons = new int[]{R.drawable.share_weixin,
            R.drawable.share_weixin_friend, R.drawable.share_qq,
            R.drawable.share_qqzone};
    private String[] iconNames = new String[]{"微信朋友圈", "发送给好友", "QQ好友", "QQ空间"};
    /**
     * title, desc, link, imgUrl and bottomText are set by ShareObject.getInfo from page script and
     * reset to "" in onPageStarted.
     */
    private String title;
    private String desc;
    private String link;
    private String imgUrl;
    private String bottomText;

    /**
     * Package names used both to check whether the app is installed and as explicit share targets
     * in shareNativeArticle.
     */
    private String weixinPackage = "com.tencent.mm";
    private String qqPackage = "com.tencent.mobileqq";
    /**
     * Field initializers run in declaration order, so mContext already holds this activity when
     * AppUtils is built here.
     */
    private AppUtils appUtils = new AppUtils(mContext, this);
    /**
     * Set when a WeChat payment request is sent; onResume clears it and reports the payment result
     * to the page once.
     */
    private boolean weChatPay = false;
    /**
     * Created and registered in initViews; payByWX and bindWX send their requests through it.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The cookie is set before initViews, because initViews starts loading loadUrl and the
        // first request should carry the ukey.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jump);
        //设置cookie值
        String mac = "";
        // The device key is the android_id setting, "_" and Build.SERIAL, hashed to 32 hex digits;
        // if hashing throws, mac stays "" and the cookie is "ukey=".
        String ukey = Settings.System.getString(getContentResolver(), "android_id")+"_"+Build.SERIAL;
        try {
            mac = toMD5(ukey);
        } catch (Exception e) {

        }
        // Uses the "url" extra when present, otherwise the built-in default page.
        loadUrl = getIntent().hasExtra("url") ? getIntent().getStringExtra("url") : "http://portal.example/";
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // The cookie is scoped to loadUrl, so it goes with requests to that site.
        cookieManager.setCookie(loadUrl,"ukey="+mac);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop, CookieSyncManager has to sync to persist the new cookie; on later
            // versions CookieManager does this without it.
            CookieSyncManager.createInstance(getApplicationContext()).sync();
        }
        initViews();
        // 友盟消息推送
        PushAgent mPushAgent = PushAgent.getInstance(mContext);
        // Reports the app start to the PushAgent push service.
        mPushAgent.onAppStart();
    }

    // 签名字符串
    private String toMD5(String text) throws NoSuchAlgorithmException {
        // Hashes text.getBytes(), which uses the platform default charset, so the same text gives
        // the same hash only under the same charset.
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] result = md5.digest(text.getBytes());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < result.length; i++) {
            // Masking with 255 turns the signed byte into 0..255 and a leading zero keeps two
            // digits each, e.g. byte -1 gives "ff" and byte 10 gives "0a", so 16 digest bytes make
            // 32 lowercase characters.
            int val = result[i] & 255;
            String h = Integer.toHexString(val);
            if (h.length() < 2) {
                sb.append(0);
            }
            sb.append(h);
        }
        //输出的32位加密结果，字母小写
        return sb.toString();
    }

    private void initViews() {
        Button btnBack;
        // Finds every view, decides between the page and the no-network image, sets up WeChat and
        // the share popup, and then attaches the click listeners.
        btnBack = (Button) findViewById(R.id.jump_btnBack);
        btnClosed = (Button) findViewById(R.id.jump_btnClosed);
        tv_title = (TextView) findViewById(R.id.jump_tvTitle);
        btn_titleShare = (Button) findViewById(R.id.jump_btnTitleShare);
        pgBar = (ProgressBar) findViewById(R.id.jump_pgBar);
        webView = (WebView) findViewById(R.id.jump_webView);
        ivNonet = (ImageView) findViewById(R.id.jump_ivNonet);
        layout_bottom = (LinearLayout) findViewById(R.id.jump_Bottom);
        tv_bottom = (TextView) findViewById(R.id.jump_tvBottom);
        Button btnBottomShare = (Button) findViewById(R.id.jump_btnBottomShare);
        app = MyApplication.getInstance();
        // Without a network the WebView is hidden and the image shown; tapping the image later
        // retries the load in onClick.
        if (!MyApplication.networkState) {
            ivNonet.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            webView.loadUrl(loadUrl);
            app.setUrl("");
        }
        api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
        setWebview();
        // SPUtils.get returns Object, so the stored preference is cast; an empty value falls back
        // to "sys,uc,qq".
        shareOrder = (String) SPUtils.get(mContext, "shareBrowser", "");
        if ("".equals(shareOrder)) {
            shareOrder = "sys,uc,qq";
        }
        // The popup is built once here and reused by both share buttons.
        createPopWindow();
        btnBack.setOnClickListener(this);
        btnClosed.setOnClickListener(this);
        btn_titleShare.setOnClickListener(this);
        btnBottomShare.setOnClickListener(this);
        ivNonet.setOnClickListener(this);
    }

    /**
     * @Title setWebview
     * @Description WebView设置
     * @Return void
     */
    @SuppressLint("AddJavascriptInterface")
    private void setWebview() {
        // JavaScript must be on for the bridge objects and the javascript: calls made by
        // onPageFinished, mHandler and onResume.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true); // 设置WebView是否支持Javascript
        // Page script reaches ShareObject as "webShare" and MyObejcet as "app"; their methods run
        // on a WebView background thread, not the main thread.
        webView.addJavascriptInterface(new ShareObject(), "webShare");
        webView.addJavascriptInterface(new MyObejcet(JumpActivity.this, mContext), "app");
        webView.setWebViewClient(new WebViewClient() {
            // Both shouldOverrideUrlLoading overloads go through handleUrl; this one takes a
            // WebResourceRequest and is used from API 24.
            @TargetApi(Build.VERSION_CODES.N) //webview兼容24的解决办法
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,WebResourceRequest request) {
                Uri uri = request.getUrl();
                String url =uri.toString();
                return handleUrl(view,url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(view,url);
            }

            private boolean handleUrl(WebView view,String url) {
                String host = Uri.parse(url).getHost();
                if (host != null && (host.equals(Uri.parse(loadUrl).getHost()) || host.equals(Uri.parse(Define.API_BASEURL).getHost()))) {
                    view.loadUrl(url);
                } else { //其他站点交给浏览器打开, 不带原生接口
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // Returning true in every case means the WebView never loads a link by its own
                // default handling.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url,Bitmap favicon) {
                super.onPageStarted(view, url,favicon);
                // Share data from the last page is cleared and the share UI hidden, so only a
                // fresh getInfo call from the new page can show it again.
                title = "";
                desc = "";
                link = "";
                imgUrl = "";
                bottomText = "";
                layout_bottom.setVisibility(View.GONE);
                btn_titleShare.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Once the page finishes, runs the page's getShareInfo1 function; the share UI
                // appears only if the page then calls webShare.getInfo with a non-empty title.
                webView.loadUrl("javascript:getShareInfo1()");
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            //设置menu返回网页标题
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Every title event is pushed onto webTitles, which the back handlers pop.
                super.onReceivedTitle(view, title);
                tv_title.setText(title);
                webTitles.add(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden at 100 and shown again as soon as a new load reports less.
                if (newProgress == 100) {
                    pgBar.setVisibility(View.GONE);
                } else {
                    if (View.GONE == pgBar.getVisibility()) {
                        pgBar.setVisibility(View.VISIBLE);
                    }
                }
                pgBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            // The three openFileChooser overloads carry no @Override; each stores the single-Uri
            // callback and shows the same dialog, ignoring acceptType and capture.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                if (valueCallback == null) {
                    return;
                }
                uploadMessage = valueCallback;
                showChooseAlert();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                if (valueCallback == null) {
                    return;
                }
                uploadMessage = valueCallback;
                showChooseAlert();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                if (valueCallback == null) {
                    return;
                }
                uploadMessage = valueCallback;
                showChooseAlert();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                showChooseAlert();
                return true;
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are not stored here; the URL is handed to whichever app handles
                // ACTION_VIEW for it.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

            }
        });
    }

    /**
     * @return void
     * @Title createPopWindow
     * @Description 创建自定义PopWindow
     */
    @SuppressLint("InflateParams")
    private void createPopWindow() {
        // Builds a grid of share targets from icons and iconNames inside a full-screen popup.
        View view = getLayoutInflater().inflate(R.layout.jump_popwindow, null);
        GridView gridView = (GridView) view.findViewById(R.id.jumpPop_gridView);
        ImageView closeView = (ImageView) view.findViewById(R.id.jumpPop_iv);
        String[] from = new String[]{"image", "text"};
        int[] to = new int[]{R.id.jumpPopItem_iv, R.id.jumpPopItem_tv};
        List<Map<String, Object>> list = new ArrayList<>();
        // One map per target; SimpleAdapter binds "image" to jumpPopItem_iv and "text" to
        // jumpPopItem_tv.
        for (int i = 0; i < icons.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("image", icons[i]);
            map.put("text", iconNames[i]);
            list.add(map);
        }
        SimpleAdapter adapter = new SimpleAdapter(mContext, list, R.layout.jumppop_item, from, to);
        gridView.setAdapter(adapter);
        popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable so the popup receives key input; the close image sends its click to onClick
        // case jumpPop_iv.
        popWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x0b000000);
        popWindow.setBackgroundDrawable(dw);
        closeView.setOnClickListener(this);
        gridView.setOnItemClickListener(new MyOnItemClickListener());
    }

    class MyOnItemClickListener implements GridView.OnItemClickListener {
        /**
         * Checks that WeChat or QQ is installed, then records the share with a POST to
         * Define.FXCLASS_URL on a new thread, because a network call cannot run on the main
         * thread; sendItemPostResult continues on the UI thread.
         */
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
            boolean qqExist = appUtils.getAppExist(qqPackage);
            boolean wxExist = appUtils.getAppExist(weixinPackage);
            final String path = Define.FXCLASS_URL;
            // For the first two items the grid index and share position are swapped: item 0
            // (timeline) passes 1 and item 1 (friend) passes 0, which fits shareNativeArticle;
            // class_id always equals the position passed.
            switch (i) {
                case 0: //微信朋友圈
                    if (wxExist) {
                        // The form body is uid, aid (the encoded page URL from getAid) and
                        // class_id, e.g. "uid=7&aid=http%3A%2F%2Fportal.example%2F&class_id=1".
                        final String param = "uid="+app.getUid()+"&aid="+getAid()+"&class_id="+1;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                sendItemPostResult(path, param, 1);
                            }
                        }).start();
                    } else {
                        Toast.makeText(mContext, "请安装微信后进行分享", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1: //微信好友
                    if (wxExist) {
                        final String param = "uid="+app.getUid()+"&aid="+getAid()+"&class_id="+0;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                sendItemPostResult(path, param, 0);
                            }
                        }).start();
                    } else {
                        Toast.makeText(mContext, "请安装微信后进行分享", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2: //qq好友
                    if (qqExist) {
                        final String param = "uid="+app.getUid()+"&aid="+getAid()+"&class_id="+2;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                sendItemPostResult(path, param, 2);
                            }
                        }).start();
                    } else {
                        Toast.makeText(mContext, "请安装QQ后进行分享", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 3: //qq空间
                    if (qqExist) {
                        final String param = "uid="+app.getUid()+"&aid="+getAid()+"&class_id="+3;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                sendItemPostResult(path, param, 3);
                            }
                        }).start();
                    } else {
                        Toast.makeText(mContext, "请安装QQ后进行分享", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Both share buttons post to Define.FX_URL; the grid items later post to
        // Define.FXCLASS_URL.
        final String path = Define.FX_URL;
        switch (view.getId()) {
            case R.id.jump_btnBack:
                // Back goes back in page history when it can, otherwise closes; once the user has
                // gone back, the close button is shown so they can leave at once.
                if (webView != null && webView.canGoBack()) {
                    btnClosed.setVisibility(View.VISIBLE);
                    webView.goBack();
                    if (webTitles.size() > 1) {
                        webTitles.remove(webTitles.size() - 1);
                        tv_title.setText(webTitles.get(webTitles.size() - 1));
                    }
                } else {
                    finish();
                }
                break;
            case R.id.jump_btnClosed:
                finish();
                break;
            case R.id.jump_btnTitleShare: //右上角分享
                // The popup is shown before the login check, so a user who is not logged in sees
                // both the popup and the login dialog.
                popWindow.showAtLocation((View) findViewById(R.id.jump_btnTitleShare), Gravity.BOTTOM, 0, 0);
                final String titleParam = "uid="+app.getUid()+"&aid="+getAid();
                // A uid of "0" is treated as not logged in and gets the login dialog instead of
                // the POST.
                if (app.getUid().equals("0")) {//未登陆
                    appUtils.alertDialogLogin();
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            sendSharePostResult(path, titleParam);
                        }
                    }).start();
                }
                break;
            case R.id.jump_btnBottomShare://底部分享
                popWindow.showAtLocation((View) findViewById(R.id.jump_btnBottomShare), Gravity.BOTTOM, 0, 0);
                final String bottomParam = "uid="+app.getUid()+"&aid="+getAid();
                if (app.getUid().equals("0")) {//未登陆
                    appUtils.alertDialogLogin();
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            sendSharePostResult(path, bottomParam);
                        }
                    }).start();
                }
                break;
            case R.id.jumpPop_iv: //关闭popWindow
                if (popWindow != null && popWindow.isShowing()) {
                    popWindow.dismiss();
                }
                break;
            case R.id.jump_ivNonet: //无网络时
                // Retries only if the network flag is now true; otherwise the tap does nothing.
                if (MyApplication.networkState) {
                    ivNonet.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    webView.loadUrl(loadUrl);
                }
                break;
        }
    }

    /**
     * @return String
     * @Title getAid
     * @Description 获取article id
     */
    private String getAid() {
        String aid = "";
        String webUrl = webView.getUrl();
        try {
            aid = URLEncoder.encode(webUrl, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return aid;
    }

    /**
     * @return void
     * @Title sendSharePostResult
     * @Description 底部|顶部自定义分享
     */
    private void sendSharePostResult(String path, String param) {
        // Runs on a worker thread; the blocking POST finishes before the UI-thread step, which
        // shows a dialog for any response other than "1".
        final String result = HttpUtils.requestByPost(path, param);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!result.equals("1")) {
                    postShareDialog(result);
                }
            }
        });
    }

    /**
     * @return void
     * @Title sendItemPostResult
     * @Description 分享弹出记录
     */
    private void sendItemPostResult(String path, String param, final int position) {
        // A response of "1" goes straight on to shareSocial; any other text is shown in a dialog
        // that still lets the user continue sharing.
        final String result = HttpUtils.requestByPost(path, param);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result.equals("1")) {
                    shareSocial(position);
                } else {
                    postItemDialog(result, position);
                }
            }
        });
    }

    private void postShareDialog(String msg) {
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setTitle("友情提示");
        // The server text is shown with two leading tabs as the body and only an OK button.
        builder.setMessage("\t\t"+msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void postItemDialog(String msg, final int position) {
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setTitle("友情提示");
        builder.setMessage("\t\t"+msg);
        // The negative button continues sharing with the same position; the positive button only
        // dismisses.
        builder.setNegativeButton("继续分享", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                shareSocial(position);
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

    /**
     * @return void
     * @Title shareSocial
     * @Description 浏览器分享
     */
    private void shareSocial(int position) {
        // Encodes the share fields, builds the share-page URLs, and opens the first available
        // target in shareOrder, falling back to shareNativeArticle.
        String encodedTitle = "";
        String encodedLink = "";
        String encodedImgUrl = "";
        String encodedDesc = "";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            // URLEncoder encodes spaces as '+', e.g. title "A B" becomes "A+B"; if one encode
            // throws, it and the later fields stay "".
            encodedTitle = URLEncoder.encode(title, "utf-8");
            encodedLink = URLEncoder.encode(link, "utf-8");
            encodedImgUrl = URLEncoder.encode(imgUrl, "utf-8");
            encodedDesc = URLEncoder.encode(desc, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        //分享社交地址
        String urlApp = Define.SHARE_URL+ "?&y="+position+"&t="+encodedTitle+"&u="+encodedLink+"&i="+encodedImgUrl+"&d="+encodedDesc;
        String urlUC = Define.SHARE_URL+ "?uc=&y="+position+"&t="+encodedTitle+"&u="+encodedLink+"&i="+encodedImgUrl+"&d="+encodedDesc;
        // This local qqExist checks the browser package com.tencent.mtt, not qqPackage used in
        // MyOnItemClickListener.
        boolean qqExist = appUtils.getAppExist("com.tencent.mtt");
        boolean ucExist = appUtils.getAppExist("com.UCMobile");
        // Each case tries targets in the listed order, but "sys" ends the chain: "uc,qq,sys" tries
        // both browsers before native sharing, while "uc,sys,qq" and "qq,sys,uc" go native after
        // the first miss, and both "sys" orders go native at once.
        switch (shareOrder) {
            case "uc,qq,sys":
                if (ucExist) { //UC浏览器
                    intent.setClassName("com.UCMobile", "com.UCMobile.main.UCMobile");
                    intent.setData(Uri.parse(urlUC));
                    startActivity(intent);
                } else {
                    if (qqExist) { //qq浏览器
                        intent.setClassName("com.tencent.mtt", "com.tencent.mtt.MainActivity");
                        intent.setData(Uri.parse(urlApp));
                        startActivity(intent);
                    } else {
                        shareNativeArticle(position);
                    }
                }
                break;
            case "uc,sys,qq":
                if (ucExist) { //UC浏览器
                    intent.setClassName("com.UCMobile", "com.UCMobile.main.UCMobile");
                    intent.setData(Uri.parse(urlUC));
                    startActivity(intent);
                } else {
                    shareNativeArticle(position);
                }
                break;
            case "qq,uc,sys":
                if (qqExist) { //qq浏览器
                    intent.setClassName("com.tencent.mtt", "com.tencent.mtt.MainActivity");
                    intent.setData(Uri.parse(urlApp));
                    startActivity(intent);
                } else {
                    if (ucExist) { //UC浏览器
                        intent.setClassName("com.UCMobile", "com.UCMobile.main.UCMobile");
                        intent.setData(Uri.parse(urlUC));
                        startActivity(intent);
                    } else {
                        shareNativeArticle(position);
                    }
                }
                break;
            case "qq,sys,uc":
                if (qqExist) { //qq浏览器
                    intent.setClassName("com.tencent.mtt", "com.tencent.mtt.MainActivity");
                    intent.setData(Uri.parse(urlApp));
                    startActivity(intent);
                } else {
                    shareNativeArticle(position);
                }
                break;
            case "sys,uc,qq":
                shareNativeArticle(position);
                break;
            case "sys,qq,uc":
                shareNativeArticle(position);
                break;
        }
    }

    private void shareNativeArticle(int position) {
        // Positions 0 and 2/3 send text to a friend chat, position 1 posts an image to the WeChat
        // timeline; positions 2 and 3 both open the same QQ activity.
        switch (position) {
            case 0: //微信好友
                nativeShareFriend(weixinPackage, "com.tencent.mm.ui.tools.ShareImgUI");
                break;
            case 1: //微信朋友圈
                nativeShareTimeLine(weixinPackage, "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                break;
            case 2: //QQ好友
            case 3: //QQ空间
                nativeShareFriend(qqPackage, "com.tencent.mobileqq.activity.JumpActivity");
                break;
        }
    }

    /**
     * @return void
     * @Title nativeShareTimeLine
     * @Description 微信朋友圈
     */
    public void nativeShareTimeLine(final String packageNames, final String packageClassName) {
        // Runs on a new thread: appUtils.saveSharePicture(imgUrl) runs first, and the intent
        // shares whatever file is at wealth/1.jpg under external storage when startActivity is
        // reached.
        new Thread(new Runnable() {
            @Override
            public void run() {
                appUtils.saveSharePicture(imgUrl);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                String filePath = Environment.getExternalStorageDirectory()+"/wealth/";
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath,"1.jpg")));
                intent.setComponent(new ComponentName(packageNames, packageClassName));
                // The caption extra holds the title, a marker line, and the link with a trailing
                // "/".
                intent.putExtra("Kdescription",title+"\n☟☟点击查看详情☟☟\r\n"+link+"/");
                // NEW_TASK is set because this start is made from a worker thread through the
                // stored context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        }).start();
    }

    /**
     * @return void
     * @Title nativeShareFriend
     * @Description QQ好友/微信好友
     */
    public void nativeShareFriend(final String packageName, final String className) {
        // Sends title, CRLF and link as plain text to one explicit activity, with no chooser.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setComponent(new ComponentName(packageName, className));
        intent.putExtra(Intent.EXTRA_TEXT, title+"\r\n"+link);
        intent.setType("text/plain");
        mContext.startActivity(intent);
    }

    /**
     * Created during field initialization on the main thread, so it handles messages there; codes
     * are 0 show share UI, 1 go back, 2 close, 3 Alipay result.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Reached only when getInfo got a non-empty title; shows the bottom bar with
                    // bottomText and the title share button.
                    layout_bottom.setVisibility(View.VISIBLE);
                    btn_titleShare.setVisibility(View.VISIBLE);
                    tv_bottom.setText(bottomText);
                    break;
                case 1:
                    // Same as the back button, but without showing the close button.
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                        if (webTitles.size() > 1) {
                            webTitles.remove(webTitles.size() - 1);
                            tv_title.setText(webTitles.get(webTitles.size() - 1));
                        }
                    } else {
                        finish();
                    }
                    break;
                case 2:
                    finish();
                    break;
                case 3:
                    // 从支付结果文本中取出resultStatus的值
                    String status = String.valueOf(msg.obj);
                    // Skips the 7 characters of "Status=" and compares the next four; e.g.
                    // "{resultStatus=9000, memo=}" gives "9000", so the page gets dopay_ok(1), any
                    // other status dopay_ok(0).
                    if ("9000".equals(status.substring(status.indexOf("Status=") + 7).substring(0, 4))) { //支付成功
                        webView.loadUrl("javascript:dopay_ok(1)");
                    } else {//支付失败
                        webView.loadUrl("javascript:dopay_ok(0)");
                    }
                    break;
            }
            return true;
        }
    });

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed: it goes back in page history, or finishes when there is
        // none, and never reaches super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                btnClosed.setVisibility(View.VISIBLE);
                webView.goBack();
                if (webTitles.size() > 1) {
                    webTitles.remove(webTitles.size() - 1);
                    tv_title.setText(webTitles.get(webTitles.size() - 1));
                }
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Raw response from the PAY_URL POST, written by pay() on the bridge thread and parsed on the
     * UI thread by payByALI or payByWX.
     */
    private String payResult;

    /**
     * @Title payByWX
     * @Description 微信支付
     * @Return void
     */
    private void payByWX() {
        // Needs WeChat installed; otherwise shows a toast and sends nothing.
        if (!api.isWXAppInstalled()) { //未安装微信
            Toast.makeText(mContext, "请先安装微信", Toast.LENGTH_SHORT).show();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Set before parsing, so the next onResume reports a result to the page
                        // using MyApplication.WXPayState.
                        weChatPay = true;
                        JSONObject json = new JSONObject(payResult);
                        // Expects {"s":"1","v":{appid, partnerid, prepayid, package, noncestr,
                        // timestamp, sign}}; for any other "s" no request is sent, and a missing
                        // key throws into the catch.
                        if ("1".equals(json.getString("s"))) { //返回ok
                            JSONObject item = json.getJSONObject("v");
                            PayReq request = new PayReq();
                            request.appId = item.getString("appid");
                            request.partnerId = item.getString("partnerid");
                            request.prepayId = item.getString("prepayid");
                            request.packageValue = item.getString("package");
                            request.nonceStr = item.getString("noncestr");
                            request.timeStamp = item.getString("timestamp");
                            request.sign = item.getString("sign");
                            api.sendReq(request);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * @Title payByALI
     * @Description 支付宝支付
     * @Return void
     */
    private void payByALI() {
        // Parses payResult on the UI thread; when "s" is "1", "v" is the order string passed
        // unchanged to payV2.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(payResult);
                    if ("1".equals(json.getString("s"))) { //返回ok
                        final String orderInfo = json.getString("v");
                        // payV2 blocks until the payment screen returns, so it runs on its own
                        // thread and its result goes to mHandler as message 3.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // 构造PayTask 对象
                                PayTask alipay = new PayTask(JumpActivity.this);
                                // 调用支付接口，获取支付结果
                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                Message msg = new Message();
                                msg.what = 3;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        }).start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        // On return from WeChat, handles a pending bind first, then a pending payment, each once,
        // since both flags are cleared here.
        webView.onResume();
        MobclickAgent.onResume(mContext);
        if (app.getWXBind()) {
            // app.getCode() is placed into the script text as it is, without quotes, as the
            // argument of the page's dowx.
            webView.loadUrl("javascript:dowx("+app.getCode()+")");
            app.setWXBind(false);
        }
        if (weChatPay) {
            weChatPay = false;
            // WXPayState is reset only after a success is reported; otherwise the page gets
            // dopay_ok(0).
            if (MyApplication.WXPayState) {
                webView.loadUrl("javascript:dopay_ok(1)");
                MyApplication.WXPayState = false;
            } else {
                webView.loadUrl("javascript:dopay_ok(0)");
            }
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Pauses the WebView and reports the pause to MobclickAgent, matching onResume.
        webView.onPause();
        MobclickAgent.onPause(mContext);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        webTitles.clear();
        if (webView != null) {
            // After destroy the field is nulled, which is what the webView != null checks in the
            // back handlers test.
            webView.destroy();
            webView = null;
        }
        mHandler.removeMessages(0);
        // A null token removes every pending message and callback, so no queued share, back, close
        // or pay message touches views after destroy.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    //原生对象
    class ShareObject {
        /**
         * Page script calls webShare.getInfo off the main thread; the five values are stored in
         * any case, but the share UI is shown, through message 0, only when title is non-empty.
         */
        @JavascriptInterface
        public void getInfo(String title, String desc, String link, String imgUrl, String bottomText) {
            JumpActivity.this.title = title;
            JumpActivity.this.desc = desc;
            JumpActivity.this.link = link;
            JumpActivity.this.imgUrl = imgUrl;
            JumpActivity.this.bottomText = bottomText;
            if (!JumpActivity.this.title.equals("")) {
                Message msg = new Message();
                msg.what = 0;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Adds to WebJSInterfaceImp the "app" methods for closing, going back, WeChat binding and
     * payment; navigation goes through mHandler so it runs on the main thread.
     */
    class MyObejcet extends WebJSInterfaceImp {
        MyObejcet(Activity activity, Context context) {
            super(activity, context);
        }

        @JavascriptInterface
        public void pageClose() {
            Message msg = new Message();
            msg.what = 2;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void pageGoback() {
            Message msg = new Message();
            msg.what = 1;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void bindWX() { //微信授权
            if (!api.isWXAppInstalled()) { //未安装微信
                Toast.makeText(mContext, "请先安装微信", Toast.LENGTH_SHORT).show();
            } else {
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_bind";
                api.sendReq(req);
            }
        }

        @JavascriptInterface
        public void pay(String type, String order, String orderMoney, String payNum) { //支付
            String payUrl = Define.PAY_URL;
            String param = "type="+type+"&order="+order+"&money="+orderMoney+"&tit="+payNum;
            payResult = HttpUtils.requestByPost(payUrl, param);
            // An empty response means the request failed and only a toast is shown; a type other
            // than ALIPAY or WXPAY does nothing.
            if ("".equals(payResult)) {
                Toast.makeText(mContext, "数据请求失败", Toast.LENGTH_SHORT).show();
            } else {
                switch (type) {
                    case "ALIPAY": //支付宝
                        payByALI();
                        break;
                    case "WXPAY": //微信
                        payByWX();
                        break;
                }
            }
        }
    }

    /**
     * @return void
     * @Title showChooseAlert
     * @Description 上传文件提示框
     */
    private void showChooseAlert() {
        // Every way out of the dialog either starts a picker or answers the pending upload
        // callback, so the page is not left waiting on a dismissed dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        String[] items = new String[]{"从相册中选择", "拍照", "取消"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int position) {
                switch (position) {
                    case 0: //相册
                        openImageChooser();
                        break;
                    case 1: //摄像头
                        // From API 23 the camera needs a runtime grant; a request ends in
                        // onRequestPermissionsResult and doNext, which opens the camera or
                        // cancels.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            int permissionCheck = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);
                            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                // Both branches request the same permission; when a rationale
                                // should be shown, a toast comes first.
                                if (ActivityCompat.shouldShowRequestPermissionRationale(JumpActivity.this, Manifest.permission.CAMERA)) {
                                    Toast.makeText(mContext, "请允许该权限", Toast.LENGTH_SHORT).show();
                                    ActivityCompat.requestPermissions(JumpActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
                                } else {
                                    ActivityCompat.requestPermissions(JumpActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
                                }
                            } else {
                                openCamera();
                            }
                        } else {
                            openCamera();
                        }
                        break;
                    case 2: //取消
                        // Cancel goes through onActivityResult with RESULT_CANCELED, which gives
                        // the pending callbacks null and clears them.
                        onActivityResult(FILE_CHOOSER_RESULT_CODE, Activity.RESULT_CANCELED, null);
                        dialogInterface.dismiss();
                        break;
                }
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) { //屏蔽返回按钮
                    onActivityResult(FILE_CHOOSER_RESULT_CODE, Activity.RESULT_CANCELED, null);
                    dialog.dismiss();
                }
                // Returns true for every key, so the dialog takes all key events and only back
                // runs the cancel path.
                return true;
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) { //处理点击dialog外部消失的情况
                // Tapping outside cancels the dialog, and this answers the upload the same way as
                // the Cancel item.
                onActivityResult(FILE_CHOOSER_RESULT_CODE, Activity.RESULT_CANCELED, null);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void openCamera() {
        // Creates wealth/photo under external storage if needed; if mkdirs fails it returns
        // without starting the camera.
        String fileDir = Environment.getExternalStorageDirectory()+"/wealth/photo/";
        File dir = new File(fileDir);
        if (!dir.exists()) { // 如果文件路径不存在
            if (!dir.mkdirs()) return;
        }
        String fileName = "zjc"+System.currentTimeMillis()+".jpg";
        File file = new File(dir, fileName);
        // Each photo gets a new name from the current time in milliseconds, so earlier photos are
        // not overwritten.
        imageUri = Uri.fromFile(file);
        //调用系统相机
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intentCamera, FILE_CAMERA_RESULT_CODE);
    }

    private void openImageChooser() {
        Intent intent = new Intent();
        // Only openable images are offered: GET_CONTENT below KitKat, OPEN_DOCUMENT from KitKat
        // on, wrapped in a chooser.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*"); //过滤文件格式
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        }
        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any result other than OK first gives both pending callbacks null and clears them, so
        // each branch below then returns at its null check.
        if (resultCode != RESULT_OK) {
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            }
        }
        switch (requestCode) {
            case FILE_CHOOSER_RESULT_CODE://从相册选择
                if (null == uploadMessage && null == uploadMessageAboveL) return;
                Uri result = null;
                if (intent != null && resultCode == RESULT_OK) {
                    result = intent.getData();
                }
                String path = null;
                // Works out a file path, which only the single-Uri callback uses; the array
                // callback gets the raw intent through onActivityResultAboveL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(mContext, result)) {
                    // The document id is split at ':' and the second part is used as the
                    // MediaStore row id, e.g. "image:42" gives "42", then looked up for its DATA
                    // column.
                    String id = DocumentsContract.getDocumentId(result).split(":")[1];
                    String[] proj = {MediaStore.Images.Media.DATA};
                    ContentResolver contentResolver = getContentResolver();
                    Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, MediaStore.Images.Media._ID + "=?", new String[]{id}, null);
                    if (cursor == null) return;
                    int pathIndex = cursor.getColumnIndex(proj[0]);
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(pathIndex);
                    }
                    cursor.close();
                } else {
                    if (result == null) return;
                    // For other URIs all columns are queried and the path is read from the column
                    // at index 1 of the first row.
                    Cursor cursor = getContentResolver().query(result, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        cursor.getString(0);
                        path = cursor.getString(1);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                if (null != uploadMessageAboveL) {
                    onActivityResultAboveL(requestCode, resultCode, intent);
                    return;
                } else if (null != uploadMessage) {
                    if (path == null) return;
                    uploadMessage.onReceiveValue(Uri.fromFile(new File(path)));
                    uploadMessage = null;
                }
                break;
            case FILE_CAMERA_RESULT_CODE: //拍照
                if (imageUri == null) return;
                // Broadcasts a media scan of the new photo so it shows in the gallery, then hands
                // imageUri to whichever callback is waiting.
                Intent intentS = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri);
                sendBroadcast(intentS);
                try {
                    if (uploadMessage == null && uploadMessageAboveL == null) return;
                    if (null != uploadMessageAboveL) {
                        uploadMessageAboveL.onReceiveValue(new Uri[]{imageUri});
                        uploadMessageAboveL = null;
                    } else if (null != uploadMessage) {
                        uploadMessage.onReceiveValue(imageUri);
                        uploadMessage = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        // Used only for the chooser result and only when an array callback is pending.
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                // Multiple picks come as ClipData; when getDataString is not null it replaces them
                // with that single Uri.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // The callback always gets a value, null when the result was not OK, and is then cleared.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /**
     * Camera permission request code, different from both activity request codes.
     */
    private static final int REQUEST_CODE_CAMERA = 1001;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doNext(requestCode, grantResults);
    }

    private void doNext(int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_CODE_CAMERA) {
            // An empty grantResults, as on an interrupted request, counts as a denial, and a
            // denial answers the upload with null through the same cancel path.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                onActivityResult(FILE_CHOOSER_RESULT_CODE, Activity.RESULT_CANCELED, null);
            }
        }
    }
}
