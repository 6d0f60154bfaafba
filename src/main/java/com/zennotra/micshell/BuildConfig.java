package com.zennotra.micshell;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.zennotra.micshell";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 862;
  public static final String VERSION_NAME = "8.6.2";
}
