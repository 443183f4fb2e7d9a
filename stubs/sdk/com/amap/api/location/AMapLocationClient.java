// Stand-in for the AMap location SDK client: never locates or touches the network; while started, its
// listener receives the fixes handed out by LocationManagerProxy.deliverTestFix.
package com.amap.api.location;

import android.content.Context;

public class AMapLocationClient {
	private AMapLocationListener listener;

	public AMapLocationClient(Context context) {
	}

	public void setLocationOption(AMapLocationClientOption option) {
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void startLocation() {
		if (listener != null && !LocationManagerProxy.ACTIVE.contains(listener)) {
			LocationManagerProxy.ACTIVE.add(listener);
		}
	}

	public void unRegisterLocationListener(AMapLocationListener listener) {
		LocationManagerProxy.ACTIVE.remove(listener);
		if (this.listener == listener) {
			this.listener = null;
		}
	}

	public void stopLocation() {
		LocationManagerProxy.ACTIVE.remove(listener);
	}

	public void onDestroy() {
		LocationManagerProxy.ACTIVE.remove(listener);
		listener = null;
	}
}
