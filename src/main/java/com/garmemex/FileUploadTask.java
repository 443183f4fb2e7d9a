/*
 * Background job that uploads one chat image to the media endpoint as a signed multipart POST. It
 * then renames local image files to names returned by the server and reports the outcome through
 * activity.finishSending. run builds the signed field map, streams the fields and the file over
 * HttpURLConnection, reads the body only on HTTP 200 and parses it as JSON. Timeout, I/O error,
 * non-200 status, bad JSON, an isfalse other than "0" and a failed rename each end in
 * finishSending(chatMessage, false); only the path where both renames succeed reports true. The
 * blocking network I/O inside run means it cannot run on the main thread.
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

class FileUploadTask implements Runnable {
    
    final BaseActivity activity;
    
    private ChatMessage chatMessage;
    /**
     * path is both the upload source and the source of the first rename; uid selects the per-user
     * folder under imageChatPath and is also sent as a form field.
     */
    private String path;
    private String uid;

    FileUploadTask(BaseActivity activity,String targetUid, String imgPath, ChatMessage chatMessage) {
        this.activity=activity;
        uid = targetUid;
        path = imgPath;
        this.chatMessage = chatMessage;
    }

    @Override
    public void run() {
        try {
            boolean isSucess = false;
            
            // Image uploads always send times as "0".
            final String times = "0";
            Map<String, String> data=new HashMap<String, String>();
            data.put("times", times);
            data.put("uid", uid);
            data.put("atime", String.valueOf(System.currentTimeMillis()));
            // The signature covers only times, uid and atime in sorted order. sign is added to the
            // map afterwards, so it is sent but is never part of its own input.
            String sign = ParamSigner.sign(GetEncryptionKey.getCustomKey(1),ParamSigner.sortParams(data));
            data.put("sign", sign);

            Map<String, Uri> uriMap = new HashMap();

            uriMap.put("path", Uri.fromFile(new File(path)));

            String jsonString = null;

            HttpURLConnection conn = null;
            try {
                // multipart/form-data request carrying the signed fields and the image file
                String sessionId = activity.getSharedPreferences("userinformation", 32768).getString("sessionid", "");
                // A fresh random UUID per request is the multipart boundary, so it is unlikely to
                // occur inside a field value or the file bytes.
                String boundary = UUID.randomUUID().toString();
                // This sets a JVM-wide system property, so it affects every later
                // HttpURLConnection in the process, not just this one.
                System.setProperty("http.keepAlive", "false");
                conn = (HttpURLConnection) new URL(ApiConstants.sendMediaUrl).openConnection();
                // Connect and read each get 40000 ms, that is 40 seconds; exceeding either throws
                // SocketTimeoutException, which is caught below as "timeout".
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
                // Each field becomes one part: a boundary line, three header lines, a blank line,
                // then the value. For example, uid 7 gives "--<boundary>", the headers, "" and
                // "7". HashMap order makes the part order vary, which multipart permits.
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
                        // The filename in the header carries the full local path, not just the
                        // file name.
                        String disposition = "Content-Disposition: form-data; name=\"" + file.getKey()
                                + "\"; filename=\"" + path + "\"\r\n";
                        outStream.write(("--" + boundary + "\r\n" + disposition
                                + "Content-Type: application/octet-stream; charset=" + "UTF-8" + "\r\n"
                                + "\r\n").getBytes());
                        InputStream is = activity.getContentResolver().openInputStream(file.getValue());
                        byte[] buffer = new byte[1024];
                        int len;
                        try {
                            while ((len = is.read(buffer)) != -1) {
                                outStream.write(buffer, 0, len);
                            }
                        } finally {
                            is.close();
                        }
                        outStream.write("\r\n".getBytes());
                    }
                }
                // The closing delimiter ends with an extra "--" and must follow every part.
                outStream.write(("--" + boundary + "--" + "\r\n").getBytes());
                outStream.flush();

                int res = conn.getResponseCode();
                InputStream in = null;
                StringBuilder response = new StringBuilder();
                // Only status 200 reads a body. Any other status leaves in null, so jsonString
                // becomes null and parsing it below throws, which reports a failed send.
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
                // The sentinel strings share the variable with the real body and are tested before
                // any parsing.
                jsonString = "timeout";
            } catch (Exception e) {
                e.printStackTrace();
                jsonString = "error";
            } finally {
                // Disconnecting in finally also covers exceptions thrown after the connection was
                // opened.
                if (conn != null) {
                    conn.disconnect();
                }
            }
            if ("timeout".equals(jsonString) || "error".equals(jsonString)) {
                activity.finishSending(chatMessage, false);
                return;
            }

            // A null string or non-JSON text makes this throw, and the outer catch reports a
            // failed send.
            JSONObject json = new JSONObject(jsonString);

            String isfalse = json.getString("isfalse");
            if ("0".equals(isfalse)) {
                String picUrl = json.getString("path");
                // path holds two URLs joined by "|". For example, "x/y/p1.jpg|x/y/p2.jpg" gives
                // bigImaneName "p1" and smallImageName "p2": each name is cut after the last "/"
                // and before the last ".". Fewer than two parts, or a segment without ".", throws
                // and ends in a failed send.
                String[] photos = picUrl.split("\\|");

                String bigImaneName = photos[0].substring(
                        photos[0].lastIndexOf("/") + 1, photos[0].length());
                String smallImageName = photos[1].substring(
                        photos[1].lastIndexOf("/") + 1, photos[1].length());
                bigImaneName = bigImaneName.substring(0,
                        bigImaneName.lastIndexOf("."));
                smallImageName = smallImageName.substring(0,
                        smallImageName.lastIndexOf("."));

                File from = new File(path);
                // The second local file sits in the same folder as the target names, prefixed with
                // "min". For example, a path ending "abc.jpg" is looked up as "minabc.jpg".
                File smallFrom = new File(
                        Environment.getExternalStorageDirectory()
                                .getAbsolutePath() + File.separator
                                + ApiConstants.imageChatPath + uid + File.separator
                                + "min" + from.getName());
                File to = new File(Environment.getExternalStorageDirectory()
                        .getAbsolutePath()
                        + File.separator
                        + ApiConstants.imageChatPath
                        + uid
                        + File.separator + smallImageName);
                // The file at path takes the name derived from the second URL; renameTo returns
                // false on failure instead of throwing.
                isSucess = from.renameTo(to);
                File toSmall = new File(Environment.getExternalStorageDirectory()
                        .getAbsolutePath()
                        + File.separator
                        + ApiConstants.imageChatPath
                        + uid
                        + File.separator + bigImaneName);
                // The min-prefixed file takes the name derived from the first URL. This rename
                // runs even when the first one failed.
                boolean smallRenamed = smallFrom.renameTo(toSmall);

                // Success is reported only when both renames succeeded.
                if (!isSucess || !smallRenamed) {
                    activity.finishSending(chatMessage, false);
                } else {
                    activity.finishSending(chatMessage, true);
                }
            } else {
                // Any isfalse value other than "0" counts as a rejected upload.
                activity.finishSending(chatMessage, false);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception outside the network block, including JSON access and string slicing,
            // reports a failed send.
            activity.finishSending(chatMessage, false);
        }

    }

}
