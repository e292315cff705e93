package com.ixnorel.cooking.diner.home.restaurant;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ixnorel.cooking.diner.home.restaurant";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googleplay";
  public static final int VERSION_CODE = 11135086;
  public static final String VERSION_NAME = "1.113.5086";
}
