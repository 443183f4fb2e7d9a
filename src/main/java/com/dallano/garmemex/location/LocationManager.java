/*
 * Lazily created singleton that runs one AMap location session at a time. start2 builds a listener
 * and client, then configures and starts continuous high-accuracy locating on a worker thread. It
 * also schedules a 20-second timeout that calls stop. stop is called either by that timeout or by
 * LocationListener after a good fix; it tears down the client, cancels the timeout and clears the
 * singleton.
 */
package com.dallano.garmemex.location;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.dallano.garmemex.base.MyApplication;

public class LocationManager {
	public static LocationManager instance;
	private LocationListener locationListener;
	private AMapLocationClient locationClient;
	/**
	 * Created without a Looper argument, so it binds to the looper of the thread that constructs
	 * the manager.
	 */
	private Handler handler = new Handler();

	public static LocationManager getInstance() {
		try {
			if (instance == null) {
				instance = new LocationManager();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return instance;
	}

	Runnable timeoutTask = new Runnable() {

		@Override
		public void run() {
			System.out.println("定位超时");
			stop();
		}

	};

	private MyApplication app;

	public void start2(Context context) {
		try {
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			// With the screen off nothing starts; if the check itself throws, the exception is
			// swallowed and locating proceeds.
			boolean isScreenOn = pm.isScreenOn();
			if (!isScreenOn) {
				return;
			}
		} catch (Exception e) {
		}
		try {
			app = (MyApplication) context.getApplicationContext();
			locationListener = new LocationListener(context);
			locationClient = new AMapLocationClient(context.getApplicationContext());
			new Thread(new Runnable() {

				@Override
				public void run() {
					AMapLocationClientOption option = new AMapLocationClientOption();
					option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
					// Continuous updates, so the session ends only through stop.
					option.setOnceLocation(false);
					option.setWifiActiveScan(true);
					option.setMockEnable(false);
					option.setNeedAddress(true);
					// Shares the lock with synchronized stop: if stop has already nulled the
					// client, locating is never started.
					synchronized (LocationManager.this) {
						if (locationClient != null) {
							locationClient.setLocationOption(option);
							locationClient.setLocationListener(locationListener);
							locationClient.startLocation();
						}
					}
				}
			}).start();
			// 20 * 1000 = 20000 ms until timeoutTask calls stop.
			handler.postDelayed(timeoutTask, 20 * 1000);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void stop() {
		try {
			if (locationClient != null) {
				locationClient.unRegisterLocationListener(locationListener);
				locationClient.stopLocation();
				locationClient.onDestroy();
				locationClient = null;
			}

			if (handler != null) {
				handler.removeCallbacks(timeoutTask);
			}

			// Clearing the singleton makes the next getInstance create a fresh manager.
			instance = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
