/*
 * Binds a list of chapter entries to rows of the contents_item layout, reusing each row's child
 * views through a holder kept in the row's tag. Besides showing the title, getView stores per-row
 * values as view tags (chapter index on the title, a "1"/"0" flag on the vip text, the link on the
 * image), so a click handler can read them back from the row view alone. A nested Picasso
 * transformation crops bitmaps to a centered square.
 */
package com.briritra.bookmarket.ChapterUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritra.bookmarket.R;
import com.squareup.picasso.Transformation;

import java.util.List;

public class ConListAdapter extends BaseAdapter {

    private Context context;
    private List<Contents_Item> list;

    /**
     * The list is kept by reference, so callers that change it must call notifyDataSetChanged.
     */
    public ConListAdapter(Context context,
                          List<Contents_Item> list) {
        super();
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
    /**
     * A recycled row brings its holder from the tag instead of new findViewById calls, and every
     * tag and visibility is set again on each call because a recycled row still carries the
     * previous item's values.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.contents_item,
                    null);
            viewHolder.vip_img = (ImageView) view
                    .findViewById(R.id.fruit_image);
            viewHolder.iv_title = (TextView) view
                    .findViewById(R.id.title);
            viewHolder.iv_vip = (TextView) view
                    .findViewById(R.id.vip);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.iv_title.setTag(list.get(i).getId());
        viewHolder.iv_title.setText(list.get(i).getTitle());

        // Unreadable items show the image and tag the vip text "1"; others hide the image with
        // GONE, so it takes no space, and tag it "0".
        if (list.get(i).getUnreadble()) {
            viewHolder.vip_img.setVisibility(View.VISIBLE);
            viewHolder.iv_vip.setTag("1");
        } else {
            viewHolder.vip_img.setVisibility(View.GONE);
            viewHolder.iv_vip.setTag("0");
        }
        viewHolder.vip_img.setTag(list.get(i).getLink());
        return view;

    }
    private class ViewHolder {
        TextView iv_title;
        TextView iv_vip;
        ImageView vip_img;
        TextView iv_shortIntro;
        TextView iv_latelyFollower;
    }

    public static class CropSquareTransformation implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            // Takes the largest centered square, e.g. 300x200 gives size 200, x 50, y 0.
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap result = Bitmap.createBitmap(source, x, y, size, size);
            // createBitmap can return the source itself, and recycling it then would destroy the
            // result.
            if (result != source) {
                source.recycle();
            }

            return result;
        }

        @Override
        public String key() {
            // Picasso uses this key to tell cached results of this transformation apart.
            return "square()";
        }
    }
}
