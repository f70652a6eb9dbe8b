/*
 * Requests a password reset for an account identified by phone number. The same locally drawn
 * picture code gates both sending an SMS code and submitting the reset. A valid SMS request starts
 * a 60-second countdown on the code button and posts the number from a worker thread. The submit
 * posts the phone number and SMS code from another worker thread, and the screen closes only when
 * the JSON reply has code "1".
 */
package com.briritra.wealth.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.briritra.wealth.R;
import com.briritra.wealth.util.CodeUtils;
import com.briritra.wealth.util.HttpUtils;
import com.briritra.wxtt.Define;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 重置密码界面实现类
 */
public class Retrieve extends Activity implements View.OnClickListener {

	/**
	 * The activity itself, used for toasts and the Umeng calls.
	 */
	private Context mContext = this;
	private EditText ed_code, ed_phone, ed_imageCode;
	private Button btn_code;
	private ImageView iv_showCode;
	/**
	 * Filled in onClick on the UI thread right before a worker thread starts, then read by
	 * sendVerificationCode or retrievePassword.
	 */
	private String userName, vcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve);
		initViews();
		PushAgent.getInstance(mContext).onAppStart();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		Button btn_back = (Button) findViewById(R.id.retrieve_btnBack);
		btn_code = (Button) findViewById(R.id.retrieve_btnCode);
		Button btn_retrieve = (Button) findViewById(R.id.retrieve_btn);
		ed_phone = (EditText) findViewById(R.id.retrieve_edPhone);
		ed_imageCode = (EditText) findViewById(R.id.retrieve_edImageCode);
		ed_code = (EditText) findViewById(R.id.retrieve_edConfirmCode);
		iv_showCode = (ImageView) findViewById(R.id.retrieve_ivShowCode);
		// Draws the first picture code, which getCode later returns for comparison.
		iv_showCode.setImageBitmap(CodeUtils.getInstance().createBitmap());
		btn_back.setOnClickListener(this);
		btn_code.setOnClickListener(this);
		btn_retrieve.setOnClickListener(this);
		iv_showCode.setOnClickListener(this);
	}

	/**
	 * 点击事件回调
	 */
	@Override
	public void onClick(View v) {
		String code;
		// Clicks on any other view fall through the switch and do nothing.
		switch (v.getId()) {
		
		case R.id.retrieve_ivShowCode: // 点击图形验证码重新生成
			iv_showCode.setImageBitmap(CodeUtils.getInstance().createBitmap());
			break;
		case R.id.retrieve_btnBack: // 关闭当前页面
			finish();
			break;
		case R.id.retrieve_btnCode: // 获取短信验证码
			// 获取手机号码
			userName = ed_phone.getText().toString();
			String yanzhengma = ed_imageCode.getText().toString();
			code = CodeUtils.getInstance().getCode();
			// Only the length is tested; any 11-character input is accepted.
			if (userName.length() != 11) {
				Toast.makeText(mContext, "请输入正确的手机号码",
						Toast.LENGTH_SHORT).show();
			} else if (!code.equalsIgnoreCase(yanzhengma)) {
				Toast.makeText(mContext, "图片验证码输入错误", Toast.LENGTH_SHORT)
						.show();
				iv_showCode.setImageBitmap(CodeUtils.getInstance()
						.createBitmap());

			} else {
				// 声明计时器对象
				new TimeCount(60000, 1000).start();
				// The countdown just started keeps this button disabled for 60 seconds; the
				// request runs on a worker thread because network calls are barred on the main
				// thread.
				new Thread(new Runnable() {

					@Override
					public void run() {
						sendVerificationCode();
					}
				}).start();
			}
			break;
		case R.id.retrieve_btn: // 提交操作
			userName = ed_phone.getText().toString();
			vcode = ed_code.getText().toString();
			// 获取界面输入的图形验证码
			String tuxingma = ed_imageCode.getText().toString();
			code = CodeUtils.getInstance().getCode();
			// First failing check shows a toast and stops; the reset is posted only when all pass.
			if (userName.length() != 11) {
				Toast.makeText(mContext, "请输入正确的手机号码",
						Toast.LENGTH_SHORT).show();
			} else if (!code.equalsIgnoreCase(tuxingma)) {
				Toast.makeText(mContext, "图片验证码输入错误", Toast.LENGTH_SHORT)
						.show();
				// A wrong entry draws a new picture code, so the old one cannot be tried again.
				iv_showCode.setImageBitmap(CodeUtils.getInstance()
						.createBitmap());
			} else if (vcode.length() != 4) {
				Toast.makeText(mContext, "请您输入正确的手机验证码格式",
						Toast.LENGTH_SHORT).show();
			} else {
				new Thread(new Runnable() {

					@Override
					public void run() {
						retrievePassword();
					}
				}).start();
			}
			break;
		}
	}

	/**
	 * 发送短信验证
	 */
	private void sendVerificationCode() {
		// URL-encoded form body such as "mob=13800138000", sent to a different endpoint than the
		// sign-up screen uses.
		String dataStr = "mob=" + encode(userName);
		// 返回数据
		final String result = HttpUtils.requestByPost(Define.GETSMS1_URL, dataStr);
		// Null or empty replies mean the request failed; toasts have to be shown from the UI
		// thread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (TextUtils.isEmpty(result)) {
					Toast.makeText(mContext, "数据请求失败", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					JSONObject json = new JSONObject(result);
					String msg = json.getString("msg");
					Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 重置密码操作
	 */
	private void retrievePassword() {
		// 拼接数据
		String dataStr = "tel=" + encode(userName) + "&vcode=" + encode(vcode);
		// 执行远程操作
		final String result = HttpUtils.requestByPost(Define.RESETPWD_URL, dataStr);
		// The body sent above carries only the phone number and SMS code; the reply is parsed back
		// on the UI thread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (TextUtils.isEmpty(result)) {
					Toast.makeText(mContext, "数据请求失败", Toast.LENGTH_SHORT).show();
					return;
				}
				
				try {
					JSONObject json = new JSONObject(result);
					// msg is shown whatever the code; parse errors are only printed.
					String msg = json.getString("msg");
					String code = json.getString("code");
					Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
					// Only code "1" closes the screen; on any other code the user stays to correct
					// input.
					if ("1".equals(code)) {
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * UTF-8 support is required of every Java platform, so this exception branch is not reached in
	 * practice.
	 */
	private static String encode(String value) {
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
			// Restores the button after the full 60 seconds have passed.
			btn_code.setClickable(true);
			btn_code.setText("获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_code.setClickable(false);
			// Whole seconds by integer division, e.g. 5900 ms left shows "(5)".
			btn_code.setText("再次获取验证码(" + millisUntilFinished / 1000 + ")");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking requires this pairing with onPause.
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}

}
