/*
 * Lets the user buy chapters of a book with the account's reading-coin balance. Each onResume
 * posts uid, bookid and linkid to the buy_book endpoint. A good reply fills in the titles and
 * balance, then calls R_Data, which prices four radio options from the per-chapter price and the
 * remaining chapter count and wires their clicks. The purchase button either opens PayActivity or
 * posts the chosen option number through Buy_Data. The fields jifen, zj_dianjia and zjcount are
 * shared by these callbacks, so R_Data must only run after a reply has set them.
 */
package com.briritra.bookmarket.PayUtils;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.briritra.bookmarket.LoadingView;
import com.briritra.bookmarket.LoginUtils.LoginActivity;
import com.briritra.bookmarket.R;
import com.briritra.bookmarket.Utils.OkHttpUtils;
import com.briritra.bookmarket.Utils.PreferenceUtils;
import com.briritra.bookmarket.WeiboDialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyActivity extends AppCompatActivity {
    private LoadingView loading_view;
    private ImageView creturn;
    private TextView y_jiage,title,zjtitle,myjifen,buy_jiage;
    private String bookid,linkid,buytype,stitle,szjtitle;
    private RadioButton buy1,buy2,buy3,buy4;
    private Button bp;
    /**
     * zj_dianjia is the per-chapter price and zjcount the chapter count from the buy_book reply;
     * jifen is the balance, rewritten by both replies; Uid is reread from preferences before each
     * request.
     */
    private int zj_dianjia,zjcount,Uid,jifen;
    private Dialog mWeiboDialog;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);
        loading_view = (LoadingView) findViewById(R.id.loading_view);
        // The view stays in its loading state until the buy_book reply arrives and onSuccess
        // switches it to content.
        loading_view.showLoading();
        loading_view.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry only shows loading again and issues no request itself, so content only
                // returns when a later int_Data reply arrives.
                loading_view.showLoading();

            }
        });
        creturn = (ImageView) findViewById(R.id.creturn);
        creturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        y_jiage = (TextView) findViewById(R.id.y_jiage);
        y_jiage.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//删除线

        title = (TextView) findViewById(R.id.title);
        zjtitle = (TextView) findViewById(R.id.zjtitle);
        myjifen = (TextView) findViewById(R.id.myjifen);
        buy1 = (RadioButton)findViewById(R.id.buy1);
        buy2 = (RadioButton)findViewById(R.id.buy2);
        buy3 = (RadioButton)findViewById(R.id.buy3);
        buy4 = (RadioButton)findViewById(R.id.buy4);
        buy_jiage = (TextView) findViewById(R.id.buy_jiage);
        bp = (Button) findViewById(R.id.bp);
        Intent intent = getIntent();
        // Both ids come from the launching intent and are sent unchanged with both requests;
        // getStringExtra gives null when an extra is absent.
        bookid = intent.getStringExtra("bookid");
        linkid = intent.getStringExtra("linkid");
    }
    private void int_Data(){
        List<OkHttpUtils.Param> list = new ArrayList<>();
        // Uid falls back to 0 when no uid is stored, and 0 is still sent.
        Uid = PreferenceUtils.getInt("uid",0);
        list.add(new OkHttpUtils.Param("uid", ""+Uid));
        list.add(new OkHttpUtils.Param("bookid", bookid));
        list.add(new OkHttpUtils.Param("linkid",linkid));
        OkHttpUtils.post("http://api.bookshop.example/index.php?s=/Appi/Index/buy_book/", new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response){
                // Content is shown before parsing, so even a malformed reply takes the screen out
                // of loading; a JSONException is only printed.
                loading_view.showContent();
                try {
                    JSONObject json = new JSONObject(response);
                    Boolean status = json.getBoolean("status");
                    String msg = json.getString("msg");
                    // A false status is treated as not logged in: the activity finishes and a
                    // toast is shown. A true status with ok false only toasts the server msg, and
                    // R_Data is not called.
                    if (status){
                        Boolean  ok  = json.getBoolean("ok");
                        jifen = json.getInt("jifen");
                        myjifen.setText("帐户余额：" + jifen + "阅读币");
                        if (ok){
                            stitle = json.getString("title");
                            title.setText(stitle);
                            szjtitle = json.getString("zjtitle");
                            zjtitle.setText(szjtitle);
                            zj_dianjia = json.getInt("zj_dianjia");
                            zjcount  = json.getInt("zjcount");
                            R_Data();
                        }else{
                            Toast.makeText(BuyActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }else {
                        finish();
                        Toast.makeText(BuyActivity.this,"没有登陆",Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Exception e){

            }
        },list);
    }
    private void R_Data() {
        // Each option's price is kept in its view tag; buy1 is one chapter at zj_dianjia. The
        // first labels and button text assume buy1 is selected. Example: zj_dianjia 10 and jifen 8
        // give tag 10, 8 >= 10 fails, so the button reads recharge-and-buy.
        buy1.setTag(zj_dianjia*1);
        buy_jiage.setText("实付："+buy1.getTag()+"阅读币");
        y_jiage.setText("原价："+buy1.getTag()+"阅读币");

        String jiage  = buy1.getTag().toString();
        // The tag is compared through Float.parseFloat of its text, which accepts both Integer
        // tags like "10" and Double tags like "490.0".
        if (jifen>=Float.parseFloat(jiage)){
            bp.setText("立刻购买");
        }else {
            bp.setText("充值并购买");
        }
        // There are three ranges. At 20 or fewer chapters, buy2 becomes "the remaining N chapters"
        // priced zjcount*zj_dianjia, and buy3 and buy4 are hidden. From 21 to 99, buy2 is 20
        // chapters and buy3 is 50, and buy4 is hidden. At 100 or more, all four show. Example:
        // zjcount 60 and price 10 give buy2 200 and buy3 490.0, with buy4 hidden.
        if (zjcount<=20) {
            buy2.setText("后续" + zjcount + "章");
            buy2.setTag(zjcount * zj_dianjia);
            buy3.setVisibility(View.GONE);
            buy4.setVisibility(View.GONE);
        }
        // 50章打九八折，100章打九五折
        if (zjcount>20 && zjcount <100){
            buy2.setTag(20 * zj_dianjia);
            // Multiplying an int by 0.98 gives a Double tag, so discounted prices display with a
            // decimal, such as 490.0.
            buy3.setTag(50 * zj_dianjia*0.98);
            buy4.setVisibility(View.GONE);
        }
        if (zjcount>=100){
            buy2.setTag(20 * zj_dianjia);
            buy3.setTag(50 * zj_dianjia*0.98);
            buy4.setTag(100 * zj_dianjia*0.95);
        }
        // Each option listener redoes the same three steps for its own tag: paid price, original
        // price, and button label by balance.
        buy1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy_jiage.setText("实付："+buy1.getTag()+"阅读币");
                y_jiage.setText("原价："+buy1.getTag()+"阅读币");
                String jiage  = buy1.getTag().toString();
                if (jifen>=Float.parseFloat(jiage)){
                    bp.setText("立刻购买");
                }else {
                    bp.setText("充值并购买");
                }
            }
        });
        buy2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy_jiage.setText("实付："+buy2.getTag()+"阅读币");
                y_jiage.setText("原价："+buy2.getTag()+"阅读币");
                String jiage  =  buy2.getTag().toString();
                if (jifen>=Float.parseFloat(jiage)){
                    bp.setText("立刻购买");
                }else {
                    bp.setText("充值并购买");
                }
            }
        });
        buy3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy_jiage.setText("实付："+buy3.getTag()+"阅读币");
                // The original price here uses the full per-chapter rate, so the struck-through
                // text shows 500 against a paid 490.0 for price 10.
                y_jiage.setText("原价："+zj_dianjia*50+"阅读币");
                String jiage  =  buy3.getTag().toString();
                if (jifen>=Float.parseFloat(jiage)){
                    bp.setText("立刻购买");
                }else {
                    bp.setText("充值并购买");
                }
            }
        });
        buy4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy_jiage.setText("实付："+buy4.getTag()+"阅读币");
                y_jiage.setText("原价："+zj_dianjia*100+"阅读币");
                String jiage =buy4.getTag().toString();
                if (jifen>=Float.parseFloat(jiage)){
                    bp.setText("立刻购买");
                }else {
                    bp.setText("充值并购买");
                }
            }
        });
        bp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This branch depends on the exact label text set by the selection listeners; if
                // the strings stop matching, every tap goes to the purchase path.
                if (bp.getText().toString().equals("充值并购买")){
                    Intent intent = new Intent(getApplicationContext(),PayActivity.class);
                    startActivity(intent);
                }else{
                    // Each checked option overwrites buytype in turn; if none is checked, buytype
                    // keeps its previous value, or null on the first purchase.
                    if (buy1.isChecked()){
                        buytype ="1";
                    }
                    if (buy2.isChecked()){
                        buytype ="2";
                    }
                    if (buy3.isChecked()){
                        buytype ="3";
                    }
                    if (buy4.isChecked()){
                        buytype ="4";
                    }
                    // The loading dialog opened here is closed at the start of Buy_Data's
                    // onSuccess.
                    mWeiboDialog = WeiboDialogUtils.createLoadingDialog(BuyActivity.this,"数据请求中...");
                    Buy_Data(bookid, linkid,buytype);
                }
            }
        });
    }
    /**
     * The same ids are sent under different keys than in int_Data: the book id as aid and the
     * chapter id as zid.
     */
    private void Buy_Data(String bookid,String zjid,String buytype) {
        List<OkHttpUtils.Param> list = new ArrayList<>();
        Uid = PreferenceUtils.getInt("uid",0);
        list.add(new OkHttpUtils.Param("uid", ""+Uid));
        list.add(new OkHttpUtils.Param("aid", bookid));
        list.add(new OkHttpUtils.Param("zid",zjid));
        list.add(new OkHttpUtils.Param("buytype", buytype));
        OkHttpUtils.post("http://api.bookshop.example/index.php?s=/Appi/Index/buy_zj/", new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // The dialog is closed before parsing, so a malformed reply still dismisses it.
                WeiboDialogUtils.closeDialog(mWeiboDialog);
                try {
                    JSONObject json = new JSONObject(response);
                    Boolean status = json.getBoolean("status");
                    String msg = json.getString("msg");
                    if (status) {
                        Boolean ok = json.getBoolean("ok");
                        jifen = json.getInt("jifen");
                        myjifen.setText("帐户余额：" + jifen + "阅读币");
                        // When ok is true, the activity finishes whether or not isbuy holds, after
                        // toasting either the server msg or a failure text.
                        if (ok) {
                            Boolean  isbuy = json.getBoolean("isbuy");
                            if(isbuy){
                                Toast.makeText(BuyActivity.this, msg, Toast.LENGTH_LONG).show();
                            }else {
                                Toast.makeText(BuyActivity.this, "购买失败", Toast.LENGTH_LONG).show();
                            }
                            finish();
                        } else {
                            Toast.makeText(BuyActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Unlike int_Data, a false status here opens LoginActivity and leaves this
                        // activity open.
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                        Toast.makeText(BuyActivity.this, "没有登陆", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Exception e) {
            }
        }, list);
    }
    /**
     * Running int_Data here repeats the request on the first display and on every return, such as
     * coming back from PayActivity, which refreshes the balance and rebuilds the option prices and
     * listeners.
     */
    public void onResume(){
        super.onResume();
        int_Data();
    }

}
