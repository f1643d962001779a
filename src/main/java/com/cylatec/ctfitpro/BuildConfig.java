package com.cylatec.ctfitpro;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cylatec.tinwoopro";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "tinwoopro";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "1.0.0.1";
}
