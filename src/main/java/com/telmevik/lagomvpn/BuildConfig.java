package com.telmevik.lagomvpn;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.telmevik.lagomvpn";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mobile";
  public static final int VERSION_CODE = 131;
  public static final String VERSION_NAME = "0.20-mobile";
  public static final String ADAPTY_PUBLIC_SDK_KEY = "YOUR_ADAPTY_PUBLIC_SDK_KEY";
  public static final String APP_METRICA_KEY = "YOUR_APP_METRICA_KEY";
  public static final String BASE_URL = "https://api.vpn-service.example/";
  public static final String CROWDIN_DISTRIBUTION_HASH = "YOUR_CROWDIN_DISTRIBUTION_HASH";
  public static final String TG_BOT_URL = "https://t.me/example_vpn_bot";
  public static final String VARIOQUB_ID = "YOUR_VARIOQUB_ID";
}
