package com.dravinor.animem2o.api;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit service of the backend API. Public content goes through getService(),
 * member calls through getSystemService(); both reach the same base URL.
 */
public class ApiClient {

    public static final String defaultBaseUrl = "http://localhost:8089/";

    private static ApiService service;
    private static String serviceUrl;

    /**
     * The one base URL setting (ending in "/"): system property "animem2o.api.url" if set, else
     * this machine.
     */
    public static String getBaseUrl() {
        return System.getProperty("animem2o.api.url", defaultBaseUrl);
    }

    /** The service for the current base URL; built again when the setting has changed. */
    public static synchronized ApiService getService() {
        if (service == null || !getBaseUrl().equals(serviceUrl)) {
            serviceUrl = getBaseUrl();
            service = create();
        }
        return service;
    }

    /** Member calls reach the same API as public content. */
    public static ApiService getSystemService() {
        return getService();
    }

    /**
     * Client builder for the image loader. The argument is not read here.
     */
    public static OkHttpClient.Builder enableTls12OnPreLollipop(String key) {
        return new OkHttpClient.Builder();
    }

    private static ApiService create() {
        return new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks touch views: deliver them on the main thread, as Retrofit does on a device.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(ApiService.class);
    }
}
