package com.weltevel.tv;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.ubdata.hdtv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "UpLive";
  public static final int VERSION_CODE = 328;
  public static final String VERSION_NAME = "3.2.8";
  public static final int IP_API_ENABLE = 1;
  public static final int PACKAGE_TYPE = 1;
  public static final int VERSION_TYPE = 3;
}
