package com.privotor.alpha;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.privotor.alpha.mobile";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "mobileAndroid";
  public static final int VERSION_CODE = 36;
  public static final String VERSION_NAME = "0.9.27-alpha";
  public static final String PLATFORM = "mobile-android";
}
