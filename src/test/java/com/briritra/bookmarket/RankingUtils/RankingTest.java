/*
 * Robolectric tests of the ranking, store-node, VIP-section and book-list screens, together with
 * static helpers that other tests import. page selects a ViewPager tab and waits for its fragment
 * view, loaded waits for a ListView's adapter, ids reads row ids through Item.get_id, and tap
 * clicks a row and returns the Intent it started. The tests chain these helpers, often building
 * the next screen from the Intent a tap produced. failedPullKeepsRows makes requests containing a
 * path part fail, pulls to refresh, checks the rows, indicator and toast, and then heals the
 * server so later steps get answers again.
 */
package com.briritra.bookmarket.RankingUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briritra.bookmarket.AppTest;
import com.briritra.bookmarket.ChapterUtils.ChapterActivity;
import com.briritra.bookmarket.ClassUtils.ClassActivity;
import com.briritra.bookmarket.MainActivity;
import com.briritra.bookmarket.R;
import com.briritra.bookmarket.Utils.PreferenceUtils;
import com.cjj.MaterialRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RankingTest extends AppTest {

    /** The page at pos of a screen's ViewPager, shown. */
    public static Fragment page(AppCompatActivity a, int pos) {
        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(pos);
        // FragmentPagerAdapter tags each fragment with android:switcher, the pager id and the
        // position, so the page can be found once the pager has made it. The wait also requires
        // its view, because callers search that view right away.
        String tag = "android:switcher:" + R.id.viewpager + ":" + pos;
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null
                && a.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    public static ListView loaded(ListView lv) {
        // The adapter stays null until the screen sets one, so rows can only be read after this
        // wait.
        waitFor(() -> lv.getAdapter() != null);
        return lv;
    }

    /** Book (or book list) ids of the rows, in order. */
    public static List<String> ids(ListView lv) {
        List<String> l = new ArrayList<>();
        Adapter a = lv.getAdapter();
        // The a != null check gives an empty list for a list that has no adapter yet. Every row
        // item must be an Item, or the cast fails.
        for (int i = 0; a != null && i < a.getCount(); i++) l.add(((Item) a.getItem(i)).get_id());
        return l;
    }

    /** Taps row i as a user does and returns the "_id" the screen passed on. */
    public static Intent tap(AppCompatActivity a, ListView lv, int i) {
        // getView with a null convertView builds a fresh row for position i, and i is passed as
        // both position and id, which is what the item click listener receives.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        return nextStarted(a);
    }

    /** A pull while requests with part get no answer: the rows stay, the indicator stops, the user is told. */
    static void failedPullKeepsRows(ListView lv, String part) {
        // The row count is taken before the failed pull so it can be compared afterwards.
        int rows = lv.getAdapter().getCount();
        // The list's parent is taken to be the refresh layout; its child 1 is checked below as the
        // refresh indicator.
        MaterialRefreshLayout r = (MaterialRefreshLayout) lv.getParent();
        // A pull down needs the list at its top, so it is scrolled there and the wait holds until
        // it can no longer scroll up.
        lv.setSelection(0);
        waitFor(() -> !lv.canScrollVertically(-1));
        // The reset makes sure an earlier toast with the same text cannot satisfy the wait below.
        ShadowToast.reset();
        server.fail(part);
        // A positive drag of 300 is a pull down; the tests pass negative values to pull up for
        // more.
        drag(r, 300);
        // Both conditions must hold together: the indicator is hidden again and the error toast
        // has been shown.
        waitFor(() -> r.getChildAt(1).getVisibility() == View.GONE && "请求错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(rows, lv.getAdapter().getCount());
        // Healing lets later steps of the same test get answers again.
        server.heal();
    }

    static ListView rankingPage(Intent i, int pos) {
        // The screen is built from whatever Intent a ranking entry or store button started.
        rankinglist l = buildActivity(rankinglist.class, i).setup().get();
        return loaded(page(l, pos).getView().findViewById(R.id.listView1));
    }

    @Test
    public void rankingMenuOpensRankingWhosePagesShowItsBooks() {
        rankingActivity r = buildActivity(rankingActivity.class).setup().get();
        // Page 0 gives the Intent named male and page 1 the one named female, matching the label
        // of the second tab.
        assertEquals("女生", ((TabLayout) r.findViewById(R.id.tabLayout)).getTabAt(1).getText());
        page(r, 0).getView().findViewById(R.id.rClass1).performClick();
        Intent male = nextStarted(r);
        page(r, 1).getView().findViewById(R.id.rClass1).performClick();
        Intent female = nextStarted(r);

        rankinglist l = buildActivity(rankinglist.class, male).setup().get();
        assertEquals("追书最热榜 TOP100", ((TextView) l.findViewById(R.id.Class_title1)).getText().toString());
        // Pages 0 and 2 of the same ranking are compared. The week page must equal the first four
        // ids of the total page, in order; for example, a total of a,b,c,d,e gives a week of
        // a,b,c,d.
        ListView week = loaded(page(l, 0).getView().findViewById(R.id.listView1));
        ListView total = loaded(page(l, 2).getView().findViewById(R.id.listView1));
        assertTrue(ids(total).size() > 4);
        assertEquals(ids(total).subList(0, 4), ids(week));
        // A separate screen is built for the female Intent, and its total page must share no id
        // with the male one.
        List<String> femaleIds = ids(rankingPage(female, 2));
        assertTrue(femaleIds.size() > 0);
        assertTrue(Collections.disjoint(ids(total), femaleIds));

        // Row 1, the second row, must open ChapterActivity with that row's id.
        Intent book = tap(l, total, 1);
        assertEquals(ChapterActivity.class.getName(), book.getComponent().getClassName());
        assertEquals(ids(total).get(1), book.getStringExtra("_id"));
        // This call runs last because it makes /ranking/ requests fail until it heals the server.
        failedPullKeepsRows(total, "/ranking/");
    }

    @Test
    public void storeTabOpensCategoriesHotSearchAndFinishedRankingsAndNodeLists() {
        MainActivity m = buildActivity(MainActivity.class).setup().get();
        m.findViewById(R.id.ll_tab2).performClick();
        // The title view must exist and carry a tag before the section's buttons below are
        // pressed.
        waitFor(() -> m.findViewById(R.id.boytitle) != null && m.findViewById(R.id.boytitle).getTag() != null);
        m.findViewById(R.id.fb).performClick();
        assertEquals(ClassActivity.class.getName(), nextStarted(m).getComponent().getClassName());
        m.findViewById(R.id.rm).performClick();
        assertEquals("热搜榜", nextStarted(m).getStringExtra("title"));
        m.findViewById(R.id.wb).performClick();
        // the finished male books of books.json
        assertEquals(new HashSet<>(Arrays.asList("b002", "b004")), new HashSet<>(ids(rankingPage(nextStarted(m), 2))));

        // "more" of the first node: pages of 10 in the node's order, pull refreshes
        m.findViewById(R.id.find).performClick();
        Intent more = nextStarted(m);
        findlist f = buildActivity(findlist.class, more).setup().get();
        assertEquals(((TextView) m.findViewById(R.id.boytitle)).getText().toString(), ((TextView) f.findViewById(R.id.title)).getText().toString());
        ListView lv = loaded(f.findViewById(R.id.listView1));
        List<String> page1 = ids(lv);
        assertEquals(10, page1.size());
        // The first adapter object is kept so the wait can tell when a pull has replaced it with a
        // new one.
        Adapter first = lv.getAdapter();
        drag(f.findViewById(R.id.refresh), 300);
        waitFor(() -> lv.getAdapter() != first);
        assertEquals(10, ids(lv).size());
        // Row 9 is the last row of the first page. Once the list cannot scroll down any further, a
        // drag of -300 pulls up to load more.
        lv.setSelection(9);
        waitFor(() -> !lv.canScrollVertically(1));
        drag(f.findViewById(R.id.refresh), -300);
        waitFor(() -> ids(lv).size() > 10);
        // There must be twelve distinct ids in all, so the second page brings two books beyond the
        // first ten.
        assertEquals(12, new HashSet<>(ids(lv)).size());
        // Row 10 is the first row of the second page.
        assertEquals(ids(lv).get(10), tap(f, lv, 10).getStringExtra("_id"));
        // a pull after a load-more starts again from the first page
        lv.setSelection(0);
        waitFor(() -> !lv.canScrollVertically(-1));
        // The two-page adapter is kept; a pull from the top must replace it with one whose ids
        // equal page1 exactly, in the same order.
        Adapter twoPages = lv.getAdapter();
        drag(f.findViewById(R.id.refresh), 300);
        waitFor(() -> lv.getAdapter() != twoPages);
        assertEquals(page1, ids(lv));
        failedPullKeepsRows(lv, "recommendPage");
    }

    @Test
    public void vipSectionMoreListsTheSectionOfTheGender() {
        // The gender preference is set before MainActivity is built, so the VIP tab starts on the
        // female section.
        PreferenceUtils.setString("sex", "female");
        MainActivity m = buildActivity(MainActivity.class).setup().get();
        m.findViewById(R.id.ll_tab3).performClick();
        waitFor(() -> m.findViewById(R.id.boytitle) != null);
        m.findViewById(R.id.boytitle).performClick();
        findviplist f = buildActivity(findviplist.class, nextStarted(m)).setup().get();
        assertEquals("强力推荐", ((TextView) f.findViewById(R.id.title)).getText().toString());
        ListView lv = loaded(f.findViewById(R.id.listView1));
        // the recommended (tj) female books of books.json
        assertEquals(new HashSet<>(Arrays.asList("g001", "g004", "VIP_003")), new HashSet<>(ids(lv)));
        // indexOf finds the row wherever the screen placed it, because only the set of ids was
        // checked above.
        assertEquals("VIP_003", tap(f, lv, ids(lv).indexOf("VIP_003")).getStringExtra("_id"));
        failedPullKeepsRows(lv, "booklist/gender");
    }

    @Test
    public void bookListsSwitchGenderAndOpenAListOfBooks() {
        shudianlist s = buildActivity(shudianlist.class).setup().get();
        Fragment week = page(s, 0);
        ListView lv = loaded(week.getView().findViewById(R.id.listView1));
        // lists of books.json's social data made in the last seven days
        assertEquals(Arrays.asList("list01", "list02"), ids(lv));
        server.fail("gender=female");   // a switch that gets no answer keeps the rows shown
        // bg switches the page's gender; while those requests fail, the test expects the error
        // toast and unchanged rows.
        week.getView().findViewById(R.id.bg).performClick();
        waitFor(() -> "请求错误".equals(ShadowToast.getTextOfLatestToast()));
        // Selecting row 1 requests a layout, and waiting until none is pending means the list has
        // drawn from its current adapter before its ids are read.
        lv.setSelection(1);
        waitFor(() -> !lv.isLayoutRequested());
        assertEquals(Arrays.asList("list01", "list02"), ids(lv));
        server.heal();
        // After the heal, the same button loads the other gender's lists.
        week.getView().findViewById(R.id.bg).performClick();
        waitFor(() -> ids(lv).contains("list03"));
        assertEquals(new HashSet<>(Arrays.asList("list03", "list05")), new HashSet<>(ids(lv)));
        Adapter before = lv.getAdapter();
        lv.setSelection(1);
        waitFor(() -> !lv.canScrollVertically(1));
        // A pull up from the bottom must replace the adapter, and the list still has two rows
        // after it.
        drag(week.getView().findViewById(R.id.refresh), -300);
        waitFor(() -> lv.getAdapter() != before);
        assertEquals(2, ids(lv).size());

        Intent open = tap(s, lv, 0);
        assertEquals(ids(lv).get(0), open.getStringExtra("_id"));
        // The book screen built next has its own failure check on a different path part,
        // book-list/.
        failedPullKeepsRows(lv, "book-list?");
        shudiangshow g = buildActivity(shudiangshow.class, open).setup().get();
        ListView books = loaded(g.findViewById(R.id.listView1));
        // The list opened from row 0 holds three books, and row 2, the last, must open
        // ChapterActivity with a non-empty id.
        assertEquals(3, books.getAdapter().getCount());
        Intent book = tap(g, books, 2);
        assertEquals(ChapterActivity.class.getName(), book.getComponent().getClassName());
        assertTrue(book.getStringExtra("_id").length() > 0);
        failedPullKeepsRows(books, "book-list/");
    }

    @Test
    public void squareCropOfASquareCoverReturnsALiveBitmap() {
        // A 4x4 bitmap is already square, so the crop has nothing to cut; the bitmap it returns
        // must not be recycled.
        Bitmap square = Bitmap.createBitmap(new int[16], 4, 4, Bitmap.Config.ARGB_8888);
        assertFalse(new sdListAdapter.CropSquareTransformation().transform(square).isRecycled());
    }
}
