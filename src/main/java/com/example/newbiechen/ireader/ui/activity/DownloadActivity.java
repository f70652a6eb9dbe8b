/*
 * Shows the progress of the download task for the book passed in the "mCollBook" extra. It polls
 * BookShelfPresenter's shared task every 300 ms on the main thread until the task reports
 * finished. The screen only reads the task; ReadActivity creates the task before it opens this
 * screen.
 */
package com.example.newbiechen.ireader.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.newbiechen.ireader.R;
import com.example.newbiechen.ireader.model.bean.CollBookBean;
import com.example.newbiechen.ireader.presenter.BookShelfPresenter;

/**
 * 显示 BookShelfPresenter.createDownloadTask 为这本书(extra "mCollBook")创建的下载任务的进度
 */
public class DownloadActivity extends AppCompatActivity {
    /**
     * Created on the main thread, so each refresh runs on the UI thread and may touch views.
     */
    private final Handler mHandler = new Handler();
    private CollBookBean mCollBook;
    private ProgressBar mPbProgress;
    private TextView mTvProgress;

    private final Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            // Looked up again on each pass, so a task replaced by a new download is picked up.
            BookShelfPresenter.DownloadTask task = BookShelfPresenter.getDownloadTask(mCollBook.get_id());
            if (task == null) {
                mTvProgress.setText("没有下载任务");
                return;
            }
            // Progress counts only successes, so when some chapters fail the bar stays short of
            // full even after the task finishes.
            mPbProgress.setMax(task.total);
            mPbProgress.setProgress(task.done);
            String text = "已下载 " + task.done + "/" + task.total + " 章";
            if (task.failed > 0) text += "，失败 " + task.failed + " 章";
            if (task.finished) {
                mTvProgress.setText("下载完成：" + text);
            } else {
                mTvProgress.setText(text);
                // Reschedules itself only while the task is unfinished, so polling stops on its
                // own after the final text is shown.
                mHandler.postDelayed(this, 300);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        mCollBook = (CollBookBean) getIntent().getSerializableExtra("mCollBook");
        ((TextView) findViewById(R.id.download_tv_title)).setText("《" + mCollBook.getTitle() + "》");
        mPbProgress = (ProgressBar) findViewById(R.id.download_pb_progress);
        mTvProgress = (TextView) findViewById(R.id.download_tv_progress);
        // The first refresh runs at once instead of after a delay.
        mRefresh.run();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending refresh so the runnable stops touching the views once the activity
        // is destroyed.
        mHandler.removeCallbacks(mRefresh);
    }
}
