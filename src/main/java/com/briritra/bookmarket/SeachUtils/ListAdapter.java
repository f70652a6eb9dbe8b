/*
 * Binds search results to rich rows with a cover image, title, author, short intro and a colored
 * popularity line. Each row is inflated once and recycled through a ViewHolder kept in its tag.
 * The book id is stored as the title view's tag, so a click handler can read it back from the row.
 * Covers load asynchronously through Picasso, and a nested square-crop transformation is offered
 * for Picasso requests.
 */
package com.briritra.bookmarket.SeachUtils;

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
    private List<Item_list> list;

    public ListAdapter(Context context, List<Item_list> list) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.seach_listshow_item, null);
            viewHolder.iv_image = (ImageView) convertView.findViewById(R.id.fruit_image);
            viewHolder.iv_title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.iv_author = (TextView) convertView.findViewById(R.id.author);
            viewHolder.iv_shortIntro = (TextView) convertView.findViewById(R.id.shortIntro);
            viewHolder.iv_latelyFollower = (TextView) convertView.findViewById(R.id.latelyFollower);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String cover = list.get(position).getCover();
        // The book id rides on the title view's tag, and item click handlers read it back through
        // findViewById(R.id.title).getTag(); it is set on every bind because a recycled row still
        // holds the previous item's tag.
        viewHolder.iv_title.setTag(list.get(position).get_id());
        viewHolder.iv_title.setText(list.get(position).getTitle());
        viewHolder.iv_author.setText(list.get(position).getAuthor()+" . 著" );
        viewHolder.iv_shortIntro.setText(list.get(position).getShortIntro());

        // Builds HTML so only the numbers are colored: a follower count of 1200 and a ratio of 45
        // give 1200人气  |  45%读者留存, with 1200 and 45% in green.
        String latelyFollower= "<font color='#1c9675'>"+list.get(position).getLatelyFollower()+"</font>人气";
        latelyFollower+="  |  <font color='#1c9675'>"+ list.get(position).getRetentionRatio()+"%</font>读者留存";
        viewHolder.iv_latelyFollower.setText(Html.fromHtml(latelyFollower));


        // NO_CACHE skips the memory-cache lookup, so each bind loads the cover again; loading into
        // a recycled ImageView replaces that view's earlier request.
        Picasso.with(context).load(cover).memoryPolicy(MemoryPolicy.NO_CACHE).
                into(viewHolder.iv_image);
        return convertView;
    }

    private class ViewHolder {
        ImageView iv_image;
        TextView iv_title,iv_author,iv_shortIntro,iv_latelyFollower;

    }

    /**
     * 图片裁切
     */
    public static class CropSquareTransformation implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            // Center crop: a 400x300 bitmap gives size 300, x 50 and y 0, so the 300x300 square
            // starting at (50,0) is kept.
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;
            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
            // The source is recycled only when a new bitmap was made, since createBitmap may hand
            // back the source itself when the crop covers the whole image.
            if (squaredBitmap != source) {
                source.recycle();
            }
            return squaredBitmap;
        }
        @Override
        public String key() {
            return "square()";
        }

    }

}
