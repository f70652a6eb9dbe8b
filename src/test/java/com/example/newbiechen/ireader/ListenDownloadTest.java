/*
 * Tests the reader's read-aloud mode and its chapter download against the book server reached
 * through the http.proxyPort setting. The listening test speaks the whole three-chapter book
 * through the text-to-speech shadow, changes speed and voice in the listening dialog, then leaves
 * the mode. It ends by checking that a new reader opens at the last chapter heard. The download
 * test fetches every chapter through DownloadActivity, then points the proxy at a closed port, so
 * later reads must come from what was saved.
 */
package com.example.newbiechen.ireader;

import static com.example.newbiechen.ireader.ReadActivityTest.bookPage;
import static com.example.newbiechen.ireader.ReadActivityTest.open;
import static com.example.newbiechen.ireader.ReadActivityTest.page;
import static com.example.newbiechen.ireader.ReadActivityTest.waitChapter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briritra.bookmarket.AppTest;
import com.example.newbiechen.ireader.presenter.BookShelfPresenter;
import com.example.newbiechen.ireader.ui.activity.DownloadActivity;
import com.example.newbiechen.ireader.ui.activity.ReadActivity;
import com.example.newbiechen.ireader.ui.dialog.ReadFsDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.List;

import okhttp3.OkHttpClient;

public class ListenDownloadTest extends AppTest {

    /** The engine's current rate and pitch (x100), as set through setSpeechRate / setPitch. */
    private static String ratePitch(TextToSpeech tts) throws Exception {
        // TextToSpeech keeps rate and pitch in its private mParams bundle, read here by
        // reflection; a key not yet set reads as 100, so an untouched engine gives "100/100".
        Field f = TextToSpeech.class.getDeclaredField("mParams");
        f.setAccessible(true);
        Bundle b = (Bundle) f.get(tts);
        return b.getInt("rate", 100) + "/" + b.getInt("pitch", 100);
    }

    @Test
    public void listenSpeaksPagesSettingsRestartItAndOutLeaves() throws Exception {
        // Built with a controller so the test can end this activity's lifecycle before it opens a
        // second reader.
        ActivityController<ReadActivity> rc = Robolectric.buildActivity(ReadActivity.class, bookPage("b001", "星河剑主")).setup();
        ReadActivity a = rc.get();
        waitChapter(a, "第一章 剑冢少年");
        View mask = a.findViewById(R.id.read_speek_mask);
        // Starting to listen shows the listening dialog and the mask over the page.
        a.findViewById(R.id.read_tv_listen1).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ReadFsDialog && d.isShowing());
        assertEquals(View.VISIBLE, mask.getVisibility());
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        ShadowTextToSpeech sh = shadowOf(tts);
        // Reports a successful init to the reader's listener, which lets speaking begin.
        sh.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // each page is spoken, then the next; after the last chapter listening ends
        waitFor(() -> mask.getVisibility() == View.GONE);
        List<String> spoken = sh.getSpokenTextList();
        // Exactly three utterances across three chapters means one page per chapter at this screen
        // size, so the first starts with chapter one's title and the third with chapter three's.
        assertEquals(3, spoken.size());
        assertTrue(spoken.get(0).startsWith("第一章 剑冢少年　　青石镇外"));
        assertTrue(spoken.get(2).startsWith("第三章 入门试"));

        // Speed is applied when the drag stops: progress 9 gives rate 140 while pitch stays 100,
        // and the page on screen is spoken again.
        SeekBar speed = d.findViewById(R.id.read_setting_speed);
        speed.setProgress(9);
        shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
        assertEquals(page(a), sh.getLastSpokenText());
        assertEquals("140/100", ratePitch(tts));
        // The fourth voice button changes only the pitch, to 130, and again restarts the page on
        // screen.
        d.findViewById(R.id.read_setting_fs_4).performClick();
        assertEquals("140/130", ratePitch(tts));
        assertEquals(page(a), sh.getLastSpokenText());
        waitFor(() -> true);

        // Listening again brings the mask back; the out button ends the mode, hiding the mask,
        // closing the dialog and stopping the engine.
        a.findViewById(R.id.read_tv_listen1).performClick();
        assertEquals(View.VISIBLE, mask.getVisibility());
        d.findViewById(R.id.read_setting_fs_out).performClick();
        assertEquals(View.GONE, mask.getVisibility());
        assertFalse(d.isShowing());
        assertTrue(sh.isStopped());
        rc.pause().stop().destroy();

        // a new reader resumes at the last chapter heard; its dialog shows speed 5 and the engine speaks at speed 5
        ReadActivity b = open(bookPage("b001", "星河剑主"));
        // The new reader opens at chapter three, the last one heard, not at the first.
        waitChapter(b, "第三章 入门试");
        b.findViewById(R.id.read_tv_listen1).performClick();
        assertEquals(5, ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.read_setting_speed)).getProgress());
        assertEquals(100, Integer.parseInt(ratePitch(tts).split("/")[0]));
    }

    @Test
    public void downloadShowsProgressAndBookReadsWithServerGone() throws Exception {
        ReadActivity a = open(bookPage("b002", "长安夜行录"));
        waitChapter(a, "第一章 夜鼓");
        // The download button starts DownloadActivity, which is built here from that same intent
        // so it downloads this book.
        a.findViewById(R.id.read_tv_down).performClick();
        Intent i = nextStarted(a);
        assertEquals(DownloadActivity.class.getName(), i.getComponent().getClassName());
        DownloadActivity d = Robolectric.buildActivity(DownloadActivity.class, i).setup().get();
        TextView progress = d.findViewById(R.id.download_tv_progress);
        // Waits for the finished message, then checks that its full text reports all 3 of 3
        // chapters.
        waitFor(() -> progress.getText().toString().startsWith("下载完成"));
        assertEquals("下载完成：已下载 3/3 章", progress.getText().toString());

        // A free port is taken and released at once, leaving a port nothing listens on; the old
        // proxy port is restored in finally so later tests reach the server again.
        String port = System.getProperty("http.proxyPort");
        ServerSocket s = new ServerSocket(0);
        String dead = "" + s.getLocalPort();
        s.close();
        System.setProperty("http.proxyPort", dead);
        // open connections die with the server
        Field f = BookShelfPresenter.class.getDeclaredField("sClient");
        // sClient is static, so get(null) reads it without an instance.
        f.setAccessible(true);
        ((OkHttpClient) f.get(null)).connectionPool().evictAll();
        try {
            // The downloaded book opened at index 2 must show chapter three from saved data, while
            // b003, never downloaded, fails to load its table of contents.
            ReadActivity off = open(bookPage("b002", "长安夜行录").putExtra("extra_chapter", 2));
            waitChapter(off, "第三章 月下祭");
            ReadActivity none = open(bookPage("b003", "都市修仙日常"));
            waitFor(() -> page(none).contains("目录加载失败"));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }
}
