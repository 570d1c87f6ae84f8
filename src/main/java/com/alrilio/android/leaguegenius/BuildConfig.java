package com.alrilio.android.leaguegenius;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.golfgenius.android.golf_canada";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "golf_canada";
  public static final int VERSION_CODE = 82;
  public static final String VERSION_NAME = "1.2";
  public static final String AUTHORITY = "com.golfgenius.android.golf_canada.provider.GeniusProvider";
  public static final boolean IS_USGA = false;
}
