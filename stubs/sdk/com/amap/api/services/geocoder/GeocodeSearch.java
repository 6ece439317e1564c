/* Stand-in for the AMap search SDK (com.amap.api.services): geocoding goes through Android's Geocoder. */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers through the device's Geocoder; the listener is called later on the main looper with
 * code 1000 (found) or 1800 (no answer), and a null result when the lookup failed.
 */
public class GeocodeSearch {
	public static final String AMAP = "autonavi";
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	public GeocodeSearch(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * The Geocoder lookup runs on the calling thread, which waits for it, and only the listener
	 * call is posted to the main looper; AMap's SDK does the search off the caller's thread.
	 */
	public void getFromLocationAsyn(final RegeocodeQuery query) {
		RegeocodeResult result = null;
		try {
			List<Address> addresses = new Geocoder(context).getFromLocation(
					query.getPoint().getLatitude(), query.getPoint().getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				result = new RegeocodeResult(query, new RegeocodeAddress(format(addresses.get(0))));
			}
		} catch (Exception e) {
			result = null;
		}
		final RegeocodeResult answer = result;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onRegeocodeSearched(answer, answer != null ? 1000 : 1800);
				}
			}
		});
	}

	public void getFromLocationNameAsyn(final GeocodeQuery query) {
		GeocodeResult result = null;
		try {
			List<Address> addresses = new Geocoder(context).getFromLocationName(
					query.getCity() + query.getLocationName(), 10);
			if (addresses != null) {
				List<GeocodeAddress> list = new ArrayList<GeocodeAddress>();
				for (Address address : addresses) {
					list.add(new GeocodeAddress(format(address),
							new LatLonPoint(address.getLatitude(), address.getLongitude())));
				}
				result = new GeocodeResult(query, list);
			}
		} catch (Exception e) {
			result = null;
		}
		final GeocodeResult answer = result;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGeocodeSearched(answer, answer != null ? 1000 : 1800);
				}
			}
		});
	}

	private static String format(Address address) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			builder.append(address.getAddressLine(i));
		}
		return builder.toString();
	}
}
