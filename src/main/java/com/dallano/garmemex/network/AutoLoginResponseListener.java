/*
 * Handles the JSON reply to a login made on behalf of another request. Its fields hold that
 * request's name, url, params, extra and retry flag. On an "isfalse" of 0 the held request is
 * resent through RequestManager.sendRequest. Any other code is passed to the callback as a
 * success. A reply without an int "isfalse" becomes an error.
 */
package com.dallano.garmemex.network;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class AutoLoginResponseListener implements Response.Listener {
    private final Context context;
    private final RequestManager manager;
    private final Map params;
    private final Object extra;
    private final String requestName;
    private final String url;
    private final boolean retryFlag;
    private final ResponseCallback callback;
    private final Map paramsCopy;

    AutoLoginResponseListener(RequestManager manager, Context context, Map params, Object extra
            , String requestName, String url, ResponseCallback callback, boolean retryFlag, Map paramsCopy) {
        this.manager = manager;
        this.context = context;
        this.params = params;
        this.extra = extra;
        this.requestName = requestName;
        this.url = url;
        this.callback = callback;
        this.retryFlag = retryFlag;
        this.paramsCopy = paramsCopy;
    }

    @Override
    public void onResponse(Object response) {
        // The cast assumes the request parses to a JSONObject; any other type throws
        // ClassCastException.
        onAutoLoginResponse((JSONObject) response);
    }

    public void onAutoLoginResponse(JSONObject jsonObject) {
        try {
            // 0 means login succeeded. The original request is resent with relogin=false, which
            // stops a second login. sendRequest() replaces the stale sign in params.
            if (0 == jsonObject.getInt("isfalse")) {
                manager.sendRequest(context, false, params, extra, requestName, url, callback, retryFlag);
            } else if (null != callback) {
                // Here the caller receives the login reply, not a reply to its own request, so it
                // must read the code itself.
                callback.notifySuccess(requestName, jsonObject, params, retryFlag, extra);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (null != callback) {
                // The VolleyError is empty, with no cause or network response attached.
                callback.notifyError(requestName, new VolleyError(), params, retryFlag, extra);
            }
        }
    }
}
