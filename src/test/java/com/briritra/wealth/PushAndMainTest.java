/*
 * Robolectric tests of how a push notification click reaches the pushed page, and of what
 * MainActivity does when it starts. Each push test delivers a UMessage that carries only a URL
 * through PushAgent. It then follows the started intents one activity at a time, building each
 * next activity from the intent the previous one started. Whether the app counts as in front is
 * set through the shadow ActivityManager's process list. That setting decides between starting
 * JumpActivity directly and going through Welcome and MainActivity. The main-screen tests also use
 * the test server, for the device token and for the release on offer.
 */
package com.briritra.wealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.briritra.bookmarket.AppTest;
import com.briritra.wealth.activity.JumpActivity;
import com.briritra.wealth.activity.MainActivity;
import com.briritra.wealth.activity.Welcome;
import com.briritra.wealth.model.DownloadService;
import com.briritra.wealth.util.SPUtils;
import com.briritra.wxtt.Define;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class PushAndMainTest extends AppTest {
    static final String URL = "http://portal.example/?from=push";

    /**
     * Simulates the user tapping a notification whose only payload is the URL; whatever the click
     * handler starts can then be read from the application shadow.
     */
    static void clickPush(String url) {
        UMessage m = new UMessage();
        m.url = url;
        PushAgent.getInstance(app()).deliverNotificationClick(m);
    }

    /**
     * The URL that JumpActivity last handed to its WebView, which is how the tests check that the
     * pushed page was opened.
     */
    static String loaded(JumpActivity j) {
        return shadowOf((WebView) j.findViewById(R.id.jump_webView)).getLastLoadedUrl();
    }

    @Test
    public void pushInFrontOpensThePushedPageOnlyWhenLoggedIn() {
        MyApplication a = (MyApplication) app();
        clickPush(URL);
        // With no uid set, the click is dropped and nothing is started.
        assertNull(shadowOf(a).getNextStartedActivity());
        a.setUid("1");
        // After a uid is set, the same click starts JumpActivity.
        clickPush(URL);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(JumpActivity.class.getName(), i.getComponent().getClassName());
        // Building JumpActivity from the started intent shows that the URL travels in the intent
        // and is loaded on setup.
        assertEquals(URL, loaded(Robolectric.buildActivity(JumpActivity.class, i).setup().get()));
    }

    @Test
    public void pushInBackgroundGoesThroughWelcomeAndMainToThePushedPage() {
        shadowOf(MyApplication.getInstance()).grantPermissions(android.Manifest.permission.CAMERA);
        // A single process entry with the app's package and background importance makes the app
        // look not in front, so the click goes through Welcome instead of straight to
        // JumpActivity.
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), 1, null);
        p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
        clickPush(URL);
        Intent w = shadowOf(MyApplication.getInstance()).getNextStartedActivity();
        assertEquals(Welcome.class.getName(), w.getComponent().getClassName());
        Welcome welcome = Robolectric.buildActivity(Welcome.class, w).setup().get();
        // Runs whatever Welcome has queued on the main looper within two seconds before its next
        // started activity is read.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(welcome)).setup().get();
        // MainActivity, started from Welcome's intent, must itself start JumpActivity with the
        // pushed URL under the "url" extra.
        Intent j = nextStarted(main);
        assertEquals(URL, j.getStringExtra("url"));
        assertEquals(URL, loaded(Robolectric.buildActivity(JumpActivity.class, j).setup().get()));
        // the pushed link is opened once
        assertNull(shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getNextStartedActivity());
    }

    @Test
    public void mainShowsTitleBarAndHomePageAndSendsTheDeviceTokenOnceADay() {
        ((MyApplication) app()).setUid("1");
        // Built after a uid is set, so the screen runs as it would for a logged-in user.
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = m.findViewById(R.id.main_tvTitle);
        assertEquals(Define.APP_TITLE, title.getText().toString());
        // The title bar is styled from Define constants, which are compared after Color.parseColor
        // turns them into ARGB ints.
        assertEquals(Color.parseColor(Define.APP_TITLE_CORLOR), title.getCurrentTextColor());
        assertEquals(Color.parseColor(Define.APP_TITLE_BG), ((ColorDrawable) m.findViewById(R.id.main_nav).getBackground()).getColor());
        assertEquals(Define.HOME_URL, shadowOf((WebView) m.findViewById(R.id.fragment1_webView)).getLastLoadedUrl());

        String token = PushAgent.getInstance(m).getRegistrationId();
        // The time of the last token send, or 0 if none has been stored yet; later starts are
        // judged against it.
        long sent = (Long) SPUtils.get(m, "tokenTime", 0L);
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        // The token must reach the server's record for user "1" before the once-a-day checks below
        // mean anything.
        waitFor(() -> token.equals(server.userField("1", "devToken")));
        // A second start within the same day must leave tokenTime unchanged, so no new send
        // happened.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(sent, SPUtils.get(m, "tokenTime", 0L));
        // Backdates the last send by 25 hours (90,000,000 ms), past one day, so the next start
        // sends again and rewrites tokenTime to a time at or after the original.
        SPUtils.put(m, "tokenTime", sent - 25 * 3600 * 1000L);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue((Long) SPUtils.get(m, "tokenTime", 0L) >= sent);
    }

    @Test
    public void mainOffersANewerVersionAndBackNeedsTwoPresses() {
        // The server offers release 2, version 1.1.0; the finally block puts release 1 back so
        // later tests see no update, even if this setup fails.
        server.release(2, "1.1.0");
        MainActivity m;
        try {
            m = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
        } finally {
            server.release(1, "1.0.0");
        }
        // The update button is the dialog's negative-id button.
        Button update = ShadowDialog.getLatestDialog().findViewById(R.id.customDialog_btnNegative);
        assertEquals("立即更新", update.getText().toString());
        update.performClick();
        // The click starts DownloadService, not an activity, with the APK URL as its "url" extra.
        Intent s = shadowOf(MyApplication.getInstance()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), s.getComponent().getClassName());
        assertEquals("https://xs.bookstore.example/app/bookmarket.apk", s.getStringExtra("url"));
        // Runs the service's create and one start command (flags 0, start id 1) so the download
        // actually begins.
        DownloadService d = Robolectric.buildService(DownloadService.class, s).create().startCommand(0, 1).get();
        waitFor(() -> { // the installer, once the apk is down
            Intent i = shadowOf(d).getNextStartedActivity();
            return i != null && "application/vnd.android.package-archive".equals(i.getType());
        });

        // A single back press only shows the press-again toast and leaves the activity running.
        m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(m.isFinishing());
    }
}
