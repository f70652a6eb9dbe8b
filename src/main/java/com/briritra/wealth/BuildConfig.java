package com.briritra.wealth;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.briritra.bookmarket";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "zjc";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";

  public static final String SERVER_HOST = "http://server.example/";
  public static final String WXID = "YOUR_WECHAT_APP_ID";
  public static final String APP_NAME = "书轩阁";
  public static final String APP_TIT_COR = "#000000";
  public static final String APP_TIT_BG = "#FFF100";
}
