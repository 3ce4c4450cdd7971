package com.alibaba.sdk.android.plugin;

/**
 * Stand-in for the Alibaba SDK host's per-plug-in context: names the plug-in being started.
 */
public class PluginContext {
    private final String pluginName;

    public PluginContext(String pluginName) {
        this.pluginName = pluginName;
    }

    public String getPluginName() {
        return pluginName;
    }
}
