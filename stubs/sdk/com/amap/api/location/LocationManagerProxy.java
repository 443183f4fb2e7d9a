// Stand-in for the AMap location SDK (old LocationManagerProxy API): never locates or touches the network;
// a fix comes only from the test hook deliverTestFix, which also serves started AMapLocationClients.
package com.amap.api.location;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationManagerProxy {
	static final List<AMapLocationListener> ACTIVE = new CopyOnWriteArrayList<AMapLocationListener>();
	private static LocationManagerProxy instance;
	private final List<AMapLocationListener> mine = new CopyOnWriteArrayList<AMapLocationListener>();

	private LocationManagerProxy() {
	}

	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (instance == null) {
			instance = new LocationManagerProxy();
		}
		return instance;
	}

	public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		if (listener != null && !mine.contains(listener)) {
			mine.add(listener);
			ACTIVE.add(listener);
		}
	}

	public void setGpsEnable(boolean enable) {
	}

	public void removeUpdates(AMapLocationListener listener) {
		mine.remove(listener);
		ACTIVE.remove(listener);
	}

	public void destroy() {
		ACTIVE.removeAll(mine);
		mine.clear();
		synchronized (LocationManagerProxy.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}

	/** Test hook: hands one fix to every listener registered at delivery time, on the main looper. */
	public static void deliverTestFix(final double lat, final double lng, final int errorCode, final String desc) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AMapLocation location = new AMapLocation("lbs", errorCode);
				location.setLatitude(lat);
				location.setLongitude(lng);
				Bundle extras = new Bundle();
				extras.putString("desc", desc);
				location.setExtras(extras);
				for (AMapLocationListener listener : ACTIVE) {
					listener.onLocationChanged(location);
				}
			}
		});
	}
}
