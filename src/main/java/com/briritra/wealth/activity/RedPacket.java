/*
 * Shows the red-packet list of one chat room, counts down to the next wave and lets the user open
 * a packet in a popup. onCreate calls initViews, which starts sendRequest; a worker thread stores
 * the response body in a field and posts message 1 to mHandler, whose main-thread callback runs
 * parseData and then redCountDown. Tapping a row title runs showPopWindow and fetches that
 * packet's status (message 2). The open button then sends a grab request (message 3) while a flip
 * animation plays. Worker threads only write the result strings; views are read and changed only
 * in mHandler on the main thread.
 */
package com.briritra.wealth.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.briritra.wealth.MyApplication;
import com.briritra.wealth.R;
import com.briritra.wealth.entity.RedJson;
import com.briritra.wealth.entity.ViewHolderOfAdapter;
import com.briritra.wealth.util.HttpUtils;
import com.briritra.wealth.util.SPUtils;
import com.briritra.wealth.widget.Rotate3dAnimation;
import com.briritra.wxtt.Define;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 红包记录页面
*/

public class RedPacket extends Activity implements OnClickListener {
	
	private final String TAG = "RedPacket123";
	
	private Button btnRefresh;
	private ListView listView;
	private TextView tvTime;
	private ImageView ivOpen, ivAd;
	private TextView tvRedNumber;
	private PopupWindow popupWindow;

	//网络Json数据
	private String listResult, redResult, redNumberResult;
	/**
	 * One map per packet, keyed by the JSON short keys; the same list object is handed to every
	 * new adapter, so parseData and onDestroy clearing it also empties the adapter's rows.
	 */
	private List<Map<String, String>> dataList;
	private Rotate3dAnimation animation;
	
	/**
	 * Seconds until the next wave, taken by parseData from the entry with an empty title and
	 * lowered by one on each countdown tick.
	 */
	private long recLen = 0;//总计时间
	private String cookie, adUrl, adImgUrl, roomId;
	private Context mContext = this;
	private Bitmap bitmap = null, bitmapAd = null;
	/**
	 * Created by redCountDown; cancelled by the refresh button, by the tick that reaches zero, and
	 * in onDestroy.
	 */
	private Timer timer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redpacket);
		initViews();
		PushAgent.getInstance(mContext).onAppStart();
	}

	private void initViews() {
		Button btnBack = (Button) findViewById(R.id.redPacket_btnBack);
		TextView tvTitle = (TextView) findViewById(R.id.redPacket_tvTitle);
		tvTime = (TextView) findViewById(R.id.redPacket_tvTime);
		listView = (ListView) findViewById(R.id.redPacket_lv);
		btnRefresh = (Button) findViewById(R.id.redPacket_btnRefresh);

		tvTitle.setText(getIntent().getStringExtra("title"));
		roomId = getIntent().getStringExtra("id");
		// The application's cookie is used first, with the stored "cookie" preference as the
		// fallback when it is empty; every request in this class sends it.
		cookie = MyApplication.getInstance().getCookie();
		if(TextUtils.isEmpty(cookie))
			cookie = String.valueOf(SPUtils.get(mContext, "cookie", ""));
		dataList = new ArrayList<Map<String,String>>();
		// Runs after dataList exists, because the message-1 handler clears and fills that list.
		sendRequest();
		
		btnBack.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
	}

	//发送获取红包列表的网络请求
	private void sendRequest() {
		// Removes the old rows while the request runs; parseData installs a new adapter only when
		// the response has "s" equal to "1".
		listView.setAdapter(null);
		new Thread(new Runnable() {
			public void run() {
				String url = Define.RED_CHAT_URL + "?gid=" + roomId;
				// The body is only stored here; parsing waits for message 1 because parseData
				// touches views, which must happen on the main thread.
				listResult = HttpUtils.requestByGet(url, cookie);
				Message message = new Message();
				message.what = 1;
				mHandler.sendMessage(message);
			}
		}).start();
	}

	//解析Json数据
	public void parseData(){
		try {
			//请求不到数据时，提前返回
			if("".equals(listResult)){
				Toast.makeText(mContext, "请求数据失败", Toast.LENGTH_SHORT).show();
				return;
			}
			JSONObject json = new JSONObject(listResult);
			String code = json.getString("s");
			
			// The ad fields are read before the "s" check, so they are updated even when the list
			// is not; a missing key throws and skips the whole list.
			adImgUrl = json.getString("img");
			adUrl = json.getString("url");
			
			if ("1".equals(code)) {
				dataList.clear();
				JSONArray array = json.getJSONArray("v");
				// A single RedJson is refilled for each entry; each row still gets its own map, so
				// later entries do not overwrite earlier rows.
				RedJson redJson = new RedJson();
				for (int i = 0, length = array.length(); i < length; i++) {
					JSONObject object = array.getJSONObject(i);
					redJson.time = object.getString("t");
					redJson.info = object.getString("d");
					redJson.title = object.getString("n");
					redJson.id = object.getString("id");
					redJson.fastName = object.getString("cn1");
					redJson.fastMoney = object.getString("cm1");
					redJson.bestName = object.getString("cn2");
					redJson.bestMoney = object.getString("cm2");
					redJson.luckyName = object.getString("cn3");
					redJson.luckyMoney = object.getString("cm3");

					// Entries with a title become rows. An entry with an empty title only carries
					// the countdown, e.g. "t" of "3725" sets recLen to 3725. If several such
					// entries exist, the last one wins, and a non-numeric "t" jumps to the catch
					// before the adapter is set.
					if(!"".equals(redJson.title)){
						Map<String, String> map = new HashMap<String, String>();
						map.put("t", redJson.time);
						map.put("n", redJson.title +"\n" + "快来领取");
						map.put("d", "掌聚财红包" +" - " + redJson.info);
						map.put("id", redJson.id);
						map.put("cn1", redJson.fastName);
						map.put("cm1", redJson.fastMoney);
						map.put("cn2", redJson.bestName);
						map.put("cm2", redJson.bestMoney);
						map.put("cn3", redJson.luckyName);
						map.put("cm3", redJson.luckyMoney);
						dataList.add(map);
					}else{
						recLen = Long.parseLong(redJson.time);
					}
				}
				
				RedPacketAdapter adapter = new RedPacketAdapter(mContext, dataList);
				listView.setAdapter(adapter);
				// Passes the row count as the position, aiming the list at its last rows.
				listView.setSelection(adapter.getCount());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//红包倒计时
	private void redCountDown() {
		// recLen is overwritten only when a response holds an empty-title entry, so otherwise any
		// value left from before is counted down here.
		if (recLen > 0) {
			tvTime.setVisibility(View.VISIBLE);
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					// TimerTask runs on the timer's own thread; posting to the UI thread keeps
					// recLen and tvTime changes on the main thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							recLen--;
							// Example: after the decrement recLen is 3725, so hh = 1, mm = (3725 -
							// 3600) / 60 = 2 and ss = 3725 - 3600 - 120 = 5, shown as 1时2分5秒.
							long hh = recLen/3600;
							long mm = (recLen - hh*3600)/60;
							long ss = recLen - hh*3600 - mm*60;
							tvTime.setText("下一波红包来袭倒计时:" + hh
									+ "时" + mm + "分" + ss + "秒");
							// At zero the countdown stops and the list is fetched again; that
							// response's message 1 can start a fresh countdown.
							if (recLen < 1L) {
								timer.cancel();
								tvTime.setVisibility(View.GONE);
								sendRequest();
							}
						}
					});
				}
			};
			// Daemon timer with the first tick after one second, then one tick per second; the
			// field holds only the newest timer.
			timer = new Timer(true);
			timer.schedule(timerTask, 1000, 1000);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.redPacket_btnRefresh:
			// Stops the running countdown before refetching, so the message-1 handler starts over
			// from the new recLen.
			if (timer != null) {
				timer.cancel();
				tvTime.setVisibility(View.GONE);
			}
			sendRequest();
			// onTick runs at the start and once a second, disabling the button with a wait label;
			// onFinish restores it after about three seconds.
			new CountDownTimer(3000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					btnRefresh.setClickable(false);
					btnRefresh.setText("请稍等");
				}
				@Override
				public void onFinish() {
					btnRefresh.setText("刷新");
					btnRefresh.setClickable(true);
				}
			}.start();
			break;
		case R.id.redPacket_btnBack:
			finish();
			break;
		}
	}

	@SuppressLint("InflateParams")
	private void showPopWindow(final String id) {
		View contentView = getLayoutInflater().inflate(R.layout.redpacket_popwindow, null);
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		ColorDrawable cd = new ColorDrawable(55000000);
		popupWindow.setBackgroundDrawable(cd);
		popupWindow.setAnimationStyle(R.style.myPopwindowStyle);
		ivOpen = (ImageView) contentView.findViewById(R.id.redPacketPop_ivOpen);
		ImageButton ivDelete = (ImageButton) contentView.findViewById(R.id.redPacketPop_ivDelete);
		tvRedNumber = (TextView) contentView.findViewById(R.id.redPacketPop_tvNumber);
		ivAd = (ImageView) contentView.findViewById(R.id.redPacketPop_ivAd);

		//获取广告图片
		if(!adImgUrl.equals("")) {
			ivAd.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					bitmapAd = HttpUtils.getPicture(adImgUrl);
					ivAd.post(new Runnable() {
						@Override
						public void run() {
							ivAd.setImageBitmap(bitmapAd);
						}
					});
				}
			}).start();
		}

		// The button drawable is decoded only to measure it; half its width is passed as the
		// center value to Rotate3dAnimation.
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.red_btn);
		float centerX = bitmap.getWidth() / 2.0f;
		animation = new Rotate3dAnimation(Rotate3dAnimation.ROTATE_Y, 0, 270, centerX, 0);

		//打开按钮的点击事件
		ivOpen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 开始抢红包时, 发送网络请求
				new Thread() {
					public void run() {
						String url = Define.RED_CHATGET_URL + "?act=1&rid=" + id;
						redNumberResult = HttpUtils.requestByGet(url, cookie);
						Message message = new Message();
						message.what = 3;
						mHandler.sendMessage(message);
					};
				}.start();
				
				// With fillAfter the view keeps its final rotated state until the message-3
				// handler clears the animation.
				animation.setFillAfter(true);
				animation.setDuration(600L);
				ivOpen.startAnimation(animation);
			}
		});
		
		ivAd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens JumpActivity only when the last list response gave a non-empty ad URL.
				if(!adUrl.equals("")) {
					Intent intent = new Intent(mContext, JumpActivity.class);
					intent.putExtra("url", adUrl);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right, R.anim.slide_left);
				}
			}
		});
		
		ivDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Dismisses and drops the popup; the next title tap builds a fresh one.
				if(popupWindow != null) {
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
						popupWindow = null;
					}
				}
			}
		});
	}
	
	/**
	 * Built during field initialisation on the main thread, so it uses that thread's looper and
	 * every case below runs there: 1 is the list, 2 the packet status, 3 the grab result.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				parseData();
				redCountDown();
				break;
				
			case 2:
				// An empty status body shows a toast and returns false before any JSON parsing.
				if("".equals(redResult)) {
					Toast.makeText(mContext, "请求数据失败", Toast.LENGTH_SHORT).show();
					return false;
				}
				
				try {
					JSONObject json = new JSONObject(redResult);
					String code = json.getString("s");
					String number = json.getString("v");
					// "s" of "1" offers the open button; any other code hides it and shows the
					// text of "v" in its place.
					if("1".equals(code)) {
						ivOpen.setVisibility(View.VISIBLE);
					} else {
						ivOpen.setVisibility(View.GONE);
						tvRedNumber.setText(number);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			case 3:
				// An empty grab body shows a toast and leaves the popup unchanged.
				if("".equals(redNumberResult)) {
					Toast.makeText(mContext, "请求数据失败", Toast.LENGTH_SHORT).show();
					return false;
				}
				
				try {
					JSONObject json = new JSONObject(redNumberResult);
					String code = json.getString("s");
					// The number is applied in onAnimationEnd so it appears after the flip
					// finishes, or at once when the flip ended before the answer came. The listener is attached only when "s" is "1"; otherwise the
					// button keeps its state.
					if ("1".equals(code)) {
						final String redNumber = json.getString("v");
						animation.setAnimationListener(new AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
								tvRedNumber.setText("");
							}
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
							@Override
							public void onAnimationEnd(Animation animation) {
								ivOpen.clearAnimation();
								ivOpen.setVisibility(View.GONE);
								tvRedNumber.setText(redNumber);
							}
						});
						if (animation.hasEnded()) { // 翻转已结束(网络较慢)时直接显示金额
							ivOpen.clearAnimation();
							ivOpen.setVisibility(View.GONE);
							tvRedNumber.setText(redNumber);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			return true;
		}
	});
	
	/**
	 * Binds one row per packet. A single RedJson is reused as scratch for every getView call, so
	 * the click listeners read the id again from mList by position rather than relying on its
	 * current values.
	 */
	public class RedPacketAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private List<Map<String, String>> mList;
		private RedJson redJson;
		private Context mContext;
		
		private RedPacketAdapter(Context context, List<Map<String, String>> list){
			mInflater = LayoutInflater.from(context);
			redJson = new RedJson();
			mList = list;
			mContext = context;
		}
		
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolderOfAdapter viewHolder;
			// Inflates and caches the row's views only for new rows; recycled rows reuse the
			// ViewHolderOfAdapter stored in their tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.redpacket_item, parent, false);
				viewHolder = new ViewHolderOfAdapter();
				viewHolder.tvTime = (TextView) convertView.findViewById(R.id.redPacketItem_tvTime);
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.redDetailItem_img);
				viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.redPacketItem_info);
				viewHolder.tvInfo = (TextView) convertView.findViewById(R.id.redPacketItem_info2);
				viewHolder.tvFast = (TextView) convertView.findViewById(R.id.redPacketItem_tv1);
				viewHolder.tvBest = (TextView) convertView.findViewById(R.id.redPacketItem_tv2);
				viewHolder.tvLucky = (TextView) convertView.findViewById(R.id.redPacketItem_tv3);
				viewHolder.tvLookMore = (TextView) convertView.findViewById(R.id.redPacketItem_tvLook);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolderOfAdapter) convertView.getTag();
			}
			redJson.time = mList.get(position).get("t");
			redJson.title = mList.get(position).get("n");
			redJson.info = mList.get(position).get("d");
			redJson.id = mList.get(position).get("id");
			redJson.fastName = mList.get(position).get("cn1");
			redJson.fastMoney = mList.get(position).get("cm1");
			redJson.bestName = mList.get(position).get("cn2");
			redJson.bestMoney = mList.get(position).get("cm2");
			redJson.luckyName = mList.get(position).get("cn3");
			redJson.luckyMoney = mList.get(position).get("cm3");

			viewHolder.tvTime.setText(redJson.time);
			viewHolder.tvTitle.setText(redJson.title);
			viewHolder.tvInfo.setText(redJson.info);
			
			// Each winner line is shown only when both its name and amount are non-empty; the
			// "look more" link follows the fastest-hand line alone. The name is colored blue and
			// the amount red, and both are appended after the label with "\b" separators.
			if (!TextUtils.isEmpty(redJson.fastName) && !TextUtils.isEmpty(redJson.fastMoney)) {
				viewHolder.tvFast.setVisibility(View.VISIBLE);
				viewHolder.tvLookMore.setVisibility(View.VISIBLE);
				SpannableStringBuilder name = new SpannableStringBuilder(redJson.fastName);
				SpannableStringBuilder money = new SpannableStringBuilder(redJson.fastMoney);
				name.setSpan(new ForegroundColorSpan(Color.BLUE), 0, redJson.fastName.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				money.setSpan(new ForegroundColorSpan(Color.RED), 0, redJson.fastMoney.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.tvFast.setText("手最快\b");
				viewHolder.tvFast.append(name);
				viewHolder.tvFast.append("\b领取了红包\b");
				viewHolder.tvFast.append(money);
			} else {
				viewHolder.tvFast.setVisibility(View.GONE);
				viewHolder.tvLookMore.setVisibility(View.GONE);
			}
			
			if (!TextUtils.isEmpty(redJson.bestName) && !TextUtils.isEmpty(redJson.bestMoney)) {
				viewHolder.tvBest.setVisibility(View.VISIBLE);
				SpannableStringBuilder name = new SpannableStringBuilder(redJson.bestName);
				SpannableStringBuilder money = new SpannableStringBuilder(redJson.bestMoney);
				name.setSpan(new ForegroundColorSpan(Color.BLUE), 0, redJson.bestName.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				money.setSpan(new ForegroundColorSpan(Color.RED), 0, redJson.bestMoney.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.tvBest.setText("手气最佳\b");
				viewHolder.tvBest.append(name);
				viewHolder.tvBest.append("\b领取了红包\b");
				viewHolder.tvBest.append(money);	
			} else {
				viewHolder.tvBest.setVisibility(View.GONE);
			}
			
			if (!TextUtils.isEmpty(redJson.luckyName) && !TextUtils.isEmpty(redJson.luckyMoney)) {
				viewHolder.tvLucky.setVisibility(View.VISIBLE);
				SpannableStringBuilder name = new SpannableStringBuilder(redJson.luckyName);
				SpannableStringBuilder money = new SpannableStringBuilder(redJson.luckyMoney);
				name.setSpan(new ForegroundColorSpan(Color.BLUE), 0, redJson.luckyName.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				money.setSpan(new ForegroundColorSpan(Color.RED), 0, redJson.luckyMoney.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.tvLucky.setText("幸运星\b");
				viewHolder.tvLucky.append(name);
				viewHolder.tvLucky.append("\b领取了红包\b");
				viewHolder.tvLucky.append(money);
			} else {
				viewHolder.tvLucky.setVisibility(View.GONE);
			}
			
			viewHolder.tvTitle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Read at click time because getView for other rows overwrites the shared
					// redJson.
					redJson.id = mList.get(position).get("id");
					showPopWindow(redJson.id);
					// showPopWindow must run first since it creates popupWindow; the status
					// request then reports through message 2.
					popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
					new Thread() {
						public void run() {
							String url = Define.RED_CHATGET_URL + "?rid=" + redJson.id;
							redResult = HttpUtils.requestByGet(url, cookie);
							Message message = new Message();
							message.what = 2;
							mHandler.sendMessage(message);
						};
					}.start();
				}
			});
			
			viewHolder.tvLookMore.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					redJson.id = mList.get(position).get("id");
					// mContext is the activity passed to the adapter, so RedDetail starts from it
					// with the packet id.
					Intent intent = new Intent(mContext, RedDetail.class);
					intent.putExtra("id", redJson.id);
					mContext.startActivity(intent);
				}
			});
			return convertView;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}
	
	/**
	 * Frees both bitmaps, stops the countdown timer and empties the row list before the activity
	 * is destroyed; purge drops the cancelled tasks from the timer's queue.
	 */
	@Override
	public void onDestroy() {
		//清理Bitmap
		if(bitmap !=null && !bitmap.isRecycled())
			bitmap.recycle();
		if(bitmapAd !=null && !bitmapAd.isRecycled())
			bitmapAd.recycle();
		
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
		dataList.clear();
		super.onDestroy();
	}
}
