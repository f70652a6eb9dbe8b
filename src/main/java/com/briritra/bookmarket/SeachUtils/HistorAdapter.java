/*
 * Feeds saved search-history rows to a ListView, showing only each row's title. Rows are inflated
 * once and then recycled: a ViewHolder kept in the row's tag caches the title view, so later binds
 * skip findViewById. The list is held by reference, so the adapter shows whatever the caller's
 * list holds at bind time.
 */
package com.briritra.bookmarket.SeachUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briritra.bookmarket.R;

import java.util.List;

public class HistorAdapter extends BaseAdapter {

    private Context context;
    private List<DatabaseItem_list> list;

    public HistorAdapter(Context context, List<DatabaseItem_list> list) {
        super();
        this.context = context;
        this.list = list;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id only stays tied to a row while the list order
        // stays the same.
        return position;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.seach_historlist_item, null);
            viewHolder.iv_title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.iv_title.setText(list.get(position).getTitle());
        return convertView;
    }

    private class ViewHolder {
        TextView iv_title,iv_author;

    }
}
