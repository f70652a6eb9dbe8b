/*
 * Robolectric tests of the search screen and its result list. Hot words and typed suggestions open
 * books. A submitted query opens the results and is kept as history, which a new search screen
 * then shows. A failing fuzzy search stops the refresh indicator. Rows are read by building each
 * row view from the adapter and taking its title, and taps reuse RankingTest.tap, which returns
 * the started Intent.
 */
package com.briritra.bookmarket.SeachUtils;

import static com.briritra.bookmarket.RankingUtils.RankingTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.briritra.bookmarket.AppTest;
import com.briritra.bookmarket.ChapterUtils.ChapterActivity;
import com.briritra.bookmarket.FlowLayout;
import com.briritra.bookmarket.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTest {

    static String rowTitle(ListView lv, int i) {
        // getView with a null convertView builds a fresh row, so the title can be read even from a
        // list that has not been laid out.
        return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void hotWordsAndLiveSuggestionsOpenBooks() {
        SeachActivity s = buildActivity(SeachActivity.class).setup().get();
        FlowLayout hot = s.findViewById(R.id.id_flowlayout);
        waitFor(() -> hot.getChildCount() > 0);
        // word stays null if the hot word is absent, and the click below then throws.
        View word = null;
        for (int i = 0; i < hot.getChildCount(); i++)
            if ("锦绣医妃".equals(((TextView) hot.getChildAt(i)).getText().toString())) word = hot.getChildAt(i);
        // The hot word must open ChapterActivity for the book it names.
        word.performClick();
        Intent book = nextStarted(s);
        assertEquals(ChapterActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("VIP_003", book.getStringExtra("_id"));

        SearchView sv = s.findViewById(R.id.mSearchView);
        ListView hints = s.findViewById(R.id.mListView);
        // Passing false sets the text without submitting, so only the suggestion list fills.
        sv.setQuery("星河", false);
        waitFor(() -> hints.getAdapter() != null);
        assertEquals("星河剑主", rowTitle(hints, 0));
        assertEquals("b001", tap(s, hints, 0).getStringExtra("_id"));
        // Clearing the query must drop the suggestion adapter at once, with no wait.
        sv.setQuery("", false);
        assertNull(hints.getAdapter());
    }

    @Test
    public void submitKeepsHistoryAndOpensResults() throws Exception {
        SeachActivity s = buildActivity(SeachActivity.class).setup().get();
        // A fresh screen has no history adapter before any query is submitted.
        assertNull(((ListView) s.findViewById(R.id.hListView)).getAdapter());
        ((SearchView) s.findViewById(R.id.mSearchView)).setQuery("青云", true);
        Intent results = nextStarted(s);
        assertEquals("青云", results.getStringExtra("keyword"));

        Seachlist l = buildActivity(Seachlist.class, results).setup().get();
        assertEquals("青云", ((TextView) l.findViewById(R.id.keyword)).getText().toString());
        ListView lv = l.findViewById(R.id.listview);
        waitFor(() -> lv.getAdapter() != null);
        drag(l.findViewById(R.id.refresh), 400);   // a pull, and a tap before its answer
        // The short sleep lets the pull start without waiting for its answer, so the row is read
        // and tapped while the refresh is still in flight.
        Thread.sleep(50);
        assertEquals("青云山下", rowTitle(lv, 0));
        Intent book = tap(l, lv, 0);
        assertEquals(ChapterActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("VIP_001", book.getStringExtra("_id"));

        // A second search screen must show the submitted query as history at row 0, and tapping it
        // repeats the search.
        SeachActivity again = buildActivity(SeachActivity.class).setup().get();
        ListView history = again.findViewById(R.id.hListView);
        assertTrue(history.getAdapter() != null);
        assertEquals("青云", rowTitle(history, 0));
        Intent repeat = tap(again, history, 0);
        assertEquals(Seachlist.class.getName(), repeat.getComponent().getClassName());
        assertEquals("青云", repeat.getStringExtra("keyword"));
    }

    @Test
    public void failedSearchStopsRefreshAndSays() {
        server.fail("fuzzy_search");
        // The failure is set before the result screen is built, so its first request fails.
        Seachlist l = buildActivity(Seachlist.class, new Intent().putExtra("keyword", "青云")).setup().get();
        waitFor(() -> ShadowToast.showedToast("请求错误"));
        // Child 1 of the refresh layout is the indicator, which must be hidden once the failure is
        // handled.
        assertEquals(View.GONE, ((ViewGroup) l.findViewById(R.id.refresh)).getChildAt(1).getVisibility());
    }

    @Test
    public void squareCoverCropKeepsTheBitmapItReturns() {
        Bitmap square = Bitmap.createBitmap(new int[16], 4, 4, Bitmap.Config.ARGB_8888);
        // The search ListAdapter crop and the ListshowUtils ListAdapter crop are each checked, and
        // each gets its own bitmap so neither receives one the other may have recycled.
        assertFalse(new ListAdapter.CropSquareTransformation().transform(square).isRecycled());
        square = Bitmap.createBitmap(new int[16], 4, 4, Bitmap.Config.ARGB_8888);
        assertFalse(new com.briritra.bookmarket.ListshowUtils.ListAdapter.CropSquareTransformation().transform(square).isRecycled());
    }
}
