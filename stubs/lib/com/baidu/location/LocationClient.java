/* Stand-in for the Baidu location SDK's LocationClient (a device service that is not rebuilt): while started, start and requestLocation deliver devicePosition, which a test or the start sets; without it no fix comes. */
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	/** The device's position; null (no fix) unless a test or the start sets it. */
	public static BDLocation devicePosition;

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener l) {
		listeners.add(l);
	}

	/**
	 * Delivers the fix inside start; Baidu's client delivers it later.
	 */
	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public void requestLocation() {
		if (started && devicePosition != null)
			for (BDLocationListener l : listeners)
				l.onReceiveLocation(devicePosition);
	}
}
