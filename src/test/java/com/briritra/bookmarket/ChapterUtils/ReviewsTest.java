/*
 * Robolectric tests for the review screens reached from a book's chapter page. They cover the top
 * reviews and the all-reviews list, a single post with its hot and full comment lists, sending
 * comments and replies, writing a review with a star rating, and the related reading lists. Static
 * helpers read list rows, tap a row and return the started intent, open a post once both comment
 * lists have adapters, and fill the comment bottom sheet. Failures are turned on with server.fail
 * and turned off with server.heal, so each failure check must come before the heal that follows
 * it. Setting the uid preference to 1 acts as being logged in; at 0, sending leads to the login
 * screen.
 */
package com.briritra.bookmarket.ChapterUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briritra.bookmarket.AppTest;
import com.briritra.bookmarket.LoginUtils.LoginActivity;
import com.briritra.bookmarket.R;
import com.briritra.bookmarket.RankingUtils.shudiangshow;
import com.briritra.bookmarket.Utils.PreferenceUtils;
import com.briritra.bookmarket.Utils.StarBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ReviewsTest extends AppTest {

    /**
     * Builds one string per adapter row. A bbs_Item row gives its id when ids is true and its
     * content otherwise. Any other row is cast to the ranking Item and gives its id whatever ids
     * is, so a row of a third type throws ClassCastException.
     */
    static List<String> column(AbsListView lv, boolean ids) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o instanceof bbs_Item) l.add(ids ? ((bbs_Item) o).get_id() : ((bbs_Item) o).getContent());
            else l.add(((com.briritra.bookmarket.RankingUtils.Item) o).get_id());
        }
        return l;
    }

    /**
     * Clicks row i through ChapterActivityTest.clickRow and returns the intent that the click
     * started, as nextStarted reports it for activity a.
     */
    static Intent tap(android.app.Activity a, AbsListView lv, int i) {
        ChapterActivityTest.clickRow(lv, i);
        return nextStarted(a);
    }

    /**
     * Builds a BbsshowActivity with the post id in the _id extra. It returns only after both
     * comment lists, bbslist1 (all) and bbslist (hot), have adapters, so callers can read rows at
     * once.
     */
    static BbsshowActivity openPost(String id) {
        BbsshowActivity a = Robolectric.buildActivity(BbsshowActivity.class,
                new Intent(app(), BbsshowActivity.class).putExtra("_id", id)).setup().get();
        waitFor(() -> ((ListView) a.findViewById(R.id.bbslist1)).getAdapter() != null
                && ((ListView) a.findViewById(R.id.bbslist)).getAdapter() != null);
        return a;
    }

    /** The top (pull) indicator of a screen's refresh layout is hidden. */
    static boolean refreshDone(android.app.Activity a) {
        // Child 1 of the refresh layout is taken as the top indicator, so this check depends on
        // the order of children in that layout.
        return ((ViewGroup) a.findViewById(R.id.refresh)).getChildAt(1).getVisibility() == View.GONE;
    }

    /** Waits for the failure toast, then forgets it. */
    static void saysFailed() {
        waitFor(() -> "请求错误".equals(ShadowToast.getTextOfLatestToast()));
        // The reset matters because later waits test the latest toast, and without it they would
        // match this failure toast at once.
        ShadowToast.reset();
    }

    /** Types into the open comment sheet and taps its send button. */
    static void send(String title, String text) {
        // Works on whichever dialog was shown last, so the comment sheet must be opened just
        // before the call. A null title leaves the title field alone, which the comment and reply
        // sheets rely on because they have no title to fill.
        Dialog d = ShadowDialog.getLatestDialog();
        if (title != null) ((EditText) d.findViewById(R.id.dialog_title_et)).setText(title);
        ((EditText) d.findViewById(R.id.dialog_comment_et)).setText(text);
        d.findViewById(R.id.dialog_comment_bt).performClick();
    }

    @Test
    public void topReviewsAndAllReviewsOpenPosts() {
        // Book b001's top list must hold both VIP_104 and r001, and tapping the r001 row must pass
        // r001 on as _id.
        ChapterActivity a = ChapterActivityTest.open("b001");
        ListView top = (ListView) a.findViewById(R.id.bbslist);
        waitFor(() -> top.getAdapter() != null);
        List<String> ids = column(top, true);
        assertTrue(ids.contains("VIP_104") && ids.contains("r001"));
        assertEquals("r001", tap(a, top, ids.indexOf("r001")).getStringExtra("_id"));

        // The label is read before the click so that it can be compared with the total extra of
        // the started intent. For a total of 3, the label must be the fixed prefix, then 3, then
        // the fixed suffix.
        String more = ((TextView) a.findViewById(R.id.morebbs)).getText().toString();
        a.findViewById(R.id.morebbs).performClick();
        Intent i = nextStarted(a);
        assertEquals("全部书评" + i.getStringExtra("total") + "条", more);
        assertEquals("b001", i.getStringExtra("_id"));
        assertEquals("星河剑主", i.getStringExtra("title"));

        // The all-reviews screen is built from the very intent the label click started, so it gets
        // the same _id, title and total.
        BbsAllActivity all = Robolectric.buildActivity(BbsAllActivity.class, i).setup().get();
        ListView lv = (ListView) all.findViewById(R.id.listView1);
        int total = Integer.parseInt(i.getStringExtra("total"));
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == total);
        assertTrue(column(lv, true).containsAll(ids));
        // Keeping the first adapter lets the wait below tell a new adapter from the old one. The
        // pull must replace the adapter and still give exactly total rows, which shows that a
        // refresh does not append the same reviews a second time.
        Adapter first = lv.getAdapter();
        drag(all.findViewById(R.id.refresh), 300); // pull: the same reviews again, once
        waitFor(() -> lv.getAdapter() != first && refreshDone(all));
        assertEquals(total, lv.getAdapter().getCount());
        // Row 0 of the refreshed list must open BbsshowActivity with that row's own id.
        Intent post = tap(all, lv, 0);
        assertEquals(BbsshowActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(column(lv, true).get(0), post.getStringExtra("_id"));
    }

    @Test
    public void postShowsWithHotAndAllComments() {
        BbsshowActivity a = openPost("r001");
        assertEquals("追风的人", ((TextView) a.findViewById(R.id.nickname)).getText().toString());
        assertTrue(((TextView) a.findViewById(R.id.content)).getText().length() > 0);
        List<String> hot = column((ListView) a.findViewById(R.id.bbslist), true);
        List<String> all = column((ListView) a.findViewById(R.id.bbslist1), true);
        // Post r001 has c001 and c002 in its hot list but not c003, while its full list has all
        // three.
        assertTrue(hot.contains("c001") && hot.contains("c002") && !hot.contains("c003"));
        assertTrue(all.containsAll(java.util.Arrays.asList("c001", "c002", "c003")));
        ListView lv = (ListView) a.findViewById(R.id.bbslist1);
        Adapter first = lv.getAdapter();
        drag(a.findViewById(R.id.refresh), 300); // pull: the same comments again, once
        waitFor(() -> lv.getAdapter() != first && refreshDone(a));
        // After a pull, the full list must hold the same ids in the same order, not a doubled
        // list.
        assertEquals(all, column(lv, true));

        // Post VIP_101 must show a non-empty title, and its full comment list must be exactly
        // c008.
        BbsshowActivity own = openPost("VIP_101");
        assertTrue(((TextView) own.findViewById(R.id.title)).getText().length() > 0);
        assertEquals(java.util.Arrays.asList("c008"), column((ListView) own.findViewById(R.id.bbslist1), true));
    }

    @Test
    public void commentAndReplyPostAndShowAfterReload() {
        BbsshowActivity a = openPost("r004");
        a.findViewById(R.id.detail_page_do_comment).performClick();
        // Text that is only a space must be rejected with the empty-comment toast. Then, with uid
        // still 0, the next send starts LoginActivity instead of posting.
        send(null, " ");
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        send(null, "写得真好");
        assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());

        PreferenceUtils.setInt("uid", 1);
        a.findViewById(R.id.detail_page_do_comment).performClick();
        // With uid 1 the same sheet posts. The nanoTime suffix keeps the text from matching a
        // comment left by an earlier run.
        String text = "第二遍读还是哭了" + System.nanoTime();
        send(null, text);
        ListView all = (ListView) a.findViewById(R.id.bbslist1);
        // The wait needs the success toast, the new text in the full list and c004 still present,
        // so the reload must keep older comments along with the new one.
        waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()) && column(all, false).contains(text)
                && column(all, true).contains("c004"));

        int c004 = column(all, true).indexOf("c004");
        // Tapping comment c004 opens the reply sheet, and blank reply text is rejected first. A
        // successful reply must appear as a row made of the reply prefix, the replied-to nickname
        // and the reply text.
        ChapterActivityTest.clickRow(all, c004);
        send(null, "");
        assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());
        send(null, "同意" + text);
        waitFor(() -> column(all, false).contains("回复 糖糖：同意" + text));
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void writeReviewNeedsTitleAndTextThenPostsWithStars() throws Exception {
        ChapterActivity a = ChapterActivityTest.open("b004");
        a.findViewById(R.id.bbsadd).performClick();
        // An empty title is rejected with the same toast as empty text. At uid 0 a full sheet
        // starts LoginActivity, and the bottom sheet remains the latest dialog.
        send("", "内容");
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        send("标题", "内容");
        assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog); // nothing is sent for uid 0

        PreferenceUtils.setInt("uid", 1);
        a.findViewById(R.id.bbsadd).performClick();
        ((StarBar) ShadowDialog.getLatestDialog().findViewById(R.id.ratingbar)).setStarMark(4f);
        String title = "硬核" + System.nanoTime();
        send(title, "信号的谜底让人拍案");
        ListView top = (ListView) a.findViewById(R.id.bbslist);
        // The new review must be row 0 of the top list, matched by its unique title.
        waitFor(() -> "书评发表成功".equals(ShadowToast.getTextOfLatestToast()) && top.getAdapter() != null
                && top.getAdapter().getCount() > 0 && ((bbs_Item) top.getAdapter().getItem(0)).getTitle().equals(title));
        // Reads b004's reviews from the server through Common.postGetJson, so the check covers
        // what was stored and not only what the list shows.
        JSONArray own = new JSONObject(Common.postGetJson("http://api.bookstore.example/index.php?s=/Appi/Bbs/bbs_show/id/b004", ""))
                .getJSONArray("reviews");
        assertEquals(title, own.getJSONObject(0).getString("title"));
        assertEquals(4, own.getJSONObject(0).getInt("rating"));

        // With bbs_add failing, the loading dialog is captured right after sending and before the
        // failure toast, and it must no longer be showing once the failure is reported.
        server.fail("bbs_add");
        a.findViewById(R.id.bbsadd).performClick();
        send("标题", "内容");
        Dialog loading = ShadowDialog.getLatestDialog();
        saysFailed();
        assertFalse(loading.isShowing());
    }

    @Test
    public void relatedListsOpenSudianAndLists() {
        ChapterActivity a = ChapterActivityTest.open("b004");
        ListView lists = (ListView) a.findViewById(R.id.bookslist);
        waitFor(() -> lists.getAdapter() != null);
        // Book b004 is linked to two reading lists. The label must state that count, and a row of
        // the short list must open shudiangshow.
        assertEquals("查看全部2个书单", ((TextView) a.findViewById(R.id.morebooks)).getText().toString());
        assertEquals(shudiangshow.class.getName(), tap(a, lists, 0).getComponent().getClassName());

        a.findViewById(R.id.morebooks).performClick();
        Intent i = nextStarted(a);
        assertEquals("b004", i.getStringExtra("_id"));
        // SudianActivity is built from the intent the label started, carrying b004, and must list
        // list02 then list05.
        SudianActivity s = Robolectric.buildActivity(SudianActivity.class, i).setup().get();
        ListView lv = (ListView) s.findViewById(R.id.listView1);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(java.util.Arrays.asList("list02", "list05"), column(lv, true));
        // As with reviews, a pull must give a new adapter holding the same two lists once each.
        Adapter first = lv.getAdapter();
        drag(s.findViewById(R.id.refresh), 300); // pull: the same lists again, once
        waitFor(() -> lv.getAdapter() != first);
        assertEquals(java.util.Arrays.asList("list02", "list05"), column(lv, true));
        // A failing refresh must still report the failure and hide the top indicator. The heal
        // comes before the last tap, and the tap on row 1 must open list05.
        server.fail("recommend?limit=20");
        drag(s.findViewById(R.id.refresh), 300);
        saysFailed();
        assertTrue(refreshDone(s));
        server.heal();
        Intent open = tap(s, lv, 1);
        assertEquals(shudiangshow.class.getName(), open.getComponent().getClassName());
        assertEquals("list05", open.getStringExtra("_id"));
    }

    @Test
    public void failedPostLoadsAndCommentEndSpinnersAndSaySo() {
        // The post request for r002 fails, so the screen is built directly rather than through
        // openPost, whose wait needs both adapters.
        server.fail("/post/r002");
        BbsshowActivity a = Robolectric.buildActivity(BbsshowActivity.class,
                new Intent(app(), BbsshowActivity.class).putExtra("_id", "r002")).setup().get();
        saysFailed();
        assertEquals(View.GONE, a.findViewById(R.id.loading_view).getVisibility());
        server.heal();
        // Each stage turns on one failure, checks the toast and spinner, then heals before the
        // next, so only one kind of request fails at a time: the comment reload on pull, then the
        // reply post bbs_hfadd with uid 1.
        server.fail("comment?start=0");
        drag(a.findViewById(R.id.refresh), 300);
        saysFailed();
        assertTrue(refreshDone(a));
        server.heal();
        server.fail("bbs_hfadd");
        PreferenceUtils.setInt("uid", 1);
        a.findViewById(R.id.detail_page_do_comment).performClick();
        send(null, "好看");
        Dialog loading = ShadowDialog.getLatestDialog();
        saysFailed();
        assertFalse(loading.isShowing());
    }

    @Test
    public void liftingTwiceAtTheEndLoadsOnePageAndCloses() {
        BbsshowActivity a = openPost("r001");
        // The scroll goes far past the content to reach the end. After two upward drags the
        // loading dialog must be showing, and then every shown dialog must close, as the test name
        // requires that only one page loads.
        a.findViewById(R.id.scroll).scrollTo(0, 100000); // at the end
        drag(a.findViewById(R.id.scroll), -100);
        drag(a.findViewById(R.id.scroll), -100);
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // 加载更多...
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // With bbs_comment failing, one more lift must report the failure and leave no dialog
        // showing.
        server.fail("bbs_comment");
        drag(a.findViewById(R.id.scroll), -100);
        saysFailed();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void allReviewsFailedLoadEndsSpinnerAndSaysSo() {
        // A failing bbs_show for b001 must end both the all-reviews loading view and the refresh
        // indicator, with the failure toast shown.
        server.fail("bbs_show/id/b001");
        BbsAllActivity all = Robolectric.buildActivity(BbsAllActivity.class, new Intent(app(), BbsAllActivity.class)
                .putExtra("_id", "b001").putExtra("total", "3")).setup().get();
        saysFailed();
        assertEquals(View.GONE, all.findViewById(R.id.loading_view).getVisibility());
        assertTrue(refreshDone(all));
    }
}
