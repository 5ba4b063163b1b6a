package com.pelrorel.easycast;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelrorel.easycast";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2290;
  public static final String VERSION_NAME = "2.2.9";
}
