/*
 * Background job that uploads one recorded voice file as a signed multipart POST and reports the
 * result through activity.finishSending. Unlike the image upload, it sends the caller's times
 * value, builds the file path itself and touches no local files afterwards. A reply whose isfalse
 * is "0" reports true. Every other reply and every error ends in finishSending(chatMessage,
 * false).
 */
package com.garmemex;

import android.net.Uri;
import android.os.Environment;

import com.dallano.garmemex.bean.ChatMessage;
import com.dallano.garmemex.crypto.ParamSigner;
import com.dallano.garmemex.speex.encode.GetEncryptionKey;
import com.dallano.garmemex.util.ApiConstants;

import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

class VoiceUploadTask implements Runnable {
    
    final BaseActivity activity;
    private ChatMessage chatMessage;
    /**
     * name is the base name without extension; the uploaded file is <external
     * storage>/<imageChatPath><uid>/<name>.spx.
     */
    private String name;
    private String times;
    private String uid;

    VoiceUploadTask(BaseActivity activity,String strName, String strTimes, String strUID, ChatMessage chatMessage) {
        this.activity=activity;
        name = strName;
        times = strTimes;
        uid = strUID;
        this.chatMessage = chatMessage;
    }

    @Override
    public void run() {
        try {
            Map<String, String> data=new HashMap<String, String>();
            // times comes from the caller and is both sent and signed, unlike the fixed "0" of
            // image uploads.
            data.put("times", times);
            data.put("uid", uid);
            data.put("atime", String.valueOf(System.currentTimeMillis()));
            // sign is computed over the sorted times, uid and atime before it is added, so it is
            // not part of its own input.
            String sign = ParamSigner.sign(GetEncryptionKey.getCustomKey(1),ParamSigner.sortParams(data));
            data.put("sign", sign);

            Map<String, Uri> uriMap = new HashMap();
            // For example, uid "7" and name "v1" resolve to "<external
            // storage>/<imageChatPath>7/v1.spx".
            File f  = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + ApiConstants.imageChatPath + uid + File.separator
                    + name + ".spx");
            uriMap.put("path", Uri.fromFile(f));

            String jsonString = null;
            HttpURLConnection conn = null;

            try {
                // multipart/form-data request carrying the signed fields and the voice file
                String sessionId = activity.getSharedPreferences("userinformation", 32768).getString("sessionid", "");
                String boundary = UUID.randomUUID().toString();
                // This is a JVM-wide property that affects every later HttpURLConnection in the
                // process.
                System.setProperty("http.keepAlive", "false");
                conn = (HttpURLConnection) new URL(ApiConstants.sendMediaUrl).openConnection();
                // Connect and read each allow 40000 ms; exceeding either raises
                // SocketTimeoutException, which is caught below.
                conn.setConnectTimeout(40000);
                conn.setReadTimeout(40000);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "Close");
                conn.setRequestProperty("Cookie", "PHPSESSID=" + sessionId);
                conn.setRequestProperty("Charsert", "UTF-8");
                conn.setRequestProperty("Content-Type", "multipart/form-data" + ";boundary=" + boundary);

                StringBuilder sb = new StringBuilder();
                // Each field is written as its own part: boundary, Content-Disposition with the
                // key, text/plain type, 8bit encoding, a blank line, then the value.
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    sb.append("--");
                    sb.append(boundary);
                    sb.append("\r\n");
                    sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n");
                    sb.append("Content-Type: text/plain; charset=" + "UTF-8" + "\r\n");
                    sb.append("Content-Transfer-Encoding: 8bit" + "\r\n");
                    sb.append("\r\n");
                    sb.append(entry.getValue());
                    sb.append("\r\n");
                }
                DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
                outStream.write(sb.toString().getBytes());
                if (uriMap != null) {
                    for (Map.Entry<String, Uri> file : uriMap.entrySet()) {
                        String disposition = "Content-Disposition: form-data; name=\"" + file.getKey()
                                + "\"; filename=\"" + name + ".spx\"\r\n";
                        outStream.write(("--" + boundary + "\r\n" + disposition
                                + "Content-Type: application/octet-stream; charset=" + "UTF-8" + "\r\n"
                                + "\r\n").getBytes());
                        // The finally block closes the file stream even when writing to the
                        // connection throws.
                        InputStream is = activity.getContentResolver().openInputStream(file.getValue());
                        try {
                            byte[] buffer = new byte[1024];
                            int len;
                            while ((len = is.read(buffer)) != -1) {
                                outStream.write(buffer, 0, len);
                            }
                        } finally {
                            is.close();
                        }
                        outStream.write("\r\n".getBytes());
                    }
                }
                // The final boundary, with a trailing "--", closes the multipart body.
                outStream.write(("--" + boundary + "--" + "\r\n").getBytes());
                outStream.flush();

                int res = conn.getResponseCode();
                InputStream in = null;
                StringBuilder response = new StringBuilder();
                // Any status other than 200 leaves in null, so jsonString is null and parsing it
                // below throws.
                if (res == 200) {
                    in = conn.getInputStream();
                    int ch;
                    while ((ch = in.read()) != -1) {
                        response.append((char) ch);
                    }
                }
                jsonString = in == null ? null : response.toString().trim();
                conn.disconnect();
            } catch (SocketTimeoutException e) {
                jsonString = "timeout";
            } catch (Exception e) {
                e.printStackTrace();
                jsonString = "error";
            } finally {
                // Disconnecting here covers exceptions raised after the connection opened.
                if (conn != null) {
                    conn.disconnect();
                }
            }
            if ("timerout".equals(jsonString) || "error".equals(jsonString)) {
                activity.finishSending(chatMessage, false);
                return;
            }

            // A null string or non-JSON text throws here, and the outer catch reports a failed
            // send.
            JSONObject json = new JSONObject(jsonString);
            String isfalse = json.getString("isfalse");
            // "0" is the only isfalse value that counts as success; a missing key throws in
            // getString and also ends as failure.
            if ("0".equals(isfalse)) {
                activity.finishSending(chatMessage, true);
            } else {
                activity.finishSending(chatMessage, false);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from signing, path building or parsing reports the message as not
            // sent.
            activity.finishSending(chatMessage, false);
        }
    }
}
