package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's UiSettings. */
public class UiSettings {
	public void setCompassEnabled(boolean enabled) {
	}
}
