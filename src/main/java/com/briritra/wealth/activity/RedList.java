/*
 * Lists groups fetched once by MyTask from RED_GROUP_URL, sent without a cookie, plus an optional
 * bottom ad image with a link. Each group's id, title and image URL go into three parallel lists
 * indexed by row position, while the adapter gets only title and info. Tapping a row, when a uid
 * is set, asks the server on a background thread whether the user may enter that group. On status
 * "1" it opens RedPacket with the title and id; otherwise it shows the server's message. Each
 * row's image is downloaded again on every getView call.
 */
package com.briritra.wealth.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.briritra.wealth.MyApplication;
import com.briritra.wealth.R;
import com.briritra.wealth.util.HttpUtils;
import com.briritra.wxtt.Define;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * RedList为抢红包群selection
 * */
public class RedList extends Activity implements View.OnClickListener{

	private final String TAG = "RedList123";
	private Context mContext = this;
	private MyApplication app;

	/**
	 * picture, ids and titles are filled together in one loop, so index i in each describes row i.
	 */
	private List<String> picture;
	private List<String> ids;
	private List<String> titles;
	/**
	 * Link for the bottom ad, read from the group-list response.
	 */
	private String adUrl;
	private ListView listView;
	private ImageView ivBottom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redlist);
		app = (MyApplication) getApplication();
		initViews();
		PushAgent mPushAgent = PushAgent.getInstance(mContext);
        mPushAgent.onAppStart();
	}

	private void initViews() {
		Button btnBack = (Button) findViewById(R.id.redList_btnBack);
		listView = (ListView) findViewById(R.id.redList_lv);
		ivBottom = (ImageView)findViewById(R.id.redList_ivBottom);
		picture = new ArrayList<String>();
		ids = new ArrayList<String>();
		titles = new ArrayList<String>();
		String path = Define.RED_GROUP_URL;
		new MyTask().execute(path);
		btnBack.setOnClickListener(this);
		ivBottom.setOnClickListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {

				// Rows react only when the app holds a non-empty uid.
				if (!"".equals(app.getUid())) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							enterRed(position);
						}
					}).start();
				}
			}
		});
	}

	/* 判断是否进入红包群 */
	private void enterRed(final int position) {
		// The group id for the tapped row comes from the parallel ids list, using the row's
		// position as the index.
		String path = Define.RED_ENTER_URL + "?gid=" + ids.get(position);
		final String result = HttpUtils.requestByGet(path, app.getCookie());
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// An empty string means the request failed; a toast is shown and nothing opens.
				if ("".equals(result)) {
					Toast.makeText(mContext, "请求数据失败", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				try {
					JSONObject jObj = new JSONObject(result);
					String isEnter = jObj.getString("s");
					// On refusal, "v" holds the text shown to the user.
					String msg = jObj.getString("v");
					if ("1".equals(isEnter)) {
						Intent intent = new Intent(mContext, RedPacket.class);
						intent.putExtra("title", titles.get(position));
						intent.putExtra("id", ids.get(position));
						startActivity(intent);
						overridePendingTransition(R.anim.slide_right,
								R.anim.slide_left);
					} else {
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.redList_btnBack:
			finish();
			break;
		case R.id.redList_ivBottom:
			// Opens the ad link in JumpActivity unless the server sent an empty url.
			if(!"".equals(adUrl)){
				Intent intent = new Intent(mContext, JumpActivity.class);
				intent.putExtra("url", adUrl);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right,
						R.anim.slide_left);
			}
			break;
		}
	}

	/**
	 * The base SimpleAdapter binds title and info. The image is then fetched by URL on a new
	 * thread on each call, with no cache, and set once the download finishes.
	 */
	private class MyAdapter extends SimpleAdapter {
		private MyAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			final ImageView imageView = (ImageView) v
					.findViewById(R.id.listRedItem_img);
			new Thread(new Runnable() {

				@Override
				public void run() {
					// The row position indexes the parallel picture list, which lines up with the
					// adapter data.
					final Bitmap bitmap = HttpUtils.getPicture(picture.get(position));
					imageView.post(new Runnable() {

						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				}
			}).start();

			return v;
		}
	}

	class MyTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// The group list is requested with an empty cookie.
			return HttpUtils.requestByGet(params[0], "");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ("".equals(result)) {
				Toast.makeText(mContext, "请求数据失败", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject jObj = new JSONObject(result);
				String status = jObj.getString("s");
				// img and url are read before the status check, so a response without either key
				// fails whole in the catch, even with status "1".
				final String adImg = jObj.getString("img");
				adUrl = jObj.getString("url");
				if ("1".equals(status)) {
					JSONArray jArray = jObj.getJSONArray("v");
					List<Map<String, String>> list = new ArrayList<Map<String, String>>();
					int length = jArray.length();
					for (int i = 0; i < length; i++) {
						JSONObject jObjChild = jArray.getJSONObject(i);
						String id = jObjChild.getString("id");
						String title = jObjChild.getString("n");
						String info = jObjChild.getString("d");
						String pic = jObjChild.getString("i");
						Map<String, String> map = new HashMap<String, String>();
						map.put("title", title);
						map.put("info", info);
						list.add(map);
						// Appending keeps index i in picture, ids and titles aligned with row i of
						// the adapter list.
						picture.add(pic);
						ids.add(id);
						titles.add(title);
					}
					MyAdapter adapter = new MyAdapter(mContext, list,
							R.layout.redlist_item, new String[] { "title", "info" },
							new int[] { R.id.listRedItem_title,
									R.id.listRedItem_info });
					listView.setAdapter(adapter);
				}
				// An empty image URL leaves the ad view untouched; a non-empty one makes it
				// visible, then loads the bitmap off the main thread.
				if(!adImg.equals("")){
					ivBottom.setVisibility(View.VISIBLE);
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							final Bitmap adBitmap = HttpUtils.getPicture(adImg);
							ivBottom.post(new Runnable() {
								
								@Override
								public void run() {
									ivBottom.setImageBitmap(adBitmap);
								}
							});
						}
					}).start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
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
	
	@Override
	public void onDestroy() {
		// Empties the parallel lists before the activity is torn down.
		picture.clear();
		titles.clear();
		ids.clear();
		super.onDestroy();
	}
}
