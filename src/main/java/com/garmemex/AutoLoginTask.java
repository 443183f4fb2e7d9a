/*
 * Logs in again in the background with the mobile number, password and session id saved in the
 * "userinformation" preferences, then hands control back to RegistFour to start the upload. It
 * posts a form to the mobile login URL and sends the saved session as a PHPSESSID cookie. The
 * reply body is printed but not inspected, so an HTTP 200 status alone leads to startUpload. Any
 * exception ends the task with nothing further done.
 */
package com.garmemex;

import android.content.SharedPreferences;

import com.dallano.garmemex.util.ApiConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 使用保存的账号自动登录
 */
class AutoLoginTask implements Runnable {

    final RegistFour registFour;

    AutoLoginTask(RegistFour registFour) {
        this.registFour = registFour;
    }

    @Override
    public void run() {
          try {
              SharedPreferences preferences = registFour
                      .getSharedPreferences("userinformation", 32768);
              // Missing keys fall back to empty strings, so the request is still sent, with blank
              // values.
              String mobile = preferences.getString("username", "");

              String passwrod = preferences.getString("password", "");

              String cookie = preferences.getString("sessionid", "");



                HashMap<String, String> paramMap = new HashMap<String, String>();

                paramMap.put("mobile", mobile);
                paramMap.put("passwd", passwrod);

                HttpPost post = new HttpPost(ApiConstants.mobileLoginUrl);
                post.setHeader("Cookie", "PHPSESSID=" + cookie);
                List<NameValuePair> params = new ArrayList<NameValuePair>();

                // Copies the map into form pairs; HashMap order is unspecified, so field order in
                // the body can vary.
                for (String key : paramMap.keySet()) {
                    String value = paramMap.get(key);
                    params.add(new BasicNameValuePair(key, value));
                }

                post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

                // The read and connect timeouts are both 12000 ms, so a silent server makes
                // execute throw after about 12 seconds, and the outer catch absorbs that
                // exception.
                post.getParams().setParameter("http.socket.timeout", 12000);
                post.getParams().setParameter("http.connection.timeout", 12000);

                HttpClient httpClient = new DefaultHttpClient();
                try {
                HttpResponse response;
                response = httpClient.execute(post);
                if (response.getStatusLine().getStatusCode() == 200) {

                    String temp = EntityUtils.toString(response.getEntity(),
                            HTTP.UTF_8).toString();
                    System.out.println("login:" + temp);
                    registFour.startUpload();
                }
                } finally {
                    // Shutting down the connection manager in finally releases the client's
                    // connections whether execute succeeds, returns another status or throws.
                    httpClient.getConnectionManager().shutdown();
                }

            } catch (Exception e) {

            }
        }
}
