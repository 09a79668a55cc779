package com.cc.chiChaoKeJi.xiniuhui;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.cc.chiChaoKeJi.xiniuhui";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "chichao";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.3";
}
