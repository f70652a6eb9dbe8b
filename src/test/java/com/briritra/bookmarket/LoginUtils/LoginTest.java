/*
 * Tests phone login and registration, WeChat sign-in, the forgotten-password dialog, and how login
 * exchanges the local shelf and history with the server. submit fills fields from id and text
 * pairs, clicks a button and returns the resulting toast. newAccount and newPhone give fresh
 * server accounts and unused numbers. installWeixin, weixinGot and weixinAnswers play the WeChat
 * app through the package manager and activity starts. A WeChat test calls installWeixin first,
 * reads the request with weixinGot, then replies through weixinAnswers.
 */
package com.briritra.bookmarket.LoginUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briritra.bookmarket.AppTest;
import com.briritra.bookmarket.MainActivity;
import com.briritra.bookmarket.MyFragment;
import com.briritra.bookmarket.R;
import com.briritra.bookmarket.Utils.PreferenceUtils;
import com.example.newbiechen.ireader.model.bean.BookRecordBean;
import com.example.newbiechen.ireader.model.bean.CollBookBean;
import com.example.newbiechen.ireader.model.local.BookRepository;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    /** Types into the fields by id and clicks the button; returns the toast it shows. */
    public static String submit(Activity a, int button, Object... idText) {
        // Searches the whole decor view, so fields and buttons anywhere in the window are found.
        return submit(a.getWindow().getDecorView(), button, idText);
    }

    public static String submit(View root, int button, Object... idText) {
        // The toast is reset first so the wait below stops only on a toast from this click. idText
        // alternates view id and text, so its length must be even. A field not named keeps its
        // earlier text, which lets later calls set only what changed.
        ShadowToast.reset();
        for (int i = 0; i < idText.length; i += 2) ((EditText) root.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
        root.findViewById(button).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** A new account on the server, registered as regActivity does, with password 123456. Returns its id. */
    public static int newAccount(String phone) throws Exception {
        OkHttpClient c = new OkHttpClient();
        String base = "http://api.example/index.php?s=/Appi/Index/";
        // The registration answer is closed unread, and the login answer supplies the id. The
        // nickname takes the phone from index 7 on, so an eleven-digit number ending in 1234 gives
        // the suffix 1234.
        c.newCall(new Request.Builder().url(base + "register/").post(new FormBody.Builder().add("tel", phone)
                .add("password", "123456").add("username", "书友" + phone.substring(7)).build()).build()).execute().close();
        try (Response r = c.newCall(new Request.Builder().url(base + "login/").post(new FormBody.Builder()
                .add("username", phone).add("password", "123456").build()).build()).execute()) {
            return new JSONObject(r.body().string()).getInt("id");
        }
    }

    /** A phone number no account has yet. */
    public static String newPhone() {
        // Takes microseconds from nanoTime modulo 10^8 and pads them to eight digits. For example,
        // a remainder of 42 gives 138 followed by 00000042, eleven digits in all.
        return "138" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
    }

    /** Plays the WeChat app: installs package com.tencent.mm signed as the opensdk expects. */
    public static void installWeixin() throws Exception {
        // Reads by reflection the signature the opensdk keeps in its private static field
        // WX_APP_SIGNATURE. It then installs a com.tencent.mm package carrying that signature in
        // the shadow package manager.
        Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        f.setAccessible(true);
        PackageInfo p = new PackageInfo();
        p.packageName = "com.tencent.mm";
        p.signatures = new Signature[]{new Signature((String) f.get(null))};
        shadowOf(app().getPackageManager()).installPackage(p);
    }

    /** The request the WeChat app received: the started activity of package com.tencent.mm. */
    public static Intent weixinGot() {
        // Waits until an activity start is queued, then takes it off the queue; it must target the
        // com.tencent.mm package.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", i.getComponent().getPackageName());
        return i;
    }

    /** Plays WeChat answering the app: sends resp to <application id>.wxapi.<entry> as WeChat does, and starts the activity
     *  that the manifest gives that name. */
    public static Activity weixinAnswers(BaseResp resp, String entry) throws Exception {
        // Fills the arguments for MMessageActV2.send, aimed at the app's own wxapi entry class,
        // with resp written into the bundle and the token key added. The started intent is
        // resolved through the package manager. An alias entry gives targetActivity, otherwise the
        // activity's own name is used, and that class is built and set up.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.targetClassName = args.targetPkgName + ".wxapi." + entry;
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(app(), args);
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityInfo ai = app().getPackageManager().resolveActivity(i, 0).activityInfo;
        String cls = ai.targetActivity != null ? ai.targetActivity : ai.name;
        return Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), i).setup().get();
    }

    static List<String> shelf() {
        // Ids of every book on the repository's shelf, in the order the repository returns them.
        List<String> l = new ArrayList<>();
        for (CollBookBean b : BookRepository.getInstance().getCollBooks()) l.add(b.get_id());
        return l;
    }

    @Test
    public void loginChecksInOrderAndWrongPasswordShowsServerMessage() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The checks run in order on one screen: empty phone, an invalid number, empty password,
        // then a wrong password answered by the server. Fields not set again keep their text, so
        // the second call still has password x.
        assertEquals("手机号不能为空", submit(a, R.id.btlogin, R.id.username, "", R.id.password, "x"));
        assertEquals("手机号不正确", submit(a, R.id.btlogin, R.id.username, "13490000000"));
        assertEquals("密码不能为空", submit(a, R.id.btlogin, R.id.username, "13800138000", R.id.password, ""));
        assertEquals("密码错误", submit(a, R.id.btlogin, R.id.password, "wrong1"));
        assertEquals(0, PreferenceUtils.getInt("uid", 0));
    }

    @Test
    public void a134NumberRegistersOverTlsAndLogsIn() {
        // a number of the 134 block (not 1349); plain requests to the register host are lost, only TLS gets through
        String phone = "1340" + newPhone().substring(4);
        // With the plain-http address failed, registration must still succeed. The account must
        // then exist: a wrong password gets the server's password error, not the invalid-number
        // one.
        server.fail("http://api.bookapp.example/");
        regActivity reg = Robolectric.buildActivity(regActivity.class).setup().get();
        assertEquals("注册成功，请登录", submit(reg, R.id.btreg, R.id.tel, phone, R.id.ps, "123456", R.id.ps1, "123456", R.id.username, "书友"));
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("密码错误", submit(a, R.id.btlogin, R.id.username, phone, R.id.password, "wrong1"));
    }

    @Test
    public void registerThenLoginExchangesShelfAndHistoryAndOpensMyTab() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.reg).performClick();
        // regActivity is built from the intent the reg link started. Its checks run in order with
        // fields kept between submits: a ten-digit number, a five-character password, a mismatched
        // repeat, an empty nickname, then success.
        regActivity reg = Robolectric.buildActivity(regActivity.class, nextStarted(login)).setup().get();
        String phone = newPhone();
        assertEquals("手机号不正确", submit(reg, R.id.btreg, R.id.tel, "1380013800"));
        assertEquals("密码长度小于6位", submit(reg, R.id.btreg, R.id.tel, phone, R.id.ps, "12345"));
        assertEquals("二次密码输入不相同", submit(reg, R.id.btreg, R.id.ps, "123456", R.id.ps1, "123457"));
        assertEquals("呢称不能为空", submit(reg, R.id.btreg, R.id.ps1, "123456"));
        assertEquals("注册成功，请登录", submit(reg, R.id.btreg, R.id.username, "新书友"));
        // Success also shows a dialog with the same text, and its positive button must finish the
        // registration screen.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("注册成功，请登录", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(reg::isFinishing);

        // first device: b001 on the shelf and in the history
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The book and record are saved after MainActivity exists and before the login, and the
        // second login below must get them back from the server. The cover is stored URL-encoded
        // and must read back decoded after login.
        BookRepository.getInstance().saveCollBook(new CollBookBean("b001", "星河剑主", "北冥有鱼", "", "http%3A%2F%2Fc%2F1.png", true, 0, 0.0, "", "", 0, "", true, false));
        BookRepository.getInstance().saveBookRecord(new BookRecordBean("b001", 3, 2, "星河剑主", "北冥有鱼", "", "http%3A%2F%2Fc%2F1.png", "2024-01-01"));
        submit(login, R.id.btlogin, R.id.username, phone, R.id.password, "123456");
        waitFor(login::isFinishing);
        // Login stores uid and nickname in preferences and must leave MyFragment visible in the
        // existing MainActivity.
        assertTrue(PreferenceUtils.getInt("uid", 0) > 0);
        assertEquals("新书友", PreferenceUtils.getString("user_nicename", ""));
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MyFragment && f.isVisible()));
        assertEquals("http://c/1.png", BookRepository.getInstance().getCollBook("b001").getCover());

        // second device: only b002 here; the server's copy (both books, the history) replaces it
        BookRepository.getInstance().deleteCollBook(BookRepository.getInstance().getCollBook("b001"));
        BookRepository.getInstance().deleteBookRecord("b001");
        BookRepository.getInstance().saveCollBook(new CollBookBean("b002", "t", "a", "", "c", true, 0, 0.0, "", "", 0, "", true, false));
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submit(again, R.id.btlogin, R.id.username, phone, R.id.password, "123456");
        waitFor(again::isFinishing);
        assertTrue(shelf().containsAll(Arrays.asList("b001", "b002")));
        assertEquals(3, BookRepository.getInstance().getBookRecord("b001").getChapter());
    }

    @Test
    public void weixinIconSignsInThroughWeixin() throws Exception {
        // installWeixin must come first so that the icon sends an auth request to com.tencent.mm.
        // The request must ask for snsapi_userinfo, and the login screen finishes at once.
        installWeixin();
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.findViewById(R.id.weixin).performClick();
        SendAuth.Req req = new SendAuth.Req(weixinGot().getExtras());
        assertEquals("snsapi_userinfo", req.scope);
        assertTrue(a.isFinishing());

        // The reply carries the request's state. A cancel must finish the entry activity with the
        // cancel toast and keep uid 0. The same object is then reused with ERR_OK and a fresh
        // code, after which uid is set and the weixin preference holds wx_ plus the code.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.state = req.state;
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        waitFor(weixinAnswers(resp, "WXEntryActivity")::isFinishing);
        assertEquals("取消授权", ShadowToast.getTextOfLatestToast());
        assertEquals(0, PreferenceUtils.getInt("uid", 0));
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "L" + System.nanoTime();
        waitFor(weixinAnswers(resp, "WXEntryActivity")::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        int uid = PreferenceUtils.getInt("uid", 0);
        assertEquals("wx_" + resp.code, PreferenceUtils.getString("weixin", ""));
        // A new MainActivity's fourth tab must show the WeChat nickname built from the new uid.
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        m.findViewById(R.id.ll_tab4).performClick();
        waitFor(() -> m.findViewById(R.id.my_nickname) != null);
        assertEquals("微信用户" + uid, ((TextView) m.findViewById(R.id.my_nickname)).getText().toString());
    }

    @Test
    public void forgotPasswordShowsServiceContact() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // textView26 opens the forgotten-password dialog, whose message must begin with the
        // contact prefix.
        a.findViewById(R.id.textView26).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) d.findViewById(android.R.id.message)).getText().toString().startsWith("请联系客服微信："));
    }
}
