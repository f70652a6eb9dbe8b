/*
 * Shows a paged list of books fetched as JSON from the base URL in the gender extra, with
 * pull-to-refresh and load-more. Each fetch runs on a new background thread that builds the page
 * URL, calls Common.postGetJson and posts the raw response to handler1 as message 0. handler1
 * parses the response on the main thread, replaces or extends list, rebuilds the adapter and stops
 * the refresh indicators. The paging fields curPage, start, oldstart and STATE_LOAD_MORE are
 * written by those threads and read by the handler. Tapping a row opens ChapterActivity with the
 * row's book id.
 */
package com.briritra.bookmarket.VipUtils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.briritra.bookmarket.ChapterUtils.ChapterActivity;
import com.briritra.bookmarket.ChapterUtils.Common;
import com.briritra.bookmarket.LoadingView;
import com.briritra.bookmarket.R;
import com.briritra.bookmarket.RankingUtils.Item;
import com.briritra.bookmarket.RankingUtils.ListAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A VIP store list. The "gender" extra carries the whole list URL of the own server; pages of
 * pageSize books are asked for with "/limit/N/start/M" after it, as findviplist does.
 */
public class BookActivity extends AppCompatActivity {
    /**
     * Holds the books from every loaded page. It is cleared only when a successful response
     * arrives while curPage is 1.
     */
    private List<Item> list = new ArrayList<>();
    private ListView listView1;
    private Handler handler1;
    private String Json_Url;
    /**
     * Base list URL taken from the extra; Json_Url is this base plus the limit/start suffix of the
     * page being fetched.
     */
    private String Json_Url1;
    private ImageView c_return;
    private MaterialRefreshLayout mMaterialRefreshLayout;
    //加载指示器
    private LoadingView loading_view;
    //定义变量，表示，现在是下拉刷新数据，还是加载更多数据
    private int STATE_LOAD_MORE = 0;
    //页数
    private int curPage = 1;
    //开始值
    private int start = 0;
    /**
     * Row count before the current fetch. After a response the list scrolls to oldstart - 1, so a
     * load-more that began with 20 rows lands on position 19, the last old row, instead of jumping
     * to the top.
     */
    private int oldstart = 0;
    //数量
    private int pageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book);
        c_return = findViewById(R.id.creturn);
        c_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookActivity.this.finish();
            }
        });
        loading_view = (LoadingView) findViewById(R.id.loading_view);
        loading_view.showLoading();
        // The retry click only switches the view back to its loading state; it starts no new
        // request.
        loading_view.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loading_view.showLoading();
            }
        });
        Intent intent = getIntent();
        Json_Url1 = intent.getStringExtra("gender");
        // For the first page, curPage 1 gives start 0, e.g. base + "/limit/20/start/0".
        Json_Url = Json_Url1 + "/limit/" + pageSize + "/start/" + (curPage - 1) * pageSize;

        listView1 = (ListView) findViewById(R.id.listView1);
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TextView tv1 = (TextView) view.findViewById(R.id.title);
                // The id is read from the tag on the row's title view rather than from list, so it
                // relies on the adapter having tagged that view with it.
                String bookid = (String) tv1.getTag();
                Intent intent = new Intent(BookActivity.this, ChapterActivity.class);
                //通过key值，把book_id传递到详情页
                intent.putExtra("_id", bookid);
                startActivity(intent);
            }
        });
        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        mMaterialRefreshLayout.setWaveColor(0xffffffff);
        mMaterialRefreshLayout.setIsOverLay(false);
        mMaterialRefreshLayout.setWaveShow(true);
        mMaterialRefreshLayout.setLoadMore(true);
        //开启时自动触发下拉刷新
        mMaterialRefreshLayout.autoRefresh();
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                // A pull-to-refresh resets all paging state to the first page before requesting
                // it.
                new Thread() {
                    @Override
                    public void run() {
                        STATE_LOAD_MORE = 1;
                        curPage = 1;
                        start = 0;
                        oldstart = start;
                        Json_Url = Json_Url1 + "/limit/" + pageSize + "/start/" + start;
                        // The network call blocks this worker thread; its result is handed to the
                        // main thread as message 0 for handler1.
                        handler1.obtainMessage(0, Common.postGetJson(Json_Url, "")).sendToTarget();
                    }
                }.start();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                new Thread() {
                    @Override
                    public void run() {
                        STATE_LOAD_MORE = 2;
                        // Load-more advances the page before requesting it, e.g. curPage 2 asks
                        // for "/limit/20/start/20". The handler rolls the page back if the
                        // response fails to parse.
                        curPage += 1;
                        oldstart = start;
                        //下一页的接口
                        Json_Url = Json_Url1 + "/limit/" + pageSize + "/start/" + ((curPage - 1) * pageSize);
                        handler1.obtainMessage(0, Common.postGetJson(Json_Url, "")).sendToTarget();
                    }
                }.start();
            }
        });

        //处理服务器返回的数据
        handler1 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    // The content view is shown as soon as any reply arrives, before parsing, so a
                    // failed parse still hides the loading view.
                    loading_view.showContent();
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        // A false "ok" leaves list and the adapter untouched, but the refresh
                        // indicators below are still stopped.
                        boolean ok = jsonObject.getBoolean("ok");
                        if (ok == true) {
                            JSONArray jsonArray = jsonObject.getJSONArray("books");
                            // Only page 1 replaces the list; every later page appends to it.
                            if (curPage == 1) list.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObjectTopic = (JSONObject) jsonArray.get(i);
                                Item item = new Item();
                                item.set_id(jsonObjectTopic.getString("_id"));
                                item.setTitle(jsonObjectTopic.getString("title"));
                                item.setAuthor(jsonObjectTopic.getString("author"));
                                item.setShortIntro(jsonObjectTopic.getString("shortIntro"));
                                item.setRetentionRatio(jsonObjectTopic.getString("retentionRatio"));
                                item.setLatelyFollower(jsonObjectTopic.getString("latelyFollower"));
                                // Cover URLs arrive percent-encoded and are decoded as UTF-8
                                // before they are stored.
                                item.setCover(URLDecoder.decode(jsonObjectTopic.getString("cover"), "UTF-8"));
                                list.add(item);
                            }
                            // A fresh adapter is set on every successful response. start then
                            // records the total row count, e.g. 40 after two full pages.
                            ListAdapter adapter = new ListAdapter(BookActivity.this, list);
                            listView1.setAdapter(adapter);
                            start = adapter.getCount();
                            listView1.setSelection(oldstart - 1);
                        }
                        //停止刷新
                        mMaterialRefreshLayout.finishRefresh();
                        if (STATE_LOAD_MORE == 2) {
                            //停止加载更多
                            mMaterialRefreshLayout.finishRefreshLoadMore();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mMaterialRefreshLayout.finishRefresh();
                        mMaterialRefreshLayout.finishRefreshLoadMore();
                        Toast.makeText(BookActivity.this, "请求错误", Toast.LENGTH_LONG).show();
                        // Undo the load-more page step so the next pull asks for the same page
                        // again; a refresh already sits at page 1.
                        if (STATE_LOAD_MORE == 2) curPage -= 1;
                    } catch (UnsupportedEncodingException e) {
                        // Every Java platform must support UTF-8, so this catch exists only to
                        // satisfy the checked exception.
                        e.printStackTrace();
                    }
                }
            }
        };

        // Initial load of the first page from the URL built above. It starts after handler1 has
        // been assigned, so the message has a target.
        new Thread() {
            @Override
            public void run() {
                handler1.obtainMessage(0, Common.postGetJson(Json_Url, "")).sendToTarget();
            }
        }.start();
    }
}
