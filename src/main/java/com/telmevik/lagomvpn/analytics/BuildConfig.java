package com.telmevik.lagomvpn.analytics;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.telmevik.lagomvpn.analytics";
  public static final String FLAVOR = "mobile";
  public static final String BUILD_TYPE = "release";
  public static final boolean IS_TV_BUILD = false;

  public static final String ADJUST_KEY = "YOUR_ADJUST_KEY";
}
