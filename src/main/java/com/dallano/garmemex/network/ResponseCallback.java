package com.dallano.garmemex.network;

import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONObject;

public interface ResponseCallback{

	public void onError2(String tag, VolleyError error, Map<String, String> map, boolean isrequest, Object what);

	void onResultWithCode(String tag,JSONObject object,String code,Map<String, String> map,boolean isrequest,Object what);

	void onResult(String tag,JSONObject object,Map<String, String> map,boolean isrequest,Object what);
	
}
