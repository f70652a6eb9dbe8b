/*
 * Binds each review in a bbs_Item list to a bbs_item row with the view-holder pattern: the first
 * call for a row inflates it and caches its five views in a ViewHolder stored as the row's tag,
 * and later calls for a recycled row reuse those cached views. The adapter keeps a reference to
 * the list it is given, not a copy, so later additions to that list change what getCount and
 * getView report.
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
 * Review rows (bbs_item). The title view's tag holds the review id, which the list's click
 * handlers pass to BbsshowActivity as "_id".
 */
public class BbsListAdapter extends BaseAdapter {
    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        ImageView iv_avatar;
        TextView iv_nickname, iv_title, iv_content, iv_helpful;
    }
    private Context context;
    private List<bbs_Item> list;

    public BbsListAdapter(Context context, List<bbs_Item> list) {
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
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so a new row is inflated;
        // otherwise the holder saved in the row's tag is taken back.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.bbs_item, null);
            holder.iv_avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.iv_nickname = (TextView) convertView.findViewById(R.id.nickname);
            holder.iv_title = (TextView) convertView.findViewById(R.id.title);
            holder.iv_content = (TextView) convertView.findViewById(R.id.content);
            holder.iv_helpful = (TextView) convertView.findViewById(R.id.helpful);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bbs_Item item = list.get(position);
        // Set on every bind, since a recycled row still carries the id of the review it showed
        // before.
        holder.iv_title.setTag(item.get_id());
        holder.iv_title.setText(item.getTitle());
        holder.iv_nickname.setText(item.getNickname());
        holder.iv_content.setText(item.getContent());
        // For example, yes 12 and commentCount 3 give "12人觉得有用  |  3条回复".
        holder.iv_helpful.setText(item.getYes() + "人觉得有用  |  " + item.getCommentCount() + "条回复");
        // An empty avatar URL starts no load; a set one is cropped square by MyFragment's
        // transformation.
        if (!item.getAvatar().equals("")) {
            Picasso.with(context).load(item.getAvatar()).transform(new MyFragment.CropSquareTransformation()).into(holder.iv_avatar);
        }
        return convertView;
    }
}
