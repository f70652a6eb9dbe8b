/*
 * Feeds the bookshelf grid from a list of CollBookBean, inflating each coll_item cell once and
 * reusing recycled cells through a ViewHolder kept in the cell's tag. The list can be swapped
 * whole with setList.
 */
package com.briritra.bookmarket.ListshowUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritra.bookmarket.R;
import com.example.newbiechen.ireader.model.bean.CollBookBean;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Bookshelf grid: one coll_item cell (cover and title) per saved book. getItem returns the
 * CollBookBean, which the shelf opens in the reader or deletes.
 */
public class CollAdapter extends BaseAdapter {
    /**
     * Caches a cell's title and cover views so recycled cells need no lookups.
     */
    private class ViewHolder {
        TextView iv_title;
        ImageView iv_image;
    }
    private List<CollBookBean> list;
    private Context context;

    public CollAdapter(Context context, List<CollBookBean> list) {
        this.context = context;
        this.list = list;
    }
    /**
     * Only swaps the reference and does not refresh the grid; the new list is used from the next
     * getCount and getView calls.
     */
    public void setList(List<CollBookBean> list) {
        this.list = list;
    }
    @Override
    public int getCount() {
        return list.size();
    }
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The position is the id, so ids shift when books are removed from the list.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // No recycled cell means inflating a new one; otherwise the holder in its tag is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.coll_item, null);
            holder.iv_image = (ImageView) convertView.findViewById(R.id.fruit_image);
            holder.iv_title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CollBookBean book = list.get(position);
        // Set on every bind, because a recycled cell still shows the title of the book it held
        // before.
        holder.iv_title.setText(book.getTitle());
        // An empty cover is skipped, since Picasso rejects an empty path.
        if (!book.getCover().equals("")) {
            Picasso.with(context).load(book.getCover()).into(holder.iv_image);
        }
        return convertView;
    }
}
