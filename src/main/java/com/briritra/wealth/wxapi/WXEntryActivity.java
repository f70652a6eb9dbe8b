/*
 * Turns a WeChat authorization reply delivered to this activity into a backend login or
 * account-binding request. Two SDK handles are given the same intent. The legacy handle calls
 * onResp directly, and the opensdk handle goes through bookHandler. onResp picks login or binding
 * from the auth state and runs the HTTP request on a new thread. The JSON reply is then applied on
 * the UI thread, storing uid, cookie and flags in the application object and preferences before
 * the activity finishes.
 */
package com.briritra.wealth.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.briritra.bookmarket.Utils.PreferenceUtils;
import com.briritra.wealth.BuildConfig;
import com.briritra.wealth.MyApplication;
import com.briritra.wealth.util.HttpUtils;
import com.briritra.wealth.util.SPUtils;
import com.briritra.wxtt.Define;
import com.briritra.wxtt.PayloadReader;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	  private IWXAPI api;
	  private MyApplication app;
	  /**
	   * The raw login reply: written on the worker thread in sendGetDate and read by the runnable
	   * it posts to the UI thread.
	   */
	  private String result;
	  private final String TAG = "WXEntryActivity123";
	    private Context mContext = this;
	  private com.tencent.mm.opensdk.openapi.IWXAPI bookApi;
	  /**
	   * Set in onResp when the auth state starts with "bookmarket". The bind path uses it to pick
	   * the URL and cookie, and sendGetDate uses it to also fill the book-market preferences.
	   */
	  private boolean book;
	  // 书城用 opensdk 请求：登录/绑定的回复转给 onResp，其它回复（分享）直接关闭
	  private final com.tencent.mm.opensdk.openapi.IWXAPIEventHandler bookHandler = new com.tencent.mm.opensdk.openapi.IWXAPIEventHandler() {
		  @Override
		  public void onReq(com.tencent.mm.opensdk.modelbase.BaseReq req) {}

		  @Override
		  public void onResp(com.tencent.mm.opensdk.modelbase.BaseResp resp) {
			  if (!(resp instanceof com.tencent.mm.opensdk.modelmsg.SendAuth.Resp)) {
				  finish();
				  return;
			  }
			  // Copies the opensdk reply into the legacy type so one onResp handles both SDKs;
			  // errCode, code and state carry over unchanged.
			  SendAuth.Resp auth = new SendAuth.Resp();
			  auth.errCode = resp.errCode;
			  auth.code = ((com.tencent.mm.opensdk.modelmsg.SendAuth.Resp) resp).code;
			  auth.state = ((com.tencent.mm.opensdk.modelmsg.SendAuth.Resp) resp).state;
			  WXEntryActivity.this.onResp(auth);
		  }
	  };
	
	  @Override
	  public void onCreate(Bundle savedInstanceState){
		  super.onCreate(savedInstanceState);
		  
		  app = (MyApplication) getApplication();
		  
		  api = WXAPIFactory.createWXAPI(this, Define.WX_APPID, true);
		  api.registerApp(Define.WX_APPID);
		  api.handleIntent(this.getIntent(), this);
		  bookApi = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(this, BuildConfig.WXID, true);
		  // The opensdk handle reports to bookHandler rather than to this activity.
		  bookApi.handleIntent(this.getIntent(), bookHandler);
	  }
	  @Override    
	  protected void onNewIntent(Intent intent) {
	  super.onNewIntent(intent);
	    // Keeps getIntent in step with the newest callback when the activity is reused.
	    setIntent(intent);
		api.handleIntent(intent, this);
		bookApi.handleIntent(intent, bookHandler);
	  }
		
	  @Override
	  public void onReq(BaseReq req) {}
	
	  @Override
	  public void onResp(BaseResp resp) {
	      String result = "unknown";
	
	      switch (resp.errCode) {
	      case BaseResp.ErrCode.ERR_OK:
	    	  
	          if (resp instanceof SendAuth.Resp) {
				SendAuth.Resp authResp = (SendAuth.Resp) resp;
				String code = authResp.code;
				String url;
				String chanel="";
				// String.valueOf turns a null state into "null", so a missing state gives book
				// false and, matching neither login state, takes the bind path. "bookmarket_login"
				// gives book true on the login path; any other state starting with "bookmarket"
				// gives book true on the bind path.
				book = String.valueOf(authResp.state).startsWith("bookmarket");
				if("wechat_sdk_login".equals(authResp.state) || "bookmarket_login".equals(authResp.state)){
					//登录
					try {
				        String sourceDir = this.getApplicationInfo().sourceDir;
						// If no entry exists for this id, get returns null and new String(null)
						// throws; the empty catch then leaves chanel as "".
						byte[] temp =  PayloadReader.get(new File(sourceDir), 1896410886);
							chanel = new String(temp);
					} catch (Exception e) {}            
					if(chanel == null){
						chanel = "";
					}
					// With code "abc" and no channel this gives WX_REG_URL + "abc/channel/".
					url = Define.WX_REG_URL + code + "/channel/" + chanel;
					new Thread(new Runnable() {
				        public void run() {
				        	sendGetDate(url);
				        }
				    }).start();
				}else{
					//绑定
					url = Define.WX_BD_URL + code + (book ? "/uid/" + PreferenceUtils.getInt("uid", 0) : "");
					// For book binding the URL carries "/uid/" plus the stored uid (0 when unset)
					// and no cookie is sent; otherwise the application's cookie is sent.
					new Thread(new Runnable() {
				        public void run() {
				            final String cookie = book ? "" : app.getCookie();
							final String data = HttpUtils.requestByGet(url, cookie);
							runOnUiThread(new Runnable() {
				                @Override
				                public void run() {
				                	// Any non-empty reply counts as bound; the code field is
				                	// stored only when it parses.
				                	if(!"".equals(data)){
										try {
				                  			JSONObject jj = new JSONObject(data);
				                  			
				                  			String bdcode = jj.getString("code");
				                  			app.setCode(bdcode);
				                  		} catch (Exception e) {
				                  			e.printStackTrace();
				                  		}
										app.setWXBind(true);
										finish();
				                	}else{
										Toast.makeText(mContext, "请求错误", Toast.LENGTH_LONG).show();
										finish();
				                	}
				                }
				            });
				        }
				    }).start();
				}
			  }
	          // An ERR_OK that is not an auth reply only sets "ok" here, so no toast is shown.
	          result = "ok";
	          break;
	      case BaseResp.ErrCode.ERR_USER_CANCEL:
	          result = "取消授权";
	          break;
	      case BaseResp.ErrCode.ERR_AUTH_DENIED:
	          result = "拒绝授权";
	          break;
	      default:
	          result = "unknown";
	          break;
	      }
	      // Cancel, denial and other error codes show their text, then set the bind flag and
	      // finish on the UI thread.
	      if (!"ok".equals(result)) {
	    	  Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
	    	  new Thread(new Runnable() {
	  	        public void run() {
	  	            runOnUiThread(new Runnable() {
	  	                @Override
	  	                public void run() {
	  						app.setWXBind(true);
	  						finish();
	  	                }
	  	            });
	  	        }
	  	    }).start();
	        }
	  }
	  
	  /**
	   * Runs on the worker thread started in onResp and hands the parsed reply to the UI thread.
	   */
	  private void sendGetDate(final String url) {
	        result = HttpUtils.requestByGet(url, "");
	        runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	try {
						if("".equals(result)){
							Toast.makeText(mContext, "请求错误", Toast.LENGTH_LONG).show();
							finish();
							return;
						}
		                JSONObject dataJson = new JSONObject(result);
		                String code = dataJson.getString("code");
		                String msg = dataJson.getString("msg");
		                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();// 回调toast
		                //success
		                if("1".equals(code)){
		                	JSONObject uinfo = dataJson.getJSONObject("uinfo");
		                	String uid = uinfo.getString("id");
		                	String userName = uinfo.getString("weixin");
		                	String cookie = dataJson.getString("cookiekey");
		                	app.setUid(uid);
		                	app.setCookie(cookie);
		                	app.setLogin(true);
		        			SPUtils.put(mContext, "cookie", cookie);
		        			HttpUtils.syncCookie(cookie);
		        			SPUtils.put(mContext, "uid", uid);
		        			SPUtils.put(mContext, "weixin", userName);
		        			// The book-market copy reads id, weixin, avatar and user_nicename from
		        			// the top level of the reply, not from uinfo.
		        			if (book) {
		        				PreferenceUtils.setInt("uid", dataJson.getInt("id"));
		        				PreferenceUtils.setString("weixin", dataJson.getString("weixin"));
		        				PreferenceUtils.setString("avatar", dataJson.getString("avatar"));
		        				PreferenceUtils.setString("user_nicename", dataJson.getString("user_nicename"));
		        			}
		        			finish();
		                }else{
		                	finish();
		                }
					} catch (Exception e) {
						e.printStackTrace();
					}
	                
	            }
	        });
	    }
	  
}
