/*
 * Static helpers that send GET or form POST requests through one shared OkHttpClient and deliver
 * the result on the main thread. get and post build a Request and hand it to enqueue. enqueue
 * reads the body on OkHttp's worker thread and posts onSuccess or onFailure through a main-looper
 * Handler.
 */
package com.briritra.bookmarket.Utils;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 异步网络请求：GET 和表单 POST，回调都在主线程执行（回调里会直接操作界面）。
 */
public class OkHttpUtils {

    /**
     * Shared by every call, so connections and threads are pooled across requests.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static class Param {
        String key;
        String value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T response);

        public abstract void onFailure(Exception e);
    }

    public static void get(String url, ResultCallback<String> callback) {
        Request request = new Request.Builder().url(url).get().build();
        enqueue(request, callback);
    }

    public static void post(String url, ResultCallback<String> callback, List<Param> params) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Param param : params) {
            // Fields are added in list order; an empty list sends an empty form body.
            builder.add(param.key, param.value);
        }
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        enqueue(request, callback);
    }

    private static void enqueue(Request request, final ResultCallback<String> callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailure(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Non-2xx statuses are turned into an IOException so they reach onFailure; for
                    // example, a 404 arrives as "HTTP 404".
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // The body is read fully here, off the main thread, and only the resulting
                    // string crosses to the handler.
                    final String body = response.body().string();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(body);
                        }
                    });
                } catch (IOException e) {
                    sendFailure(callback, e);
                } finally {
                    // Closing in finally releases the response on both the success path and the
                    // error path.
                    response.close();
                }
            }
        });
    }

    private static void sendFailure(final ResultCallback<String> callback, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(e);
            }
        });
    }
}
