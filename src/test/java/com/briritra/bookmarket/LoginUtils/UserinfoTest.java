/*
 * Drives the profile screen through each edit it offers: nickname, sex, password and phone in
 * dialogs, WeChat binding, and a camera photo uploaded as the avatar, plus failing upload and load
 * requests. open sets the "uid" preference and waits until the nickname is filled, so each test
 * starts from a loaded profile. row taps a row and hands back its dialog, and LoginTest.submit
 * types into the dialog's fields, presses the button and returns the message shown. shown runs the
 * main looper in steps until the avatar picture changes.
 */
package com.briritra.bookmarket.LoginUtils;

import static com.briritra.bookmarket.LoginUtils.LoginTest.newAccount;
import static com.briritra.bookmarket.LoginUtils.LoginTest.newPhone;
import static com.briritra.bookmarket.LoginUtils.LoginTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.briritra.bookmarket.AppTest;
import com.briritra.bookmarket.R;
import com.briritra.bookmarket.Utils.PreferenceUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class UserinfoTest extends AppTest {

    static UserinfoActivity open(int uid) {
        PreferenceUtils.setInt("uid", uid);
        UserinfoActivity a = Robolectric.buildActivity(UserinfoActivity.class).setup().get();
        // A non-empty nickname means the profile request has answered.
        waitFor(() -> text(a, R.id.u_username).length() > 0);
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a row and returns the dialog it opens. */
    static Dialog row(Activity a, int id) {
        a.findViewById(id).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Unlike the helper of the same name in TaskPointsTest, this does not wait, so only a toast
     * shown during the click itself is returned, else null.
     */
    static String tap(Activity a, int id) {
        ShadowToast.reset();
        a.findViewById(id).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** What u_img shows once Picasso has put a picture other than old there (its batches wait on the clock, so the clock runs). */
    static Drawable shown(Activity a, Drawable old) {
        ImageView v = a.findViewById(R.id.u_img);
        // Passing null as old accepts the first picture that appears.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return v.getDrawable() != null && v.getDrawable() != old;
        });
        return v.getDrawable();
    }

    @Test
    public void profileLoadsAndEachEditSavesAndReloads() throws Exception {
        String phone = newPhone();
        UserinfoActivity a = open(newAccount(phone));
        // A new account gets the nickname 书友 followed by the phone number from its eighth
        // character on, sex 男 and no WeChat binding.
        assertEquals("书友" + phone.substring(7), text(a, R.id.u_username));
        assertEquals(phone, text(a, R.id.u_tel));
        assertEquals("男", text(a, R.id.u_sex));
        assertEquals("未绑定", text(a, R.id.u_weixin));

        // An empty nickname is refused and the dialog stays open, so the next submit reuses the
        // latest dialog.
        assertEquals("呢称不能为空", submit(row(a, R.id.username).getWindow().getDecorView(), R.id.bp, R.id.eUsername, ""));
        assertEquals("修改成功", submit(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.bp, R.id.eUsername, "新名字"));
        waitFor(() -> text(a, R.id.u_username).equals("新名字"));
        // A saved nickname is also written to the user_nicename preference.
        assertEquals("新名字", PreferenceUtils.getString("user_nicename", ""));

        Dialog sex = row(a, R.id.sex);
        ((RadioButton) sex.findViewById(R.id.sex_gril)).setChecked(true);
        assertEquals("修改成功", submit(sex.getWindow().getDecorView(), R.id.bp));
        // The label follows once the profile reloads.
        waitFor(() -> text(a, R.id.u_sex).equals("女"));

        // passwords go over TLS only: plain requests carrying them are lost
        server.fail("http://api.bookshop.example/index.php?s=/Appi/Index/editPassword");
        android.view.View pass = row(a, R.id.pass).getWindow().getDecorView();
        // A too-short new password is refused before anything is sent.
        assertEquals("密码长度小于6位", submit(pass, R.id.bp, R.id.ePass_old, "123456", R.id.ePass, "12345"));
        assertEquals("二次密码输入不相同", submit(pass, R.id.bp, R.id.ePass, "abcdef", R.id.ePass1, "abcdeg"));
        // This case reaches the server, which rejects 654321 as the old password.
        assertEquals("原密码不正确", submit(pass, R.id.bp, R.id.ePass_old, "654321", R.id.ePass1, "abcdef"));
        // A fresh dialog is opened for the successful change.
        pass = row(a, R.id.pass).getWindow().getDecorView();
        assertEquals("密码修改成功", submit(pass, R.id.bp, R.id.ePass_old, "123456", R.id.ePass, "abcdef", R.id.ePass1, "abcdef"));

        // A phone number is already bound, so the phone row only says so.
        assertEquals("手机号已绑定", tap(a, R.id.tel));

        // binding WeChat goes as login does: the auth request reaches the WeChat app, whose answer binds this user
        LoginTest.installWeixin();
        a.findViewById(R.id.weixin).performClick();
        SendAuth.Req req = new SendAuth.Req(LoginTest.weixinGot().getExtras());
        assertEquals("snsapi_userinfo", req.scope);
        // The profile screen finishes once the auth request is sent, as login does.
        assertTrue(a.isFinishing());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.state = req.state;
        // nanoTime keeps the code unique between runs.
        resp.code = "B" + System.nanoTime();
        // weixinAnswers hands the response to WXEntryActivity, and that activity finishing marks
        // the binding as done.
        waitFor(LoginTest.weixinAnswers(resp, "WXEntryActivity")::isFinishing);
        // A newly opened profile for the stored uid shows the binding.
        assertEquals("已绑定", text(open(PreferenceUtils.getInt("uid", 0)), R.id.u_weixin));
    }

    @Test
    public void weixinAccountBindsPhone() throws Exception {
        // newUser gives a WeChat account with no phone, hence the two labels below and the
        // refusals on password and WeChat.
        UserinfoActivity a = open(newUser());
        assertEquals("未绑定", text(a, R.id.u_tel));
        assertEquals("已绑定", text(a, R.id.u_weixin));
        assertEquals("手机号未绑定，不能修改密码", tap(a, R.id.pass));
        assertEquals("微信号已经绑定了！", tap(a, R.id.weixin));

        server.fail("http://api.bookshop.example/index.php?s=/Appi/Index/editTel");
        android.view.View tel = row(a, R.id.tel).getWindow().getDecorView();
        // A number of this length can still be refused as malformed.
        assertEquals("手机号不正确", submit(tel, R.id.bp, R.id.etel, "12345678901"));
        String phone = newPhone();
        assertEquals("密码长度小于6位", submit(tel, R.id.bp, R.id.etel, phone, R.id.ePass, "123"));
        // The number typed in the previous submit is still in its field, so this completes the
        // binding for that phone.
        assertEquals("绑定成功", submit(tel, R.id.bp, R.id.ePass, "123456", R.id.ePass1, "123456"));
        waitFor(() -> text(a, R.id.u_tel).equals(phone));
    }

    @Test
    public void cameraPhotoUploadsAsNewAvatarAndShows() throws Exception {
        UserinfoActivity a = open(newAccount(newPhone()));
        String before = PreferenceUtils.getString("avatar", "");
        Drawable first = shown(a, null);
        // The avatar dialog's camera option asks for a photo with ACTION_IMAGE_CAPTURE and waits
        // for the result.
        row(a, R.id.userimg).findViewById(R.id.item_popupwindows_camera).performClick();
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3366cc);
        // The photo comes back as the "data" extra, the thumbnail form a camera app returns.
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The avatar preference switches to an uploaded path once the upload has answered.
        waitFor(() -> PreferenceUtils.getString("avatar", "").contains("/upload/avatar_"));
        assertTrue(!before.contains("/upload/"));
        // u_img must move on from the first picture to the new one.
        shown(a, first);
    }

    @Test
    public void failedAvatarUploadAndProfileLoadCloseTheirIndicatorsAndTell() throws Exception {
        UserinfoActivity a = open(newAccount(newPhone()));
        server.fail("editUser_img");
        row(a, R.id.userimg).findViewById(R.id.item_popupwindows_camera).performClick();
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowToast.reset();
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // The dialog shown right after the result is the one open during the upload; it must be
        // closed once the failure is told.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请求错误", ShadowToast.getTextOfLatestToast());
        assertFalse(loading.isShowing());

        server.fail("getUserinfo");
        UserinfoActivity b = Robolectric.buildActivity(UserinfoActivity.class).setup().get();
        // Even when the profile request fails, the loading view hides.
        waitFor(() -> b.findViewById(R.id.loading_view).getVisibility() == android.view.View.GONE);
        assertEquals("请求错误", ShadowToast.getTextOfLatestToast());
    }
}
