package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's UiSettings. */
public class UiSettings {
	private boolean compassEnabled;

	public void setCompassEnabled(boolean enabled) {
		this.compassEnabled = enabled;
	}

	public boolean isCompassEnabled() {
		return compassEnabled;
	}
}
