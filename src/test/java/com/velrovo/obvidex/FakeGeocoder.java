/*
 * Robolectric shadow of Geocoder for the map tests. Places registered with know go into a static
 * list that nothing here clears. Reverse lookups return every place within 0.01 degree on both
 * axes, and name lookups return every place whose feature name equals the name. isPresent always
 * reports a geocoder.
 */
package com.velrovo.obvidex;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The device's geocoder in the map tests: it knows the places a test gives it. */
@Implements(Geocoder.class)
public class FakeGeocoder {
	static final List<Address> places = new ArrayList<Address>();

	static void know(String name, double lat, double lng, String district, String street) {
		Address address = new Address(Locale.CHINA);
		address.setFeatureName(name);
		address.setAddressLine(0, name);
		address.setLatitude(lat);
		address.setLongitude(lng);
		address.setSubLocality(district);
		address.setThoroughfare(street);
		places.add(address);
	}

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	/** The places within about a kilometre of the point. */
	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		List<Address> found = new ArrayList<Address>();
		for (Address place : places) {
			if (Math.abs(place.getLatitude() - latitude) < 0.01 && Math.abs(place.getLongitude() - longitude) < 0.01) {
				found.add(place);
			}
		}
		return found;
	}

	@Implementation
	protected List<Address> getFromLocationName(String name, int maxResults) {
		List<Address> found = new ArrayList<Address>();
		for (Address place : places) {
			if (place.getFeatureName().equals(name)) {
				found.add(place);
			}
		}
		return found;
	}
}
