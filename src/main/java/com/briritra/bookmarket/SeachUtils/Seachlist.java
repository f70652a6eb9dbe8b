/*
 * Shows full search results for the keyword passed in the keyword extra. onCreate URL-encodes the
 * keyword into a fuzzy-search URL, and a background thread fetches it with Common.postGetJson and
 * posts the response string as message 0 to handler1. handler1 runs on the main thread, rebuilds
 * list, sets a new ListAdapter and ends the refresh. Pull-to-refresh repeats the same
 * fetch-and-post path, and tapping a row opens ChapterActivity with the book id held in the row's
 * title tag.
 */
package com.briritra.bookmarket.SeachUtils;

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

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Seachlist extends AppCompatActivity {

    //输入文字
    private TextView keyword;
    //搜索列表
    private List<Item_list> list = new ArrayList<Item_list>();
    private ListView listview;

    private ImageView findclose1;

    /**
     * Holds the raw keyword first, then its URL-encoded form once the URL is built.
     */
    private String keywords;
    /**
     * Built once in onCreate and reused by every pull-to-refresh.
     */
    private String Json_Url;
    private Handler handler1;
    private MaterialRefreshLayout mMaterialRefreshLayout;
    private LoadingView loading_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seachlist);
        findclose1 = (ImageView) findViewById(R.id.findclose1);
        keyword = (TextView) findViewById(R.id.keyword);
        listview = (ListView) findViewById(R.id.listview);

        loading_view = (LoadingView) findViewById(R.id.loading_view);
        // The loading state stays until handler1 receives a response and calls showContent.
        loading_view.showLoading();
        loading_view.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry only switches back to the loading state; it starts no request.
                loading_view.showLoading();
            }
        });

        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        //设置波纹的颜色
        mMaterialRefreshLayout.setWaveColor(0xffffffff);
        mMaterialRefreshLayout.setIsOverLay(false);
        mMaterialRefreshLayout.setWaveShow(true);
        // Load-more is off, so only pull-down refresh is offered.
        mMaterialRefreshLayout.setLoadMore(false);
        // The screen opens in the refreshing state; finishRefresh in handler1 ends it once results
        // are parsed or a JSON error occurs.
        mMaterialRefreshLayout.autoRefresh();
        //刷新监听
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            //下拉刷新
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                //下拉加载数据

                new Thread(){
                    public void run(){
                        // Refresh runs the same fetch as the first load, off the main thread, and
                        // passes the response string as the message object.
                        handler1.obtainMessage(0, Common.postGetJson(Json_Url,"")).sendToTarget();

                    }
                }.start();

            }

        });

        //返回键
        findclose1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //执行
        Intent intent = getIntent();
        keywords = intent.getStringExtra("keyword");
        // The title shows the keyword as received, before it is encoded.
        keyword.setText(keywords);

        try {
            // Encoding runs after display, so a keyword like harry potter shows as typed but is
            // sent as harry+potter.
            keywords = URLEncoder
                    .encode(keywords, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Json_Url = "http://api.bookmarket.example/index.php?s=/Appi/Index/fuzzy_search/query/" + keywords;

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //查询标题
                TextView tv1 = (TextView)view.findViewById(R.id.title);
                //intent 传值到阅读界面，传入一个id值
                String bookId = (String)tv1.getTag();
                // Reads back the id that ListAdapter stored on the title view's tag.
                Intent intent = new Intent(Seachlist.this,ChapterActivity.class);
                intent.putExtra("_id",bookId);
                startActivity(intent);

            }
        });


        handler1 = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 0 carries the response in msg.obj. This shows the content, rebuilds
                // the list and adapter, and ends the refresh animation.
                if(msg.what == 0){
                    loading_view.showContent();
                    try {
                        JSONObject jsonObj1 = new JSONObject((String) msg.obj);
                        JSONArray books = jsonObj1.getJSONArray("books");
                        // Clearing before refilling keeps repeated refreshes from duplicating
                        // rows, and the same list object goes to the new adapter.
                        list.clear();
                        // 遍历books中的所有字符串
                        for (int i=0;i<books.length();i++) {
                            JSONObject o = (JSONObject)books.get(i);
                            Item_list item = new Item_list();
                            item.set_id(o.getString("_id"));
                            item.setTitle(o.getString("title"));
                            item.setAuthor(o.getString("author"));
                            item.setShortIntro(o.getString("shortIntro"));
                            item.setRetentionRatio(o.getString("retentionRatio"));
                            item.setLatelyFollower(o.getString("latelyFollower"));
                            // The raw cover value is unwrapped: every /agent/ and every .jpg/ is
                            // removed and the rest is URL-decoded, so /agent/a%2Fb.jpg/ becomes
                            // a%2Fb and then a/b.
                            String s = o.getString("cover");
                            s=s.replace("/agent/","");
                            s=s.replace(".jpg/","");
                            item.setCover(URLDecoder.decode(s, "UTF-8"));
                            list.add(item);
                        }
                        ListAdapter adapter = new ListAdapter(Seachlist.this, list);
                        listview.setAdapter(adapter);
                        mMaterialRefreshLayout.finishRefresh();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        mMaterialRefreshLayout.finishRefresh();
                        // A parse error still ends the refresh and shows a request-error toast,
                        // and the adapter is not replaced.
                        Toast.makeText(Seachlist.this, "请求错误", Toast.LENGTH_LONG).show();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }


                }

            }
        };

        // The first load starts only after handler1 is created, because the thread posts to it.
        new Thread(){
            public void run(){
                handler1.obtainMessage(0, Common.postGetJson(Json_Url,"")).sendToTarget();
            }
        }.start();

    }
}
