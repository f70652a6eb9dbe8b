/*
 * Reads text aloud through the platform TextToSpeech engine, which is held by one shared instance.
 * The engine starts asynchronously, so speak keeps only the latest text until the init callback,
 * posted to the main thread, marks the engine ready and speaks that text. Progress callbacks
 * arrive off the main thread and are posted back before they reach OnSpeakListener.onDone, so a
 * caller can start the next page from there. setFs and setSpeed change pitch and rate on the
 * engine for later speech.
 */
package com.example.newbiechen.ireader.utils;

import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.briritra.wealth.MyApplication;

import java.util.HashMap;

/**
 * 听书：用系统的 TextToSpeech 朗读。发声人 "0".."3" 以不同音调区分，语速 "0".."9"(5 为正常)
 */
public class AudioUtils {

    public interface OnSpeakListener {
        /** 一段文字读完 */
        void onDone();

        /** 退出听书 */
        void onOut();
    }

    /**
     * Pitch for each speaker index: setFs("1") gives 0.7 and setFs("3") gives 1.3.
     */
    private static final float[] PITCHES = {1.0f, 0.7f, 0.85f, 1.3f};
    private static volatile AudioUtils sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final TextToSpeech mTts;
    private boolean mReady;
    private String mPending;
    private OnSpeakListener mListener;

    private AudioUtils() {
        // If init fails, mReady stays false, so later speak calls only overwrite mPending and
        // nothing is heard.
        mTts = new TextToSpeech(MyApplication.getInstance(), status -> mMainHandler.post(() -> {
            mReady = status == TextToSpeech.SUCCESS;
            if (mReady && mPending != null) {
                speak(mPending);
            }
        }));
        mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                mMainHandler.post(() -> {
                    if (mListener != null) mListener.onDone();
                });
            }

            @Override
            public void onError(String utteranceId) {
            }
        });
    }

    public static AudioUtils getInstance() {
        if (sInstance == null) {
            synchronized (AudioUtils.class) {
                if (sInstance == null) {
                    sInstance = new AudioUtils();
                }
            }
        }
        return sInstance;
    }

    public void setOnSpeakListener(OnSpeakListener listener) {
        mListener = listener;
    }

    /** 发声人 "0".."3"，其它值不改变当前发声人 */
    public void setFs(String fs) {
        // A non-numeric value makes parseInt throw, while a number outside 0..3 is simply ignored.
        int i = Integer.parseInt(fs);
        if (i >= 0 && i < PITCHES.length) {
            mTts.setPitch(PITCHES[i]);
        }
    }

    /** 语速 "0".."9"，对应 0.5 到 1.4 倍 */
    public void setSpeed(String speed) {
        // The rate is 0.5 plus a tenth per step: "5" gives 1.0 and "9" gives 1.4. Nothing checks
        // the range, so "12" gives 1.7.
        mTts.setSpeechRate(0.5f + Integer.parseInt(speed) * 0.1f);
    }

    public void speak(String text) {
        if (!mReady) {
            // Only the most recent text waits, and any earlier pending text is dropped.
            mPending = text;
            return;
        }
        mPending = null;
        HashMap<String, String> params = new HashMap<>();
        // The utterance id makes the engine report progress, so the onDone callback above fires.
        // QUEUE_FLUSH drops whatever is still being read.
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "page");
        mTts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
    }

    public void stop() {
        // Clearing the pending text keeps a late init from starting speech after stop.
        mPending = null;
        mTts.stop();
    }

    /** 退出听书 */
    public void setOut() {
        stop();
        if (mListener != null) mListener.onOut();
    }
}
