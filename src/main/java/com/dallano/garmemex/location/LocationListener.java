/*
 * Receives AMap location fixes and turns each successful one into cached coordinates: it writes
 * them to the "myposition" preferences and to the application object, then stops the shared
 * LocationManager. When the "login" flag is set it also uploads the coordinates to the server. If
 * an AllMemberActivity is among BaseActivity.mainActivities, it posts a LocationEvent on the
 * default EventBus. A failed fix restores previously stored coordinates instead. The three
 * ResponseCallback methods have empty bodies, so nothing is done with the upload's response.
 */
package com.dallano.garmemex.location;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.VolleyError;
import com.dallano.garmemex.base.BaseActivity;
import com.dallano.garmemex.base.MyApplication;
import com.dallano.garmemex.event.LocationEvent;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ResponseCallback;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.ui.AllMemberActivity;
import com.dallano.garmemex.util.PrefsManager;
import com.dallano.garmemex.util.PreferenceStore;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LocationListener implements AMapLocationListener, ResponseCallback{


	private Context context;
	private String description;
	private MyApplication app;
	
	public LocationListener(Context context){
		this.context = context;
		app = ((MyApplication)context.getApplicationContext());
	}

	/**
	 * 上传位置
	 *
	 * @param lng
	 * @param lat
	 * @param act
	 */
	private void uploadLocation(String lng, String lat, Context act) {
		// Sends nothing unless both coordinates are present and non-empty.
		if (lng != null && lat != null && !TextUtils.isEmpty(lng) && !TextUtils.isEmpty(lat)){
			Map<String, String> param = new HashMap<>();
			param.put("lat", lat);
			param.put("lng", lng);
			// Passes this listener as the callback, so replies arrive at the empty callback
			// methods below.
			RequestManager.getInstance().sendRequest(act, true, param, false,
					ServerConfig.latLngAction, ServerConfig.updateCoordinateUrl, this, false);
		}
	}

	/**
	 * Most recent successful fix; assigned only in onLocationChanged.
	 */
	AMapLocation lastLocation;

	@Override
	public void onLocationChanged(AMapLocation location) {
		// A location is used only when it is non-null and getErrorCode() returns 0. Anything else falls back
		// to the coordinates stored earlier.
		if (location != null && location.getErrorCode() == 0) {
			Bundle bundle = location.getExtras();
			if (bundle != null) {
				// Keeps the text under the "desc" extras key; description stays unchanged when
				// there are no extras.
				description = bundle.getString("desc");
			}
			this.lastLocation = location;
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
			System.out.println("geoLat = " + geoLat + " geoLng = "+ geoLng);
			// Stored as strings by concatenation, so 31.2 becomes "31.2"; the fallback branch
			// reads these same "lat" and "long" keys back.
			PrefsManager.open("myposition").putString("lat",location.getLatitude()+"");
			PrefsManager.open("myposition").putString("long",location.getLongitude()+"");
			app.setLatitude(geoLat.toString());
			app.setLongitude(geoLng.toString());
			// One good fix ends the session. If the timeout has already cleared the singleton,
			// getInstance builds a new manager with no client, and this call only clears the
			// instance again.
			LocationManager.getInstance().stop();

			if(PreferenceStore.getInstance().getBoolean("login", context)){
				app.setInBackground(true);
				uploadLocation(geoLng.toString(), geoLat.toString(), context);
			}
			// The break means at most one event is posted, even if several AllMemberActivity
			// instances are open.
			for(int i=0;i<BaseActivity.mainActivities.size();i++){
				if(BaseActivity.mainActivities.get(i) instanceof AllMemberActivity){
					EventBus.getDefault().post(new LocationEvent("1"));
					break;
				}
			}
		}else{
			String defaultLat = PrefsManager.open("myposition").getString("lat", "");
			String defaultLng = PrefsManager.open("myposition").getString("long", "");
			// Both stored values must be non-empty; otherwise the application's coordinates are
			// left as they were.
			if(!TextUtils.isEmpty(defaultLat) && !TextUtils.isEmpty(defaultLng)){
				app.setLatitude(defaultLat);
				app.setLongitude(defaultLng);
			}
		}
	}


	@Override
	public void onResultWithCode(String actionTag, JSONObject response, String unique, Map<String, String> params, boolean fromCache, Object object) {

	}


	@Override
	public void onError2(String actionTag, VolleyError error, Map<String, String> params, boolean fromCache, Object object) {

	}

	@Override
	public void onResult(String s, JSONObject jsonObject, Map<String, String> map, boolean b, Object o) {

	}
}
