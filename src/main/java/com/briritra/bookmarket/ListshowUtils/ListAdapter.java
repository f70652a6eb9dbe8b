/*
 * Fills each row of a list of ranking items from the listshow_item layout. getView inflates a row
 * only when no view is offered for reuse, keeps its child views in a ViewHolder stored as the
 * row's tag, and on every call rebinds title, author, intro, a coloured follower and retention
 * line, and the cover, which Picasso loads asynchronously. Counts and lookups read the list handed
 * to the constructor directly, since the adapter keeps that reference rather than a copy. A nested
 * Picasso transformation crops bitmaps to their centre square.
 */
package com.briritra.bookmarket.ListshowUtils;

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
import com.briritra.bookmarket.RankingUtils.Item;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

public class ListAdapter extends BaseAdapter {
    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated, not
     * each time a recycled row is rebound.
     */
    private class ViewHolder {
        TextView iv_title,iv_author,iv_shortIntro,iv_latelyFollower;
        ImageView iv_image;
    }
    private List<Item> list;
    private Context context;
	public ListAdapter(Context context,List<Item> list) {
		this.context=context;
		this.list=list;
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent means the layout root's own layout parameters are not
            // resolved against the list.
            convertView= LayoutInflater.from(context).inflate(R.layout.listshow_item, null);
            holder.iv_image=(ImageView)convertView.findViewById(R.id.fruit_image);
            holder.iv_title = (TextView) convertView.findViewById(R.id.title);
            holder.iv_author = (TextView) convertView.findViewById(R.id.author);
            holder.iv_shortIntro = (TextView) convertView.findViewById(R.id.shortIntro);
            holder.iv_latelyFollower = (TextView) convertView.findViewById(R.id.latelyFollower);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each getter is read through list.get(position) at bind time, so the row shows the item's
        // state at the moment it scrolls into view.
        String url = list.get(position).getCover();
        // The item's id is stored as the title view's tag, so it can be read back from the row
        // later without going through the adapter.
        holder.iv_title.setTag(list.get(position).get_id());
        holder.iv_title.setText(list.get(position).getTitle());
        // The author is shown followed by " . 著", for example "Wang . 著".
        holder.iv_author.setText(list.get(position).getAuthor()+" . 著");
        holder.iv_shortIntro.setText(list.get(position).getShortIntro());

        // Html.fromHtml turns the font tags into coloured spans: a follower count of 1200 and
        // retention of 45 display as "1200人气  |  45%读者留存" with both numbers coloured.
        String jiner="<font color='#0e9352'>"+list.get(position).getLatelyFollower()+"</font>人气";
        jiner+="  |  <font color='#0e9352'>"+list.get(position).getRetentionRatio()+"%</font>读者留存";
        holder.iv_latelyFollower.setText(Html.fromHtml(jiner));

        // An empty cover string skips the Picasso load; equals is called on url, so a null cover
        // would throw here.
        if (!url.equals("")){
            Picasso.with(context).load(url).into(holder.iv_image);

        }

		return convertView;
	}
    /**
     * 自定义裁切效果
     */
    public static class CropSquareTransformation implements Transformation {
        /**
         * Crops the centre square: a 400x600 source gives size 400, x 0, y 100. The source is
         * recycled only when a new bitmap is returned, as Picasso expects; an already square
         * source may come back as the result itself.
         */
        @Override public Bitmap transform(Bitmap source) {
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;
            Bitmap result = Bitmap.createBitmap(source, x, y, size, size);
            if (result != source) {
                source.recycle();
            }
            return result;
        }
        /**
         * Picasso uses this key as part of its cache key, so it must stay fixed for this crop and
         * differ from other transformations' keys.
         */
        @Override
        public String key() { return "square()"; }
    }
}
