package com.alibaba.sdk.android.httpdns;

/**
 * Stand-in for the HttpDNS SDK's resolved address: one IP of a host and when it expires
 * (ttl: absolute time in ms).
 */
public class HttpDnsOrigin {
    private final String ip;
    private final long ttl;

    public HttpDnsOrigin(String ip, long ttl) {
        this.ip = ip;
        this.ttl = ttl;
    }

    public String getIp() {
        return ip;
    }

    public long getTTL() {
        return ttl;
    }
}
