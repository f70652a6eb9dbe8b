/*
 * Shows one ranking list whose full JSON address comes in through newInstance, with
 * pull-to-refresh but no paging. onCreateView wires the views, creates handler1 on the main thread
 * and starts a background fetch; each refresh repeats that same fetch and posts the reply to
 * handler1 as message 0. handler1 parses ranking.books into Item rows, replaces list with them and
 * sets a new ListAdapter over it. Tapping a row opens ChapterActivity with the book id that
 * ListAdapter stored on the row's title view.
 */
package com.briritra.bookmarket.RankingUtils;

import android.app.Dialog;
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

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_show extends Fragment {
    private static final String TYPE = "type";
    private static final String JURL = "jurl";
    private ListView listView1;
    private String Json_Url;
    private Handler handler1;
    private LoadingView loading_view;
    private  View view_load;
    private Dialog mWeiboDialog;
    /**
     * Rows shown in the ranking. They are cleared and refilled only inside handler1 on the main
     * thread.
     */
    private List<Item>list=new ArrayList<Item>();
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

   }
    private MaterialRefreshLayout mMaterialRefreshLayout;
    /**
     * Stores jurl, the address fetched on load and refresh, and type in the arguments Bundle.
     * onCreateView reads jurl through getArguments(), so the fragment needs these arguments.
     */
    public static Fragment newInstance(String type, String jurl) {
        Fragment_show fragment = new Fragment_show();
        Bundle args = new Bundle();
        args.putString(JURL, jurl);
        args.putString(TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }
    private List<Item> getList(){
        return list;
    }
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.rankinglist_fragment, container, false);
        loading_view = (LoadingView) root.findViewById(R.id.loading_view);
        // The loading state lasts until the first reply reaches handler1, which shows content
        // before parsing, whether parsing then succeeds or not.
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
                // ListAdapter stores each row's _id as the tag of its title view. It is read back
                // here and sent on as the "_id" extra.
                String bookId=(String) ((TextView)view.findViewById(R.id.title)).getTag();
                Intent intent = new Intent(getActivity(), ChapterActivity.class);
                intent.putExtra("_id", bookId);
                startActivity(intent);
            }
        });
        // Read once. Load and refresh both fetch this same address, so a refresh re-reads the
        // current ranking rather than a new page.
        Json_Url=getArguments().getString(JURL);
        mMaterialRefreshLayout = (MaterialRefreshLayout) root.findViewById(R.id.refresh);
        mMaterialRefreshLayout.setWaveColor(0xffffffff);
        mMaterialRefreshLayout.setIsOverLay(false);
        mMaterialRefreshLayout.setWaveShow(true);
        // Load-more is off, so the listener only needs onRefresh.
        mMaterialRefreshLayout.setLoadMore(false);
        mMaterialRefreshLayout.autoRefresh();
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                new Thread(){
                    public void run() {
                        handler1.obtainMessage(0, Common.postGetJson(Json_Url, "")).sendToTarget();
                    }
                }.start();
            }
        });
        // Bound to the main thread where onCreateView runs, so parsing and view updates happen
        // there. Each fetch thread posts to it, and the first fetch below is started only after it
        // is assigned.
        handler1 = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    loading_view.showContent();
                    try {
                        // Expects {"ranking":{"books":[...]}}, handed over as msg.obj. A missing
                        // key or a failed request throws JSONException: the refresh is finished
                        // and the user told, and the adapter is not set.
                        JSONObject jsStr = new JSONObject((String) msg.obj);
                        JSONObject rank_json = jsStr.getJSONObject("ranking");
                        JSONArray books = rank_json.getJSONArray("books");
                        // Clearing first makes a reply replace the rows rather than append to
                        // them.
                        list.clear();
                        for (int i = 0; i < books.length(); i++) {
                            JSONObject listObj = (JSONObject) books.get(i);
                            Item item = new Item();
                            item.set_id(listObj.getString("_id"));
                            item.setTitle(listObj.getString("title"));
                            item.setAuthor(listObj.getString("author"));
                            item.setShortIntro(listObj.getString("shortIntro"));
                            item.setRetentionRatio(listObj.getString("retentionRatio"));
                            item.setLatelyFollower(listObj.getString("latelyFollower"));
                            // Every "/agent/" and ".jpg/" is cut from the proxied cover path, and
                            // the rest is percent-decoded, so %2F becomes '/'.
                            String cover=listObj.getString("cover");
                            String coverUrl=cover.replace("/agent/","");
                            coverUrl = coverUrl.replace(".jpg/","");
                            item.setCover(URLDecoder.decode(coverUrl, "UTF-8"));
                            list.add(item);
                        }
                        // A new adapter is set over list on every reply. The refresh indicator is
                        // stopped only after parsing and binding succeed; a JSONException stops it
                        // in the catch instead.
                        ListAdapter ala = new ListAdapter(getActivity(),getList());
                        listView1.setAdapter(ala);
                        mMaterialRefreshLayout.finishRefresh();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mMaterialRefreshLayout.finishRefresh();
                        Toast.makeText(getActivity(), "请求错误", Toast.LENGTH_LONG).show();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }

        };
        // Initial fetch. It starts after handler1 is assigned, and its reply fills the list.
        new Thread() {
            public void run() {
                handler1.obtainMessage(0, Common.postGetJson(Json_Url, "")).sendToTarget();
            }
        }.start();
        return root;
    }
}
