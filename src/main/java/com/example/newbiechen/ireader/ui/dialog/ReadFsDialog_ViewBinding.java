/*
 * Connects ReadFsDialog's annotated fields and click methods to the views in its layout. The
 * constructor looks up each view by id and stores it in the dialog. The four speaker buttons and
 * the exit link also get listeners that forward to the matching click method, and those views are
 * kept in the bound fields. unbind undoes this once: it nulls the dialog's fields and detaches
 * each stored listener.
 */
package com.example.newbiechen.ireader.ui.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.example.newbiechen.ireader.R;

public class ReadFsDialog_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null afterwards marks the binding as released.
   */
  private ReadFsDialog target;

  /**
   * Kept only so unbind can remove the click listener; the dialog's own mFs1 field is nulled
   * separately.
   */
  private View boundFs1View;

  private View boundFs2View;

  private View boundFs3View;

  private View boundFs4View;

  private View boundFsOutView;

  @UiThread
  public ReadFsDialog_ViewBinding(ReadFsDialog target) {
    // For a dialog the search root is the window's decor view, which holds the content set by
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReadFsDialog_ViewBinding(final ReadFsDialog target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type, and the
    // quoted field name appears in the message.
    target.mSbSpeed = Utils.findRequiredViewAsType(source, R.id.read_setting_speed, "field 'mSbSpeed'", SeekBar.class);
    target.mFsMode = Utils.findRequiredViewAsType(source, R.id.read_setting_fs, "field 'mFsMode'", RadioGroup.class);
    target.mTimeMode = Utils.findRequiredViewAsType(source, R.id.read_setting_time, "field 'mTimeMode'", RadioGroup.class);
    View view;
    // The view is fetched once without a type so the same instance can be cast into mFs1 and also
    // given a listener.
    view = Utils.findRequiredView(source, R.id.read_setting_fs_1, "field 'mFs1' and method 'click_setting1'");
    target.mFs1 = Utils.castView(view, R.id.read_setting_fs_1, "field 'mFs1'", RadioButton.class);
    boundFs1View = view;
    // DebouncingOnClickListener ignores clicks that arrive before its re-enable, posted to the
    // main thread, has run, so a fast double tap calls click_setting1 once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click_setting1();
      }
    });
    view = Utils.findRequiredView(source, R.id.read_setting_fs_2, "field 'mFs2' and method 'click_setting2'");
    target.mFs2 = Utils.castView(view, R.id.read_setting_fs_2, "field 'mFs2'", RadioButton.class);
    boundFs2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click_setting2();
      }
    });
    view = Utils.findRequiredView(source, R.id.read_setting_fs_3, "field 'mFs3' and method 'click_setting3'");
    target.mFs3 = Utils.castView(view, R.id.read_setting_fs_3, "field 'mFs3'", RadioButton.class);
    boundFs3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click_setting3();
      }
    });
    view = Utils.findRequiredView(source, R.id.read_setting_fs_4, "field 'mFs4' and method 'click_setting4'");
    target.mFs4 = Utils.castView(view, R.id.read_setting_fs_4, "field 'mFs4'", RadioButton.class);
    boundFs4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click_setting4();
      }
    });
    // The time buttons are bound as fields only; no click methods are attached to them.
    target.mTime1 = Utils.findRequiredViewAsType(source, R.id.read_setting_time_1, "field 'mTime1'", RadioButton.class);
    target.mTime2 = Utils.findRequiredViewAsType(source, R.id.read_setting_time_2, "field 'mTime2'", RadioButton.class);
    target.mTime3 = Utils.findRequiredViewAsType(source, R.id.read_setting_time_3, "field 'mTime3'", RadioButton.class);
    target.mTime4 = Utils.findRequiredViewAsType(source, R.id.read_setting_time_4, "field 'mTime4'", RadioButton.class);
    view = Utils.findRequiredView(source, R.id.read_setting_fs_out, "field 'mFsout' and method 'click_fs_out'");
    target.mFsout = Utils.castView(view, R.id.read_setting_fs_out, "field 'mFsout'", TextView.class);
    boundFsOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click_fs_out();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReadFsDialog target = this.target;
    // A second unbind throws here instead of reaching the already-null bound views below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means the check above catches any later call.
    this.target = null;

    target.mSbSpeed = null;
    target.mFsMode = null;
    target.mTimeMode = null;
    target.mFs1 = null;
    target.mFs2 = null;
    target.mFs3 = null;
    target.mFs4 = null;
    target.mTime1 = null;
    target.mTime2 = null;
    target.mTime3 = null;
    target.mTime4 = null;
    target.mFsout = null;

    // Removing the listeners stops these views from holding the anonymous classes that reference
    // the dialog.
    boundFs1View.setOnClickListener(null);
    boundFs1View = null;
    boundFs2View.setOnClickListener(null);
    boundFs2View = null;
    boundFs3View.setOnClickListener(null);
    boundFs3View = null;
    boundFs4View.setOnClickListener(null);
    boundFs4View = null;
    boundFsOutView.setOnClickListener(null);
    boundFsOutView = null;
  }
}
