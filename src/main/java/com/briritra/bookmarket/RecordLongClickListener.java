/*
 * When a history row is long-pressed, asks for confirmation and then deletes that record by book
 * id from BookRepository. It then reloads the records into the activity's list and pushes them
 * into the existing adapter. Returning true consumes the long press, so the normal item click does
 * not also open the book.
 */
package com.briritra.bookmarket;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.example.newbiechen.ireader.model.bean.BookRecordBean;
import com.example.newbiechen.ireader.model.local.BookRepository;

class RecordLongClickListener implements AdapterView.OnItemLongClickListener {
    HistoryActivity historyActivity;

    public RecordLongClickListener(HistoryActivity historyActivity) {
        this.historyActivity = historyActivity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The record is captured before the dialog opens, so the delete still targets the pressed
        // book.
        final BookRecordBean book=historyActivity.list.get(position);
        new AlertDialog.Builder(historyActivity).setTitle("提示").setMessage("确定删除该历史记录吗？").setPositiveButton("删除", (dialog, which) -> {
            BookRepository.getInstance().deleteBookRecord(book.getBookId());
            // Replacing the activity's list keeps later item clicks indexing the same records that
            // the adapter shows.
            historyActivity.list=BookRepository.getInstance().getBookRecords();
            historyActivity.adapter.setList(historyActivity.list);
            historyActivity.adapter.notifyDataSetChanged();

        }).setNegativeButton("取消",(dialog, which) -> {}).create().show();
        return true;
    }
}
