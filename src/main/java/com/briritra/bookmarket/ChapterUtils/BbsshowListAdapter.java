/*
 * Binds each comment in a bbs_Item list to a bbsshow_item row, inflating a row once and reusing
 * recycled rows through a ViewHolder kept in the row's tag. BbsAllshowListAdapter extends it
 * without changes, so hot and all comments draw their rows the same way.
 */
package com.briritra.bookmarket.ChapterUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritra.bookmarket.MyFragment;
import com.briritra.bookmarket.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Comment rows under a post (bbsshow_item): avatar, nickname (its tag holds the comment id),
 * floor, likes and text.
 */
public class BbsshowListAdapter extends BaseAdapter {
    /**
     * Holds a row's views so binding a recycled row needs no findViewById calls.
     */
    private class ViewHolder {
        ImageView iv_avatar;
        TextView iv_title, iv_floor, iv_content;
    }
    private Context context;
    private List<bbs_Item> list;

    public BbsshowListAdapter(Context context, List<bbs_Item> list) {
        this.context = context;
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
        // Row ids are positions, which is the index the reply dialog relies on.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a fresh row must be inflated; otherwise its cached holder is
        // reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.bbsshow_item, null);
            holder.iv_avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.iv_title = (TextView) convertView.findViewById(R.id.title);
            holder.iv_floor = (TextView) convertView.findViewById(R.id.floor);
            holder.iv_content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bbs_Item item = list.get(position);
        // Rewritten on every bind because a recycled row keeps the previous comment's id until
        // replaced.
        holder.iv_title.setTag(item.get_id());
        holder.iv_title.setText(item.getNickname());
        // For example, floor 5 and likeCount 2 give "5楼  |  2赞".
        holder.iv_floor.setText(item.getFloor() + "楼  |  " + item.getLikeCount() + "赞");
        holder.iv_content.setText(item.getContent());
        // The avatar must not be null, since equals is called on it; an empty one skips the image
        // load.
        if (!item.getAvatar().equals("")) {
            Picasso.with(context).load(item.getAvatar()).transform(new MyFragment.CropSquareTransformation()).into(holder.iv_avatar);
        }
        return convertView;
    }
}
