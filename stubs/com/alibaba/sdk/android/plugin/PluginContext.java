package com.alibaba.sdk.android.plugin;

/**
 * Stand-in for the Alibaba SDK host's per-plug-in context, handed to the plug-in being started.
 */
public class PluginContext {
}
