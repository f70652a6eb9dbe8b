/*
 * Shows a paged list of book lists for one sort and duration. It fetches JSON on background
 * threads and renders it on the main thread through handler1. The first fetch, a pull-to-refresh,
 * a load-more swipe and the two gender buttons each build Json_Url from sort, duration, start and
 * gender, then post the reply string to handler1 as message 0. The handler parses the reply into
 * Item rows in list, replacing them on page one and appending after, and sets a new sdListAdapter
 * each time. curPage, start, oldstart and STATE_LOAD_MORE are shared paging state that the handler
 * reads to decide clearing, scroll position and which indicator to stop.
 */
package com.briritra.bookmarket.RankingUtils;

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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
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

public class Fragment_sdshow extends Fragment {
    /**
     * Bundle keys under which newInstance stores the arguments that onCreateView reads back.
     */
    private static final String SORT = "sort";
    private static final String DURATION = "duration";
    private String sort ;
    private String duration ;
    private String gender;
    private ListView listView1;
    private String Json_Url;
    private Handler handler1;
    private LoadingView loading_view;
    private  View view_load;
    private Dialog mWeiboDialog;
    private Button bb;
    private Button bg;
    /**
     * Backing rows for every adapter set below. They are changed only inside handler1, on the main
     * thread where the ListView reads them.
     */
    private List<Item>list=new ArrayList<Item>();
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

   }
    private MaterialRefreshLayout mMaterialRefreshLayout;
    /**
     * Fragments should come from here, not the bare constructor: onCreateView reads sort and
     * duration from getArguments(), which is null for a fragment created without an arguments
     * Bundle.
     */
    public static Fragment newInstance(String sort, String duration) {
        Fragment_sdshow fragment = new Fragment_sdshow();
        Bundle args = new Bundle();
        args.putString(SORT, sort);
        args.putString(DURATION, duration);
        fragment.setArguments(args);
        return fragment;
    }
    private List<Item> getList(){
        return list;
    }
    /**
     * Paging state. handler1 tests curPage == 1 to clear the list, start is set to the row count
     * after each good reply, and oldstart holds the row count from before a load-more so the view
     * can scroll back to it.
     */
    private int curPage = 1;
    private int start=0;
    private int oldstart=0;
    private int pageSize=50;
    /**
     * Which request is in flight: 0 for the first load or a gender switch, 1 for a refresh, 2 for
     * a load-more. Only the value 2 changes what handler1 does: it stops the load-more indicator
     * and, on a parse error, rolls curPage back.
     */
    private int STATE_LOAD_MORE = 0;
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.sdlist_fragment, container, false);
        sort= getArguments().getString(SORT);
        duration = getArguments().getString(DURATION);
        // The screen starts on the male list until bg is tapped.
        gender="male";
        // The first query asks for offset 0, and its reply arrives while curPage is still 1, so it
        // fills the list from empty.
        Json_Url="http://api.zhuishushenqi.com/book-list?sort="+sort+"&duration="+duration+"&start=0"+"&gender="+gender;
        loading_view = (LoadingView) root.findViewById(R.id.loading_view);
        bb=(Button)root.findViewById(R.id.bb);
        // Switching gender starts over at the first page. Counters are reset, and the first
        // page's reply replaces the list, so rows from the other gender are not mixed in.
        bb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped button gets the highlighted background and the other gets the plain
                // one, marking which gender is shown.
                bb.setBackground(getResources().getDrawable(R.drawable.underline_button_redbg));
                bg.setBackground(getResources().getDrawable(R.drawable.underline_button_redbg_s));
                gender="male";
                start = 0;
                STATE_LOAD_MORE = 0;
                curPage = 1;
                oldstart=0;
                Json_Url="http://api.zhuishushenqi.com/book-list?sort="+sort+"&duration="+duration+"&start="+start+"&gender="+gender;
                // Network work runs off the main thread. The reply is passed as msg.obj and
                // parsed in handler1.
                new Thread() {
                    public void run() {
                        handler1.obtainMessage(0, Common.postGetJson(Json_Url, "")).sendToTarget();
                    }
                }.start();
            }
        });
        bg=(Button)root.findViewById(R.id.bg);
        // Mirror of the bb listener for the female list: the same reset of paging state, with the
        // other gender.
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bg.setBackground(getResources().getDrawable(R.drawable.underline_button_redbg));
                bb.setBackground(getResources().getDrawable(R.drawable.underline_button_redbg_s));
                gender="female";
                start = 0;
                STATE_LOAD_MORE = 0;
                curPage = 1;
                oldstart=0;
                Json_Url="http://api.zhuishushenqi.com/book-list?sort="+sort+"&duration="+duration+"&start="+start+"&gender="+gender;
                new Thread() {
                    public void run() {
                        handler1.obtainMessage(0, Common.postGetJson(Json_Url, "")).sendToTarget();
                    }
                }.start();
            }
        });
        // The loading view stays up until the first reply reaches handler1. The handler switches
        // it to content before parsing, so it leaves the loading state whether or not parsing
        // succeeds.
        loading_view.showLoading();
        loading_view.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重试按钮的点击响应事件
                loading_view.showLoading();
            }
        });
        listView1 = (ListView) root.findViewById(R.id.listView1);
        view_load=inflater.inflate(R.layout.dataload,null);
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list id comes from the tag on the row's title view, not from list by
                // position. The value is whatever string was set as that tag when the row was
                // bound; a row without one sends a null "_id".
                String listId=(String) ((TextView)view.findViewById(R.id.title)).getTag();
                Intent intent = new Intent(getActivity(), shudiangshow.class);
                intent.putExtra("_id", listId);
                startActivity(intent);
            }
        });
        mMaterialRefreshLayout = (MaterialRefreshLayout) root.findViewById(R.id.refresh);
        mMaterialRefreshLayout.setWaveColor(0xffffffff);
        mMaterialRefreshLayout.setIsOverLay(false);
        mMaterialRefreshLayout.setWaveShow(true);
        // Turns on the bottom swipe that drives onRefreshLoadMore.
        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.autoRefresh();
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                new Thread(){
                    public void run() {
                        // A refresh goes back to page 1 so handler1 clears the list. oldstart
                        // becomes 0 as well.
                        STATE_LOAD_MORE = 1;
                        curPage = 1;
                        start = 0;
                        oldstart=start;
                        Json_Url = "http://api.zhuishushenqi.com/book-list?sort=" + sort
                                + "&duration="+duration+"&start=" + start + "&gender=" + gender;
                        handler1.obtainMessage(0, Common.postGetJson(Json_Url, "")).sendToTarget();
                    }
                }.start();
            }

            @Override
            public void onRefreshLoadMore(final MaterialRefreshLayout materialRefreshLayout) {
                new Thread(){
                    public void run(){
                        STATE_LOAD_MORE = 2;
                        // The offset steps by 20 per page: curPage 2 asks for start=20, and
                        // curPage 3 asks for start=40. oldstart keeps the row count from before
                        // this page so handler1 can scroll back to it.
                        curPage=curPage+1;
                        oldstart=start;
                        Json_Url = "http://api.zhuishushenqi.com/book-list?sort=" + sort
                                + "&duration="+duration+"&start=" + (curPage - 1) * 20 + "&gender=" + gender;
                        handler1.obtainMessage(0, Common.postGetJson(Json_Url, "")).sendToTarget();

                    }
                }.start();
            }
        });
        // Created with no Looper argument on the thread running onCreateView, which is the main
        // thread, so replies are parsed and views touched there. Every fetch thread posts to it,
        // and the initial fetch at the end of this method starts only after this assignment.
        handler1 = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    loading_view.showContent();
                    try {
                        // The reply must be an object with a "bookLists" array whose entries hold
                        // every key read below. A missing key or bad body throws JSONException:
                        // rows added before it stay, the adapter is not set, the indicators stop
                        // and the user is told.
                        JSONObject jsStr = new JSONObject((String) msg.obj);
                        JSONArray listObjs = jsStr.getJSONArray("bookLists");
                        // The first page (a first load, a refresh or a gender switch) replaces
                        // the rows shown.
                        if (curPage == 1) list.clear();
                        for (int i = 0; i < listObjs.length(); i++) {
                            JSONObject listObj = (JSONObject) listObjs.get(i);
                            Item item = new Item();
                            item.set_id(listObj.getString("_id"));
                            item.setTitle(listObj.getString("title"));
                            item.setAuthor(listObj.getString("author"));
                            item.setDesc(listObj.getString("desc"));
                            item.setBookCount(listObj.getInt("bookCount"));
                            item.setCollectorCount(listObj.getInt("collectorCount"));
                            String cover_old=listObj.getString("cover");
                            // The cover field is a proxied path. Every "/agent/" and ".jpg/" is
                            // cut out, and the rest is percent-decoded, so %3A and %2F come back
                            // as ':' and '/'.
                            String midcover=cover_old.replace("/agent/","");
                            String midcover2=midcover.replace(".jpg/","");
                            // Every Java platform supports UTF-8, so this decode does not raise
                            // UnsupportedEncodingException in practice.
                            item.setCover(URLDecoder.decode(midcover2, "UTF-8"));
                            list.add(item);
                        }
                        // A fresh adapter is set on each reply, over the same list. This rebinds
                        // the ListView from the top, which is why the position is restored just
                        // after.
                        sdListAdapter ala = new sdListAdapter(getActivity(),list);
                        listView1.setAdapter(ala);
                        // start becomes the total row count: for example 20 after a first page of
                        // 20 rows and 40 after a second page of 20.
                        start = ala.getCount();
                        // Scrolls so the last row shown before a load-more is on screen: with
                        // oldstart 20 the selection is row 19.
                        listView1.setSelection(oldstart-1);
                        Log.d(getClass().getSimpleName(), "总数据："
                                + String.valueOf(ala.getCount()));
                        // The refresh indicator is stopped on every parsed reply; the load-more
                        // indicator is stopped only when the reply answers a load-more.
                        mMaterialRefreshLayout.finishRefresh();
                        if(STATE_LOAD_MORE==2){
                            mMaterialRefreshLayout.finishRefreshLoadMore();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mMaterialRefreshLayout.finishRefresh();
                        mMaterialRefreshLayout.finishRefreshLoadMore();
                        Toast.makeText(getActivity(), "请求错误", Toast.LENGTH_LONG).show();
                        // A failed load-more is asked for again by the next one.
                        if (STATE_LOAD_MORE == 2) curPage -= 1;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }

        };
        // First fetch. Its reply lands while curPage is 1 and fills the empty list.
        new Thread() {
            public void run() {
                handler1.obtainMessage(0, Common.postGetJson(Json_Url, "")).sendToTarget();
            }
        }.start();
        return root;
    }
}
