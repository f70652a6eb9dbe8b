/*
 * Adapts a list of Item into plain title-and-author rows for the live search results. Each row is
 * inflated once and recycled through a ViewHolder kept in its tag, and each title view carries the
 * book id as its tag, so the click handler can open the matching book.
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

public class gvAdapter extends BaseAdapter {

    private Context context;
    private List<Item> list;

    public gvAdapter(Context context, List<Item> list) {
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
        // The position serves as the id, so an id only matches an item while the list order is
        // unchanged.
        return position;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.seach_list_item, null);
            viewHolder.iv_title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.iv_author = (TextView) convertView.findViewById(R.id.author);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The id is set on every bind, since a recycled row still holds the previous item's tag.
        viewHolder.iv_title.setTag(list.get(position).get_id());
        viewHolder.iv_title.setText(list.get(position).getTitle());
        viewHolder.iv_author.setText(list.get(position).getAuthor());
        return convertView;
    }

    private class ViewHolder {
        TextView iv_title,iv_author;

    }
}
