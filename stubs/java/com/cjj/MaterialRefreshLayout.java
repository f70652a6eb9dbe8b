// Stand-in for the pull-to-refresh library (com.cjj.MaterialRefreshLayout), which no registry
// serves. It holds one child (a list or scroll view). A downward drag of at least
// PULL_DISTANCE_DP that starts with the child at its top is a pull: the top indicator shows and
// onRefresh is called. An upward drag that leaves the child at its end (at once or when its
// fling stops there) is a load-more when load-more is on: the bottom indicator shows and
// onRefreshLoadMore is called. autoRefresh() only shows the top indicator; finishRefresh*()
// hide them.
package com.cjj;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class MaterialRefreshLayout extends FrameLayout {
    private static final int PULL_DISTANCE_DP = 48;

    private final int indicatorSize;
    private final int touchSlop;
    private ProgressBar header;
    private ProgressBar footer;
    private MaterialRefreshListener listener;
    private boolean loadMore;
    private boolean overLay;
    private boolean waveShow;
    private int waveColor = Color.WHITE;
    private float downY;
    private boolean downAtTop;
    private boolean dragUp;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicatorSize = (int) (PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() != 1) {
            throw new IllegalStateException("MaterialRefreshLayout can host only one child");
        }
        header = addIndicator(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        footer = addIndicator(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // A fling that goes on after the finger is lifted may reach the end later (seen from API 23).
        if (Build.VERSION.SDK_INT >= 23) {
            getChildAt(0).setOnScrollChangeListener((v, x, y, oldX, oldY) -> checkLoadMore());
        }
    }

    private ProgressBar addIndicator(int gravity) {
        ProgressBar bar = new ProgressBar(getContext());
        bar.setVisibility(GONE);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, indicatorSize, gravity));
        return bar;
    }

    public void setWaveColor(int waveColor) {
        this.waveColor = waveColor;
    }

    public void setIsOverLay(boolean overLay) {
        this.overLay = overLay;
    }

    public void setWaveShow(boolean waveShow) {
        this.waveShow = waveShow;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    public void autoRefresh() {
        showIndicator(header, true);
    }

    public void finishRefresh() {
        showIndicator(header, false);
    }

    public void finishRefreshLoadMore() {
        showIndicator(footer, false);
    }

    /** The indicator sits on the wave colour when the wave is shown; without overlay it pushes the content aside. */
    private void showIndicator(ProgressBar bar, boolean show) {
        bar.setBackgroundColor(waveShow ? waveColor : Color.TRANSPARENT);
        bar.setVisibility(show ? VISIBLE : GONE);
        if (!overLay) {
            int shift = bar == header ? indicatorSize : -indicatorSize;
            getChildAt(0).setTranslationY(show ? shift : 0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View child = getChildAt(0);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downAtTop = !child.canScrollVertically(-1);
                dragUp = false;
                break;
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - downY;
                if (dy >= indicatorSize && downAtTop) {
                    showIndicator(header, true);
                    if (listener != null) {
                        listener.onRefresh(this);
                    }
                } else if (-dy > touchSlop) {
                    dragUp = true;
                    checkLoadMore();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** After an upward drag, the first time the child stands at its end is a load-more. */
    private void checkLoadMore() {
        if (dragUp && loadMore && !getChildAt(0).canScrollVertically(1)) {
            dragUp = false;
            showIndicator(footer, true);
            if (listener != null) {
                listener.onRefreshLoadMore(this);
            }
        }
    }

    /** Keeps the gesture when the child takes none of it, so its end still reaches dispatchTouchEvent. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
