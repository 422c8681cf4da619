/*
 * Holds a single constant base URL string ending in a slash.
 */
package com.drameto.learn_ateso.data.network.api;

public class APIUrl {

    public static final String BASE_URL = "https://www.app-backend.example/learn_ateso/";

}
