/* Stand-in for the AMap map SDK (com.amap.api.maps): the map renderer is not rebuilt; this keeps only what the app calls. */
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
