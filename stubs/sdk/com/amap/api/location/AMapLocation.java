/* Stand-in for the AMap location SDK (com.amap.api.location): fixes come from Android's LocationManager and Geocoder. */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private int errorCode;
	private String errorInfo = "success";
	private String district = "";
	private String street = "";

	public AMapLocation(Location location) {
		super(location);
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	void setError(int errorCode, String errorInfo) {
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
	}

	void setAddress(String district, String street) {
		this.district = district;
		this.street = street;
	}
}
