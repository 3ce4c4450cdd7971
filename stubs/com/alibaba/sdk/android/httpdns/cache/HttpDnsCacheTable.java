package com.alibaba.sdk.android.httpdns.cache;

import com.alibaba.sdk.android.httpdns.HttpDnsOrigin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Stand-in for the HttpDNS SDK's cache: each host's IPs with their expiry, and the queue of hosts
 * waiting for the server's answer. A host left "empty" has no IP until it is queried again.
 */
public class HttpDnsCacheTable {
    private final HashMap<String, ArrayList<HttpDnsOrigin>> cache = new HashMap<String, ArrayList<HttpDnsOrigin>>();
    private final LinkedHashSet<String> queryHosts = new LinkedHashSet<String>();

    private static class Singleton {
        static HttpDnsCacheTable instance = new HttpDnsCacheTable();
    }

    public static HttpDnsCacheTable getInstance() {
        return Singleton.instance;
    }

    private HttpDnsCacheTable() {}

    public synchronized void addHostToQuery(String host) {
        queryHosts.add(host);
    }

    // After a network change every cached host is asked again.
    public synchronized void addCacheHostsToQuery() {
        queryHosts.addAll(cache.keySet());
    }

    public synchronized ArrayList<String> getQueryHosts() {
        return new ArrayList<String>(queryHosts);
    }

    public synchronized int queryHostNumber() {
        return queryHosts.size();
    }

    // The host's first IP, null when it has none.
    public synchronized HttpDnsOrigin getHttpDnsOrigin(String host) {
        ArrayList<HttpDnsOrigin> list = cache.get(host);
        if (list == null || list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    public synchronized void addOriginListToCache(String host, ArrayList<HttpDnsOrigin> originList) {
        queryHosts.remove(host);
        cache.put(host, originList);
    }

    public synchronized void removeHostFromQueryToEmpty(String host) {
        queryHosts.remove(host);
        cache.put(host, new ArrayList<HttpDnsOrigin>());
    }

    // Hosts the server did not answer for (the list may be null).
    public synchronized void removeServerErrorHostToEmpty(ArrayList<String> hosts) {
        if (hosts == null) {
            return;
        }
        for (String host : hosts) {
            removeHostFromQueryToEmpty(host);
        }
    }

    // The cached hosts in the server's "dns" form, ttl in seconds left; null when none has an IP.
    public synchronized JSONArray buildJsonFromTable() throws JSONException {
        JSONArray array = new JSONArray();
        long now = System.currentTimeMillis();
        for (Map.Entry<String, ArrayList<HttpDnsOrigin>> entry : cache.entrySet()) {
            if (entry.getValue().isEmpty()) {
                continue;
            }
            JSONArray ips = new JSONArray();
            for (HttpDnsOrigin origin : entry.getValue()) {
                ips.put(new JSONObject().put("ip", origin.getIp()));
            }
            JSONObject dns = new JSONObject();
            dns.put("host", entry.getKey());
            dns.put("ttl", Math.max(0, (entry.getValue().get(0).getTTL() - now) / 1000));
            dns.put("ips", ips);
            array.put(dns);
        }
        return array.length() > 0 ? array : null;
    }
}
