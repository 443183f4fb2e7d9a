/*
 * Routes each JSON reply to the ResponseCallback by its "isfalse" code. Special codes go to
 * notifySuccessWithCode. When auto-login is on, code 1 hands the request to
 * RequestManager.retryLogin instead of the callback. Every other reply is a plain success, and any
 * exception in that step turns into notifyError.
 */
package com.dallano.garmemex.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONObject;

class JsonResponseListener implements com.android.volley.Response.Listener {
    private final String requestName;
    private final Map params;
    private final ResponseCallback callback;
    final RequestManager manager;
    private final boolean retryFlag;
    private final Object extra;
    private final boolean autoLoginFlag;
    private final Context context;
    private final String  url;


    JsonResponseListener(RequestManager manager, ResponseCallback callback, String requestName, Map params, boolean retryFlag, Object flag, boolean autoLoginFlag, Context context, String url) {
        this.manager = manager;
        this.callback = callback;
        this.requestName = requestName;
        this.params = params;
        this.retryFlag = retryFlag;
        this.extra = flag;
        this.autoLoginFlag=autoLoginFlag;
        this.context=context;
        this.url=url;
    }

    @Override
    public void onResponse(Object response) {
        onJsonResponse((JSONObject) response);
    }

    public void onJsonResponse(JSONObject jsonObject) {
        if(TextUtils.isEmpty(jsonObject.toString()) && null != callback) {   //*针对返回数据为空，做处理 按请求错误处理
            callback.notifyError(requestName, new VolleyError(), params, retryFlag, extra);
        }else{
            try {
                // Codes 1000–1002 and -9999 go only to notifySuccessWithCode. If "isfalse" is
                // missing or not an int, the exception is swallowed and normal handling runs.
                int code=jsonObject.getInt("isfalse");
                // If callback is null, these codes fall through to the handling below, where the
                // null checks drop them.
                if(null!=callback&&(code==1000||code==1001||code==1002||code==-9999)) {
                    // The same fixed string "1" is passed for each of these codes.
                    callback.notifySuccessWithCode(requestName, jsonObject, "1", params, retryFlag, extra);
                    return;
                }
            }catch(Exception e) {
                e.printStackTrace();
            }
            try {
                if (this.autoLoginFlag) {
                    // getInt throws when "isfalse" is missing, so such a reply becomes an error
                    // when auto-login is on, but a success when it is off.
                    if (1 == jsonObject.getInt("isfalse")) {
                        // Nothing reaches the callback here; retryLogin gets the request's name,
                        // url, params, extra and the callback itself.
                        manager.retryLogin(context, this.autoLoginFlag, params, extra, requestName, this.url, callback, retryFlag);
                    } else {
                        if (null != callback) {
                            callback.notifySuccess(requestName, jsonObject, params, retryFlag, extra);
                        }
                    }
                } else {
                    if (null != callback) {
                        callback.notifySuccess(requestName, jsonObject, params, retryFlag, extra);
                    }
                }
            }catch(Exception e) {
                // This also catches exceptions thrown inside callback.notifySuccess, which are
                // then reported to the same callback as an error.
                e.printStackTrace();
                if(null != callback) {
                    callback.notifyError(requestName, new VolleyError(), params, retryFlag, extra);
                }
            }
        }
    }
}
