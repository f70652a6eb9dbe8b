/*
 * Shows a paged list of books for the stored gender, fetched from the server, with pull-to-refresh
 * and load-more. Each request runs on a new background thread through Common.postGetJson. The JSON
 * reply goes to handler1 on the main thread, which parses it into Items, rebuilds the adapter and
 * ends the refresh indicators. The worker threads write the paging fields curPage, start, oldstart
 * and STATE_LOAD_MORE, and the handler reads them afterwards. handler1 must be assigned before any
 * worker thread posts to it.
 */
package com.briritra.bookmarket;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.briritra.bookmarket.ChapterUtils.ChapterActivity;
import com.briritra.bookmarket.ChapterUtils.Common;
import com.briritra.bookmarket.RankingUtils.Item;
import com.briritra.bookmarket.RankingUtils.ListAdapter;
import com.briritra.bookmarket.Utils.PreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment2 extends Fragment {
    private List<Item> list = new ArrayList<Item>();
    private Dialog mWeiboDialog;
    private View view_load;
    private String Json_Url, Json_Url1, _id;
    private Handler handler1;
    /**
     * 0 means the first load, 1 a pull-to-refresh and 2 a load-more. Only 2 makes the handler end
     * the load-more indicator.
     */
    private int STATE_LOAD_MORE = 0;
    /**
     * curPage is 1-based and the request offset is (curPage - 1) * pageSize, so page 3 asks for
     * start 40. start holds the number of items currently shown, and oldstart is that count just
     * before the latest load.
     */
    private int curPage = 1, start = 0, oldstart = 0, pageSize = 20;
    private ListView listView1;
    private TextView title, tretrun;
    private LoadingView loading_view;
    private ImageView c_return;
    private MaterialRefreshLayout mMaterialRefreshLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<Item> gson_list = new ArrayList<Item>();
        View view = inflater.inflate(R.layout.fragment_fragment2, container, false);
        loading_view = (LoadingView) view.findViewById(R.id.loading_view);
        loading_view.showLoading();
        loading_view.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading_view.showLoading();
            }
        });
        // The gender defaults to "male" when none is stored. The base URL is fixed here, and only
        // the limit and start segments change per request.
        String sex = PreferenceUtils.getString("sex", "male");
        Json_Url1 = "http://api.bookstore.example/index.php?s=/Appi/Index/booklist/gender/" + sex + "/";
        Json_Url = Json_Url1 + "t_status/1/limit/" + pageSize + "/start/" + (curPage - 1) * pageSize;
        listView1 = (ListView) view.findViewById(R.id.listView1);
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                TextView tv = (TextView) view.findViewById(R.id.title);
                // The book id is read from the tag on the row's title view, so the adapter must
                // set a String tag there.
                String _id = (String) tv.getTag();
                Intent intent = new Intent(getActivity(), ChapterActivity.class);
                intent.putExtra("_id", _id);
                startActivity(intent);
            }
        });
        mMaterialRefreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.refresh);
        mMaterialRefreshLayout.setWaveColor(0xffffffff);
        mMaterialRefreshLayout.setIsOverLay(false);
        mMaterialRefreshLayout.setWaveShow(true);
        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.autoRefresh();
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                Thread refreshThread = new Thread() {
                    public void run() {
                        STATE_LOAD_MORE = 1;
                        curPage = 1;
                        // A refresh goes back to page 1 at offset 0. oldstart becomes 0, so the
                        // later setSelection(-1) does not move to any earlier row.
                        start = 0;
                        oldstart = start;
                        Json_Url = Json_Url1 + "t_status/1/limit/" + pageSize + "/start/" + start;
                        Log.d(getClass().getSimpleName(), Json_Url);
                        handler1.obtainMessage(0, Common.postGetJson(Json_Url, "")).sendToTarget();
                    }
                };
                refreshThread.start();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                Thread loadMoreThread = new Thread() {
                    public void run() {
                        STATE_LOAD_MORE = 2;
                        curPage++;
                        // oldstart records the count before loading so the handler can scroll back
                        // to it. Example: with 20 shown, curPage becomes 2 and the request uses
                        // start 20. After the reply, the count is 40 and the list selects row 19.
                        oldstart = start;
                        Json_Url = Json_Url1 + "t_status/1/limit/" + pageSize + "/start/" + (curPage - 1) * pageSize;
                        handler1.obtainMessage(0, Common.postGetJson(Json_Url, "")).sendToTarget();
                    }
                };
                loadMoreThread.start();
            }

        });
        // The no-argument Handler binds to the looper of the thread running onCreateView, the main
        // thread, so handleMessage can touch the views.
        handler1 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    loading_view.showContent();
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        if (jsonObject.getBoolean("ok")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("books");
                            // Only page 1 starts a fresh list; every later page is appended to the
                            // existing items.
                            if (curPage == 1) list = new ArrayList<Item>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject data = (JSONObject) jsonArray.get(i);
                                Item item = new Item();
                                item.set_id(data.getString("_id"));
                                item.setTitle(data.getString("title"));
                                item.setAuthor(data.getString("author"));
                                item.setShortIntro(data.getString("shortIntro"));
                                item.setRetentionRatio(data.getString("retentionRatio"));
                                item.setLatelyFollower(data.getString("latelyFollower"));
                                // The cover field arrives URL-encoded and is decoded as UTF-8.
                                item.setCover(URLDecoder.decode(data.getString("cover"), "UTF-8"));
                                list.add(item);
                            }
                            // A new adapter is built over the whole list on every reply, which
                            // resets the scroll position. The setSelection below restores it.
                            ListAdapter adapter = new ListAdapter(getActivity(), list);
                            listView1.setAdapter(adapter);
                            start = adapter.getCount();
                            //把ListView定位到上次刷新的位置
                            listView1.setSelection(oldstart - 1);
                            Log.d(getClass().getSimpleName(), "总数据：" + String.valueOf(adapter.getCount()));
                        }
                        // finishRefresh is called whether or not "ok" was true, so the pull
                        // indicator never stays spinning after a reply.
                        mMaterialRefreshLayout.finishRefresh();
                        if (STATE_LOAD_MORE == 2) {
                            mMaterialRefreshLayout.finishRefreshLoadMore();
                        }
                        switch (STATE_LOAD_MORE) {
                            case 0:
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // After a parse error, both indicators are ended and a toast reports the
                        // failure. curPage has already been advanced by a load-more, so the next
                        // load-more skips that page.
                        mMaterialRefreshLayout.finishRefresh();
                        mMaterialRefreshLayout.finishRefreshLoadMore();
                        Toast.makeText(getActivity(), "请求错误", Toast.LENGTH_LONG).show();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        Thread firstLoadThread = new Thread() {
            public void run() {
                // The first load uses the page-1 URL built above. STATE_LOAD_MORE is still 0 at
                // that point, so the handler ends only the refresh indicator.
                handler1.obtainMessage(0, Common.postGetJson(Json_Url, "")).sendToTarget();
            }
        };
        firstLoadThread.start();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
