package com.ralvivan.speedtest;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.ralvivan.cherry";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 10509;
  public static final String VERSION_NAME = "1.05.09";
  public static final boolean ENABLE_EXTRA_LOGGING = false;
}
