/*
 * Runs the search screen: a SearchView that fires a fuzzy lookup on every keystroke, a list of the
 * last ten saved searches, and a flow layout of hot words. Typing sends a request through
 * OkHttpUtils and shows up to 51 title and author rows in mListView, while submitting saves the
 * query to the book table and opens Seachlist with it. Hot words are fetched on a background
 * thread that stores the response in body and then signals handler1, which runs on the main thread
 * and builds one tappable view per word. Taps on results or hot words open ChapterActivity with a
 * book id, and taps on history open Seachlist with the saved text.
 */
package com.briritra.bookmarket.SeachUtils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.briritra.bookmarket.ChapterUtils.ChapterActivity;
import com.briritra.bookmarket.ChapterUtils.Common;
import com.briritra.bookmarket.FlowLayout;
import com.briritra.bookmarket.R;
import com.briritra.bookmarket.Utils.DatabaseManager;
import com.briritra.bookmarket.Utils.OkHttpUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeachActivity extends AppCompatActivity {

    //搜索框
    private SearchView mSearchView;
    //历史搜索
    private List<DatabaseItem_list> hlist = new ArrayList<DatabaseItem_list>();
    //搜索列表
    private List<Item> dlist;
    /**
     * Shows live fuzzy-search results; its adapter is replaced on each parsed response and set to
     * null when the query is cleared.
     */
    private ListView mListView;
    /**
     * Shows at most ten recent searches, newest first, and keeps no adapter when the history table
     * is empty.
     */
    private ListView hListView;

    //滑动热门
    private LayoutInflater mInflater;
    private FlowLayout mFlowLayout;
    /**
     * Must exist before intdata() starts its thread, because that thread calls sendEmptyMessage on
     * it.
     */
    private Handler handler1;
    /**
     * Reused as a scratch reference while the hot-word views are built and wired; only the last
     * view assigned stays in it.
     */
    private TextView tv;

    private ImageView findclose1;
    private TextView cacel_txt;

    //关键字
    private String sText;
    /**
     * Written by the hot-word thread and read by handler1 on message 0; the write happens before
     * the send, so the handler sees the response.
     */
    private String body;

    private String tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seach);

        mSearchView = (SearchView) findViewById(R.id.mSearchView);
        mListView = (ListView) findViewById(R.id.mListView);
        hListView = (ListView) findViewById(R.id.hListView);
        findclose1 = (ImageView) findViewById(R.id.findclose1);
        cacel_txt = (TextView) findViewById(R.id.cacel_txt);
        cacel_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        //滑动热门
        mInflater = LayoutInflater.from(this);
        mFlowLayout = (FlowLayout) findViewById(R.id.id_flowlayout);

        //搜索 设置参数
        mSearchView.setIconifiedByDefault(true);
        // These calls open the SearchView already expanded and focused, with the keyboard's search
        // action, so typing can start at once.
        mSearchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchView.setIconified(false);
        mSearchView.onActionViewExpanded();
        mSearchView.setFocusable(true);
        mSearchView.requestFocusFromTouch();
        mSearchView.setQueryHint("书名、作者、分类");

        //设置控件分割线
        if (mSearchView != null) {
            try {  //--拿到字节码
                // SearchView keeps its input plate in the private field mSearchPlate, and
                // reflection reaches it to swap its background; if the field is missing or not
                // accessible, the exception is printed and the default background stays.
                Class<?> argClass = mSearchView.getClass();
                //--指定某个私有属性
                Field ownField = argClass.getDeclaredField("mSearchPlate");
                //--帮忙开启属性的可访问性
                ownField.setAccessible(true);
                View mView = (View) ownField.get(mSearchView);
                //--设置背景
                mView.setBackgroundResource(R.drawable.searchview_line);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //设置SearchView输入框字体颜色
        int searchPlateId = mSearchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        // getIdentifier resolves the framework id of SearchView's inner text field at runtime, so
        // its hint and text colors can be set.
        TextView textView = (TextView) mSearchView.findViewById(searchPlateId);
        textView.setHintTextColor(getResources().getColor(R.color.color_Ccc));
        textView.setTextColor(getResources().getColor(R.color.black));

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Each submit stores the query as a history row with bookid '0' and the current
                // time in yyyy-MM-dd HH:mm:ss form, which intdata later reads back; quotes are
                // doubled before splicing, so it's is stored from 'it''s'.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String time = sdf.format(new Date());
                DatabaseManager manager = new DatabaseManager(SeachActivity.this.getApplicationContext());
                //单引号转义，防止SQL注入
                manager.insert("INSERT INTO book (title,bookid,time) VALUES ('" + query.replace("'", "''") + "', '0','"+time+"')");
                Intent intent = new Intent(SeachActivity.this,Seachlist.class);
                intent.putExtra("keyword",query);
                startActivity(intent);
                // Returning false also leaves the submit to SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every text change, not only a submit, starts a network search.
                sText = newText;
                //通过Text是否为空，判断按下的是搜索键还是删除键
                if (!TextUtils.isEmpty(sText)) {
                        //change query.

                        //搜索
                        try {
                            // URL-encoding turns spaces into + and other non-ASCII characters into
                            // UTF-8 percent escapes, so 三体 becomes %E4%B8%89%E4%BD%93 before it is
                            // appended to the request path; if encoding fails, the raw text is
                            // sent.
                            sText = URLEncoder
                                    .encode(sText, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        // Requests can overlap while typing, and each parsed response sets a fresh
                        // adapter, so the response handled last decides what is shown.
                        T_data("http://api.bookmarket.example/index.php?s=/Appi/Index/fuzzy_search/query/" + sText);

                } else {
                    //clear search results.后退键恢复初始状态
                    mListView.clearTextFilter();
                    // Dropping the adapter empties the result list once the query is cleared.
                    mListView.setAdapter(null);

                }
                return false;
            }
        });

        //点击查询列表跳转界面
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //查询标题
                TextView tv1 = (TextView)view.findViewById(R.id.title);
                // The row's title view carries the book id that gvAdapter set as its tag, and that
                // id becomes the _id extra.
                Intent intent = new Intent(SeachActivity.this,ChapterActivity.class);
                intent.putExtra("_id",(String)tv1.getTag());
                startActivity(intent);
            }
        });
        //点击历史列表跳转界面
        hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //历史标题
                TextView tv2 = (TextView)view.findViewById(R.id.title);
                // The saved history text is reused as the keyword, so Seachlist runs the search
                // again.
                Intent intent = new Intent(SeachActivity.this,Seachlist.class);
                intent.putExtra("keyword",tv2.getText());
                startActivity(intent);
            }
        });

        //返回键
        findclose1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //初始化热门
        handler1 = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A Handler made with no Looper binds to the thread that builds it, here the main
                // thread, so handleMessage may change views; message 0 means body now holds the
                // hot-word JSON.
                if(msg.what == 0){
                    try {
                        JSONObject jsonObj1 = new JSONObject(body);
                        JSONArray css = jsonObj1.getJSONArray("newHotWords");
                        // 遍历newHotWords中的所有热词
                        for (int i=0;i<css.length();i++) {
                            JSONObject o = (JSONObject)css.get(i);
                            //initview
                            tv = (TextView) mInflater.inflate(R.layout.seach_item, mFlowLayout, false);
                            // Each hot word gets its own inflated view, and the word's book field
                            // is kept as its tag for the click handler below.
                            tv.setText(o.getString("word"));
                            tv.setTag(o.getString("book"));
                            mFlowLayout.addView(tv);

                        }

                        //设置列表点击事件
                        for(int i = 0;i<mFlowLayout.getChildCount();i++){
                            // A second pass over all flow-layout children attaches the click
                            // listeners; it looks up R.id.top_one inside each child and reads that
                            // view's tag as the book id.
                            tv = (TextView)mFlowLayout.getChildAt(i).findViewById(R.id.top_one);
                            Log.d(this.getClass().getSimpleName(),tv.getText().toString());
                            tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    TextView tv1 = (TextView)v.findViewById(R.id.top_one);
                                    String bookId = (String)tv1.getTag();
                                    Log.d(this.getClass().getSimpleName(),bookId);
                                    Intent intent = new Intent(SeachActivity.this,ChapterActivity.class);
                                    intent.putExtra("_id",bookId);
                                    startActivity(intent);

                                }
                            });
                        }

                    } catch (JSONException e) {
                        // A parse error is only printed, and any hot-word views added before it
                        // stay in the layout.
                        e.printStackTrace();
                    }

                }

            }
        };

        // Called last in onCreate, after handler1 exists, because the thread it starts sends to
        // handler1.
        intdata();

    }

    //加载历史热门数据
    private void intdata(){
        // The network call runs off the main thread, and its result reaches the UI only through
        // handler1.
        new Thread(){
            public void run(){
                //加载热门数据
                body = Common.postGetJson("http://api.zhuishushenqi.com/book/hot-word","");

                handler1.sendEmptyMessage(0);
            }
        }.start();
        //加载历史数据
        DatabaseManager manager1 = new DatabaseManager(getApplicationContext());
        // History is read on the calling thread: the ten rows with the highest id, newest first.
        hlist = manager1.select("select * from book order by id desc limit 10");
        if(hlist.size()>0){
            hListView.setAdapter(new HistorAdapter(SeachActivity.this,hlist));
        }


    }

    //查询书名作者数据
    private void T_data(String Json_Url){
        // Each successful response rebuilds dlist and sets a new gvAdapter; onFailure does
        // nothing, so the results already shown stay.
        OkHttpUtils.get(Json_Url, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                Log.d(this.getClass().getSimpleName(),response);
                try {
                    JSONObject jsonObj_T = new JSONObject(response);
                    JSONArray books = jsonObj_T.getJSONArray("books");
                    dlist = new ArrayList<Item>();
                    // The loop stops after index 50, so at most 51 books are kept: 100 results
                    // give 51 rows, and 20 results give 20.
                    for (int i=0;i<books.length()&&i<=50;i++) {
                        JSONObject o = (JSONObject)books.get(i);
                        Item item = new Item();
                        item.setTitle(o.getString("title"));
                        item.setAuthor(o.getString("author"));
                        item.set_id(o.getString("_id"));
                        dlist.add(item);
                    }
                    gvAdapter adapter = new gvAdapter(SeachActivity.this, dlist);
                    mListView.setAdapter(adapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }


}
