// Stand-in for Umeng push (com.umeng.message.PushAgent), which no registry serves.
// No push service and no network: register() makes this device's token (kept in preferences)
// and hands it to the callback; deliverNotificationClick() is how a run or test clicks a push
// notification, handing its message to the registered click handler.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent {
    private static final String TAG = "PushAgent";
    private static PushAgent instance;

    private final Context context;
    private final SharedPreferences prefs;
    private boolean debugMode;
    private String resourcePackageName;
    private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();

    private PushAgent(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
    }

    /** One agent per application. */
    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new PushAgent(app);
        }
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setResourcePackageName(String packageName) {
        this.resourcePackageName = packageName;
    }

    public void register(IUmengRegisterCallback callback) {
        String token = getRegistrationId();
        if (token.isEmpty()) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_token", token).apply();
        }
        if (debugMode) {
            Log.d(TAG, "registered " + token);
        }
        callback.onSuccess(token);
    }

    /** The device token made by register(), or "" before it. */
    public String getRegistrationId() {
        return prefs.getString("device_token", "");
    }

    public void onAppStart() {
        if (debugMode) {
            Log.d(TAG, "app start");
        }
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        this.clickHandler = handler;
    }

    /** A click on the notification of this message, as the notification bar would report it. */
    public void deliverNotificationClick(UMessage message) {
        clickHandler.launchApp(context, message);
    }
}
