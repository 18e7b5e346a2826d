/*
 * Holds the start page address and whether release builds keep the splash delay.
 */
package com.solroria.restaurantapp;

public class Config {

    public static final String INITIAL_URL = "https://restaurant.example/restauracje";
    public static final boolean SKIP_SPLASH_TIMEOUT = BuildConfig.DEBUG;
}
