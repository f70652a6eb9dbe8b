/*
 * Public fields for one row's eight text views and one image view, with no behavior of its own.
 */
package com.briritra.wealth.entity;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 红包列表/详情的行视图
 */
public class ViewHolderOfAdapter {
    public TextView tvTime;
    public TextView tvTitle;
    public TextView tvInfo;
    public TextView tvFast;
    public TextView tvBest;
    public TextView tvLucky;
    public TextView tvLookMore;
    public TextView tvRedNumber;
    public ImageView imageView;
}
