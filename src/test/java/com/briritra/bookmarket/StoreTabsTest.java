/*
 * Robolectric tests of the book-store and VIP-store tabs of MainActivity. open builds a new
 * MainActivity, stores it in the field a, clicks a bottom tab and returns the view of the first
 * fragment of the given type. clicked and clickedRow then read the next started Intent from that
 * same activity, so open must run first in each test. Gender is judged by the FEMALE id list: a
 * male section must hold none of those ids, and after the female button its first row must be one
 * of them. Server failures and quick repeated taps are checked for their toast, loading view and
 * final rows.
 */
package com.briritra.bookmarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.briritra.bookmarket.ChapterUtils.ChapterActivity;
import com.briritra.bookmarket.ClassUtils.ClassActivity;
import com.briritra.bookmarket.PayUtils.PayActivity;
import com.briritra.bookmarket.RankingUtils.Item;
import com.briritra.bookmarket.RankingUtils.findlist;
import com.briritra.bookmarket.RankingUtils.findviplist;
import com.briritra.bookmarket.RankingUtils.rankingActivity;
import com.briritra.bookmarket.RankingUtils.rankinglist;
import com.briritra.bookmarket.RankingUtils.shudianlist;
import com.briritra.bookmarket.SeachUtils.SeachActivity;
import com.briritra.bookmarket.Utils.MyScrollView;
import com.briritra.bookmarket.VipUtils.BookActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StoreTabsTest extends AppTest {
    /**
     * Ids of the female books in the served data; any other id counts as male in these checks.
     */
    private static final List<String> FEMALE = Arrays.asList("g001", "g002", "g003", "g004", "VIP_003", "VIP_004");

    /**
     * Set by open and read by clicked and clickedRow to find the activities a click started.
     */
    private MainActivity a;

    /** Opens a bottom tab and returns the view of the fragment it shows. */
    private View open(int tab, Class<? extends Fragment> type) {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(tab).performClick();
        // The fragment may be added only after the click, so the wait repeats the lookup until one
        // of the requested type is present.
        waitFor(() -> a.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        return a.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get().getView();
    }

    private Intent clicked(View v, int id) {
        v.findViewById(id).performClick();
        return nextStarted(a);
    }

    private Intent clickedRow(AdapterView<?> list, int pos) {
        // A fresh row view from getView is clicked, with pos passed as both position and id.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        return nextStarted(a);
    }

    private static String id(AdapterView<?> list, int pos) {
        // Rows must be Item objects for this cast to succeed.
        return ((Item) list.getAdapter().getItem(pos)).get_id();
    }

    private static String screen(Intent i) {
        return i.getComponent().getClassName();
    }

    @Test
    public void bookStoreSectionsSwitchByGenderAndOpenBooksAndLists() {
        View v = open(R.id.ll_tab2, Book_Fragment.class);
        AdapterView<?> hot = v.findViewById(R.id.boylist);
        // Eight rows and a parent mean the list is filled and attached before its rows are read or
        // clicked.
        waitFor(() -> hot.getAdapter().getCount() == 8 && hot.getParent() != null);
        assertEquals("热门推荐", ((TextView) v.findViewById(R.id.boytitle)).getText().toString());
        assertEquals("口碑佳作", ((TextView) v.findViewById(R.id.boytitle3)).getText().toString());
        // The first hot book must be male by default.
        assertTrue(!FEMALE.contains(id(hot, 0)));
        Intent i = clickedRow(hot, 0);
        assertEquals(ChapterActivity.class.getName(), screen(i));
        assertEquals(id(hot, 0), i.getStringExtra("_id"));
        i = clicked(v, R.id.find3);
        assertEquals(findlist.class.getName(), screen(i));
        // find3 must open the node list of the third section, carrying the node id and the section
        // title as extras.
        assertEquals("node_score", i.getStringExtra("_id"));
        assertEquals("口碑佳作", i.getStringExtra("title"));
        // b2 is the female button; the wait ends when the section again holds 8 rows led by a
        // female book.
        v.findViewById(R.id.b2).performClick();
        waitFor(() -> hot.getAdapter().getCount() == 8 && FEMALE.contains(id(hot, 0)));
    }

    @Test
    public void bookStoreBannerEntriesSearchAndPinnedTabRow() {
        View v = open(R.id.ll_tab2, Book_Fragment.class);
        ViewGroup banner = v.findViewById(R.id.banner);
        waitFor(() -> {   // a click once the banner's slides have come
            // The click is repeated on every try, because a tap before the slides arrive starts
            // nothing.
            banner.getChildAt(0).performClick();
            return shadowOf(a).peekNextStartedActivity() != null;
        });
        Intent i = nextStarted(a);
        assertEquals(ChapterActivity.class.getName(), screen(i));
        assertEquals("VIP_001", i.getStringExtra("_id"));
        assertEquals(ClassActivity.class.getName(), screen(clicked(v, R.id.fb)));
        assertEquals(rankingActivity.class.getName(), screen(clicked(v, R.id.pb)));
        assertEquals(shudianlist.class.getName(), screen(clicked(v, R.id.sb)));
        assertEquals(ClassActivity.class.getName(), screen(clicked(v, R.id.fClass1)));
        assertEquals(rankingActivity.class.getName(), screen(clicked(v, R.id.fClass2)));
        assertEquals(SeachActivity.class.getName(), screen(clicked(v, R.id.mSearchView)));
        i = clicked(v, R.id.rm);
        assertEquals(rankinglist.class.getName(), screen(i));
        assertEquals("热搜榜", i.getStringExtra("title"));
        i = clicked(v, R.id.wb);
        assertEquals("http://api.zhuishushenqi.com/ranking/564eb12c3edb8b45511139ff", i.getStringExtra("murl"));
        View row = v.findViewById(R.id.tv_topView);
        MyScrollView scroll = v.findViewById(R.id.mMyScrollView);
        // Scrolling one pixel past the top of ll_tabView must move the tab row into the pinned
        // container, and scrolling back to 0 must return it.
        scroll.scrollTo(0, v.findViewById(R.id.ll_tabView).getTop() + 1);
        assertSame(v.findViewById(R.id.ll_tabTopView), row.getParent());
        scroll.scrollTo(0, 0);
        assertSame(v.findViewById(R.id.ll_tabView), row.getParent());
    }

    @Test
    public void vipStoreSectionsByGenderMenusAndHeaders() {
        View v = open(R.id.ll_tab3, Vip_Fragment.class);
        int[] ids = {R.id.boylist, R.id.boylist1, R.id.boylist2, R.id.boylist3};
        for (int id : ids) {
            AdapterView<?> l = v.findViewById(id);
            waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() > 0);
            // Every row of all four sections must be male before any gender switch.
            for (int p = 0; p < l.getAdapter().getCount(); p++) assertTrue(!FEMALE.contains(id(l, p)));
        }
        AdapterView<?> top = v.findViewById(R.id.boylist);
        assertEquals(id(top, 0), clickedRow(top, 0).getStringExtra("_id"));
        Intent i = clicked(v, R.id.boytitle2);
        assertEquals(findviplist.class.getName(), screen(i));
        // boytitle2 opens the VIP list with its data path and the current gender, male.
        assertEquals("r_status/1", i.getStringExtra("data"));
        assertEquals("male", i.getStringExtra("gender"));
        v.findViewById(R.id.b2).performClick();
        for (int id : ids) {
            AdapterView<?> l = v.findViewById(id);
            waitFor(() -> l.getAdapter().getCount() > 0 && FEMALE.contains(id(l, 0)));
        }
        i = clicked(v, R.id.pb);
        assertEquals(BookActivity.class.getName(), screen(i));
        // After the switch to female, pb must put a female list address in the gender extra.
        assertEquals("http://api.bookstore.example/index.php?s=/Appi/Index/booklist/major/都市·言情/gender/female", i.getStringExtra("gender"));
        assertEquals(PayActivity.class.getName(), screen(clicked(v, R.id.bb)));
        assertEquals(SeachActivity.class.getName(), screen(clicked(v, R.id.mSearchView)));
    }

    @Test
    public void vipStoreQuickTabTapsShowOneGenderOnce() throws Exception {
        View v = open(R.id.ll_tab3, Vip_Fragment.class);
        int[] ids = {R.id.boylist, R.id.boylist1, R.id.boylist2, R.id.boylist3};
        // The row counts of the four male sections are stored for comparison after the taps.
        int[] counts = new int[4];
        for (int k = 0; k < 4; k++) {
            AdapterView<?> l = v.findViewById(ids[k]);
            waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() > 0);
            counts[k] = l.getAdapter().getCount();
        }
        v.findViewById(R.id.b2).performClick();   // female, then male twice, before any answer
        v.findViewById(R.id.b1).performClick();
        v.findViewById(R.id.b1).performClick();
        // Half a second lets the requests of all three taps go out. The sections must end with the
        // male counts and no female id, so a late answer to the female tap must not replace the
        // male rows.
        Thread.sleep(500);
        for (int k = 0; k < 4; k++) {
            AdapterView<?> l = v.findViewById(ids[k]);
            waitFor(() -> l.getAdapter().getCount() > 0);
            assertEquals(counts[k], l.getAdapter().getCount());
            for (int p = 0; p < l.getAdapter().getCount(); p++) assertTrue(!FEMALE.contains(id(l, p)));
        }
    }

    @Test
    public void vipStoreTopSectionFailureStopsLoadingAndSays() throws Exception {
        server.fail("/t_status/1/limit/10/");   // the top section's request gets no answer
        View v = open(R.id.ll_tab3, Vip_Fragment.class);
        waitFor(() -> ShadowToast.showedToast("请求错误"));
        // The loading view must be hidden once the failure has been reported.
        assertEquals(View.GONE, v.findViewById(R.id.loading_view).getVisibility());
    }
}
