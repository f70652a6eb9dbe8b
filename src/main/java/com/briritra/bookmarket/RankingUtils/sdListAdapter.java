/*
 * Binds a list of Item records to rows of the sdlist_item layout for a ListView. getView reuses
 * recycled rows through a ViewHolder kept in each row's tag, so views are looked up once per row.
 * Each row shows the title, the author with a suffix, a description, an HTML line with book and
 * collector counts in red, and a cover loaded by Picasso. The title view's tag carries the item's
 * id, so a click handler can recover it from the row alone.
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

public class sdListAdapter extends BaseAdapter {
    private Context context;
    private List<Item> list;

    public sdListAdapter(Context context, List<Item> list) {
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
        // The position serves as the id, so ids shift when the list changes; the item's real id
        // travels in the title view's tag instead.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A null convertView means the ListView has no row to recycle, so one is inflated and its
        // child views are found once and cached in the holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.sdlist_item, null);
            viewHolder.iv_image = (ImageView) convertView
                    .findViewById(R.id.fruit_image);
            viewHolder.iv_title = (TextView) convertView
                    .findViewById(R.id.title);
            viewHolder.iv_author = (TextView) convertView
                    .findViewById(R.id.author);
            viewHolder.iv_shortIntro = (TextView) convertView.
                    findViewById(R.id.shortIntro);
            viewHolder.iv_latelyFollower = (TextView) convertView.
                    findViewById(R.id.latelyFollower);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row was built by this method, so its tag is the holder set above.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind; otherwise a recycled row would keep the id of the item it showed
        // before.
        viewHolder.iv_title.setTag(list.get(position).get_id());
        viewHolder.iv_title.setText(list.get(position).getTitle());
        viewHolder.iv_author.setText(list.get(position).getAuthor()+" . 著");
        viewHolder.iv_shortIntro.setText(list.get(position).getDesc());
        String counts = "";
        // With bookCount 12 and collectorCount 340, the two lines build "共12本书  |  340人收藏", with
        // both numbers rendered in red by Html.fromHtml.
        counts += "共<font color='#b90000'>"+list.get(position).getBookCount()+"</font>本书";
        counts += "  |  <font color='#b90000'>"+list.get(position).getCollectorCount()+"</font>人收藏";
        viewHolder.iv_latelyFollower.setText(Html.fromHtml(counts));
        String imagestr = list.get(position).getCover();
        if (!imagestr.equals("")) {
            // NO_CACHE skips the memory-cache lookup, so the cover is decoded again on every bind.
            // into() on an ImageView also replaces any earlier request for that view.
            Picasso.with(context).load(imagestr).memoryPolicy(MemoryPolicy.NO_CACHE).into(viewHolder.iv_image);
        } else {
            // A recycled row must not keep, or still receive, the previous book's cover.
            Picasso.with(context).cancelRequest(viewHolder.iv_image);
            viewHolder.iv_image.setImageDrawable(null);
        }
        return convertView;
    }
    public static class CropSquareTransformation implements Transformation {
        /**
         * Centre-crops to a square. A 200x300 source gives size 200, x 0 and y 50. The source is
         * recycled only when a new bitmap is returned (a square source comes back as itself),
         * because Picasso expects a transformation that returns a new bitmap to release the input.
         */
        @Override public Bitmap transform(Bitmap source) {
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;
            Bitmap result = Bitmap.createBitmap(source, x, y, size, size);
            if(result != source) source.recycle();

            return result;
        }
        @Override
        public String key() {
            // Picasso adds this key to its cache keys. The transformation takes no parameters, so
            // one fixed key fits every instance.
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
