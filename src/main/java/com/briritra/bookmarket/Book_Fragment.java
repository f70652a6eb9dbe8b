/*
 * Builds the app's home book page as a support Fragment: a banner carousel, a male/female tab that
 * pins itself to the top while scrolling, shortcut buttons that open category, ranking and list
 * screens, and four book grids. onCreateView wires the views and listeners and creates handler1 on
 * the main thread. It then starts two worker threads, one for the home page JSON of the saved
 * gender and one for the banner JSON. Both replies come back through handler1, which parses them
 * and refills the lists behind the grid adapters or the banner. The homeRequest counter stamps
 * each home fetch so that only the newest reply is applied.
 */
package com.briritra.bookmarket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briritra.bookmarket.ChapterUtils.ChapterActivity;
import com.briritra.bookmarket.ChapterUtils.Common;
import com.briritra.bookmarket.ClassUtils.ClassActivity;
import com.briritra.bookmarket.RankingUtils.Item;
import com.briritra.bookmarket.RankingUtils.boyGridAdapter;
import com.briritra.bookmarket.RankingUtils.findlist;
import com.briritra.bookmarket.RankingUtils.rankingActivity;
import com.briritra.bookmarket.RankingUtils.rankinglist;
import com.briritra.bookmarket.RankingUtils.shudianlist;
import com.briritra.bookmarket.SeachUtils.SeachActivity;
import com.briritra.bookmarket.Utils.MyScrollView;
import com.briritra.bookmarket.Utils.PreferenceUtils;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.utils.Log;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Created through newInstance, which takes no arguments. All state lives in instance fields, so
 * the counters and lists carry over if onCreateView runs again on the same instance.
 */
public class Book_Fragment extends Fragment {

    /**
     * Each list backs one grid: list to boylist, list1 to boylist1, and so on. handleMessage
     * clears and refills these same list objects in place, then calls notifyDataSetChanged on the
     * adapters built from them. Assigning new lists here would leave the adapters showing the old
     * ones.
     */
    private List<Item> list = new ArrayList<Item>();
    private List<Item> list1 = new ArrayList<Item>();
    private List<Item> list2 = new ArrayList<Item>();
    private List<Item> list3 = new ArrayList<Item>();

    private GridView boylist;
    private GridView boylist1;
    private GridView boylist2;
    private GridView boylist3;
    /**
     * Assigned in onCreateView before any fetch thread starts. Worker threads post their results
     * to it, and it applies them on the main thread.
     */
    private Handler handler1;
    private Button maleButton; //男生按钮
    private Button femaleButton; //女生按钮
    private Button classButton; //分类
    private Button rankingButton; //排行
    private Button bookListButton; //书单
    private Button hotSearchButton; //热搜榜
    private Button finishedButton; //完结榜
    private boyGridAdapter adapter;
    private boyGridAdapter adapter1;
    private boyGridAdapter adapter2;
    private boyGridAdapter adapter3;
    private TextView boytitle;
    private TextView boytitle1;
    private TextView boytitle2;
    private TextView boytitle3;
    private TextView find;
    private TextView find1;
    private TextView find2;
    private TextView find3;
    /**
     * Raw reply of the banner fetch. The worker thread stores it before sending message 1, and the
     * handler parses it when that message arrives.
     */
    private String barBody;
    private TextView mSearchView; //搜索
    /**
     * Written by onCreateAnimation and reset in onPause. No other shown code reads it.
     */
    private boolean isGetData = false;
    private LinearLayout LinearLayout1,LinearLayout2;
    private LoadingView loading_view;

    /**
     * These four views make up the sticky tab. mTopView moves between mTabViewLayout, its place in
     * the scrolling content, and mTopTabViewLayout, a container outside the scroll, depending on
     * how far mMyScrollView has scrolled.
     */
    private LinearLayout mTopView;
    private LinearLayout mTabViewLayout;
    private LinearLayout mTopTabViewLayout;
    private MyScrollView mMyScrollView;

    private Banner banner;
    /**
     * mImages and mLinks are filled in the same loop, so index i in both refers to the same
     * advert. The banner click handler relies on this when it maps a position to a link.
     */
    private ArrayList<String> mImages=new ArrayList<>();
    private ArrayList<String> mLinks=new ArrayList<>();
    /**
     * Starts as "male" and is replaced in onCreateView by the stored "sex" preference. The tab
     * buttons never write it back.
     */
    private String gender="male";
    /**
     * Incremented on the main thread just before each home fetch starts, and compared on the main
     * thread in handleMessage, so no locking is needed. Example: first load is 1, a male tap makes
     * 2, a female tap makes 3. A late reply carrying 2 no longer equals 3 and is dropped.
     */
    private int homeRequest; //最近一次首页书籍请求的序号

    public Book_Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //分类和排行入口的点击事件
        LinearLayout1 = (LinearLayout)getActivity().findViewById(R.id.fClass1);
        // These views are looked up through the activity, not the fragment's view, so they must be
        // in the activity's view tree by now. findViewById returns null otherwise, and
        // setOnClickListener would throw a NullPointerException.
        LinearLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),ClassActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout2 = (LinearLayout)getActivity().findViewById(R.id.fClass2);
        LinearLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),rankingActivity.class);
                startActivity(intent);
            }
        });

    }

    /*记录进入动画时是否已获取数据*/
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Trace: false and entering gives true; true and entering again gives false; any exit
        // animation gives false. The method returns the superclass animation unchanged, so it only
        // records state.
        if (enter && !isGetData) {
            isGetData = true;
        } else {
            isGetData = false;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    /**
     * Plain factory with no argument bundle. The fragment reads its gender from preferences
     * instead.
     */
    public static Book_Fragment newInstance() {
        Book_Fragment fragment = new Book_Fragment();
        return fragment;
    }

//  初始化Fragment时
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_book, container, false);
        // Read before any view is wired. Both the first fetch URL and the initial tab highlight
        // further down depend on this value.
        gender = PreferenceUtils.getString("sex","male");
//顶部tab栏
        mMyScrollView = view.findViewById(R.id.mMyScrollView);
        mTopTabViewLayout = view.findViewById(R.id.ll_tabTopView);
        mTopView = view.findViewById(R.id.tv_topView);
        mTabViewLayout = view.findViewById(R.id.ll_tabView);
        mMyScrollView.setOnScrollListener(new MyScrollView.OnScrollListener()
        {
            @Override
            public void onScroll(int scrollY)
            {
                // Compares the scroll offset with the tab row's top inside the scrolled content.
                // Example: with a top of 600, scrollY 650 pins the tab to the top container and
                // 599 puts it back. The scrollY > 0 test keeps the tab in place at rest even when
                // that top is 0.
                int mTabHeight= mTabViewLayout.getTop();
                if (scrollY>0&&scrollY>=mTabHeight)
                {
                    // A view can have only one parent, and addView throws IllegalStateException
                    // for a child that already has one. Checking the parent first avoids that and
                    // skips the remove-and-add on every scroll event once the tab is already in
                    // the right container.
                    if (mTopView.getParent()!= mTopTabViewLayout)
                    {
                        mTabViewLayout.removeView(mTopView);
                        mTopTabViewLayout.addView(mTopView);
                    }
                }else {

                    if (mTopView.getParent()!= mTabViewLayout)
                    {
                        mTopTabViewLayout.removeView(mTopView);
                        mTabViewLayout.addView(mTopView);
                    }
                }
            }
        });
        //加载动画
        loading_view = (LoadingView)view.findViewById(R.id.loading_view);
        loading_view.showLoading();
        loading_view.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //显示加载中
                loading_view.showLoading();
            }
        });

                //搜索点击事件
        mSearchView = view.findViewById(R.id.mSearchView);
        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),SeachActivity.class);
                startActivity(intent);
            }
        });

        maleButton = view.findViewById(R.id.b1);
        femaleButton = view.findViewById(R.id.b2);
        classButton = view.findViewById(R.id.fb);
        rankingButton=view.findViewById(R.id.pb);
        bookListButton=view.findViewById(R.id.sb);
        hotSearchButton=view.findViewById(R.id.rm);
        finishedButton=view.findViewById(R.id.wb);
        // Opens the same screen as the fClass1 entry in onActivityCreated. rankingButton likewise
        // matches fClass2.
        classButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),ClassActivity.class);
                startActivity(intent);
            }
        });
        rankingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),rankingActivity.class);
                startActivity(intent);
            }
        });
        bookListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),shudianlist.class);
                startActivity(intent);
            }
        });
        hotSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),rankinglist.class);
                // wurl, murl and turl all carry the same ranking address here, so rankinglist gets
                // one list whichever of the three it reads.
                intent.putExtra("wurl","http://api.zhuishushenqi.com/ranking/5a6844f8fc84c2b8efaa8bc5");
                intent.putExtra("murl","http://api.zhuishushenqi.com/ranking/5a6844f8fc84c2b8efaa8bc5");
                intent.putExtra("turl","http://api.zhuishushenqi.com/ranking/5a6844f8fc84c2b8efaa8bc5");
                intent.putExtra("type","male");
                intent.putExtra("title","热搜榜");
                startActivity(intent);
            }
        });
        finishedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),rankinglist.class);
                // Unlike the hot search button, the three extras carry three different ranking
                // addresses. Type and title are fixed strings.
                intent.putExtra("wurl","http://api.zhuishushenqi.com/ranking/564eb878efe5b8e745508fde");
                intent.putExtra("murl","http://api.zhuishushenqi.com/ranking/564eb12c3edb8b45511139ff");
                intent.putExtra("turl","http://api.zhuishushenqi.com/ranking/564eea0b731ade4d6c509493");
                intent.putExtra("type","male");
                intent.putExtra("title","追书完结榜 TOP100");
                startActivity(intent);
            }
        });
        // Provisional highlight only. The gender check near the end of onCreateView sets the final
        // highlight from the saved preference.
        maleButton.setBackground( getResources().getDrawable(R.drawable.underline_button_bg));
        femaleButton.setBackground(getResources().getDrawable(R.drawable.underline_button_bg_s));
        maleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                maleButton.setBackground( getResources().getDrawable(R.drawable.underline_button_bg));
                femaleButton.setBackground( getResources().getDrawable(R.drawable.underline_button_bg_s));
                // Fetches with gender fixed to male and leaves the saved preference unchanged, so
                // the next onCreateView still uses the stored value. The reply goes through what 0
                // and replaces all four sections, unless a later tap has sent a newer request.
                final int request = ++homeRequest;
                // The blocking fetch runs off the main thread, because Android rejects network
                // calls made there. handler1 carries the reply back to the main thread.
                new Thread()
                {
                    public void run()
                    {
                        String Json_Url = "http://api.zhuishushenqi.com/mweb/home?" +
                                "node=575f74f27a4a60dc78a435a3" +
                                "&spread=575f74f27a4a60dc78a435a3" +
                                "&size=20" +
                                "&pl=ios" +
                                "&gender=male";
                        // obtainMessage(what, arg1, arg2, obj): what 0 selects the home page
                        // branch, arg1 carries this fetch's request number, and obj is the reply
                        // string.
                        handler1.obtainMessage(0, request, 0, Common.postGetJson(Json_Url, "")).sendToTarget();
                    }
                }.start();
            }
        });
        femaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                femaleButton.setBackground( getResources().getDrawable(R.drawable.underline_button_bg));
                maleButton.setBackground( getResources().getDrawable(R.drawable.underline_button_bg_s));
                // The highlight swaps at once, before the reply arrives. Until the female reply is
                // applied, the grids keep showing whatever was loaded before.
                final int request = ++homeRequest;
                new Thread()
                {
                    public void run()
                    {
                        String Json_Url = "http://api.zhuishushenqi.com/mweb/home?" +
                                "node=575f74f27a4a60dc78a435a3" +
                                "&spread=575f74f27a4a60dc78a435a3" +
                                "&size=20" +
                                "&pl=ios" +
                                "&gender=female";
                        handler1.obtainMessage(0, request, 0, Common.postGetJson(Json_Url, "")).sendToTarget();
                    }
                }.start();
            }
        });
//书籍列表点击
        boylist = (GridView) view.findViewById(R.id.boylist);
        // Keeps the grid from taking focus, so it does not pull the enclosing scroll view toward
        // itself when its content changes.
        boylist.setFocusable(false);
        boylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the tag on the tapped cell's title view and passes it as the book _id to
                // ChapterActivity. The other three grids repeat this handler.
                TextView textView = (TextView) view.findViewById(R.id.title);
                String tag = (String) textView.getTag();
                Intent intent = new Intent(getActivity(), ChapterActivity.class);
                intent.putExtra("_id", tag);
                startActivity(intent);
            }
        });
        boylist1 = (GridView) view.findViewById(R.id.boylist1);
        boylist1.setFocusable(false);
        boylist1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TextView textView = (TextView) view.findViewById(R.id.title);
                String tag = (String) textView.getTag();
                Intent intent = new Intent(getActivity(), ChapterActivity.class);
                intent.putExtra("_id", tag);
                startActivity(intent);
            }
        });
        boylist2 = (GridView) view.findViewById(R.id.boylist2);
        boylist2.setFocusable(false);
        boylist2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TextView textView = (TextView) view.findViewById(R.id.title);
                String tag = (String) textView.getTag();
                Intent intent = new Intent(getActivity(), ChapterActivity.class);
                intent.putExtra("_id", tag);
                startActivity(intent);
            }
        });
        boylist3 = (GridView) view.findViewById(R.id.boylist3);
        boylist3.setFocusable(false);
        boylist3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TextView textView = (TextView) view.findViewById(R.id.title);
                String tag = (String) textView.getTag();
                Intent intent = new Intent(getActivity(), ChapterActivity.class);
                intent.putExtra("_id", tag);
                startActivity(intent);
            }
        });
        // Each adapter is built once per view creation over its matching list. Later data changes
        // reach it only through notifyDataSetChanged.
        adapter = new boyGridAdapter(getActivity(), list);
        boylist.setAdapter(adapter);
        adapter1 = new boyGridAdapter(getActivity(), list1);
        boylist1.setAdapter(adapter1);
        adapter2 = new boyGridAdapter(getActivity(), list2);
        boylist2.setAdapter(adapter2);
        adapter3 = new boyGridAdapter(getActivity(), list3);
        boylist3.setAdapter(adapter3);

        boytitle = (TextView) view.findViewById(R.id.boytitle);
        boytitle1 = (TextView) view.findViewById(R.id.boytitle1);
        boytitle2 = (TextView) view.findViewById(R.id.boytitle2);
        boytitle3 = (TextView) view.findViewById(R.id.boytitle3);
        find = (TextView) view.findViewById(R.id.find);
        find1 = (TextView) view.findViewById(R.id.find1);
        find2 = (TextView) view.findViewById(R.id.find2);
        find3 = (TextView) view.findViewById(R.id.find3);

        //更多点击
        find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The section's node _id and title were stored on boytitle by the last applied
                // home reply. Before any reply, the tag is null and the text is whatever the
                // layout set.
                String tag = (String)boytitle.getTag();
                String text = (String)boytitle.getText();
                Intent intent = new Intent(getActivity(), findlist.class);
                intent.putExtra("_id",tag);
                intent.putExtra("title",text);
                startActivity(intent);

            }
        });
        find1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = (String)boytitle1.getTag();
                String text = (String)boytitle1.getText();
                Intent intent = new Intent(getActivity(), findlist.class);
                intent.putExtra("_id",tag);
                intent.putExtra("title",text);
                startActivity(intent);
            }
        });
        find2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = (String)boytitle2.getTag();
                String text = (String)boytitle2.getText();
                Intent intent = new Intent(getActivity(), findlist.class);
                intent.putExtra("_id",tag);
                intent.putExtra("title",text);
                startActivity(intent);
            }
        });
        find3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = (String)boytitle3.getTag();
                String text = (String)boytitle3.getText();
                Intent intent = new Intent(getActivity(), findlist.class);
                intent.putExtra("_id",tag);
                intent.putExtra("title",text);
                startActivity(intent);
            }
        });

//处理数据
        handler1 = new Handler() {
            // Constructed without a Looper in onCreateView, which runs on the main thread, so the
            // handler binds to the main looper and may touch views directly.
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Both the code and the request number must match. A stale reply is ignored
                // completely: it neither clears the lists nor hides the loading view.
                if (msg.what == 0 && msg.arg1 == homeRequest) { //首页书籍数据
                    // The lists are cleared before parsing begins. If parsing then throws, they
                    // stay empty or half filled, and the adapters are not notified because the
                    // notify calls come last.
                    list.clear();
                    list1.clear();
                    list2.clear();
                    list3.clear();
                    loading_view.showContent();
                    try {
                        JSONObject object = new JSONObject((String) msg.obj);
                        JSONObject object1 = object.getJSONObject("data");
                        JSONArray array = object1.getJSONArray("nodes");
                        // Nodes map to sections out of order: node 0 goes to the first grid, node
                        // 2 to the second, node 3 to the third, and node 1 to the fourth.
                        JSONObject object2 = (JSONObject) array.get(0);
                        boytitle.setText(object2.getString("title"));
                        boytitle.setTag(object2.getString("_id"));
                        JSONArray array1 = object2.getJSONArray("books");
                        // Reads exactly eight books. JSONArray.get throws JSONException for an
                        // index past the end, so a node with fewer than eight books ends the whole
                        // parse at that point.
                        for (int a = 0; a < 8; a++) {
                            JSONObject object3 = (JSONObject) array1.get(a);
                            JSONObject object4 = object3.getJSONObject("book");
                            Item item = new Item();
                            item.set_id(object4.getString("_id"));
                            item.setTitle(object4.getString("title"));
                            item.setAuthor(object4.getString("author"));
                            item.setShortIntro(object4.getString("shortIntro"));
                            item.setRetentionRatio(object4.getString("retentionRatio"));
                            item.setLatelyFollower(object4.getString("latelyFollower"));
                            item.setSerial(object4.getBoolean("isSerial"));
                            item.setMajorCate(object4.getString("majorCate"));
                            // Removes the fixed agent prefix, then every ".jpg/" anywhere in the
                            // string, then URL-decodes the rest. Example: the prefix followed by
                            // "a%2Fb.jpg/" becomes "a%2Fb.jpg/", then "a%2Fb", and finally "a/b".
                            String cover = object4.getString("cover").replace("http://statics.zhuishushenqi.com/agent/", "");
                            String cover1 = cover.replace(".jpg/", "");
                            String cover2 = URLDecoder.decode(cover1,"UTF-8");
                            item.setCover(cover2);
                            list.add(item);
                        }
                        JSONObject object5 = (JSONObject) array.get(2);
                        boytitle1.setText(object5.getString("title"));
                        boytitle1.setTag(object5.getString("_id"));
                        JSONArray array2 = object5.getJSONArray("books");
                        for (int a = 0; a < 8; a++) {
                            JSONObject object6 = (JSONObject) array2.get(a);
                            JSONObject object7 = object6.getJSONObject("book");
                            Item item = new Item();
                            item.set_id(object7.getString("_id"));
                            item.setTitle(object7.getString("title"));
                            item.setAuthor(object7.getString("author"));
                            item.setShortIntro(object7.getString("shortIntro"));
                            item.setRetentionRatio(object7.getString("retentionRatio"));
                            item.setLatelyFollower(object7.getString("latelyFollower"));
                            item.setSerial(object7.getBoolean("isSerial"));
                            item.setMajorCate(object7.getString("majorCate"));
                            String cover = object7.getString("cover").replace("http://statics.zhuishushenqi.com/agent/", "");
                            String cover1 = cover.replace(".jpg/", "");
                            String cover2 = URLDecoder.decode(cover1,"UTF-8");
                            item.setCover(cover2);
                            list1.add(item);
                        }
                        JSONObject object8 = (JSONObject) array.get(3);
                        boytitle2.setText(object8.getString("title"));
                        boytitle2.setTag(object8.getString("_id"));
                        JSONArray array3 = object8.getJSONArray("books");
                        for (int a = 0; a < 8; a++) {
                            JSONObject object9 = (JSONObject) array3.get(a);
                            JSONObject object10 = object9.getJSONObject("book");
                            Item item = new Item();
                            item.set_id(object10.getString("_id"));
                            item.setTitle(object10.getString("title"));
                            item.setAuthor(object10.getString("author"));
                            item.setShortIntro(object10.getString("shortIntro"));
                            item.setRetentionRatio(object10.getString("retentionRatio"));
                            item.setLatelyFollower(object10.getString("latelyFollower"));
                            item.setSerial(object10.getBoolean("isSerial"));
                            item.setMajorCate(object10.getString("majorCate"));
                            String cover = object10.getString("cover").replace("http://statics.zhuishushenqi.com/agent/", "");
                            String cover1 = cover.replace(".jpg/", "");
                            String cover2 = URLDecoder.decode(cover1,"UTF-8");
                            item.setCover(cover2);
                            list2.add(item);
                        }
                        // Node 1 is read last and fills the fourth grid, after the node 2 and node
                        // 3 sections.
                        JSONObject object11 = (JSONObject) array.get(1);
                        boytitle3.setText(object11.getString("title"));
                        boytitle3.setTag(object11.getString("_id"));
                        JSONArray array4 = object11.getJSONArray("books");
                        for (int a = 0; a < 8; a++) {
                            JSONObject object12 = (JSONObject) array4.get(a);
                            JSONObject object13 = object12.getJSONObject("book");
                            Item item = new Item();
                            item.set_id(object13.getString("_id"));
                            item.setTitle(object13.getString("title"));
                            item.setAuthor(object13.getString("author"));
                            item.setShortIntro(object13.getString("shortIntro"));
                            item.setRetentionRatio(object13.getString("retentionRatio"));
                            item.setLatelyFollower(object13.getString("latelyFollower"));
                            item.setSerial(object13.getBoolean("isSerial"));
                            item.setMajorCate(object13.getString("majorCate"));
                            String cover = object13.getString("cover").replace("http://statics.zhuishushenqi.com/agent/", "");
                            String cover1 = cover.replace(".jpg/", "");
                            String cover2 = URLDecoder.decode(cover1,"UTF-8");
                            item.setCover(cover2);
                            list3.add(item);
                        }
                        // Only reached when all four sections parse. All four grids then redraw
                        // together with the new lists.
                        adapter.notifyDataSetChanged();
                        adapter1.notifyDataSetChanged();
                        adapter2.notifyDataSetChanged();
                        adapter3.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // A separate if, not an else, so each message is checked for both codes. Banner
                // messages carry no request number, and each one is applied when it arrives.
                if(msg.what ==1){
                    try {
                        JSONObject obj = new JSONObject(barBody);
                        JSONArray data=obj.getJSONObject("data").getJSONArray("spread");
                        JSONArray advs=((JSONObject) data.get(0)).getJSONArray("advs");
                        mImages.clear();
                        mLinks.clear();
                        // Inside this loop, the local JSONObject named banner hides the Banner
                        // field. After the loop closes, banner refers to the view again.
                        for(int i=0;i<advs.length();i++){
                            JSONObject banner=(JSONObject) advs.get(i);
                            mImages.add(banner.getString("img"));
                            mLinks.add(banner.getString("link"));
                        }
                        // Sets the image list, a 5000 ms switch interval, and starts the carousel.
                        // Any exception in this block is swallowed, after mImages and mLinks may
                        // already have been cleared.
                        banner.setImages(mImages);
                        //设置轮播间隔
                        banner.setDelayTime(5000);
                        //开始加载
                        banner.start();
                    }catch (Exception e){
                    }
                }
            }
        };
        // Started only after handler1 is assigned above, because the worker thread posts to that
        // field. Moving this block earlier would make obtainMessage run on a null handler. It
        // uses the saved gender, so the first load matches the tab highlighted below.
        final int request = ++homeRequest;
        new Thread()
        {
            public void run()
            {
                String Json_Url = "http://api.zhuishushenqi.com/mweb/home?" +
                        "node=575f74f27a4a60dc78a435a3" +
                        "&spread=575f74f27a4a60dc78a435a3" +
                        "&size=20" +
                        "&pl=ios" +
                        "&gender="+gender;
                handler1.obtainMessage(0, request, 0, Common.postGetJson(Json_Url, "")).sendToTarget();
            }
        }.start();
        // Any stored value other than "male" selects the female highlight. The fetch above still
        // sends that value unchanged as the gender parameter.
        if(gender.equals("male")){
            maleButton.setBackground( getResources().getDrawable(R.drawable.underline_button_bg));
            femaleButton.setBackground( getResources().getDrawable(R.drawable.underline_button_bg_s));
        }else {
            femaleButton.setBackground( getResources().getDrawable(R.drawable.underline_button_bg));
            maleButton.setBackground( getResources().getDrawable(R.drawable.underline_button_bg_s));
        }
        // Assigned before the banner thread is started below, so message 1 finds the view set when
        // the handler uses it.
        banner = (Banner)view.findViewById(R.id.banner);

        banner.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                // path is one of the strings put into mImages. fit() scales the image to the
                // ImageView's measured size.
                Picasso.with(getActivity())
                        .load(path.toString())
                        .fit()
                        .into(imageView);
            }
        });
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                Log.d("***",""+position);
                Intent intent = new Intent(getActivity(),ChapterActivity.class);
                // The position indexes mLinks, which lines up with mImages. The advert's link is
                // sent to ChapterActivity as the book _id.
                intent.putExtra("_id",mLinks.get(position));
                startActivity(intent);
            }
        });
        // Runs independently of the home page fetch. The two replies may arrive in either order,
        // since they use separate what codes, URLs and bodies.
        new Thread()
        {
            public void run()
            {
                String Json_Url = "http://api.banner-host.example/appapi/headimg.php";
                // barBody is written on this worker thread before the message is sent. The handler
                // reads it only after message 1 arrives.
                barBody = Common.postGetJson(Json_Url, "");
                handler1.sendEmptyMessage(1);
            }
        }.start();
        // Both fetches may still be running when the view is returned, and their results arrive
        // later through handler1.
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the flag that onCreateAnimation sets, so the next enter animation starts again
        // from false.
        isGetData = false;
    }
}
