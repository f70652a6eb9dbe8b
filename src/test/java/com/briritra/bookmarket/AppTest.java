package com.briritra.bookmarket;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.example.newbiechen.ireader.model.local.BookRepository;
import com.example.newbiechen.ireader.model.local.ReadSettingManager;
import com.example.newbiechen.ireader.utils.AudioUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Base of the app's tests: Robolectric, with the stand-in server started once and the JVM pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) server = StubServer.startForTests();
    }

    /** The reader's singletons outlive a test's application: each test starts with a fresh database and settings. */
    @Before
    public void freshSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{BookRepository.class, ReadSettingManager.class, AudioUtils.class}) {
            Field f = c.getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @After
    public void healServer() {
        server.heal();
    }

    /** Runs the main looper until cond holds, giving worker threads (the network) time; the looper's clock
     *  moves on with the time that passes, so delayed messages run as they would. */
    protected static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The next activity that the app started, after waiting for it to be asked for. */
    protected static Intent nextStarted(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** A finger drag over v by dy pixels (down, then up): a pull (dy > 0) or a push toward the end (dy < 0). */
    protected static void drag(android.view.View v, float dy) {
        long t = android.os.SystemClock.uptimeMillis();
        float y = dy > 0 ? 10 : 10 - dy;
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 5; i++)
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE, 10, y + dy * i / 5, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, 10, y + dy, 0));
    }

    /** Signs in a new user of the stand-in server (a first WeChat login makes one), with no coins and nothing bought,
     *  and stores its uid as LoginActivity does. */
    protected static int newUser() throws Exception {
        String json = com.briritra.bookmarket.ChapterUtils.Common.postGetJson(
                "http://api.bookshop.example/index.php?s=/Appi/Index/wxreg/code/t" + System.nanoTime() + "/channel/test", "");
        int uid = new org.json.JSONObject(json).getInt("id");
        com.briritra.bookmarket.Utils.PreferenceUtils.setInt("uid", uid);
        return uid;
    }

    protected static android.content.Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
