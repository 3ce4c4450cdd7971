package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's OverlayOptions: builds the overlay that BaiduMap.addOverlay keeps. */
public abstract class OverlayOptions {

	abstract Overlay getOverlay();
}
