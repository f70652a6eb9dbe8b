/*
 * Drives the task screen and the points screen in Robolectric against the inherited test server,
 * covering the daily sign-in, sharing to WeChat Moments, paged spending and recharge records, the
 * logged-out redirect to login and how failed requests are reported. The "uid" preference is the
 * shared state that picks which user each screen loads, so each test sets it before building an
 * activity or leaves it unset to act logged out. post calls the API directly to give a fresh
 * account a history, and pointsAfterTopUpsAndABuy uses it to prepare the points screen.
 * server.fail makes the named request fail so error paths can be reached.
 */
package com.briritra.bookmarket.LoginUtils;

import static com.briritra.bookmarket.LoginUtils.LoginTest.newAccount;
import static com.briritra.bookmarket.LoginUtils.LoginTest.newPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.briritra.bookmarket.AppTest;
import com.briritra.bookmarket.PayUtils.PayActivity;
import com.briritra.bookmarket.R;
import com.briritra.bookmarket.Utils.PreferenceUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TaskPointsTest extends AppTest {

    /**
     * Casts the found view to TextView, so the id must name a TextView or the cast throws.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clears earlier toasts first so a stale one is not returned, then waits until the click has
     * produced a new toast and returns its text.
     */
    static String tap(View v) {
        ShadowToast.reset();
        v.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Sends a form POST to the named API action and parses the reply as JSON. kv alternates names
     * and values, so post("buy_zj", "uid", "7", "aid", "VIP_001") adds uid=7 and aid=VIP_001, and
     * an odd count throws on kv[i + 1].
     */
    static JSONObject post(String action, String... kv) throws Exception {
        FormBody.Builder b = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) b.add(kv[i], kv[i + 1]);
        try (Response r = new OkHttpClient().newCall(new Request.Builder()
                .url("http://api.example/index.php?s=/Appi/Index/" + action + "/").post(b.build()).build()).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    @Test
    public void signInOnceADayAndReadingTasksTell() throws Exception {
        // A brand-new account, so today's sign-in has not happened yet.
        PreferenceUtils.setInt("uid", newAccount(newPhone()));
        TaskActivity a = Robolectric.buildActivity(TaskActivity.class).setup().get();
        // The loading view going GONE marks the task data as loaded; tapping earlier would race
        // it.
        waitFor(() -> a.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        assertNotEquals("已完成", text(a, R.id.bqd));
        // The reading task cannot be claimed here; tapping it only says how it is earned.
        assertEquals("阅读小说60分钟即可获取！", tap(a.findViewById(R.id.yd2)));
        assertEquals("签到成功，获得5积分", tap(a.findViewById(R.id.bqd)));
        // The label changes only after the reply arrives, so it is waited for rather than read at
        // once.
        waitFor(() -> text(a, R.id.bqd).equals("已完成"));
        assertEquals("今天已经签到过了", tap(a.findViewById(R.id.bqd)));
    }

    @Test
    public void shareDialogSendsWebPageToWeixinMoments() throws Exception {
        int uid = newAccount(newPhone());
        PreferenceUtils.setInt("uid", uid);
        // Makes the WeChat app appear installed so the share is handed to it; weixinGot returns
        // the intent that reached it.
        LoginTest.installWeixin();
        TaskActivity a = Robolectric.buildActivity(TaskActivity.class).setup().get();
        a.findViewById(R.id.bfx).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.wxpyq).performClick();
        // The request is rebuilt from the intent extras to check its scene and the shared page,
        // whose URL carries this user's uid.
        SendMessageToWX.Req req = new SendMessageToWX.Req(LoginTest.weixinGot().getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("http://xs.bookapp.example/wx/weixin.php?uid=" + uid, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("1", PreferenceUtils.getString("wxType", ""));
    }

    @Test
    public void pointsShowBalanceRecordsByTabPagedAndRecharge() throws Exception {
        MyjifenActivity a = pointsAfterTopUpsAndABuy(21);
        ListView lv = a.findViewById(R.id.listView1);
        // The first tab lists spending, which holds just the one chapter purchase.
        assertEquals(1, lv.getAdapter().getCount());
        // Each 3-yuan top-up counts as 300 points and the chapter cost 10: 21 * 300 - 10 is worked
        // out before + "" is applied, giving "6290".
        assertEquals(21 * 300 - 10 + "", text(a, R.id.jifen));
        assertEquals("0", text(a, R.id.money));

        a.findViewById(R.id.czjl).performClick();
        // The recharge tab loads a first page of 20 of the 21 top-ups.
        waitFor(() -> lv.getAdapter().getCount() == 20);
        assertEquals("+3元", ((Item_jilu) lv.getAdapter().getItem(0)).getMoney());
        // the user drags the list up at its end: the next page is appended
        lv.setSelection(19);
        // Running the main looper lets the selection reach the last row before the drag, so the
        // pull happens at the list's end.
        shadowOf(Looper.getMainLooper()).idle();
        drag(a.findViewById(R.id.refresh), -300);
        // With 21 top-ups the second page holds the single remaining record.
        waitFor(() -> lv.getAdapter().getCount() == 21);
        // at the end there is no more: the answer is "ok":false, and the indicator still goes
        lv.setSelection(20);
        shadowOf(Looper.getMainLooper()).idle();
        drag(a.findViewById(R.id.refresh), -300);
        // Child 2 of the refresh layout is the load-more footer; child 1 is the pull-down header
        // checked in a later test.
        View footer = ((ViewGroup) a.findViewById(R.id.refresh)).getChildAt(2);
        assertEquals(View.VISIBLE, footer.getVisibility());
        waitFor(() -> footer.getVisibility() == View.GONE);

        // nextStartedOf clicks the pay row and names the activity it started.
        assertEquals(PayActivity.class.getName(), nextStartedOf(a, R.id.pay));
        // Withdrawal is refused below 30 yuan, and this account's cash balance is 0.
        assertEquals("您提现的金额不足30元！", tap(a.findViewById(R.id.btx)));
    }

    @Test
    public void loggedOutTaskAndPointsScreensOpenLoginAndClose() {
        // No uid is set, so both screens act logged out: each starts LoginActivity and finishes
        // itself.
        TaskActivity t = Robolectric.buildActivity(TaskActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextStarted(t).getComponent().getClassName());
        assertTrue(t.isFinishing());
        MyjifenActivity m = Robolectric.buildActivity(MyjifenActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextStarted(m).getComponent().getClassName());
        assertTrue(m.isFinishing());
    }

    @Test
    public void failedTaskRequestsStopSpinnersAndTell() throws Exception {
        PreferenceUtils.setInt("uid", newAccount(newPhone()));
        // The task request fails, yet the loading view must still hide and a toast must explain.
        server.fail("mytask");
        TaskActivity a = Robolectric.buildActivity(TaskActivity.class).setup().get();
        waitFor(() -> a.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        assertEquals("请求错误", ShadowToast.getTextOfLatestToast());
        server.fail("qiandao");
        assertEquals("请求错误", tap(a.findViewById(R.id.bqd)));
        // The last dialog shown is no longer up once the failed sign-in has been reported.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedRefreshKeepsShownRecordsAndTells() throws Exception {
        MyjifenActivity a = pointsAfterTopUpsAndABuy(1);
        ListView lv = a.findViewById(R.id.listView1);
        ViewGroup refresh = a.findViewById(R.id.refresh);
        server.fail("my_xf_data");
        ShadowToast.reset();
        // A positive drag pulls down to refresh the first page, which now fails.
        drag(refresh, 300);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请求错误", ShadowToast.getTextOfLatestToast());
        assertEquals(1, lv.getAdapter().getCount());
        // The one shown record stays and the pull-down header is hidden again.
        assertEquals(View.GONE, refresh.getChildAt(1).getVisibility());
        MyjifenActivity b = Robolectric.buildActivity(MyjifenActivity.class).setup().get();
        // A points screen opened afterwards must still hide its loading view.
        waitFor(() -> b.findViewById(R.id.loading_view).getVisibility() == View.GONE);
    }

    @Test
    public void squareCropKeepsTheBitmapItReturns() {
        Bitmap square = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Cropping an already square 8x8 bitmap must hand back one that is not recycled.
        assertFalse(new MyjifenAdapter.CropSquareTransformation().transform(square).isRecycled());
    }

    /** A new user with n 3-yuan top-ups and one chapter bought, signed in, on the points screen with its first page. */
    private MyjifenActivity pointsAfterTopUpsAndABuy(int n) throws Exception {
        String uid = "" + newAccount(newPhone());
        for (int i = 0; i < n; i++)
            server.confirmPaid(post("dopay_ok", "uid", uid, "money", "3", "z_type", "2", "type", "0").getString("ordernum"));
        // Buys chapter VIP_001-3, the 10-point spend seen in the balance.
        post("buy_zj", "uid", uid, "aid", "VIP_001", "zid", "VIP_001-3", "buytype", "1");
        PreferenceUtils.setInt("uid", Integer.parseInt(uid));
        MyjifenActivity a = Robolectric.buildActivity(MyjifenActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.listView1);
        // An adapter appears once the first page has loaded.
        waitFor(() -> lv.getAdapter() != null);
        return a;
    }

    static String nextStartedOf(Activity a, int id) {
        a.findViewById(id).performClick();
        return nextStarted(a).getComponent().getClassName();
    }
}
