/*
 * Binds a list of Item records to grid cells inflated from frm3show_item, looking up each cell's
 * views only once and keeping them in a ViewHolder set as the view's tag. getView fills in the
 * title and author, stores the book id as the title view's tag so it stays with the cell, and has
 * Picasso load the cover. The nested transformation crops a bitmap to its centred square.
 */
package com.briritra.bookmarket.RankingUtils;

import android.content.Context;
import android.graphics.Bitmap;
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

public class boyGridAdapter extends BaseAdapter {
    private Context context;
    private List<Item> list;

    public boyGridAdapter(Context context, List<Item> list) {
        super();
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means no recycled cell is offered; otherwise the holder saved in its tag is
        // reused, so findViewById runs once per inflated cell.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.frm3show_item, null);
            holder.iv_image = (ImageView) view.findViewById(R.id.fruit_image);
            holder.iv_title = (TextView) view.findViewById(R.id.title);
            holder.iv_author = (TextView) view.findViewById(R.id.author);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        String cover = list.get(i).getCover();
        holder.iv_title.setTag(list.get(i).get_id());
        holder.iv_title.setText(list.get(i).getTitle());
        holder.iv_author.setText(list.get(i).getAuthor());
        // NO_CACHE skips Picasso's memory-cache lookup, so each bind loads the cover again instead
        // of reusing an already decoded bitmap.
        Picasso.with(context).load(cover).memoryPolicy(MemoryPolicy.NO_CACHE).into(holder.iv_image);

        return view;
    }

    private class ViewHolder {
        ImageView iv_image;
        TextView iv_title;
        TextView iv_author;
        TextView iv_shortIntro;
        TextView iv_latelyFollower;
        TextView MajorCate;
    }


    /**
     * 给图片正中间裁剪的工具类
     */
    public static class CropSquareTransformation implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            // For a 300x200 bitmap, size is 200, x is 50 and y is 0, which cuts a 200x200 square
            // from the middle.
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;
            Bitmap result = Bitmap.createBitmap(source, x, y, size, size);
            // createBitmap can return the source itself; the source is recycled only when a new
            // bitmap was made, as Picasso expects of a transformation that returns a different
            // bitmap.
            if (result != source) {
                source.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            // Picasso adds this key to its cache key, so it must differ from the keys of other
            // transformations.
            return "square()";
        }
    }

}
