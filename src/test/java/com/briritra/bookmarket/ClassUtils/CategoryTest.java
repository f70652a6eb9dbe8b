/*
 * Tests two ways into book lists. A category tile on the class screen opens listshowActivity,
 * whose pages list that category's books in different orders. A menu entry on the third main tab
 * opens BookActivity with its own list. The helpers ids, loaded, page and tap come from
 * RankingTest.
 */
package com.briritra.bookmarket.ClassUtils;

import static com.briritra.bookmarket.RankingUtils.RankingTest.ids;
import static com.briritra.bookmarket.RankingUtils.RankingTest.loaded;
import static com.briritra.bookmarket.RankingUtils.RankingTest.page;
import static com.briritra.bookmarket.RankingUtils.RankingTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Robolectric.buildActivity;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.briritra.bookmarket.AppTest;
import com.briritra.bookmarket.ChapterUtils.ChapterActivity;
import com.briritra.bookmarket.ListshowUtils.listshowActivity;
import com.briritra.bookmarket.MainActivity;
import com.briritra.bookmarket.R;
import com.briritra.bookmarket.VipUtils.BookActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

public class CategoryTest extends AppTest {

    @Test
    public void categoryOpensItsBooksInFourOrders() {
        ClassActivity c = buildActivity(ClassActivity.class).setup().get();
        GridView female = c.findViewById(R.id.femalelist);
        waitFor(() -> female.getAdapter() != null);
        // Searches the female grid, whose rows are maps, for the tile with the wanted name. The
        // last match wins, and at stays -1 if no tile matches.
        int at = -1;
        for (int i = 0; i < female.getCount(); i++)
            if ("古言".equals(((Map<?, ?>) female.getItemAtPosition(i)).get("name"))) at = i;
        female.performItemClick(female.getAdapter().getView(at, null, female), at, at);
        Intent open = nextStarted(c);
        assertEquals(listshowActivity.class.getName(), open.getComponent().getClassName());

        listshowActivity l = buildActivity(listshowActivity.class, open).setup().get();
        assertEquals("古言", ((TextView) l.findViewById(R.id.Class_title1)).getText().toString());
        // books.json: the female 古言 books by followers; only g002 is finished
        ListView hot = loaded(page(l, 0).getView().findViewById(R.id.listView1));
        // Page 0 must list VIP_003 and then g002, and page 3 must list g002 alone. The second row
        // of page 0 must open ChapterActivity for g002.
        assertEquals(Arrays.asList("VIP_003", "g002"), ids(hot));
        assertEquals(Collections.singletonList("g002"), ids(loaded(page(l, 3).getView().findViewById(R.id.listView1))));
        Intent book = tap(l, hot, 1);
        assertEquals(ChapterActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("g002", book.getStringExtra("_id"));
    }

    @Test
    public void vipMenuListOpensTheListItsUrlNames() {
        MainActivity m = buildActivity(MainActivity.class).setup().get();
        m.findViewById(R.id.ll_tab3).performClick();
        // Waits until pb can be found after the tab click, and only then clicks it. The started
        // intent builds BookActivity.
        waitFor(() -> m.findViewById(R.id.pb) != null);
        m.findViewById(R.id.pb).performClick();
        BookActivity b = buildActivity(BookActivity.class, nextStarted(m)).setup().get();
        ListView lv = loaded(b.findViewById(R.id.listView1));
        // the male books of 都市 or 言情 in books.json
        assertEquals(Collections.singletonList("b003"), ids(lv));
        // The single row must pass b003 as _id when tapped.
        assertEquals("b003", tap(b, lv, 0).getStringExtra("_id"));
    }
}
