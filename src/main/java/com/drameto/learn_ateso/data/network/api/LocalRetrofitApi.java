/*
 * Builds the Retrofit service that every network call here uses, choosing its base URL at build
 * time. Each call to getRetrofitService makes a new Retrofit on the single shared OkHttp client,
 * with replies delivered through the main-thread executor from AppExecutors.
 */
package com.drameto.learn_ateso.data.network.api;

import com.drameto.learn_ateso.helpers.AppExecutors;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit APIService. The base URL is APIUrl.BASE_URL unless the Java system property
 * learn_ateso.api_url is set (it points the app at a backend on this machine).
 */
public class LocalRetrofitApi {

    private static final String LOG_TAG = LocalRetrofitApi.class.getSimpleName();

    /**
     * The system property that, when set, replaces APIUrl.BASE_URL.
     */
    public static final String API_URL_PROPERTY = "learn_ateso.api_url";

    /**
     * One client for every service, so connections and threads are shared.
     */
    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient();

    /**
     * Returns the APIService on the current base URL. Scalars come before Gson, so String parts
     * of multipart requests go as plain text rather than JSON strings. Callbacks run on the main
     * thread, as Retrofit does on a device.
     */
    public APIService getRetrofitService() {
        // Built afresh on each call, so setting or clearing the property changes the base URL for
        // the next service created.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(HTTP_CLIENT)
                .callbackExecutor(AppExecutors.getInstance().mainThread())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // Retrofit's create returns a proxy whose methods each produce a new Call for a single
        // request.
        return retrofit.create(APIService.class);
    }

    /**
     * Returns the learn_ateso.api_url property when set, otherwise APIUrl.BASE_URL.
     */
    private static String getBaseUrl() {
        // Retrofit requires the base URL to end in "/", so a property value without the trailing
        // slash makes build() throw.
        return System.getProperty(API_URL_PROPERTY, APIUrl.BASE_URL);
    }
}
