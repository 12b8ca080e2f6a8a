package com.getui.gis.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.getui.gis.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "GI-3.1.9.0";

  public static final String INFO = "";
  public static final String URL_HTTP_SERVER = "api-gi.getui.com";

  public static final Boolean isNewVersion = true;
}
