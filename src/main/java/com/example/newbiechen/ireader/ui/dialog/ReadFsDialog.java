/*
 * Bottom-anchored dialog that reads the loader's current page aloud through AudioUtils. The user
 * picks one of four speaker codes, "0" to "3", and a speed from 0 to 9. onCreate binds the views,
 * places the window, seeds the defaults and attaches the seek bar listener. Each speaker click and
 * each finished seek bar drag stops playback, sends mFs and mSpeed to AudioUtils again and calls
 * play, which reads the page again from its first line.
 */
package com.example.newbiechen.ireader.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.example.newbiechen.ireader.R;
import com.example.newbiechen.ireader.model.local.ReadSettingManager;
import com.example.newbiechen.ireader.ui.adapter.PageStyleAdapter;
import com.example.newbiechen.ireader.utils.AudioUtils;
import com.example.newbiechen.ireader.widget.page.PageLoader;

public class ReadFsDialog extends Dialog {
    private static final String TAG = "ReadFsDialog";
    @BindView(R.id.read_setting_speed)
    SeekBar mSbSpeed;
    @BindView(R.id.read_setting_fs)
    RadioGroup mFsMode;
    @BindView(R.id.read_setting_time)
    RadioGroup mTimeMode;
    @BindView(R.id.read_setting_fs_1)
    RadioButton mFs1;
    @BindView(R.id.read_setting_fs_2)
    RadioButton mFs2;
    @BindView(R.id.read_setting_fs_3)
    RadioButton mFs3;
    @BindView(R.id.read_setting_fs_4)
    RadioButton mFs4;
    @BindView(R.id.read_setting_time_1)
    RadioButton mTime1;
    @BindView(R.id.read_setting_time_2)
    RadioButton mTime2;
    @BindView(R.id.read_setting_time_3)
    RadioButton mTime3;
    @BindView(R.id.read_setting_time_4)
    RadioButton mTime4;
    /**
     * Text of the most recent play call, rebuilt from the page each time.
     */
    private String pushMessage;
    @BindView(R.id.read_setting_fs_out)
    TextView mFsout;

    private Activity mActivity;
    private PageLoader mPageLoader;
    private ReadSettingManager mSettingManager;
    private PageStyleAdapter mPageStyleAdapter;
    /**
     * Follows the seek bar progress, so it stays within 0 to 9 after setMax(9); it is sent as a
     * decimal string, so 5 becomes "5".
     */
    private int mSpeed = 5;//语速
    /**
     * Set to "0", "1", "2" or "3" by the four speaker buttons; "0" pairs with mFs1, which initData
     * checks.
     */
    private String mFs = "0";//发声人
    private static final int DEFAULT_TEXT_SIZE = 16;


    public ReadFsDialog(@NonNull Activity activity, PageLoader loader) {
        super(activity, R.style.ReadSettingDialog);
        this.mActivity = activity;
        this.mPageLoader = loader;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_read_spkeed);
        // setContentView must come first because binding looks the views up by id, and initData
        // and initClick use the bound fields, so the order matters.
        ButterKnife.bind(this);
        setUpWindow();
        initData();
        initClick();
    }

    /**
     * 设置Dialog显示的位置
     */
    private void setUpWindow() {
        // Stretches the dialog across the screen width, fits its height to the layout and pins it
        // to the bottom edge.
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    private void initData() {

        // Checking the button from code does not fire its OnClick handler, so opening the dialog
        // marks the default speaker without starting speech.
        mFs1.setChecked(true);

        // 将速度设置默认值
        // 初始化语速数据
        mSbSpeed.setMax(9);
        mSbSpeed.setProgress(mSpeed);
        // Only the speed is sent here; no speaker code is sent until a button is clicked or the
        // seek bar is released.
        AudioUtils.getInstance().setSpeed(mSpeed + "");

    }


    public void play() {

        int lineCount = mPageLoader.mCurPage.lines.size();
        StringBuilder str=new StringBuilder();
        // Lines are joined with no separator, so the lines "Hello" and "world" become
        // "Helloworld".
        for (int i = 0; i < lineCount; i++) {
            str.append(mPageLoader.mCurPage.lines.get(i));
        }
        pushMessage = str.toString();

        AudioUtils.getInstance().speak(pushMessage);
    }


    @OnClick(R.id.read_setting_fs_1)
    public void click_setting1(){
        mFs = "0";
        // Playback stops before speaker and speed are sent again, so the restart in play uses the
        // new choice; the other three handlers differ only in the code they assign.
        AudioUtils.getInstance().stop();
        AudioUtils.getInstance().setFs(mFs);
        AudioUtils.getInstance().setSpeed(mSpeed + "");
        play();
    }
    @OnClick(R.id.read_setting_fs_2)
    public void click_setting2(){
        mFs = "1";
        AudioUtils.getInstance().stop();
        AudioUtils.getInstance().setFs(mFs);
        AudioUtils.getInstance().setSpeed(mSpeed + "");
        play();
    }

    @OnClick(R.id.read_setting_fs_3)
    public void click_setting3(){
        mFs = "2";
        AudioUtils.getInstance().stop();
        AudioUtils.getInstance().setFs(mFs);
        AudioUtils.getInstance().setSpeed(mSpeed + "");
        play();
    }

    @OnClick(R.id.read_setting_fs_4)
    public void click_setting4(){
        mFs = "3";
        AudioUtils.getInstance().stop();
        AudioUtils.getInstance().setFs(mFs);
        AudioUtils.getInstance().setSpeed(mSpeed + "");
        play();
    }

    @OnClick(R.id.read_setting_fs_out)
    public void click_fs_out(){
        AudioUtils.getInstance().setOut();
        // The dialog is dismissed once setOut returns.
        dismiss();
    }

    private void initClick() {

        mSbSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the release is handled, so dragging from 5 to 7 gives one restart with "7"
                // rather than one restart per step.
                mSpeed = seekBar.getProgress() ;// 语速
                Log.e("seepkbar:->",mSpeed+"");
                AudioUtils.getInstance().stop();
                AudioUtils.getInstance().setFs(mFs);
                AudioUtils.getInstance().setSpeed(mSpeed + "");
                play();
            }
        });

    }


}
