/* Stand-in for the AMap map SDK (com.amap.api.maps): the map renderer is not rebuilt; this keeps only what the app calls. */
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;

/**
 * Keeps the camera, the listeners and the settings. Camera callbacks come later on the main
 * looper, as the real map reports them after it has moved.
 */
public class AMap {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	// The real map opens on Beijing at zoom 10.
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(39.90923, 116.397428), 10);
	private LocationSource locationSource;
	private OnCameraChangeListener cameraChangeListener;
	private MyLocationStyle myLocationStyle;
	private boolean myLocationEnabled;
	private int myLocationType;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
	}

	public void setMyLocationType(int type) {
		myLocationType = type;
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public void moveCamera(CameraUpdate update) {
		cameraPosition = update.applyTo(cameraPosition);
		final CameraPosition position = cameraPosition;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (cameraChangeListener != null) {
					cameraChangeListener.onCameraChange(position);
					cameraChangeListener.onCameraChangeFinish(position);
				}
			}
		});
	}

	/** Turning the location layer on activates the LocationSource; its fixes centre the camera. */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == myLocationEnabled || locationSource == null) {
			myLocationEnabled = enabled;
			return;
		}
		myLocationEnabled = enabled;
		if (enabled) {
			locationSource.activate(new LocationSource.OnLocationChangedListener() {
				@Override
				public void onLocationChanged(Location location) {
					moveCamera(CameraUpdateFactory.changeLatLng(
							new LatLng(location.getLatitude(), location.getLongitude())));
				}
			});
		} else {
			locationSource.deactivate();
		}
	}
}
