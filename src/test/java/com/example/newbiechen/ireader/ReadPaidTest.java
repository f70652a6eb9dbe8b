/*
 * Walks a paid chapter through login, top-up and purchase. The reader opens VIP_004 at chapter
 * index 1, and moving on to the paid third chapter shows a notice and starts the login screen. A
 * new user is then created, and a paid top-up order is confirmed on the server. Once the reader is
 * resumed and its table of contents reloaded, the paid chapter starts the buy screen with linkid
 * VIP_004-3; after the purchase, the chapter text shows.
 */
package com.example.newbiechen.ireader;

import static com.example.newbiechen.ireader.ReadActivityTest.book;
import static com.example.newbiechen.ireader.ReadActivityTest.page;
import static com.example.newbiechen.ireader.ReadActivityTest.waitChapter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briritra.bookmarket.AppTest;
import com.briritra.bookmarket.ChapterUtils.Common;
import com.briritra.bookmarket.LoginUtils.LoginActivity;
import com.briritra.bookmarket.MainActivity;
import com.briritra.bookmarket.PayUtils.BuyActivity;
import com.example.newbiechen.ireader.ui.activity.ReadActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ReadPaidTest extends AppTest {

    @Test
    public void paidChapterAsksLoginThenBuyAndReadsOnceBought() throws Exception {
        // The login and buy intents are read through this MainActivity, not through the reader.
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // opened at chapter 2 as the table of contents opens it
        Intent i = new Intent(app(), ReadActivity.class).putExtra("extra_coll_book", book("VIP_004", "恋恋星光"))
                .putExtra("extra_chapter", 1);
        ActivityController<ReadActivity> rc = Robolectric.buildActivity(ReadActivity.class, i).setup();
        ReadActivity a = rc.get();
        waitChapter(a, "第二章 片场");
        a.findViewById(R.id.read_tv_next_chapter).performClick();
        assertTrue(page(a).startsWith("第三章 星光　　本章为付费章节"));
        assertEquals(LoginActivity.class.getName(), nextStarted(m).getComponent().getClassName());

        // logged in, coins topped up (a paid top-up order), back in the reader
        int uid = newUser();
        // The top-up names the new user and a money value of 10; that user's latest order is then
        // confirmed as paid on the server.
        Common.postGetJson("http://api.paysite.example/index.php?s=/Appi/Index/dopay_ok/uid/" + uid + "/money/10/z_type/3/type/2", "");
        assertTrue(server.confirmPaid(server.lastOrderOf(uid)));
        ListView chapters = a.findViewById(R.id.read_iv_category);
        // After a resume the contents list gets a new adapter instance, which shows the reload is
        // done; the page still shows the paid notice until the chapter is opened again.
        ListAdapter old = chapters.getAdapter();
        rc.pause().resume();
        waitFor(() -> chapters.getAdapter() != old);
        assertTrue(page(a).startsWith("第三章 星光　　本章为付费章节"));
        a.findViewById(R.id.read_tv_pre_chapter).performClick();
        waitChapter(a, "第二章 片场");
        a.findViewById(R.id.read_tv_next_chapter).performClick();
        Intent buy = nextStarted(m);
        assertEquals(BuyActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("VIP_004-3", buy.getStringExtra("linkid"));

        // The reader is paused while BuyActivity is in front and resumed once it finishes, after
        // which chapter three shows its text.
        rc.pause();
        BuyActivity b = Robolectric.buildActivity(BuyActivity.class, buy).setup().get();
        TextView bp = b.findViewById(com.briritra.bookmarket.R.id.bp);
        // The buy button is clicked only once its label reads the buy-now text.
        waitFor(() -> bp.getText().toString().equals("立刻购买"));
        bp.performClick();
        waitFor(b::isFinishing);
        rc.resume();
        waitChapter(a, "第三章 星光");
    }
}
