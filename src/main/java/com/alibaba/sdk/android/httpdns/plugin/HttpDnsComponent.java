/*
 * Registers the shared HttpDns service object with the host AppContext under the HttpDnsService
 * interface when the plugin framework starts the plugin synchronously, then logs that the start
 * succeeded.
 */
package com.alibaba.sdk.android.httpdns.plugin;

import com.alibaba.sdk.android.app.AppContext;
import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.alibaba.sdk.android.httpdns.util.HttpDnsLog;
import com.alibaba.sdk.android.plugin.PluginContext;
import com.alibaba.sdk.android.plugin.PluginLifecycleException;
import com.alibaba.sdk.android.plugin.PluginSyncLifecycleAdapter;

import java.util.Collections;
import java.util.Map;

public class HttpDnsComponent implements PluginSyncLifecycleAdapter {
    @Override
    public void syncStart(AppContext appContext, PluginContext pluginContext) throws PluginLifecycleException {
        // The single property travels with the registration, and singletonMap makes this map
        // immutable.
        Map<String, String> serviceProperties = Collections.singletonMap("$isv_scope$", "true");
        appContext.registerService(new Class[]{
                HttpDnsService.class
        }, HttpDns.getService(), serviceProperties);
        HttpDnsLog.Logd("httpdns", "[HttpDnsComponent] onesdk start httpdns success.");
    }
}
