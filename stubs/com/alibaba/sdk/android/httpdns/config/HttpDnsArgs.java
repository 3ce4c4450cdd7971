package com.alibaba.sdk.android.httpdns.config;

/**
 * Stand-in for the HttpDNS SDK's request settings: timeouts and the count of failed requests.
 * Past MAX_FAILURE_TIMES failures in a row no request goes out until the count is reset
 * (a network change or an answered request).
 */
public class HttpDnsArgs {
    public static final int MAX_FAILURE_TIMES = 3;

    private final int connectionTimeout = 10000; // ms
    private final int requestTimeout = 10000; // ms
    private int failCount = 0;

    private static class Singleton {
        static HttpDnsArgs instance = new HttpDnsArgs();
    }

    public static HttpDnsArgs getInstance() {
        return Singleton.instance;
    }

    private HttpDnsArgs() {}

    public int getHttpDnsConnectionTimeout() {
        return connectionTimeout;
    }

    public int getHttpDnsRequestTimeout() {
        return requestTimeout;
    }

    public synchronized void failCountInc() {
        failCount++;
    }

    public synchronized void setFailCountZero() {
        failCount = 0;
    }

    public synchronized int getFailCount() {
        return failCount;
    }

    public synchronized boolean isExceedMaxFailureTime() {
        return failCount >= MAX_FAILURE_TIMES;
    }
}
