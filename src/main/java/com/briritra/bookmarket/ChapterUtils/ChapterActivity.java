/*
 * Shows the detail page for one book, whose id arrives as the "_id" intent extra, and acts as a
 * hub to the reader, the download screen, the chapter list and the review and booklist pages.
 * onCreate wires the views and then starts several independent loads: the book record on a plain
 * thread handed back through handler1, and the reviews, related booklists and a grid of other
 * books through OkHttpUtils callbacks. The book record fills item, dlist and cBookBN. The shelf,
 * read, download, share and review-list actions all do nothing until those fields are set. Reviews
 * load in a chain: bbs_vip_data runs first, then bbs_data, and the two add their totals into one
 * shared counter. Posting a review clears the list and runs the same chain again.
 */
package com.briritra.bookmarket.ChapterUtils;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briritra.bookmarket.FlowLayout;
import com.briritra.bookmarket.LoadingView;
import com.briritra.bookmarket.LoginUtils.LoginActivity;
import com.briritra.bookmarket.R;
import com.briritra.bookmarket.RankingUtils.MyListView;
import com.briritra.bookmarket.RankingUtils.boyGridAdapter;
import com.briritra.bookmarket.RankingUtils.sdListAdapter;
import com.briritra.bookmarket.RankingUtils.shudiangshow;
import com.briritra.bookmarket.SeachUtils.Seachlist;
import com.briritra.bookmarket.Utils.OkHttpUtils;
import com.briritra.bookmarket.Utils.PreferenceUtils;
import com.briritra.bookmarket.Utils.StarBar;
import com.briritra.bookmarket.Utils.WeixinApiUtils;
import com.briritra.bookmarket.WeiboDialogUtils;
import com.example.newbiechen.ireader.model.bean.BookChapterBean;
import com.example.newbiechen.ireader.model.bean.CollBookBean;
import com.example.newbiechen.ireader.model.local.BookRepository;
import com.example.newbiechen.ireader.presenter.BookShelfPresenter;
import com.example.newbiechen.ireader.ui.activity.DownloadActivity;
import com.example.newbiechen.ireader.ui.activity.ReadActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChapterActivity extends AppCompatActivity {
    /**
     * Json_Url is chosen from the id prefix in onCreate. body holds the raw book response written
     * by the worker thread. Img_url and dLongIntro are filled only once that response is parsed,
     * so sendWX treats a null dLongIntro as "not loaded yet".
     */
    private String _id, Json_Url, dLongIntro, body, Img_url;
    private TextView title, tv, score, author, majorCate, wordCount, updated, isSerial, morebbs,
            retentionRatio, serializeWordCount, lastChapter, latelyFollower, longIntro, bt1, morebooks, bt3;
    private Button bt2;
    private ImageView cover, c_return;
    private LinearLayout mulu, titles_ll, myjifen;
    /**
     * total is the review count shown on morebbs: bbs_vip_data sets it and bbs_data adds to it.
     * Uid is reread from preferences on each review submit.
     */
    private int total, Uid;
    private FlowLayout mFlowLayout;
    private LayoutInflater mInflater;
    private BbsListAdapter adapter_bbs;
    private StarBar mRatingBar;
    private boyGridAdapter adapter1, adapter3;
    /**
     * handler1 is created inside onCreate on the main thread, so its messages run there and can
     * touch views after the worker thread stores body.
     */
    private Handler handler1;
    private Item item;
    private JSONArray Jsonlist1;
    private Dialog mWeiboDialog;
    /**
     * cBookBN is null until the book response is parsed. The download button checks it, and
     * Down_book attaches the chapter list to this same instance.
     */
    private CollBookBean cBookBN;
    /**
     * dlist holds the single parsed Item at index 0. Update and the "more reviews" click read only
     * that element.
     */
    private List<Item>    dlist;
    private GridView    boylist1, boylist3;
    private MyListView bbslist, bookslist;
    /**
     * One dialog field is shared by the share sheet and the comment sheet, so opening one replaces
     * the reference to the other, and onResume dismisses whichever was last opened.
     */
    private BottomSheetDialog dialog;
    private TextView    bbsadd;
    private List<com.briritra.bookmarket.RankingUtils.Item> list1 = new ArrayList<com.briritra.bookmarket.RankingUtils.Item>();
    /**
     * listbbs collects reviews from both review sources in arrival order. Post_bbs clears it
     * before reloading so entries are not repeated.
     */
    private List<bbs_Item> listbbs = new ArrayList<bbs_Item>();
    private List<com.briritra.bookmarket.RankingUtils.Item> listbook = new ArrayList<com.briritra.bookmarket.RankingUtils.Item>();
    private LoadingView loading_view,loading_bbs;

    /**
     * Builds the screen and starts every data load. The network requests run in this order: VIP
     * reviews (which then chain to the other reviews), related booklists, the book record on a
     * worker thread, and the grid of other books. Their results can arrive in any order, since
     * each callback updates only its own views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter);
        loading_view= (LoadingView) findViewById(R.id.loading_view);
        loading_view.showLoading();
        // The retry listener only switches the loading view back to its loading state and does not
        // start a new request.
        loading_view.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loading_view.showLoading();
            }
        });
        loading_bbs= (LoadingView) findViewById(R.id.loading_bbs);
        loading_bbs.showLoading();
        boylist1 = (GridView) findViewById(R.id.boylist1);
        boylist1.setFocusable(false);
        // Each grid cell carries its book id as the tag of its title view. Tapping a cell opens
        // another instance of this same activity for that id.
        boylist1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TextView  title       = (TextView) view.findViewById(R.id.title);
                String    input       = (String) title.getTag();
                Intent    intent      = new Intent(getApplicationContext(), ChapterActivity.class);
                intent.putExtra("_id", input);
                startActivity(intent);
            }
        });
        mulu = (LinearLayout) findViewById(R.id.mulu);
        mulu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // item is null until the book response has been parsed, so taps before then are
                // ignored instead of sending empty extras.
                if (item == null) return;
                Intent intent = new Intent(getApplicationContext(), ContentsActivity.class);
                intent.putExtra("book", _id);
                intent.putExtra("Title", item.getTitle());
                intent.putExtra("Author", item.getAuthor());
                intent.putExtra("ShortIntro", item.getLongIntro());
                intent.putExtra("Cover", item.getCover());
                intent.putExtra("Updated", item.getUpdated());
                intent.putExtra("LastChapter", item.getLastChapter());
                startActivity(intent);
            }
        });
        cover = (ImageView) findViewById(R.id.cover);
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), BbsActivity.class);
                startActivity(intent);
            }
        });
        title = (TextView) findViewById(R.id.title);
        score = (TextView) findViewById(R.id.score);
        author = (TextView) findViewById(R.id.author);
        majorCate = (TextView) findViewById(R.id.majorCate);
        longIntro = (TextView) findViewById(R.id.longIntro);
        wordCount = (TextView) findViewById(R.id.wordCount);
        updated = (TextView) findViewById(R.id.updated);
        isSerial = (TextView) findViewById(R.id.isSerial);
        lastChapter = (TextView) findViewById(R.id.lastChapter);
        latelyFollower = (TextView) findViewById(R.id.latelyFollower);
        retentionRatio = (TextView) findViewById(R.id.retentionRatio);
        serializeWordCount = (TextView) findViewById(R.id.serializeWordCount);
        /* 更多评论*/
        morebbs = (TextView) findViewById(R.id.morebbs);
        morebbs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dlist is created only after a successful parse, and the extras below read its
                // first element, so this guard stops a tap before loading from failing.
                if (dlist == null) return;
                Intent intent = new Intent(getApplicationContext(), BbsAllActivity.class);
                intent.putExtra("_id", _id);
                intent.putExtra("total", "" + total);
                intent.putExtra("title", dlist.get(0).getTitle());
                intent.putExtra("imgurl", dlist.get(0).getCover());
                intent.putExtra("author", dlist.get(0).getAuthor());
                CollBookBean bn = (CollBookBean) bt1.getTag();
                startActivity(intent);
            }
        });
        morebooks = (TextView) findViewById(R.id.morebooks);
        morebooks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), SudianActivity.class);
                intent.putExtra("_id", _id);
                startActivity(intent);
            }
        });
        mRatingBar = (StarBar) findViewById(R.id.ratingbar);
        bt1 = (TextView) findViewById(R.id.button1);
        bt2 = (Button) findViewById(R.id.button2);
        bt3 = (TextView) findViewById(R.id.button3);
        // _id comes straight from the intent and is used below without a null check, in the
        // repository lookup and the indexOf calls.
        _id = getIntent().getStringExtra("_id");
        // If the book is already in the local repository, the button starts with the remove label.
        // The click handler decides what to do from this text.
        if (BookRepository.getInstance().getCollBook(_id) != null) {
            bt1.setText("从书架移除");
        }
        // Toggles shelf membership based on the button's current label, not on a fresh repository
        // query. The tag is the CollBookBean set after parsing, so before that both branches do
        // nothing and the label stays the same.
        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView text = (TextView) view;
                CollBookBean cBook = (CollBookBean) view.getTag();
                if (text.getText().equals("从书架移除")) {
                    if (cBook != null) {
                        BookRepository.getInstance().deleteCollBook(cBook);
                        bt1.setText("添加到书架");
                        Toast.makeText(ChapterActivity.this, "移除成功", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (cBook != null) {
                        BookRepository.getInstance().saveCollBook(cBook);
                        bt1.setText("从书架移除");
                        Toast.makeText(ChapterActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is cBookBN once loaded. A new CollBookBean is built from its fields with
                // fixed values for the other constructor arguments, and it is passed to
                // ReadActivity under "extra_coll_book".
                CollBookBean bn = (CollBookBean) view.getTag();
                if (bn == null) return;
                Intent intent = new Intent(getApplicationContext(), ReadActivity.class);
                CollBookBean book = new CollBookBean(bn.get_id(), bn.getTitle(), bn.getAuthor(), bn.getShortIntro(), bn.getCover(),
                        true, 0, 0.0, bn.getUpdated(), "", 0, bn.getLastChapter(), true, false);
                intent.putExtra("extra_coll_book", book);
                startActivity(intent);
            }
        });
        bt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Download needs the parsed book, because Down_book attaches the chapter list to
                // cBookBN.
                if (cBookBN == null) return;
                Down_book();
            }
        });
        ImageView shareTo = (ImageView) findViewById(R.id.shareTo);
        shareTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share sheet has two entries that call sendWX with type 0 or 1. The sheet is
                // stored in the shared dialog field so onResume can close it after returning from
                // the share target.
                dialog = new BottomSheetDialog(ChapterActivity.this);
                View          dlg             = LayoutInflater.from(ChapterActivity.this).inflate(R.layout.dlg_share, null);
                TextView      textTo          = (TextView) dlg.findViewById(R.id.bt_sendto);
                TextView      textFir         = (TextView) dlg.findViewById(R.id.bt_sendFir);
                textTo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendWX(0);
                    }
                });
                textFir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendWX(1);
                    }
                });
                dialog.setCanceledOnTouchOutside(true);
                dialog.setContentView(dlg);
                dialog.show();
            }
        });
        mInflater = LayoutInflater.from(this);
        mFlowLayout = (FlowLayout) findViewById(R.id.id_flowlayout);
        c_return = (ImageView) findViewById(R.id.creturn);
        c_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        bbslist = (MyListView) findViewById(R.id.bbslist);
        bbslist.setFocusable(false);
        bbslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TextView  title       = (TextView) view.findViewById(R.id.title);
                String    input       = (String) title.getTag();
                Intent    intent      = new Intent(getApplicationContext(), BbsshowActivity.class);
                intent.putExtra("_id", input);
                startActivity(intent);
            }
        });
        bookslist = (MyListView) findViewById(R.id.bookslist);
        bookslist.setFocusable(false);
        bookslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TextView  title       = (TextView) view.findViewById(R.id.title);
                String    input       = (String) title.getTag();
                Intent    intent      = new Intent(getApplication(), shudiangshow.class);
                intent.putExtra("_id", input);
                startActivity(intent);
            }
        });
        bbsadd = (TextView) findViewById(R.id.bbsadd);
        bbsadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCommentDialog();
            }
        });

        // An id containing "VIP_" anywhere selects the second endpoint, and any other id uses the
        // first. Down_book makes the same choice for the chapter list.
        if (_id.indexOf("VIP_") == -1) {
            Json_Url = "http://api.zhuishushenqi.com/book/" + _id;
        } else {
            Json_Url = "http://api.bookstore.example/Appi/Index/book/bookid/" + _id;
        }
        // bbs_vip_data finishes by calling bbs_data, so both review sources load from this one
        // call.
        bbs_vip_data(_id);
        books_data(_id);
        Log.e("书籍网址:--->", Json_Url);
        handler1 = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 0 is the only message sent, right after the worker thread has stored
                // body. All parsing errors in this block are swallowed, so a bad response leaves
                // the content shown and item, cBookBN and dlist unset.
                if (msg.what == 0) {
                    loading_view.showContent();
                    try {
                        JSONObject obj = new JSONObject(body);
                        item = new Item();
                        item.set_id(obj.getString("_id"));
                        item.setAuthor(obj.getString("author"));
                        item.setTitle(obj.getString("title"));
                        Img_url = obj.getString("cover");
                        // The cover is URL-decoded and every "/agent/" substring is removed. That
                        // cleaned value is used for the picture load and the share thumbnail.
                        Img_url = URLDecoder.decode(Img_url, "UTF-8").replace("/agent/", "");
                        Log.e("图片地址:--->", Img_url);
                        item.setCover(Img_url);
                        item.setMajorCate(obj.getString("majorCate"));
                        item.setWordCount(obj.getString("wordCount"));
                        item.setUpdated(obj.getString("updated"));
                        item.setSerial(obj.getBoolean("isSerial"));
                        dLongIntro = obj.getString("longIntro");
                        item.setLongIntro(dLongIntro);
                        item.setLastChapter(obj.getString("lastChapter"));
                        item.setLatelyFollower("" + obj.getInt("latelyFollower"));
                        item.setRetentionRatio(obj.getString("retentionRatio"));
                        item.setSerializeWordCount("" + obj.getInt("serializeWordCount"));
                        JSONObject jsonobj = obj.optJSONObject("rating");
                        // When the response has no rating object, fixed count and score strings
                        // are used. Update still gets a score it can parse with Float.parseFloat.
                        if (jsonobj == null) {
                            item.setRcount("407");
                            item.setScore("8.25");
                        } else {
                            item.setRcount(jsonobj.getString("count"));
                            item.setScore(jsonobj.getString("score"));
                        }
                        cBookBN = new CollBookBean();
                        cBookBN.set_id(obj.getString("_id"));
                        cBookBN.setAuthor(obj.getString("author"));
                        cBookBN.setTitle(obj.getString("title"));
                        // The cover given to the shelf bean is decoded a second time from the
                        // already decoded Img_url, so it can differ from item's cover if the URL
                        // was encoded twice.
                        cBookBN.setCover(URLDecoder.decode(Img_url, "UTF-8"));
                        cBookBN.setUpdated(obj.getString("updated"));
                        cBookBN.setShortIntro(obj.getString("longIntro"));
                        cBookBN.setLastChapter(obj.getString("lastChapter"));
                        cBookBN.setLastRead("");
                        // All three action buttons share the same bean as their tag. bt1 and bt2
                        // read it from the tag, and bt3's click checks the cBookBN field instead.
                        bt1.setTag(cBookBN);
                        bt2.setTag(cBookBN);
                        bt3.setTag(cBookBN);
                        // Each tag string becomes an inflated button view added to the flow
                        // layout.
                        Jsonlist1 = obj.getJSONArray("tags");
                        for (int i = 0; i < Jsonlist1.length(); i++) {
                            TextView tv = (TextView) mInflater.inflate(R.layout.combin_item_button, mFlowLayout, false);
                            tv.setText(Jsonlist1.get(i).toString());
                            mFlowLayout.addView(tv);
                        }

                        // A second pass attaches listeners to every child of the flow layout,
                        // including any added earlier. Each tap opens Seachlist with the tapped
                        // tag's text as the "keyword" extra. It reuses the tv field as a loop
                        // variable.
                        for (int i = 0; i < mFlowLayout.getChildCount(); i++) {
                            tv = (TextView) mFlowLayout.getChildAt(i).findViewById(R.id.top_one);
                            Log.d(getClass().getSimpleName(), tv.getText().toString());
                            tv.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View paramView) {
                                    TextView tv = (TextView) paramView.findViewById(R.id.top_one);
                                    String keyword = (String) tv.getText();
                                    Intent intent = new Intent(ChapterActivity.this, Seachlist.class);
                                    intent.putExtra("keyword",keyword);
                                    startActivity(intent);
                                }
                            });
                        }
                        // dlist is assigned only after all fields are parsed, so the guard in the
                        // morebbs click also stops taps after a failed parse. Update then reads
                        // index 0.
                        dlist = new ArrayList<Item>();
                        dlist.add(item);
                        Update();

                    } catch (Exception e) {
                    }
                }
            }
        };
        // Common.postGetJson runs off the main thread. The message is sent even if the call
        // returns nothing, and the handler's parse then fails without any error shown.
        new Thread() {
            public void run() {
                body = Common.postGetJson(Json_Url, "");
                handler1.sendEmptyMessage(0);
            }
        }.start();
        // Loads up to eight books for the grid. The gender and limit values are fixed in the query
        // string.
        String  Boylist = "http://api.bookstore.example/index.php?s=/Appi/Index/booklist/gender/" + "male" + "/rand/1/limit/8/start/0";
        T_data(Boylist);
    }

    /*
    * 下载小说
    * */
    private void Down_book() {
        String url = "";
        // Only VIP ids use the second endpoint. There, the user id saved in preferences is
        // appended when it is positive (logged in), and otherwise the request goes without it.
        if (_id.indexOf("VIP_") == -1) {
            url = "http://api.zhuishushenqi.com/mix-atoc/" + _id + "?view=chapters";
        } else {
            int u= PreferenceUtils.getInt("uid", 0);
            if (u>0){
                url = "http://api.bookstore.example/index.php?s=/Appi/Index/mix_atoc/book/" + _id + "/uid/" + u;
            }else {
                url = "http://api.bookstore.example/index.php?s=/Appi/Index/mix_atoc/book/" + _id;
            }

        }
        OkHttpUtils.get(url, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(final String body) {

                try {
                    JSONObject jsonObj = new JSONObject(body);
                    // Nothing happens unless "ok" is true. In that case the chapters come from
                    // mixToc.chapters.
                    boolean     b = jsonObj.getBoolean("ok");
                    if (b) {
                        JSONArray list = jsonObj.getJSONObject("mixToc").getJSONArray("chapters");
                        List<BookChapterBean> mBookChapterBeansList = new ArrayList<BookChapterBean>();
                        for (int i = 0; i < list.length(); i++) {
                            //创建一个对象
                            JSONObject job = (JSONObject) list.get(i);
                            //得到每个对象中的属性值
                            BookChapterBean mBookChapterBeans = new BookChapterBean();
                            // Chapter ids are the zero-based loop index as a string, "0", "1", "2"
                            // and so on, so they follow the server's order.
                            mBookChapterBeans.setId("" + i);
                            mBookChapterBeans.setTitle(job.getString("title"));
                            mBookChapterBeans.setLink(job.getString("link"));
                            mBookChapterBeans.setUnreadble(job.getBoolean("unreadble"));
                            mBookChapterBeansList.add(mBookChapterBeans);
                        }
                        //取已加载的CollBookBean对象
                        CollBookBean mCollBook = cBookBN;
                        //将章节目录添加道CollBookBean对象中
                        mCollBook.setBookChapters(mBookChapterBeansList);
                        //使用CollBookBean对象创建下载任务
                        new BookShelfPresenter().createDownloadTask(mCollBook);
                        Intent intent = new Intent(getApplicationContext(), DownloadActivity.class);
                        //向Intent传递CollBookBean对象
                        intent.putExtra("mCollBook", mCollBook);
                        //开启Activity
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(final Exception e) {

            }
        });
    }

    /* 相关书单 */
    private void books_data(String bookId) {
        // Asks for up to three related booklists. The total count shown in the label comes from
        // the response and can be larger.
        String url_books = "http://api.zhuishushenqi.com/book-list/" + bookId + "/recommend?limit=3";
        OkHttpUtils.get(url_books, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(final String body) {
                try {
                    JSONObject jsonObj = new JSONObject(body);
                    boolean     b = jsonObj.getBoolean("ok");
                    if (b) {
                        int count = jsonObj.getInt("total");
                        morebooks.setText("查看全部" + count + "个书单");
                        JSONArray list = jsonObj.getJSONArray("booklists");
                        for (int i = 0; i < list.length(); i++){
                            //创建一个对象
                            JSONObject job = (JSONObject) list.get(i);
                            //得到每个对象中的属性值
                            com.briritra.bookmarket.RankingUtils.Item item = new com.briritra.bookmarket.RankingUtils.Item();
                            item.set_id(job.getString("id"));
                            item.setTitle(job.getString("title"));
                            item.setAuthor(job.getString("author"));
                            item.setDesc(job.getString("desc"));
                            item.setBookCount(job.getInt("bookCount"));
                            item.setCollectorCount(job.getInt("collectorCount"));
                            // The cover path has "/agent/" and then ".jpg/" removed before
                            // URL-decoding.
                            String cover_src =job.getString("cover").replace("/agent/","");
                            String cover_src2 =cover_src.replace(".jpg/","");
                            item.setCover(URLDecoder.decode(cover_src2, "UTF-8"));
                            // listbook is only ever appended to and a new adapter is built on each
                            // success. This method is called once from onCreate.
                            listbook.add(item);
                        }
                        sdListAdapter adapter = new sdListAdapter(getApplication(), listbook);
                        bookslist.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(final Exception e) {
            }
        });
    }

    /* vip评论 */
    private void bbs_vip_data(String idm) {
        // First link of the review chain. The same endpoint is called again after a successful
        // post.
        String url = "http://api.bookstore.example/index.php?s=/Appi/Bbs/bbs_show/id/" + idm;
        OkHttpUtils.get(url, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String body) {
                loading_bbs.showContent();
                try {
                    JSONObject jsonObj = new JSONObject(body);
                    Boolean b = jsonObj.getBoolean("ok");
                    if (b) {
                        JSONArray list = jsonObj.getJSONArray("reviews");
                        // total is reset here because this is the start of each reload. bbs_data
                        // adds to it afterwards.
                        total = 0;
                        total = jsonObj.getInt("total");
                        morebbs.setText("全部书评" + total + "条");
                        for (int i = 0; i < list.length(); i++) {
                            //创建一个对象
                            JSONObject job = (JSONObject) list.get(i);
                            //得到每个对象中的属性值
                            bbs_Item bbsitem = new bbs_Item();
                            bbsitem.set_id(job.getString("_id"));
                            bbsitem.setRating(job.getInt("rating"));
                            // The author and helpful fields are read as strings and parsed again
                            // as JSON objects. The avatar is kept as given, unlike bbs_data, which
                            // adds a host prefix.
                            JSONObject obo = new JSONObject(job.getString("author"));
                            bbsitem.setAvatar(obo.getString("avatar"));
                            bbsitem.setNickname(obo.getString("nickname"));
                            bbsitem.setGender(obo.getString("gender"));
                            bbsitem.setYes((new JSONObject(job.getString("helpful")).getInt("yes")));
                            bbsitem.setUpdated(job.getString("updated"));
                            bbsitem.setCreated(job.getString("created"));
                            bbsitem.setContent(job.getString("content"));
                            bbsitem.setTitle(job.getString("title"));
                            bbsitem.setCommentCount(job.getInt("commentCount"));
                            listbbs.add(bbsitem);
                        }
                    }
                    // The second review source is requested even when "ok" is false. A JSON error
                    // above skips it, and so does a network failure, since onFailure does not call
                    // it.
                    bbs_data(_id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                loading_bbs.showContent();
                Toast.makeText(ChapterActivity.this, "请求错误", Toast.LENGTH_LONG).show();
            }
        });
    }

    /* 精彩书评 */
    private void bbs_data(String bookId) {
        String url_bbs = "http://api.zhuishushenqi.com/post/review/by-book?book=" + bookId + "&sort=updated&start=0&limit=3";
        OkHttpUtils.get(url_bbs, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(final String body) {
                try {
                    JSONObject jsonObj = new JSONObject(body);
                    boolean     b = jsonObj.getBoolean("ok");
                    if (b) {
                        JSONArray list = jsonObj.getJSONArray("reviews");
                        // Adds this source's total to the VIP total, so the label shows the
                        // combined count. For example, 5 VIP reviews and 12 here give 17.
                        total = total + jsonObj.getInt("total");
                        morebbs.setText("全部书评" + total + "条");
                        for (int i = 0; i < list.length(); i++) {
                            // An item is added only while listbbs holds three or fewer entries.
                            // The list ends with at most four entries unless the VIP source
                            // already supplied more.
                            if (listbbs.size() <= 3) {
                                //创建一个对象
                                JSONObject job = (JSONObject) list.get(i);
                                //得到每个对象中的属性值
                                bbs_Item bbsitem = new bbs_Item();
                                bbsitem.set_id(job.getString("_id"));
                                bbsitem.setRating(job.getInt("rating"));
                                JSONObject obo = new JSONObject(job.getString("author"));
                                // Avatars from this source are relative paths, so a fixed host is
                                // added in front.
                                bbsitem.setAvatar("http://statics.zhuishushenqi.com" + obo.getString("avatar"));
                                bbsitem.setNickname(obo.getString("nickname"));
                                bbsitem.setGender(obo.getString("gender"));
                                bbsitem.setYes((new JSONObject(job.getString("helpful")).getInt("yes")));
                                bbsitem.setUpdated(job.getString("updated"));
                                bbsitem.setCreated(job.getString("created"));
                                bbsitem.setContent(job.getString("content"));
                                bbsitem.setTitle(job.getString("title"));
                                bbsitem.setCommentCount(job.getInt("commentCount"));
                                listbbs.add(bbsitem);
                            }
                        }
                    }
                    // The adapter is rebuilt from the combined list even when "ok" is false, so
                    // VIP reviews still appear.
                    adapter_bbs = new BbsListAdapter(getApplicationContext(), listbbs);
                    bbslist.setAdapter(adapter_bbs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(final Exception e) {
            }
        });
    }

    /* 热书 */
    private void T_data(String urlString) {
        OkHttpUtils.get(urlString, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(final String body) {
                try {
                    JSONObject jsonObj = new JSONObject(body);
                    Boolean     b = jsonObj.getBoolean("ok");
                    if (b) {
                        JSONArray list = jsonObj.getJSONArray("books");
                        // Takes at most eight books, checking the array length so a shorter
                        // response fills fewer cells.
                        for (int i = 0; i < 8; i++) {
                            if (list.length() > i) {
                                //创建一个对象
                                JSONObject job = (JSONObject) list.get(i);
                                //得到每个对象中的属性值
                                com.briritra.bookmarket.RankingUtils.Item item = new com.briritra.bookmarket.RankingUtils.Item();
                                item.set_id(job.getString("_id"));
                                item.setTitle(job.getString("title"));
                                item.setAuthor(job.getString("author"));
                                item.setShortIntro(job.getString("shortIntro"));
                                item.setRetentionRatio(job.getString("retentionRatio"));
                                item.setLatelyFollower(job.getString("latelyFollower"));
                                item.setSerial(job.getBoolean("isSerial"));
                                item.setMajorCate(job.getString("majorCate"));
                                item.setCover(URLDecoder.decode(job.getString("cover"), "UTF-8"));
                                list1.add(item);
                            }
                        }
                        adapter1 = new boyGridAdapter(getApplicationContext(), list1);
                        boylist1.setAdapter(adapter1);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(final Exception e) {
            }
        });
    }

    /**
     * 将Bitmap压缩成字节数组输出流
     */
    private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        // Crops the top-left square whose side is the shorter dimension. For example, a 300×400
        // bitmap becomes 300×300 from the origin, drawn into an RGB_565 bitmap and compressed as
        // JPEG at quality 100. It returns an empty array if reading the stream throws.
        int    x, y, h, w;
        x = y = h = w = 0;
        if (bmp.getHeight() > bmp.getWidth()) {
            w = bmp.getWidth();
            h = bmp.getWidth();
        } else {
            w = bmp.getHeight();
            h = bmp.getHeight();
        }

        Bitmap target   = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas canvas   = new Canvas(target);
        Rect   rect     = new Rect(x, y, w, h);
        Rect   rectF    = new Rect(x, y, w, h);
        canvas.drawBitmap(bmp, rect, rectF, null);
        // The source is recycled only when the caller asks. The cropped copy is always recycled
        // after compression.
        if (needRecycle) {
            bmp.recycle();
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        target.compress(Bitmap.CompressFormat.JPEG, 100, output);
        target.recycle();
        byte[] result = {};
        try {
            result = output.toByteArray();
            output.close();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Build a transaction word which can be used as an unique identifier.
     */
    private String buildTransaction(final String type) {
        // With a null type it returns only the current millisecond time. Otherwise the type comes
        // first, for example "webpage" followed by the millis digits.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

    /**
     * type is 0 or 1, from the two entries in the share sheet. The title text, a short intro and
     * the decoded cover are passed to WeixinApiUtils.
     */
    private void sendWX(final int type) {
        if (dLongIntro == null) return;
        String    webUrl    = "http://xs.bookstore.example/wx/index.php?id=" + _id;
        String    okmsg     = title.getText().toString() + "--书轩阁-无弹窗书友最值得您收藏";
        // Takes at most the first 40 characters. A 25-character intro is used whole and a
        // 100-character one is cut to 40.
        String    shortintr = dLongIntro.substring(0, Math.min(40, dLongIntro.length()));
        WeixinApiUtils obj       = new WeixinApiUtils(ChapterActivity.this);
        obj.shareWebToWeixin(webUrl, Img_url, type, okmsg, shortintr);
    }

    /**
     * A Picasso transformation that cuts a centered square from the loaded bitmap, so covers of
     * any aspect ratio show square.
     */
    public static class CropSquareTransformation implements Transformation {

        public Bitmap transform(Bitmap source) {
            int    size = Math.min(source.getWidth(), source.getHeight());

            // Offsets center the square. For example, for 200×300, size is 200, x is 0 and y is
            // 50.
            int    x    = (source.getWidth() - size) / 2;
            int    y    = (source.getHeight() - size) / 2;

            Bitmap result = Bitmap.createBitmap(source, x, y, size, size);
            // Picasso expects the input to be recycled when a new bitmap is returned. createBitmap
            // can return the same instance when nothing is cropped, and recycling it then would
            // destroy the result.
            if (result != source) {
                source.recycle();
            }
            return result;
        }

        /**
         * Picasso uses this key for its cache, so the key must stay constant for the transformed
         * image to be reused.
         */
        public String key() {
            return "square()";
        }
    }

    /**
     * Copies the single parsed Item in dlist into the views. It must run after dlist is filled,
     * and a parse exception here is caught by the handler's empty catch.
     */
    public void Update() {
        Picasso.with(this).load(dlist.get(0).getCover()).transform(new ChapterActivity.CropSquareTransformation()).into(cover);
        title.setText(dlist.get(0).getTitle());
        score.setText(dlist.get(0).getScore());
        // The int cast applies before the division, so the fractional part is dropped first. For
        // example, "8.25" gives 8, then 8 / 2 = 4 stars.
        int staNumber = (int) Float.parseFloat(dlist.get(0).getScore()) / 2;
        mRatingBar.setIntegerMark(true);
        mRatingBar.setStarMark(staNumber);
        author.setText(dlist.get(0).getAuthor());
        majorCate.setText("  |  " + dlist.get(0).getMajorCate());
        // The word count must be an integer string and is shown in units of ten thousand. For
        // example, 1234567 gives 123.
        int    wordIn = Integer.parseInt(dlist.get(0).getWordCount()) / 10000;
        String wordSt = "" + wordIn;
        wordCount.setText(wordSt + "万字");
        // Keeps the first 19 characters of the timestamp and turns the "T" separator into a space.
        // The string must be at least 19 characters long.
        String dateStr = dlist.get(0).getUpdated().substring(0, 19).replace("T", " ");
        SimpleDateFormat sdf     = new SimpleDateFormat("yyyy-MM-dd HH:m:s");
        Date             date    = null;
        try {
            date = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String  sDate   = Date_format.format(date);
        updated.setText("  |  " + sDate);
        String connect = "完结";
        // The serial flag picks between the ongoing and finished labels. The finished label is the
        // default.
        if (dlist.get(0).getSerial()) {
            connect = "连载中";
        }
        isSerial.setText(connect);
        lastChapter.setText(dlist.get(0).getLastChapter());
        latelyFollower.setText(dlist.get(0).getLatelyFollower());
        longIntro.setText(dlist.get(0).getLongIntro());
        retentionRatio.setText(dlist.get(0).getRetentionRatio() + "%");
        serializeWordCount.setText(dlist.get(0).getRcount() + "人评分");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes whichever bottom sheet was last opened, for example after coming back from a
        // share target or the login screen.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 自定义评论框
     */
    private void showCommentDialog() {
        // The sheet replaces the shared dialog field so both the submit handler and onResume can
        // dismiss it.
        dialog = new BottomSheetDialog(this);
        View commentView = LayoutInflater.from(this).inflate(R.layout.comment_dialog_layout, null);
        final EditText    commentText   = (EditText) commentView.findViewById(R.id.dialog_comment_et);
        final EditText    commentTitle  = (EditText) commentView.findViewById(R.id.dialog_title_et);
        final Button      bt_comment    = (Button) commentView.findViewById(R.id.dialog_comment_bt);

        final StarBar RatingBar = (StarBar) commentView.findViewById(R.id.ratingbar);
        RatingBar.setIntegerMark(true);
        // Rating starts at one star and accepts only whole-star taps.
        RatingBar.setStarMark(1.0f);
        RatingBar.setIsclick(true);
        dialog.setContentView(commentView);

        //Bottom Sheet默认的状态是折叠的 所以我们手动设置Bottom Sheet弹出的高度
        BottomSheetBehavior mDialogBehavior = BottomSheetBehavior.from((View) commentView.getParent());
        // The parent of commentView exists only after setContentView, which is why the behavior is
        // looked up after it. Measuring with 0, 0 (unspecified) gives the natural height, which is
        // used as the peek height so the whole form shows when the sheet opens.
        commentView.measure(0, 0);
        mDialogBehavior.setPeekHeight(commentView.getMeasuredHeight());

        //监听事件
        bt_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String   msg   = commentText.getText().toString().trim();
                String   title = commentTitle.getText().toString().trim();
                // Title and content are both required after trimming. The button color set by the
                // text watcher is only a hint and does not enable or disable this check.
                if (TextUtils.isEmpty(msg) || TextUtils.isEmpty(title)) {
                    Toast.makeText(getApplicationContext(), "评论内容不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                //发表评论代码...
                dialog.dismiss();
                // The sheet is already dismissed at this point. Without a positive stored uid, the
                // login screen opens and the typed text is lost.
                Uid = PreferenceUtils.getInt("uid", 0);
                if (Uid <= 0) {
                    Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(i);
                    return;
                }
                double rat = RatingBar.getStarMark();
                // Rounds the star value up to an int. For example, 3.5 gives 4.
                int    ret = (int) Math.ceil(rat);
                // This loading dialog is closed in both Post_bbs callbacks.
                mWeiboDialog = WeiboDialogUtils.createLoadingDialog(ChapterActivity.this, "数据请求中...");
                Post_bbs(Uid, title, msg, ret);
            }
        });

        //评论输入框监听事件
        commentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button turns orange only when the content field has more than two
                // characters. The title field is not checked here.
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

    /*
    * 评论提交*/
    private void Post_bbs(int uid, String title, String con, int rank) {
        // Sends the review as form fields: uid, book id, title, content and integer rating.
        String url = "http://api.bookstore.example/index.php?s=/Appi/Bbs/bbs_add/";
        List<OkHttpUtils.Param> data_a= new ArrayList<OkHttpUtils.Param>();
        data_a.add( new OkHttpUtils.Param("uid", uid+""));
        data_a.add( new OkHttpUtils.Param("id", _id));
        data_a.add( new OkHttpUtils.Param("title", title));
        data_a.add( new OkHttpUtils.Param("content", con));
        data_a.add( new OkHttpUtils.Param("rating", rank+""));
        OkHttpUtils.post(url, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(final String body) {
                WeiboDialogUtils.closeDialog(mWeiboDialog);
                try {
                    JSONObject jsonObj = new JSONObject(body);
                    int     code = jsonObj.getInt("code");
                    String msg = jsonObj.getString("msg");
                    // A code of 1 means success. The list is cleared and the review chain reloaded
                    // so the new review and the new total appear. In both cases the server's
                    // message is shown.
                    if (code==1){
                        listbbs.clear();
                        bbs_vip_data(_id);
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(final Exception e) {
                WeiboDialogUtils.closeDialog(mWeiboDialog);
                Toast.makeText(ChapterActivity.this, "请求错误", Toast.LENGTH_LONG).show();
            }
        },data_a);
    }

}
