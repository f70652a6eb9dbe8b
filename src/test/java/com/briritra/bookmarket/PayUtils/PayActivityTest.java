/*
 * Robolectric tests of the top-up screen. Each test builds PayActivity, taps an amount tile, reads
 * the confirm dialog that Robolectric records as the latest one, and presses its buttons. In the
 * two paid-path tests, newUser runs before the screen is built, and the test then expects
 * server.lastOrderOf to hold an order for that user. The WeChat test first puts a fake WeChat
 * package into the shadow package manager, so the pay request goes out as an activity start the
 * test can inspect. It then feeds answers back through LoginTest.weixinAnswers, each followed by a
 * pause and resume of the screen.
 */
package com.briritra.bookmarket.PayUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.briritra.bookmarket.AppTest;
import com.briritra.bookmarket.LoginUtils.LoginActivity;
import com.briritra.bookmarket.LoginUtils.LoginTest;
import com.briritra.bookmarket.R;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PayActivityTest extends AppTest {

    private static PayActivity open() {
        // setup() drives create, start, resume and visible, so the tiles are laid out and respond
        // to performClick.
        return Robolectric.buildActivity(PayActivity.class).setup().get();
    }

    /** Taps an amount tile and returns the confirm dialog it opens. */
    private static Dialog tap(PayActivity a, int tile) {
        a.findViewById(tile).performClick();
        // ShadowDialog keeps the most recently shown dialog, so a null here means the tap opened
        // nothing.
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        return d;
    }

    @Test
    public void loggedOutOpensLogin() {
        PayActivity a = open();
        // No newUser call comes before open in this test, and the screen's first started activity
        // is expected to be the login screen.
        assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void sixAmountsAndAlipayTopUpStaysUnpaid() throws Exception {
        int uid = newUser();
        PayActivity a = open();
        // Tiles and amounts are paired by index, so tiles[i] must show money[i]; for example pp1
        // shows 3 and p4 shows 200. The bc button closes each dialog unpaid, so the next tap opens
        // a fresh one.
        int[] tiles = {R.id.pp1, R.id.pp2, R.id.p1, R.id.p2, R.id.p3, R.id.p4};
        String[] money = {"3", "6", "10", "30", "100", "200"};
        for (int i = 0; i < tiles.length; i++) {
            Dialog d = tap(a, tiles[i]);
            assertEquals("￥ " + money[i], ((TextView) d.findViewById(R.id.pmoney)).getText().toString());
            d.findViewById(R.id.bc).performClick();
            assertFalse(d.isShowing());
        }
        // p2 is the 30 tile. Choosing pay_alipay before bp moves the payment off WeChat, which is
        // checked first. The screen is then expected to finish with the failure toast while an
        // order for uid still exists.
        Dialog d = tap(a, R.id.p2);
        d.findViewById(R.id.pay_alipay).performClick();
        d.findViewById(R.id.bp).performClick();
        waitFor(a::isFinishing);
        assertEquals("充值失败！", ShadowToast.getTextOfLatestToast());
        assertNotNull(server.lastOrderOf(uid));
    }

    @Test
    public void wechatPaySendsPayReqToWeChat() throws Exception {
        // the WeChat app, as the opensdk finds it installed
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = wx.packageName;
        wx.applicationInfo.metaData = new Bundle();
        wx.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        // The package is installed before the activity is built, so the screen finds it from its
        // first check.
        shadowOf(app().getPackageManager()).installPackage(wx);
        int uid = newUser();
        // The controller is kept so that the pause().resume() pairs below can bring the screen
        // back after each WeChat answer.
        ActivityController<PayActivity> c = Robolectric.buildActivity(PayActivity.class).setup();
        PayActivity a = c.get();
        Dialog d = tap(a, R.id.pp1);
        d.findViewById(R.id.bp).performClick(); // WeChat is checked first
        waitFor(() -> shadowOf(a.getApplication()).peekNextStartedActivity() != null);
        Intent req = shadowOf(a.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", req.getComponent().getPackageName());
        // The prepay id must be wx followed by the order number the server recorded; for example,
        // order 42 gives wx42.
        assertEquals("wx" + server.lastOrderOf(uid), req.getStringExtra("_wxapi_payreq_prepayid"));
        assertEquals("Sign=WXPay", req.getStringExtra("_wxapi_payreq_packagevalue"));
        // Sending the request leaves the screen open while it waits for the answer.
        assertFalse(a.isFinishing());

        // WeChat answers the pay callback; back on this screen only a paid answer reports the top-up
        PayResp resp = new PayResp();
        // A cancelled answer comes first: after the resume and three seconds of main-looper time,
        // the screen must still be open.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        LoginTest.weixinAnswers(resp, "WXPayEntryActivity");
        c.pause().resume();
        // idleFor runs the main-looper tasks due within three seconds, so a delayed toast or
        // finish would already have happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(a.isFinishing());
        // The same response object is reused with ERR_OK, and only now are the success toast and
        // finish expected.
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        LoginTest.weixinAnswers(resp, "WXPayEntryActivity");
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("充值成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
