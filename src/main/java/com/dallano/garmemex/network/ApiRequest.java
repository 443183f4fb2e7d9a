/*
 * Sends a form-encoded POST through Volley and parses the reply body into a JSONObject. Volley
 * calls parseNetworkResponse first, which saves any PHPSESSID cookie to the "userinformation"
 * preferences; getHeaders reads that value back for later requests, so the session is carried
 * between requests through shared preferences. A body that is not valid JSON, or has an
 * unsupported charset, becomes a ParseError for the error listener. A parsed object goes through
 * deliverResponse to the response listener.
 */
package com.dallano.garmemex.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.preferences.NamedPrefs;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST请求，统一返回JSONObject
 */
public class ApiRequest extends Request {

    private Response.Listener listener;
    private Map params;
    private String tag;
    Context context;

    /**
     * The params map is kept as given and returned by both getParams and getPostParams as the form
     * body.
     */
    public ApiRequest(Context context,String url, String tag, Map params , Response.Listener reponseListener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);

        this.context=context;
        this.listener = reponseListener;
        this.params = params;
        this.tag = tag;
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        Response volleyResponse = null;
        try {
            String headers=response.headers.get("Set-Cookie");
            if(!TextUtils.isEmpty(headers)) {
                // Keeps only the text before the first ';', so "PHPSESSID=abc; path=/" is stored
                // as "PHPSESSID=abc", which is ready to send as a Cookie value.
                int pos=headers.indexOf(";");
                String sessionId=pos < 0 ? headers : headers.substring(0, pos);
                if(sessionId.contains("PHPSESSID")) {
                    NamedPrefs.getInstance("userinformation").putString("sessionid", sessionId);
                }
            }

            // The charset comes from the response's Content-Type header.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            Logger.debug("wzzn","tag = "+tag + "  jsonString= "+ jsonString);
            volleyResponse = Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            volleyResponse = Response.error(new ParseError(e));
        } catch (JSONException je) {
            volleyResponse = Response.error(new ParseError(je));
        }

        return volleyResponse;
    }

    @Override
    protected void deliverResponse(Object response) {
        // The cast holds because parseNetworkResponse only builds a success around a JSONObject.
        deliverJsonResponse((JSONObject) response);
    }

    protected void deliverJsonResponse(JSONObject response) {
        listener.onResponse(response);
    }
    @Override
    public Map getHeaders() {
        HashMap<String, String> headers=new HashMap<>();


        // The two branches differ only in the Cookie header; DEVICE and MARKET are added in both
        // whenever their stored values are non-empty.
        String sessionId= NamedPrefs.getInstance("userinformation").getString("sessionid", "");
        if(!TextUtils.isEmpty(sessionId)) {
            headers.put("Cookie", sessionId);
            String device= NamedPrefs.getInstance("userinformation").getString("uuid","");
            if(!TextUtils.isEmpty(device)) {
                headers.put("DEVICE", device);
            }

            String channel=NamedPrefs.getInstance("userinformation").getString("channle", "");
            if(!TextUtils.isEmpty(channel)) {
                headers.put("MARKET", channel);
            }
        }else{
            String device= NamedPrefs.getInstance("userinformation").getString("uuid","");
            if(!TextUtils.isEmpty(device)) {
                headers.put("DEVICE", device);
            }

            String channel=NamedPrefs.getInstance("userinformation").getString("channle", "");
            if(!TextUtils.isEmpty(channel)) {
                headers.put("MARKET", channel);
            }
        }
        return headers;
    }

    @Override
    protected Map getParams() {
        // 在这里设置需要post的参数
        return params;
    }

    @Override
    protected Map getPostParams() {
        return params;
    }
}
