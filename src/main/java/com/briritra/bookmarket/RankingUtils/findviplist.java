/*
 * Shows a paged book list from the bookmarket endpoint, chosen by the "gender" and "data" extras,
 * with pull-to-refresh and load-more; tapping a row opens ChapterActivity with its book id. Pages
 * are requested by offset, where start is (curPage - 1) times pageSize. onCreate registers the
 * refresh callbacks and starts the first fetch; each worker thread sets the paging fields,
 * fetches, and sends the body to handler1. handler1 parses the body on the main thread only when
 * the response's "ok" is true, rebuilds the adapter over the whole list and scrolls back to where
 * the earlier rows ended.
 */
package com.briritra.bookmarket.RankingUtils;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class findviplist extends AppCompatActivity {
    //创建一个集合用于存放从服务器获取小说的信息
    private List<Item> list = new ArrayList<>();
    private ListView listView1;
    private Handler handler1;
    private String Json_Url;
    /**
     * Base URL carrying the gender; each request appends data, limit and start to it.
     */
    private String Json_Url1;
    private View view_load;
    private ImageView c_return;
    private TextView tretrun;
    private TextView title;
    private Dialog mWeiboDialog;


    private String _id;

    private MaterialRefreshLayout mMaterialRefreshLayout;
    //加载指示器
    private LoadingView loading_view;

    //定义变量，表示，现在是下拉刷新数据，还是加载更多数据
    private  int STATE_LOAD_MORE = 0;


    //页数
    private  int curPage = 1;
    //开始值
    private int start = 0;

    /**
     * Row count before the request in flight, used to scroll back once the adapter is replaced.
     */
    private  int oldstart = 0;
    //数量
    private  int pageSize = 20;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super .onCreate(savedInstanceState);
        setContentView(R.layout.activity_findlist);
        c_return = findViewById(R.id.creturn);
        c_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the back icon and the back text close the activity.
                findviplist.this.finish();
            }
        });
        tretrun = findViewById(R.id.tretrun);
        tretrun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findviplist.this.finish();
            }
        });
        title = findViewById(R.id.title);


        //找到Loading View
        loading_view = (LoadingView) findViewById(R.id.loading_view);
        //展示加载页面
        loading_view.showLoading();
        //如果页面调用错误，可以通过重新加载的方式
        loading_view.setOnRetryClickListener(new View.OnClickListener() {
            // Retry only shows the indicator again; it sends no request by itself.
            @Override
            public void onClick(View view) {
                //重新展示加载页面
                loading_view.showLoading();
            }
        });
        //获取传递过来的数据
        Intent intent = getIntent();
        String gender = intent.getStringExtra("gender");
        // data is a local variable read by the callbacks' worker threads, so it must stay
        // effectively final.
        String data = intent.getStringExtra("data");
        String Title = intent.getStringExtra("title");
        title.setText(Title);

        // Json_Url1 ends in a slash and another slash is added before data, so the path has two
        // slashes there.
        Json_Url1 = "http://api.bookmarket.example/index.php?s=/Appi/Index/booklist/gender/"+gender+"/";
        // curPage starts at 1, so the first request asks for start/0 with limit 20.
        Json_Url = Json_Url1+"/"+data+"/limit/"+pageSize+"/start/"+(curPage-1)*pageSize;

        listView1 = (ListView) findViewById(R.id.listView1);


        //列表选中事件监听
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped row's title view carries the book id as its tag, and the cast expects
                // that tag to be a String.
                TextView tv1 = (TextView)view.findViewById(R.id.title);
                String bookid=(String)tv1.getTag();
                Intent intent =new Intent(findviplist.this, ChapterActivity.class);
                //通过key值，把book_id传递到详情页
                intent.putExtra("_id",bookid);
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
                //创建子线程
                new Thread(){
                    @Override
                    public void run() {
                        // 1 marks a refresh; curPage, start and oldstart go back to the first page
                        // and the top of the list.
                        STATE_LOAD_MORE = 1;
                        curPage = 1;
                        start = 0;
                        oldstart = start;
                        // Offset 0 with limit 20 asks for the first twenty books.
                        Json_Url = Json_Url1+"/"+data+"/limit/" + pageSize + "/start/" + start;
                        Log.d(getClass().getSimpleName(), Json_Url);
                        // postGetJson blocks this worker; the body reaches handler1 as msg.obj
                        // with what 0 and is parsed on the main thread.
                        handler1.obtainMessage(0, Common.postGetJson(Json_Url,"")).sendToTarget();
                    }
                }.start();
            }


            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                //加载更多
                //创建子线程
                new Thread(){
                    @Override
                    public void run() {
                        // 2 marks a load-more, so the handler also stops the load-more indicator.
                        STATE_LOAD_MORE = 2;
                        curPage+=1;
                        oldstart = start;
                        //下一页的接口
                        Json_Url = Json_Url1+"/"+data+"/limit/" + pageSize + "/start/" + ((curPage-1)*pageSize);
                        handler1.obtainMessage(0, Common.postGetJson(Json_Url,"")).sendToTarget();
                    }
                }.start();
            }
        });

        //处理服务器返回的数据
        handler1 = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what == 0) {
                    //通知界面加载完成，进行切换
                    loading_view.showContent();
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        //这里用于接收最外层的字段，这个变量是boolean类型
                        boolean ok = jsonObject.getBoolean("ok");
                        // When ok is false, the list and adapter stay as they were and the
                        // indicators still stop. curPage keeps its new value, so the next
                        // load-more asks for the page after it.
                        if(ok) {
                            JSONArray jsonArray = jsonObject.getJSONArray("books");
                            // Page 1 (a first load or a refresh) replaces the rows shown.
                            if (curPage == 1) list.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObjectTopic = (JSONObject) jsonArray.get(i);
                                // Here each entry of "books" is the book object itself, with no
                                // "book" wrapper as in findlist.
                                //创建一个Item，对bean类进行进一步的封装
                                Item item = new Item();
                                //将获取的json对象数据传入到bean

                                item.set_id(jsonObjectTopic.getString("_id"));
                                item.setTitle(jsonObjectTopic.getString("title"));
                                item.setAuthor(jsonObjectTopic.getString("author"));
                                item.setShortIntro(jsonObjectTopic.getString("shortIntro"));
                                item.setRetentionRatio(jsonObjectTopic.getString("retentionRatio"));
                                item.setLatelyFollower(jsonObjectTopic.getString("latelyFollower"));
                                // Unlike findlist, the cover is only URL-decoded, with no prefix
                                // or suffix removed.
                                item.setCover(URLDecoder.decode(jsonObjectTopic.getString("cover"), "UTF-8"));
                                //添加数据到集合
                                list.add(item);
                            }
                            // A new adapter over the same list is set for every page, which resets
                            // the scroll position; the setSelection call below restores it.
                            ListAdapter adapter = new ListAdapter(findviplist.this, list);
                            //设置listview的adapter为自定义的ListAdapter
                            listView1.setAdapter(adapter);
                            // Total rows now shown, for example 40 after two pages of twenty.
                            start = adapter.getCount();
                            // With oldstart 20, row 19 is selected, which is the last row of the
                            // earlier page.
                            listView1.setSelection(oldstart-1);
                            Log.d(getClass().getSimpleName(), "总数据："+ String.valueOf(adapter.getCount()));
                        }
                        //停止刷新
                        mMaterialRefreshLayout.finishRefresh();
                        // finishRefresh runs in both modes; the load-more indicator is stopped
                        // only after a load-more.
                        if (STATE_LOAD_MORE == 2) {
                            //停止加载更多
                            mMaterialRefreshLayout.finishRefreshLoadMore();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mMaterialRefreshLayout.finishRefresh();
                        mMaterialRefreshLayout.finishRefreshLoadMore();
                        Toast.makeText(findviplist.this, "请求错误", Toast.LENGTH_LONG).show();
                        // A failed load-more is asked for again by the next one.
                        if (STATE_LOAD_MORE == 2) curPage -= 1;
                    } catch (UnsupportedEncodingException e) {
                        // Every Java platform must support UTF-8, so this branch is not expected
                        // to run.
                        e.printStackTrace();
                    }
                }
            }
        };

        //创建子线程，注意：只要出现了网络读取，就需要创建子线程，否则拿不到数据，软件直接闪退
        new Thread(){
            @Override
            public void run() {
                // Fetches the first page built above, off the main thread, and hands it to
                // handler1.
                handler1.obtainMessage(0, Common.postGetJson(Json_Url,"")).sendToTarget();
            }
        }.start();
    }

}
