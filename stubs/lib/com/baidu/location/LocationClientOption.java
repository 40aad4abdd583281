/* Stand-in for the Baidu location SDK's LocationClientOption (a device service that is not rebuilt): the fix comes from LocationClient.devicePosition, so the options change nothing. */
package com.baidu.location;

public class LocationClientOption {
	public void setOpenGps(boolean open) {
	}

	public void setCoorType(String type) {
	}

	public void setScanSpan(int millis) {
	}

	public void setIsNeedAddress(boolean need) {
	}
}
