/*
 * Holds one process-wide OkHttpClient and retry count in a lazily created singleton, and opens
 * POST requests. PostRequest reads both on every attempt, so changing them affects requests
 * already in flight.
 */
package com.aldemex.http;

import okhttp3.OkHttpClient;

/**
 * 网络请求入口，请求基于 OkHttp，失败时重试 retryCount 次
 */
public class VKHttp {
    private static VKHttp instance;
    private OkHttpClient okHttpClient = new OkHttpClient();
    private int retryCount = 3;

    public static synchronized VKHttp getInstance() {
        if (instance == null) {
            instance = new VKHttp();
        }
        return instance;
    }

    /**
     * Static, and does not create the singleton itself; the request reads it only when it runs.
     */
    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public void setOkHttpClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
}
