package com.baidu.mapapi.overlayutil;

/** Stand-in for the Baidu map SDK's DrivingRouteOverlay: MainActivity only declares a field of it. */
public class DrivingRouteOverlay {
}
