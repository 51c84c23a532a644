package com.quadanix.TrainMod;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.quadanix.TrainMod";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1152;
  public static final String VERSION_NAME = "v.1.1.52";
}
