package com.dallevan.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.dallevan.app.mobile";
  public static final String BUILD_TYPE = "release";
  public static final String API_BASE_URL = "https://media-service.example";
  public static final int VERSION_CODE = 5000;
  public static final String VERSION_NAME = "0.5.0";
}
