/*
 * Runs the login screen, which offers phone/password login and a WeChat OAuth request. onCreate
 * fills the two fields from the username and password held by MyApplication. A click on the login
 * button checks the input, shows a loading dialog and calls loginByPost on a new thread.
 * loginByPost posts the result back to the UI thread, where a JSON code of "1" stores the cookie,
 * uid and credentials and opens MainActivity. The dialog field is shared by every path, and
 * onResume skips straight to MainActivity whenever the application reports a login.
 */
package com.briritra.wealth.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briritra.wealth.MyApplication;
import com.briritra.wealth.R;
import com.briritra.wealth.model.DownloadService;
import com.briritra.wealth.util.HttpUtils;
import com.briritra.wealth.util.SPUtils;
import com.briritra.wealth.widget.DialogLoading;
import com.briritra.wxtt.Define;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.json.JSONObject;

public class Login extends Activity implements View.OnClickListener {
    private final String TAG = "LoginActivity";
    /**
     * Field initializer bound to the activity itself, used as the Context for toasts, intents,
     * SharedPreferences and analytics calls.
     */
    private Context mContext = this;
    private EditText ed_phone, ed_password;
    /**
     * Filled from the edit texts on a login click, then read on the worker thread to build the
     * POST body and again on the UI thread when saving.
     */
    private String userName, passWord;
    private MyApplication app;
    /**
     * Null means no loading dialog is showing; showDialog and closeDialog use this to keep at most
     * one dialog alive.
     */
    private Dialog dialog = null;
    /**
     * The two sign-in panels; the sw_mob and sw_wx buttons make exactly one of them visible.
     */
    private LinearLayout mWxLayer,mMobLayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nlogin);
        TextView login_tit = (TextView) findViewById(R.id.login_tit);
        login_tit.setBackgroundColor(Color.parseColor(Define.APP_TITLE_BG));
        login_tit.setTextColor(Color.parseColor(Define.APP_TITLE_CORLOR));
        // Must run before the setText calls below, because it assigns ed_phone and ed_password.
        initViews();

        /** 友盟推送 **/
        PushAgent.getInstance(mContext).onAppStart();

        // Values already held by the application object prefill the form, so a returning user can
        // press login directly.
        app = (MyApplication) getApplication();
        userName = app.getUsername();
        passWord = app.getPassword();
        ed_phone.setText(userName);
        ed_password.setText(passWord);
    }

    private void initViews() {
        Button btnLogin = (Button) findViewById(R.id.login_btn);
        Button btnRegister = (Button) findViewById(R.id.login_btnRegister);
        TextView tvRetrieve = (TextView) findViewById(R.id.login_tvRetrieve);
        ed_phone = (EditText) findViewById(R.id.login_edPhone);
        ed_password = (EditText) findViewById(R.id.login_edPassword);
        Button wxLogin = (Button) findViewById(R.id.login_ivWeixin);
        mWxLayer = (LinearLayout) findViewById(R.id.wxlayer);
        mMobLayer = (LinearLayout) findViewById(R.id.moblayer);
        Button sw_mob = (Button)findViewById(R.id.sw_mob);
        Button sw_wx = (Button)findViewById(R.id.sw_wx);

        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        tvRetrieve.setOnClickListener(this);
        wxLogin.setOnClickListener(this);
        sw_mob.setOnClickListener(this);
        sw_wx.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                userName = ed_phone.getText().toString();
                passWord = ed_password.getText().toString();
                // Only the character count is checked, so any 11-character text passes;
                // "1380013800" (10 characters) is rejected.
                if (userName.length() != 11) {
                    Toast.makeText(mContext, "请输入正确的手机号码", Toast.LENGTH_SHORT)
                            .show();
                } else if (passWord.length() == 0)
                    Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_SHORT).show();
                else {
                    // The dialog is opened before the thread starts and is closed in loginByPost's
                    // UI-thread runnable.
                    showDialog();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            loginByPost();
                        }
                    }).start();

                }
                break;
            case R.id.login_btnRegister:
                Intent intent = new Intent(Login.this, Register.class);
                // Request code 1; onActivityResult closes this screen when Register returns result
                // code 1.
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                break;
            case R.id.login_tvRetrieve:
                Intent intentR = new Intent(Login.this, Retrieve.class);
                startActivity(intentR);
                overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                break;
            case R.id.login_ivWeixin:
                // If WeChat is missing, the dialog is closed at once below; otherwise it stays up
                // until onResume closes it on return.
                showDialog();
                String app_id = Define.WX_APPID;
                // The true flag asks the SDK to check the app signature, and registerApp must
                // precede sendReq.
                final IWXAPI api = WXAPIFactory.createWXAPI(this,
                        app_id, true);
                api.registerApp(app_id);
                if (!api.isWXAppInstalled()) {
                    closeDialog();
                    Toast.makeText(mContext, "请先安装微信", Toast.LENGTH_SHORT).show();
                    return;
                }
                // send oauth request
                final SendAuth.Req req = new SendAuth.Req();
                // Asks for user-info scope; the state string comes back with the auth response so
                // that response can be matched to this request.
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_login";
                api.sendReq(req);
                break;
            case R.id.sw_mob:
                mWxLayer.setVisibility(View.GONE);
                mMobLayer.setVisibility(View.VISIBLE);
                break;
            case R.id.sw_wx:
                mWxLayer.setVisibility(View.VISIBLE);
                mMobLayer.setVisibility(View.GONE);
                break;
        }
    }

    private void loginByPost() {
        String POST_URL = Define.LOGIN_URL;
        // The body is form-encoded as username=...&password=..., with both values passed through
        // Register.encode.
        String data = "username=" + Register.encode(userName) + "&password=" + Register.encode(passWord);
        // An empty string is the failure signal tested on the UI thread.
        final String result = HttpUtils.requestByPost(POST_URL, data);
        // Toasts, dialog dismissal and activity starts must run on the main thread, so all
        // handling of the result is posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeDialog();
                if ("".equals(result)) {
                    Toast.makeText(mContext, "数据请求失败", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject jObject = new JSONObject(result);
                        // getString throws if "msg" or "code" is absent; the catch below then
                        // swallows the error and no toast appears.
                        String msg = jObject.getString("msg");
                        String code = jObject.getString("code");
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        // Only code "1" counts as success; any other code just shows the server
                        // message and leaves the form open.
                        if ("1".equals(code)) {
                            String cookie = jObject.getString("cookiekey");
                            String uid = jObject.getJSONObject("uinfo").getString("id");
                            // Kept in the application object for the running session, and in
                            // SharedPreferences below so the values outlive the process.
                            app.setCookie(cookie);
                            app.setUsername(userName);
                            app.setPassword(passWord);
                            app.setUid(uid);
                            //SharedPreference存储
                            SPUtils.put(mContext, "username", userName);
                            SPUtils.put(mContext, "password", passWord);
                            SPUtils.put(mContext, "uid", uid);
                            SPUtils.put(mContext, "cookie", cookie);
                            // Hands the session cookie to HttpUtils for later requests.
                            HttpUtils.syncCookie(cookie);
                            Intent intent = new Intent(mContext, MainActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
                            // Finishing removes the login screen from the back stack, so Back from
                            // MainActivity does not return here.
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /*
     * 退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stops DownloadService and closes the screen instead of using the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(mContext, DownloadService.class);
            stopService(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        MobclickAgent.onResume(mContext);
        // Closes a dialog left open by the WeChat flow when the user comes back to this screen.
        closeDialog();
        // Lets a user who is already logged in skip this screen.
        if (app.getLogin()) {
            Intent intent = new Intent(mContext, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
            finish();
        }
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any child returning result code 1, which includes Register through request code 1,
        // closes the login screen too.
        if (resultCode == 1) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Dismissing before destruction stops the dialog's window from outliving the activity.
        closeDialog();
        super.onDestroy();
    }

    public void showDialog() {
        if (dialog == null) {
            dialog = DialogLoading.createLoadingDialog(mContext, "");
            dialog.show();
        }
    }

    public void closeDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
