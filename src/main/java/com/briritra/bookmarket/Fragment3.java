/*
 * Lists the reading-history records from BookRepository. A tap rebuilds a CollBookBean from the
 * record and opens the reader with it, and a long press confirms and then deletes the record by
 * book id. onResume reloads the records so that reading done elsewhere shows up on return. The
 * list field and the adapter are always replaced together, so a click position indexes the same
 * list the adapter shows.
 */
package com.briritra.bookmarket;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.briritra.bookmarket.ListshowUtils.RecordAdapter;
import com.example.newbiechen.ireader.model.bean.BookRecordBean;
import com.example.newbiechen.ireader.model.bean.CollBookBean;
import com.example.newbiechen.ireader.model.local.BookRepository;
import com.example.newbiechen.ireader.ui.activity.ReadActivity;

import java.util.List;

public class Fragment3 extends Fragment {
    private ListView mlistView;
    RecordAdapter adapter;
    private LinearLayout class_add, no_show;
    List<BookRecordBean> list;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mlistView = (ListView) getActivity().findViewById(R.id.listHis);
        no_show = (LinearLayout) getActivity().findViewById(R.id.no_show1);
        // The records are shown in the order the repository returns them, without any reversing.
        list = BookRepository.getInstance().getBookRecords();
        if (list.size() == 0) {
            // The empty view shows only when there are no records at all.
            no_show.setVisibility(View.VISIBLE);
        } else {
            no_show.setVisibility(View.GONE);
        }
        adapter = new RecordAdapter(getActivity(), list);
        mlistView.setAdapter(adapter);

        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The record is taken from the list field, not the adapter. This stays correct
                // only because both are reset together after every reload.
                BookRecordBean bean = list.get(position);
                // The collection bean is built only from the record's id, title, author, intro and
                // cover, with the remaining arguments fixed. The reader opens from the record
                // without needing the book to be in the collection.
                CollBookBean colbean = new CollBookBean(
                        bean.getBookId(), bean.getTitle(), bean.getAuthor(),
                        bean.getShortIntro(), bean.getCover(),
                        true, 0, 0.0, "", "", 0,
                        "", true, false);
                ReadActivity.startActivity(getActivity(), colbean, true);
            }
        });
        mlistView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final BookRecordBean bean = list.get(position);
                new AlertDialog.Builder(getActivity())
                        .setTitle("提示")
                        .setMessage("确定删除该历史记录吗？")
                        .setPositiveButton("删除", (dialogInterface, i) -> {
                            // Deletion is keyed by book id, then the records are reloaded and the
                            // adapter is redrawn. The empty view is left as it was until the next
                            // onResume.
                            BookRepository.getInstance().deleteBookRecord(bean.getBookId());
                            list = BookRepository.getInstance().getBookRecords();
                            adapter.setList(list);
                            adapter.notifyDataSetChanged();
                        })
                        .setNegativeButton("取消", (dialogInterface, i) -> {
                        })
                        .create()
                        .show();
                return true;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fragment3, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // no_show and adapter come from onActivityCreated, which runs before every onResume, so
        // both are set by the time this reload uses them.
        list = BookRepository.getInstance().getBookRecords();
        if (list.size() == 0) {
            no_show.setVisibility(View.VISIBLE);
        } else {
            no_show.setVisibility(View.GONE);
        }
        adapter.setList(list);
        adapter.notifyDataSetChanged();
    }
}
