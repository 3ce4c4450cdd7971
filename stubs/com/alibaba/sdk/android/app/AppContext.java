package com.alibaba.sdk.android.app;

import com.alibaba.sdk.android.plugin.PluginContext;
import com.alibaba.sdk.android.plugin.PluginLifecycleException;
import com.alibaba.sdk.android.plugin.PluginSyncLifecycleAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alibaba SDK host's app context: starts plug-ins and keeps the services they
 * register, each under its types with its properties, for lookup.
 */
public class AppContext {
    private final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();
    private final Map<Class<?>, Map<String, String>> properties = new HashMap<Class<?>, Map<String, String>>();

    public void startPlugin(PluginSyncLifecycleAdapter plugin) throws PluginLifecycleException {
        plugin.syncStart(this, new PluginContext());
    }

    public synchronized void registerService(Class<?>[] types, Object service, Map<String, String> serviceProperties) {
        for (Class<?> type : types) {
            services.put(type, service);
            properties.put(type, serviceProperties);
        }
    }

    public synchronized <T> T getService(Class<T> type) {
        return type.cast(services.get(type));
    }

    public synchronized Map<String, String> getServiceProperties(Class<?> type) {
        return properties.get(type);
    }
}
