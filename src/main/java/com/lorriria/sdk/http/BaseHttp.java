/*
 * Lazily builds one OkHttpClient with 15-second connect, read and write timeouts, and returns that
 * same instance on every later call.
 */
package com.lorriria.sdk.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 共用的 OkHttpClient
 */
public class BaseHttp {

    private static final long TIME_OUT = 15;
    private static OkHttpClient mOkHttpClient;

    /**
     * Synchronized on the class, so two threads making the first call at once cannot build two
     * clients.
     */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                    .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                    .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
                    .build();
        }
        return mOkHttpClient;
    }
}
