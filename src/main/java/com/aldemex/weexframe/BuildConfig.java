package com.aldemex.weexframe;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.aldemex.vanLifes.dis";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
  public static final String applicationId = "com.aldemex.vanLifes.dis";
  public static final String appName = "示例应用";
  public static final String appVersionCode = "1";
  public static final String appVersionName = "1.0.0";
  public static final String debugRemotePath = "REMOTE_PATH_URL";
  public static final String devDebug = "1";
  public static final String isOpenIconAndSplash = "true";
  public static final String isOpenPush = "true";
  public static final String mccId = "YOUR_MCC_APP_ID";
  public static final String packageEnv = "prod";
  public static final String updateServerEnv = "prod";
  public static final String versionLock = "0";
}
