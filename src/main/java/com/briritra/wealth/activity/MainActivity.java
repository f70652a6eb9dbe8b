/*
 * Hosts the main tabbed screen after login. onCreate starts a version check, colours the title
 * bar, adds Fragment1 to the content area and starts push. initViews requests the camera
 * permission on Android 6.0+ and sends the push token at most once per 24 hours. Other code sets
 * location and tips, then sends message 0 to mHandler to show or hide that tab's badge. Back must
 * be pressed twice within two seconds to end the process, and each resume opens JumpActivity when
 * the application holds a URL.
 */
package com.briritra.wealth.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briritra.wealth.MyApplication;
import com.briritra.wealth.R;
import com.briritra.wealth.fragment.Fragment1;
import com.briritra.wealth.fragment.Fragment2;
import com.briritra.wealth.fragment.Fragment3;
import com.briritra.wealth.fragment.Fragment4;
import com.briritra.wealth.fragment.Fragment5;
import com.briritra.wealth.model.DownloadService;
import com.briritra.wealth.model.UpdateVersion;
import com.briritra.wealth.util.HttpUtils;
import com.briritra.wealth.util.SPUtils;
import com.briritra.wxtt.Define;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class MainActivity extends FragmentActivity{
	private final String TAG = "MainActivity123";
	/**
	 * The three arrays are parallel: index i in each gives one tab's fragment class, icon and
	 * label.
	 */
	private Class[] mFragmentArray = {Fragment1.class, Fragment2.class, Fragment3.class, 
			Fragment4.class, Fragment5.class};
	private int[] mImageArray = {R.drawable.tab1_btn, R. drawable.tab2_btn, R.drawable.tab3_btn,
			R. drawable.tab4_btn, R. drawable.tab5_btn};
	private String[] mTextArray = {"首页", "发现", "红包", "邀请","我的"};

	private Context mContext = this;
	public FragmentTabHost mTabHost;
	private LayoutInflater mLayoutInflater;
	public TextView tvTitle;
	public ImageView ivTitle;
	public TextView tvTips;
	/**
	 * Index of the tab whose badge message 0 updates.
	 */
	public int location;
	/**
	 * "0" hides the badge; any other string is shown as its text.
	 */
	public String tips = "0";
	/**
	 * Starting at 0 ensures the first Back press always shows the toast, because the current time
	 * minus 0 exceeds 2000.
	 */
	private long exitTime = 0;
	private MyApplication app;
	private static final int REQUEST_CODE_CAMERA = 1001;

	/**
	 * Built during field initialization on the main thread, so the callback runs on the UI thread
	 * and can touch views.
	 */
	public Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == 0){
				// Looks up the badge inside the tab at index location each time, replacing
				// whatever tvTips held before.
				tvTips = (TextView) mTabHost.getTabWidget().getChildAt(location).findViewById(R.id.tvTips_tabItem);
				if(!tips.equals("0")){
					tvTips.setVisibility(View.VISIBLE);
					tvTips.setText(tips);
				} else {
					tvTips.setVisibility(View.GONE);
				}
				return true;
			}
			// Any message other than 0 is left to the Handler's default handling.
			return false;
		}
	});
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_shell);
		
		new UpdateVersion(this, mContext).connectToServer();
		app = (MyApplication)getApplication();
		// Must follow the assignment of app, because sendDeviceToken reads app.getUid().
		initViews();
		/** 设置title风格*/
		LinearLayout main_nav = (LinearLayout)findViewById(R.id.main_nav);
		main_nav.setBackgroundColor(Color.parseColor(Define.APP_TITLE_BG));
		tvTitle.setText(Define.APP_TITLE);
		tvTitle.setTextColor(Color.parseColor(Define.APP_TITLE_CORLOR));

		Fragment1 firstFragment = new Fragment1();
		FragmentManager fragmentManager = getSupportFragmentManager();    //碎片管理器
		FragmentTransaction transaction = fragmentManager.beginTransaction();	//开启事务
		transaction.add(R.id.realtabcontent, firstFragment);	//添加要显示的Fragment
		transaction.commit();    //提交事务

		/** 友盟推送 **/
		PushAgent.getInstance(mContext).onAppStart();
	}

	private void initViews() {
		tvTitle = (TextView) findViewById(R.id.main_tvTitle);
		ivTitle = (ImageView) findViewById(R.id.main_ivTitle);
		mLayoutInflater = LayoutInflater.from(mContext);
		// Android6.0获取相机权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(mContext,
					Manifest.permission.CAMERA)
					!= PackageManager.PERMISSION_GRANTED) {
				// 检查是否需要显示权限请求界面
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.CAMERA)) {
					// Both branches request the permission; only the rationale branch shows the
					// toast first.
					Toast.makeText(mContext, "请允许该权限", Toast.LENGTH_SHORT)
							.show();
					ActivityCompat.requestPermissions(this,
							new String[] { Manifest.permission.CAMERA },
							REQUEST_CODE_CAMERA);
				} else {
					ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, REQUEST_CODE_CAMERA);
				}
			}
		}

		sendDeviceToken();
	}
	
	@SuppressLint("InflateParams")
	private View getTabItemView(int index) {
		View view = mLayoutInflater.inflate(R.layout.main_tabitem, null);
		ImageView icon = (ImageView) view.findViewById(R.id.iv_tabItem);
		TextView text = (TextView) view.findViewById(R.id.tv_tabItem);	

		icon.setImageResource(mImageArray[index]);
		text.setText(mTextArray[index]);
		// After several tabs are built, tvTips points at the badge of the last one.
		tvTips = (TextView) view.findViewById(R.id.tvTips_tabItem);
		
		return view;
	}

	private void sendDeviceToken(){
		String token = PushAgent.getInstance(mContext).getRegistrationId();
		// With no registration id yet, tokenTime stays unchanged, so the send is tried again next
		// time.
		if(TextUtils.isEmpty(token))
			return;
		final String uid = app.getUid();
		final long currentTime = System.currentTimeMillis();
		// Defaults to 0, so the first run always sends.
		long saveTime = (Long)SPUtils.get(mContext, "tokenTime", (long)0);
		// 24*60*60*1000 = 86,400,000 ms; saved at 1,000,000 and now 87,500,000 gives 86,500,000,
		// which is greater, so the token is sent.
		if(currentTime - saveTime > 24 * 60 * 60 * 1000){
			final String path = Define.TOKEN_URL;
			final String data = "uid="+uid+"&clientType=1&devToken="+token;
			try {
				// Waits 2000 ms on the UI handler, then does the POST on a new thread; onDestroy
				// removes the runnable if it is still pending.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						new Thread(){
							public void run() {
								HttpUtils.requestByPost(path, data);
							};
						}.start();
					}
				}, 2000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			//保存时间
			SPUtils.put(mContext, "tokenTime", currentTime);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void exit() {
		// App终结，退出进程
		if (System.currentTimeMillis() - exitTime > 2000) {
			Toast.makeText(mContext, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			Intent intent = new Intent(this, DownloadService.class);
			stopService(intent);
			finish();
			// Ends the whole process after the service is stopped and the activity is finished.
			System.exit(0);
		}
	}
	
	@Override
	public void onResume() {
		MobclickAgent.onResume(mContext);
		String result = app.getUrl();
		// Whenever getUrl is non-empty on resume, the URL is passed to JumpActivity as the "url"
		// extra.
		if(!"".equals(result)){
			Intent intent = new Intent(mContext, JumpActivity.class);
			intent.putExtra("url", result);
	        startActivity(intent);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPause(mContext);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		mHandler.removeMessages(0);        
		// A null token clears every pending message and runnable, including a token post not yet
		// run.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
