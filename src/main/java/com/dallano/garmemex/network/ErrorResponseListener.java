/*
 * Passes each Volley failure to the ResponseCallback together with the request name, params, retry
 * flag and extra object stored at construction, so the caller knows which request failed.
 */
package com.dallano.garmemex.network;

import com.android.volley.VolleyError;

import java.util.Map;

class ErrorResponseListener implements com.android.volley.Response.ErrorListener {
    private final RequestManager manager;
    private final ResponseCallback callback;
    private final String requestName;
    private final Map params;
    private final boolean retryFlag;
    private final Object extra;

    ErrorResponseListener(RequestManager manager, ResponseCallback callback, String requestName, Map params, boolean retryFlag, Object flag) {
        this.manager = manager;
        this.callback = callback;
        this.requestName = requestName;
        this.params = params;
        this.retryFlag = retryFlag;
        this.extra = flag;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Without a callback, the failure is ignored.
        if (null != callback) {
            callback.notifyError(requestName, error, params, retryFlag, extra);
        }

    }

}
