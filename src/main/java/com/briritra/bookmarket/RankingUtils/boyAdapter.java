/*
 * Binds Item books to frm2show_item rows with a title, a coloured serial status, intro, author
 * with follower count and major category, and has Picasso load the cover. Rows are recycled
 * through a ViewHolder kept in each row's tag, and the title view's tag carries the book id.
 * setList swaps the backing list reference.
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

public class boyAdapter extends BaseAdapter {

    private Context context;
    private List<Item> list;

    public boyAdapter(Context context, List<Item> list) {
        this.context = context;
        this.list = list;
    }
    /**
     * Replaces only the list reference. BaseAdapter does not redraw by itself, so
     * notifyDataSetChanged is needed before the new rows appear.
     */
    public void setList(List<Item> list) {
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
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.frm2show_item, null);
            holder.iv_image = (ImageView)convertView.findViewById(R.id.fruit_image);
            holder.iv_title = (TextView) convertView.findViewById(R.id.title);
            holder.iv_author = (TextView) convertView.findViewById(R.id.author);
            holder.iv_shortIntro = (TextView) convertView.findViewById(R.id.shortIntro);
            holder.iv_latelyFollower = (TextView) convertView.findViewById(R.id.latelyFollower);
            holder.MajorCate = (TextView) convertView.findViewById(R.id.MajorCate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String cover=list.get(position).getCover();
        String author ="";
        // The author view holds the status, not the author: green for serial books and blue for
        // finished ones.
        if(list.get(position).getSerial()) {
            author="<font color='#1c9675'>连载中</font>";
        }
        else{
            author="<font color='#1c5096'>完结</font>";
        }
        holder.iv_title.setTag(list.get(position).get_id());
        holder.iv_title.setText(list.get(position).getTitle());
        holder.iv_author.setText(Html.fromHtml(author));
        holder.iv_shortIntro.setText(list.get(position).getShortIntro());
        // The author name goes into the follower line instead. Author A with 900 followers gives
        // "A  |  900" followed by the popularity label; this text also passes through
        // Html.fromHtml.
        author=list.get(position).getAuthor();
        author=author+"  |  ";
        author=author+list.get(position).getLatelyFollower()+" 人气";
        holder.iv_latelyFollower.setText(Html.fromHtml(author));
        holder.MajorCate.setText(list.get(position).getMajorCate());
        // NO_CACHE skips Picasso's memory-cache lookup, so the cover is loaded again on each bind.
        Picasso.with(context).load(cover).memoryPolicy(MemoryPolicy.NO_CACHE).into(holder.iv_image);
        return convertView;
    }

    /**
     * Centred square crop: a 120×160 source gives size 120, x 0, y 20. The source is recycled only
     * when createBitmap made a new bitmap.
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
        TextView MajorCate;
    }
}
