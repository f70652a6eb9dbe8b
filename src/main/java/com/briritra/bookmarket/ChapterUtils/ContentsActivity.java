/*
 * Shows a book's chapter list: onCreate reads the book fields from the launching intent, chooses a
 * table-of-contents URL by whether the id contains "VIP_" and whether a uid is stored, and fetches
 * it through Int_data. Int_data parses the response's mixToc.chapters array into list1, the same
 * list the adapter displays, and binds a new ConListAdapter. Retry, pull-to-refresh and onResume
 * all reload through Int_data. Tapping a row reads the tags the adapter set: flagged chapters open
 * the purchase screen, or login when no uid is stored, and the rest open the reader at that
 * chapter index.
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
import com.briritra.bookmarket.LoginUtils.LoginActivity;
import com.briritra.bookmarket.PayUtils.BuyActivity;
import com.briritra.bookmarket.R;
import com.briritra.bookmarket.Utils.OkHttpUtils;
import com.briritra.bookmarket.Utils.PreferenceUtils;
import com.example.newbiechen.ireader.model.bean.CollBookBean;
import com.example.newbiechen.ireader.ui.activity.ReadActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class ContentsActivity extends AppCompatActivity {

    private MaterialRefreshLayout mMaterialRefreshLayout;
    /**
     * Shared by reference with adapter1, so the in-place reverse and clear below show up in the
     * list after notifyDataSetChanged.
     */
    private List<Contents_Item> list1=new ArrayList<>();
    private ListView listView1;
    private ConListAdapter adapter1;
    private TextView title;
    private ImageView bt1,fclass_retrun;
    //数据填充变量
    private String _id,Title,Author,ShortIntro,Cover,Updated,LastChapter,Json_Url;
    private LoadingView loading_view;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contents);
        listView1 = (ListView) findViewById(R.id.listView1);
        title = (TextView) findViewById(R.id.title);
        bt1 = (ImageView) findViewById(R.id.bt1);

        fclass_retrun = (ImageView) findViewById(R.id.fclass_retrun);
        fclass_retrun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loading_view = (LoadingView) findViewById(R.id.loading_view);
        // Stays in the loading state until the first response; both callbacks of Int_data switch
        // back to content.
        loading_view.showLoading();
        loading_view.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading_view.showLoading();
                // Json_Url is assigned at the end of onCreate, before any click can arrive.
                Int_data(Json_Url);
            }
        });

//下拉刷新组件
        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        mMaterialRefreshLayout.setWaveColor(0xffffffff);
        //设置刷新样式
        mMaterialRefreshLayout.setIsOverLay(false);
        mMaterialRefreshLayout.setWaveShow(true);
        // Load-more is off, which is why onRefreshLoadMore is empty.
        mMaterialRefreshLayout.setLoadMore(false);
        mMaterialRefreshLayout.setMaterialRefreshListener(new com.cjj.MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                Int_data(Json_Url);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {

            }
        });

        bt1.setOnClickListener(new View.OnClickListener() {
            // Per-listener state: true means the list is in response order with the jiangxu icon;
            // each click reverses the list and swaps the icon.
            boolean flag = true;

            @Override
            public void onClick(View v) {
                if (flag) {
                    flag = false;
                    bt1.setImageResource(R.mipmap.shenxu);
                    // Reversing list1 in place is enough because the adapter reads the same list
                    // object.
                    Collections.reverse(list1);
                    if (adapter1 != null) {
                        adapter1.notifyDataSetChanged();
                    }
                } else {
                    flag = true;
                    bt1.setImageResource(R.mipmap.jiangxu);
                    Collections.reverse(list1);
                    if (adapter1 != null) {
                        adapter1.notifyDataSetChanged();
                    }
                }
            }
        });

        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int j, long l) {
                // The title tag holds the chapter's index in the response, not its row position,
                // so it stays correct after reversal: with three chapters reversed, the top row
                // still parses to 2.
                TextView _chapit = (TextView) view.findViewById(R.id.title);
                TextView vip = (TextView) view.findViewById(R.id.vip);
                ImageView linkid=(ImageView) view.findViewById(R.id.fruit_image);
                String _linkid=(String) linkid.getTag();
                int currentChapter=Integer.parseInt((String) _chapit.getTag());
                String isvip= (String) vip.getTag();
                if(isvip.equals("1")){
                    // A stored uid of 0, the default, means no user is logged in.
                    int uid= PreferenceUtils.getInt("uid",0);
                    //判断用户是否登录
                    if(uid>0) {
                        Intent intent=new Intent(getApplicationContext(),BuyActivity.class);
                        intent.putExtra("bookid",_id);
                        intent.putExtra("linkid",_linkid);
                        startActivity(intent);
                    }else{
                        Intent intent=new Intent(getApplicationContext(),LoginActivity.class);
                        startActivity(intent);
                    }
                }else{
                    Intent intent=new Intent(getApplicationContext(), ReadActivity.class);
                    CollBookBean collBook=new CollBookBean(_id,Title,Author,ShortIntro,Cover,true,0,0.0,Updated,"",0,LastChapter,true,false);
                    ReadActivity.startActivity(ContentsActivity.this, collBook, true, currentChapter);
                }
            }
        });

        Intent intent=getIntent();
        _id=intent.getStringExtra("book");
        Title=intent.getStringExtra("Title");
        title.setText(Title);

        Author=intent.getStringExtra("Author");
        ShortIntro=intent.getStringExtra("ShortIntro");
        Cover=intent.getStringExtra("Cover");
        Updated=intent.getStringExtra("Updated");
        LastChapter=intent.getStringExtra("LastChapter");

        // Ids without "VIP_" use one service; VIP ids use the other, with the uid appended to the
        // path only when a user is logged in.
        if(_id.indexOf("VIP_")==-1){
            Json_Url="http://api.zhuishushenqi.com/mix-atoc/"+_id+"?view=chapters";
        }else{
            int uid=PreferenceUtils.getInt("uid",0);
            if(uid>0){
                Json_Url="http://api.bookserver.example/index.php?s=/Appi/Index/mix_atoc/book/"+_id+"/uid/"+uid;
            }else{
                Json_Url="http://api.bookserver.example/index.php?s=/Appi/Index/mix_atoc/book/"+_id;
            }
        }
        Log.e("Json_Url",Json_Url);
        Int_data(Json_Url);
    }

    private void Int_data(String url){
        OkHttpUtils.get(url,new OkHttpUtils.ResultCallback<String>(){
            @Override
            public void onSuccess(String response) {
                // Success and failure both restore the content view and end the refresh animation,
                // so neither is left spinning.
                loading_view.showContent();
                mMaterialRefreshLayout.finishRefresh();
                try {
                    JSONObject json = new JSONObject(response);
                    // When ok is false, list1 and the adapter are left as they were.
                    Boolean ok = json.getBoolean("ok");
                    if (ok) {
                        json = json.getJSONObject("mixToc");
                        JSONArray chapters = json.getJSONArray("chapters");
                        // drop chapters from an earlier load so a refresh does not duplicate them
                        list1.clear();
                        for (int i = 0; i < chapters.length(); i++) {
                            JSONObject jsonObject = (JSONObject) chapters.get(i);
                            Contents_Item item = new Contents_Item();
                            // The index string set here is what onItemClick parses back as the
                            // chapter to open.
                            item.setId(i+"");
                            item.setTitle(jsonObject.getString("title"));
                            item.setLink(jsonObject.getString("link"));
                            // The key spelling must match the response field exactly, or
                            // getBoolean throws and the loop stops.
                            item.setUnreadble(jsonObject.getBoolean("unreadble"));
                            list1.add(item);
                        }
                        // A new adapter is bound on every load; it also makes adapter1 non-null,
                        // which is what enables the reload in onResume.
                        adapter1 = new ConListAdapter(getApplicationContext(), list1);
                        listView1.setAdapter(adapter1);
                    }
                } catch (JSONException e) {
                    // A parse error is only logged, so list1 may keep the chapters added before
                    // the failing entry.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                loading_view.showContent();
                mMaterialRefreshLayout.finishRefresh();
                Toast.makeText(ContentsActivity.this, "请求错误", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * onResume also runs right after onCreate, but adapter1 is still null until the first
     * response, so only returning to this screen triggers a reload.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(adapter1!=null){
            int uid=PreferenceUtils.getInt("uid",0);
            // After returning from login a uid may now be stored, so VIP books switch to the URL
            // that carries it.
            if(_id.indexOf("VIP_")!=-1&&uid>0){
                Json_Url="http://api.bookserver.example/index.php?s=/Appi/Index/mix_atoc/book/"+_id+"/uid/"+uid;
            }
            // Clearing and notifying before the fetch keeps the ListView in step with the emptied
            // list until Int_data refills it.
            list1.clear();
            adapter1.notifyDataSetChanged();
            Int_data(Json_Url);
        }
    }
}
