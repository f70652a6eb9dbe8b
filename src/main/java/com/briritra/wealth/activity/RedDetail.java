/*
 * Shows the entries of one group, whose id comes in the "id" extra. A background thread fetches
 * the list with the app cookie, and the UI thread parses the JSON into maps, adds a banner header
 * and binds RedDetailAdapter. Each row's avatar is loaded by downLoadPicture. While the list is
 * flung or dragged, the adapter only stores "icon|id" in the image's plain tag. When scrolling
 * stops, onScrollStateChanged walks the visible rows and starts those deferred loads. A plain tag
 * of "1" marks a row whose load has already started, and isFir tells that walk to skip the header
 * row.
 */
package com.briritra.wealth.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.briritra.wealth.MyApplication;
import com.briritra.wealth.R;
import com.briritra.wealth.entity.RedJson;
import com.briritra.wealth.entity.ViewHolderOfAdapter;
import com.briritra.wealth.util.HttpUtils;
import com.briritra.wxtt.Define;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedDetail extends Activity implements AbsListView.OnScrollListener{
	
	private final String TAG = "RedDetail123";
	private Context mContext = this;
	private MyApplication app;
	
	/**
	 * Shared with the adapter, which reads this same list, so clearing or refilling it changes
	 * what the rows show.
	 */
	private ListView listView;
	private List<Map<String, String>> dataList;
	/**
	 * Created only after a successful response with status "1"; until then the list has no
	 * adapter.
	 */
	private RedDetailAdapter adapter;
	
	/**
	 * Request URL for this group: RED_LIST_URL with the incoming id as the "rid" query parameter.
	 */
	private String path;
	
	private File fileDir;
	/**
	 * When false, downLoadPicture skips the disk cache entirely and every row shows the default
	 * avatar.
	 */
	private boolean pathDirectoryCreated;
	
	/**
	 * True while adapter position 0, the banner header, is on screen; kept current by onScroll.
	 */
	private boolean isFir = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reddetail);
        Intent intent = getIntent();
        String id = intent.getStringExtra("id");
        path = Define.RED_LIST_URL + "?rid=" +id;
        initViews();
        PushAgent mPushAgent = PushAgent.getInstance(mContext);
        mPushAgent.onAppStart();
    }
    
    private void initViews(){
    	app = (MyApplication)getApplication();
    	Button btnBack = (Button)findViewById(R.id.redDetail_btnBack);
    	listView = (ListView)findViewById(R.id.redDetail_lv);
    	dataList = new ArrayList<Map<String,String>>();
    	// mkdir creates only the last folder level, so its result decides whether avatars are
    	// cached at all.
    	String pathDirectory = getExternalCacheDir()+"/head/";
		fileDir = new File(pathDirectory);
		pathDirectoryCreated = fileDir.exists();
		if(!pathDirectoryCreated){
			pathDirectoryCreated = fileDir.mkdir();
		}
		
    	// The request blocks, so it runs off the main thread; getData posts its result back with
    	// runOnUiThread.
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				getData();
			}
		}).start();
    	
    	btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	listView.setOnScrollListener(this);
    }
    
    private void getData(){
    	final String result = HttpUtils.requestByGet(path, app.getCookie());
    	runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// An empty string is the only failure signal checked here: a toast is shown and
				// the list stays empty.
				if("".equals(result)){
					Toast.makeText(mContext, "请求数据失败", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					JSONObject jObj = new JSONObject(result);
					String status = jObj.getString("s");
					// Any other status leaves the list unfilled without a message.
					if("1".equals(status)){
						JSONArray jArray = jObj.getJSONArray("v");
						int len = jArray.length();
						// Clears old rows before refilling, so rows are never added twice.
						dataList.clear();
						for(int i = 0; i < len; i++){
							Map<String, String> map = new HashMap<String, String>();
							JSONObject jObjChild = jArray.getJSONObject(i);
							// Short JSON keys are renamed for the adapter: n to title, t to info,
							// f to icon, m to red. A missing key throws into the catch below, so
							// no adapter is set.
							String title = jObjChild.getString("n");
							String info = jObjChild.getString("t");
							String icon = jObjChild.getString("f");
							String red = jObjChild.getString("m");
							String id = jObjChild.getString("id");
							
							map.put("title", title);
							map.put("info", info);
							map.put("icon", icon);
							map.put("red", red);
							map.put("id", id);
							dataList.add(map);
						}
						
						ImageView imageView = new ImageView(mContext);
						imageView.setTag("1");
						imageView.setImageResource(R.drawable.red_listbg);
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						// The header is added before setAdapter, so ListView child 0 is this
						// banner while the top of the list is visible.
						listView.addHeaderView(imageView);	
						// The current user's uid lets the adapter highlight that user's own row.
						adapter = new RedDetailAdapter(mContext, dataList, app.getUid());
						listView.setAdapter(adapter);
						listView.setHeaderDividersEnabled(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
    }
    /*用户头像后台加载*/
    private void downLoadPicture(final ImageView iv, final String path, final String uid){
		// Downloads the avatar into iv on a new thread. The cache file is named uid + ".jpg", so a
		// user id that is already cached is shown from disk without a new download; a failed download
		// removes its file so that a later load tries again. Offline, a path of "" or "0", or no cache
		// folder all give the default avatar. The view keeps the uid it was last asked for, so a
		// download that ends after the row was reused for another user leaves the view alone.
		iv.setTag(R.id.redDetailItem_img, uid);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Offline, an icon path of "" or "0", or no cache folder gives the default avatar
				// without touching the network.
				if(!MyApplication.networkState || "".equals(path) || "0".equals(path)||!pathDirectoryCreated){
					iv.post(new Runnable() {
						
						@Override
						public void run() {
							if(uid.equals(iv.getTag(R.id.redDetailItem_img)))
								iv.setImageResource(R.drawable.red_user);
						}
					});					
					return;
				}
				else{
					String fileName = uid+".jpg";
					final File file = new File(fileDir, fileName);
					final Uri uri = Uri.fromFile(file);
					if(!file.exists()){
						try {
							// createNewFile claims the name atomically; if the file appeared
							// meanwhile, no download starts here and the existing file is shown.
							boolean boo= file.createNewFile();
							if(boo){
								URL url = new URL(path);
								HttpURLConnection httpConn = (HttpURLConnection)url.openConnection();
								httpConn.setRequestMethod("GET");
								httpConn.connect();
								if(httpConn.getResponseCode()==HttpURLConnection.HTTP_OK){
									InputStream isInput = httpConn.getInputStream();
									FileOutputStream out = new FileOutputStream(file);
									byte[] buffer = new byte[1024];
									int len = 0;
									while((len=isInput.read(buffer))!= -1){
										out.write(buffer, 0 , len);
									}
									isInput.close();
									out.flush();
									out.close();
								}else{
									// A non-200 reply deletes the empty placeholder, so it is not
									// mistaken for a cached avatar.
									file.delete();
								}
								httpConn.disconnect();
							}
						} catch (Exception e) {
							e.printStackTrace();
							file.delete();
						}
					}
					// Posted whether or not the download succeeded.
					iv.post(new Runnable() {
						
						@Override
						public void run() {
							if(uid.equals(iv.getTag(R.id.redDetailItem_img)))
								iv.setImageURI(uri);
						}
					});
				}				
			}
		}).start();	
	}
    
    /**
     * Binds recycled row views through ViewHolderOfAdapter and defers avatar loads while the list
     * is scrolling.
     */
    private class RedDetailAdapter extends BaseAdapter{
		
		private LayoutInflater mInflater;
		private List<Map<String, String>> mList;
		/**
		 * One RedJson is reused as scratch space for every row; it holds only the values of the
		 * row being bound.
		 */
		private RedJson redJson;
		private String uid;
		/**
		 * True from a fling or touch scroll until the list goes idle; set by onScrollStateChanged.
		 */
		private boolean scrollState = false;
		
		private RedDetailAdapter(Context context , List<Map<String, String>> list, String uid){
			mInflater = LayoutInflater.from(context);
			this.mList = list;
			redJson = new RedJson();
			this.uid = uid;
		}
		
		private void setScrollState(boolean state){
			scrollState = state;
		}
	
		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return mList!=null?mList.size():0;
		}
	
		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderOfAdapter viewHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.reddetail_item, parent, false);
				viewHolder = new ViewHolderOfAdapter();
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.redDetailItem_img);
				viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.redDetailItem_title);
				viewHolder.tvTime = (TextView) convertView.findViewById(R.id.redDetailItem_info);
				viewHolder.tvRedNumber = (TextView) convertView.findViewById(R.id.redDetailItem_red);
				convertView.setTag(viewHolder);
			} 
			else{
				viewHolder = (ViewHolderOfAdapter) convertView.getTag();
			}
			redJson.icon = mList.get(position).get("icon");
			redJson.title = mList.get(position).get("title");
			redJson.info = mList.get(position).get("info");
			redJson.red = mList.get(position).get("red");
			redJson.id = mList.get(position).get("id");
			
			viewHolder.tvTitle.setText(redJson.title);
			viewHolder.tvTitle.setTag(null);
			viewHolder.tvTime.setText(redJson.info);
			viewHolder.tvTime.setTag(null);
			viewHolder.tvRedNumber.setText(redJson.red);
			viewHolder.tvRedNumber.setTag(null);
			// Rows are recycled, so the color is set both ways. Otherwise a red row could keep red
			// text after it is reused.
			if(uid.equals(redJson.id)){
				viewHolder.tvRedNumber.setTextColor(Color.RED);
			}
			else{
				viewHolder.tvRedNumber.setTextColor(Color.BLACK);
			}
			
			// Idle: the load starts now and the plain tag "1" marks the row as handled. Scrolling:
			// "icon|id" is saved for later, for example "a.jpg|42". The keyed tag is set to the
			// new id, so a pending download for this view's previous user is ignored, and the
			// default avatar shows meanwhile.
			if(!scrollState){
				downLoadPicture(viewHolder.imageView, redJson.icon, redJson.id);
				viewHolder.imageView.setTag("1");
			}
			else{
				viewHolder.imageView.setTag(redJson.icon+"|"+redJson.id);
				viewHolder.imageView.setTag(R.id.redDetailItem_img, redJson.id);
				viewHolder.imageView.setImageResource(R.drawable.red_user);
			}	
			return convertView;
		}
	
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Both fling and touch scroll defer loading; only idle starts it.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			adapter.setScrollState(true);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			adapter.setScrollState(true);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			adapter.setScrollState(false);
			int count = view.getChildCount();
			// When the header is visible, child 0 is the banner ImageView, which has no
			// redDetailItem_img view, so the walk starts at 1.
			for(int i = isFir?1:0; i < count; i++){
				View v = view.getChildAt(i);
				ImageView image = (ImageView)v.findViewById(R.id.redDetailItem_img);
				// "1" means this row's load already started in getView or an earlier idle pass.
				if(image.getTag().equals("1"))
					continue;
				String temp = image.getTag().toString();
				String[] pathArr = temp.split("\\|");
				// Splits the saved "icon|id" back into path and uid; "a.jpg|42" gives path "a.jpg"
				// and uid "42".
				downLoadPicture(image, pathArr[0], pathArr[1]);
				image.setTag("1");
			}
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// The first visible item is 0 exactly when the header is at the top.
		isFir = firstVisibleItem==0;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause to report the page session to Umeng analytics.
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}
	
	@Override
	public void onDestroy() {
		// Empties the list the adapter reads before the activity is torn down.
		dataList.clear();
		super.onDestroy();
	}
}
