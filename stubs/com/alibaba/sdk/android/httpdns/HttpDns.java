package com.alibaba.sdk.android.httpdns;

import com.alibaba.sdk.android.httpdns.cache.HttpDnsCacheTable;
import com.alibaba.sdk.android.httpdns.config.ThreadType;
import com.alibaba.sdk.android.httpdns.util.HttpDnsTools;
import com.alibaba.sdk.android.httpdns.util.SynchronousWaitTool;

/**
 * Stand-in for the HttpDNS SDK's entry point: the one HttpDnsService. Hosts are looked up in the
 * cache table; missing ones are queued there and sent to the server by the task pool.
 */
public class HttpDns implements HttpDnsService {

    private static class Singleton {
        static HttpDns instance = new HttpDns();
    }

    public static HttpDnsService getService() {
        return Singleton.instance;
    }

    private HttpDns() {
        HttpDnsTools.httpDnsRequest(ThreadType.TIMESTMPONSTART);
    }

    private static String cachedIp(String host) {
        HttpDnsOrigin origin = HttpDnsCacheTable.getInstance().getHttpDnsOrigin(host);
        if (origin != null && origin.getTTL() > System.currentTimeMillis()) {
            return origin.getIp();
        }
        return null;
    }

    @Override
    public String getIpByHost(String host) {
        String ip = cachedIp(host);
        if (ip != null) {
            return ip;
        }
        // Holding the wait lock from the request on, the answer's notify cannot come before the wait.
        synchronized (SynchronousWaitTool.class) {
            HttpDnsCacheTable.getInstance().addHostToQuery(host);
            HttpDnsTools.httpDnsRequest(ThreadType.HTTPDNSREQUEST_QUERY);
            if (SynchronousWaitTool.waitResultByHost(host)) {
                return cachedIp(host);
            }
        }
        return null;
    }
}
