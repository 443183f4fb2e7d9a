/*
 * Holds one shared Volley request queue and sends signed POST requests through SessionJsonRequest,
 * reporting results to a ResponseCallback. retryLogin uses the queue directly, and only
 * getRequestQueue creates it, which sendRequest calls. retryLogin logs in again with stored
 * credentials and hands the original request's arguments to AutoLoginResponseListener. release
 * discards the queue so the next getRequestQueue builds a fresh one.
 */
package com.dallano.garmemex.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dallano.garmemex.R;
import com.dallano.garmemex.crypto.CryptoUtil;
import com.dallano.garmemex.speex.encode.GetEncryptionKey;

import java.util.HashMap;
import java.util.Map;

public class RequestManager {

	private RequestManager(){}
	/**
	 * Created lazily by getRequestQueue and set back to null by release.
	 */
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

		// Credentials and device data come from the userinformation preferences; missing values
		// become empty strings.
		SharedPreferences per= context.getSharedPreferences("userinformation", Context.MODE_APPEND);
		String mobile = per.getString("username", "");
		String pass = per.getString("password", "");
		String data = per.getString("deveces_imformation","");

		final Map<String, String> loginParams = new HashMap<String, String>();
		loginParams.put("mobile", mobile);
		loginParams.put("passwd", pass);
		loginParams.put("data", data);
		loginParams.put("version", context.getText(R.string.version)+"");
		// Sent with the caller's tag, so cancelling that tag also cancels the login.
		SessionJsonRequest sessionJsonRequest = new SessionJsonRequest(context, ServerConfig.mobileLoginUrl, tag, loginParams,
				new AutoLoginResponseListener(this, context, params, what, tag, url, callback, isrequest, loginParams),
				new AutoLoginErrorListener(this, callback, tag, params, isrequest, what));
		sessionJsonRequest.setTag(tag);
		// 30-second timeout, no retries, backoff multiplier 1.
		sessionJsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000,0,1));
		requestQueue.add(sessionJsonRequest);

	}


	public void sendRequest(final Context context, final boolean needLogin, final Map<String, String> params,
			final Object what, final String tag,final String url, final ResponseCallback callback,final boolean isrequest) {

		try {
			getRequestQueue(context);
			// With null params, only a non-null callback is told of the error. A null callback
			// with null params falls to the else branch, whose exception is caught and printed.
			if (params == null && callback != null) {
				callback.notifyError(tag,new VolleyError(),params,isrequest,what);
			}else{
				// The old sign is removed first, so it is not among the sorted parameters being
				// signed.
				params.remove("sign");
				params.put("sign", CryptoUtil.signParams(GetEncryptionKey.getCustomKey(1),
						CryptoUtil.sortParams(params)));

				System.out.println("map:" + params.toString());
				SessionJsonRequest sessionJsonRequest = new SessionJsonRequest(context, url, tag, params,
						new JsonResponseListener(this, callback, tag, params, isrequest, what, needLogin, context, url),
						new ErrorResponseListener(this, callback, tag, params, isrequest, what));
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

	  /**
	   * Cancels every queued or running request carrying this tag.
	   */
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
