/*
 * Shows one forum post with its hot and full comment lists and lets the user comment or reply. An
 * id with a "VIP_" prefix loads the post from a second service; any other id uses the first host.
 * Int_data fetches the post, and its success callback starts two request chains. One chain runs
 * BBS_VIP_data and then BBS_data to fill the hot list. The other runs BBSALL_VIP_data and then
 * BBSALL_data to fill the full list, and the shared fields curPage, start, oldstart and
 * STATE_LOAD_MORE drive its paging. Posting through Post_bbs clears both lists and reruns
 * Int_data.
 */
package com.briritra.bookmarket.ChapterUtils;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.briritra.bookmarket.ClassUtils.TimeUtil;
import com.briritra.bookmarket.LoadingView;
import com.briritra.bookmarket.LoginUtils.LoginActivity;
import com.briritra.bookmarket.MyFragment;
import com.briritra.bookmarket.R;
import com.briritra.bookmarket.RankingUtils.MyListView;
import com.briritra.bookmarket.Utils.OkHttpUtils;
import com.briritra.bookmarket.Utils.PreferenceUtils;
import com.briritra.bookmarket.WeiboDialogUtils;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BbsshowActivity extends AppCompatActivity {
    /**
     * Post id from the launching intent; a "VIP_" prefix selects the second service, and later
     * code reuses this value both with and without the prefix.
     */
    private String _id;

    private TextView title, content, updated, nickname, detail_page_do_comment;
    private MaterialRefreshLayout mMaterialRefreshLayout;

    private ImageView avatar, goback;
    private LoadingView loading_view;
    /**
     * Hot comments shown in bbslist; BBS_VIP_data clears and refills it, then BBS_data appends to
     * it, so the two must run in that order.
     */
    private List<bbs_Item> listbbs = new ArrayList<>();
    /**
     * All comments shown in bbslist1, merged from both services; it is only cleared on page 1 or
     * after a successful post, so later pages append.
     */
    private List<bbs_Item> listbbs1 = new ArrayList<>();
    private MyListView bbslist, bbslist1;
    private BbsAllshowListAdapter adapter_bbs1;

    private BbsshowListAdapter adapter_bbs;
    /**
     * One-based page number; the request offset is (curPage - 1) * pageSize, so page 3 asks for
     * start=40 with limit 20.
     */
    private int curPage = 1;

    /**
     * Loading dialog for scroll-triggered loads and for posting; while it is showing, the scroll
     * listener refuses to start another load.
     */
    private Dialog mWeiboDialog;
    private BottomSheetDialog dialog;

    //底部加载
    private int start = 0;
    /**
     * start holds the row count after the last full-list load, and oldstart snapshots it before a
     * new load so the list can be scrolled back to the earlier last row.
     */
    private int oldstart = 0;
    /**
     * Page size used in every comment URL; the first-page URLs in Int_data hard-code the same 20.
     */
    private int pageSize = 20;
    /**
     * 1 after pull-to-refresh and 2 after a load-more; BBSALL_data only closes the load-more
     * indicator when it is 2.
     */
    private int STATE_LOAD_MORE = 0;
    private ScrollView scroll;
    /**
     * Post URL kept so Post_bbs can reload the whole page after a successful post.
     */
    private String Json_Url;
    /**
     * Next full-list URLs. They are set before BBSALL_VIP_data runs because its success callback
     * chains into BBSALL_data with whatever bbsurl1 holds.
     */
    private String bbsurl1;
    private String vipurl1;
    /**
     * Logged-in user id read from preferences at send time; 0 or less means no login.
     */
    private int Uid;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbsshow);

        _id = getIntent().getStringExtra("_id");
        goback = (ImageView) findViewById(R.id.goback);
        content = (TextView) findViewById(R.id.content);
        title = (TextView) findViewById(R.id.title);
        updated = (TextView) findViewById(R.id.updated);
        nickname = (TextView) findViewById(R.id.nickname);
        avatar = (ImageView) findViewById(R.id.avatar);
        goback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        loading_view = (LoadingView) findViewById(R.id.loading_view);
        // The retry listener below only shows the spinner again and issues no new request.
        loading_view.showLoading();
        loading_view.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading_view.showLoading();
            }
        });
        bbslist = (MyListView) findViewById(R.id.bbslist);
        bbslist.setFocusable(false);
        bbslist1 = (MyListView) findViewById(R.id.bbslist1);
        bbslist1.setFocusable(false);
        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        mMaterialRefreshLayout.setWaveColor(0xffffffff);
        mMaterialRefreshLayout.setIsOverLay(false);
        mMaterialRefreshLayout.setWaveShow(true);
        mMaterialRefreshLayout.setLoadMore(true);
        mMaterialRefreshLayout.autoRefresh();
        mMaterialRefreshLayout
                .setMaterialRefreshListener(new MaterialRefreshListener() {
                    @Override
                    public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                        // Pull-to-refresh resets paging to page 1 and offset 0, then reloads the
                        // post, which restarts both comment chains from the first page.
                        STATE_LOAD_MORE = 1;
                        curPage = 1;
                        start = 0;
                        oldstart = start;
                        if (_id.indexOf("VIP_") == -1) {
                            Json_Url = "http://api.zhuishushenqi.com/post/" + _id;
                        } else {

                            Json_Url = "http://api.novel-service.example/index.php?s=/Appi/Bbs/bbs_list/id/" + _id.replace("VIP_", "");
                        }
                        Int_data(Json_Url);
                    }

                    @Override
                    public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                        // Footer load-more requests the next page from the first host only,
                        // skipping the VIP comments that a scroll-triggered load also fetches.
                        STATE_LOAD_MORE = 2;
                        curPage++;
                        oldstart = start;
                        bbsurl1 = "http://api.zhuishushenqi.com/post/" + _id + "/comment?start=" + (curPage - 1) * pageSize + "&limit=" + pageSize;
                        BBSALL_data(bbsurl1);
                    }
                });
        scroll = (ScrollView) findViewById(R.id.scroll);
        scroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Skips the load while a previous load's dialog is still open; the request
                        // callbacks close it, which lets the next load through.
                        if (mWeiboDialog != null && mWeiboDialog.isShowing()) break;
                        // Fires when the content bottom is within 10 px of the visible bottom, for
                        // example a child height of 2000, a view height of 800 and a scrollY of
                        // 1195 give 1995 + 10 >= 2000.
                        if (scroll.getChildAt(0).getMeasuredHeight() <= scroll
                                .getScrollY() + scroll.getHeight() + 10) {
                            mWeiboDialog = WeiboDialogUtils.createLoadingDialog(BbsshowActivity.this, "加载更多...");
                            STATE_LOAD_MORE = 2;
                            curPage++;
                            oldstart = start;
                            bbsurl1 = "http://api.zhuishushenqi.com/post/" + _id + "/comment?start=" + (curPage - 1) * pageSize + "&limit=" + pageSize;
                            // Both next-page URLs use the same offset. Only the VIP one is
                            // requested here, and its callback then requests bbsurl1.
                            vipurl1 = "http://api.novel-service.example/index.php?s=/Appi/Bbs/bbs_comment/id/" + _id + "/limit/" + pageSize + "/start/" + (curPage - 1) * pageSize;
                            BBSALL_VIP_data(vipurl1);
                        }
                        break;
                }
                // Returning false leaves the touch to the ScrollView, so normal scrolling still
                // works.
                return false;
            }
        });
        detail_page_do_comment = (TextView) findViewById(R.id.detail_page_do_comment);
        detail_page_do_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCommentDialog();
            }
        });
        bbslist1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes listbbs1 directly, because bbslist1's adapter is built on
                // that list.
                showReplyDialog(i);
            }
        });
        // Chooses the post URL by prefix; the VIP service takes the id without "VIP_".
        if (_id.indexOf("VIP_") == -1) {
            Json_Url = "http://api.zhuishushenqi.com/post/" + _id;
        } else {
            Json_Url = "http://api.novel-service.example/index.php?s=/Appi/Bbs/bbs_list/id/" + _id.replace("VIP_", "");
        }
        Int_data(Json_Url);
    }

    private void Int_data(String strurl) {
        OkHttpUtils.get(strurl, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Starts both comment chains before parsing the post body, so the comment lists
                // load even when the post JSON fails to parse. Both first-page URLs are reset to
                // offset 0 here.
                loading_view.showContent();
                BBS_VIP_data();
                bbsurl1 = "http://api.zhuishushenqi.com/post/" + _id + "/comment?start=0&limit=20";
                vipurl1 = "http://api.novel-service.example/index.php?s=/Appi/Bbs/bbs_comment/id/" + _id + "/limit/20/start/0";
                BBSALL_VIP_data(vipurl1);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Boolean ok = jsonObject.getBoolean("ok");
                    if (ok) {
                        //更新
                        JSONObject jsonpost = jsonObject.getJSONObject("post");
                        content.setText(jsonpost.getString("content"));
                        title.setText(jsonpost.getString("title"));
                        Date date = null;
                        try {
                            // Turns the ISO "T" into a space so the pattern matches.
                            // DateFormat.parse(String) reads only the leading part, so a trailing
                            // fraction or zone such as ".000Z" is ignored. If parsing fails, date
                            // stays null.
                            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(jsonpost.getString("created").replace("T", " "));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        updated.setText(TimeUtil.getTimeFormatText(date));
                        //nickname
                        JSONObject jsonauthor = jsonpost.getJSONObject("author");
                        nickname.setText(jsonauthor.getString("nickname"));
                        String strimg = "";
                        // Avatars from the first host are relative paths and get the static host
                        // prefixed; VIP avatars are used as given.
                        if (_id.indexOf("VIP_") == -1) {
                            strimg = "http://statics.zhuishushenqi.com" + jsonauthor.getString("avatar");
                        } else {
                            strimg = jsonauthor.getString("avatar");
                        }
                        Picasso.with(getApplicationContext()).load(strimg).transform(new MyFragment.CropSquareTransformation()).into(avatar);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                loading_view.showContent();
                mMaterialRefreshLayout.finishRefresh();
                Toast.makeText(BbsshowActivity.this, "请求错误", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void BBSALL_VIP_data(String strurl) {
        OkHttpUtils.get(strurl, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                WeiboDialogUtils.closeDialog(mWeiboDialog);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Boolean ok = jsonObject.getBoolean("ok");
                    // Page 1 starts a fresh list. Later pages append, and the items from the
                    // BBSALL_data call that follows are added after these.
                    if (curPage == 1) listbbs1.clear();
                    if (ok) {
                        JSONArray jsonComments = jsonObject
                                .getJSONArray("comments");
                        for (int i = 0; i < jsonComments.length(); i++) {
                            JSONObject jsonobject = (JSONObject) jsonComments
                                    .get(i);
                            bbs_Item item_bbs = new bbs_Item();
                            item_bbs.set_id(jsonobject.getString("_id"));
                            item_bbs.setFloor(jsonobject.getInt("floor"));
                            JSONObject jsonauthor = new JSONObject(jsonobject.getString("author"));
                            item_bbs.setAvatar(jsonauthor.getString("avatar"));
                            item_bbs.setNickname(jsonauthor.getString("nickname"));
                            item_bbs.setGender(jsonauthor.getString("gender"));
                            item_bbs.setCreated(jsonobject.getString("created"));
                            item_bbs.setContent(jsonobject.getString("content"));
                            item_bbs.setLikeCount(jsonobject.getInt("likeCount"));
                            listbbs1.add(item_bbs);
                        }
                        // With ok false only the load-more indicator is closed, but the chain
                        // still goes on to the first host below.
                        mMaterialRefreshLayout.finishRefresh();
                    } else {
                        mMaterialRefreshLayout.finishRefreshLoadMore();
                    }
                    // Chains into the first-host request for the same page. A JSONException above
                    // skips it, so that page then gets no first-host comments.
                    BBSALL_data(bbsurl1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                WeiboDialogUtils.closeDialog(mWeiboDialog);
                mMaterialRefreshLayout.finishRefresh();
                mMaterialRefreshLayout.finishRefreshLoadMore();
                Toast.makeText(BbsshowActivity.this, "请求错误", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 热门点评和最新点评VIP
     */

    private void BBS_VIP_data() {
        String url = "http://api.novel-service.example/index.php?s=/Appi/Bbs/bbs_best/id/" + _id;
        Log.e("网址：", url);
        OkHttpUtils.get(url, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Boolean ok = jsonObject.getBoolean("ok");
                    // Cleared even when ok is false, so a failed VIP answer still leaves only the
                    // first-host best comments.
                    listbbs.clear();
                    if (ok) {
                        JSONArray jsonComments = jsonObject
                                .getJSONArray("comments");
                        for (int i = 0; i < jsonComments.length(); i++) {
                            JSONObject jsonobject = (JSONObject) jsonComments
                                    .get(i);
                            bbs_Item item_bbs = new bbs_Item();
                            item_bbs.set_id(jsonobject.getString("_id"));
                            item_bbs.setFloor(jsonobject.getInt("floor"));
                            JSONObject jsonauthor = new JSONObject(jsonobject.getString("author"));
                            item_bbs.setAvatar(jsonauthor.getString("avatar"));
                            item_bbs.setNickname(jsonauthor.getString("nickname"));
                            item_bbs.setGender(jsonauthor.getString("gender"));
                            item_bbs.setCreated(jsonobject.getString("created"));
                            item_bbs.setContent(jsonobject.getString("content"));
                            item_bbs.setLikeCount(jsonobject.getInt("likeCount"));
                            listbbs.add(item_bbs);
                        }
                    }
                    // Chains to the first-host best comments. A network failure leaves the
                    // onFailure below empty, so BBS_data never runs and the hot list keeps its
                    // previous contents.
                    BBS_data();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * 热门点评和最新点评
     */
    private void BBS_data() {
        OkHttpUtils.get("http://api.zhuishushenqi.com/post/" + _id + "/comment/best", new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Boolean ok = jsonObject.getBoolean("ok");
                    if (ok) {
                        JSONArray jsonComments = jsonObject
                                .getJSONArray("comments");
                        for (int i = 0; i < jsonComments.length(); i++) {
                            // The check runs before each add, so the list stops at four once it
                            // reaches that size. With two VIP items, two more are added. With five
                            // VIP items, none are added and five remain.
                            if (listbbs.size() > 3) {
                                break;
                            } else {
                                JSONObject jsonobject = (JSONObject) jsonComments
                                        .get(i);
                                bbs_Item item_bbs = new bbs_Item();
                                item_bbs.set_id(jsonobject.getString("_id"));
                                item_bbs.setFloor(jsonobject.getInt("floor"));
                                JSONObject jsonauthor = new JSONObject(jsonobject.getString("author"));
                                // Hot comments from this host get the static host prefixed to
                                // their relative avatar path.
                                item_bbs.setAvatar("http://statics.zhuishushenqi.com" + jsonauthor.getString("avatar"));
                                item_bbs.setNickname(jsonauthor.getString("nickname"));
                                item_bbs.setGender(jsonauthor.getString("gender"));
                                item_bbs.setCreated(jsonobject.getString("created"));
                                item_bbs.setContent(jsonobject.getString("content"));
                                item_bbs.setLikeCount(jsonobject.getInt("likeCount"));
                                listbbs.add(item_bbs);
                            }
                        }
                    }
                    // Sorts newest first by comparing the created strings lexicographically, which
                    // matches time order when both services use the same zero-padded ISO format.
                    Collections.sort(listbbs, new Comparator<bbs_Item>() {
                        @Override
                        public int compare(bbs_Item o1, bbs_Item o2) {
                            return o2.getCreated().compareTo(o1.getCreated());
                        }
                    });
                    adapter_bbs = new BbsshowListAdapter(getApplicationContext(), listbbs);
                    bbslist.setAdapter(adapter_bbs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * 全部评论
     */
    private void BBSALL_data(String strurl) {
        OkHttpUtils.get(strurl, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                WeiboDialogUtils.closeDialog(mWeiboDialog);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Boolean ok = jsonObject.getBoolean("ok");
                    if (ok) {
                        JSONArray jsonComments = jsonObject
                                .getJSONArray("comments");
                        for (int i = 0; i < jsonComments.length(); i++) {
                            JSONObject jsonobject = (JSONObject) jsonComments
                                    .get(i);
                            bbs_Item item_bbs = new bbs_Item();
                            item_bbs.set_id(jsonobject.getString("_id"));
                            item_bbs.setFloor(jsonobject.getInt("floor"));
                            JSONObject jsonauthor = new JSONObject(jsonobject.getString("author"));
                            // Every avatar from this host is prefixed, unlike the VIP items
                            // already in listbbs1.
                            item_bbs.setAvatar("http://statics.zhuishushenqi.com" + jsonauthor.getString("avatar"));
                            item_bbs.setNickname(jsonauthor.getString("nickname"));
                            item_bbs.setGender(jsonauthor.getString("gender"));
                            item_bbs.setCreated(jsonobject.getString("created"));
                            item_bbs.setContent(jsonobject.getString("content"));
                            item_bbs.setLikeCount(jsonobject.getInt("likeCount"));
                            listbbs1.add(item_bbs);
                        }
                    }else{
                          // A false ok adds nothing, but the list below is still re-sorted and
                          // rebound.
                          mMaterialRefreshLayout.finishRefreshLoadMore();
                    }
                    // Merged VIP and first-host items are re-sorted together newest first, so rows
                    // from earlier pages can move after a load.
                    Collections.sort(listbbs1, new Comparator<bbs_Item>() {
                        @Override
                        public int compare(bbs_Item o1, bbs_Item o2) {
                            return o2.getCreated().compareTo(o1.getCreated());
                        }
                    });
                    adapter_bbs1 = new BbsAllshowListAdapter(getApplicationContext(), listbbs1);
                    bbslist1.setAdapter(adapter_bbs1);
                    // Records the new row count, which becomes oldstart when the next load begins.
                    start = adapter_bbs1.getCount();
                    // Jumps to the last row shown before this load, for example row 19 after
                    // loading page 2 on top of 20 rows. After a refresh, oldstart is 0 and the
                    // argument is -1.
                    bbslist1.setSelection(oldstart - 1);
                    mMaterialRefreshLayout.finishRefresh();
                    // The refresh indicator is always closed, but the load-more footer only closes
                    // when a load-more started this request.
                    if (STATE_LOAD_MORE == 2) {
                        mMaterialRefreshLayout.finishRefreshLoadMore();
                    }
                    switch (STATE_LOAD_MORE) {
                        case 0:
                            break;
                        case 1:
                            break;
                        case 2:
                            break;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                WeiboDialogUtils.closeDialog(mWeiboDialog);
                mMaterialRefreshLayout.finishRefresh();
                mMaterialRefreshLayout.finishRefreshLoadMore();
                Toast.makeText(BbsshowActivity.this, "请求错误", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * BottomSheetDialog底部弹出窗口来评论
     */
    private void showCommentDialog() {
        dialog = new BottomSheetDialog(this);
        View view = LayoutInflater.from(this).inflate(
                R.layout.comment_dialog_layout_b, null);
        //发送点评
        final EditText commentText = (EditText) view.findViewById(R.id.dialog_comment_et);
        final Button bt_comment = (Button) view.findViewById(R.id.dialog_comment_bt);
        dialog.setContentView(view);
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) view.getParent());
        // Measuring with 0,0 means UNSPECIFIED in both directions, so the peek height is the
        // sheet's full natural height and it opens fully expanded.
        view.measure(0, 0);
        behavior.setPeekHeight(view.getMeasuredHeight());
        bt_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //先判断是否登陆了，没有登陆则跳到登陆界面
                String comment = commentText.getText().toString().trim();
                // Whitespace-only text counts as empty because of the trim above, so nothing is
                // sent.
                if (!TextUtils.isEmpty(comment)) {
                    dialog.dismiss();
                    // The sheet closes before the login check, so a user sent to log in loses the
                    // typed text.
                    Uid = PreferenceUtils.getInt("uid", 0);
                    if (Uid <= 0) {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                        return;
                    }
                    mWeiboDialog = WeiboDialogUtils.createLoadingDialog(BbsshowActivity.this, "数据请求中...");
                    // A pid of "0" marks a top-level comment rather than a reply.
                    Post_bbs(Uid, _id, comment, "0");
                } else {
                    Toast.makeText(getApplicationContext(), "评论内容不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        });
        commentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the colour changes at more than two characters; the button stays clickable,
                // and one or two non-space characters can still be sent.
                if (!TextUtils.isEmpty(s) && s.length() > 2) {
                    bt_comment.setBackgroundColor(Color.parseColor("#FFB568"));
                } else {
                    bt_comment.setBackgroundColor(Color.parseColor("#D8D8D8"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        dialog.show();
    }

    /**
     * BottomSheetDialog底部弹出窗口来回复评论
     */
    private void showReplyDialog(final int position) {
        dialog = new BottomSheetDialog(this);
        View view = LayoutInflater.from(this).inflate(
                R.layout.comment_dialog_layout_b, null);

        final EditText commentText = (EditText) view.findViewById(R.id.dialog_comment_et);
        final Button bt_comment = (Button) view.findViewById(R.id.dialog_comment_bt);
        // The hint names the author of the clicked comment so the user can see who the reply goes
        // to.
        commentText.setHint("回复 " + listbbs1.get(position).getNickname() + " 的评论:");
        dialog.setContentView(view);
        bt_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //先判断是否登陆了，没有登陆则跳到登陆界面
                String comment = commentText.getText().toString().trim();
                // The reply's parent is the clicked comment's id. It is read at send time from
                // listbbs1, so it assumes the list has not been reloaded while the sheet is open.
                String pid = listbbs1.get(position).get_id();
                if (!TextUtils.isEmpty(comment)) {
                    dialog.dismiss();
                    Uid = PreferenceUtils.getInt("uid", 0);
                    if (Uid <= 0) {
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                        return;
                    }
                    mWeiboDialog = WeiboDialogUtils.createLoadingDialog(BbsshowActivity.this, "数据请求中...");
                    Post_bbs(Uid, _id, comment, pid);
                } else {
                    Toast.makeText(getApplicationContext(), "回复内容不能为空", Toast.LENGTH_SHORT).show();
                }
            }
        });
        commentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s) && s.length() > 2) {
                    bt_comment.setBackgroundColor(Color.parseColor("#FFB568"));
                } else {
                    bt_comment.setBackgroundColor(Color.parseColor("#D8D8D8"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        dialog.show();
    }

    /**
     * 提交评论内容
     */
    private void Post_bbs(int Uid, String _id, String comment, String pid) {
        List<OkHttpUtils.Param> params = new ArrayList<>();
        params.add(new OkHttpUtils.Param("uid", Uid + ""));
        // Sends the activity's field rather than the parameter. Both callers pass that same field,
        // so the value matches.
        params.add(new OkHttpUtils.Param("id", this._id));
        params.add(new OkHttpUtils.Param("content", comment));
        params.add(new OkHttpUtils.Param("pid", pid));
        OkHttpUtils.post("http://api.novel-service.example/index.php?s=/Appi/Bbs/bbs_hfadd/", new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                WeiboDialogUtils.closeDialog(mWeiboDialog);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    if (code == 1) {
                        // Clears both lists before reloading, because Int_data only clears the
                        // full list when curPage is 1. Int_data restarts both chains from offset
                        // 0.
                        listbbs1.clear();
                        listbbs.clear();
                        Int_data(Json_Url);
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                WeiboDialogUtils.closeDialog(mWeiboDialog);
                Toast.makeText(BbsshowActivity.this, "请求错误", Toast.LENGTH_LONG).show();
            }
        }, params);
    }
}
