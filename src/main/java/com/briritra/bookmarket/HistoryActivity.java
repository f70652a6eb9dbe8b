/*
 * Shows the reading history from BookRepository in a pull-to-refresh list. Every load works the
 * same way: a background thread sends message 0 to handler1. The handler runs on the main thread,
 * fetches the records, builds a new RecordAdapter and ends the refresh animation. STATE_LOAD_MORE
 * is written by the refresh threads and read by the handler to tell a refresh from a load-more.
 * RecordLongClickListener reads and replaces the package-visible list and adapter fields, so both
 * must always describe the same records.
 */
package com.briritra.bookmarket;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.briritra.bookmarket.ListshowUtils.RecordAdapter;
import com.example.newbiechen.ireader.model.bean.BookRecordBean;
import com.example.newbiechen.ireader.model.bean.CollBookBean;
import com.example.newbiechen.ireader.model.local.BookRepository;
import com.example.newbiechen.ireader.ui.activity.ReadActivity;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends AppCompatActivity {

    private ImageView c_return;
    private TextView title;
    private Handler handler1;
    private LoadingView loading_view;
    private ListView listView1;
    private String _id;
    private LinearLayout class_add;
    private LinearLayout no_show;
    private MaterialRefreshLayout mMaterialRefreshLayout;
    private String body;
    private String Json_Url;
    List<BookRecordBean> list=new ArrayList<>();
    private int STATE_LOAD_MORE=0;
    private int curPage=1;
    private int start=0;
    private View view_load;
    private int oldstart=0;
    private Dialog mWeiboDialog;
    RecordAdapter adapter;
    private TextView tretrun;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        c_return=(ImageView)findViewById(R.id.creturn);
        c_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        no_show=(LinearLayout)findViewById(R.id.no_show1);
        title=(TextView)findViewById(R.id.title);
        loading_view=(LoadingView)findViewById(R.id.loading_view);
        loading_view.showLoading();

        loading_view.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loading_view.showLoading();
            }
        });
        listView1=(ListView)findViewById(R.id.listView1);

        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes list directly, which stays valid because the adapter was
                // built from this same list.
                BookRecordBean book=list.get(i);
                // Only id, title, author, intro and cover come from the record; the remaining
                // arguments are the same fixed values for every item.
                CollBookBean collBook = new CollBookBean(book.getBookId(), book.getTitle(),book.getAuthor(), book.getShortIntro(), book.getCover(),true,0,0.0,"","",0,"",true,false);
                ReadActivity.startActivity(HistoryActivity.this, collBook,true);
            }
        });
        listView1.setOnItemLongClickListener(new RecordLongClickListener(this));

        mMaterialRefreshLayout = (MaterialRefreshLayout)findViewById(R.id.refresh);
        // ARGB value, so the wave is drawn opaque white.
        mMaterialRefreshLayout.setWaveColor(0xffffffff);
        mMaterialRefreshLayout.setIsOverLay(false);
        mMaterialRefreshLayout.setWaveShow(true);
        mMaterialRefreshLayout.setLoadMore(false);
        mMaterialRefreshLayout.autoRefresh();
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                new Thread(){
                    @Override
                    public void run() {

                            // State 1 marks a pull-to-refresh, so the list is cleared before the
                            // reload, on the main thread.
                            STATE_LOAD_MORE=1;
                            // Message 0 is the only message handleMessage acts on; it triggers a
                            // full reload from the repository.
                            handler1.sendEmptyMessage(0);

                    }
                }.start();
            }

            @Override
            public void onRefreshLoadMore(final MaterialRefreshLayout materialRefreshLayout) {
                new Thread(){
                    @Override
                    public void run() {

                            // State 2 makes the handler also call finishRefreshLoadMore, while
                            // curPage and oldstart only record paging progress; the reload itself
                            // still fetches all records.
                            STATE_LOAD_MORE=2;
                            curPage=curPage+1;
                            oldstart=start;
                            handler1.sendEmptyMessage(0);
                    }
                }.start();

            }
        });

        // Created during onCreate on the main thread, so the handler is bound to the main looper
        // and all UI and list updates happen there.
        handler1=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what==0){
                    loading_view.showContent();
                    // The list is replaced by the repository result on the next line in every
                    // state, so state only changes which refresh calls follow.
                    if(STATE_LOAD_MORE==1) list.clear();
                    list=BookRepository.getInstance().getBookRecords();
                    // An empty history shows the no_show view instead of leaving a blank list.
                    if(list.size()==0)no_show.setVisibility(View.VISIBLE);
                    else no_show.setVisibility(View.GONE);
                    // A fresh adapter wraps the current list on each load; RecordLongClickListener
                    // then updates this adapter through setList.
                    adapter=new RecordAdapter(HistoryActivity.this,list);
                    listView1.setAdapter(adapter);
                    // Called on every load, including the first one started from onCreate, so the
                    // auto-refresh animation always stops.
                    mMaterialRefreshLayout.finishRefresh();
                    if(STATE_LOAD_MORE==2) {
                        mMaterialRefreshLayout.finishRefreshLoadMore();
                    }

                    switch (STATE_LOAD_MORE){
                        case 0:
                        {

                        }
                            break;
                        case 1:
                        {
                        }
                            break;
                        case 2:
                        {



                        }
                            break;
                        default:break;
                    }
                }
            }
        };

        // First load. It goes through the same handler path as a refresh, with STATE_LOAD_MORE
        // still 0, so only the refresh animation is finished.
        new Thread(){
            @Override
            public void run() {
                handler1.sendEmptyMessage(0);
            }
        }.start();


    }
}
