/*
 * Takes AMap location fixes and spreads each good one into the "myposition" preferences, into
 * MyApplication's coordinates and, for a logged-in user, to the coordinate-update endpoint. A good
 * fix also stops the shared SessionManager and posts a TokenValue event when an AllMemberActivity
 * is open. A failed or null fix instead restores the last saved coordinates into the application.
 * Server replies and the plain Android location callbacks are received and ignored.
 */
package com.dallano.garmemex.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.VolleyError;
import com.garmemex.BaseActivity;
import com.garmemex.MyApplication;
import com.dallano.garmemex.bean.value.TokenValue;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ResponseCallback;
import com.dallano.garmemex.onlinemember.AllMemberActivity;
import com.dallano.garmemex.preferences.NamedPrefs;
import com.dallano.garmemex.util.ApiConstants;
import com.dallano.garmemex.util.UserPreferences;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AMapLocationReceiver implements AMapLocationListener, ResponseCallback {
	private Context context;
	private String desc;
	private MyApplication app;

	public AMapLocationReceiver(Context context) {
		this.context = context;
		app = (MyApplication) context.getApplicationContext();
	}
	AMapLocation lastLocation;

	/**
	 * The request is skipped when either coordinate is null or empty; otherwise lat and lng go
	 * through RequestManager with this object as the callback, and its reply methods do nothing.
	 */
	private void sendLocation(String longitude, String latitude, Context context) {
		if (longitude != null && latitude != null
				&& !TextUtils.isEmpty(longitude)
				&& !TextUtils.isEmpty(latitude)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("lat", latitude);
			params.put("lng", longitude);
			RequestManager.getInstance().sendRequest(context, true, params,
					false, ApiConstants.blankValue,
					ApiConstants.updateCoordinateUrl, this, false);
		}
	}

	public AMapLocation getLastLocation() {
		return lastLocation;
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Error code 0 marks a good fix; a null location or any other code goes to the fallback
		// below.
		if (location != null && location.getAMapException().getErrorCode() == 0) {
			Bundle locBundle = location.getExtras();
			if (locBundle != null) {
				desc = locBundle.getString("desc");
			}
			lastLocation = location;

			Double latitude = location.getLatitude(); // 纬度
			Double longitude = location.getLongitude(); // 经度
			// 以下将经纬度保存至本地-----存至应用程序内
			NamedPrefs.getInstance("myposition").putString("lat",
					location.getLatitude() + "");
			NamedPrefs.getInstance("myposition").putString("long",
					location.getLongitude() + "");
			app.setLatitude(latitude.toString());
			app.setLongitude(longitude.toString());
			// Stopping here removes updates and cancels the pending 20-second stop, so a single
			// good fix ends the session.
			SessionManager.getInstance().stop();
			if (UserPreferences.getInstance().getBoolean("login", context)) {
				app.setGpsEnabled(true);
				sendLocation(longitude.toString(), latitude.toString(), context);

			}
			// The loop stops at the first AllMemberActivity it finds, so at most one
			// TokenValue("1") event is posted per fix.
			for (int i = 0; i < BaseActivity.mainActivities.size(); i++) {
				if (BaseActivity.mainActivities.get(i) instanceof AllMemberActivity) {

					EventBus.getDefault().post(new TokenValue("1"));

					break;
				}

			}

		} else {
			// Both saved strings must be non-empty; otherwise the application's coordinates are
			// left as they are.
			String lastLatitude = NamedPrefs.getInstance("myposition")
					.getString("lat", "");
			String lastLongtitude = NamedPrefs.getInstance("myposition")
					.getString("long", "");
			if (!TextUtils.isEmpty(lastLatitude)
					&& !TextUtils.isEmpty(lastLongtitude)) {
				app.setLatitude(lastLatitude);
				app.setLongitude(lastLongtitude);
			}

		}
	}

	@Override
	public void onLocationChanged(Location arg0) {

	}

	@Override
	public void onProviderDisabled(String arg0) {

	}

	@Override
	public void onProviderEnabled(String arg0) {

	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

	}

	@Override
	public void notifyError(String requestName, VolleyError error, Map params,
			boolean requestFast, Object obj) {

	}

	@Override
	public void notifySuccessWithCode(String requestName, JSONObject response,
			String code, Map params, boolean requestFast, Object obj) {

	}

	@Override
	public void notifySuccess(String requestName, JSONObject response,
			Map params, boolean requestFast, Object obj) {

	}

}
