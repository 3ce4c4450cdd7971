/*
 * Converts between the DNS cache and the JSON used by the resolver service, and parses small
 * server replies. answerJsonReslove is the main path. It parses a reply and stores each host's
 * valid IPs in HttpDnsCacheTable with an absolute expiry time. It marks hosts that came back
 * empty, clears hosts the server did not answer, and then wakes the threads blocked in
 * SynchronousWaitTool. getErrorCode and processTimestamp read an error code and a server clock
 * value.
 */
package com.alibaba.sdk.android.httpdns.util;

import com.alibaba.sdk.android.httpdns.HttpDnsOrigin;
import com.alibaba.sdk.android.httpdns.cache.HttpDnsCacheTable;
import com.alibaba.sdk.android.httpdns.config.HttpDnsArgs;
import com.alibaba.sdk.android.httpdns.config.ServerArgs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonTools {

    /**
     * Wraps the cache table's array as {"dns": [...]}. It returns an empty string when the table
     * gives no array or when building the JSON throws.
     */
    public static String buildJsonFromLocal() {
        HttpDnsCacheTable cacheTable= HttpDnsCacheTable.getInstance();
        JSONObject json=new JSONObject();
        try {
            JSONArray array=cacheTable.buildJsonFromTable();
            if (array!=null)
                json.put("dns", array);
            if (json.length()>0)
                return json.toString();
        }
        catch (Exception e) {
            HttpDnsLog.Loge("httpdns","build Json From local failed "+e.getMessage());
            return "";
        }
        return "";
    }

    /**
     * requestHosts is changed in place: each host found in the reply is removed from it, so
     * whatever remains afterwards is treated as not answered by the server.
     */
    public static void answerJsonReslove(String answer,String source, ArrayList<String> requestHosts) {
        HttpDnsCacheTable cacheTable= HttpDnsCacheTable.getInstance();
        if (answer==null || answer.isEmpty())
            return;
        long now = System.currentTimeMillis();
        JSONObject jsonHosts;
        HttpDnsLog.Logd("httpdns","from " + source + ", json is : " + answer);
        // begin to resolve answer's json
        try {
            // A reply whose top level is not a JSON object fails the cast and goes to the catch,
            // like any other parse error.
            jsonHosts = (JSONObject) new JSONTokener(answer).nextValue();
            if (jsonHosts==null) {
                cacheTable.removeServerErrorHostToEmpty(requestHosts);
                return;
            }
            JSONArray dnsArray = jsonHosts.optJSONArray("dns");
            if (dnsArray==null) {
                cacheTable.removeServerErrorHostToEmpty(requestHosts);
                return;
            }
            for (int i=0; i<dnsArray.length(); i++) {
                JSONObject dns = dnsArray.optJSONObject(i);
                if (dns==null) {
                    continue;
                }

                String host = dns.optString("host");
                if (host==null) {
                    continue;
                }
                if (requestHosts != null) {
                    requestHosts.remove(host);
                }
                JSONArray ipsArray;
                long ttl = 0;
                // optInt gives 0 when ttl is missing, which makes the entry expire at once. A ttl
                // of 60 with now = 1000000 gives an expiry of 1060000 ms.
                int t = dns.optInt("ttl");
                if (t >= 0) {
                    ttl = t*1000 + now;
                }
                ipsArray= dns.optJSONArray("ips");

                if (ipsArray != null) {
                    int m = ipsArray.length();
                    ArrayList<HttpDnsOrigin> originList = new ArrayList<HttpDnsOrigin>();
                    for (int j = 0; j < m; j++) {
                        JSONObject jsonIp = ipsArray.optJSONObject(j);
                        if (jsonIp==null) {
                            continue;
                        }
                        String ip = jsonIp.optString("ip");
                        if (ip==null) {
                            continue;
                        }
                        // Only addresses accepted by isLogicIP are cached; the rest are dropped
                        // without affecting the other entries for the host.
                        if (!HttpDnsTools.isLogicIP(ip)) {
                            continue;
                        }
                        HttpDnsOrigin origin = new HttpDnsOrigin(ip,ttl);
                        originList.add(origin);
                    }
                    // When no address survives, the host is marked as resolved to empty, and the
                    // empty list is still passed to addOriginListToCache below.
                    if (originList.size()==0) {
                        cacheTable.removeHostFromQueryToEmpty(host);
                    }
                    if (originList.size() >= 0) {
                        cacheTable.addOriginListToCache(host,originList);
                    }
                }
                else {
                    cacheTable.removeHostFromQueryToEmpty(host);
                }
            }
            cacheTable.removeServerErrorHostToEmpty(requestHosts);
        }
        catch (Exception e) {
            // On any failure, every host still in the list is cleared and the shared failure count
            // grows. SynchronousWaitTool and TaskThreadPool read that count through
            // isExceedMaxFailureTime.
            cacheTable.removeServerErrorHostToEmpty(requestHosts);
            HttpDnsArgs.getInstance().failCountInc();
            if (HttpDnsLog.isEnable()) {
                e.printStackTrace();
            }
        }
        //通知所有等待结果的线程
        SynchronousWaitTool.notifyAllWaitThread();
    }

    /**
     * Returns the top-level "code" field. It returns an empty string if the text does not parse as
     * a JSON object or has no such field.
     */
    public static String getErrorCode(String answer) {
        JSONObject jsonErrorCode = null;
        try {
            jsonErrorCode = (JSONObject) new JSONTokener(answer).nextValue();
        } catch (Exception e) {
            HttpDnsLog.printStackTrace(e);
        }
        return jsonErrorCode == null ? "" : jsonErrorCode.optString("code");
    }

    /**
     * Parses the whole trimmed text as seconds. Only a positive value updates ServerArgs, so
     * unparsable, zero or negative input is ignored.
     */
    public static void processTimestamp(String answer) {
        long seconds=-1;
        if (answer==null)
            return;
        HttpDnsLog.Logi("httpdns","server time : "+answer);
        try {
            seconds = Long.parseLong(answer.trim());
        }
        catch (NumberFormatException e) {
            HttpDnsLog.printStackTrace(e);
        }
        if (seconds>0) {
            ServerArgs.setServerTime(seconds);
        }
    }
}
