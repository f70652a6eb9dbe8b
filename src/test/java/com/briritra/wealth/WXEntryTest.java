/*
 * Robolectric tests of WXEntryActivity, the screen that receives WeChat's answer to a sign-in or
 * bind request. answer builds that answer as an intent with the SDK's response extras and starts
 * the activity on it; the state extra picks login or bind. apkWithChannel writes a minimal APK
 * whose signing block carries a channel string, and points the app's sourceDir at it so the
 * sign-in can pass the channel to the server. Codes are made unique with nanoTime, so the test
 * server sees a new one on every run.
 */
package com.briritra.wealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.briritra.wealth.activity.JumpActivity;
import com.briritra.wealth.activity.Login;
import com.briritra.wealth.activity.MainActivity;
import com.briritra.wealth.util.SPUtils;
import com.briritra.wealth.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class WXEntryTest extends ShellTest {

    /** What WeChat sends back to the app's wxapi activity after a sign-in request. */
    static WXEntryActivity answer(int errCode, String code, String state) {
        Intent i = new Intent(app(), WXEntryActivity.class).putExtra(BaseResp.EXTRA_TYPE, SendAuth.TYPE)
                .putExtra(BaseResp.EXTRA_ERR_CODE, errCode).putExtra(SendAuth.EXTRA_CODE, code).putExtra(SendAuth.EXTRA_STATE, state);
        return Robolectric.buildActivity(WXEntryActivity.class, i).setup().get();
    }

    /** Makes the installed APK a zip whose APK Signing Block holds the channel under id 1896410886, as channel packaging writes it. */
    static void apkWithChannel(String channel) throws Exception {
        byte[] v = channel.getBytes(StandardCharsets.UTF_8);
        // The block's size field counts the ID-value pair (8-byte length, 4-byte id, value), the
        // 8-byte trailing size and the 16-byte magic, but not the leading size; for "store_7" that
        // is 8+4+7+8+16 = 43.
        long size = 8 + 4 + v.length + 8 + 16;
        // Adds room for the leading 8-byte size and a 22-byte end-of-central-directory record, 73
        // bytes in all for "store_7".
        ByteBuffer b = ByteBuffer.allocate((int) size + 8 + 22).order(ByteOrder.LITTLE_ENDIAN);
        b.putLong(size).putLong(4 + v.length).putInt(1896410886).put(v).putLong(size).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        // The block starts at offset 0, and the record's central-directory offset points right
        // after it (51 for "store_7"), which is where a reader looks back from to find the block.
        int centralDir = b.position();
        // The end record declares no entries and an empty comment; only its central-directory
        // offset matters here.
        b.putInt(0x06054b50).putInt(0).putShort((short) 0).putShort((short) 0).putInt(0).putInt(centralDir).putShort((short) 0);
        File apk = File.createTempFile("base", ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(b.array());
        }
        // The app reads its own APK from sourceDir, so from now on it reads this file.
        app().getApplicationInfo().sourceDir = apk.getPath();
    }

    @Test
    public void loginAnswerSignsInWithTheApkChannelAndLoginGoesOn() throws Exception {
        apkWithChannel("store_7");
        // A fresh code on each run makes the server treat this as a new sign-in.
        WXEntryActivity w = answer(BaseResp.ErrCode.ERR_OK, "L" + System.nanoTime(), "wechat_sdk_login");
        waitFor(w::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        MyApplication app = MyApplication.getInstance();
        assertTrue(app.getLogin());
        assertEquals(app.getUid(), SPUtils.get(w, "uid", ""));
        assertEquals(app.getCookie(), SPUtils.get(w, "cookie", ""));
        // The channel read from the APK is stored on the server for the new user.
        assertEquals("store_7", server.userField(app.getUid(), "channel"));
        // With the login kept, a freshly opened Login goes straight on to MainActivity.
        Login l = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(l).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bindAnswerBindsAndThePageGetsTheResult() throws Exception {
        newShellUser();
        ActivityController<JumpActivity> page = Robolectric.buildActivity(JumpActivity.class).setup();
        // The page is paused while the bind answer is handled; on resume it reports the result to
        // its script by loading javascript:dowx(1).
        page.pause();
        WXEntryActivity w = answer(BaseResp.ErrCode.ERR_OK, "B" + System.nanoTime(), "wechat_sdk_bind");
        waitFor(w::isFinishing);
        page.resume();
        assertEquals("javascript:dowx(1)", shadowOf(web(page.get())).getLastLoadedUrl());
    }

    @Test
    public void aLoginOrBindRequestThatFailsIsToldAndCloses() {
        // server.fail makes the sign-in path answer with an error, and later the bind path; each
        // case must give the request-error toast and close.
        server.fail("/wxreg/");
        WXEntryActivity l = answer(BaseResp.ErrCode.ERR_OK, "F" + System.nanoTime(), "wechat_sdk_login");
        waitFor(l::isFinishing);
        assertEquals("请求错误", ShadowToast.getTextOfLatestToast());
        server.fail("/bdwx/");
        WXEntryActivity b = answer(BaseResp.ErrCode.ERR_OK, "F" + System.nanoTime(), "wechat_sdk_bind");
        waitFor(b::isFinishing);
        assertEquals("请求错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelAndDenyAreToldAndClose() {
        WXEntryActivity c = answer(BaseResp.ErrCode.ERR_USER_CANCEL, null, "wechat_sdk_login");
        // Cancel and deny are reported by a toast as soon as the answer is handled, and then the
        // activity closes.
        assertEquals("取消授权", ShadowToast.getTextOfLatestToast());
        waitFor(c::isFinishing);
        WXEntryActivity d = answer(BaseResp.ErrCode.ERR_AUTH_DENIED, null, "wechat_sdk_bind");
        assertEquals("拒绝授权", ShadowToast.getTextOfLatestToast());
        waitFor(d::isFinishing);
    }
}
