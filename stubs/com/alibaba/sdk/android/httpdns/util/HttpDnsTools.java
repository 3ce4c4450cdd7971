package com.alibaba.sdk.android.httpdns.util;

import com.alibaba.sdk.android.httpdns.cache.HttpDnsCacheTable;
import com.alibaba.sdk.android.httpdns.config.HttpDnsArgs;
import com.alibaba.sdk.android.httpdns.config.ServerArgs;
import com.alibaba.sdk.android.httpdns.config.ThreadType;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Stand-in for the rest of the HttpDNS SDK's util package: IP checks and the requests run by
 * TaskThread (the queued hosts to the server's dns path, the server time at start).
 */
public class HttpDnsTools {

    // A dotted IPv4 address.
    public static boolean isLogicIP(String ip) {
        String[] parts = ip.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (part.length() == 0 || part.length() > 3) {
                return false;
            }
            for (int i = 0; i < part.length(); i++) {
                if (!Character.isDigit(part.charAt(i))) {
                    return false;
                }
            }
            if (Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }

    // Puts a task of this kind on the pool, unless too many requests have failed.
    public static void httpDnsRequest(ThreadType type) {
        if (HttpDnsArgs.getInstance().isExceedMaxFailureTime()) {
            HttpDnsLog.Logd("httpdns", "exceeds max failure times, " + type + " not sent");
            return;
        }
        TaskThreadPool.getInstance().addTaskToPool(type);
    }

    // Asks the server for every queued host and fills the cache with its answer.
    public static void sendRequest(ThreadType type) {
        HttpDnsCacheTable cacheTable = HttpDnsCacheTable.getInstance();
        if (type == ThreadType.HTTPDNSREQUEST_NETWORKCHANGE) {
            cacheTable.addCacheHostsToQuery();
        }
        ArrayList<String> hosts = cacheTable.getQueryHosts();
        if (hosts.isEmpty()) {
            return;
        }
        String url = ServerArgs.getDnsUrl(hosts);
        StringBuffer answer = new StringBuffer();
        int code;
        try {
            code = HttpTools.httpGet(url, null, answer);
        } catch (IOException e) {
            code = HttpTools.NOTSUCCESS;
        }
        if (code == HttpTools.SUCCESS) {
            HttpDnsArgs.getInstance().setFailCountZero();
            JsonTools.answerJsonReslove(answer.toString(), url, hosts);
            return;
        }
        if (code == HttpTools.ACCESSERROR403) {
            HttpDnsLog.Loge("httpdns", "server refused, code " + JsonTools.getErrorCode(answer.toString()));
        } else if (code != HttpTools.ARGUMENTERROR400) {
            // 400 and 403 are counted by HttpTools
            HttpDnsArgs.getInstance().failCountInc();
        }
        // The hosts stay queued for the next request; waiting lookups check again.
        SynchronousWaitTool.notifyAllWaitThread();
    }

    public static void calibrationTimestampOnStart() {
        StringBuffer answer = new StringBuffer();
        try {
            if (HttpTools.httpGet(ServerArgs.getTimeUrl(), null, answer) == HttpTools.SUCCESS) {
                JsonTools.processTimestamp(answer.toString());
            }
        } catch (IOException e) {
            HttpDnsLog.printStackTrace(e);
        }
    }
}
