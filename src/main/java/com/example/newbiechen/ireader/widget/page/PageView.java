/*
 * Draws the PageLoader's current page and turns a finished tap into a page turn. The left third
 * goes back, the right third goes forward, and the middle goes to the listener's center. The
 * loader is created on first use and receives the view size from onSizeChanged, which triggers its
 * first real layout.
 */
package com.example.newbiechen.ireader.widget.page;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 绘制 PageLoader 的当前页。点击左三分之一翻上一页，右三分之一翻下一页，中间交给 TouchListener.center()
 */
public class PageView extends View {

    public interface TouchListener {
        /** 返回 false 时本次点击只被消费(如收起菜单)，不翻页 */
        boolean onTouch();

        void center();
    }

    private PageLoader mPageLoader;
    private TouchListener mTouchListener;

    public PageView(Context context) {
        this(context, null);
    }

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageLoader getPageLoader() {
        if (mPageLoader == null) {
            mPageLoader = new PageLoader(this);
        }
        return mPageLoader;
    }

    public void setTouchListener(TouchListener listener) {
        mTouchListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        getPageLoader().setSize(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        getPageLoader().draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The listener sees every tap first, and returning false swallows the tap.
            if (mTouchListener != null && !mTouchListener.onTouch()) {
                return true;
            }
            float x = event.getX();
            // With a width of 900, x below 300 turns back and x above 600 turns forward.
            if (x < getWidth() / 3f) {
                getPageLoader().prev();
            } else if (x > getWidth() * 2 / 3f) {
                getPageLoader().next();
            } else if (mTouchListener != null) {
                mTouchListener.center();
            }
        }
        // Every event is consumed, including ACTION_DOWN, because a view that refuses the down
        // event is not sent the matching up.
        return true;
    }
}
