package com.alibaba.sdk.android.httpdns.config;

/**
 * Stand-in for the HttpDNS SDK's network types, as NetworkManager tells them apart.
 */
public enum NetworkType {
    HTTPDNS_NOTCONNECT,
    HTTPDNS_CONNECTNOTYPE,
    HTTPDNS_MOBILE,
    HTTPDNS_WIFI
}
