/*
 * Custom view for a five-star rating. The constructor sizes the stars from screen density,
 * buildStarPath makes one star outline that onDraw stamps five times, and onSizeChanged rescales
 * that outline to the view. starMark drives drawing, and each star is filled by clipping to the
 * fraction it covers; when clicking is enabled, touches feed setStarMark.
 */
package com.briritra.bookmarket.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 五星评分条：画出五颗星，按分值填色；可点击时，点到第几颗星就评几分。
 */
public class StarBar extends View {

    private static final int STAR_COUNT = 5;
    /**
     * Current score, kept between 0 and STAR_COUNT by setStarMark.
     */
    private float starMark = 0;
    private boolean integerMark = false;
    private boolean isClick = false;
    private float starSize;
    /**
     * Spacing stays fixed at 4 dp, while starSize can change with the view size.
     */
    private final float starSpace;
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fullPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();

    public StarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        starSize = 20 * density;
        starSpace = 4 * density;
        emptyPaint.setColor(0xFFDDDDDD);
        fullPaint.setColor(0xFFFFB400);
        buildStarPath();
    }

    /**
     * 以 (0,0)-(starSize,starSize) 为框的五角星
     */
    private void buildStarPath() {
        starPath.reset();
        // The outer radius is half the star size, and the inner vertices sit on a smaller circle
        // at a fixed ratio.
        float r = starSize / 2, inner = r * 0.382f;
        for (int i = 0; i < 10; i++) {
            // Ten vertices 36 degrees apart, alternating outer and inner, start at -90 degrees, so
            // vertex 0 is the top point at (r, 0).
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float len = i % 2 == 0 ? r : inner;
            float x = r + (float) (len * Math.cos(angle));
            float y = r + (float) (len * Math.sin(angle));
            if (i == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }

    public void setIntegerMark(boolean integerMark) {
        this.integerMark = integerMark;
    }

    public void setStarMark(float mark) {
        if (integerMark) {
            // Rounds up, so 3.2 becomes 4 in integer mode; the clamp then maps -1 to 0 and 7 to 5.
            mark = (float) Math.ceil(mark);
        }
        starMark = Math.max(0, Math.min(STAR_COUNT, mark));
        invalidate();
    }

    public float getStarMark() {
        return starMark;
    }

    public void setIsclick(boolean isClick) {
        this.isClick = isClick;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example at density 2: stars of 40 px and gaps of 8 px give 5*40 + 4*8 = 232 px plus
        // horizontal padding, and a height of 40 px plus vertical padding.
        int width = (int) (STAR_COUNT * starSize + (STAR_COUNT - 1) * starSpace) + getPaddingLeft() + getPaddingRight();
        int height = (int) starSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * 星星大小随控件大小缩放
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stars take the smaller of the content height and the per-star share of the width; for w
        // 300, no padding and 8 px gaps, byWidth is (300 - 32) / 5 = 53.6, so a view 40 px tall
        // gets 40 px stars.
        float byWidth = (w - getPaddingLeft() - getPaddingRight() - (STAR_COUNT - 1) * starSpace) / STAR_COUNT;
        // The floor of 1 keeps the size positive when the view is smaller than its padding.
        starSize = Math.max(1, Math.min(h - getPaddingTop() - getPaddingBottom(), byWidth));
        buildStarPath();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < STAR_COUNT; i++) {
            canvas.save();
            canvas.translate(getPaddingLeft() + i * (starSize + starSpace), getPaddingTop());
            canvas.drawPath(starPath, emptyPaint);
            // Fraction of star i to fill: with starMark 3.5, stars 0 to 2 get 1, star 3 gets 0.5
            // and star 4 gets 0.
            float fill = Math.max(0, Math.min(1, starMark - i));
            if (fill > 0) {
                // Clipping to the left part of the star box gives a partly filled star; save and
                // restore keep the clip and translation from reaching the next star.
                canvas.clipRect(0, 0, starSize * fill, starSize);
                canvas.drawPath(starPath, fullPaint);
            }
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isClick) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            float x = event.getX() - getPaddingLeft();
            // The score is the touch position measured in star slots, at least 1: with 40 px stars
            // and 8 px gaps, x = 100 gives 100 / 48 ≈ 2.08, or 3 in integer mode.
            setStarMark(Math.max(1, x / (starSize + starSpace)));
        }
        // Returning true keeps MOVE events coming after DOWN, so dragging keeps changing the
        // score.
        return true;
    }
}
