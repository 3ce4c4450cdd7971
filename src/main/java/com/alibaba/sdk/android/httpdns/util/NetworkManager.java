/*
 * Tracks the device's connection type and triggers a fresh resolver request when it changes.
 * setNetworkContext must be called with a Context to record the starting type and register a
 * connectivity broadcast receiver; without it, getNetWorkType always reports not connected. On
 * each connectivity broadcast with an available network, the receiver compares the new type with
 * currentType. On a change it resets the failure count and queues a network-change request,
 * subject to a rate limit kept in the static change counters.
 */
package com.alibaba.sdk.android.httpdns.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.sdk.android.httpdns.config.HttpDnsArgs;
import com.alibaba.sdk.android.httpdns.config.NetworkType;
import com.alibaba.sdk.android.httpdns.config.ThreadType;

public class NetworkManager {
    /**
     * At most this many changes are acted on within one window; further changes in that window are
     * ignored.
     */
    public static final long maxTimesLimit = 10L;
    /**
     * Length of the rate-limit window, which is one hour.
     */
    public static final long changeInterval = 3600000L; // ms
    /**
     * Start of the current window. It is first set when the class loads and is reset whenever an
     * over-limit change arrives after the window has passed.
     */
    public static long changeBegin = System.currentTimeMillis();
    public static int changeCount = 0;
    private Context context = null;
    private BroadcastReceiver bcReceiver = null;

    public static NetworkManager getInstance() {
        return Singleton.instance;
    }

    private NetworkManager() {}

    private static class Singleton {
        static NetworkManager instance = new NetworkManager();
    }

    private NetworkType currentType = NetworkType.HTTPDNS_CONNECTNOTYPE;

    /**
     * Only the first non-null context is kept. Later calls do nothing, so the receiver is
     * registered once.
     */
    public synchronized void setNetworkContext(Context context) {
        if(null != context && null == this.context) {
            this.context = context;

            // 设置当前的网络类型
            this.currentType = this.getNetWorkType();

            // 注册网络监听广播
            bcReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        String action = intent.getAction();
                        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                                    Context.CONNECTIVITY_SERVICE
                            );
                            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                            if (info != null && info.isAvailable()) {
                                NetworkType now = NetworkManager.this.getNetWorkType();
                                boolean flags = false;
                                try {
                                    if(now != NetworkManager.this.currentType) {
                                        flags = true;
                                        NetworkManager.this.currentType = now;
                                    }
                                } finally {
                                    // Rate limit example: changes 1 to 10 are acted on. An 11th
                                    // change within an hour of changeBegin returns without a
                                    // request. An 11th change after the hour restarts the count at
                                    // 1 and opens a new window.
                                    if(flags) {
                                        changeCount++;
                                        if (changeCount > maxTimesLimit) {
                                            if (changeBegin + changeInterval < System.currentTimeMillis()) {
                                                changeCount = 1;
                                                changeBegin = System.currentTimeMillis();
                                                HttpDnsLog.Logd("httpdns","set changeCount 1");
                                            }
                                            else {
                                                HttpDnsLog.Logd("httpdns","exceeds Count " + maxTimesLimit);
                                                // Returning here leaves currentType already updated,
                                                // so the skipped change is not reported again by a
                                                // later broadcast of the same type.
                                                return;
                                            }
                                        }
                                        HttpDnsLog.Logi("httpdns","network change to " + NetworkManager.this.currentType + "change count " +
                                                changeCount);
                                        HttpDnsArgs.getInstance().setFailCountZero();
                                        HttpDnsTools.httpDnsRequest(ThreadType.HTTPDNSREQUEST_NETWORKCHANGE);
                                    }
                                }
                            } else {
                                HttpDnsLog.Logi("httpdns","network change to no network");
                                // Recording "not connected" means the next available network
                                // counts as a change and triggers a request, even if it has the
                                // earlier type.
                                NetworkManager.this.currentType = NetworkType.HTTPDNS_NOTCONNECT;
                            }
                        }
                    } catch (Throwable e) {
                    }
                }
            };
            try {
                IntentFilter mFilter = new IntentFilter();
                mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(bcReceiver, mFilter);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Maps the active network to mobile or wifi. Any other available type becomes
     * HTTPDNS_CONNECTNOTYPE. No context, no active network, an unavailable other type or an
     * exception all give HTTPDNS_NOTCONNECT.
     */
    public NetworkType getNetWorkType() {
        NetworkType netType = NetworkType.HTTPDNS_NOTCONNECT;
        Context context = this.context;
        try {
            if (null != context) {
                ConnectivityManager connMgr = (ConnectivityManager) this.context.getSystemService(
                        Context.CONNECTIVITY_SERVICE
                );
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

                if (networkInfo != null) {
                    int nType = networkInfo.getType();
                    if (nType == ConnectivityManager.TYPE_MOBILE) {
                        netType = NetworkType.HTTPDNS_MOBILE;
                    } else if (nType == ConnectivityManager.TYPE_WIFI) {
                        netType = NetworkType.HTTPDNS_WIFI;
                    } else {
                        if (networkInfo.isAvailable()) {
                            netType = NetworkType.HTTPDNS_CONNECTNOTYPE;
                        }
                    }
                }
            }
        }
        catch (Throwable e) {

        }

        return netType;
    }
}
