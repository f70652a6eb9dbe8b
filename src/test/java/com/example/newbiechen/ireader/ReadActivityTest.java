/*
 * Exercises the reader screen through its page view and through the screens that open it: shelf,
 * history, contents, chapter buttons and taps on the page. Its static helpers are shared with the
 * other reader tests: page joins the lines of the loader's current page, and waitChapter waits
 * until that text starts with a title and carries more than the title. tap sends a down and an up
 * at a fraction of the view's width, bookPage builds the intent the book page uses, and open
 * starts a reader from an intent. drawn renders the page view into a bitmap so that display modes
 * can be compared.
 */
package com.example.newbiechen.ireader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;


import com.briritra.bookmarket.AppTest;
import com.briritra.bookmarket.ChapterUtils.ContentsActivity;
import com.briritra.bookmarket.HistoryActivity;
import com.briritra.bookmarket.MainActivity;
import com.example.newbiechen.ireader.model.bean.BookRecordBean;
import com.example.newbiechen.ireader.model.bean.CollBookBean;
import com.example.newbiechen.ireader.model.local.BookRepository;
import com.example.newbiechen.ireader.ui.activity.ReadActivity;
import com.example.newbiechen.ireader.widget.page.PageLoader;
import com.example.newbiechen.ireader.widget.page.PageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

public class ReadActivityTest extends AppTest {

    /**
     * The loader behind the page view holds the current page and the page position and count that
     * the paging checks read.
     */
    static PageLoader loader(Activity a) {
        return ((PageView) a.findViewById(R.id.read_pv_page)).getPageLoader();
    }

    /** The lines of the page on screen (a chapter's first page starts with its title). */
    static String page(Activity a) {
        return String.join("", loader(a).mCurPage.lines);
    }

    static void waitChapter(Activity a, String title) {
        // More than 20 characters beyond the title are required, so a page holding just the
        // heading does not count; for "第一章 剑冢少年" (8 characters) the page must be over 28
        // characters long.
        waitFor(() -> page(a).startsWith(title) && page(a).length() > title.length() + 20);
    }

    /**
     * A down and an up at the same time and point make one tap at xPart of the width, centred
     * vertically; the tests use 0.9 to go forward, 0.1 to go back and 0.5 for the menus.
     */
    static void tap(Activity a, float xPart) {
        PageView v = a.findViewById(R.id.read_pv_page);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() * xPart, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, v.getWidth() * xPart, v.getHeight() / 2f, 0));
    }

    /**
     * A shelf book with only its id and title varying; every other constructor argument is a fixed
     * placeholder.
     */
    static CollBookBean book(String id, String title) {
        return new CollBookBean(id, title, "作者", "简介", "", true, 0, 0.0, "", "", 0, "", true, false);
    }

    /** As the book page starts the reader: only "extra_coll_book". */
    static Intent bookPage(String id, String title) {
        return new Intent(app(), ReadActivity.class).putExtra("extra_coll_book", book(id, title));
    }

    /**
     * Checks that the intent targets ReadActivity before building it, since intents from the
     * shelf, history and contents screens are passed in here.
     */
    static ReadActivity open(Intent i) {
        assertEquals(ReadActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(ReadActivity.class, i).setup().get();
    }

    /**
     * Only the shadow's description of the drawing calls is compared, so equal strings mean the
     * page was drawn the same way.
     */
    static String drawn(Activity a) {
        Bitmap bm = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        a.findViewById(R.id.read_pv_page).draw(new Canvas(bm));
        return shadowOf(bm).getDescription();
    }

    /**
     * Clicks each shelf position whose book has the given id, passing a null view and the position
     * as id, then returns the next started intent.
     */
    private static Intent clickShelf(MainActivity m, GridView shelf, String id) {
        for (int p = 0; p < shelf.getAdapter().getCount(); p++) {
            if (((CollBookBean) shelf.getAdapter().getItem(p)).get_id().equals(id)) {
                shelf.performItemClick(null, p, p);
            }
        }
        return nextStarted(m);
    }

    @Test
    public void opensFromBookPageShelfAndContents() {
        waitChapter(open(bookPage("b001", "星河剑主")), "第一章 剑冢少年");

        // b003 also gets a reading record at chapter index 2, so its shelf click opens the third
        // chapter while b002 opens at the first.
        BookRepository.getInstance().saveCollBook(book("b002", "长安夜行录"));
        BookRepository.getInstance().saveCollBook(book("b003", "都市修仙日常"));
        BookRepository.getInstance().saveBookRecord(
                new BookRecordBean("b003", 2, 0, "都市修仙日常", "作者", "简介", "", "2024-01-01T10:00:00"));
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView shelf = m.findViewById(com.briritra.bookmarket.R.id.list1);
        waitFor(() -> shelf.getAdapter() != null);
        waitChapter(open(clickShelf(m, shelf, "b002")), "第一章 夜鼓");
        waitChapter(open(clickShelf(m, shelf, "b003")), "第三章 系统任务");

        // The contents screen takes the book id and title as extras; the row at position 1 opens
        // chapter two.
        Intent toc = new Intent(app(), ContentsActivity.class).putExtra("book", "b004").putExtra("Title", "深空信号");
        ContentsActivity c = Robolectric.buildActivity(ContentsActivity.class, toc).setup().get();
        ListView list = c.findViewById(com.briritra.bookmarket.R.id.listView1);
        waitFor(() -> list.getAdapter() != null);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        waitChapter(open(nextStarted(c)), "第二章 名单");
    }

    @Test
    public void progressGoesToHistoryAndResumes() {
        // After one next-chapter step the reader is destroyed, and the history must show one entry
        // read to chapter 2 (one-based) that reopens there, both on the main screen and in
        // HistoryActivity.
        ActivityController<ReadActivity> rc = Robolectric.buildActivity(ReadActivity.class, bookPage("b004", "深空信号")).setup();
        ReadActivity a = rc.get();
        waitChapter(a, "第一章 监听站");
        a.findViewById(R.id.read_tv_next_chapter).performClick();
        waitChapter(a, "第二章 名单");
        rc.pause().stop().destroy();

        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView his = m.findViewById(com.briritra.bookmarket.R.id.listHis);
        waitFor(() -> his.getAdapter() != null && his.getAdapter().getCount() == 1);
        assertTrue(readTo(his).contains("阅读至：第 2 章"));
        his.performItemClick(null, 0, 0);
        waitChapter(open(nextStarted(m)), "第二章 名单");

        HistoryActivity h = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView list = h.findViewById(com.briritra.bookmarket.R.id.listView1);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertTrue(readTo(list).contains("阅读至：第 2 章"));
        list.performItemClick(null, 0, 0);
        waitChapter(open(nextStarted(h)), "第二章 名单");
    }

    /**
     * Text of the first row's latelyFollower view, which carries the read-to chapter.
     */
    private static String readTo(ListView list) {
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(com.briritra.bookmarket.R.id.latelyFollower)).getText().toString();
    }

    /**
     * The small 320x240dp screen makes the first chapter span more than one page.
     */
    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void pagesAcrossChapterEndAndChapterNavigation() {
        ReadActivity a = open(bookPage("b001", "星河剑主"));
        waitChapter(a, "第一章 剑冢少年");
        int n = loader(a).getPageCount();
        assertTrue(n > 1);
        // n-1 forward taps reach the last page, at position n-1; one more tap moves into chapter
        // two, and the progress bar shows index 1.
        for (int k = 1; k < n; k++) tap(a, 0.9f);
        assertEquals(n - 1, loader(a).getPagePos());
        tap(a, 0.9f);
        waitChapter(a, "第二章 残魂");
        SeekBar sb = a.findViewById(R.id.read_sb_chapter_progress);
        assertEquals(1, sb.getProgress());
        // A left tap on chapter two's first page leaves the chapter, and the page count must again
        // be n, so chapter one is paginated as before.
        tap(a, 0.1f);
        // back to the previous chapter's last page
        waitFor(() -> sb.getProgress() == 0 && loader(a).getPagePos() == n - 1 && loader(a).getPageCount() == n);

        a.findViewById(R.id.read_tv_next_chapter).performClick();
        waitChapter(a, "第二章 残魂");
        a.findViewById(R.id.read_tv_pre_chapter).performClick();
        waitChapter(a, "第一章 剑冢少年");
        // The jump is driven through onStopTrackingTouch, as when a drag ends; progress 2 is the
        // third chapter.
        sb.setProgress(2);
        shadowOf(sb).getOnSeekBarChangeListener().onStopTrackingTouch(sb);
        waitChapter(a, "第三章 入门试");

        // The category button shows a list of the book's 3 chapters, and clicking position 1 opens
        // chapter two.
        a.findViewById(R.id.read_tv_category).performClick();
        ListView chapters = a.findViewById(R.id.read_iv_category);
        assertEquals(3, chapters.getAdapter().getCount());
        chapters.performItemClick(null, 1, 1);
        waitChapter(a, "第二章 残魂");
    }

    @Test
    public void centreTapMenusAndNightEyeModes() {
        ReadActivity a = open(bookPage("b002", "长安夜行录"));
        waitChapter(a, "第一章 夜鼓");
        // Both menus start hidden, and a tap in the centre shows them.
        View top = a.findViewById(R.id.read_abl_top_menu);
        View bottom = a.findViewById(R.id.read_ll_bottom_menu);
        assertEquals(View.GONE, top.getVisibility());
        tap(a, 0.5f);
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(View.VISIBLE, bottom.getVisibility());

        // Each mode is compared by its drawing: night differs from day, turning night off gives
        // the day drawing back, and eye mode differs from both.
        String day = drawn(a);
        a.findViewById(R.id.read_tv_night_mode).performClick();
        String night = drawn(a);
        assertNotEquals(day, night);
        a.findViewById(R.id.read_tv_night_mode).performClick();
        assertEquals(day, drawn(a));
        a.findViewById(R.id.read_tv_night_yan).performClick();
        String eye = drawn(a);
        assertNotEquals(day, eye);
        assertNotEquals(night, eye);

        // a tap with the menus shown only hides them, it does not turn the page
        tap(a, 0.9f);
        assertEquals(View.GONE, top.getVisibility());
        assertEquals(View.GONE, bottom.getVisibility());
        assertTrue(page(a).startsWith("第一章 夜鼓"));
    }
}
