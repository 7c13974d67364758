package com.novoda.downloadmanager;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.novoda.downloadmanager";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  // Fields from build type: release
  public static final String DOWNLOAD_AUTHORITY = "com.novoda.downloadmanager.demo.extended";
}
