/*
 * Hosts four bottom tabs, each backed by a fragment that is created on first use, kept in one
 * container, and swapped by hiding the current fragment and adding or showing the next. The fourth
 * tab checks for a stored user id and opens the login screen when none is found. On creation it
 * also starts a version check: an OkHttp call off the main thread parses the server reply into
 * fields, then posts to a main-thread Handler that passes them to UpdateAppUtils. A broadcast
 * receiver and an EventBus subscription are registered during creation and released in onDestroy.
 */
package com.briritra.bookmarket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briritra.bookmarket.LoginUtils.LoginActivity;
import com.briritra.bookmarket.PayUtils.BuyActivity;
import com.briritra.bookmarket.Utils.EventMessage;
import com.briritra.bookmarket.Utils.PreferenceUtils;
import com.briritra.bookmarket.Utils.T;
import com.briritra.bookmarket.Utils.UpdateAppUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    private FrameLayout fl_fragment;
    private LinearLayout llTab1,llTab2,llTab3,llTab4;
    private ImageView iv1,iv2,iv3,iv4;
    private TextView tv1,tv2,tv3,tv4;
    /**
     * Index i in both lists matches tab i (0 to 3); inint fills them and changePageSelect walks
     * them in step.
     */
    private List<ImageView> iv_list;
    private List<TextView> tv_list;
    private HomeFragment fragment1;

    private Book_Fragment fragment2;
    private Vip_Fragment fragment3;
    private MyFragment fragment4;
    private ImageView seachimages;
    private MsgReceiver msgReceiver;
    private int Uid;
    /**
     * Static reference to the most recently created instance, set in onCreate.
     */
    public static MainActivity instance;
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * What codes for messages posted to handler by the version-check callbacks.
     */
    public static final int SHOW_UPDATE_DIALOG = 0;
    public static final int SHOW_ERROR = 1;
    private String url;
    private String Updata_url;//App下载地址
    private int Version_no;//版本号
    private String Version_name;//版本名
    private String up_info;//版本更新信息
    private String apk_url;//安装包url
    private int Forced;//强制更新标志
    /**
     * Set only from type-18 EventBus messages in onExitappEvent.
     */
    private boolean IsDownLoad = false;//是否正在下载标志位


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The server reply arrives asynchronously and is handled on the main thread after onCreate
        // returns, so views found below are already set by then.
        StartUpdata();//启动APP自动更新
        instance = this;
        fl_fragment = (FrameLayout) findViewById(R.id.fl_fragment);
        iv1 = (ImageView) findViewById(R.id.iv1);
        iv2 = (ImageView) findViewById(R.id.iv2);
        iv3 = (ImageView) findViewById(R.id.iv3);
        iv4 = (ImageView) findViewById(R.id.iv4);
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);
        tv4 = (TextView) findViewById(R.id.tv4);
        llTab1 = (LinearLayout) findViewById(R.id.ll_tab1);
        llTab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Created on first tap only; later taps reuse the same instance, so its state
                // survives tab switches.
                if (fragment1 == null) {
                    fragment1 = HomeFragment.newInstance();
                }
                    changePageSelect(0);
                    switchFragment(fragment_now, fragment1);
            }
        });
        llTab2 = (LinearLayout) findViewById(R.id.ll_tab2);
        llTab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment2 == null) {
                    fragment2 = Book_Fragment.newInstance();
                }
                    changePageSelect(1);
                    switchFragment(fragment_now, fragment2);
            }
        });
        llTab3 = (LinearLayout) findViewById(R.id.ll_tab3);
        llTab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment3 == null) {
                    fragment3 = Vip_Fragment.newInstance();
                }
                    changePageSelect(2);
                    switchFragment(fragment_now, fragment3);
            }
        });
        llTab4 = (LinearLayout) findViewById(R.id.ll_tab4);
        llTab4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-read on every tap so a login or logout since the last tap is seen; 0, the
                // default when nothing is stored, opens LoginActivity and leaves the current tab
                // selected.
                Uid = PreferenceUtils.getInt("uid",0);
                Log.e("用户ID",""+Uid);
                if(Uid == 0 ) {
                    Intent intent = new Intent(getApplication(), LoginActivity.class);
                    startActivity(intent);
                }else{
                    if (fragment4 == null) {
                        fragment4 = MyFragment.newInstance();
                    }
                    changePageSelect(3);
                    switchFragment(fragment_now, fragment4);
                }
            }
        });

        //注册广播接收者
        msgReceiver=new MsgReceiver();
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("com.briritra.broad.pay");
        // Registered against this activity, so it must be unregistered in onDestroy.
        registerReceiver(msgReceiver,intentFilter);

        // Must run after the views above are found, because it builds the lists from iv1 to tv4
        // and shows the Home tab.
        inint();
    }

    private void inint() {
        iv_list = new ArrayList<>();
        tv_list = new ArrayList<>();
        iv_list.add(iv1);
        iv_list.add(iv2);
        iv_list.add(iv3);
        iv_list.add(iv4);
        tv_list.add(tv1);
        tv_list.add(tv2);
        tv_list.add(tv3);
        tv_list.add(tv4);

        if (fragment1 == null) {
            fragment1 = HomeFragment.newInstance();
        }
        changePageSelect(0);
        switchFragment(fragment_now, fragment1);
    }

    /**
     * Marks one tab as selected by disabling its icon and coloring its label colorPrimary, and
     * resets every other tab to enabled with color_Ccc; e.g. position 2 disables iv3 and colors
     * tv3, while the other three tabs are reset. position must be 0 to 3 and the lists must
     * already be filled by inint.
     */
    public void changePageSelect(int position){
        for (int i = 0 ; i < iv_list.size() ;i++){
            if (position == i){
                iv_list.get(i).setEnabled(false);
                tv_list.get(i).setTextColor(getResources().getColor(R.color.colorPrimary));//状态变化
            }else {
                iv_list.get(i).setEnabled(true);
                tv_list.get(i).setTextColor(getResources().getColor(R.color.color_Ccc));//状态变化
            }
        }
    }
    /**
     * Null until the first switchFragment call, which then only adds and shows the first fragment.
     */
    private Fragment fragment_now = null;

    /**
     * 切换Fragment，如果没有被add则add，否则只hide/show
     */
    public void switchFragment(Fragment fromFragment, Fragment nextFragment) {
        if (nextFragment == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // 先判断是否被add-否
        if (!nextFragment.isAdded()) {
            // 隐藏当前的fragment
            if (fromFragment == null) {
                transaction.add(R.id.fl_fragment, nextFragment)
                        .show(nextFragment)
                        .commit();
            } else {
                transaction.hide(fromFragment)
                        .add(R.id.fl_fragment, nextFragment)
                        .show(nextFragment)
                        .commitAllowingStateLoss();

            }
        } else {
            // 隐藏当前的fragment，显示下一个
            if (fromFragment == null) {
                transaction.add(R.id.fl_fragment, nextFragment)
                        .show(nextFragment)
                        .commit();
            } else {
                transaction.hide(fromFragment)
                        .show(nextFragment)
                        .commitAllowingStateLoss();
            }
        }
        // Recorded as the fragment to hide on the next switch.
        fragment_now = nextFragment;   //已经添加过了，下次直接show出来即可了
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExitappEvent(EventMessage message) {
        // Type 17 only shows a short toast; type 18 copies the download state carried by the
        // message.
        if (message.getMessageType() == 17) {
            T.shortToast(this, "去处理退出app的方法");
        } else if (message.getMessageType() == 18) {
            //app正在下载，不在通知检测
            IsDownLoad = message.isDownLoading();
        }

    }

    /**
     * 开启APP自动更新
     */
    public void StartUpdata() {
        url = "https://api.example/index.php?s=/Appi/Index/ver";//首先获取网络端版本号以及安装包位置，然后启动更新
        // StartUpdata also runs again from onActivityResult, and EventBus throws if the same
        // subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The thread only enqueues the call; OkHttp runs it on its own threads, so both callbacks
        // run off the main thread and must go through handler to touch the UI.
        new Thread(new CheckServerVersion()).start();
    }

    /**
     * 获取网络服务器端APP版本号线程
     */
    private class CheckServerVersion implements Runnable {
        @Override
        public void run() {
            OkHttpClient okHttpClient = new OkHttpClient();
            final Request request = new Request.Builder().url(url).get().build();
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    Message msg = Message.obtain();
                    msg.what = SHOW_ERROR;
                    msg.obj = "网络异常！请检查网络连接状况及设置信息";
                    // A network failure ends in a long toast and no update dialog.
                    handler.sendMessage(msg);
                    return;
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        Log.d(TAG, "访问接口成功");
                        // The body can be read only once, so it is kept in resultData for logging
                        // and parsing.
                        final String resultData = response.body().string();
                        Log.d(TAG, "获取服务器端版本号json=   " + resultData);//成功，服务器端版本号获取成功 json数据
                        try {
                            JSONObject jsonObject = new JSONObject(resultData);
                            // Reads keys "C", "D" and "V"; a missing key raises JSONException,
                            // which is only logged, so no dialog appears.
                            String versionno = jsonObject.getString("C");
                            apk_url = jsonObject.getString("D");
                            Version_name = jsonObject.getString("V");
                            up_info = "检测APP有新的版本，是否更新APP";
                            // Fixed at 0, so getData always passes false for Forced == 1.
                            Forced = 0;//0为不强制更新
                            Version_no = Integer.parseInt(versionno);
                            Message msg = Message.obtain();
                            msg.what = SHOW_UPDATE_DIALOG;
                            // The fields are assigned before the message is sent, so getData on
                            // the main thread reads the values from this reply.
                            handler.sendMessage(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        // A non-2xx reply is only logged; the user sees nothing.
                        Log.d(TAG, "访问接口失败");
                        return;
                    }
                }
            });
        }
    }

    /**
     * 处理子线程发过来的消息，展示提示框
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_UPDATE_DIALOG:  //弹出对话框提示用户更新
                    getData();

                    break;
                case SHOW_ERROR:
                    Toast.makeText(MainActivity.this, msg.obj + "", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };
    private void getData() {
        // Passes the values parsed in onResponse; the forced flag is Forced == 1 and the last
        // argument is true.
        UpdateAppUtils.UpdateApp(this, null,  Version_no,Version_name, up_info, apk_url, Forced == 1, true);
    }

    /**
     * 从权限设置页返回后重新检测更新
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the storage-permission settings screen with this request code restarts
        // the whole check.
        if (requestCode == UpdateAppUtils.REQUEST_PERMISSION_SDCARD_SETTING) {
            StartUpdata();
        }
    }



    /**
     * 登录成功切换到‘我的’
     */
    public void login_ok() {

        // Same steps as the fourth tab's click, minus the uid check.
        if (fragment4 == null) {
            fragment4 = MyFragment.newInstance();
        }
        changePageSelect(3);
        switchFragment(fragment_now, fragment4);
    }

    /**
     * 退出登录切换到‘首页’
     */
    public void login_out() {

        // Same steps as the first tab's click, used to return to Home.
        if (fragment1 == null) {
            fragment1 = HomeFragment.newInstance();
        }
        changePageSelect(0);
        switchFragment(fragment_now, fragment1);
    }


    /**
     * 处理请求动态权限返回结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded so UpdateAppUtils can continue its own flow.
        UpdateAppUtils.onActRequestPermissionsResult(requestCode, permissions, grantResults, this,null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so the analytics session brackets the time in the foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public class MsgReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Read fresh on each broadcast; a value above 0 counts as logged in.
        Uid = PreferenceUtils.getInt("uid",0);
        if(Uid > 0 ) {
            String bookid=intent.getStringExtra("bookid");
            String linkid=intent.getStringExtra("linkid");

            // bookid and linkid are forwarded as given; a broadcast without them yields null
            // extras.
            Intent mintent=new Intent(getApplicationContext(), BuyActivity.class);
            mintent.putExtra("bookid",bookid);
            mintent.putExtra("linkid",linkid);

            startActivity(mintent);
        }else {
            Intent mintent=new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(mintent);
        }}
    }

    /**
     * 解除绑定发放EventBus
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both registrations from onCreate are released here, so later events and broadcasts do
        // not reach a destroyed activity.
        EventBus.getDefault().unregister(this);
        unregisterReceiver(msgReceiver);
        Log.d(getClass().getSimpleName(), "onDestroy");
    }
}
