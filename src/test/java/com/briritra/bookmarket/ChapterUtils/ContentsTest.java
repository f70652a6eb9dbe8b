/*
 * Checks the chapter contents screen reached from a book page: how rows are marked, what a tap on
 * a row opens, and how the list reloads after a return to the screen or a pull to refresh. openToc
 * and tocFrom both open the book page through ChapterActivityTest.open, tap its contents button
 * and build the screen from the started intent. tocFrom returns the controller so tests can pause
 * and resume the screen.
 */
package com.briritra.bookmarket.ChapterUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briritra.bookmarket.AppTest;
import com.briritra.bookmarket.LoginUtils.LoginActivity;
import com.briritra.bookmarket.PayUtils.BuyActivity;
import com.briritra.bookmarket.R;
import com.briritra.bookmarket.Utils.PreferenceUtils;
import com.example.newbiechen.ireader.model.bean.CollBookBean;
import com.example.newbiechen.ireader.ui.activity.ReadActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ContentsTest extends AppTest {

    /** The book page's 目录, as a user opens it. */
    static ContentsActivity openToc(String id) {
        ChapterActivity book = ChapterActivityTest.open(id);
        book.findViewById(R.id.mulu).performClick();
        Intent i = nextStarted(book);
        ContentsActivity a = org.robolectric.Robolectric.buildActivity(ContentsActivity.class, i).setup().get();
        ListView lv = (ListView) a.findViewById(R.id.listView1);
        waitFor(() -> lv.getAdapter() != null);
        return a;
    }

    /**
     * Building the row afresh each time means it reflects the adapter's current data, not an older
     * view.
     */
    static View row(ContentsActivity a, int i) {
        ListView lv = (ListView) a.findViewById(R.id.listView1);
        return lv.getAdapter().getView(i, null, lv);
    }

    static Intent clickRow(ContentsActivity a, int i) {
        ListView lv = (ListView) a.findViewById(R.id.listView1);
        lv.performItemClick(row(a, i), i, i);
        return nextStarted(a);
    }

    @Test
    public void chaptersShowWithPaidMarkedAndOrderToggles() {
        ContentsActivity a = openToc("VIP_001");
        assertEquals("青云山下", ((TextView) a.findViewById(R.id.title)).getText().toString());
        ListView lv = (ListView) a.findViewById(R.id.listView1);
        // VIP_001 has four chapters. The image on rows 2 and 3 is the paid mark, and row 1 has
        // none.
        assertEquals(4, lv.getAdapter().getCount());
        assertEquals("第一章 小酒馆", ((TextView) row(a, 0).findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, row(a, 1).findViewById(R.id.fruit_image).getVisibility());
        assertEquals(View.VISIBLE, row(a, 2).findViewById(R.id.fruit_image).getVisibility());
        assertEquals(View.VISIBLE, row(a, 3).findViewById(R.id.fruit_image).getVisibility());

        // bt1 reverses the order, which puts the fourth chapter first.
        a.findViewById(R.id.bt1).performClick();
        assertEquals("第四章 第一剑", ((TextView) row(a, 0).findViewById(R.id.title)).getText().toString());
        // after the toggle the last row is chapter 0, and it opens there
        Intent i = clickRow(a, 3);
        assertEquals(0, i.getIntExtra(ReadActivity.EXTRA_CHAPTER, -1));
        // A second toggle restores the original order.
        a.findViewById(R.id.bt1).performClick();
        assertEquals("第一章 小酒馆", ((TextView) row(a, 0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void freeChapterOpensReaderAtThatChapter() {
        ContentsActivity a = openToc("b004");
        Intent i = clickRow(a, 1);
        assertEquals(ReadActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra(ReadActivity.EXTRA_CHAPTER, -1));
        CollBookBean book = (CollBookBean) i.getSerializableExtra(ReadActivity.EXTRA_COLL_BOOK);
        assertEquals("b004", book.get_id());
        assertEquals("深空信号", book.getTitle());
    }

    @Test
    public void paidChapterOpensBuyWhenLoggedInAndLoginWhenNot() {
        ContentsActivity out = openToc("VIP_004");
        // With no uid stored, the paid row leads to login instead of buying.
        assertEquals(LoginActivity.class.getName(), clickRow(out, 2).getComponent().getClassName());

        PreferenceUtils.setInt("uid", 2); // a user of users.json who has not bought this book's last chapter
        ContentsActivity in = openToc("VIP_004");
        Intent i = clickRow(in, 3);
        assertEquals(BuyActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("VIP_004", i.getStringExtra("bookid"));
        // The link id is the book id plus the chapter number counted from one, so row 3 gives
        // VIP_004-4.
        assertEquals("VIP_004-4", i.getStringExtra("linkid"));
    }

    static ActivityController<ContentsActivity> tocFrom(String id) {
        ChapterActivity book = ChapterActivityTest.open(id);
        book.findViewById(R.id.mulu).performClick();
        return Robolectric.buildActivity(ContentsActivity.class, nextStarted(book)).setup();
    }

    @Test
    public void backAfterLoginAndBuyingShowsTheChapterOpen() throws Exception {
        ActivityController<ContentsActivity> c = tocFrom("VIP_004");
        ListView lv = (ListView) c.get().findViewById(R.id.listView1);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(View.VISIBLE, row(c.get(), 2).findViewById(R.id.fruit_image).getVisibility());
        // away to log in (a new user who tops up and buys chapter 3), then back
        int uid = newUser();
        Common.postGetJson("http://api.paysite.example/index.php?s=/Appi/Index/dopay_ok/uid/" + uid + "/money/10/z_type/3/type/2", "");
        assertTrue(server.confirmPaid(server.lastOrderOf(uid)));
        Common.postGetJson("http://api.example/index.php?s=/Appi/Index/buy_zj/uid/" + uid + "/aid/VIP_004/zid/VIP_004-3/buytype/1", "");
        c.pause();
        // The adapter from before the resume is kept, so the wait below ends only when resuming
        // has loaded and set a new adapter.
        ListAdapter old = lv.getAdapter();
        c.resume();
        waitFor(() -> lv.getAdapter() != old);
        // After the reload, row 2, the bought chapter VIP_004-3, loses its paid mark while row 3
        // keeps it.
        assertEquals(View.GONE, row(c.get(), 2).findViewById(R.id.fruit_image).getVisibility());
        assertEquals(View.VISIBLE, row(c.get(), 3).findViewById(R.id.fruit_image).getVisibility());
    }

    @Test
    public void failedLoadsEndSpinnersAndSaySo() {
        // The first load fails, and the error toast plus a hidden loading view show that the
        // failure still ended the spinner.
        server.fail("mix_atoc/book/VIP_002");
        ActivityController<ContentsActivity> c = tocFrom("VIP_002");
        waitFor(() -> "请求错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, c.get().findViewById(R.id.loading_view).getVisibility());
        server.heal();
        ListView lv = (ListView) c.get().findViewById(R.id.listView1);
        // Once the server is healed, a downward drag on the refresh layout reloads the list and
        // VIP_002's 60 chapters appear.
        drag(c.get().findViewById(R.id.refresh), 300); // pull to refresh
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 60);
        // back on the screen without network, and a finger moves the list while it reloads
        ShadowToast.reset();
        server.fail("mix_atoc/book/VIP_002");
        // Resuming reloads the list, which fails again while the upward drag moves the list during
        // the reload.
        c.pause().resume();
        drag(lv, -300);
        waitFor(() -> "请求错误".equals(ShadowToast.getTextOfLatestToast()));
        // The refresh layout's second child is the indicator checked here, and it must be hidden
        // once the failed reload ends.
        assertEquals(View.GONE, ((android.view.ViewGroup) c.get().findViewById(R.id.refresh)).getChildAt(1).getVisibility());
    }
}
