/* Stand-in for the AMap map SDK (com.amap.api.maps): the map renderer is not rebuilt; this keeps only what the app calls. */
package com.amap.api.maps;

public class UiSettings {
	private boolean zoomControlsEnabled = true;
	private boolean myLocationButtonEnabled;
	private int logoPosition;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setLogoPosition(int position) {
		logoPosition = position;
	}
}
