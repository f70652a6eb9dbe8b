/*
 * Binds the reading screen's views to fields of a ReadActivity and later releases them, through
 * the ButterKnife Unbinder contract. A constructor resolves each view id under a root view and
 * assigns it to the matching activity field; unbind() clears those same fields and detaches from
 * the activity. The calls must come in order: bind once, then unbind once, since a second unbind
 * throws.
 */
package com.example.newbiechen.ireader.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.newbiechen.ireader.R;
import com.example.newbiechen.ireader.widget.page.PageView;

public class ReadActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity from construction until unbind(); a null value marks the bindings as
   * already cleared.
   */
  private ReadActivity target;

  @UiThread
  public ReadActivity_ViewBinding(ReadActivity target) {
    // Uses the window's decor view as the search root, so lookups cover the whole activity layout;
    // it must run after the content view is set, or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReadActivity_ViewBinding(ReadActivity target, View source) {
    // Keeps the activity so unbind() can later null the same fields it assigns here.
    this.target = target;

    // Each lookup finds the view by id under source and casts it to the given class; the quoted
    // field description only feeds the error message ButterKnife raises when the view is missing
    // or of the wrong type.
    target.mDlSlide = Utils.findRequiredViewAsType(source, R.id.read_dl_slide, "field 'mDlSlide'", DrawerLayout.class);
    target.mAblTopMenu = Utils.findRequiredViewAsType(source, R.id.read_abl_top_menu, "field 'mAblTopMenu'", AppBarLayout.class);
    target.mTvCommunity = Utils.findRequiredViewAsType(source, R.id.read_tv_community, "field 'mTvCommunity'", TextView.class);
    target.mTvBrief = Utils.findRequiredViewAsType(source, R.id.read_tv_brief, "field 'mTvBrief'", TextView.class);
    target.mListen = Utils.findRequiredViewAsType(source, R.id.read_tv_listen1, "field 'mListen'", ImageView.class);
    target.mDown = Utils.findRequiredViewAsType(source, R.id.read_tv_down, "field 'mDown'", ImageView.class);
    target.mPvPage = Utils.findRequiredViewAsType(source, R.id.read_pv_page, "field 'mPvPage'", PageView.class);
    target.mTvPageTip = Utils.findRequiredViewAsType(source, R.id.read_tv_page_tip, "field 'mTvPageTip'", TextView.class);
    target.mLlBottomMenu = Utils.findRequiredViewAsType(source, R.id.read_ll_bottom_menu, "field 'mLlBottomMenu'", LinearLayout.class);
    target.mTvPreChapter = Utils.findRequiredViewAsType(source, R.id.read_tv_pre_chapter, "field 'mTvPreChapter'", TextView.class);
    target.mSbChapterProgress = Utils.findRequiredViewAsType(source, R.id.read_sb_chapter_progress, "field 'mSbChapterProgress'", SeekBar.class);
    target.mTvNextChapter = Utils.findRequiredViewAsType(source, R.id.read_tv_next_chapter, "field 'mTvNextChapter'", TextView.class);
    target.mTvCategory = Utils.findRequiredViewAsType(source, R.id.read_tv_category, "field 'mTvCategory'", TextView.class);
    target.mTvNightMode = Utils.findRequiredViewAsType(source, R.id.read_tv_night_mode, "field 'mTvNightMode'", TextView.class);
    target.mTvYanMode = Utils.findRequiredViewAsType(source, R.id.read_tv_night_yan, "field 'mTvYanMode'", TextView.class);
    target.mTvSetting = Utils.findRequiredViewAsType(source, R.id.read_tv_setting, "field 'mTvSetting'", TextView.class);
    target.mLvCategory = Utils.findRequiredViewAsType(source, R.id.read_iv_category, "field 'mLvCategory'", ListView.class);
    target.mSetLay = Utils.findRequiredViewAsType(source, R.id.read_bottom_setting, "field 'mSetLay'", LinearLayout.class);
    target.mListenLay = Utils.findRequiredViewAsType(source, R.id.read_bottom_listen, "field 'mListenLay'", LinearLayout.class);
    target.mSbSpeed = Utils.findRequiredViewAsType(source, R.id.read_setting_speed, "field 'mSbSpeed'", SeekBar.class);
    target.mFsMode = Utils.findRequiredViewAsType(source, R.id.read_setting_fs, "field 'mFsMode'", RadioGroup.class);
    target.mTimeMode = Utils.findRequiredViewAsType(source, R.id.read_setting_time, "field 'mTimeMode'", RadioGroup.class);
    target.mFsout = Utils.findRequiredViewAsType(source, R.id.read_setting_fs_out, "field 'mFsout'", TextView.class);
    // Bound through findRequiredView with no class argument, so it is stored as a plain View and
    // any widget type at that id is accepted.
    target.mMask = Utils.findRequiredView(source, R.id.read_speek_mask, "field 'mMask'");
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies the field to a local before clearing it, so the check and the field clearing below
    // still reach the activity after this.target is set to null.
    ReadActivity target = this.target;
    // Guards against a second unbind: the first call leaves this.target null, so calling again
    // throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every field bound in the constructor so the activity no longer references its views;
    // code that touches them after unbind() gets null.
    target.mDlSlide = null;
    target.mAblTopMenu = null;
    target.mTvCommunity = null;
    target.mTvBrief = null;
    target.mListen = null;
    target.mDown = null;
    target.mPvPage = null;
    target.mTvPageTip = null;
    target.mLlBottomMenu = null;
    target.mTvPreChapter = null;
    target.mSbChapterProgress = null;
    target.mTvNextChapter = null;
    target.mTvCategory = null;
    target.mTvNightMode = null;
    target.mTvYanMode = null;
    target.mTvSetting = null;
    target.mLvCategory = null;
    target.mSetLay = null;
    target.mListenLay = null;
    target.mSbSpeed = null;
    target.mFsMode = null;
    target.mTimeMode = null;
    target.mFsout = null;
    target.mMask = null;
  }
}
