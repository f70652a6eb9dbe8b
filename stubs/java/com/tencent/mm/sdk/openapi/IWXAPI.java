// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi.IWXAPI), which no registry
// serves: the app's line to the WeChat app (sign-in and pay).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
