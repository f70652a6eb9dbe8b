/*
 * Shows a pull-to-refresh list of discussion posts for one id, filled from two JSON endpoints that
 * are fetched one after the other. onCreateView builds both request bases from the fragment
 * arguments and starts the first fetch. bbs_vip_data parses its page into listbbs and then calls
 * bbs_data for the second endpoint. bbs_data appends its page, sorts the combined list by the
 * updated value and rebinds the ListView. The refresh and load-more handlers share curPage, start,
 * oldstart and STATE_LOAD_MORE with both callbacks, and only rewrite the two URLs before starting
 * the same chain.
 */
package com.briritra.bookmarket.ChapterUtils;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.briritra.bookmarket.LoadingView;
import com.briritra.bookmarket.R;
import com.briritra.bookmarket.Utils.OkHttpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Allbbs extends Fragment {
    /**
     * Argument keys written by newInstance and read back in onCreateView: NAME carries the second
     * endpoint's base URL, TYPE the id and CLASS_ITME the order value.
     */
    private static final String NAME = "name";
    private static final String TYPE = "type";
    private static final String CLASS_ITME = "class_itme";
    private ListView listView1;

    private String Json_Url;
    private String Json_Url1;
    private BbsListAdapter adapter_bbs;
    /**
     * Shared rows: bbs_vip_data empties it on the first page and both callbacks append to it, so
     * it holds the rows of both endpoints fetched since the last first-page answer.
     */
    private List<bbs_Item> listbbs = new ArrayList<bbs_Item>();

    private LoadingView loading_view; 
    private Dialog mWeiboDialog;
    private Handler handler1;
    private View view_more;
    private MaterialRefreshLayout mMaterialRefreshLayout;
    /**
     * curPage counts from 1 and the request offset is (curPage - 1) * pageSize, so page 3 with
     * pageSize 20 asks for start 40; start is the row count after the last rebind and oldstart the
     * count before the current request.
     */
    private int curPage = 1;
    private int start = 0, oldstart = 0;
    private int pageSize = 20;
    private String _id;
    private String vipurl;
    private String vipurl1;
    private String body;
    private ProgressBar pb;
    private TextView tvLoad;
    /**
     * 0 until the first pull, 1 during a refresh and 2 during a load-more; bbs_data closes the
     * load-more indicator only in mode 2.
     */
    private int STATE_LOAD_MORE = 0;

    @Override
    public void onActivityCreated(Bundle saveInstanceState) {
        super.onActivityCreated(saveInstanceState);
    }

    /**
     * Packs the three strings into the arguments bundle; onCreateView reads them through
     * getArguments() without a null check, so the fragment has to be created here.
     */
    public static Fragment newInstance(String name, String type, String class_itme) {
        Fragment fragment = new Fragment_Allbbs();
        Bundle args = new Bundle();
        args.putString(NAME, name);
        args.putString(TYPE, type);
        args.putString(CLASS_ITME, class_itme);
        fragment.setArguments(args);
        return fragment;
    }

    private List<bbs_Item> getList() {
        return listbbs;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bbsall_fragment, container, false);
        listView1 = (ListView) v.findViewById(R.id.listView1);
        loading_view = (LoadingView) v.findViewById(R.id.loading_view);
           // The loading state stays until a callback calls showContent, which both success and
           // failure paths of both requests do.
           loading_view.showLoading();
		loading_view.setOnRetryClickListener(new View.OnClickListener() {
			 @Override
	            public void onClick(View v) {
				 loading_view.showLoading(); 
	            }
		});
        view_more = inflater.inflate(R.layout.view_more, null);
        pb = (ProgressBar) view_more.findViewById(R.id.progressBar);
        tvLoad = (TextView) view_more.findViewById(R.id.tv_Load);
        // Empties the list held by this fragment instance before this view's first fetch.
        listbbs.clear();
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The post id is read from the tag of the row's title view; the cast needs that
                // tag to be a String.
                TextView title = (TextView) view.findViewById(R.id.title);
                String _id = (String) title.getTag();
                Intent intent = new Intent(getActivity(), BbsshowActivity.class);
                intent.putExtra("_id", _id);
                startActivity(intent);
            }
        });

        // Two unpaged bases are kept: vipurl1 is built from the id and order, and Json_Url1 is the
        // NAME argument taken as it is. With pageSize 20 and curPage 1, vipurl ends in
        // /limit/20/start/0 and Json_Url in &limit=20&start=0.
        String url = getArguments().getString(NAME);
        _id = getArguments().getString(TYPE);
        String order = getArguments().getString(CLASS_ITME);
        vipurl1 = "http://api.bookmarket.example/index.php?s=/Appi/Bbs/bbs_show/id/" + _id + "/order/" + order;

        vipurl = vipurl1 + "/limit/" + pageSize + "/start/" + (curPage - 1) * pageSize;

        Json_Url1 = url;

        // The '&' joins onto a query string that the NAME argument has to contain already.
        Json_Url = Json_Url1 + "&limit=" + pageSize + "&start=" + (curPage - 1) * pageSize;

        mMaterialRefreshLayout = (MaterialRefreshLayout) v.findViewById(R.id.refresh);
        mMaterialRefreshLayout.setWaveColor(0xffffffff);
        mMaterialRefreshLayout.setIsOverLay(false);
        mMaterialRefreshLayout.setWaveShow(true);
        mMaterialRefreshLayout.setLoadMore(true);

        // autoRefresh is called before the listener is attached; the first page is requested by
        // the direct bbs_vip_data call at the end of this method.
        mMaterialRefreshLayout.autoRefresh();
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener()

        {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                new Thread() {

                    @Override
                    public void run() {
                        // State 1 marks a refresh and 2 a load-more. Paging is reset before the
                        // request; the answer to the first page empties the list, so it replaces
                        // the rows instead of following them.
                        STATE_LOAD_MORE = 1;
                        curPage = 1;
                        start = 0;
                        oldstart = start;
                        Json_Url = Json_Url1 + "&limit=" + pageSize + "&start=" + start;
                        vipurl = vipurl1 + "/limit/" + pageSize + "/start/" + start;
                        Log.d(getClass().getSimpleName(), Json_Url);
                        bbs_vip_data(vipurl);
                    }

                }.start();
            }

            @Override
            public void onRefreshLoadMore(final MaterialRefreshLayout materialRefreshLayout) {
                new Thread() {

                    @Override
                    public void run() {
                        STATE_LOAD_MORE = 2;
                        // Example: from curPage 1 a load-more moves to page 2, so both URLs get
                        // start 20; oldstart keeps the row count shown before this page for the
                        // scroll position after rebinding.
                        curPage += 1;
                        oldstart = start;
                        Json_Url = Json_Url1 + "&limit=" + pageSize + "&start=" + (curPage - 1) * pageSize;
                        vipurl = vipurl1 + "/limit/" + pageSize + "/start/" + (curPage - 1) * pageSize;
                        bbs_vip_data(vipurl);
                    }

                }.start();
            }

        });

        // Starts the first-page chain: bbs_vip_data, then bbs_data from its success callback.
        bbs_vip_data(vipurl);
        return v;

    }

    // OKHTTP获取讨论区的帖子，并按更新时间排序显示
    private void bbs_data(String Json_Url) {
        // The caller passes the field Json_Url, so the page offset is the one set by the last
        // refresh or load-more.
        OkHttpUtils.get(Json_Url, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                loading_view.showContent();
                JSONObject mybook;
                try {
                    mybook = new JSONObject(response);
                    Boolean ok = mybook.getBoolean("ok");
                    if (ok) {
                        JSONArray jsonarr = mybook.getJSONArray("reviews");
                        for (int i = 0; i < jsonarr.length(); i++) {
                            JSONObject reviewsObj = (JSONObject) jsonarr.get(i);
                            bbs_Item bodyitem = new bbs_Item();
                            bodyitem.set_id(reviewsObj.getString("_id"));
                            bodyitem.setRating(reviewsObj.getInt("rating"));
                            // author and helpful are read as text and parsed again as objects;
                            // getString on a nested object returns its JSON text.
                            JSONObject author = new JSONObject(reviewsObj.getString("author"));
                            // Avatars from this endpoint get a fixed host prefixed, while
                            // bbs_vip_data stores its avatar value unchanged.
                            bodyitem.setAvatar("http://statics.zhuishushenqi.com" + author.getString("avatar"));
                            bodyitem.setNickname(author.getString("nickname"));
                            bodyitem.setGender(author.getString("gender"));
                            JSONObject helpful = new JSONObject(reviewsObj.getString("helpful"));
                            bodyitem.setYes(helpful.getInt("yes"));
                            bodyitem.setUpdated(reviewsObj.getString("updated"));
                            bodyitem.setCreated(reviewsObj.getString("created"));
                            bodyitem.setContent(reviewsObj.getString("content"));
                            bodyitem.setTitle(reviewsObj.getString("title"));
                            bodyitem.setCommentCount(reviewsObj.getInt("commentCount"));
                            listbbs.add(bodyitem);
                        }
                    } else {
                        // With ok false no rows are added and the load-more indicator is closed,
                        // but the existing list is still sorted and rebound below.
                        mMaterialRefreshLayout.finishRefreshLoadMore();
                    }

                    // The whole combined list is sorted, not just the new page: updated strings
                    // are compared lexicographically with o2 first, so larger strings come first
                    // and rows from both endpoints interleave by that value.
                    Collections.sort(listbbs, new Comparator<bbs_Item>() {

                        @Override
                        public int compare(bbs_Item o1, bbs_Item o2) {
                            return o2.getUpdated().compareTo(o1.getUpdated());
                        }
                    });
                    // A new adapter is built for every answer. After a refresh whose two answers
                    // hold 20 rows each, start becomes 40; on the next load-more oldstart is 40,
                    // so index 39 is selected.
                    adapter_bbs = new BbsListAdapter(getActivity(), listbbs);
                    listView1.setAdapter(adapter_bbs);
                    start = adapter_bbs.getCount();
                    listView1.setSelection(oldstart - 1);
                    Log.d(getClass().getSimpleName(), "总数据：" + String.valueOf(adapter_bbs.getCount()));
                    mMaterialRefreshLayout.finishRefresh();
                    // finishRefresh runs in every mode; the load-more indicator is closed only in
                    // mode 2.
                    if (STATE_LOAD_MORE == 2) {
                        mMaterialRefreshLayout.finishRefreshLoadMore();
                    }
                    if (STATE_LOAD_MORE == 0) {

                    } else if (STATE_LOAD_MORE == 1) {

                    } else {

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                loading_view.showContent();
                mMaterialRefreshLayout.finishRefresh();
                mMaterialRefreshLayout.finishRefreshLoadMore();
                Toast.makeText(getActivity(), "请求错误", Toast.LENGTH_LONG).show();
            }

        });

    }

    //OKHTTP获取讨论区的帖子
    private void bbs_vip_data(String vipurl2) {
        OkHttpUtils.get(vipurl2, new OkHttpUtils.ResultCallback<String>() {

            @Override
            public void onSuccess(String response) {
                loading_view.showContent();
                JSONObject mybook;
                try {
                    mybook = new JSONObject(response);
                    Boolean ok = mybook.getBoolean("ok");
                    // The clear comes before the ok check, so a first-page answer with ok false
                    // still empties the list before bbs_data runs.
                    if (curPage == 1) listbbs.clear();
                    if (ok) {
                        JSONArray jsonarr = mybook.getJSONArray("reviews");
                        for (int i = 0; i < jsonarr.length(); i++) {
                            JSONObject reviewsObj = (JSONObject) jsonarr.get(i);
                            bbs_Item bodyitem = new bbs_Item();
                            bodyitem.set_id(reviewsObj.getString("_id"));
                            bodyitem.setRating(reviewsObj.getInt("rating"));
                            JSONObject author = new JSONObject(reviewsObj.getString("author"));
                            bodyitem.setAvatar(author.getString("avatar"));
                            bodyitem.setNickname(author.getString("nickname"));
                            bodyitem.setGender(author.getString("gender"));
                            JSONObject helpful = new JSONObject(reviewsObj.getString("helpful"));
                            bodyitem.setYes(helpful.getInt("yes"));
                            bodyitem.setUpdated(reviewsObj.getString("updated"));
                            bodyitem.setCreated(reviewsObj.getString("created"));
                            bodyitem.setContent(reviewsObj.getString("content"));
                            bodyitem.setTitle(reviewsObj.getString("title"));
                            bodyitem.setCommentCount(reviewsObj.getInt("commentCount"));
                            listbbs.add(bodyitem);
                        }
                        // Only the refresh indicator is closed here; binding the list to the view
                        // is left to bbs_data.
                        mMaterialRefreshLayout.finishRefresh();
                    } else {
                        mMaterialRefreshLayout.finishRefreshLoadMore();
                    }

                    // Chains the second request through the field Json_Url, whose paging matches
                    // the vipurl just answered. If this response fails to parse, the catch below
                    // skips the chain and nothing is rebound.
                    bbs_data(Json_Url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Exception e) {
                // A failure ends the chain: bbs_data is not called, both indicators are closed and
                // the list stays as it was.
                loading_view.showContent();
                mMaterialRefreshLayout.finishRefresh();
                mMaterialRefreshLayout.finishRefreshLoadMore();
                Toast.makeText(getActivity(), "请求错误", Toast.LENGTH_LONG).show();
            }

        });
    }

}
