/*
 * Shows one category's books from the book API page by page in a ListView and opens
 * ChapterActivity for a tapped book. Three worker threads, for the first load, pull-to-refresh and
 * load-more, each build Json_Url from the shared paging fields, fetch it with the blocking
 * Common.postGetJson and post the body to handler1. The handler parses it on the main thread,
 * clears the list for page 1 or appends otherwise, rebuilds the adapter and ends the refresh
 * animations. curPage, start and oldstart are shared between those threads and the handler, and
 * curPage alone decides whether a response replaces or extends the list.
 */
package com.briritra.bookmarket.ListshowUtils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One category's books in one order. name is the category, class_itme its gender group (male,
 * female) and sort one of hot, new, reputation, over. Pages of pageSize books; pull-to-refresh
 * goes back to the first page.
 */
public class Fragment_show extends Fragment {
    /**
     * Argument keys written by newInstance and read back when the request URL is built.
     */
    private static final String NAME = "name";
    private static final String CLASS_ITME = "class_itme";
    private static final String SORT = "sort";
    private ListView listView1;
    /**
     * Json_Url1 is the query without paging; Json_Url adds start and limit for the page being
     * fetched.
     */
    private String Json_Url, Json_Url1;
    private Handler handler1;
    private LoadingView loading_view;
    private MaterialRefreshLayout mMaterialRefreshLayout;
    /**
     * The books shown; each new ListAdapter gets this same list, and page-1 responses clear it
     * first.
     */
    private List<Item> list = new ArrayList<Item>();
    //定义变量，表示，现在是下拉刷新数据，还是加载更多数据
    private int STATE_LOAD_MORE = 0;
    /**
     * curPage counts from 1, and page n asks for start (n-1)*pageSize: page 3 with pageSize 20
     * asks for start=40&limit=20.
     */
    private int curPage = 1;
    /**
     * start is the number of books loaded so far, and oldstart its value before the latest
     * request, used to scroll back there.
     */
    private int start = 0;
    private int oldstart = 0;
    private int pageSize = 20;

    /**
     * Values travel in the arguments Bundle, which the fragment keeps when it is recreated.
     */
    public static Fragment newInstance(String name, String class_itme, String sort) {
        Fragment_show fragment = new Fragment_show();
        Bundle args = new Bundle();
        args.putString(NAME, name);
        args.putString(CLASS_ITME, class_itme);
        args.putString(SORT, sort);
        fragment.setArguments(args);
        return fragment;
    }

    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.rankinglist_fragment, container, false);
        loading_view = (LoadingView) root.findViewById(R.id.loading_view);
        loading_view.showLoading();
        loading_view.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重试按钮的点击响应事件
                loading_view.showLoading();
            }
        });
        listView1 = (ListView) root.findViewById(R.id.listView1);
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The title view's tag holds the book id, which ChapterActivity receives as "_id".
                String url = (String) ((TextView) view.findViewById(R.id.title)).getTag();
                Intent intent = new Intent(getActivity(), ChapterActivity.class);
                intent.putExtra("_id", url);
                startActivity(intent);
            }
        });
        // The pager may destroy and rebuild this view; the list and paging then start over.
        list.clear();
        curPage = 1;
        start = 0;
        oldstart = 0;
        // Built once per view; the paging code only appends start and limit to it.
        Json_Url1 = "http://api.zhuishushenqi.com/book/by-categories?gender=" + getArguments().getString(CLASS_ITME)
                + "&type=" + getArguments().getString(SORT) + "&major=" + getArguments().getString(NAME) + "&minor=";
        Json_Url = Json_Url1 + "&start=" + (curPage - 1) * pageSize + "&limit=" + pageSize;
        mMaterialRefreshLayout = (MaterialRefreshLayout) root.findViewById(R.id.refresh);
        mMaterialRefreshLayout.setWaveColor(0xffffffff);
        mMaterialRefreshLayout.setIsOverLay(false);
        mMaterialRefreshLayout.setWaveShow(true);
        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.autoRefresh();
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                new Thread() {
                    public void run() {
                        // Marks a refresh, after which the handler ends only the refresh animation
                        // on success.
                        STATE_LOAD_MORE = 1;
                        curPage = 1;
                        start = 0;
                        oldstart = start;
                        Json_Url = Json_Url1 + "&start=" + start + "&limit=" + pageSize;
                        // On a failed request the body is "", so the handler's JSONObject throws
                        // and the error toast appears.
                        handler1.obtainMessage(0, Common.postGetJson(Json_Url, "")).sendToTarget();
                    }
                }.start();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                new Thread() {
                    public void run() {
                        // Marks a load-more, so the handler also ends the load-more animation and,
                        // on a parse error, undoes the page step.
                        STATE_LOAD_MORE = 2;
                        // After page 1 with 20 books, curPage becomes 2 and the request asks for
                        // start=20.
                        curPage += 1;
                        oldstart = start;
                        Json_Url = Json_Url1 + "&start=" + (curPage - 1) * pageSize + "&limit=" + pageSize;
                        handler1.obtainMessage(0, Common.postGetJson(Json_Url, "")).sendToTarget();
                    }
                }.start();
            }
        });
        handler1 = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    loading_view.showContent();
                    try {
                        JSONObject jsonObject = new JSONObject((String) msg.obj);
                        if (jsonObject.getBoolean("ok")) {
                            JSONArray books = jsonObject.getJSONArray("books");
                            // A page-1 response replaces the list; any later page is appended.
                            if (curPage == 1) list.clear();
                            for (int i = 0; i < books.length(); i++) {
                                JSONObject listObj = (JSONObject) books.get(i);
                                Item item = new Item();
                                item.set_id(listObj.getString("_id"));
                                item.setTitle(listObj.getString("title"));
                                item.setAuthor(listObj.getString("author"));
                                item.setShortIntro(listObj.getString("shortIntro"));
                                item.setRetentionRatio(listObj.getString("retentionRatio"));
                                item.setLatelyFollower(listObj.getString("latelyFollower"));
                                // The cover value has "/agent/" removed and is then
                                // percent-decoded as UTF-8 before being stored.
                                item.setCover(URLDecoder.decode(listObj.getString("cover").replace("/agent/", ""), "UTF-8"));
                                list.add(item);
                            }
                            // A new adapter over the same list resets the scroll position, which
                            // setSelection below restores.
                            ListAdapter adapter = new ListAdapter(getActivity(), list);
                            listView1.setAdapter(adapter);
                            // After two pages start is 40, and an oldstart of 20 then selects row
                            // 19, the last book of the earlier page.
                            start = adapter.getCount();
                            listView1.setSelection(oldstart - 1);
                        }
                        mMaterialRefreshLayout.finishRefresh();
                        if (STATE_LOAD_MORE == 2) {
                            mMaterialRefreshLayout.finishRefreshLoadMore();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mMaterialRefreshLayout.finishRefresh();
                        mMaterialRefreshLayout.finishRefreshLoadMore();
                        Toast.makeText(getActivity(), "请求错误", Toast.LENGTH_LONG).show();
                        // Undoes the page step so the next load-more asks for the same page again.
                        if (STATE_LOAD_MORE == 2) curPage -= 1;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // The first page is fetched on a worker thread, since postGetJson blocks until the
        // response arrives.
        new Thread() {
            public void run() {
                handler1.obtainMessage(0, Common.postGetJson(Json_Url, "")).sendToTarget();
            }
        }.start();
        return root;
    }
}
