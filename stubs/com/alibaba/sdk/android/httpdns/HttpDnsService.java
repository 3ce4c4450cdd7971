package com.alibaba.sdk.android.httpdns;

/**
 * Stand-in for the HttpDNS SDK's service: a host's IP from the HTTP DNS server.
 */
public interface HttpDnsService {
    // Waits for the server's answer when the host has no unexpired IP; null when none came.
    String getIpByHost(String host);
}
