/*
 * Fetches a book's chapter list and chapter text over HTTP with OkHttp, and runs whole-book
 * downloads that store chapters in BookRepository. Book ids that do not contain "VIP_" go to the
 * public chapter API. Ids that contain it go to the book server, with an optional "/uid/<n>"
 * suffix taken from the saved user id. Responses are parsed on OkHttp threads, and each result
 * reaches the caller on the main thread through post(). Download progress lives in a static map
 * keyed by book id; the single download thread updates it and UI code polls it through
 * getDownloadTask.
 */
package com.example.newbiechen.ireader.presenter;

import android.os.Handler;
import android.os.Looper;

import com.briritra.bookmarket.Utils.PreferenceUtils;
import com.example.newbiechen.ireader.model.bean.BookChapterBean;
import com.example.newbiechen.ireader.model.bean.CollBookBean;
import com.example.newbiechen.ireader.model.local.BookRepository;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 书籍的网络数据：目录、章节正文，以及整本书的下载任务。
 * 自有书籍(id 以 "VIP_" 开头)走自己的服务器，其余走 api.zhuishushenqi.com
 */
public class BookShelfPresenter {

    /** 结果在主线程回调，失败时为 null */
    public interface Callback<T> {
        /**
         * Runs on the main thread; null means the network request, the JSON parsing or the
         * server's ok flag failed.
         */
        void onResult(T result);
    }

    /** 一本书的下载进度 */
    public static class DownloadTask {
        /**
         * Counts only the readable chapters at creation time; unreadable chapters are neither
         * counted nor fetched.
         */
        public final int total;
        /**
         * volatile because the download thread writes these fields while the UI thread reads them;
         * each readable chapter adds one to either done or failed.
         */
        public volatile int done;
        public volatile int failed;
        public volatile boolean finished;

        DownloadTask(int total) {
            this.total = total;
        }
    }

    /**
     * One client is shared by every request in this class.
     */
    private static final OkHttpClient sClient = new OkHttpClient();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so downloads of different books run one after another and never in
     * parallel.
     */
    private static final ExecutorService sDownloadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Guarded by synchronizing on the map itself; it holds the latest task for each book, finished
     * tasks included.
     */
    private static final Map<String, DownloadTask> sTasks = new HashMap<>();

    /**
     * 下载 book.getBookChapterList() 里每个可读章节的正文，存到本地，目录也一并保存，便于离线阅读
     */
    public void createDownloadTask(CollBookBean book) {
        final String bookId = book.get_id();
        // A copy, so later changes to the book's own list do not affect a running download.
        final List<BookChapterBean> chapters = new ArrayList<>(book.getBookChapterList());
        synchronized (sTasks) {
            DownloadTask old = sTasks.get(bookId);
            // A running task for the same book turns this call into a no-op, while a finished task
            // gets replaced by a new one.
            if (old != null && !old.finished) {
                return;
            }
        }
        // For example, 10 chapters of which 3 are unreadable give a total of 7.
        int total = 0;
        for (BookChapterBean ch : chapters) {
            if (!ch.isUnreadble()) total++;
        }
        final DownloadTask task = new DownloadTask(total);
        synchronized (sTasks) {
            sTasks.put(bookId, task);
        }
        final String uidPath = uidPath();
        sDownloadExecutor.execute(() -> {
            BookRepository repository = BookRepository.getInstance();
            // The table of contents is saved first, so loadChapterList can fall back to it offline
            // even if every text fetch fails.
            repository.saveBookChapters(bookId, chapters);
            for (BookChapterBean ch : chapters) {
                if (ch.isUnreadble()) continue;
                // Chapters already stored count as done without a request, so running the download
                // again only fetches what is missing.
                if (repository.getChapterText(bookId, ch.getLink()) != null) {
                    task.done++;
                    continue;
                }
                String body = null;
                // A blocking execute is acceptable here because it runs on the download thread;
                // try-with-resources closes the response.
                try (Response response = sClient.newCall(new Request.Builder()
                        .url(chapterTextUrl(bookId, ch.getLink(), uidPath)).build()).execute()) {
                    // Any exception, a false ok flag or malformed JSON leaves body null, and the
                    // chapter counts as failed.
                    body = parseChapterText(response.body().string());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (body != null) {
                    repository.saveChapterText(bookId, ch.getLink(), body);
                    task.done++;
                } else {
                    task.failed++;
                }
            }
            // Written after the counters, so a poller that reads finished as true also sees the
            // final counts.
            task.finished = true;
        });
    }

    /** 该书的下载任务，没有则为 null */
    public static DownloadTask getDownloadTask(String bookId) {
        synchronized (sTasks) {
            return sTasks.get(bookId);
        }
    }

    /** 目录，地址同 ContentsActivity；网络失败时用下载时保存的目录 */
    public static void loadChapterList(final String bookId, final Callback<List<BookChapterBean>> callback) {
        String url;
        // Ids without "VIP_" use the public API; other ids use the book server plus the uid suffix
        // when one is saved.
        if (bookId.indexOf("VIP_") == -1) {
            url = "http://api.zhuishushenqi.com/mix-atoc/" + bookId + "?view=chapters";
        } else {
            url = "http://api.bookserver.example/index.php?s=/Appi/Index/mix_atoc/book/" + bookId + uidPath();
        }
        sClient.newCall(new Request.Builder().url(url).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Falls back to the list saved by an earlier download; an empty saved list is
                // reported as null.
                List<BookChapterBean> saved = BookRepository.getInstance().getBookChapters(bookId);
                post(callback, saved.isEmpty() ? null : saved);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                List<BookChapterBean> list = null;
                try {
                    JSONObject json = new JSONObject(response.body().string());
                    // A false ok flag, or a body that is not JSON, leaves list null rather than
                    // empty.
                    if (json.getBoolean("ok")) {
                        JSONArray chapters = json.getJSONObject("mixToc").getJSONArray("chapters");
                        list = new ArrayList<>();
                        for (int i = 0; i < chapters.length(); i++) {
                            JSONObject job = chapters.getJSONObject(i);
                            BookChapterBean ch = new BookChapterBean();
                            // Each id is the chapter's position as a string; for example, the
                            // third chapter gets "2".
                            ch.setId("" + i);
                            ch.setTitle(job.getString("title"));
                            ch.setLink(job.getString("link"));
                            // Unreadable chapters stay in the list so that positions match the
                            // server's order; the reader shows them as paid.
                            ch.setUnreadble(job.getBoolean("unreadble"));
                            list.add(ch);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                post(callback, list);
            }
        });
    }

    /** 章节正文：先用下载好的，没有再从网络取 */
    public static void loadChapterText(String bookId, String link, final Callback<String> callback) {
        // A stored copy wins, so a downloaded chapter opens without the network, yet it is still
        // delivered asynchronously through the main handler.
        String saved = BookRepository.getInstance().getChapterText(bookId, link);
        if (saved != null) {
            post(callback, saved);
            return;
        }
        sClient.newCall(new Request.Builder().url(chapterTextUrl(bookId, link, uidPath())).build())
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        post(callback, null);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A false ok flag or unparsable JSON delivers null, just as a network
                        // failure does.
                        post(callback, parseChapterText(response.body().string()));
                    }
                });
    }

    private static String uidPath() {
        // A uid of 0 or less, including the unsaved default of 0, adds nothing; for example, uid
        // 42 gives "/uid/42".
        int uid = PreferenceUtils.getInt("uid", 0);
        return uid > 0 ? "/uid/" + uid : "";
    }

    private static String chapterTextUrl(String bookId, String link, String uidPath) {
        try {
            if (bookId.indexOf("VIP_") == -1) {
                // The whole link is URL-encoded, so any slashes and colons in it become percent
                // escapes inside one path segment.
                return "http://api.zhuishushenqi.com/chapter/" + URLEncoder.encode(link, "UTF-8");
            }
            return "http://api.bookserver.example/index.php?s=/Appi/Index/chapter/bookid/" + bookId
                    + "/linkid/" + URLEncoder.encode(link, "UTF-8") + uidPath;
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this branch does not run in practice.
            throw new RuntimeException(e);
        }
    }

    /** {"ok":true,"chapter":{"title":..,"body":..}}，取 body */
    private static String parseChapterText(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.getBoolean("ok")) {
                return obj.getJSONObject("chapter").getString("body");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static <T> void post(final Callback<T> callback, final T result) {
        // Posting even when already on the main thread keeps delivery asynchronous for every
        // caller.
        sMainHandler.post(() -> callback.onResult(result));
    }
}
