/*
 * Runs a top-up screen: the user taps an amount tile, picks WeChat or Alipay in a bottom dialog,
 * and the code posts an order to the server, then asks the server for signed payment data and
 * hands it to the chosen SDK. Control flows tile click → Pay_Alert → Make_Order →
 * Weixin_getPrePayOrder or Alipay_getPrePayOrder, picked by the server's returned type. Alipay
 * results come back from a worker thread through mHandler. WeChat completion is seen through the
 * shared preference flag "weixinpay", which onCreate resets and onResume checks. Either success
 * path waits 3000 ms on a loading dialog before message 1 finishes the activity.
 */
package com.briritra.bookmarket.PayUtils;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.briritra.bookmarket.LoginUtils.LoginActivity;
import com.briritra.bookmarket.R;
import com.briritra.bookmarket.Utils.OkHttpUtils;
import com.briritra.bookmarket.Utils.PreferenceUtils;
import com.briritra.bookmarket.WeiboDialogUtils;
import com.briritra.wealth.MyApplication;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends AppCompatActivity {
    /**
     * WeChat API handle, created and registered in onCreate; Weixin_getPrePayOrder sends the pay
     * request through it.
     */
    private IWXAPI api = null;
    /**
     * User id from preferences; a value of 0 or below counts as not logged in, and Make_Order
     * reads it again so a login finished meanwhile is used.
     */
    private int Uid;
    private static final int SDK_AUTH_FLAG = 2;
    /**
     * Message code for Alipay results, kept apart from code 1, which means the post-payment wait
     * is over.
     */
    private static final int SDK_PAY_FLAG = 3;
    /**
     * Built with no Looper while the activity is constructed, so it binds to the main thread and
     * handleMessage can show toasts and dialogs for results posted from the Alipay worker thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://数据同步完成
                    WeiboDialogUtils.closeDialog(mDialog);
                    WeiboDialogUtils.closeDialog(mWeiboDialog);
                    // Reached only through the delayed message 1 sent by onResume or the Alipay
                    // success branch.
                    Toast.makeText(PayActivity.this, "充值成功！", Toast.LENGTH_LONG).show();
                    finish();
                    break;
                case SDK_PAY_FLAG://支付宝支付结果
                    // msg.obj is the Map returned by payV2 on the worker thread.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    Log.i("Pay","Pay:"+resultInfo);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Stored in mWeiboDialog so case 1 can close it when message 1 arrives
                        // 3000 ms later.
                        mWeiboDialog = WeiboDialogUtils.createLoadingDialog(PayActivity.this, "数据同步中...");
                        mHandler.sendEmptyMessageDelayed(1, 3000);

                    } else {
                        // Any status other than the success code, a cancel included, ends the
                        // screen.
                        Toast.makeText(PayActivity.this, "充值失败！", Toast.LENGTH_LONG).show();
                        finish();
                    }
                    break;
            }
        }
    };

    /**
     * Loading dialog shared by onResume and the Alipay success branch; case 1 closes it.
     */
    private Dialog mWeiboDialog;
    private Dialog mDialog;
    //创建返回按钮
    private ImageView creturn;
    private LinearLayout pp1;
    private LinearLayout pp2;
    private LinearLayout p1;
    private LinearLayout p2;
    private LinearLayout p3;
    private LinearLayout p4;
    //创建支付方式选择
    private RadioButton pay_weixin;
    private RadioButton pay_alipay;
    private RadioGroup radioGroup;
    private String pay_type;

    //微信支付返回后检查支付标志并同步
    @Override
    public void onResume(){
        // Also runs when the user comes back from the WeChat app after a payment.
        super.onResume();
        //判断是否支付
        if (PreferenceUtils.getString("weixinpay","").equals("ok")){
            // Flag goes back to "no" before the wait starts, so a later resume does not run the
            // sync a second time.
            PreferenceUtils.setString("weixinpay","no");
            mWeiboDialog = WeiboDialogUtils.createLoadingDialog(this, "数据同步中...");
            mHandler.sendEmptyMessageDelayed(1, 3000);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        // 重置微信支付完成标志
        PreferenceUtils.setString("weixinpay","no");

        //获取登录信息,判断是否已经登录
        Uid = PreferenceUtils.getInt("uid",0);
        // Opens the login screen without finishing this one, so the page stays underneath it.
        if (Uid<=0){
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        }

        //微信支付参数
        api = WXAPIFactory.createWXAPI(MyApplication.getInstance(), "YOUR_WECHAT_APP_ID", false);
        //微信支付注册app
        api.registerApp("YOUR_WECHAT_APP_ID");

        //返回键
        creturn = (ImageView) findViewById(R.id.creturn);
        creturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pp1 = (LinearLayout) findViewById(R.id.pp1);
        pp1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tile passes the shown amount and a tier code that becomes the order's type
                // parameter; here 3 yuan with tier "0", and the other tiles follow up to 200 yuan
                // with tier "5".
                Pay_Alert("3","0");
            }
        });

        pp2 = (LinearLayout) findViewById(R.id.pp2);
        pp2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pay_Alert("6","1");
            }
        });

        p1 = (LinearLayout) findViewById(R.id.p1);
        p1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pay_Alert("10","2");
            }
        });

        p2 = (LinearLayout) findViewById(R.id.p2);
        p2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pay_Alert("30","3");
            }
        });

        p3 = (LinearLayout) findViewById(R.id.p3);
        p3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pay_Alert("100","4");
            }
        });

        p4 = (LinearLayout) findViewById(R.id.p4);
        p4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pay_Alert("200","5");
            }
        });
    }

    //点击充值金额后弹出支付框
    private void Pay_Alert(final String money, final String type){
        // Builds a fresh dialog on every tap; the radio button fields are overwritten each time,
        // so the pay button's listener reads the buttons of the dialog now showing.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = View.inflate(this, R.layout.my_alter_dialog_setpay, null);
        TextView pmoney = (TextView) v.findViewById(R.id.pmoney);
        pmoney.setText("￥ "+money);
        Button bc = (Button) v.findViewById(R.id.bc); //取消按钮
        Button bp = (Button) v.findViewById(R.id.bp); //支付按钮
        pay_weixin = (RadioButton) v.findViewById(R.id.pay_weixin);
        pay_alipay = (RadioButton) v.findViewById(R.id.pay_alipay);
        radioGroup = (RadioGroup) v.findViewById(R.id.radioGroup);
        builder.setTitle("确认支付").setView(v).create();
        final AlertDialog show = builder.show();
        // Window attributes are changed after show(), placing the dialog at the bottom with the
        // full screen width in pixels.
        show.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = show.getWindow().getAttributes();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        layoutParams.width = width;
        show.getWindow().setAttributes(layoutParams);
        bc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show.dismiss();
            }
        });
        pay_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        bp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WeChat sends payment code "2" and Alipay "3"; if neither button is checked, the
                // tap does nothing and the dialog stays open.
                if (pay_weixin.isChecked()){
                    pay_type = pay_weixin.getTag().toString();
                    Make_Order("2",money,type);
                }
                if (pay_alipay.isChecked()){
                    pay_type = pay_alipay.getTag().toString();
                    Make_Order("3",money,type);
                }
            }
        });
    }

    //生成订单
    private void Make_Order(final String payType, final String money, final String type){
        // Posts uid, order name, amount, payment code and tier; the server's reply, not the local
        // choice, decides which SDK route runs next.
        final List<OkHttpUtils.Param> Order = new ArrayList<OkHttpUtils.Param>();
        Uid = PreferenceUtils.getInt("uid",0);
        // For money "10" the name becomes 阅读币10元.
        String ordername = "阅读币" + money + "元";
        Order.add(new OkHttpUtils.Param("uid",""+Uid));
        Order.add(new OkHttpUtils.Param("ordername",ordername));
        Order.add(new OkHttpUtils.Param("money",money));
        Order.add(new OkHttpUtils.Param("z_type",payType));
        Order.add(new OkHttpUtils.Param("type",type));
        OkHttpUtils.post("http://api.paysite.example/index.php?s=/Appi/Index/dopay_ok/", new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject Result = new JSONObject(response);
                    int code = Result.getInt("code");
                    String msg = Result.getString("msg");
                    // Code 1 means the order was made; other codes show the server's msg text.
                    if (code == 1){
                        String type = Result.getString("type");
                        String ordernum = Result.getString("ordernum");
                        String money = Result.getString("money");
                        String tit = Result.getString("tit");
                        // A type other than WXPAY or ALIPAY matches neither branch, so nothing
                        // further happens.
                        if (type.equals("WXPAY")){
                            Weixin_getPrePayOrder(type,ordernum,money,tit);
                        }
                        if (type.equals("ALIPAY")){
                            Alipay_getPrePayOrder(type,ordernum,money,tit);
                        }
                    }else {
                        Toast.makeText(PayActivity.this,msg,Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A reply missing any of these keys lands here and only prints a stack trace;
                    // the user sees no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        },Order);
    }

    //获取支付宝客户端支付信息(通过服务器)
    private void Alipay_getPrePayOrder(String type,String order,String money,String tit) {
        // Asks the server for the signed Alipay order string; s equal to 1 puts that string in v,
        // otherwise v holds a message to show.
        final List<OkHttpUtils.Param> Alipay = new ArrayList<OkHttpUtils.Param>();
        String ordername = "阅读币" + money + "元";
        Alipay.add(new OkHttpUtils.Param("type",type));
        Alipay.add(new OkHttpUtils.Param("order",order));
        Alipay.add(new OkHttpUtils.Param("money",money));
        Alipay.add(new OkHttpUtils.Param("tit",tit));
        OkHttpUtils.post("http://api.paysite.example/appapi/pay/apppay.php", new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject Result = new JSONObject(response);
                    int s = Result.getInt("s");
                    if (s == 1){
                        final String orderInfo = Result.getString("v");
                        // payV2 waits until the Alipay flow ends, so it runs on a new thread and
                        // the result returns through mHandler as SDK_PAY_FLAG.
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(PayActivity.this);
                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();

                    }else {
                        String msg = Result.getString("v");
                        Toast.makeText(PayActivity.this,msg,Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Network failures show a generic request error and leave the screen open.
                Toast.makeText(PayActivity.this,"请求错误",Toast.LENGTH_LONG).show();
            }
        },Alipay);
    }

    //请求服务器，获取 prepayId 等参数
    private void Weixin_getPrePayOrder(String type, String order, String money, String tit) {
        // Same endpoint as the Alipay request; the type parameter tells the server which signed
        // data to return.
        String url = "http://api.paysite.example/appapi/pay/apppay.php";
        final List<OkHttpUtils.Param> getPrePayOrder = new ArrayList<OkHttpUtils.Param>();
        String ordername = "阅读币" + money + "元";
        getPrePayOrder.add(new OkHttpUtils.Param("type",type));
        getPrePayOrder.add(new OkHttpUtils.Param("order",order));
        getPrePayOrder.add(new OkHttpUtils.Param("money",money));
        getPrePayOrder.add(new OkHttpUtils.Param("tit",tit));
        OkHttpUtils.post(url, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject Result = new JSONObject(response);
                    int s = Result.getInt("s");
                    if (s == 1){
                        // v arrives as a JSON string, not a nested object, so it is parsed a
                        // second time.
                        JSONObject v = new JSONObject(Result.getString("v"));
                        String appid = v.getString("appid");
                        String noncestr = v.getString("noncestr");
                        String pagkage = v.getString("package");
                        String partnerid = v.getString("partnerid");
                        String prepayid = v.getString("prepayid");
                        String timestamp = v.getString("timestamp");
                        String sign = v.getString("sign");

                        // Each value from the server is copied into the matching PayReq field
                        // unchanged; the signature covers these values, so none may be altered
                        // here.
                        PayReq payReq = new PayReq();
                        payReq.appId = appid;
                        payReq.partnerId = partnerid;
                        payReq.prepayId = prepayid;
                        payReq.packageValue = pagkage;
                        payReq.nonceStr = noncestr;
                        payReq.timeStamp = timestamp;
                        payReq.sign= sign;
                        // sendReq returns at once; the outcome is only picked up later in onResume
                        // through the weixinpay flag.
                        api.sendReq(payReq);
                    }else {
                        String msg = Result.getString("v");
                        Toast.makeText(PayActivity.this,msg,Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                Toast.makeText(PayActivity.this,"请求错误",Toast.LENGTH_LONG).show();
            }
        },getPrePayOrder);
    }
}
