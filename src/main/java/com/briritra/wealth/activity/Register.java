/*
 * Signs up a new account by phone number. A picture code drawn locally by CodeUtils must match the
 * user's entry before either an SMS code request or the registration submit goes out. A valid SMS
 * request starts a 60-second countdown on the code button and posts the number from a worker
 * thread. Registration posts the username, password, SMS code and invite code from another worker
 * thread. Each JSON reply is handled back on the UI thread, and on code "1" the login data is
 * stored, the cookie synced and MainActivity opened.
 */
package com.briritra.wealth.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.briritra.wealth.MyApplication;
import com.briritra.wealth.R;
import com.briritra.wealth.util.CodeUtils;
import com.briritra.wealth.util.HttpUtils;
import com.briritra.wealth.util.SPUtils;
import com.briritra.wxtt.Define;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 注册功能实现类
 */
public class Register extends Activity implements View.OnClickListener {

	/**
	 * Bound once in initViews; ed_imageCode holds the user's copy of the picture code shown in
	 * iv_showCode.
	 */
	private EditText ed_username, ed_vcode, ed_password, ed_confirmPassword,
			ed_inviteCode, ed_imageCode;
	private Button btn_code;
	private ImageView iv_showCode;
	/**
	 * Written by onClick on the UI thread just before a worker thread starts, then read by
	 * sendVerificationCode or registerByPost; Thread.start guarantees the worker sees these
	 * writes.
	 */
	private String username, vcode, password, inviteCode;
	/**
	 * The activity itself, used for toasts, preferences, the Umeng calls and the intent to
	 * MainActivity.
	 */
	private Context mContext = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initViews();
		PushAgent.getInstance(mContext).onAppStart();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		Button btn_back = (Button) findViewById(R.id.register_btnBack);
		btn_code = (Button) findViewById(R.id.register_btnCode);
		Button btn_register = (Button) findViewById(R.id.register_btn);
		ed_username = (EditText) findViewById(R.id.register_edPhone);
		ed_imageCode = (EditText) findViewById(R.id.register_edImageCode);
		ed_vcode = (EditText) findViewById(R.id.register_edConfirmCode);
		ed_password = (EditText) findViewById(R.id.register_edPassword);
		ed_confirmPassword = (EditText) findViewById(R.id.register_edConfirmPassword);
		ed_inviteCode = (EditText) findViewById(R.id.register_edInvite);
		iv_showCode = (ImageView) findViewById(R.id.register_ivShowCode);
		// Draws the first picture code; each later redraw replaces the text that getCode returns
		// in onClick.
		iv_showCode.setImageBitmap(CodeUtils.getInstance().createBitmap());
		btn_back.setOnClickListener(this);
		btn_code.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		iv_showCode.setOnClickListener(this);
	}

	/**
	 * 点击事件回调
	 */
	@Override
	public void onClick(View v) {
		// Fetched fresh in each branch, so it always compares against the picture currently
		// displayed.
		String code;
		switch (v.getId()) {
			case R.id.register_btnBack :
				finish();
				break;
			case R.id.register_btnCode :
				// 从界面获取手机号码
				username = ed_username.getText().toString();
				String yanzhengma = ed_imageCode.getText().toString();
				code = CodeUtils.getInstance().getCode();
				// Only the length is tested, so any 11-character string passes on to the server.
				if (username.length() != 11) {
					Toast.makeText(mContext, "请输入正确的手机号码",
							Toast.LENGTH_SHORT).show();
				} else if (!code.equalsIgnoreCase(yanzhengma)) {
					Toast.makeText(mContext, "图片验证码输入错误",
							Toast.LENGTH_SHORT).show();
					// 如果输入错误，重新生成验证码
					iv_showCode.setImageBitmap(CodeUtils.getInstance()
							.createBitmap());
				} else {
					// 声明倒计时对象
					new TimeCount(60000, 1000).start();
					// 开启线程获取验证码
					new Thread(new Runnable() {

						@Override
						public void run() {
							sendVerificationCode();
						}
					}).start();
				}
				break;
			case R.id.register_btn :
				username = ed_username.getText().toString();
				vcode = ed_vcode.getText().toString();
				password = ed_password.getText().toString();
				String confirmPassword = ed_confirmPassword.getText()
						.toString();
				inviteCode = ed_inviteCode.getText().toString();
				String yzm = ed_imageCode.getText().toString();
				code = CodeUtils.getInstance().getCode();
				// Checks run in order and the first failure shows its toast and stops; nothing is
				// sent unless all pass.
				if (username.length() != 11) {
					Toast.makeText(mContext, "请输入正确的手机号码",
							Toast.LENGTH_SHORT).show();
				} else if (!code.equalsIgnoreCase(yzm)) {
					Toast.makeText(mContext, "您输入的图片验证码不正确",
							Toast.LENGTH_SHORT).show();
					// A wrong entry replaces the picture, so the next attempt must read a new
					// code.
					iv_showCode.setImageBitmap(CodeUtils.getInstance()
							.createBitmap());
				} else if (vcode.length() != 4) {
					Toast.makeText(mContext, "您输入的短信验证码不正确",
							Toast.LENGTH_SHORT).show();
				} else if (password.length() == 0) {
					Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_SHORT)
							.show();
				} else if (!password.equals(confirmPassword)) {
					Toast.makeText(mContext, "两次输入的密码不一致",
							Toast.LENGTH_SHORT).show();
				} else {
					new Thread(new Runnable() {

						@Override
						public void run() {
							registerByPost();
						}
					}).start();

				}
				break;
			case R.id.register_ivShowCode :
				iv_showCode.setImageBitmap(CodeUtils.getInstance()
						.createBitmap());
				break;
			default :
				break;
		}
	}

	/**
	 * 发送短信验证
	 */
	private void sendVerificationCode() {
		// The number is URL-encoded into a form body, e.g. "mob=13800138000".
		String dataStr = "mob=" + encode(username);
		// 返回数据
		final String result = HttpUtils.requestByPost(Define.GETSMS_URL, dataStr);
		// An empty or null result counts as a failed request; toasts must be shown on the UI
		// thread, hence runOnUiThread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (TextUtils.isEmpty(result)) {
					Toast.makeText(mContext, "数据请求失败", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					JSONObject json = new JSONObject(result);
					// The server's msg is shown as is; a reply that is not JSON or lacks msg is
					// only printed.
					String msg = json.getString("msg");
					Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 开始执行用户注册操作
	private void registerByPost() {
		// Form body of four URL-encoded fields; an empty invite code is sent as "puid=".
		String dataStr = "username=" + encode(username) + "&password=" + encode(password)
				+ "&vcode=" + encode(vcode) + "&puid=" + encode(inviteCode);

		final String result = HttpUtils.requestByPost(Define.REG_URL, dataStr);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (TextUtils.isEmpty(result)) {
					Toast.makeText(mContext, "数据请求失败", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				try {
					JSONObject json = new JSONObject(result);
					String msg = json.getString("msg");
					String code = json.getString("code");
					Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
					// Only code "1" counts as success; any other code just shows msg and leaves
					// the form open for another try.
					if ("1".equals(code)) {
						// Result code 1 tells the activity that started this one that registration
						// succeeded.
						setResult(1, new Intent());
						String cookie = json.getString("cookiekey");
						// 保存用户信息
						String uid = json.getJSONObject("uinfo").getString("id");
						// The same four values go to the application object for this run and
						// through SPUtils under the keys username, password, uid and cookie.
						MyApplication app = (MyApplication) getApplication();
						app.setCookie(cookie);
						app.setUsername(username);
						app.setPassword(password);
						app.setUid(uid);
						SPUtils.put(mContext, "username", username);
						SPUtils.put(mContext, "password", password);
						SPUtils.put(mContext, "uid", uid);
						SPUtils.put(mContext, "cookie", cookie);
						// 同步cookie
						HttpUtils.syncCookie(cookie);
						Intent intent = new Intent(mContext, MainActivity.class);
						startActivity(intent);
						// Slide animations for the switch; finish removes this screen from the
						// back stack.
						overridePendingTransition(R.anim.slide_right,
								R.anim.slide_left);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			};
		});
	}

	/**
	 * UTF-8 is a charset every Java platform must support, so the exception branch is not reached
	 * in practice.
	 */
	static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 计时器
	 */
	class TimeCount extends CountDownTimer {
		private TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Re-enables the button once the 60 seconds have run out.
			btn_code.setClickable(true);
			btn_code.setText("获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_code.setClickable(false);
			// Integer division drops the fraction, e.g. 42300 ms left shows "(42)".
			btn_code.setText("再次获取验证码(" + millisUntilFinished / 1000 + ")");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking needs onResume and onPause paired in every activity.
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}

}
