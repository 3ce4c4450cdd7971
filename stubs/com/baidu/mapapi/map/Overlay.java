package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's Overlay: something BaiduMap draws (a Marker or a Polyline). */
public class Overlay {
}
