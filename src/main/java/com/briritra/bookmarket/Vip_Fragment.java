/*
 * Builds the store's home screen for one reader gender: four book sections (list, grid, list,
 * grid) filled from a booklist web API, five category buttons, a search box and male/female tabs.
 * onCreateView wires every view, reads the stored gender, styles tabs and icons for it, then calls
 * T_data, N_data, R_data and M_data. Each of these fetches one URL through OkHttpUtils and, on a
 * reply, refills one list field and sets a new adapter on its view. The shared gender field ties
 * it together: tab clicks change it and refetch, button and header clicks copy it into the next
 * screen's intent, and every reply is checked against it before use.
 */
package com.briritra.bookmarket;

import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.briritra.bookmarket.ChapterUtils.ChapterActivity;
import com.briritra.bookmarket.PayUtils.PayActivity;
import com.briritra.bookmarket.RankingUtils.Item;
import com.briritra.bookmarket.RankingUtils.boyAdapter;
import com.briritra.bookmarket.RankingUtils.boyGridAdapter;
import com.briritra.bookmarket.RankingUtils.findviplist;
import com.briritra.bookmarket.SeachUtils.SeachActivity;
import com.briritra.bookmarket.Utils.OkHttpUtils;
import com.briritra.bookmarket.Utils.PreferenceUtils;
import com.briritra.bookmarket.VipUtils.BookActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Vip_Fragment extends Fragment {

    private GridView boylist1, boylist3;
    private ListView boylist, boylist2;
    private TextView maleTab, femaleTab, mSearchView;
    private Button libraryButton, cityButton, xuanwuButton, rankButton, topUpButton;
    private LinearLayout boytitle, boytitle1, boytitle2, boytitle3, LinearLayout1, LinearLayout2;
    /**
     * gender starts as male but onCreateView replaces it with the stored preference before any
     * request; it goes unchanged into every request URL and intent.
     */
    private String body, Json_Url, gender = "male";
    private Handler handler1;
    private LoadingView loading_view;
    /**
     * Pairs: list feeds boylist through T_data, list1 feeds boylist1 through N_data, list2 feeds
     * boylist2 through R_data, list3 feeds boylist3 through M_data; the four lists are cleared and
     * refilled in place by their callbacks and by the tabs, never reassigned.
     */
    private List<Item> list = new ArrayList<Item>();
    private List<Item> list1 = new ArrayList<Item>();
    private List<Item> list2 = new ArrayList<Item>();
    private List<Item> list3 = new ArrayList<Item>();
    /**
     * Each adapter field is replaced by a new adapter on every reply for its section whose ok
     * field is true.
     */
    private boyAdapter adapter;
    private boyGridAdapter adapter1;
    private boyAdapter adapter2;
    private boyGridAdapter adapter3;
    private boolean isGetData = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        // Becomes true only when an entering animation is created while it is false; any other
        // animation, including a second enter while already true, sets it false, and onPause also
        // resets it.
        if (enter && !isGetData) {
            isGetData = true;
        } else {
            isGetData = false;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    /**
     * Creates the fragment with no arguments; all of its state comes from preferences and the
     * network in onCreateView.
     */
    public static Vip_Fragment newInstance() {

        Vip_Fragment fragment = new Vip_Fragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vip, container, false);
        loading_view = (LoadingView) view.findViewById(R.id.loading_view);
        // The view stays in the loading state until T_data gets a reply for the current gender or
        // fails; replies to the other three sections never change it.
        loading_view.showLoading();
        loading_view.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry only puts the view back into the loading state; nothing here starts a
                // request.
                loading_view.showLoading();
            }
        });
        mSearchView = (TextView) view.findViewById(R.id.mSearchView);
        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SeachActivity.class);
                startActivity(intent);
            }

        });
        maleTab = (TextView) view.findViewById(R.id.b1);
        femaleTab = (TextView) view.findViewById(R.id.b2);
        libraryButton = (Button) view.findViewById(R.id.fb);
        cityButton = (Button) view.findViewById(R.id.pb);
        xuanwuButton = (Button) view.findViewById(R.id.sb);
        rankButton = (Button) view.findViewById(R.id.ab);
        topUpButton = (Button) view.findViewById(R.id.bb);
        libraryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BookActivity.class);
                // The extra named gender carries a full booklist URL for BookActivity, built from
                // gender at click time: with gender female it ends in booklist/gender/female.
                intent.putExtra("gender", "http://api.bookstore.example/index.php?s=/Appi/Index/booklist/gender/" + gender);
                startActivity(intent);
            }
        });
        cityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BookActivity.class);
                // Same URL scheme with a major category segment placed before the gender segment;
                // the next two buttons follow the same pattern.
                intent.putExtra("gender", "http://api.bookstore.example/index.php?s=/Appi/Index/booklist/major/都市·言情/gender/" + gender);
                startActivity(intent);
            }
        });
        xuanwuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BookActivity.class);
                intent.putExtra("gender", "http://api.bookstore.example/index.php?s=/Appi/Index/booklist/major/乡村·激情/gender/" + gender);
                startActivity(intent);
            }
        });
        rankButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BookActivity.class);
                intent.putExtra("gender", "http://api.bookstore.example/index.php?s=/Appi/Index/booklist/ph/num/gender/" + gender);
                startActivity(intent);
            }
        });
        topUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Top-up opens PayActivity with no extras, so it ignores the selected gender.
                Intent intent = new Intent(getActivity(), PayActivity.class);
                startActivity(intent);
            }
        });
        maleTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading_view.showLoading();
                maleTab.setTextColor(getResources().getColor(R.color.color_A1));
                femaleTab.setTextColor(getResources().getColor(R.color.colorWhite));
                // The lists are cleared and the adapters notified before the new requests start,
                // which hides stale rows while loading. Each callback clears its list again just
                // before it adds its reply's books, and drops a reply for the other gender.
                list.clear();
                list1.clear();
                list2.clear();
                list3.clear();
                // Set before the four requests so each callback compares its URL with the new
                // value; replies still pending from the other gender then fail that check.
                gender = "male";
                // Before a section's first reply with ok true its adapter is still null and its
                // view has no adapter, so there is nothing to notify.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (adapter1 != null) {
                    adapter1.notifyDataSetChanged();
                }
                if (adapter2 != null) {
                    adapter2.notifyDataSetChanged();
                }
                if (adapter3 != null) {
                    adapter3.notifyDataSetChanged();
                }
                T_data("http://api.bookstore.example/index.php?s=/Appi/Index/booklist/gender/" + gender + "/t_status/1/limit/10/start/0");
                // Male and initial loads ask for 10 new books, but N_data keeps at most 4 of them.
                N_data("http://api.bookstore.example/index.php?s=/Appi/Index/booklist/gender/" + gender + "/limit/10/start/0");
                R_data("http://api.bookstore.example/index.php?s=/Appi/Index/booklist/gender/" + gender + "/r_status/1/limit/10/start/0");
                M_data("http://api.bookstore.example/index.php?s=/Appi/Index/booklist/gender/" + gender + "/rand/1/limit/10/start/0");
                // setCompoundDrawables draws each drawable within its own bounds, so every icon is
                // first given bounds from its minimum size; without them the icon would not show.
                Drawable d1 = getResources().getDrawable(R.mipmap.menu_book_lib);
                d1.setBounds(0, 0, d1.getMinimumWidth(), d1.getMinimumHeight());
                libraryButton.setCompoundDrawables(null, d1, null, null);
                Drawable d2 = getResources().getDrawable(R.mipmap.menu_city);
                d2.setBounds(0, 0, d2.getMinimumWidth(), d2.getMinimumHeight());
                cityButton.setCompoundDrawables(null, d2, null, null);
                Drawable d3 = getResources().getDrawable(R.mipmap.menu_xuanwu);
                d3.setBounds(0, 0, d3.getMinimumWidth(), d3.getMinimumHeight());
                xuanwuButton.setCompoundDrawables(null, d3, null, null);
                Drawable d4 = getResources().getDrawable(R.mipmap.menu_rank);
                d4.setBounds(0, 0, d4.getMinimumWidth(), d4.getMinimumHeight());
                rankButton.setCompoundDrawables(null, d4, null, null);
                Drawable d5 = getResources().getDrawable(R.mipmap.menu_top_up);
                d5.setBounds(0, 0, d5.getMinimumWidth(), d5.getMinimumHeight());
                topUpButton.setCompoundDrawables(null, d5, null, null);

            }
        });
        femaleTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading_view.showLoading();
                femaleTab.setTextColor(getResources().getColor(R.color.color_A1));
                maleTab.setTextColor(getResources().getColor(R.color.colorWhite));
                list.clear();
                list1.clear();
                list2.clear();
                list3.clear();
                gender = "female";
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (adapter1 != null) {
                    adapter1.notifyDataSetChanged();
                }
                if (adapter2 != null) {
                    adapter2.notifyDataSetChanged();
                }
                if (adapter3 != null) {
                    adapter3.notifyDataSetChanged();
                }
                T_data("http://api.bookstore.example/index.php?s=/Appi/Index/booklist/gender/" + gender + "/t_status/1/limit/10/start/0");
                // This asks for 5 books where the male tab and onCreateView ask for 10; N_data
                // keeps at most 4 either way, so the grid shows the same count whenever the API
                // returns at least 4.
                N_data("http://api.bookstore.example/index.php?s=/Appi/Index/booklist/gender/" + gender + "/limit/5/start/0");
                R_data("http://api.bookstore.example/index.php?s=/Appi/Index/booklist/gender/" + gender + "/r_status/1/limit/10/start/0");
                M_data("http://api.bookstore.example/index.php?s=/Appi/Index/booklist/gender/" + gender + "/rand/1/limit/10/start/0");
                // The _g icons are the female set; the male handler and the male branch of
                // onCreateView put the plain icons back.
                Drawable d1 = getResources().getDrawable(R.mipmap.menu_book_lib_g);
                d1.setBounds(0, 0, d1.getMinimumWidth(), d1.getMinimumHeight());
                libraryButton.setCompoundDrawables(null, d1, null, null);
                Drawable d2 = getResources().getDrawable(R.mipmap.menu_city_g);
                d2.setBounds(0, 0, d2.getMinimumWidth(), d2.getMinimumHeight());
                cityButton.setCompoundDrawables(null, d2, null, null);
                Drawable d3 = getResources().getDrawable(R.mipmap.menu_xuanwu_g);
                d3.setBounds(0, 0, d3.getMinimumWidth(), d3.getMinimumHeight());
                xuanwuButton.setCompoundDrawables(null, d3, null, null);
                Drawable d4 = getResources().getDrawable(R.mipmap.menu_rank_g);
                d4.setBounds(0, 0, d4.getMinimumWidth(), d4.getMinimumHeight());
                rankButton.setCompoundDrawables(null, d4, null, null);
                Drawable d5 = getResources().getDrawable(R.mipmap.menu_top_up_g);
                d5.setBounds(0, 0, d5.getMinimumWidth(), d5.getMinimumHeight());
                topUpButton.setCompoundDrawables(null, d5, null, null);
            }
        });
        boylist = (ListView) view.findViewById(R.id.boylist);
        boylist.setFocusable(false);
        boylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                // The book id comes from the tag on the row's title view, so every row the adapter
                // builds needs a view with id title whose tag is a String; a missing view throws
                // NullPointerException and another tag type throws ClassCastException here.
                TextView titleView = (TextView) v.findViewById(R.id.title);
                String bookId = (String) titleView.getTag();
                Intent intent = new Intent(getActivity(), ChapterActivity.class);
                intent.putExtra("_id", bookId);
                startActivity(intent);
            }
        });
        boylist1 = (GridView) view.findViewById(R.id.boylist1);
        boylist1.setFocusable(false);

        boylist1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                // Same id lookup as boylist, applied to the cells of the grid.
                TextView titleView = (TextView) v.findViewById(R.id.title);
                String bookId = (String) titleView.getTag();
                Intent intent = new Intent(getActivity(), ChapterActivity.class);
                intent.putExtra("_id", bookId);
                startActivity(intent);
            }
        });
        boylist2 = (ListView) view.findViewById(R.id.boylist2);
        boylist2.setFocusable(false);
        boylist2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                TextView titleView = (TextView) v.findViewById(R.id.title);
                String bookId = (String) titleView.getTag();
                Intent intent = new Intent(getActivity(), ChapterActivity.class);
                intent.putExtra("_id", bookId);
                startActivity(intent);
            }
        });
        boylist3 = (GridView) view.findViewById(R.id.boylist3);
        boylist3.setFocusable(false);
        boylist3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                TextView titleView = (TextView) v.findViewById(R.id.title);
                String bookId = (String) titleView.getTag();
                Intent intent = new Intent(getActivity(), ChapterActivity.class);
                intent.putExtra("_id", bookId);
                startActivity(intent);
            }
        });

        boytitle = (LinearLayout) view.findViewById(R.id.boytitle);
        boytitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Headers open findviplist with the gender and a filter segment that matches the
                // section's request URL: t_status/1 mirrors T_data, an empty string N_data,
                // r_status/1 R_data and rand/1 M_data.
                Intent intent = new Intent(getActivity(), findviplist.class);
                intent.putExtra("gender", gender);
                intent.putExtra("data", "t_status/1");
                intent.putExtra("title", "强力推荐");
                startActivity(intent);
            }
        });
        boytitle1 = (LinearLayout) view.findViewById(R.id.boytitle1);
        boytitle1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), findviplist.class);
                intent.putExtra("gender", gender);
                intent.putExtra("data", "");
                intent.putExtra("title", "新书上架");
                startActivity(intent);
            }
        });
        boytitle2 = (LinearLayout) view.findViewById(R.id.boytitle2);
        boytitle2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), findviplist.class);
                intent.putExtra("gender", gender);
                intent.putExtra("data", "r_status/1");
                intent.putExtra("title", "热门小说");
                startActivity(intent);
            }
        });
        boytitle3 = (LinearLayout) view.findViewById(R.id.boytitle3);
        boytitle3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), findviplist.class);
                intent.putExtra("gender", gender);
                intent.putExtra("data", "rand/1");
                intent.putExtra("title", "猜您喜欢");
                startActivity(intent);
            }
        });

        handler1 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
        // Reads the gender stored under key sex, defaulting to male. Any value other than male
        // takes the else branch for styling while the raw value still goes into the URLs below;
        // the tabs change only the field, and nothing here writes the preference back.
        gender = PreferenceUtils.getString("sex", "male");
        if (gender.equals("male")) {
            maleTab.setTextColor(getResources().getColor(R.color.color_A1));
            femaleTab.setTextColor(getResources().getColor(R.color.colorWhite));
            Drawable d1 = getResources().getDrawable(R.mipmap.menu_book_lib);
            d1.setBounds(0, 0, d1.getMinimumWidth(), d1.getMinimumHeight());
            libraryButton.setCompoundDrawables(null, d1, null, null);
            Drawable d2 = getResources().getDrawable(R.mipmap.menu_city);
            d2.setBounds(0, 0, d2.getMinimumWidth(), d2.getMinimumHeight());
            cityButton.setCompoundDrawables(null, d2, null, null);
            Drawable d3 = getResources().getDrawable(R.mipmap.menu_xuanwu);
            d3.setBounds(0, 0, d3.getMinimumWidth(), d3.getMinimumHeight());
            xuanwuButton.setCompoundDrawables(null, d3, null, null);
            Drawable d4 = getResources().getDrawable(R.mipmap.menu_rank);
            d4.setBounds(0, 0, d4.getMinimumWidth(), d4.getMinimumHeight());
            rankButton.setCompoundDrawables(null, d4, null, null);
            Drawable d5 = getResources().getDrawable(R.mipmap.menu_top_up);
            d5.setBounds(0, 0, d5.getMinimumWidth(), d5.getMinimumHeight());
            topUpButton.setCompoundDrawables(null, d5, null, null);
        } else {
            femaleTab.setTextColor(getResources().getColor(R.color.color_A1));
            maleTab.setTextColor(getResources().getColor(R.color.colorWhite));
            Drawable d1 = getResources().getDrawable(R.mipmap.menu_book_lib_g);
            d1.setBounds(0, 0, d1.getMinimumWidth(), d1.getMinimumHeight());
            libraryButton.setCompoundDrawables(null, d1, null, null);
            Drawable d2 = getResources().getDrawable(R.mipmap.menu_city_g);
            d2.setBounds(0, 0, d2.getMinimumWidth(), d2.getMinimumHeight());
            cityButton.setCompoundDrawables(null, d2, null, null);
            Drawable d3 = getResources().getDrawable(R.mipmap.menu_xuanwu_g);
            d3.setBounds(0, 0, d3.getMinimumWidth(), d3.getMinimumHeight());
            xuanwuButton.setCompoundDrawables(null, d3, null, null);
            Drawable d4 = getResources().getDrawable(R.mipmap.menu_rank_g);
            d4.setBounds(0, 0, d4.getMinimumWidth(), d4.getMinimumHeight());
            rankButton.setCompoundDrawables(null, d4, null, null);
            Drawable d5 = getResources().getDrawable(R.mipmap.menu_top_up_g);
            d5.setBounds(0, 0, d5.getMinimumWidth(), d5.getMinimumHeight());
            topUpButton.setCompoundDrawables(null, d5, null, null);
        }
        // The four requests are started one after another without waiting for replies; each
        // callback touches only its own list, adapter and view, so they may complete in any order.
        T_data("http://api.bookstore.example/index.php?s=/Appi/Index/booklist/gender/" + gender + "/t_status/1/limit/10/start/0");
        N_data("http://api.bookstore.example/index.php?s=/Appi/Index/booklist/gender/" + gender + "/limit/10/start/0");
        R_data("http://api.bookstore.example/index.php?s=/Appi/Index/booklist/gender/" + gender + "/r_status/1/limit/10/start/0");
        M_data("http://api.bookstore.example/index.php?s=/Appi/Index/booklist/gender/" + gender + "/rand/1/limit/10/start/0");
        return view;
    }

    /**
     * Fetches the recommended section and shows at most the first 4 books in boylist; it is the
     * only section whose callbacks end the loading state. The gender check holds because of the
     * slashes: with gender male, a URL holding /gender/female/ does not contain /gender/male/, so
     * a late female reply is ignored.
     */
    private void T_data(String url) {
        OkHttpUtils.get(url, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(final String response) {
                // A reply to an earlier tap of the other gender tab is dropped.
                if (!url.contains("/gender/" + gender + "/")) {
                    return;
                }
                // Shown only after the gender check, so a stale reply cannot end the loading state
                // that a newer tab tap started.
                loading_view.showContent();
                try {
                    JSONObject obj = new JSONObject(response);
                    // A reply without a boolean ok field throws JSONException, which is caught
                    // below; with ok false, list and adapter are left as they were.
                    Boolean ok = obj.getBoolean("ok");
                    if (ok) {
                        JSONArray jsonArray = obj.getJSONArray("books");
                        list.clear();
                        // Caps the section at 4 books: a reply with 10 yields 4 items, one with 2
                        // yields 2, and an empty array yields an empty list under a new adapter.
                        int length = 4;
                        for (int i = 0; i < length; i++) {
                            if (jsonArray.length() <= i) {
                                break;
                            }
                            JSONObject bod = (JSONObject) jsonArray.get(i);
                            Item item = new Item();
                            // getString and getBoolean throw when a field is missing, which ends
                            // the loop; items added before the bad entry stay in list, but no new
                            // adapter is set.
                            item.set_id(bod.getString("_id"));
                            item.setTitle(bod.getString("title"));
                            item.setAuthor(bod.getString("author"));
                            item.setShortIntro(bod.getString("shortIntro"));
                            item.setRetentionRatio(bod.getString("retentionRatio"));
                            item.setLatelyFollower(bod.getString("latelyFollower"));
                            item.setSerial(bod.getBoolean("isSerial"));
                            item.setMajorCate(bod.getString("majorCate"));
                            // The cover value is URL-decoded as UTF-8 before storing, so %2F
                            // becomes a slash and a plus becomes a space.
                            item.setCover(URLDecoder.decode(bod.getString("cover"), "UTF-8"));
                            list.add(item);
                        }
                        // A fresh adapter is bound on every good reply, and the tab handlers reach
                        // it through the adapter field.
                        adapter = new boyAdapter(getActivity(), list);
                        boylist.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                loading_view.showContent();
                // onFailure has no gender check, so even a failed request from an earlier tap ends
                // the loading state and shows this long toast.
                Toast.makeText(getActivity(), "请求错误", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Fills list1 and the boylist1 grid with the same parsing and cap of 4 as T_data, but never
     * touches the loading view, and a failed request is ignored.
     */
    private void N_data(String url) {
        OkHttpUtils.get(url, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(final String response) {
                // A reply to an earlier tap of the other gender tab is dropped.
                if (!url.contains("/gender/" + gender + "/")) {
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(response);
                    Boolean ok = obj.getBoolean("ok");
                    if (ok) {
                        JSONArray jsonArray = obj.getJSONArray("books");
                        list1.clear();
                        int length = 4;
                        for (int i = 0; i < length; i++) {
                            if (jsonArray.length() <= i) {
                                break;
                            }
                            JSONObject bod = (JSONObject) jsonArray.get(i);
                            Item item = new Item();
                            item.set_id(bod.getString("_id"));
                            item.setTitle(bod.getString("title"));
                            item.setAuthor(bod.getString("author"));
                            item.setShortIntro(bod.getString("shortIntro"));
                            item.setRetentionRatio(bod.getString("retentionRatio"));
                            item.setLatelyFollower(bod.getString("latelyFollower"));
                            item.setSerial(bod.getBoolean("isSerial"));
                            item.setMajorCate(bod.getString("majorCate"));
                            item.setCover(URLDecoder.decode(bod.getString("cover"), "UTF-8"));
                            list1.add(item);
                        }
                        adapter1 = new boyGridAdapter(getActivity(), list1);
                        boylist1.setAdapter(adapter1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * Fills list2 and boylist2 with the same parsing and cap of 4; like N_data, it leaves the
     * loading view alone and ignores failures.
     */
    private void R_data(String url) {
        OkHttpUtils.get(url, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(final String response) {
                // A reply to an earlier tap of the other gender tab is dropped.
                if (!url.contains("/gender/" + gender + "/")) {
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(response);
                    Boolean ok = obj.getBoolean("ok");
                    if (ok) {
                        JSONArray jsonArray = obj.getJSONArray("books");
                        list2.clear();
                        int length = 4;
                        for (int i = 0; i < length; i++) {
                            if (jsonArray.length() <= i) {
                                break;
                            }
                            JSONObject bod = (JSONObject) jsonArray.get(i);
                            Item item = new Item();
                            item.set_id(bod.getString("_id"));
                            item.setTitle(bod.getString("title"));
                            item.setAuthor(bod.getString("author"));
                            item.setShortIntro(bod.getString("shortIntro"));
                            item.setRetentionRatio(bod.getString("retentionRatio"));
                            item.setLatelyFollower(bod.getString("latelyFollower"));
                            item.setSerial(bod.getBoolean("isSerial"));
                            item.setMajorCate(bod.getString("majorCate"));
                            item.setCover(URLDecoder.decode(bod.getString("cover"), "UTF-8"));
                            list2.add(item);
                        }
                        adapter2 = new boyAdapter(getActivity(), list2);
                        boylist2.setAdapter(adapter2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * Fills list3 and the boylist3 grid with the same parsing but keeps up to 8 books; the request
     * asks for 10, so a full reply shows 8.
     */
    private void M_data(String url) {
        OkHttpUtils.get(url, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(final String response) {
                // A reply to an earlier tap of the other gender tab is dropped.
                if (!url.contains("/gender/" + gender + "/")) {
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(response);
                    Boolean ok = obj.getBoolean("ok");
                    if (ok) {
                        JSONArray jsonArray = obj.getJSONArray("books");
                        list3.clear();
                        int length = 8;
                        for (int i = 0; i < length; i++) {
                            if (jsonArray.length() <= i) {
                                break;
                            }
                            JSONObject bod = (JSONObject) jsonArray.get(i);
                            Item item = new Item();
                            item.set_id(bod.getString("_id"));
                            item.setTitle(bod.getString("title"));
                            item.setAuthor(bod.getString("author"));
                            item.setShortIntro(bod.getString("shortIntro"));
                            item.setRetentionRatio(bod.getString("retentionRatio"));
                            item.setLatelyFollower(bod.getString("latelyFollower"));
                            item.setSerial(bod.getBoolean("isSerial"));
                            item.setMajorCate(bod.getString("majorCate"));
                            item.setCover(URLDecoder.decode(bod.getString("cover"), "UTF-8"));
                            list3.add(item);
                        }
                        adapter3 = new boyGridAdapter(getActivity(), list3);
                        boylist3.setAdapter(adapter3);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared here so the next entering animation sets it back to true.
        isGetData = false;
    }
}
