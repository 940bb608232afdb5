package com.quadarix.mapssdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.quadarix.mapssdk";
  @Deprecated
  public static final String APPLICATION_ID = "com.quadarix.mapssdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 381;
  public static final String VERSION_NAME = "3.6.1";
  public static final String apiURL = System.getProperty("quadarix.apiURL", "https://api.quadarix.com");
  public static final String liveDataApi = System.getProperty("quadarix.liveDataApi", "https://liveapi.quadarix.com");
  public static final String liveDataMqtt = System.getProperty("quadarix.liveDataMqtt", "ssl://livedata-mq.quadarix.com:8883");
}
