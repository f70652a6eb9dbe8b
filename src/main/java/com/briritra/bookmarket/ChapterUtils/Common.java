package com.briritra.bookmarket.ChapterUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking request helper for worker threads: fetches the URL and returns the body text, or ""
 * when the request fails, so callers get a JSONException instead of a null body.
 */
public class Common {
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Every caller puts its parameters in the URL and passes "" as params, so the request is a
     * plain GET of the URL.
     */
    public static String postGetJson(String url, String params) {
        Request request = new Request.Builder().url(url).build();
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
