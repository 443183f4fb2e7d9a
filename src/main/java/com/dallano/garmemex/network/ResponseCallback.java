/*
 * Receives the outcome of a request; the tag, parameter map, isrequest flag and what object come
 * back so each reply can be matched to its request.
 */
package com.dallano.garmemex.network;

import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONObject;

public interface ResponseCallback{

	public void notifyError(String tag, VolleyError error, Map<String, String> map, boolean isrequest, Object what);

	void notifySuccessWithCode(String tag,JSONObject object,String code,Map<String, String> map,boolean isrequest,Object what);

	void notifySuccess(String tag,JSONObject object,Map<String, String> map,boolean isrequest,Object what);
	
}
