/* Stand-in for the Baidu map SDK's BaiduMap (a map service that is not rebuilt): keeps the markers, the centre and the listeners, which a test reads through the getters. */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private MapStatus status;
	private OnMapStatusChangeListener statusListener;
	private OnMarkerClickListener markerListener;

	public void setTrafficEnabled(boolean enabled) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener l) {
		statusListener = l;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener l) {
		markerListener = l;
	}

	public OnMarkerClickListener getOnMarkerClickListener() {
		return markerListener;
	}

	public Marker addOverlay(MarkerOptions o) {
		Marker m = new Marker(o.position, o.extraInfo);
		markers.add(m);
		return m;
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public void clear() {
		markers.clear();
	}

	/** null until the map is first moved. */
	public MapStatus getMapStatus() {
		return status;
	}

	/**
	 * Jumps at once, firing all three listener calls before returning; Baidu's map animates the
	 * move.
	 */
	public void animateMapStatus(MapStatusUpdate u) {
		status = new MapStatus(u.target);
		if (statusListener != null) {
			statusListener.onMapStatusChangeStart(status);
			statusListener.onMapStatusChange(status);
			statusListener.onMapStatusChangeFinish(status);
		}
	}
}
