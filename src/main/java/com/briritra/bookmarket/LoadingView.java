/*
 * Full-size overlay that covers sibling content with a solid background and a centered spinner.
 * showLoading and showContent only toggle its own visibility, and a retry listener can be attached
 * to the spinner.
 */
package com.briritra.bookmarket;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 加载视图，叠放在内容上面：showLoading() 盖住内容并显示加载圈，showContent() 隐藏自己露出内容。
 * 点击加载圈触发重试监听。
 */
public class LoadingView extends FrameLayout {

    private ProgressBar progressBar;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFFFFFFF);
        // Being clickable makes the overlay consume taps, so the content underneath cannot be
        // touched while loading.
        setClickable(true);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void showLoading() {
        setVisibility(VISIBLE);
    }

    public void showContent() {
        setVisibility(GONE);
    }

    public void setOnRetryClickListener(View.OnClickListener listener) {
        // Only taps on the spinner itself reach the listener; taps elsewhere on the overlay are
        // swallowed by the frame.
        progressBar.setOnClickListener(listener);
    }
}
