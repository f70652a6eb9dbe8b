/*
 * Shows the signed-in user's task board: sign-in, sharing, and three reading-time tasks, each
 * drawn as done when the server says so. onCreate reads the uid from preferences and sends users
 * without one to LoginActivity before any view is wired; otherwise it binds the views and loads
 * task status through Int_data. Tapping sign-in posts through Qd_Data and, on success, calls
 * Int_data again so the board refreshes. Tapping share opens a bottom dialog whose two targets
 * call sendWX with share type 0 or 1, and Uid and Json_Url1 set in onCreate are reused by these
 * callbacks.
 */
package com.briritra.bookmarket.LoginUtils;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briritra.bookmarket.LoadingView;
import com.briritra.bookmarket.R;
import com.briritra.bookmarket.Utils.OkHttpUtils;
import com.briritra.bookmarket.Utils.PreferenceUtils;
import com.briritra.bookmarket.Utils.WeixinApiUtils;
import com.briritra.bookmarket.WeiboDialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskActivity extends AppCompatActivity {

    private ImageView creturn;
    /**
     * Loading dialog created by each sign-in click and closed in both Qd_Data callbacks, so each
     * request has its own dialog to close.
     */
    private Dialog mWeiboDialog;
    private TextView signInButton;
    private TextView shareButton;
    private TextView read30MinTask;
    private TextView read60MinTask;
    private TextView read120MinTask;
    private LoadingView loading_view;
    /**
     * User id from preferences; setup only continues past the login check when it is above zero,
     * and it goes into the task URL, the share link and the sign-in post.
     */
    private int Uid;
    /**
     * Task-status URL built once from Uid, so Int_data can be rerun after a sign-in without
     * rebuilding it.
     */
    private String Json_Url1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        Uid = PreferenceUtils.getInt("uid", 0);
        // Zero is the preference default, so zero or below means nobody is signed in; finish plus
        // return skip all the view setup below.
        if (Uid <= 0) {
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        signInButton = findViewById(R.id.bqd);
        read30MinTask = findViewById(R.id.yd1);
        read60MinTask = findViewById(R.id.yd2);
        read120MinTask = findViewById(R.id.yd3);
        creturn = findViewById(R.id.creturn);
        creturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskActivity.this.finish();
            }
        });
        loading_view = findViewById(R.id.loading_view);
        // The loading state stays until an Int_data callback calls showContent, on success or on
        // failure.
        loading_view.showLoading();
        loading_view.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading_view.showLoading();
            }
        });
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is opened before the request starts so that both Qd_Data callbacks
                // have a dialog to close.
                mWeiboDialog = WeiboDialogUtils.createLoadingDialog(TaskActivity.this, "数据请求中...");
                Qd_Data();
            }
        });
        shareButton = findViewById(R.id.bfx);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Weixin_Data();
            }
        });
        read30MinTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "阅读小说30分钟即可获取！", Toast.LENGTH_LONG).show();
            }
        });
        read60MinTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "阅读小说60分钟即可获取！", Toast.LENGTH_LONG).show();
            }
        });
        read120MinTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "阅读小说120分钟即可获取！", Toast.LENGTH_LONG).show();
            }
        });
        Json_Url1 = "http://api.bookapp.example/index.php?s=/Appi/Index/mytask/uid/" + Uid;
        // First load of the task flags; it can run only after every task view is bound, because
        // the callback restyles them.
        Int_data(Json_Url1);
    }

    /**
     * Builds the share dialog from its layout, shows it pinned to the bottom of the screen, and
     * stretches it to the full display width.
     */
    private void Weixin_Data() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.my_alter_dialog_setweixin, null);
        Button btnN = view.findViewById(R.id.bc);
        ImageView wxuser = view.findViewById(R.id.wxuser);
        ImageView wxpyq = view.findViewById(R.id.wxpyq);
        builder.setTitle("推荐好友").setView(view).create();
        // The dialog window is used only after show(), so gravity and width are changed on the
        // window that is already displayed.
        final AlertDialog show = builder.show();
        Window win = show.getWindow();
        win.setGravity(android.view.Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        android.view.WindowManager.LayoutParams params = win.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // Setting the width to the display width in pixels makes the dialog span the screen edge
        // to edge.
        params.width = screenWidth;
        win.setAttributes(params);
        btnN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消按钮
                show.dismiss();
            }
        });


        wxuser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String url = "http://xs.bookapp.example/wx/weixin.php?uid=" + Uid;
                String iconUrl = "http://xs.bookapp.example/img/logo.png";
                String title = "墨云-无弹窗免费看小说的平台最值得您收藏";
                String contentInfo = "墨云阅读器，书友们的看书神器，你的掌上阅读软件，喜欢的快下载墨云手机版体验吧!";
                // Type 0 is used for wxuser and type 1 for wxpyq; sendWX saves the number in
                // preferences and passes it to the share call.
                sendWX(0, url, iconUrl, title, contentInfo);
            }
        });
        wxpyq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String url = "http://xs.bookapp.example/wx/weixin.php?uid=" + Uid;
                String iconUrl = "http://xs.bookapp.example/img/logo.png";
                String title = "墨云-无弹窗免费看小说的平台最值得您收藏";
                String contentInfo = "墨云-无弹窗免费看小说的平台最值得您收藏";
                sendWX(1, url, iconUrl, title, contentInfo);
            }
        });
    }

    /**
     * 签到
     */
    private void Qd_Data() {
        // Posts the uid to the sign-in endpoint; the server's msg is toasted in either case, and
        // only code 1 reloads the board.
        List<OkHttpUtils.Param> params = new ArrayList<>();
        // The uid is read again from preferences here instead of reusing the value from onCreate.
        Uid = PreferenceUtils.getInt("uid", 0);
        params.add(new OkHttpUtils.Param("uid", Uid + ""));
        OkHttpUtils.post("http://api.bookapp.example/index.php?s=/Appi/Index/qiandao/", new OkHttpUtils.ResultCallback<String>() {

            @Override
            public void onSuccess(String response) {
                // Closing the dialog before parsing means it goes away even when the body is not
                // valid JSON.
                WeiboDialogUtils.closeDialog(mWeiboDialog);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 1) {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                        // The reload shows the sign-in button as done when the server now reports
                        // qd as true.
                        Int_data(Json_Url1);
                    } else {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Exception e) {
                WeiboDialogUtils.closeDialog(mWeiboDialog);
                Toast.makeText(TaskActivity.this, "请求错误", Toast.LENGTH_LONG).show();
            }
        }, params);
    }

    /**
     * 数据信息
     *
     * @param url
     */
    private void Int_data(String url) {

        // GETs task status; the body needs a boolean ok and, when it is true, a data value parsed
        // again as a JSON object holding the booleans qd, fx, yd1, yd2 and yd3.
        OkHttpUtils.get(url, new OkHttpUtils.ResultCallback<String>() {

            @Override
            public void onSuccess(String response) {
                loading_view.showContent();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    //成功取到数据
                    Boolean result = jsonObject.getBoolean("ok");
                    if (result) {
                        String dataList = jsonObject.getString("data");
                        JSONObject data = new JSONObject(dataList);
                        // Each flag can only switch its view to the done style; a false flag
                        // leaves the view as it was. The keys are read in order, so a missing key
                        // throws and skips the flags after it.
                        if (data.getBoolean("qd")) {
                            signInButton.setBackground(getResources().getDrawable(R.drawable.shape_corner_black));
                            signInButton.setText("已完成");
                        }
                        if (data.getBoolean("fx")) {
                            shareButton.setBackground(getResources().getDrawable(R.drawable.shape_corner_black));
                            shareButton.setText("已完成");
                        }
                        if (data.getBoolean("yd1")) {
                            read30MinTask.setBackground(getResources().getDrawable(R.drawable.shape_corner_black));
                            read30MinTask.setText("已完成");
                        }
                        if (data.getBoolean("yd2")) {
                            read60MinTask.setBackground(getResources().getDrawable(R.drawable.shape_corner_black));
                            read60MinTask.setText("已完成");
                        }
                        if (data.getBoolean("yd3")) {
                            read120MinTask.setBackground(getResources().getDrawable(R.drawable.shape_corner_black));
                            read120MinTask.setText("已完成");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Exception e) {
                // showContent also runs on failure, so the loading state does not stay over the
                // board.
                loading_view.showContent();
                Toast.makeText(TaskActivity.this, "请求错误", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Saves the share type and uid under wxType and aid, then passes the link, icon, type, title
     * and text to WeixinApiUtils.shareWebToWeixin.
     */
    private void sendWX(int wxType, String url, String iconUrl, String title, String contentInfo) {
        PreferenceUtils.setString("wxType", wxType + "");
        PreferenceUtils.setString("aid", Uid + "");
        WeixinApiUtils weixinApiUtils = new WeixinApiUtils(this);
        weixinApiUtils.shareWebToWeixin(url, iconUrl, wxType, title,
                contentInfo);
    }

}
