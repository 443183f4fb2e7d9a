package com.dallano.garmemex.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dallano.garmemex.R;
import com.dallano.garmemex.crypto.CryptoUtil;
import com.dallano.garmemex.speex.encode.GetEncryptionKey;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestManager {

	private RequestManager(){}
	public static RequestQueue requestQueue; 
	private static RequestManager instance;
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }
	
	public static synchronized RequestManager getInstance() {
		if (instance == null) {
			instance = new RequestManager();
		}
		return instance;
	}

	void retryLogin(final Context context, final boolean needLogin, final Map<String, String> params,
			final  Object what,final String tag,final String url,final  ResponseCallback callback,final boolean isrequest){

		SharedPreferences per= context.getSharedPreferences("userinformation", Context.MODE_APPEND);
		String mobile = per.getString("username", "");
		String pass = per.getString("password", "");
		String data = per.getString("deveces_imformation","");

		final Map<String, String> loginParams = new HashMap<String, String>();
		loginParams.put("mobile", mobile);
		loginParams.put("passwd", pass);
		loginParams.put("data", data);
		loginParams.put("version", context.getText(R.string.version)+"");
		SessionJsonRequest sessionJsonRequest = new SessionJsonRequest(context, ServerConfig.mobileLoginUrl, tag, loginParams,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if(response.getInt("isfalse")==0){
								sendRequest(context,false,params,what,tag,url,callback,isrequest);
							}else{
								callback.notifySuccess(tag,response,loginParams,isrequest,what);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if(callback!=null){
								callback.notifyError(tag,new VolleyError(),params,isrequest,what);
							}
						}
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if(callback!=null){
					callback.notifyError(tag,error,params,isrequest,what);
				}

			}
		});
		sessionJsonRequest.setTag(tag);
		sessionJsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000,0,1));
		requestQueue.add(sessionJsonRequest);

	}


	public void sendRequest(final Context context, final boolean needLogin, final Map<String, String> params,
			final Object what, final String tag,final String url, final ResponseCallback callback,final boolean isrequest) {

		try {
			getRequestQueue(context);
			if (params == null && callback != null) {
				callback.notifyError(tag,new VolleyError(),params,isrequest,what);
			}else{
				params.remove("sign");
				params.put("sign", CryptoUtil.signParams(GetEncryptionKey.getCustomKey(1),
						CryptoUtil.sortParams(params)));

				System.out.println("map:" + params.toString());
				SessionJsonRequest sessionJsonRequest = new SessionJsonRequest(context, url, tag, params,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								if(TextUtils.isEmpty(response.toString()) && callback!=null){
									callback.notifyError(tag,new VolleyError(),params,isrequest,what);
								}else{
									try {
										int isFalse = response.getInt("isfalse");
										if(callback!=null && (isFalse==1000 || isFalse==1001 || isFalse==1002 || isFalse==-9999)){
                                            callback.notifySuccessWithCode(tag,response,"1",params,isrequest,what);
											return;
										}
									}catch (Exception e){
										e.printStackTrace();
									}

									try {
										if(needLogin){
											if(1==response.getInt("isfalse")){
												retryLogin(context,needLogin,params,
														what,tag,url,callback,isrequest);
											}else {
												if(callback!=null){
													callback.notifySuccess(tag,response,params,isrequest,what);
												}
											}
										}else {
											if(callback!=null){
												callback.notifySuccess(tag,response,params,isrequest,what);
											}
										}
									}catch (Exception e){
										e.printStackTrace();
										if(callback!=null){
											callback.notifyError(tag,new VolleyError(),params,isrequest,what);
										}
									}
								}
							}
						}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if(callback!=null){
							callback.notifyError(tag,error,params,isrequest,what);
						}
					}
				});
				sessionJsonRequest.setTag(tag);
				sessionJsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000,0,1));
				requestQueue.add(sessionJsonRequest);
			}
		}catch (Exception e){
			e.printStackTrace();
			if(callback!=null){
				callback.notifyError(tag, new VolleyError(), params, isrequest, what);
			}
		}

	}

	  public void saveUuid(String tag) {
			if (requestQueue != null) {
				requestQueue.cancelAll(tag);
			}
			
		}

		public void release() {
			if (requestQueue != null) {
				requestQueue.getCache().clear();
				requestQueue.stop();
				requestQueue = null;
			}
		}
}
