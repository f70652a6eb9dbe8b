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
 * Shows the books of one book list, named by the "_id" intent extra. The JSON is fetched on a
 * worker thread and parsed on the main thread in handler1.
 */
public class shudiangshow extends AppCompatActivity {
    private String _id;
    private ListView listView1;
    private List<sdItem> list=new ArrayList<>();
    private String Json_Url;
    private Handler handler1;
    private MaterialRefreshLayout mMaterialRefreshLayout;
    private Dialog mWeiboDialog;
    private LoadingView loading_view;//第一次加载UI
    private ImageView c_return;
    private TextView tretrun;
    private TextView title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shudiangshow);
        c_return = (ImageView)findViewById(R.id.creturn);
        c_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tretrun = (TextView) findViewById(R.id.tretrun);
        tretrun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //第一次加载动画
        loading_view = (LoadingView) findViewById(R.id.loading_view);
        loading_view.showLoading();
        loading_view.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading_view.showLoading();
            }
        });
        //获取传递过来的_id
        Intent ida = getIntent();
        _id = ida.getStringExtra("_id");
        //拼接URL
        Json_Url = "http://api.zhuishushenqi.com/book-list/" +_id;
        listView1 = (ListView) findViewById(R.id.listView1);
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This local _id is the tapped book's id, taken from the title tag that
                // sdshowAdapter sets. It is not the list id held in the field.
                TextView titleView = (TextView) view.findViewById(R.id.title);
                String _id = (String) titleView.getTag();
                Intent ids=new Intent(shudiangshow.this,ChapterActivity.class);
                ids.putExtra("_id",_id);
                startActivity(ids);
            }
        });
        mMaterialRefreshLayout = (MaterialRefreshLayout)findViewById(R.id.refresh);
        mMaterialRefreshLayout.setWaveColor(0xffffffff);
        mMaterialRefreshLayout.setIsOverLay(false);
        mMaterialRefreshLayout.setWaveShow(true);
        mMaterialRefreshLayout.setLoadMore(false);
        mMaterialRefreshLayout.autoRefresh();

        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                // 下拉 刷新
                new Thread() {
                    public void run() {
                        // A refresh fetches again. handler1 then refills the list and installs a
                        // new adapter. The network call runs off the main thread. The result
                        // reaches handler1 as msg.obj.
                        handler1.obtainMessage(0, Common.postGetJson(Json_Url, "")).sendToTarget();
                    }
                }.start();
            }
        });
        // A Handler built with no Looper argument binds to the thread that creates it, here the
        // main thread, so handleMessage can touch views. It is assigned before the first fetch
        // thread starts, so that thread's obtainMessage never sees a null handler.
        handler1 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    //UI修改
                    loading_view.showContent();
                    try {
                        // Expects {"bookList":{"books":[{"comment",
                        // "book":{"_id","title","author","cat","latelyFollower","cover"}}]}}. If
                        // any key is missing or the request failed, getString or getJSONObject
                        // throws and parsing stops. Items already added stay in list, but no new
                        // adapter is set; the refresh animation stops and the user is told.
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        JSONObject jsonObject2 = jsonObject.getJSONObject("bookList");
                        JSONArray jsonArray = jsonObject2.getJSONArray("books");
                        // Each reply replaces the rows shown instead of being appended to them.
                        list.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = (JSONObject) jsonArray.get(i);
                            String comment = obj.getString("comment");
                            JSONObject book = obj.getJSONObject("book");
                            sdItem item = new sdItem();
                            item.set_id(book.getString("_id"));
                            item.setTitle(book.getString("title"));
                            item.setAuthor(book.getString("author"));
                            item.setCat(book.getString("cat"));
                            item.setComment(comment);
                            item.setLatelyFollower(book.getString("latelyFollower"));
                            String imgstr = book.getString("cover");
                            // Strips "/agent/" and ".jpg/", then URL-decodes the rest. For example,
                            // "/agent/a%2Fb.jpg" becomes "a/b.jpg".
                            imgstr = imgstr.replace("/agent/", "");
                            imgstr = imgstr.replace(".jpg/", "");
                            // Java guarantees UTF-8 support, so the UnsupportedEncodingException
                            // catch below is never reached with this charset.
                            imgstr = URLDecoder.decode(imgstr, "UTF-8");
                            item.setCover(imgstr);
                            list.add(item);
                        }
                        // Each parse builds a new adapter over the same list field.
                        sdshowAdapter adapter = new sdshowAdapter(shudiangshow.this, list);
                        listView1.setAdapter(adapter);
                        Log.d(getClass().getSimpleName(), "总数据：" + String.valueOf(adapter.getCount()));
                        //暂停刷新动画
                        mMaterialRefreshLayout.finishRefresh();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mMaterialRefreshLayout.finishRefresh();
                        Toast.makeText(shudiangshow.this, "请求错误", Toast.LENGTH_LONG).show();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // The first load runs once here, whether or not a pull-to-refresh happens.
        new Thread() {
            public void run() {
                handler1.obtainMessage(0, Common.postGetJson(Json_Url, "")).sendToTarget();
            }
        }.start();
    }
}
