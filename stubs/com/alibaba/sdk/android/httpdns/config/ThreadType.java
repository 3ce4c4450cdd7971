package com.alibaba.sdk.android.httpdns.config;

/**
 * Stand-in for the HttpDNS SDK's task kinds run by TaskThread: calibrating the server time at
 * start, querying the queued hosts, querying again after a network change; the system HTTP test
 * and the cache file read/write kinds do nothing here.
 */
public enum ThreadType {
    TIMESTMPONSTART,
    HTTPDNSREQUEST_QUERY,
    HTTPDNSREQUEST_NETWORKCHANGE,
    SYSTEMHTTPTEST,
    HTTPDNSFILE_READ,
    HTTPDNSFILE_WRITE
}
