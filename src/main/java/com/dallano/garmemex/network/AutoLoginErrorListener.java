/*
 * Forwards a Volley failure to the ResponseCallback, tagged with the request name, params, retry
 * flag and extra object given at construction, so the caller can match the error to its request.
 */
package com.dallano.garmemex.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

class AutoLoginErrorListener implements Response.ErrorListener {
    private final RequestManager manager;
    private final ResponseCallback callback;
    private final String requestName;
    private final Map params;
    private final boolean retryFlag;
    private final Object extra;

    AutoLoginErrorListener(RequestManager manager, ResponseCallback callback, String requestName, Map params, boolean retryFlag, Object flag) {
        this.manager = manager;
        this.callback = callback;
        this.requestName = requestName;
        this.params = params;
        this.retryFlag = retryFlag;
        this.extra = flag;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // With no callback, the error is dropped.
        if (null != callback) {
            callback.notifyError(requestName, error, params, retryFlag, extra);
        }
    }
}
