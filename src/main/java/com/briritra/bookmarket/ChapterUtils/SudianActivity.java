/*
 * Shows a paged, pull-to-refresh list of recommended book lists for the id passed in the launching
 * intent's "_id" extra. onCreate builds the request URL and fetches the first page, and the
 * refresh and load-more handlers rewrite JSONURL and curPage before calling books_data again.
 * books_data parses the answer into the shared list, rebinds the ListView through a new
 * sdListAdapter and closes the indicators. Tapping a row opens shudiangshow with the row's title
 * tag as "_id".
 */
package com.briritra.bookmarket.ChapterUtils;

import android.content.Intent;
import android.os.Bundle;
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
import com.briritra.bookmarket.LoadingView;
import com.briritra.bookmarket.R;
import com.briritra.bookmarket.RankingUtils.Item;
import com.briritra.bookmarket.RankingUtils.sdListAdapter;
import com.briritra.bookmarket.RankingUtils.shudiangshow;
import com.briritra.bookmarket.Utils.OkHttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SudianActivity extends AppCompatActivity {
    private ImageView c_return;
    private ListView listView1;
    private LoadingView loading_view;
    private View view_load;
    private MaterialRefreshLayout mMaterialRefreshLayout;
    private String _id;
    private String JSONURL;
    /**
     * Paging state shared by the handlers and the callback: the offset is (curPage - 1) *
     * pageSize, start holds the row count after the last rebind and oldstart the count before the
     * current request.
     */
    private int curPage = 1;
    private int start = 0, oldstart = 0;
    private int pageSize = 20;
    /**
     * 0 for the first load and refreshes, 2 for load-more; the callback closes the load-more
     * indicator only in mode 2.
     */
    private int STATE_LOAD_MORE = 0;
    private List<Item> list = new ArrayList<Item>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sudian);
        listView1 = (ListView) findViewById(R.id.listView1);
        c_return = (ImageView) findViewById(R.id.creturn);
        c_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        _id = intent.getStringExtra("_id");
        // The first page carries only limit=20 and no start parameter.
        JSONURL = "http://api.zhuishushenqi.com/book-list/" + _id + "/recommend?limit=" + pageSize;
        // The first page is requested here; autoRefresh below is called before the listener is
        // attached.
        books_data();
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView title = (TextView) view.findViewById(R.id.title);
                // The book list id is taken from the String tag of the row's title view.
                String _id = (String) title.getTag();
                Intent intent = new Intent(getApplication(), shudiangshow.class);
                intent.putExtra("_id", _id);
                startActivity(intent);
            }
        });
        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        mMaterialRefreshLayout.setWaveColor(0xffffffff);
        mMaterialRefreshLayout.setIsOverLay(false);
        mMaterialRefreshLayout.setWaveShow(true);
        mMaterialRefreshLayout.setLoadMore(true);

        mMaterialRefreshLayout.autoRefresh();

        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener()
        {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Paging is reset before the request; the answer to the first page empties the
                // list, so it replaces the rows instead of being appended.
                start = 0;
                STATE_LOAD_MORE = 0;
                curPage = 1;
                oldstart = 0;
                JSONURL = "http://api.zhuishushenqi.com/book-list/" + _id + "/recommend?limit=" + pageSize;
                books_data();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                STATE_LOAD_MORE = 2;
                curPage += 1;
                oldstart = start;
                // Example: from curPage 1 a load-more asks for page 2, so the URL carries start=20
                // and limit=20, and the answer's rows are appended because curPage is no longer 1.
                JSONURL = "http://api.zhuishushenqi.com/book-list/" + _id + "/recommend?&start=" + (curPage - 1) * pageSize + "&limit=" + pageSize;
                books_data();
            }
        });
    }

    //使用OKHTTP获取推荐书单列表
    private void books_data() {
        // Every read, the clear and the rebind sit inside the ok branch; an answer with ok false
        // leaves the list and adapter untouched and only closes the load-more indicator.
        OkHttpUtils.ResultCallback<String> callback = new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                JSONObject mybook;
                try {
                    mybook = new JSONObject(response);
                    Boolean ok = mybook.getBoolean("ok");
                    if (ok) {
                        int total = mybook.getInt("total");
                        JSONArray jsonarr = mybook.getJSONArray("booklists");
                        // The clear happens only for page 1 and only after the answer parsed with
                        // ok true, so a failed or rejected refresh keeps the old rows.
                        if (curPage == 1) list.clear();
                        for (int i = 0; i < jsonarr.length(); i++) {
                            JSONObject booklists = (JSONObject) jsonarr.get(i);
                            Item books = new Item();
                            books.set_id(booklists.getString("id"));
                            books.setTitle(booklists.getString("title"));
                            books.setAuthor(booklists.getString("author"));
                            books.setDesc(booklists.getString("desc"));
                            books.setBookCount(booklists.getInt("bookCount"));
                            books.setCollectorCount(booklists.getInt("collectorCount"));
                            // Every "/agent/" and ".jpg/" is removed from the cover value, then the
                            // rest is percent-decoded as UTF-8. URLDecoder also turns "+" into a space.
                            String cover_src = booklists.getString("cover").replace("/agent/", "");
                            String cover_src2 = cover_src.replace(".jpg/", "");
                            // A JSONException or UnsupportedEncodingException partway through
                            // leaves the rows added so far in the list, with no rebind and no
                            // indicator closed.
                            books.setCover(URLDecoder.decode(cover_src2, "UTF-8"));
                            list.add(books);
                        }

                        // A new adapter is made for each answer. With 20 rows before a load-more,
                        // oldstart is 20, start becomes 40 after a full second page, and
                        // setSelection(19) moves to the last row of the previous page.
                        sdListAdapter adapter = new sdListAdapter(getApplication(), list);
                        listView1.setAdapter(adapter);
                        start = adapter.getCount();
                        listView1.setSelection(oldstart - 1);
                        Log.d(getClass().getSimpleName(), "总数据：" + String.valueOf(adapter.getCount()));

                        mMaterialRefreshLayout.finishRefresh();
                        if (STATE_LOAD_MORE == 2) {
                            mMaterialRefreshLayout.finishRefreshLoadMore();
                        }
                        if (STATE_LOAD_MORE == 0) {

                        } else if (STATE_LOAD_MORE == 1) {

                        } else {

                        }
                    }else{
                        mMaterialRefreshLayout.finishRefreshLoadMore();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A failed request closes both indicators and leaves the list and adapter
                // unchanged.
                mMaterialRefreshLayout.finishRefresh();
                mMaterialRefreshLayout.finishRefreshLoadMore();
                Toast.makeText(SudianActivity.this, "请求错误", Toast.LENGTH_LONG).show();
            }
        };
        // The URL is read from JSONURL at call time, so the handlers set it before calling
        // books_data.
        OkHttpUtils.get(JSONURL, callback);
    }

}
