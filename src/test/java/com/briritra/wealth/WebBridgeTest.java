/*
 * Drives JumpActivity's page-to-app bridge: each test calls methods on the "app" object and checks
 * what the activity does in response. The checked effects are the next started intent, the latest
 * toast or dialog, files, preferences, cookies and the web view's loaded URL. A fresh activity is
 * built before each test and shared by the helpers, so each call's intent is taken with
 * nextStarted before the next call. Where a method needs another package, install sits between two
 * identical calls, so the method is checked both without and with that package.
 */
package com.briritra.wealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.briritra.wealth.activity.GameFullScreen;
import com.briritra.wealth.activity.JumpActivity;
import com.briritra.wealth.activity.Login;
import com.briritra.wealth.activity.RedList;
import com.briritra.wealth.activity.RedPacket;
import com.briritra.wealth.activity.VideoFullScreen;
import com.briritra.wealth.util.SPUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WebBridgeTest extends ShellTest {
    /**
     * The activity under test, rebuilt through setup (create, start, resume) before every test.
     */
    JumpActivity j;

    @Before
    public void open() {
        j = Robolectric.buildActivity(JumpActivity.class).setup().get();
    }

    /**
     * Forwards to js with the activity, the object name "app", the method name and its arguments;
     * the result is what the bridge method returned, as the joinQQGroup check compares it with
     * true.
     */
    Object app(String method, Object... args) throws Exception {
        return js(j, "app", method, args);
    }

    /**
     * Works only for explicit intents: a started intent with no component makes getComponent
     * return null and this call throw.
     */
    String started() {
        return nextStarted(j).getComponent().getClassName();
    }

    @Test
    public void pageOpensTheShellScreensAndOtherApps() throws Exception {
        // Screens inside the app open through explicit intents; video, fullweb and redRoom hand
        // their arguments on as the url, type, id and title extras.
        app("enterRed");
        assertEquals(RedList.class.getName(), started());
        app("login");
        assertEquals(Login.class.getName(), started());
        app("video", "http://api.example/v/1.mp4");
        Intent v = nextStarted(j);
        assertEquals(VideoFullScreen.class.getName(), v.getComponent().getClassName());
        assertEquals("http://api.example/v/1.mp4", v.getStringExtra("url"));
        app("fullweb", "http://api.example/game/", "1");
        Intent g = nextStarted(j);
        assertEquals(GameFullScreen.class.getName(), g.getComponent().getClassName());
        assertEquals("1", g.getStringExtra("type"));
        app("redRoom", "1", "新手红包群");
        Intent r = nextStarted(j);
        assertEquals(RedPacket.class.getName(), r.getComponent().getClassName());
        assertEquals("1", r.getStringExtra("id"));
        assertEquals("新手红包群", r.getStringExtra("title"));

        // joinQQGroup returns true and starts a view intent whose data begins with the
        // mqqopensdkapi scheme.
        assertEquals(true, app("joinQQGroup", "k1"));
        assertTrue(nextStarted(j).getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
        // Without com.tencent.mtt the intent names no component, so the system picks the handler;
        // once installed, the intent names com.tencent.mtt.MainActivity directly.
        app("enterBrowser", "http://portal.example/a", "qq");
        assertNull(nextStarted(j).getComponent());
        install("com.tencent.mtt");
        app("enterBrowser", "http://portal.example/a", "qq");
        assertEquals("com.tencent.mtt.MainActivity", started());
        // While com.tencent.mm is absent enterWX only shows an install toast; once installed it
        // launches an activity in that package.
        app("enterWX");
        assertEquals("请先安装微信...", ShadowToast.getTextOfLatestToast());
        install("com.tencent.mm");
        app("enterWX");
        assertEquals("com.tencent.mm", nextStarted(j).getComponent().getPackageName());
    }

    @Test
    public void alertClipboardCacheSavedLoginAndPicture() throws Exception {
        // The message is shown with two leading tabs, and the positive button dismisses the
        // dialog.
        app("alert", "余额不足");
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("\t\t余额不足", ((TextView) d.findViewById(R.id.customDialog_tvMessage)).getText().toString());
        d.findViewById(R.id.customDialog_btnPositive).performClick();
        assertFalse(d.isShowing());

        // The text becomes the first clipboard item, and a toast confirms the copy.
        app("pasteInfo", "邀请码 8");
        assertEquals("邀请码 8", ((ClipboardManager) j.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        assertEquals("复制信息到剪切板成功！", ShadowToast.getTextOfLatestToast());

        // One file sits at the top of the cache directory and one under nested folders, so
        // clearCache is checked to delete files below subfolders as well.
        File cached = new File(j.getCacheDir(), "page.tmp");
        assertTrue(cached.createNewFile());
        File inFolder = new File(j.getCacheDir(), "WebView/Cache/page.tmp");
        assertTrue(inFolder.getParentFile().mkdirs() && inFolder.createNewFile());
        app("clearCache");
        assertFalse(cached.exists());
        assertFalse(inFolder.exists());

        // The user name goes to preferences, while password and cookie go to the application
        // object; the cookie must also reach CookieManager for the api.example host.
        app("saveConfig", "13800138000", "123456", "ZJC77w_checklogin=abc");
        assertEquals("13800138000", SPUtils.get(j, "username", ""));
        assertEquals("123456", MyApplication.getInstance().getPassword());
        assertEquals("ZJC77w_checklogin=abc", MyApplication.getInstance().getCookie());
        assertTrue(CookieManager.getInstance().getCookie("http://api.example/").contains("ZJC77w_checklogin=abc"));

        // The picture is written under external storage in a wealth folder, here as poster.png,
        // and must not be empty.
        app("savePic", "http://api.example/appapi/img/poster.png");
        assertTrue(new File(Environment.getExternalStorageDirectory(), "wealth/poster.png").length() > 0);
        assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareNeedsTheTargetApp() throws Exception {
        // With com.tencent.mm absent this share ends in an install toast.
        app("toshare", "书轩阁", "http://portal.example/", "", "好书", "0", "0");
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        install("com.tencent.mm");
        // Installed but without WX_SHARE_PACKET and WX_SHARE_ID in preferences, the share fails
        // with an error toast; once both are stored it starts an activity in that package.
        app("toshare", "书轩阁", "http://portal.example/", "", "好书", "0", "1");
        assertEquals("分享出错了!", ShadowToast.getTextOfLatestToast());
        SPUtils.put(j, "WX_SHARE_PACKET", "com.tencent.mm");
        SPUtils.put(j, "WX_SHARE_ID", "wx_share_id");
        app("toshare", "书轩阁", "http://portal.example/", "", "好书", "0", "1");
        assertEquals("com.tencent.mm", nextStarted(j).getComponent().getPackageName());

        // This variant needs com.tencent.mobileqq: without it only a toast appears, and with it
        // the started intent wraps, in EXTRA_INTENT, a call to that package's JumpActivity with
        // the title as text.
        app("toshare", "书轩阁", "http://portal.example/", "", "好书", "1", "2");
        assertEquals("请先安装QQ", ShadowToast.getTextOfLatestToast());
        install("com.tencent.mobileqq");
        app("toshare", "书轩阁", "http://portal.example/", "", "好书", "1", "2");
        Intent qq = nextStarted(j).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.tencent.mobileqq.activity.JumpActivity", qq.getComponent().getClassName());
        assertEquals("书轩阁", qq.getStringExtra(Intent.EXTRA_TEXT));
        // Once com.UCMobile is also installed, the same call goes to that package instead, opening
        // a share.php URL on api.example with y=2.
        install("com.UCMobile");
        app("toshare", "书轩阁", "http://portal.example/", "", "好书", "1", "2");
        Intent uc = nextStarted(j);
        assertEquals("com.UCMobile.main.UCMobile", uc.getComponent().getClassName());
        assertTrue(uc.getDataString().startsWith("http://api.example/appapi/share.php?uc=&y=2&t="));
    }

    @Test
    public void payEndsUnpaidAndBindAndPageNavigation() throws Exception {
        // The nanoTime suffix gives each run its own order number. The payment ends unpaid, and
        // the activity reports this to the page by loading javascript:dopay_ok(0), so the test
        // waits for that URL instead of checking at once.
        app("pay", "ALIPAY", "T" + System.nanoTime(), "10", "充值");
        waitFor(() -> "javascript:dopay_ok(0)".equals(shadowOf(web(j)).getLastLoadedUrl()));

        // bindWX starts the auth request only with com.tencent.mm installed, and the request
        // carries the wechat_sdk_bind state.
        app("bindWX");
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        install("com.tencent.mm");
        app("bindWX");
        assertEquals("wechat_sdk_bind", nextStarted(j).getStringExtra(SendAuth.EXTRA_STATE));

        // canGoBack is forced true so pageGoback has a page to return to; the go-back call and the
        // closing of the activity are both waited for.
        shadowOf(web(j)).setCanGoBack(true);
        app("pageGoback");
        waitFor(() -> shadowOf(web(j)).getGoBackInvocations() == 1);
        app("pageClose");
        waitFor(() -> j.isFinishing());
    }
}
