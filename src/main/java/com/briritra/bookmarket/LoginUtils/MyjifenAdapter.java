/*
 * Binds a list of Item_jilu records to ListView rows that show each record's title, time and money
 * using the myjifen_item layout. Each inflated row caches its text views in a ViewHolder stored in
 * the view's tag, so recycled rows skip findViewById. The adapter keeps a reference to the
 * caller's list, so changes to that list show after notifyDataSetChanged. It also nests a Picasso
 * Transformation that crops bitmaps to a centred square.
 */
package com.briritra.bookmarket.LoginUtils;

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

public class MyjifenAdapter extends BaseAdapter
{

    private Context context;
    private List<Item_jilu> list;

    /**
     * Crops a centred square whose side is the shorter edge: a 300x200 source gives size 200, x
     * 50, y 0.
     */
    public static class CropSquareTransformation implements Transformation
    {

        @Override
        public Bitmap transform(Bitmap source)
        {
            int size = Math.min(source.getWidth(), source.getHeight());

            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap result = Bitmap.createBitmap(source, x, y, size, size);
            // Picasso expects the input to be recycled when a different bitmap is returned; when
            // the crop returns the source itself, it must stay alive.
            if (result != source)
            {
                source.recycle();
            }
            return result;
        }

        @Override
        public String key()
        {
            // Constant cache key, so every result of this transformation shares one key suffix.
            return "square()";
        }
    }

    /**
     * Stores the caller's list reference, not a copy.
     */
    public MyjifenAdapter(Context context, List<Item_jilu> list)
    {
        this.context = context;
        this.list = list;
    }

    /**
     * Replaces the list reference only; the caller must call notifyDataSetChanged for the view to
     * update.
     */
    public void setList(List<Item_jilu> list)
    {
        this.list = list;
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Uses the position as the id, so ids follow row order rather than record identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;

        // Only a new row is inflated and gets a holder; a recycled row reuses the holder stored in
        // its tag.
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            /**得到各个控件的对象*/
            convertView = LayoutInflater.from(context).inflate(R.layout.myjifen_item, null);
            viewHolder.iv_title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.iv_time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.iv_money = (TextView) convertView.findViewById(R.id.money);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.iv_title.setText(list.get(position).getTitle());
        viewHolder.iv_time.setText(list.get(position).getTime());
        viewHolder.iv_money.setText(list.get(position).getMoney());


        return convertView;
    }

    /**
     * Caches a row's child views so getView looks them up once per inflated row.
     */
    private class ViewHolder
    {
        ImageView iv_image;
        TextView iv_title;
        TextView iv_time;
        TextView iv_money;
        TextView iv_latelyFollower;
        TextView MajorCate;

    }
}
