/*
 * Tests the reading-history screen against records saved in BookRepository. Rows come newest
 * first, and tapping a row opens ReadActivity with that book. A long press asks for confirmation
 * and then deletes the record from both the list and the repository. With no records, the
 * placeholder view shows.
 */
package com.briritra.bookmarket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.newbiechen.ireader.model.bean.BookRecordBean;
import com.example.newbiechen.ireader.model.bean.CollBookBean;
import com.example.newbiechen.ireader.model.local.BookRepository;
import com.example.newbiechen.ireader.ui.activity.ReadActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class HistoryActivityTest extends AppTest {

    @Test
    public void recordsShowTapOpensReaderLongPressDeletes() throws Exception {
        // Two records with different times. The later one, the second book, must be row 0, so the
        // list is ordered newest first.
        BookRepository.getInstance().saveBookRecord(new BookRecordBean("b001", 2, 0, "星河剑主", "北冥有鱼", "", "", "2024-01-01 10:00:00"));
        BookRepository.getInstance().saveBookRecord(new BookRecordBean("b002", 5, 1, "第二本", "作者", "", "", "2024-02-01 10:00:00"));
        HistoryActivity a = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.listView1);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals(View.GONE, a.findViewById(R.id.no_show1).getVisibility());
        assertEquals("第二本", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.title)).getText().toString());

        drag(a.findViewById(R.id.refresh), 400);   // a pull, and a tap before its reload
        // The short sleep lets the pull start before the tap. The tap on row 1 must still open
        // b001 while the reload is pending.
        Thread.sleep(50);
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        Intent read = nextStarted(a);
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("b001", ((CollBookBean) read.getSerializableExtra(ReadActivity.EXTRA_COLL_BOOK)).get_id());

        // The long-click listener is called directly on row 0. Confirming with the positive button
        // and idling the main looper lets the deletion reach the adapter before the count is
        // checked.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(0, null, lv), 0, 0);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定删除该历史记录吗？", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("b001", BookRepository.getInstance().getBookRecords().get(0).getBookId());
        assertEquals(1, BookRepository.getInstance().getBookRecords().size());
    }

    @Test
    public void noRecordsShowsPlaceholder() {
        // With no saved records the adapter is still set, which the wait needs, and the no_show1
        // placeholder must be visible.
        HistoryActivity a = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        waitFor(() -> ((ListView) a.findViewById(R.id.listView1)).getAdapter() != null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_show1).getVisibility());
    }
}
