/*
 * ScrollView subclass that forwards each vertical scroll offset to one optional listener set
 * through setOnScrollListener.
 */
package com.briritra.bookmarket.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滚动时把当前的 scrollY 通知给 OnScrollListener（用于顶部 tab 栏悬停）。
 */
public class MyScrollView extends ScrollView {

    private OnScrollListener onScrollListener;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnScrollListener {
        void onScroll(int scrollY);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            // t is the new vertical scroll offset in pixels; with no listener set, scrolling works
            // normally and nothing is reported.
            onScrollListener.onScroll(t);
        }
    }
}
