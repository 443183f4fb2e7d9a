// Stand-in for the AMap location SDK fix: a Location with an error code and the "desc" extra.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {
	private final int errorCode;

	public AMapLocation(String provider, int errorCode) {
		super(provider);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public AMapLocException getAMapException() {
		return new AMapLocException(errorCode);
	}
}
