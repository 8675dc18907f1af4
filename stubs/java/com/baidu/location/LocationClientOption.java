// Stand-in for the Baidu location SDK's LocationClientOption: a location device, not rebuilt.
// Only the scan span is acted on; GPS, coordinate type and address settings are taken and have no effect.
package com.baidu.location;

public class LocationClientOption {
	int scanSpan;

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	// 定位间隔(毫秒), 小于1000时只定位一次
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}

	public void setAddrType(String addrType) {
	}
}
