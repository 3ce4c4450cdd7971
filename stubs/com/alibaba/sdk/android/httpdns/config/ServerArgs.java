package com.alibaba.sdk.android.httpdns.config;

import java.util.List;

/**
 * Stand-in for the HttpDNS SDK's server settings: the server's base URL (a setting, e.g.
 * "http://host:port"; unset, requests fail) with its two paths, and the server time taken at start.
 * GET {server}/d?host=h1,h2 answers the hosts' IPs as JSON; GET {server}/t answers the time in
 * seconds as plain text.
 */
public class ServerArgs {
    public static final String DNS_PATH = "/d";
    public static final String TIME_PATH = "/t";

    private static volatile String server;
    // server time minus local time, ms
    private static volatile long timeOffset = 0;

    public static void setServer(String serverUrl) {
        server = serverUrl;
    }

    public static String getDnsUrl(List<String> hosts) {
        StringBuilder sb = new StringBuilder();
        for (String host : hosts) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(host);
        }
        return server + DNS_PATH + "?host=" + sb;
    }

    public static String getTimeUrl() {
        return server + TIME_PATH;
    }

    public static void setServerTime(long seconds) {
        timeOffset = seconds * 1000 - System.currentTimeMillis();
    }

    // the server's time now, in seconds
    public static long getServerTime() {
        return (System.currentTimeMillis() + timeOffset) / 1000;
    }
}
