/*
 * One OkHttpClient for the whole process, built once when the class loads, with a 10-second
 * connect timeout and a 15-second read timeout.
 */
package com.galvilor.core.utils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The engine's shared HTTP client; it follows redirects.
 */
public class HttpClientHolder {

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    public static OkHttpClient getClient() {
        return client;
    }
}
