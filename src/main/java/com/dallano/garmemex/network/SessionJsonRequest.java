/*
 * A Volley POST request whose body is the given parameter map; the reply is parsed as a JSONObject
 * and handed to the listener. It shares a session with later requests through the userinformation
 * preferences. parseNetworkResponse stores a PHPSESSID cookie there, and getHeaders sends it back
 * as Cookie along with the stored device and market values. When ServerConfig.defaultEnabled is
 * set, parameters and reply go to http.txt and the Logger, with passwd masked.
 */
package com.dallano.garmemex.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.dallano.garmemex.log.CacheFiles;
import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.util.PrefsManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionJsonRequest extends Request {

    private Response.Listener<JSONObject> listener;
    private Map<String, String> params;
    private String tag;
    /**
     * Header name sent with value 1 on every request; UploadManager sends it too.
     */
    public static String isNewHeader = "ISNEW";//新客户端

    /**
     * @param params          the body content that's the output for POST request to the
     *                        given url.
     */
    public SessionJsonRequest(Context context, String url, String tag, Map<String, String> params,
                              Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Method 1 is Volley's POST.
        super(1, url, errorListener);
        this.listener = listener;
        this.params = params;
        this.tag = tag;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            Map<String, String> headers = response.headers;
            String cookies = headers.get("Set-Cookie");
            if (!TextUtils.isEmpty(cookies)) {
                // Keeps only the part before the first semicolon, so "PHPSESSID=ab12; path=/"
                // becomes "PHPSESSID=ab12". A cookie without PHPSESSID is not stored.
                String cookie = cookies.indexOf(";") < 0 ? cookies : cookies.substring(0, cookies.indexOf(";"));
                if (cookie.contains("PHPSESSID")) {
                    PrefsManager.open("userinformation").putString("sessionid", cookie);
                }
            }
            // The charset comes from the response headers. Invalid JSON or an unsupported charset
            // becomes a ParseError for the error listener.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            if (ServerConfig.defaultEnabled) {
                String loggedParams = describeParams();
                CacheFiles.getInstance().appendLog("数据放回" + tag + "  map = " + loggedParams, "http.txt");
                CacheFiles.getInstance().appendLog("数据放回" + tag + "  =   " + jsonString, "http.txt");
                Logger.log("wzzn", "数据放回" + tag + "  map = " + loggedParams);
                Logger.log("wzzn", "数据放回" + tag + "  =   " + jsonString);
            }
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    private String describeParams() {
        if (params == null) {
            return "null";
        }
        // Copies the map so masking passwd does not change the parameters actually sent.
        Map<String, String> shown = new HashMap<String, String>(params);
        if (shown.containsKey("passwd")) {
            shown.put("passwd", "***");
        }
        return shown.toString();
    }

    protected void notifySuccess(JSONObject result) {
        listener.onResponse(result);
    }

    @Override
    protected void deliverResponse(Object result) {
        // The raw Request type delivers the parsed result as Object, so it is cast back here.
        notifySuccess((JSONObject) result);
    }

    @Override
    public Map<String, String> getHeaders() {

        Map<String, String> headers = new HashMap<String, String>();
        String sessionid = PrefsManager.open("userinformation").getString("sessionid", "");
        // Empty stored values add no header, but ISNEW is always set.
        if (!TextUtils.isEmpty(sessionid)) {
            headers.put("Cookie", sessionid);
        }

        String devices = PrefsManager.open("userinformation").getString("uuid", "");
        if (!TextUtils.isEmpty(devices)) {
            headers.put("DEVICE", devices);
        }

        String channle = PrefsManager.open("userinformation").getString("channle", "");
        if (!TextUtils.isEmpty(channle)) {
            headers.put("MARKET", channle);
        }

        headers.put(isNewHeader, "1");

        return headers;
    }

    @Override
    protected Map<String, String> getPostParams() {
        return params;
    }

    /**
     * Both accessors return the same map, so the body is the caller's parameters including sign.
     */
    @Override
    protected Map<String, String> getParams() {
        return params;
    }
}
