package com.rentavan.japantv;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.rentavan.leotv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Thailand";
  public static final int VERSION_CODE = 1852;
  public static final String VERSION_NAME = "1852";
}
