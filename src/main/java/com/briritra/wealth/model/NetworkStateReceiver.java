/*
 * Each broadcast this receiver gets, whatever its action, writes NetUtils' current connectivity
 * result into the shared MyApplication.networkState field.
 */
package com.briritra.wealth.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.briritra.wealth.MyApplication;
import com.briritra.wealth.util.NetUtils;

/**
 * 网络变化时更新MyApplication.networkState
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MyApplication.networkState = NetUtils.isNetConnected(context);
    }
}
