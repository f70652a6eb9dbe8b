/*
 * Shows the splash layout for two seconds, then starts MainActivity and finishes itself so that
 * back does not return to it.
 */
package com.briritra.wealth.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.briritra.wealth.R;

/**
 * 启动页: 稍候进入MainActivity(推送链接由MainActivity.onResume打开)
 */
public class Welcome extends Activity {

    private static final long DELAY = 2000;
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(Welcome.this, MainActivity.class));
                finish();
            }
        }, DELAY);
    }

    @Override
    protected void onDestroy() {
        // Removing pending callbacks cancels the delayed start if the splash is left before the
        // two seconds pass, e.g. by pressing back.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
