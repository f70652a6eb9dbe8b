/*
 * Plays the video at the url extra in a full-screen, title-less VideoView with standard media
 * controls. Playback starts as soon as the activity is created, and the activity finishes itself
 * when playback completes.
 */
package com.briritra.wealth.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.briritra.wealth.R;

/**
 * 全屏播放视频: extra "url" 视频地址, 播放完毕后关闭
 */
public class VideoFullScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_fullscreen);
        VideoView videoView = (VideoView) findViewById(R.id.video_videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        // The url extra is passed straight to Uri.parse, so it must be present.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
        videoView.start();
    }
}
