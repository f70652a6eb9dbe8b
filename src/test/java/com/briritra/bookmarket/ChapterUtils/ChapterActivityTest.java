/*
 * Drives the book detail screen against the server and checks what it shows and which screen each
 * button starts. Each test opens a ChapterActivity for a book id through open, which waits until
 * the shelf button carries a tag, the sign this test takes that the details have loaded. Taps go
 * through performClick or clickRow, and the started intent is read with nextStarted. Shelf state
 * is checked directly in BookRepository, whose instance AppTest resets before each test.
 */
package com.briritra.bookmarket.ChapterUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.briritra.bookmarket.AppTest;
import com.briritra.bookmarket.FlowLayout;
import com.briritra.bookmarket.R;
import com.briritra.bookmarket.SeachUtils.Seachlist;
import com.example.newbiechen.ireader.model.bean.CollBookBean;
import com.example.newbiechen.ireader.model.local.BookRepository;
import com.example.newbiechen.ireader.ui.activity.DownloadActivity;
import com.example.newbiechen.ireader.ui.activity.ReadActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class ChapterActivityTest extends AppTest {

    /** Opens the book page as a list does and waits for the book info. */
    static ChapterActivity open(String id) {
        ChapterActivity a = Robolectric.buildActivity(ChapterActivity.class,
                new Intent(app(), ChapterActivity.class).putExtra("_id", id)).setup().get();
        // Waiting for the tag keeps the assertions from running against a screen still waiting for
        // its details.
        waitFor(() -> ((TextView) a.findViewById(R.id.button1)).getTag() != null);
        return a;
    }

    static String text(ChapterActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A tap on row i of a list. */
    static void clickRow(AbsListView lv, int i) {
        // Builds a fresh row view from the adapter and passes i as both position and id, as a real
        // tap on that row would.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
    }

    @Test
    public void detailsShowBookAndTagAndHotBookOpen() {
        ChapterActivity a = open("b001");
        assertEquals("星河剑主", text(a, R.id.title));
        assertEquals("北冥有鱼", text(a, R.id.author));
        // The category and the update date are shown after a separator of two spaces, a bar and
        // two spaces, which these checks include.
        assertEquals("  |  玄幻", text(a, R.id.majorCate));
        assertEquals("连载中", text(a, R.id.isSerial));
        assertEquals("第三章 入门试", text(a, R.id.lastChapter));
        assertEquals("61.2%", text(a, R.id.retentionRatio));
        assertTrue(text(a, R.id.wordCount).endsWith("万字"));
        assertTrue(text(a, R.id.updated).matches("  \\|  \\d{4}-\\d\\d-\\d\\d"));
        assertTrue(text(a, R.id.serializeWordCount).matches("\\d+人评分"));
        // The follower count is checked only as a lower bound, not as an exact number.
        assertTrue(Integer.parseInt(text(a, R.id.latelyFollower)) >= 52310);
        assertTrue(text(a, R.id.longIntro).startsWith("少年林照"));

        FlowLayout tags = (FlowLayout) a.findViewById(R.id.id_flowlayout);
        // The book has three tags, and tapping the second one opens the search screen with that
        // tag's text as keyword.
        assertEquals(3, tags.getChildCount());
        tags.getChildAt(1).performClick();
        Intent i = nextStarted(a);
        assertEquals(Seachlist.class.getName(), i.getComponent().getClassName());
        assertEquals("升级", i.getStringExtra("keyword"));

        AbsListView grid = (AbsListView) a.findViewById(R.id.boylist1);
        // The hot-books grid fills from its own request, so the test waits for at least three
        // entries before reading the third.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 2);
        String hot = ((com.briritra.bookmarket.RankingUtils.Item) grid.getAdapter().getItem(2)).get_id();
        clickRow(grid, 2);
        i = nextStarted(a);
        assertEquals(ChapterActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(hot, i.getStringExtra("_id"));
    }

    @Test
    public void ownVipBookShowsFromOwnBackend() {
        ChapterActivity a = open("VIP_001");
        assertEquals("青云山下", text(a, R.id.title));
        assertEquals("  |  仙侠", text(a, R.id.majorCate));
    }

    @Test
    public void shelfButtonAddsAndRemovesAndFollowsShelf() {
        // b002 starts off the shelf. After adding it, a second screen for the same book reads the
        // stored state and offers removal, and removing updates the button in place.
        ChapterActivity a = open("b002");
        assertEquals("添加到书架", text(a, R.id.button1));
        a.findViewById(R.id.button1).performClick();
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertNotNull(BookRepository.getInstance().getCollBook("b002"));

        ChapterActivity again = open("b002");
        assertEquals("从书架移除", text(again, R.id.button1));
        again.findViewById(R.id.button1).performClick();
        assertEquals("移除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("添加到书架", text(again, R.id.button1));
        assertNull(BookRepository.getInstance().getCollBook("b002"));
    }

    @Test
    public void readOpensReaderAndDownloadOpensDownloads() {
        ChapterActivity a = open("b001");
        a.findViewById(R.id.button2).performClick();
        Intent i = nextStarted(a);
        assertEquals(ReadActivity.class.getName(), i.getComponent().getClassName());
        // The reader gets the whole book object under extra_coll_book. The download screen gets it
        // under mCollBook together with its chapter list, here three chapters.
        CollBookBean book = (CollBookBean) i.getSerializableExtra("extra_coll_book");
        assertEquals("b001", book.get_id());
        assertEquals("星河剑主", book.getTitle());

        a.findViewById(R.id.button3).performClick();
        i = nextStarted(a);
        assertEquals(DownloadActivity.class.getName(), i.getComponent().getClassName());
        book = (CollBookBean) i.getSerializableExtra("mCollBook");
        assertEquals("b001", book.get_id());
        assertEquals(3, book.getBookChapterList().size());
        assertEquals("第二章 残魂", book.getBookChapterList().get(1).getTitle());
    }

    @Test
    public void coverOpensReviewForum() {
        ChapterActivity a = open("b001");
        a.findViewById(R.id.cover).performClick();
        Intent i = nextStarted(a);
        assertEquals(BbsActivity.class.getName(), i.getComponent().getClassName());
        // the forum lists every book's reviews, own and public
        BbsActivity forum = Robolectric.buildActivity(BbsActivity.class, i).setup().get();
        AbsListView lv = (AbsListView) forum.findViewById(R.id.listView1);
        waitFor(() -> lv.getAdapter() != null);
        // Collects the review ids shown in the forum list; one id of each kind must be present.
        java.util.List<String> ids = ReviewsTest.column(lv, true);
        assertTrue(ids.contains("VIP_102") && ids.contains("r006"));
    }

    @Test
    public void shareHandsWeChatTheBookPageForChatAndMoments() throws Exception {
        // WeChat's part: its package, signed as the opensdk checks, is installed.
        Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        // The opensdk accepts the target app only if it is installed with the signature it
        // expects. That expected value is read from the opensdk by reflection and placed on the
        // installed package info.
        f.setAccessible(true);
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = wx.packageName;
        wx.signatures = new Signature[]{new Signature((String) f.get(null))};
        shadowOf(app().getPackageManager()).installPackage(wx);

        ChapterActivity a = open("b003");
        // Scene 0 taps the chat button and expects a session message, and scene 1 taps the moments
        // button and expects a timeline message. Each pass opens the share dialog afresh.
        for (int scene = 0; scene < 2; scene++) {
            a.findViewById(R.id.shareTo).performClick();
            ShadowDialog.getLatestDialog().findViewById(scene == 0 ? R.id.bt_sendto : R.id.bt_sendFir).performClick();
            Intent i = nextStarted(a);
            assertEquals("com.tencent.mm", i.getComponent().getPackageName());
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The request is rebuilt from the intent extras the opensdk wrote, so the checks see
            // exactly what is handed over.
            req.fromBundle(i.getExtras());
            assertEquals(scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline, req.scene);
            assertEquals("http://xs.bookstore.example/wx/index.php?id=b003",
                    ((WXWebpageObject) req.message.mediaObject).webpageUrl);
            assertEquals("都市修仙日常--书轩阁-无弹窗书友最值得您收藏", req.message.title);
            // The description is the book intro cut to its first 40 characters, or the whole intro
            // when it is shorter.
            assertEquals(text(a, R.id.longIntro).substring(0, Math.min(40, text(a, R.id.longIntro).length())), req.message.description);
            assertTrue(req.message.thumbData != null && req.message.thumbData.length > 0);
        }
    }

    @Test
    public void tapsBeforeDetailsLoadDoNothing() {
        // Both the detail request and the review request fail, so the screen has no book data when
        // the buttons are tapped.
        server.fail("/book/b001");
        server.fail("bbs_show/id/b001");
        ChapterActivity a = Robolectric.buildActivity(ChapterActivity.class,
                new Intent(app(), ChapterActivity.class).putExtra("_id", "b001")).setup().get();
        waitFor(() -> a.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        waitFor(() -> "请求错误".equals(ShadowToast.getTextOfLatestToast())); // the reviews part
        assertEquals(View.GONE, a.findViewById(R.id.loading_bbs).getVisibility());
        // Download, contents, more reviews, read and share are tapped. Share still opens its
        // dialog, and its chat button is tapped too.
        for (int id : new int[]{R.id.button3, R.id.mulu, R.id.morebbs, R.id.button2, R.id.shareTo}) a.findViewById(id).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sendto).performClick();
        long t = System.currentTimeMillis();
        // Waits 1.5 seconds of real time while advancing the looper, so a chapter-list request
        // started by the download tap has time to finish and start a screen.
        waitFor(() -> System.currentTimeMillis() - t > 1500); // time for the chapter list that a download asks for
        // None of these taps may have started any screen.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
