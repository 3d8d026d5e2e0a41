/*
 * Single shared holder of one client that does not follow redirects.
 */
package com.galvilor.core.utils;

import okhttp3.OkHttpClient;

/**
 * The client for probes that handle redirects themselves.
 */
public class ProxyHttpHelper {

    private static final ProxyHttpHelper instance = new ProxyHttpHelper();
    /**
     * newBuilder keeps the shared client's timeouts and shares its connection pool, but turns off
     * both plain and HTTPS redirects.
     */
    private final OkHttpClient client = HttpClientHolder.getClient().newBuilder()
            .followRedirects(false)
            .followSslRedirects(false)
            .build();

    public static ProxyHttpHelper getInstance() {
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }
}
