/*
 * Hands a prepared share request to WeChat through the SDK's MMessageActV2 channel. It addresses
 * WeChat's message entry class in the given package and names the app's id in the content URI.
 */
package com.briritra.wxtt;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;

/**
 * 把分享请求(SendMessageToWX.Req.toBundle所得的Bundle)交给微信
 * packageName: 接收请求的微信包名, appId: 在微信开放平台登记的AppID
 */
public class wxShare {

    public static boolean shareToTimeLine(Bundle reqBundle, Activity activity, String packageName, String appId) {
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = packageName;
        args.targetClassName = MMessageActV2.MM_MSG_ENTRY_CLASS_NAME;
        args.content = "weixin://sendreq?appid=" + appId;
        args.bundle = reqBundle;
        // The caller receives send's boolean result unchanged as its own result.
        return MMessageActV2.send(activity, args);
    }
}
