package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's BitmapDescriptor: a marker icon, which this map does not draw. */
public class BitmapDescriptor {
}
