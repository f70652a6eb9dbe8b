/*
 * Binds reading-history records into the history_item layout: each row shows title, intro, a line
 * with how long ago the book was last read and the chapter reached, and a cover loaded by Picasso.
 * Rows are reused through a ViewHolder kept as the view's tag. setList replaces the backing list
 * given to the constructor, and getCount, getItem and getView all read whichever list is current.
 */
package com.briritra.bookmarket.ListshowUtils;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritra.bookmarket.ClassUtils.TimeUtil;
import com.briritra.bookmarket.R;
import com.example.newbiechen.ireader.model.bean.BookRecordBean;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.List;

public class RecordAdapter extends BaseAdapter {
    private class ViewHolder {
        TextView iv_title,iv_author,iv_shortIntro,iv_latelyFollower;
        ImageView iv_image;
    }
    private List<BookRecordBean> list;
    private Context context;
	public RecordAdapter(Context context, List<BookRecordBean> list) {
		this.context=context;
		this.list=list;
	}
    /**
     * Only swaps the reference; the list view redraws with the new data once notifyDataSetChanged
     * is called on this adapter.
     */
    public void setList(List<BookRecordBean> list) {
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
		// Ids are plain positions, so they shift when records are added or removed ahead of a row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.history_item, null);
            holder.iv_image=(ImageView)convertView.findViewById(R.id.fruit_image);
            holder.iv_title = (TextView) convertView.findViewById(R.id.title);
            holder.iv_shortIntro = (TextView) convertView.findViewById(R.id.shortIntro);
            holder.iv_latelyFollower = (TextView) convertView.findViewById(R.id.latelyFollower);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Any exception inside this block, such as a lastRead string that does not parse, skips
        // every later step for this row, including the time line and the cover load, and the row
        // is still returned.
        try {
            String url = list.get(position).getCover();
            holder.iv_title.setTag(list.get(position).getBookId());
            holder.iv_title.setText(list.get(position).getTitle());
            holder.iv_shortIntro.setText(list.get(position).getShortIntro());
            // The stored chapter is zero-based and shown one-based: a chapter value of 0 displays
            // as "第 1 章".
            int chapter=list.get(position).getChapter()+1;
            SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
            // lastRead is expected in an ISO-like form; replacing the "T" separator with a space
            // makes it match the yyyy-MM-dd HH:mm:ss pattern before parsing, and the parsed date
            // goes to TimeUtil.getTimeFormatText for display.
            String zm="<font color='#0000f9'>"+TimeUtil.getTimeFormatText(formatter.parse(list.get(position).getLastRead().replace("T"," ")))+"</font>";
            zm+="  阅读至：<font color='#b90000'>第 "+chapter+" 章</font>";
            holder.iv_latelyFollower.setText(Html.fromHtml(zm));

            Picasso.with(context).load(url).into(holder.iv_image);
        }catch (Exception e){
        }

		return convertView;
	}
}
