/*
 * Holds process-wide session state: a static instance set in onCreate and reached through
 * getInstance, login fields restored from SPUtils, and the static networkState and WXPayState
 * flags. On startup it reads the saved username, password and uid, resets every login and payment
 * flag to false, and takes a first connectivity reading from NetUtils. It then registers the push
 * agent and a NetworkStateReceiver for connectivity broadcasts. Tapping a push notification stores
 * the message URL in url and opens either JumpActivity with that URL or Welcome.
 */
package com.briritra.wealth;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.briritra.wealth.activity.JumpActivity;
import com.briritra.wealth.activity.Welcome;
import com.briritra.wealth.model.NetworkStateReceiver;
import com.briritra.wealth.util.HttpUtils;
import com.briritra.wealth.util.NetUtils;
import com.briritra.wealth.util.SPUtils;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

public class MyApplication extends Application {

    /**
     * Static so any class can read it without the instance; WebJSInterfaceImp returns early from
     * sharing and saving when it is false.
     */
    public static boolean networkState;
    private final String TAG = "Application123";

    /**
     * Stays null until the framework has run onCreate, so getInstance returns null before that
     * point.
     */
    private static MyApplication instance = null;
    private String username;
    private String password;
    private String uid;
    private String cookie;
    /**
     * Starts empty so the notification handler's empty-URL check fails closed; each notification
     * tap overwrites it with the message URL.
     */
    private String url = "";
    private String code;
    private boolean isWXBind;
    private boolean isLogin;
    private boolean checkUpdate;
    public static boolean WXPayState;
    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return this.username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return this.password;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return this.uid;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getCookie() {
        return this.cookie;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }

    public boolean getWXBind() {
        return isWXBind;
    }

    public void setWXBind(boolean isWXBind) {
        this.isWXBind = isWXBind;
    }

    public void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public boolean getLogin() {
        return isLogin;
    }

    public void setCheckUpdate(boolean checkUpdate) {
        this.checkUpdate = checkUpdate;
    }

    public boolean getCheckUpdate() {
        return this.checkUpdate;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // The casts rely on these keys being stored as strings, as WebJSInterfaceImp.saveConfig
        // does for username and password; the empty default covers a first launch.
        username = (String) SPUtils.get(this, "username", "");
        password = (String) SPUtils.get(this, "password", "");
        uid = (String) SPUtils.get(this, "uid", "");
        // "0" is the no-user marker; the notification handler opens nothing in the foreground
        // while uid is "0".
        if ("".equals(uid)) {
            uid = "0";
        }
        // Login state is not persisted, so restored credentials alone never mark the user as
        // logged in.
        isLogin = false;
        checkUpdate = false;
        WXPayState = false;
        isWXBind = false;

        // One snapshot at startup; later changes arrive through the receiver registered below.
        networkState = NetUtils.isNetConnected(this);
        registerUMeng();
        registerReceiver();
    }

    private void registerReceiver() {
        // Registered at runtime on the application object, so the receiver stays registered for
        // the life of the process.
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        NetworkStateReceiver receiver = new NetworkStateReceiver();
        this.registerReceiver(receiver, filter);
    }


    private void registerUMeng() {
        //初始化友盟配置
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setDebugMode(false);
        mPushAgent.setResourcePackageName("com.briritra.wealth");
        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {

                return;
            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });
        //通知栏点击
        mPushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void launchApp(Context context, UMessage uMessage) {
                // Stored in the shared field, so the URL of the last tapped notification stays
                // readable through getUrl.
                url = uMessage.url;
                boolean active = HttpUtils.isAppRunningForeground(context);
                Intent intent = new Intent();
                // In the foreground, the URL opens directly only when a user id exists and the
                // message carries a URL, otherwise the tap does nothing; in the background the app
                // starts at Welcome and the URL is not passed along.
                if (active) {
                    if ("0".equals(uid) || "".equals(url)) {
                        return ;
                    }
                    intent.setClass(context, JumpActivity.class);
                    intent.putExtra("url", url);
                } else {
                    intent.setClass(context, Welcome.class);
                }
                // NEW_TASK is required because startActivity is called from the application, not
                // from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return ;
            }
        });


    }


}
