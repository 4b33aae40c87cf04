package com.renrirex.sgrydt;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.renrirex.sgrydt";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "2.2.4";
  public static final String API_IMAGE_URL = "http://host-a.example:81/";
  public static final String API_IMAGE_URL_TEST = "http://host-a.example:81/";
  public static final String API_URL = "http://host-b.example:8088/";
  public static final String API_URL_CATERING = "http://host-c.example:8193";
  public static final String API_URL_CATERING_SPARE = "http://host-d.example:8193";
  public static final String API_URL_CATERING_TEST = "http://host-e.example:8193";
  public static final String API_URL_SPARE = "http://host-f.example:8088/";
  public static final String API_URL_TEST = "http://host-g.example:8088/";
  public static final String API_WEB_URL = "http://host-h.example:7017/portal/index.html";
}
