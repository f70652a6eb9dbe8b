/*
 * Binds a list of ranked Item books to listshow_item rows in a ListView. getView reuses recycled
 * rows through a ViewHolder kept in each row's tag. It writes the title, author, intro and a
 * coloured stats line, stores the book id as the title view's tag for click handlers, and has
 * Picasso load the cover. The adapter keeps the caller's list reference rather than a copy, so
 * changes to that list show on the next redraw.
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

public class ListAdapter extends BaseAdapter {
    private Context context;
    private List<Item> list;

    public ListAdapter(Context context, List<Item> list) {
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
        ViewHolder holder = null;
        // A row is inflated and its child views looked up only when no recycled view is passed in.
        // Otherwise the holder saved in the row's tag gives the same views without findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.listshow_item, null);
            holder.iv_image = (ImageView)convertView.findViewById(R.id.fruit_image);
            holder.iv_title = (TextView) convertView.findViewById(R.id.title);
            holder.iv_author = (TextView) convertView.findViewById(R.id.author);
            holder.iv_shortIntro = (TextView) convertView.findViewById(R.id.shortIntro);
            holder.iv_latelyFollower = (TextView) convertView.findViewById(R.id.latelyFollower);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String cover=list.get(position).getCover();
        // The title view's tag carries the book id that the fragment's click listener reads back.
        holder.iv_title.setTag(list.get(position).get_id());
        holder.iv_title.setText(list.get(position).getTitle());
        holder.iv_author.setText(list.get(position).getAuthor()+" . 著");
        holder.iv_shortIntro.setText(list.get(position).getShortIntro());
        // The stats are built as HTML so the numbers can be green. With latelyFollower 1200 and
        // retentionRatio 35, the line shows 1200 then the popularity label, a bar, then 35% then
        // the retention label.
        String stats="<font color='#0e9352'>"+list.get(position).getLatelyFollower()+"</font>人气";
        stats=stats+"  |  <font color='#0e9352'>"+list.get(position).getRetentionRatio()+"%</font>读者留存";
        holder.iv_latelyFollower.setText(Html.fromHtml(stats));
        // NO_CACHE makes Picasso skip its memory-cache lookup, so each bind loads the cover again.
        // Loading into the same recycled ImageView replaces any earlier request aimed at it.
        Picasso.with(context).load(cover).memoryPolicy(MemoryPolicy.NO_CACHE).into(holder.iv_image);
        return convertView;
    }

    /**
     * Crops a bitmap to its centred square: a 300×200 source gives size 200, x 50, y 0. The source
     * is recycled only when createBitmap returned a new bitmap. key() names the crop for Picasso's
     * cache keys.
     */
    public static class CropSquareTransformation implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            int size = Math.min(source.getWidth(), source.getHeight());

            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap result = Bitmap.createBitmap(source, x, y, size, size);
            if (result != source) {
                source.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            return "square()";
        }
    }

    private class ViewHolder {
        ImageView iv_image;
        TextView iv_title;
        TextView iv_author;
        TextView iv_shortIntro;
        TextView iv_latelyFollower;
    }
}
