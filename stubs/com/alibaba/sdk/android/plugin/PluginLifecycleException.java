package com.alibaba.sdk.android.plugin;

/**
 * Stand-in for the Alibaba SDK host's error of a plug-in that could not start.
 */
public class PluginLifecycleException extends Exception {
    public PluginLifecycleException(String message) {
        super(message);
    }
}
