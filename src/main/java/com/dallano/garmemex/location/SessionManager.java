/*
 * Lazily created singleton that runs one AMap locating session: start registers a fresh
 * AMapLocationReceiver and schedules a stop 20 seconds later, and stop cancels that timer and
 * tears the proxy down.
 */
package com.dallano.garmemex.location;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

import com.amap.api.location.LocationManagerProxy;
import com.garmemex.MyApplication;

public class SessionManager {

	public static SessionManager instance;

	AMapLocationReceiver listener;
	private MyApplication app;
	private LocationManagerProxy locator = null;
	/**
	 * Created along with the instance, so the first getInstance call must run on a thread with a
	 * Looper; if construction throws, getInstance prints the error and returns null.
	 */
	private Handler handler = new Handler();

	public static SessionManager getInstance() {

		try {
			if (instance == null)
				instance = new SessionManager();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return instance;
	}

	public void start(Context context) {
		try {
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			// Nothing starts while the screen is off; if this check itself fails, the failure is
			// ignored and locating goes ahead.
			if (!pm.isScreenOn()) {
				return;
			}
		} catch (Exception e) {

		}
		try {
			app = (MyApplication) context.getApplicationContext();
			listener = new AMapLocationReceiver(context);
			locator = LocationManagerProxy.getInstance(context);
			locator.requestLocationData("lbs", 60000L, 15f, listener);
			locator.setGpsEnable(false);
			// stop locating after 20 seconds
			handler.postDelayed(new LocationStopTask(this), 20000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stop() {

		try {
			// Clearing every callback also cancels a pending LocationStopTask, so a stop triggered
			// by a fix is not followed by a second one from the timer.
			handler.removeCallbacksAndMessages(null);
			if (locator != null) {
				if (locator != null) {
					locator.removeUpdates(listener);
					locator.destroy();
					locator = null;
				}
			}
			locator = null;

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
