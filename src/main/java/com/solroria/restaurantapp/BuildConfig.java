package com.solroria.restaurantapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.solroria.restaurant_production";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1653988334";
  public static final int VERSION_CODE = 1653988334;
}
