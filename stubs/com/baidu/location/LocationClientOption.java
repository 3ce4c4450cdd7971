/*
 * Unlike Baidu, which locates once for a scanSpan under 1000, LocationClient keeps updating here.
 */
package com.baidu.location;

/** Stand-in for the Baidu location SDK's LocationClientOption. */
public class LocationClientOption {
	boolean openGps;
	String coorType;
	int scanSpan;
	boolean isNeedAddress;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	// 坐标不做转换，按设备给出的坐标返回
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
