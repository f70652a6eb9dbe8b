/*
 * Splits one chapter's title and body into pages that fit the view, keeps the shown page in
 * mCurPage and draws it. setChapter, setTextSize and setSize each store a target page index in
 * mPagePos and call layoutPages, which rebuilds the whole page list and clamps that index to it.
 * prev and next move within the list through showPage, which redraws and reports onPageChange. At
 * either end they tell the listener to change chapter instead. PageView supplies the size and
 * calls draw.
 */
package com.example.newbiechen.ireader.widget.page;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

/**
 * 把一章的正文按 PageView 的大小和字号排成若干页，mCurPage 为当前显示的页
 */
public class PageLoader {

    /** 一页：lines 为该页的各行文字，第一页前 titleLines 行是章节标题 */
    public static class TxtPage {
        /**
         * Index of this page in mPages, set when the page is added to the list.
         */
        public int position;
        public int titleLines;
        public List<String> lines = new ArrayList<>();
    }

    public interface OnPageChangeListener {
        void onPageChange(int pos);

        /** 已在本章第一页还往前翻 */
        void onPrevChapter();

        /** 已在本章最后一页还往后翻 */
        void onNextChapter();
    }

    /**
     * Starts as an empty page so that draw and getPagePos work before any layout.
     */
    public TxtPage mCurPage = new TxtPage();

    private final PageView mPageView;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mPadding;
    private int mBgColor = Color.WHITE;
    private OnPageChangeListener mListener;
    private List<TxtPage> mPages = new ArrayList<>();
    private String mChapterTitle = "";
    private String mChapterText = "";
    private int mPagePos;
    private int mWidth;
    private int mHeight;

    PageLoader(PageView pageView) {
        mPageView = pageView;
        float density = pageView.getResources().getDisplayMetrics().density;
        mPadding = (int) (16 * density);
        mTipPaint.setTextSize(12 * density);
        mTitlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        // mWidth is still zero at this point, so this layout yields only an empty page. Real pages
        // appear once setSize gives the view's size.
        setTextSize((int) (18 * density));
        setColors(Color.WHITE, Color.BLACK);
        mWidth = pageView.getWidth();
        mHeight = pageView.getHeight();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    /** 显示一章，从第 pagePos 页开始(超出时为最后一页) */
    public void setChapter(String title, String text, int pagePos) {
        mChapterTitle = title;
        mChapterText = text;
        mPagePos = pagePos;
        layoutPages();
    }

    public int getPagePos() {
        return mCurPage.position;
    }

    public int getPageCount() {
        return mPages.size();
    }

    public void setTextSize(int textSize) {
        mTextPaint.setTextSize(textSize);
        mTitlePaint.setTextSize(textSize * 1.25f);
        // The page index is kept across the reflow, not the text position. A larger font therefore
        // keeps the same page number, clamped to the new count, but shows different text.
        mPagePos = mCurPage.position;
        layoutPages();
    }

    public int getTextSize() {
        return (int) mTextPaint.getTextSize();
    }

    public void setColors(int bgColor, int textColor) {
        mBgColor = bgColor;
        mTextPaint.setColor(textColor);
        mTitlePaint.setColor(textColor);
        mTipPaint.setColor(textColor);
        // Alpha 160 of 255 makes the header and the page counter lighter than the body text.
        mTipPaint.setAlpha(160);
        mPageView.invalidate();
    }

    public boolean prev() {
        if (mCurPage.position > 0) {
            showPage(mCurPage.position - 1);
            return true;
        }
        // On the first page the shown page does not change; only the listener is told.
        if (mListener != null) mListener.onPrevChapter();
        return false;
    }

    public boolean next() {
        if (mCurPage.position < mPages.size() - 1) {
            showPage(mCurPage.position + 1);
            return true;
        }
        if (mListener != null) mListener.onNextChapter();
        return false;
    }

    void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        mPagePos = mCurPage.position;
        layoutPages();
    }

    private void showPage(int pos) {
        mCurPage = mPages.get(pos);
        mPageView.invalidate();
        if (mListener != null) mListener.onPageChange(pos);
    }

    private void layoutPages() {
        mPages = new ArrayList<>();
        // Before the view is measured there is nothing to fit, so one empty page is shown. mPages
        // stays empty, which also hides the page counter in draw.
        if (mWidth <= 0 || mHeight <= 0) {
            mCurPage = new TxtPage();
            return;
        }
        float textSize = mTextPaint.getTextSize();
        float lineHeight = textSize * 1.5f;
        float titleHeight = mTitlePaint.getTextSize() * 1.5f;
        float contentWidth = mWidth - 2 * mPadding;
        // Height left for lines after top and bottom padding, one tip line at the top and one at
        // the bottom, and another pair of paddings. Example with density 2 (padding 32, tip 24,
        // text 36) and height 1600: this gives 1424, and the line height is 54. The first page
        // holds the one-line title (67.5), a half-line gap and 24 body lines; later pages hold 26
        // lines.
        float contentHeight = mHeight - 2 * mPadding - 2 * mTipPaint.getTextSize() - 2 * mPadding;

        TxtPage page = new TxtPage();
        float used = 0;
        for (String line : breakLines(mChapterTitle, mTitlePaint, contentWidth)) {
            page.lines.add(line);
            page.titleLines++;
            used += titleHeight;
        }
        // Half a line of space after the title, matching the 0.75 times text size gap in draw.
        used += lineHeight / 2;
        for (String para : mChapterText.split("\n")) {
            // Leading ideographic spaces are stripped and two are added back below, so every
            // paragraph gets the same indent. Blank paragraphs produce no lines.
            para = para.trim().replaceAll("^\u3000+", "");
            if (para.isEmpty()) continue;
            for (String line : breakLines("\u3000\u3000" + para, mTextPaint, contentWidth)) {
                // A new page starts when the next line would overflow, but never while the current
                // page is empty. A line taller than the whole area still lands on a page, and no
                // empty page is added.
                if (used + lineHeight > contentHeight && !page.lines.isEmpty()) {
                    page.position = mPages.size();
                    mPages.add(page);
                    page = new TxtPage();
                    used = 0;
                }
                page.lines.add(line);
                used += lineHeight;
            }
        }
        // The last page is always added, so an empty body still yields one page that holds just
        // the title.
        page.position = mPages.size();
        mPages.add(page);
        // Clamps the requested page: page 10 of a 4-page chapter shows page 3, and a negative
        // index shows page 0.
        mCurPage = mPages.get(Math.max(0, Math.min(mPagePos, mPages.size() - 1)));
        mPageView.invalidate();
    }

    /** 按宽度逐字断行 */
    private static List<String> breakLines(String text, Paint paint, float width) {
        List<String> lines = new ArrayList<>();
        int start = 0;
        float lineWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            float w = paint.measureText(text, i, i + 1);
            // The i > start test keeps at least one character on each line, even when a single
            // glyph is wider than the width. Example: with width 100 and glyphs 36 wide, lines
            // hold two characters, because a third would reach 108.
            if (lineWidth + w > width && i > start) {
                lines.add(text.substring(start, i));
                start = i;
                lineWidth = 0;
            }
            lineWidth += w;
        }
        // Empty text yields no lines, so an empty title adds no title lines.
        if (start < text.length()) {
            lines.add(text.substring(start));
        }
        return lines;
    }

    void draw(Canvas canvas) {
        canvas.drawColor(mBgColor);
        float tipSize = mTipPaint.getTextSize();
        // The chapter title is also drawn small at the top as a header, separate from the title
        // lines on the first page.
        canvas.drawText(mChapterTitle, mPadding, mPadding + tipSize, mTipPaint);
        float y = mPadding * 2 + tipSize;
        for (int i = 0; i < mCurPage.lines.size(); i++) {
            Paint paint = i < mCurPage.titleLines ? mTitlePaint : mTextPaint;
            float size = paint.getTextSize();
            // Before the first body line that follows title lines, this adds the same half-line
            // gap that layoutPages counted.
            if (i == mCurPage.titleLines && i > 0) y += mTextPaint.getTextSize() * 0.75f;
            // Text is drawn from its baseline, so each line is drawn one text size below y. y then
            // advances by 1.5 times that line's size, the same heights the layout used.
            canvas.drawText(mCurPage.lines.get(i), mPadding, y + size, paint);
            y += size * 1.5f;
        }
        if (!mPages.isEmpty()) {
            String tip = (mCurPage.position + 1) + "/" + mPages.size();
            // The page counter, such as 3/12, is right-aligned inside the bottom padding.
            canvas.drawText(tip, mWidth - mPadding - mTipPaint.measureText(tip), mHeight - mPadding, mTipPaint);
        }
    }
}
