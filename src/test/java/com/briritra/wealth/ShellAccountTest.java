/*
 * Robolectric tests of the account screens, driven through their views: login, the start of WeChat
 * sign-in, registration and password reset. Helpers type into fields, click views and read the
 * latest toast. smsCode runs the shared captcha-and-SMS step on Register and on Retrieve, which
 * lay out the same controls under different ids. Each run registers a phone number built from
 * System.nanoTime, so repeated runs against the same server are unlikely to reuse an account.
 */
package com.briritra.wealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.briritra.wealth.activity.Login;
import com.briritra.wealth.activity.MainActivity;
import com.briritra.wealth.activity.Register;
import com.briritra.wealth.activity.Retrieve;
import com.briritra.wealth.util.CodeUtils;
import com.briritra.wealth.util.HttpUtils;
import com.briritra.wealth.util.SPUtils;
import com.briritra.wxtt.Define;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class ShellAccountTest extends ShellTest {

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void loginChecksThenStoresTheLoginOrAsksWeChat() throws Exception {
        Login l = Robolectric.buildActivity(Login.class).setup().get();
        // Seven digits are rejected at once with the phone-number toast.
        type(l, R.id.login_edPhone, "1380013");
        click(l, R.id.login_btn);
        assertEquals("请输入正确的手机号码", toast());
        type(l, R.id.login_edPhone, "13800138000");
        type(l, R.id.login_edPassword, "");
        click(l, R.id.login_btn);
        assertEquals("密码不能为空", toast());
        type(l, R.id.login_edPassword, "000000");
        click(l, R.id.login_btn);
        // The wrong-password toast comes later than the click, so it is waited for.
        waitFor(() -> "密码错误".equals(toast()));
        type(l, R.id.login_edPassword, "123456");
        click(l, R.id.login_btn);
        // The correct password opens MainActivity, finishes Login, and stores the uid and cookie
        // both in the app and in SPUtils preferences.
        assertEquals(MainActivity.class.getName(), nextStarted(l).getComponent().getClassName());
        assertEquals("登录成功", toast());
        assertTrue(l.isFinishing());
        MyApplication app = MyApplication.getInstance();
        assertEquals("1", app.getUid());
        assertEquals("1", SPUtils.get(l, "uid", ""));
        assertEquals(app.getCookie(), SPUtils.get(l, "cookie", ""));
        // The stored cookie must work for a logged-in request: entering group 1 returns "s":"1".
        assertTrue(HttpUtils.requestByGet(Define.RED_ENTER_URL + "?gid=1", app.getCookie()).contains("\"s\":\"1\""));

        Login w = Robolectric.buildActivity(Login.class).setup().get();
        // Without a WeChat package the button only shows a toast. After install registers
        // com.tencent.mm with a launcher activity, the click starts the auth request carrying the
        // state "wechat_sdk_login".
        click(w, R.id.login_ivWeixin);
        assertEquals("请先安装微信", toast());
        install("com.tencent.mm");
        click(w, R.id.login_ivWeixin);
        assertEquals("wechat_sdk_login", shadowOf(app).getNextStartedActivity().getStringExtra(SendAuth.EXTRA_STATE));
    }

    /** Fills the captcha and asks for the SMS code; returns the code the server sent. */
    static String smsCode(Activity a, int phoneId, int imageId, int buttonId, String phone) {
        type(a, phoneId, phone);
        // A "-" captcha must give the captcha-error toast and send nothing.
        type(a, imageId, "-");
        click(a, buttonId);
        assertEquals("图片验证码输入错误", toast());
        // The captcha the image shows comes from the CodeUtils singleton and is typed in upper
        // case.
        type(a, imageId, CodeUtils.getInstance().getCode().toUpperCase());
        click(a, buttonId);
        Button b = a.findViewById(buttonId);
        // One second in, the button shows its countdown and takes no clicks; sixty seconds later
        // it is back to its first label and clickable.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(b.getText().toString().startsWith("再次获取验证码("));
        assertFalse(b.isClickable());
        waitFor(() -> ("验证码已发送到 " + phone).equals(toast()));
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("获取验证码", b.getText().toString());
        assertTrue(b.isClickable());
        // The code the server recorded as sent to this phone.
        return server.smsFor(phone);
    }

    @Test
    public void registerWithCaptchaAndSmsThenResetThePassword() {
        // "139" plus nanoTime modulo 10^8, padded to eight digits, makes an 11-digit number; e.g.
        // a nanoTime ending in 00012345 gives 13900012345.
        String phone = "139" + String.format("%08d", System.nanoTime() % 100000000);
        Register r = Robolectric.buildActivity(Register.class).setup().get();
        String code = smsCode(r, R.id.register_edPhone, R.id.register_edImageCode, R.id.register_btnCode, phone);
        type(r, R.id.register_edConfirmCode, "12");
        click(r, R.id.register_btn);
        assertEquals("您输入的短信验证码不正确", toast());
        type(r, R.id.register_edConfirmCode, code);
        // The password holds +, & and %, which have special meaning in a form body; the later
        // login with it shows it reaches the server intact.
        type(r, R.id.register_edPassword, "du+shu&8%");
        type(r, R.id.register_edConfirmPassword, "secret2");
        click(r, R.id.register_btn);
        assertEquals("两次输入的密码不一致", toast());
        type(r, R.id.register_edConfirmPassword, "du+shu&8%");
        click(r, R.id.register_btn);
        assertEquals(MainActivity.class.getName(), nextStarted(r).getComponent().getClassName());
        assertEquals("注册成功", toast());
        // Register also sets result code 1 for its caller and stores the phone as the username.
        assertEquals(1, shadowOf(r).getResultCode());
        assertEquals(phone, SPUtils.get(r, "username", ""));
        Login l = Robolectric.buildActivity(Login.class).setup().get();
        type(l, R.id.login_edPhone, phone);
        type(l, R.id.login_edPassword, "du+shu&8%");
        click(l, R.id.login_btn);
        waitFor(l::isFinishing);
        assertEquals("登录成功", toast());

        Retrieve t = Robolectric.buildActivity(Retrieve.class).setup().get();
        code = smsCode(t, R.id.retrieve_edPhone, R.id.retrieve_edImageCode, R.id.retrieve_btnCode, phone);
        type(t, R.id.retrieve_edConfirmCode, code);
        click(t, R.id.retrieve_btn);
        waitFor(t::isFinishing);
        assertEquals("新密码已通过短信发送到您的手机", toast());
        // After the reset, the server's latest SMS to this phone holds the new password, which
        // must log in.
        assertTrue(HttpUtils.requestByPost(Define.LOGIN_URL, "username=" + phone + "&password=" + server.smsFor(phone)).contains("登录成功"));
    }
}
