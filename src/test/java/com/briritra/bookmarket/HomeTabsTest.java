/*
 * Tests the main screen's tabs: the bookshelf filled on first run, reading history, the
 * recommended list with pull refresh and load-more, the empty-shelf shortcuts, the task icon, and
 * upload of shelf and history for a logged-in user. start builds MainActivity and waits for both
 * the shelf and history lists. Other helpers click rows, long-press and confirm a deletion, and
 * make a shelf book. Tests that need an empty or self-made shelf set the HomeList preference to 1
 * before start; otherwise the shelf fills with five books.
 */
package com.briritra.bookmarket;

import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.briritra.bookmarket.ChapterUtils.ChapterActivity;
import com.briritra.bookmarket.ClassUtils.ClassActivity;
import com.briritra.bookmarket.LoginUtils.LoginActivity;
import com.briritra.bookmarket.LoginUtils.TaskActivity;
import com.briritra.bookmarket.SeachUtils.SeachActivity;
import com.briritra.bookmarket.Utils.PreferenceUtils;
import com.cjj.MaterialRefreshLayout;
import com.example.newbiechen.ireader.model.bean.BookRecordBean;
import com.example.newbiechen.ireader.model.bean.CollBookBean;
import com.example.newbiechen.ireader.model.local.BookRepository;
import com.example.newbiechen.ireader.ui.activity.ReadActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTabsTest extends AppTest {

    private static MainActivity start() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both list1 and listHis are awaited because tests read either list right after start.
        waitFor(() -> a.findViewById(R.id.list1) != null && a.findViewById(R.id.listHis) != null);
        return a;
    }

    private static String started(MainActivity a) {
        // Class name of the next started activity, used by the navigation checks.
        return nextStarted(a).getComponent().getClassName();
    }

    private static void click(AdapterView<?> list, int pos) {
        // Passes a freshly built row view and uses pos as both position and id.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    }

    private static void longPressAndDelete(AdapterView<?> list, int pos) {
        // Calls the long-click listener directly, then confirms the last shown dialog with its
        // positive button. Idling the main looper lets the deletion reach the list before the
        // caller checks it.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(pos, null, list), pos, pos);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CollBookBean book(String id, String title) {
        // A shelf book where only the id and title vary; the other constructor arguments are fixed
        // fill values.
        return new CollBookBean(id, title, "作者", "简介", "", true, 0, 0.0, "", "", 0, "", true, false);
    }

    @Test
    public void shelfIsFilledOnFirstRunAndOpensAndDeletesBooks() {
        MainActivity a = start();
        AdapterView<?> shelf = a.findViewById(R.id.list1);
        // The first-run shelf must hold 5 books, and the first one's id must be passed to
        // ReadActivity.
        waitFor(() -> shelf.getAdapter().getCount() == 5);
        assertEquals(View.GONE, a.findViewById(R.id.no_show).getVisibility());
        CollBookBean first = (CollBookBean) shelf.getAdapter().getItem(0);
        click(shelf, 0);
        Intent i = nextStarted(a);
        assertEquals(ReadActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(first.get_id(), ((CollBookBean) i.getSerializableExtra(ReadActivity.EXTRA_COLL_BOOK)).get_id());
        // Rows 1 to 4 are kept before the delete. After removing row 0, the same four must appear
        // in the same order, and the repository must no longer have the deleted book.
        List<CollBookBean> rest = new ArrayList<>();
        for (int p = 1; p < 5; p++) rest.add((CollBookBean) shelf.getAdapter().getItem(p));
        longPressAndDelete(shelf, 0);
        assertEquals(4, shelf.getAdapter().getCount());
        for (int p = 0; p < 4; p++) assertEquals(rest.get(p).get_id(), ((CollBookBean) shelf.getAdapter().getItem(p)).get_id()); // still newest first
        assertNull(BookRepository.getInstance().getCollBook(first.get_id()));
    }

    @Test
    public void emptyShelfLeadsToCategoriesAndTaskIconToTasksOrLogin() {
        PreferenceUtils.setInt("HomeList", 1);
        MainActivity a = start();
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_show).getVisibility());
        // With the shelf empty, both the placeholder and class_add lead to ClassActivity. The task
        // icon leads to LoginActivity at uid 0, and to TaskActivity in a new MainActivity built
        // after uid is set to 1.
        a.findViewById(R.id.no_show).performClick();
        assertEquals(ClassActivity.class.getName(), started(a));
        a.findViewById(R.id.class_add).performClick();
        assertEquals(ClassActivity.class.getName(), started(a));
        a.findViewById(R.id.task).performClick();
        assertEquals(LoginActivity.class.getName(), started(a));
        PreferenceUtils.setInt("uid", 1);
        MainActivity b = start();
        b.findViewById(R.id.task).performClick();
        assertEquals(TaskActivity.class.getName(), started(b));
    }

    @Test
    public void loggedInShelfAndHistoryGoUpToServer() throws Exception {
        PreferenceUtils.setInt("HomeList", 1);
        // newUser gives an account id. One shelf book and one history record are saved locally
        // before start, and the test expects start to send them up.
        String uid = "" + newUser();
        BookRepository.getInstance().saveCollBook(book("g003", "她的小店"));
        BookRepository.getInstance().saveBookRecord(new BookRecordBean("g002", 2, 0, "凤栖梧桐", "作者", "简介", "", "2024-05-01T10:00:00"));
        start();
        OkHttpClient http = new OkHttpClient();
        Request kept = new Request.Builder().url("http://api.bookstore.example/index.php?s=/Appi/Index/updata_login_sj/")
                .post(new FormBody.Builder().add("uid", uid).add("content", "[]").add("history", "[]").build()).build();
        // The same request is sent on each check of the wait, which passes once the answer's
        // content names g003 and its history names g002. A request or parse error is rethrown
        // rather than treated as not done yet.
        waitFor(() -> {
            try {
                JSONObject o = new JSONObject(http.newCall(kept).execute().body().string());
                return o.getString("content").contains("g003") && o.getString("history").contains("g002");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void recommendedListLoadsRefreshesLoadsMoreAndOpensBook() throws Exception {
        MainActivity a = start();
        ListView list = a.findViewById(R.id.listView1);
        waitFor(() -> list.getAdapter() != null);
        // n is the size of the first page. It is used below to show that refreshes replace the
        // page and that the empty next page adds nothing.
        int n = list.getAdapter().getCount();
        assertTrue(n > 0);
        click(list, 0);
        assertEquals(ChapterActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        MaterialRefreshLayout refresh = a.findViewById(R.id.refresh);
        drag(refresh, 400);   // pull down: the first page again, not added twice
        // Child 1 of the refresh layout is the top indicator and child 2 the bottom one. Each must
        // show during its load and be hidden afterwards.
        assertEquals(View.VISIBLE, refresh.getChildAt(1).getVisibility());
        waitFor(() -> list.getAdapter().getCount() == n && refresh.getChildAt(1).getVisibility() == View.GONE);
        drag(refresh, 400);   // pulled twice before the answers: the first page still shows once
        drag(refresh, 400);
        // The sleep gives both pulls time to be answered before the wait for the top indicator to
        // hide.
        Thread.sleep(500);
        waitFor(() -> refresh.getChildAt(1).getVisibility() == View.GONE);
        assertEquals(n, list.getAdapter().getCount());
        // Selecting the last row and waiting until the list cannot scroll further down puts it at
        // the end, so the upward drag triggers load-more. The count must stay n.
        list.setSelection(n - 1);   // scrolled to the end, then pushed up: the next (empty) page
        waitFor(() -> !list.canScrollVertically(1));
        drag(refresh, -400);
        assertEquals(View.VISIBLE, refresh.getChildAt(2).getVisibility());
        waitFor(() -> refresh.getChildAt(2).getVisibility() == View.GONE);
        assertEquals(n, list.getAdapter().getCount());
    }

    @Test
    public void recommendedListFailureStopsRefreshAndSays() {
        // With the first-page request failing, the failure toast must show and the top indicator
        // must be hidden.
        server.fail("t_status/1/limit/20");
        MainActivity a = start();
        waitFor(() -> ShadowToast.showedToast("请求错误"));
        assertEquals(View.GONE, ((MaterialRefreshLayout) a.findViewById(R.id.refresh)).getChildAt(1).getVisibility());
    }

    @Test
    public void historyOpensReaderAndDeletesAndSearchIconOpensSearch() {
        // A single history record. Its row on the history tab opens ReadActivity with g002, and
        // deleting it empties both the list and the repository. The search icon then opens
        // SeachActivity.
        BookRepository.getInstance().saveBookRecord(new BookRecordBean("g002", 2, 0, "凤栖梧桐", "作者", "简介", "", "2024-05-01T10:00:00"));
        MainActivity a = start();
        ListView his = a.findViewById(R.id.listHis);
        assertEquals(1, his.getAdapter().getCount());
        click(his, 0);
        assertEquals("g002", ((CollBookBean) nextStarted(a).getSerializableExtra(ReadActivity.EXTRA_COLL_BOOK)).get_id());
        longPressAndDelete(his, 0);
        assertEquals(0, his.getAdapter().getCount());
        assertEquals(0, BookRepository.getInstance().getBookRecords().size());
        a.findViewById(R.id.seachimages).performClick();
        assertEquals(SeachActivity.class.getName(), started(a));
    }
}
