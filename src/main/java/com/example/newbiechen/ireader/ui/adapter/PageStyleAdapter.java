/*
 * Shows one row per background colour and puts a check mark on the row whose position equals the
 * selected index. setSelected redraws the rows so the mark moves, and an index outside the colour
 * array marks no row.
 */
package com.example.newbiechen.ireader.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.newbiechen.ireader.R;

/**
 * 页面背景色的选择项，选中的一项打勾
 */
public class PageStyleAdapter extends BaseAdapter {
    private final int[] mColors;
    private int mSelected;

    public PageStyleAdapter(int[] colors, int selected) {
        mColors = colors;
        mSelected = selected;
    }

    public void setSelected(int selected) {
        mSelected = selected;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mColors.length;
    }

    @Override
    public Object getItem(int position) {
        return mColors[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, so the layout's root must be a TextView for this cast to
        // work. Both the colour and the text are set on every call, so a reused row never keeps
        // what it showed before.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_page_style, parent, false));
        view.setBackgroundColor(mColors[position]);
        view.setText(position == mSelected ? "✓" : "");
        return view;
    }
}
