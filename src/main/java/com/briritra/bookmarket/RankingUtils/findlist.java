/*
 * Shows a paged list of the books under one recommendation node, with pull-to-refresh and
 * load-more, and opens ChapterActivity with a book's id when a row is tapped. onCreate builds the
 * first page URL, registers the refresh callbacks and starts one fetch; the callbacks fetch page 1
 * again or the next page. Worker threads write curPage, oldstart, Json_Url and STATE_LOAD_MORE
 * before each request. handler1 reads curPage, oldstart and STATE_LOAD_MORE on the main thread,
 * rebuilds the adapter over the whole list and scrolls back to where the earlier rows ended.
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

/**
 * Lists the books of the node whose id comes in the "_id" extra. Pages are fetched on worker
 * threads and handed to handler1 as msg.obj, which parses them on the main thread and appends to
 * list.
 */
public class findlist extends AppCompatActivity {
    //创建一个集合用于存放从服务器获取小说的信息
    private List<Item> list = new ArrayList<>();
    private ListView listView1;
    private Handler handler1;
    /**
     * Holds the URL of the page last asked for; each refresh callback rewrites it before sending
     * its request.
     */
    private String Json_Url;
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

    /**
     * Page number sent as st. When it is 1, the handler clears the list before adding the
     * response, and a failed load-more steps it back. STATE_LOAD_MORE above is 1 after a refresh,
     * 2 after a load-more and 0 until either runs.
     */
    private  int curPage = 1;
    /**
     * Row count after the last parsed page; a load-more copies it into oldstart.
     */
    private int start = 0;
    /**
     * Row count before the request in flight, used to scroll back after the adapter is replaced;
     * it is 0 after a refresh.
     */
    private  int oldstart = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super .onCreate(savedInstanceState);
        setContentView(R.layout.activity_findlist);
        // Both the back icon and the back text close the activity.
        c_return = findViewById(R.id.creturn);
        c_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findlist.this.finish();
            }
        });
        tretrun = findViewById(R.id.tretrun);
        tretrun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findlist.this.finish();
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
        _id = intent.getStringExtra("_id");
        String Title = intent.getStringExtra("title");
        title.setText(Title);

        // First page: st=1 asks for page 1 and size=10 for ten books, from the node named by the
        // _id extra.
        Json_Url = "http://api.zhuishushenqi.com/recommendPage/node/books/all/"+_id+"?ajax=ajax&st=1&size=10";

        listView1 = (ListView) findViewById(R.id.listView1);


        //列表选中事件监听
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped row's title view carries the book id as its tag, and the cast expects
                // that tag to be a String.
                TextView tv1 = (TextView)view.findViewById(R.id.title);
                String bookid=(String)tv1.getTag();
                Intent intent =new Intent(findlist.this, ChapterActivity.class);
                //通过key值，把book_id传递到详情页
                intent.putExtra("_id",bookid);
                startActivity(intent);
            }


        });
        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        mMaterialRefreshLayout.setWaveColor(0xffffffff);
        mMaterialRefreshLayout.setIsOverLay(false);
        mMaterialRefreshLayout.setWaveShow(true);
        // Enables the pull-up gesture that calls onRefreshLoadMore.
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
                        // 1 marks a refresh, so on success the handler stops only the refresh
                        // indicator.
                        STATE_LOAD_MORE = 1;
                        // A refresh goes back to page 1 and to the top of the list.
                        curPage = 1;
                        oldstart = 0;
                        Json_Url = "http://api.zhuishushenqi.com/recommendPage/node/books/all/"+_id+"?ajax=ajax&st=1&size=10";
                        // postGetJson blocks this worker until the response arrives. The body then
                        // goes to handler1 as msg.obj with what 0 and is parsed on the main
                        // thread, where the handler was created.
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
                        // After the first page, curPage becomes 2, so the URL asks for st=2.
                        curPage+=1;
                        // Remembers how many rows were shown, for example 10 after page 1, so the
                        // list can scroll back there.
                        oldstart = start;
                        //下一页的接口
                        Json_Url = "http://api.zhuishushenqi.com/recommendPage/node/books/all/"+_id+"?ajax=ajax&st="+curPage+"&size=" +10;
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
                // Every worker sends what 0 with its response as msg.obj.
                if(msg.what == 0) {
                    //通知界面加载完成，进行切换
                    loading_view.showContent();
                    try {
                        // Expects an object with a "data" array whose entries hold a "book"
                        // object. A missing field or a failed request throws, the rest of the page
                        // is then skipped, the indicators stop and the user is told.
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        // A response without a "data" array throws JSONException here, before the
                        // list is touched.
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Page 1 (a first load or a refresh) replaces the loaded pages instead of
                        // being appended to them.
                        if (curPage == 1) list.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = (JSONObject) jsonArray.get(i);
                            //每条数据的书籍信息在book字段下
                            JSONObject jsonObjectTopic = jsonObject1.getJSONObject("book");
                            //创建一个Item，对bean类进行进一步的封装
                            Item item = new Item();
                            //将获取的json对象数据传入到bean

                            item.set_id(jsonObjectTopic.getString("_id"));
                            item.setTitle(jsonObjectTopic.getString("title"));
                            item.setAuthor(jsonObjectTopic.getString("author"));
                            item.setShortIntro(jsonObjectTopic.getString("shortIntro"));
                            item.setRetentionRatio(jsonObjectTopic.getString("retentionRatio"));
                            item.setLatelyFollower(jsonObjectTopic.getString("latelyFollower"));
                            String cover = jsonObjectTopic.getString("cover");
                            // The cover field wraps the image URL: the agent prefix and every
                            // ".jpg/" are removed and the rest is URL-decoded, so prefix + encoded
                            // URL + ".jpg/" yields the plain URL.
                            String cover_1 = cover.replace("http://statics.zhuishushenqi.com/agent/","");
                            cover_1 = cover_1.replace(".jpg/","");
                            item.setCover(URLDecoder.decode(cover_1, "UTF-8"));
                            //添加数据到集合
                            list.add(item);
                        }
                        // A new adapter over the same list is set for every page, which resets the
                        // scroll position; the setSelection call below restores it.
                        ListAdapter adapter = new ListAdapter(findlist.this, list);
                        //设置listview的adapter为自定义的ListAdapter
                        listView1.setAdapter(adapter);
                        // Total rows now shown, for example 20 after two pages of ten.
                        start = adapter.getCount();
                        // With oldstart 10, row 9 is selected, which is the last row of the
                        // earlier page.
                        listView1.setSelection(oldstart-1);
                        Log.d(getClass().getSimpleName(), "总数据："+ String.valueOf(adapter.getCount()));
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
                        Toast.makeText(findlist.this, "请求错误", Toast.LENGTH_LONG).show();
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
                // Fetches the page whose URL was built above, off the main thread, and hands it to
                // handler1 in the same way as the refresh callbacks.
                handler1.obtainMessage(0, Common.postGetJson(Json_Url,"")).sendToTarget();
            }
        }.start();
    }

}
