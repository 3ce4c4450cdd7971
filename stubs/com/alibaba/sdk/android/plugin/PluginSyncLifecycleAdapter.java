package com.alibaba.sdk.android.plugin;

import com.alibaba.sdk.android.app.AppContext;

/**
 * Stand-in for the Alibaba SDK host's plug-in lifecycle: a plug-in started synchronously by the
 * host (AppContext.startPlugin).
 */
public interface PluginSyncLifecycleAdapter {
    void syncStart(AppContext appContext, PluginContext pluginContext) throws PluginLifecycleException;
}
