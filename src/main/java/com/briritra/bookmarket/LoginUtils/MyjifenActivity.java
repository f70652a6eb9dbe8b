/*
 * Shows the logged-in user's points and money totals plus a paged list of records fetched from a
 * server, where one of two record types is chosen by the xfjl and czjl tabs. onCreate sends users
 * with no stored uid to LoginActivity; otherwise it wires the tabs, the pay and withdraw buttons
 * and the pull-to-refresh listeners, then issues the first request. Every request goes through
 * Int_data, which parses the JSON reply, updates the totals, fills the shared list and rebinds a
 * fresh adapter. The fields type, curPage, start, oldstart and STATE_LOAD_MORE carry paging state
 * between the click handlers, the refresh threads and the response callback.
 */
package com.briritra.bookmarket.LoginUtils;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.briritra.bookmarket.LoadingView;
import com.briritra.bookmarket.PayUtils.PayActivity;
import com.briritra.bookmarket.R;
import com.briritra.bookmarket.Utils.OkHttpUtils;
import com.briritra.bookmarket.Utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyjifenActivity extends AppCompatActivity
{
    /**
     * Read from preferences in onCreate; a value of zero or less means no user is logged in.
     */
    private int Uid;
    /**
     * Json_Url1 is the base URL for the current type and uid; Json_Url adds the limit and start
     * offset for one page.
     */
    private String Json_Url, Json_Url1;
    /**
     * Shared by every request and by the adapter, which wraps this same instance; tab switches
     * clear it, and so does any response while curPage is 1.
     */
    private List<Item_jilu> list = new ArrayList<Item_jilu>();
    private MyjifenAdapter adapter, adapter2;
    private ImageView creturn;
    private TextView jifen, money;
    private Button btx;
    private ListView listView1;
    /**
     * Path value sent to the server: "1" when the xfjl tab is chosen, "2" for czjl. The default
     * "1" matches the request made at the end of onCreate.
     */
    private String type = "1";
    private String _id;
    private LoadingView loading_view;
    private TextView xftxt, cztxt;
    private LinearLayout xfjl, czjl, pay;

    private MaterialRefreshLayout mMaterialRefreshLayout;

    /**
     * 1 after a pull-to-refresh, 2 after a load-more, 0 before either; the response handler ends
     * the load-more indicator only when this is 2.
     */
    private int STATE_LOAD_MORE = 0;
    /**
     * One-based page number; the request offset is (curPage - 1) * pageSize, so page 3 asks for
     * start/40.
     */
    private int curPage = 1;
    /**
     * Set to the adapter's row count after each successful response.
     */
    private int start = 0;
    /**
     * Row count before the latest request; the response handler scrolls to row oldstart - 1 so the
     * first new row follows the previous view.
     */
    private int oldstart = 0;
    private int pageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myjifen);
        Uid = PreferenceUtils.getInt("uid", 0);
        jifen = (TextView) findViewById(R.id.jifen);
        money = (TextView) findViewById(R.id.money);

        // The early return skips all view wiring and the first request, so nothing below runs for
        // a logged-out user.
        if (Uid <= 0)
        {
            Intent intent = new Intent(this.getApplicationContext(), LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        creturn = (ImageView) findViewById(R.id.creturn);
        creturn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        loading_view = (LoadingView)findViewById(R.id.loading_view);
        loading_view.showLoading();
        loading_view.setOnRetryClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loading_view.showLoading();
            }
        });

        listView1 = (ListView) findViewById(R.id.listView1);
        btx = (Button) findViewById(R.id.btx);
        btx.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
                // Only shows a fixed message; no amount is checked and no request is made.
                Toast.makeText(getApplication(), "您提现的金额不足30元！", Toast.LENGTH_LONG).show();
            }
        });

        pay = (LinearLayout) findViewById(R.id.pay);
        pay.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), PayActivity.class);
                startActivity(intent);
            }
        });

        xftxt = (TextView) findViewById(R.id.xftxt);
        cztxt = (TextView) findViewById(R.id.cztxt);

        xfjl = (LinearLayout) findViewById(R.id.xfjl);
        xfjl.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
                xftxt.setTextColor(getResources().getColor(R.color.colorPrimary));
                cztxt.setTextColor(getResources().getColor(R.color.color_Back));
                // Switching tabs resets paging to the first page and clears the rows, notifying
                // the adapter so old rows disappear before the new reply arrives.
                type = "1";
                list.clear();
                curPage = 1;
                start = 0;
                oldstart = start;
                Json_Url1 = "http://api.shop.example/index.php?s=/Appi/Index/my_xf_data/type/" + type + "/uid/" + Uid;
                // curPage was just set to 1, so the offset is start/0.
                Json_Url = Json_Url1 + "/limit/" + pageSize + "/start/" + (curPage - 1) * pageSize;
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
                Int_data(Json_Url);
            }
        });

        czjl = (LinearLayout) findViewById(R.id.czjl);
        czjl.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
                xftxt.setTextColor(getResources().getColor(R.color.color_Back));
                cztxt.setTextColor(getResources().getColor(R.color.colorPrimary));
                type = "2";
                list.clear();
                curPage = 1;
                start = 0;
                oldstart = start;
                Json_Url1 = "http://api.shop.example/index.php?s=/Appi/Index/my_xf_data/type/" + type + "/uid/" + Uid;
                Json_Url = Json_Url1 + "/limit/" + pageSize + "/start/" + (curPage - 1) * pageSize;
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
                Int_data(Json_Url);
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
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout)
            {
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        // Refresh returns to page 1; the response handler then clears the list, so
                        // rows are replaced rather than appended.
                        STATE_LOAD_MORE = 1;
                        curPage = 1;
                        start = 0;
                        oldstart = start;
                        Json_Url1 = "http://api.shop.example/index.php?s=/Appi/Index/my_xf_data/type/" + type + "/uid/" + Uid;
                        Json_Url = Json_Url1 + "/limit/" + pageSize + "/start/" + start;
                        Log.d(getClass().getSimpleName(), Json_Url);
                        Int_data(Json_Url);
                    }
                }.start();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout)
            {
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        STATE_LOAD_MORE = 2;
                        // Advances one page, e.g. from page 2 to page 3, giving start/40; oldstart
                        // keeps the current row count for scrolling back after the reply.
                        curPage += 1;
                        oldstart = start;
                        Json_Url1 = "http://api.shop.example/index.php?s=/Appi/Index/my_xf_data/type/" + type + "/uid/" + Uid;
                        Json_Url = Json_Url1 + "/limit/" + pageSize + "/start/" + (curPage - 1) * pageSize;
                        Int_data(Json_Url);
                    }
                }.start();
            }
        });

        // First load: type "1", page 1, offset 0.
        Json_Url1 = "http://api.shop.example/index.php?s=/Appi/Index/my_xf_data/type/" + type + "/uid/" + Uid;
        Json_Url = Json_Url1 + "/limit/" + pageSize + "/start/" + (curPage - 1) * pageSize;
        Int_data(Json_Url);
    }

    /**
     * Sends a GET to the given URL; the success branch rebuilds the list and totals, the failure
     * branch only stops the indicators and shows a toast.
     */
    private void Int_data(String Json_Url)
    {
        OkHttpUtils.get(Json_Url, new OkHttpUtils.ResultCallback<String>()
        {
            @Override
            public void onSuccess(String response)
            {
                loading_view.showContent();
                try
                {
                    JSONObject object = new JSONObject(response);
                    // Totals are shown even when ok is false; a missing key throws JSONException,
                    // which skips the rest of this block, including finishing the refresh
                    // indicators.
                    Boolean ok = object.getBoolean("ok");
                    int xfjifen = object.getInt("jifen");
                    int czmoney = object.getInt("money");
                    jifen.setText("" + xfjifen);
                    money.setText("" + czmoney);
                    if (ok)
                    {
                        JSONArray list2 = object.getJSONArray("list");
                        // Only the first page replaces the contents; later pages append to what is
                        // already there.
                        if (curPage == 1) list.clear();
                        for (int i = 0; i < list2.length(); i++)
                        {
                            JSONObject list3 = (JSONObject) list2.get(i);
                            Item_jilu item = new Item_jilu();
                            item.setTitle(list3.getString("title"));
                            item.setTime(list3.getString("time"));
                            item.setMoney(list3.getString("money"));
                            list.add(item);
                        }
                        // A new adapter over the same list is bound on every success, and its
                        // count becomes start, the total number of rows loaded.
                        adapter = new MyjifenAdapter(getApplicationContext(), list);
                        listView1.setAdapter(adapter);
                        start = adapter.getCount();
                        // keep the previously loaded position in view after reloading
                        listView1.setSelection(oldstart - 1);

                        Log.d(getClass().getSimpleName(), "总数据：" + String.valueOf(adapter.getCount()));
                    }

                    // The refresh indicator is always finished here; the load-more indicator is
                    // finished only when a load-more started this request.
                    mMaterialRefreshLayout.finishRefresh();
                    if(STATE_LOAD_MORE == 2)
                    {
                        mMaterialRefreshLayout.finishRefreshLoadMore();
                    }
                    else if(STATE_LOAD_MORE == 1)
                    {

                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e)
            {
                // The list and paging fields are left as the caller set them, so a failed
                // load-more keeps its advanced curPage.
                loading_view.showContent();
                mMaterialRefreshLayout.finishRefresh();
                mMaterialRefreshLayout.finishRefreshLoadMore();
                Toast.makeText(MyjifenActivity.this, "请求错误", Toast.LENGTH_LONG).show();
            }
        });
    }
}
