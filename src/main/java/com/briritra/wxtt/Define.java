/*
 * Holds the app's shared settings as public static strings: the backend base URL, cookie name,
 * title text, colors, the WeChat app id and the server endpoints. Each endpoint is built by
 * appending a path to API_BASEURL once, when the class is first loaded.
 */
package com.briritra.wxtt;

public class Define {

	/**
	 * The endpoint fields below are concatenated from this value at class initialization, so
	 * assigning a new base URL later does not change them.
	 */
	public static String API_BASEURL = "http://api.example/";
	public static String APP_COOKIENAME = "ZJC77w_checklogin";//系统中的cookie名称
	
	public static String APP_TITLE = "书轩阁";
	/**
	 * Both colors are "#RRGGBB" hex strings.
	 */
	public static String APP_TITLE_BG = "#FFF100";//状态栏颜色
	public static String APP_TITLE_CORLOR = "#000000";
	

	/**************** 微信信息 ****************/
	
	public static String WX_APPID = "YOUR_WX_APPID";
	
	public static String HOME_URL = API_BASEURL+"index.php?s=Home/index/index2";
	
	/**
	 * The Appi endpoints share the index.php?s= route with key and vcode path segments, while the
	 * appapi endpoints are direct php script paths.
	 */
	public static String LOGIN_URL = API_BASEURL + "index.php?s=/Appi/index/login/key/YOUR_API_KEY/vcode/YOUR_VCODE";
	public static String REG_URL = API_BASEURL + "index.php?s=/Appi/index/register/key/YOUR_API_KEY/vcode/YOUR_VCODE";
	public static String RESETPWD_URL = API_BASEURL + "index.php?s=/Appi/index/resetPassword/key/YOUR_API_KEY/vcode/YOUR_VCODE";
	public static String GETSMS_URL = API_BASEURL + "index.php?s=/Appi/index/getSmsVcode/key/YOUR_API_KEY/vcode/YOUR_VCODE";
	public static String GETSMS1_URL = API_BASEURL + "index.php?s=/Appi/index/getSmsVcode1/key/YOUR_API_KEY/vcode/YOUR_VCODE";
	public static String TOKEN_URL = API_BASEURL + "index.php?s=/Appi/index/devtoken/key/YOUR_API_KEY/vcode/YOUR_VCODE";
	public static String VERSION_URL = API_BASEURL + "appapi/version.php";
	public static String SHARE_URL = API_BASEURL + "appapi/share.php";
	public static String FX_URL = API_BASEURL + "index.php?s=/Appi/index/fx_post/key/YOUR_API_KEY/vcode/YOUR_VCODE";
	public static String FXCLASS_URL = API_BASEURL + "index.php?s=/Appi/index/fxclass_post/key/YOUR_API_KEY/vcode/YOUR_VCODE";
	public static String PAY_URL = API_BASEURL + "appapi/pay/apppay.php";
	public static String RED_LIST_URL = API_BASEURL + "appapi/red_list.php";
	public static String RED_GROUP_URL = API_BASEURL + "appapi/red_group.php";
	public static String RED_CHAT_URL = API_BASEURL + "appapi/red_chat.php";
	public static String RED_CHATGET_URL = API_BASEURL + "appapi/red_chatget.php";
	public static String RED_ENTER_URL = API_BASEURL + "appapi/red_enter.php";
	/**
	 * Both end in "/code/", so WXEntryActivity appends the auth code directly and then adds
	 * "/channel/…" or "/uid/…".
	 */
	public static String WX_REG_URL = API_BASEURL + "index.php?s=/Appi/index/wxreg/key/YOUR_API_KEY/vcode/YOUR_VCODE/code/";
	public static String WX_BD_URL = API_BASEURL + "index.php?s=/Appi/index/bdwx/key/YOUR_API_KEY/vcode/YOUR_VCODE/code/";
}
