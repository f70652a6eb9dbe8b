/*
 * Binds sdItem records to sdshow_item rows for a ListView, reusing recycled rows through a
 * ViewHolder kept in each row's tag. Each row shows the title, an HTML line with author, category
 * and follower count, a comment, and a cover loaded by Picasso. The title view's tag holds the
 * book's id. shudiangshow's item-click handler reads that tag and passes it as "_id" to
 * ChapterActivity.
 */
package com.briritra.bookmarket.RankingUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritra.bookmarket.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

public class sdshowAdapter extends BaseAdapter {
    private Context context;
    private List<sdItem> list;

    public sdshowAdapter(Context context, List<sdItem> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // No recycled row exists yet, so one is inflated and its child views are cached in a new
        // holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.sdshow_item, null);
            viewHolder.iv_image = (ImageView) convertView
                    .findViewById(R.id.fruit_image);
            viewHolder.iv_title = (TextView) convertView
                    .findViewById(R.id.title);
            viewHolder.iv_author = (TextView) convertView
                    .findViewById(R.id.author);
            viewHolder.iv_comment = (TextView) convertView.
                    findViewById(R.id.comment);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The tag must be refreshed on every bind, because the click handler reads it to choose
        // which book to open.
        viewHolder.iv_title.setTag(list.get(position).get_id());
        viewHolder.iv_title.setText(list.get(position).getTitle());
        String authorLine = "";
        authorLine += list.get(position).getAuthor();
        authorLine += "  |  "+list.get(position).getCat();
        // With author "A", category "B" and latelyFollower 500, authorLine becomes "A  |  B  |
        // <font color='#b90000'>500</font>人气", and only the count shows in red.
        authorLine += "  |  <font color='#b90000'>"+list.get(position).getLatelyFollower()+"</font>人气";
        viewHolder.iv_author.setText(Html.fromHtml(authorLine));
        viewHolder.iv_comment.setText(list.get(position).getComment());
        String imagestr = list.get(position).getCover();
        // An empty cover string starts no Picasso request for this bind.
        if (!imagestr.equals("")) {
            Picasso.with(context).load(imagestr).memoryPolicy(MemoryPolicy.NO_CACHE).into(viewHolder.iv_image);
        }
        return convertView;
    }
    public static class CropSquareTransformation implements Transformation {
        @Override public Bitmap transform(Bitmap source) {
            // Same centre-crop as the list adapter: a 300x200 source gives size 200, x 50 and y 0.
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;
            Bitmap result = Bitmap.createBitmap(source, x, y, size, size);
            if(result != source) source.recycle();

            return result;
        }
        @Override
        public String key() {
            // A constant key, since the crop takes no parameters.
            return "square()";
        }
    }
    private class ViewHolder {
        //图片
        ImageView iv_image;
        //名字
        TextView iv_title;

        TextView iv_author;

        TextView iv_latelyFollower;
        //描述
        TextView iv_comment;

    }


}
