/*
 * Reader screen that loads a book's chapter list and chapter text through BookShelfPresenter and
 * shows them in a PageView through its PageLoader. The current chapter index mChapterPos drives
 * the flow. openChapter sets it, text results that no longer match it are dropped, and saveRecord
 * stores it with the page only when mChapterReady confirms the text is on screen. Paid chapters
 * send a purchase broadcast and set mPayPending, which makes onResume reload the chapter list so
 * that bought chapters become readable. Display settings come from ReadSettingManager, and listen
 * mode reads page after page aloud through AudioUtils and ReadFsDialog.
 */
package com.example.newbiechen.ireader.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.briritra.bookmarket.ChapterUtils.BbsActivity;
import com.briritra.bookmarket.ChapterUtils.ChapterActivity;
import com.example.newbiechen.ireader.R;
import com.example.newbiechen.ireader.model.bean.BookChapterBean;
import com.example.newbiechen.ireader.model.bean.BookRecordBean;
import com.example.newbiechen.ireader.model.bean.CollBookBean;
import com.example.newbiechen.ireader.model.local.BookRepository;
import com.example.newbiechen.ireader.model.local.ReadSettingManager;
import com.example.newbiechen.ireader.presenter.BookShelfPresenter;
import com.example.newbiechen.ireader.ui.adapter.PageStyleAdapter;
import com.example.newbiechen.ireader.ui.dialog.ReadFsDialog;
import com.example.newbiechen.ireader.utils.AudioUtils;
import com.example.newbiechen.ireader.widget.page.PageLoader;
import com.example.newbiechen.ireader.widget.page.PageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import butterknife.ButterKnife;

/**
 * 阅读页：加载目录和章节正文，在 PageView 中分页显示。点击左右翻页、中间呼出菜单；
 * 付费章节发送 "com.briritra.broad.pay" 广播去购买；阅读进度保存为 BookRecordBean
 */
public class ReadActivity extends AppCompatActivity {
    public static final String EXTRA_COLL_BOOK = "extra_coll_book";
    public static final String EXTRA_IS_COLLECTED = "extra_is_collected";
    public static final String EXTRA_CHAPTER = "extra_chapter";
    /** 设置里可选的页面背景色 */
    private static final int[] PAGE_STYLES = {0xFFFFFFFF, 0xFFF5EFDB, 0xFFE6E6E6, 0xFFFBE8E8};

    DrawerLayout mDlSlide;
    AppBarLayout mAblTopMenu;
    TextView mTvCommunity;
    TextView mTvBrief;
    ImageView mListen;
    ImageView mDown;
    PageView mPvPage;
    TextView mTvPageTip;
    LinearLayout mLlBottomMenu;
    TextView mTvPreChapter;
    SeekBar mSbChapterProgress;
    TextView mTvNextChapter;
    TextView mTvCategory;
    TextView mTvNightMode;
    TextView mTvYanMode;
    TextView mTvSetting;
    ListView mLvCategory;
    LinearLayout mSetLay;
    LinearLayout mListenLay;
    SeekBar mSbSpeed;
    RadioGroup mFsMode;
    RadioGroup mTimeMode;
    TextView mFsout;
    View mMask;

    private CollBookBean mCollBook;
    private boolean isCollected;
    private ReadSettingManager mSettingManager;
    private PageLoader mPageLoader;
    private PageStyleAdapter mPageStyleAdapter;
    private ArrayAdapter<BookChapterBean> mCategoryAdapter;
    private List<BookChapterBean> mChapters = new ArrayList<>();
    /**
     * Index into mChapters of the chapter being shown or loading; it is set before that chapter's
     * text arrives.
     */
    private int mChapterPos;
    //当前章节正文已显示
    private boolean mChapterReady;
    //已发出购买广播，回到本页时重新加载目录
    private boolean mPayPending;
    /**
     * True while listen mode is on; only the speech listener's onOut clears it.
     */
    private boolean mListening;
    /**
     * Created on first use in startListen and reused for the rest of the activity's life.
     */
    private ReadFsDialog mFsDialog;

    public static void startActivity(Context context, CollBookBean collBook, boolean isCollected) {
        context.startActivity(new Intent(context, ReadActivity.class)
                .putExtra(EXTRA_IS_COLLECTED, isCollected)
                .putExtra(EXTRA_COLL_BOOK, collBook));
    }

    /**
     * chapter is a zero-based index into the chapter list, and it takes precedence over the saved
     * reading record.
     */
    public static void startActivity(Context context, CollBookBean collBook, boolean isCollected, int chapter) {
        context.startActivity(new Intent(context, ReadActivity.class)
                .putExtra(EXTRA_IS_COLLECTED, isCollected)
                .putExtra(EXTRA_COLL_BOOK, collBook)
                .putExtra(EXTRA_CHAPTER, chapter));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read);
        ButterKnife.bind(this);
        mCollBook = (CollBookBean) getIntent().getSerializableExtra(EXTRA_COLL_BOOK);
        isCollected = getIntent().getBooleanExtra(EXTRA_IS_COLLECTED, false);
        mSettingManager = ReadSettingManager.getInstance();
        mPageLoader = mPvPage.getPageLoader();
        // A stored size wins; the loader's current size serves only as the default on a first run.
        mPageLoader.setTextSize(mSettingManager.getTextSize(mPageLoader.getTextSize()));
        applyPageColors();
        initClick();

        //没有指定章节时从阅读记录处继续
        int chapter = getIntent().getIntExtra(EXTRA_CHAPTER, -1);
        // A page is restored only together with the record's chapter, so an explicit chapter
        // always opens at page 0.
        int page = 0;
        if (chapter < 0) {
            BookRecordBean record = BookRepository.getInstance().getBookRecord(mCollBook.get_id());
            chapter = record == null ? 0 : record.getChapter();
            page = record == null ? 0 : record.getPagePos();
        }
        // Placeholder text shown until the chapter list arrives.
        mPageLoader.setChapter(mCollBook.getTitle(), "正在加载...", 0);
        loadChapters(chapter, page, true);
    }

    private void initClick() {
        mPvPage.setTouchListener(new PageView.TouchListener() {
            @Override
            public boolean onTouch() {
                if (mAblTopMenu.getVisibility() == View.VISIBLE) {
                    hideMenu();
                    return false;
                }
                return true;
            }

            @Override
            public void center() {
                mAblTopMenu.setVisibility(View.VISIBLE);
                mLlBottomMenu.setVisibility(View.VISIBLE);
            }
        });
        mPageLoader.setOnPageChangeListener(new PageLoader.OnPageChangeListener() {
            @Override
            public void onPageChange(int pos) {
                // Saves on every page turn; saveRecord ignores the call while no chapter text is
                // shown.
                saveRecord();
            }

            @Override
            public void onPrevChapter() {
                if (mChapterPos > 0 && !mChapters.isEmpty()) {
                    // Passes Integer.MAX_VALUE as the page, whereas the menu's previous-chapter
                    // button opens at page 0.
                    openChapter(mChapterPos - 1, Integer.MAX_VALUE, true);
                } else {
                    Toast.makeText(ReadActivity.this, "已经是第一章了", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNextChapter() {
                if (mChapterPos < mChapters.size() - 1) {
                    openChapter(mChapterPos + 1, 0, true);
                } else {
                    Toast.makeText(ReadActivity.this, "已经是最后一章了", Toast.LENGTH_SHORT).show();
                    // At the last chapter there is nothing more to read, so listen mode is ended.
                    if (mListening) AudioUtils.getInstance().setOut();
                }
            }
        });

        mTvPreChapter.setOnClickListener(v -> {
            if (mChapterPos > 0 && !mChapters.isEmpty()) openChapter(mChapterPos - 1, 0, true);
        });
        mTvNextChapter.setOnClickListener(v -> {
            if (mChapterPos < mChapters.size() - 1) openChapter(mChapterPos + 1, 0, true);
        });
        mSbChapterProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The size check guards against positions past the list, for example before it has
                // loaded; the tip is 1-based, so progress 4 of 20 chapters shows "5/20".
                if (fromUser && progress < mChapters.size()) {
                    mTvPageTip.setText((progress + 1) + "/" + mChapters.size() + "  " + mChapters.get(progress).getTitle());
                    mTvPageTip.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mTvPageTip.setVisibility(View.GONE);
                // A chapter opens at page 0, and only when the released position differs from the
                // current one.
                if (seekBar.getProgress() != mChapterPos && seekBar.getProgress() < mChapters.size()) {
                    openChapter(seekBar.getProgress(), 0, true);
                }
            }
        });
        mTvCategory.setOnClickListener(v -> {
            hideMenu();
            // Scrolls the drawer list to the current chapter before the drawer opens.
            mLvCategory.setSelection(mChapterPos);
            mDlSlide.openDrawer(Gravity.START);
        });
        mLvCategory.setOnItemClickListener((parent, view, position, id) -> {
            mDlSlide.closeDrawers();
            openChapter(position, 0, true);
        });

        mTvNightMode.setOnClickListener(v -> {
            mSettingManager.setNightMode(!mSettingManager.isNightMode());
            applyPageColors();
        });
        mTvYanMode.setOnClickListener(v -> {
            mSettingManager.setEyeMode(!mSettingManager.isEyeMode());
            applyPageColors();
        });
        // Each tap toggles the settings panel.
        mTvSetting.setOnClickListener(v ->
                mSetLay.setVisibility(mSetLay.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        TextView fontSize = (TextView) findViewById(R.id.read_tv_font_size);
        // The size is stored in pixels but shown in dp; for example, 48 px at density 3.0 shows
        // 16.
        fontSize.setText("" + Math.round(mPageLoader.getTextSize() / getResources().getDisplayMetrics().density));
        // Each press changes the size by 2 dp, converted to pixels.
        findViewById(R.id.read_tv_font_minus).setOnClickListener(v -> changeTextSize(-2, fontSize));
        findViewById(R.id.read_tv_font_plus).setOnClickListener(v -> changeTextSize(2, fontSize));
        GridView pageStyle = (GridView) findViewById(R.id.read_gv_page_style);
        mPageStyleAdapter = new PageStyleAdapter(PAGE_STYLES, mSettingManager.getPageStyle());
        pageStyle.setAdapter(mPageStyleAdapter);
        // The chosen grid position is stored as the page style and indexes PAGE_STYLES in
        // applyPageColors.
        pageStyle.setOnItemClickListener((parent, view, position, id) -> {
            mSettingManager.setPageStyle(position);
            mPageStyleAdapter.setSelected(position);
            applyPageColors();
        });

        mTvBrief.setOnClickListener(v ->
                startActivity(new Intent(this, ChapterActivity.class).putExtra("_id", mCollBook.get_id())));
        mTvCommunity.setOnClickListener(v -> startActivity(new Intent(this, BbsActivity.class)));
        mListen.setOnClickListener(v -> startListen());
        // mFsDialog is already set here, because startListen creates it in the same call that
        // makes the mask visible.
        mMask.setOnClickListener(v -> mFsDialog.show());
        mDown.setOnClickListener(v -> {
            if (mChapters.isEmpty()) {
                Toast.makeText(this, "目录还未加载", Toast.LENGTH_SHORT).show();
                return;
            }
            // Hands the loaded chapter list to the book, so the download covers exactly the
            // chapters this screen lists.
            mCollBook.setBookChapters(mChapters);
            // A download already running for this book is left alone, and the progress screen
            // opens either way.
            new BookShelfPresenter().createDownloadTask(mCollBook);
            startActivity(new Intent(this, DownloadActivity.class).putExtra("mCollBook", mCollBook));
        });
    }

    private void hideMenu() {
        mAblTopMenu.setVisibility(View.GONE);
        mLlBottomMenu.setVisibility(View.GONE);
        mSetLay.setVisibility(View.GONE);
        mTvPageTip.setVisibility(View.GONE);
    }

    /**
     * The size stays between 12 and 40 dp in pixels, and a step that would leave that range is
     * ignored; at density 2, 78 px plus 4 gives 82, which exceeds 80, so nothing changes.
     */
    private void changeTextSize(int dp, TextView fontSize) {
        float density = getResources().getDisplayMetrics().density;
        int size = mPageLoader.getTextSize() + (int) (dp * density);
        if (size < 12 * density || size > 40 * density) return;
        mPageLoader.setTextSize(size);
        mSettingManager.setTextSize(size);
        fontSize.setText("" + Math.round(size / density));
    }

    /** 夜间模式优先，其次护眼模式，否则为设置里选的背景 */
    private void applyPageColors() {
        boolean night = mSettingManager.isNightMode();
        boolean eye = mSettingManager.isEyeMode();
        if (night) {
            mPageLoader.setColors(0xFF1C1C1C, 0xFF7F7F7F);
        } else if (eye) {
            mPageLoader.setColors(0xFFC7EDCC, 0xFF2B3B2B);
        } else {
            // The stored style indexes PAGE_STYLES, while the text color stays the same for every
            // style.
            mPageLoader.setColors(PAGE_STYLES[mSettingManager.getPageStyle()], 0xFF333333);
        }
        // Each button shows the mode a tap would switch to.
        mTvNightMode.setText(night ? "日间" : "夜间");
        mTvYanMode.setText(eye ? "关闭护眼" : "护眼");
    }

    /**
     * askPay decides whether opening a paid chapter sends the purchase broadcast; onResume passes
     * false so that a reload does not send it again.
     */
    private void loadChapters(final int chapter, final int page, final boolean askPay) {
        BookShelfPresenter.loadChapterList(mCollBook.get_id(), list -> {
            // On failure, the previous list and adapter stay in place.
            if (list == null || list.isEmpty()) {
                mPageLoader.setChapter(mCollBook.getTitle(), "目录加载失败", 0);
                return;
            }
            mChapters = list;
            mCategoryAdapter = new ArrayAdapter<BookChapterBean>(this, R.layout.item_read_category, list) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView view = (TextView) (convertView != null ? convertView
                            : getLayoutInflater().inflate(R.layout.item_read_category, parent, false));
                    BookChapterBean ch = getItem(position);
                    view.setText(ch.isUnreadble() ? ch.getTitle() + " (VIP)" : ch.getTitle());
                    // Highlights the current chapter and greys out paid ones; since getView reads
                    // mChapterPos, openChapter has to refresh the adapter.
                    view.setTextColor(position == mChapterPos ? 0xFFE8554E : ch.isUnreadble() ? 0xFF999999 : 0xFF333333);
                    return view;
                }
            };
            mLvCategory.setAdapter(mCategoryAdapter);
            // The maximum is the last index, so the seek bar's progress equals the chapter index.
            mSbChapterProgress.setMax(list.size() - 1);
            // A saved chapter past the end of the new list falls back to the last chapter; for
            // example, record 120 with 100 chapters opens index 99.
            openChapter(Math.min(chapter, list.size() - 1), page, askPay);
        });
    }

    /** 打开第 pos 章的第 page 页；askPay 为 true 时付费章节发广播去购买 */
    private void openChapter(final int pos, final int page, boolean askPay) {
        // Set before the asynchronous load, so the callback can recognise and drop results for a
        // chapter the user has left.
        mChapterPos = pos;
        // Cleared so that saveRecord does not store the new position before its text is shown.
        mChapterReady = false;
        final BookChapterBean chapter = mChapters.get(pos);
        mSbChapterProgress.setProgress(pos);
        // Redraws the drawer highlight; mChapters is non-empty only after loadChapters has created
        // this adapter.
        mCategoryAdapter.notifyDataSetChanged();
        if (chapter.isUnreadble()) {
            mPageLoader.setChapter(chapter.getTitle(), "本章为付费章节，购买后即可阅读", 0);
            // Listening stops when it reaches a paid chapter.
            if (mListening) AudioUtils.getInstance().setOut();
            if (askPay) {
                // Makes onResume reload the list, so that a purchase made in the meantime takes
                // effect.
                mPayPending = true;
                Intent intent = new Intent("com.briritra.broad.pay");
                intent.putExtra("bookid", mCollBook.get_id());
                intent.putExtra("linkid", chapter.getLink());
                sendBroadcast(intent);
            }
            return;
        }
        mPageLoader.setChapter(chapter.getTitle(), "正在加载...", 0);
        BookShelfPresenter.loadChapterText(mCollBook.get_id(), chapter.getLink(), text -> {
            // Drops the result if the user has moved to another chapter in the meantime.
            if (pos != mChapterPos) return;
            if (text == null) {
                mPageLoader.setChapter(chapter.getTitle(), "加载失败", 0);
                return;
            }
            mPageLoader.setChapter(chapter.getTitle(), text, page);
            mChapterReady = true;
            // Records the new chapter straight away rather than waiting for the next page turn.
            saveRecord();
            // When listen mode is on, reading aloud resumes at the newly loaded chapter.
            if (mListening) mFsDialog.play();
        });
    }

    /** 听书：朗读当前页，读完自动翻页；点遮罩重新打开听书设置 */
    private void startListen() {
        hideMenu();
        mListening = true;
        mMask.setVisibility(View.VISIBLE);
        AudioUtils.getInstance().setOnSpeakListener(new AudioUtils.OnSpeakListener() {
            @Override
            public void onDone() {
                // The chain continues only while listening and while chapter text is shown; if
                // next() returns false, it stops here.
                if (mListening && mChapterReady && mPageLoader.next()) {
                    mFsDialog.play();
                }
            }

            @Override
            public void onOut() {
                // Ends listen mode and hides the tap mask.
                mListening = false;
                mMask.setVisibility(View.GONE);
            }
        });
        if (mFsDialog == null) {
            mFsDialog = new ReadFsDialog(this, mPageLoader);
        }
        mFsDialog.show();
        mFsDialog.play();
    }

    private String now() {
        // Local time in a pattern with no time zone.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private void saveRecord() {
        // Does nothing while a chapter is loading, has failed or is paid, so the record always
        // points at text that was actually displayed.
        if (!mChapterReady) return;
        // Besides the chapter and page, the record also stores the book's title, author, intro and
        // cover, plus a timestamp.
        BookRepository.getInstance().saveBookRecord(new BookRecordBean(mCollBook.get_id(), mChapterPos,
                mPageLoader.getPagePos(), mCollBook.getTitle(), mCollBook.getAuthor(), mCollBook.getShortIntro(),
                mCollBook.getCover(), now()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        //从购买页回来：重新取目录(已购章节变为可读)，再打开当前章节
        if (mPayPending) {
            // Cleared first, so a later resume does not reload the list again.
            mPayPending = false;
            // Reopens the same chapter at page 0 without another purchase broadcast, even if that
            // chapter is still unpaid.
            loadChapters(mChapterPos, 0, false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on pause keeps the reading position even if the process is killed later.
        saveRecord();
        //书架上的书记下最后阅读时间
        if (isCollected) {
            // Updates the stored shelf copy rather than mCollBook, so only the last-read time
            // changes.
            CollBookBean book = BookRepository.getInstance().getCollBook(mCollBook.get_id());
            if (book != null) {
                book.setLastRead(now());
                BookRepository.getInstance().saveCollBook(book);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer first, then the menus, and only after that leaves the screen.
        if (mDlSlide.isDrawerOpen(Gravity.START)) {
            mDlSlide.closeDrawers();
        } else if (mAblTopMenu.getVisibility() == View.VISIBLE) {
            hideMenu();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a listen session creates mFsDialog; the speech listener is cleared so its callbacks
        // stop reaching this activity.
        if (mFsDialog != null) {
            AudioUtils.getInstance().setOnSpeakListener(null);
            AudioUtils.getInstance().stop();
            mFsDialog.dismiss();
        }
    }
}
