/* Stand-in for the AMap location SDK (com.amap.api.location): fixes come from Android's LocationManager and Geocoder. */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;

/**
 * Takes fixes from the device's LocationManager and hands them on as AMapLocation, with the
 * district and street that the device's Geocoder gives for the point.
 */
public class AMapLocationClient implements LocationListener {
	private final Context context;
	private final LocationManager locationManager;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private AMapLocationListener listener;
	private boolean started;

	public AMapLocationClient(Context context) {
		this.context = context.getApplicationContext();
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		try {
			// This stub asks only the platform GPS provider, every interval milliseconds with no
			// minimum distance; the AMap SDK runs its own positioning.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.getInterval(), 0, this,
					Looper.getMainLooper());
			started = true;
		} catch (SecurityException e) {
			AMapLocation location = new AMapLocation(new Location(LocationManager.GPS_PROVIDER));
			// A missing permission reaches the listener as error 12, AMap's code for it, instead
			// of throwing.
			location.setError(12, "location permission missing");
			if (listener != null) {
				listener.onLocationChanged(location);
			}
		}
	}

	public void stopLocation() {
		if (started) {
			locationManager.removeUpdates(this);
			started = false;
		}
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	@Override
	public void onLocationChanged(Location fix) {
		AMapLocation location = new AMapLocation(fix);
		try {
			List<Address> addresses = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				location.setAddress(addresses.get(0).getSubLocality(), addresses.get(0).getThoroughfare());
			}
		} catch (Exception e) {
			// No address for this fix: the coordinates still count.
		}
		if (listener != null) {
			listener.onLocationChanged(location);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
