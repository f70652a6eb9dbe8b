/*
 * Wraps one WeChat OpenSDK handle, created and registered with the build's app id in the
 * constructor, and sends two kinds of request through it: an authorization request and a webpage
 * share. Both calls return at once, and any reply arrives through the SDK's callback handling
 * rather than through this class. The share request is built and sent on a new thread because it
 * first fetches the thumbnail over the network.
 */
package com.briritra.bookmarket.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.briritra.wealth.BuildConfig;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 微信登录/绑定（SendAuth）和网页分享（好友 scene=0，朋友圈 scene=1）。
 */
public class WeixinApiUtils {

    private static final int THUMB_SIZE = 150;
    private IWXAPI api;

    public WeixinApiUtils(Context context) {
        api = WXAPIFactory.createWXAPI(context, BuildConfig.WXID, true);
        api.registerApp(BuildConfig.WXID);
    }

    /**
     * 请求微信授权，结果由微信回调 wxapi.WXEntryActivity：未登录时为登录，已登录（资料页）时为绑定
     */
    public void RegToWeixin() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state tag tells the callback which flow started the request. A stored uid above zero
        // means a logged-in user and gives the bind tag; anything else, including the default 0
        // when nothing is stored, gives the login tag.
        req.state = PreferenceUtils.getInt("uid", 0) > 0 ? "bookmarket_bind" : "bookmarket_login";
        api.sendReq(req);
    }

    /**
     * 分享网页，缩略图在子线程从 thumbUrl 下载
     */
    public void shareWebToWeixin(final String webUrl, final String thumbUrl, final int scene,
                                 final String title, final String description) {
        new Thread() {
            @Override
            public void run() {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = webUrl;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = title;
                msg.description = description;
                // If the thumbnail URL cannot be opened or read, the IOException is only logged
                // and the share still goes out without a thumbnail. A null decode, when the data
                // is not an image, is skipped the same way.
                try (InputStream in = new URL(thumbUrl).openStream()) {
                    Bitmap bmp = BitmapFactory.decodeStream(in);
                    if (bmp != null) {
                        // The thumbnail is scaled to 150x150 whatever its original aspect ratio.
                        msg.setThumbImage(Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The transaction string is "webpage" followed by the current millisecond count,
                // so shares made in quick succession normally get distinct ids.
                req.transaction = "webpage" + System.currentTimeMillis();
                req.message = msg;
                // Only scene 1 selects the timeline; 0 and every other value fall back to a chat
                // session.
                req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req);
            }
        }.start();
    }
}
