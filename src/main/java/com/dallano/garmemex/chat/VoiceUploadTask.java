/*
 * Uploads a recorded .spx voice file for a chat message as a multipart POST to
 * ApiConstants.sendMediaUrl, then updates that message inside ChatActivity's messageList from the
 * reply. The signed text fields go first, then the file part read through the content resolver,
 * then the closing boundary. When the upload fails or its reply cannot be parsed, the message gets
 * status 2, its sendCount grows and 1234567 is posted to the UI handler. An isfalse of "0" gives
 * status 1. Any other reply is resolved by the local file size.
 */
package com.dallano.garmemex.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;

import com.dallano.garmemex.bean.ChatMessage;
import com.dallano.garmemex.crypto.ParamSigner;
import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.preferences.NamedPrefs;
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


	private final String fileName;
	private final String times;
	private final String uid;
	private final ChatMessage message;
	final ChatActivity activity;


	VoiceUploadTask(ChatActivity chatActivity, String fileName, String times, String uid, ChatMessage message) {
		this.activity=chatActivity;
		this.fileName = fileName;
		this.times = times;
		this.uid = uid;
		this.message = message;
	}


	@Override
	public void run() {
		String responseStr=null;
		try{

			// An interrupt during this one-second sleep lands in the outer catch and marks the
			// message as failed.
			Thread.sleep(1000);
			String fileNames=fileName;
			Map<String,String> params=new HashMap<String, String>();
			params.put("times", times);
			params.put("uid", uid);
			// atime is the current epoch milliseconds as a string, so the signature changes with
			// every request.
			params.put("atime", System.currentTimeMillis()+"");
			// sign is computed over times, uid and atime and only then added, so it is sent as a
			// form field but is not part of what it signs.
			params.put("sign",ParamSigner.sign(GetEncryptionKey.getCustomKey(1),ParamSigner.sortParams(params)));
			Map<String, Uri> fileParam = new HashMap<String, Uri>();
			// The file is external storage + imageChatPath + currentUid + "/" + fileName + ".spx";
			// for example, fileName "abc" ends in ".../abc.spx".
			fileParam.put("path", Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
					+ ApiConstants.imageChatPath + activity.currentUid + File.separator +fileNames+".spx")));
			HttpURLConnection conn = null;
			try{
				// The stored sessionid is sent unchanged as the Cookie header, and as an empty
				// string when absent.
				SharedPreferences sharedPreferences=activity.getSharedPreferences("userinformation", Context.MODE_APPEND);
				String sessionid=sharedPreferences.getString("sessionid", "");
				// A random UUID boundary makes it unlikely to occur inside the field values or
				// audio bytes.
				String boundary = UUID.randomUUID().toString();
				String prefix = "--";
				String end = "\r\n";
				// This system property turns off HTTP keep-alive for the whole process, not just
				// this connection.
				System.setProperty("http.keepAlive", "false");
				URL url = new URL(ApiConstants.sendMediaUrl);
				conn = (HttpURLConnection) url.openConnection();
				// Both timeouts are 40 000 ms; exceeding the read timeout raises
				// SocketTimeoutException.
				conn.setConnectTimeout(1000*40);
				conn.setReadTimeout(1000*40);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				String deviceId=NamedPrefs.getInstance("userinformation").getString("uuid", "");
				if(!TextUtils.isEmpty(deviceId))conn.setRequestProperty("DEVICE", deviceId);
				String marketId=NamedPrefs.getInstance("userinformation").getString("channle", "");
				if(!TextUtils.isEmpty(marketId))conn.setRequestProperty("MARKET", marketId);
				conn.setRequestProperty("Connection", "Close");
				conn.setRequestProperty("Cookie", sessionid);
				conn.setRequestProperty("Charsert", "UTF-8");
				conn.setRequestProperty("Content-Type",
						"multipart/form-data" + ";boundary=" + boundary);

				StringBuilder sb = new StringBuilder();

				// Each text field becomes its own part: the boundary line, a Content-Disposition
				// naming the key, text/plain and 8bit headers, a blank line, then the value and
				// CRLF.
				for (Map.Entry<String, String> entry : params.entrySet()) {
					sb.append(prefix);
					sb.append(boundary);
					sb.append(end);
					sb.append("Content-Disposition: form-data; name=\""
							+ entry.getKey() + "\"" + end);
					sb.append("Content-Type: text/plain; charset=" + "UTF-8");
					sb.append(end);
					sb.append("Content-Transfer-Encoding: 8bit").append(
							end);
					sb.append(end);
					sb.append(entry.getValue());
					sb.append(end);
				}

				DataOutputStream outStream = new DataOutputStream(
						conn.getOutputStream());
				// getBytes() uses the platform default charset, which on Android is UTF-8.
				outStream.write(sb.toString().getBytes());

				if (fileParam != null) {
					for (Map.Entry<String, Uri> file : fileParam.entrySet()) {
						StringBuilder fileHeader = new StringBuilder();
						fileHeader.append(prefix);
						fileHeader.append(boundary);
						fileHeader.append(end);
						// The part name is the map key "path", and the filename is only fileName +
						// ".spx", not the full local path.
						fileHeader.append("Content-Disposition: form-data; name=\""
								+ file.getKey() + "\"; filename=\"" + fileNames + ".spx" +"\"" + end);
						fileHeader.append("Content-Type: application/octet-stream; charset=" + "UTF-8");
						fileHeader.append(end);
						fileHeader.append(end);
						outStream.write(fileHeader.toString().getBytes());

						// A missing or unreadable file throws here; the inner catch turns that
						// into "error", and the message is marked failed.
						InputStream is = activity.getContentResolver().openInputStream(file.getValue());
						try {
							byte[] buffer = new byte[1024];
							int len = 0;
							// The audio is copied in 1 KB chunks, with a log line for each chunk.
							while ((len = is.read(buffer)) != -1) {
								Logger.info("tag", "==============语音发送中================");
								outStream.write(buffer, 0, len);
							}
						} finally {
							is.close();
						}
						// A CRLF ends the file part before the closing delimiter.
						outStream.write(end.getBytes());
					}
				}
				// The closing delimiter is "--" + boundary + "--" + CRLF.
				byte[] end_data = (prefix + boundary + prefix + end).getBytes();
				outStream.write(end_data);
				outStream.flush();
				// 返回服务器信息
				int responseCode = conn.getResponseCode();
				InputStream inputStream = null;
				// Only a 200 reply is read; any other code leaves responseStr null, so the JSON
				// parse below throws and the outer catch marks status 2.
				if (responseCode == 200) {
					StringBuilder sbTemp = new StringBuilder();
					inputStream = conn.getInputStream();
					int ch = 0;
					while ((ch = inputStream.read()) != -1) {
						sbTemp.append((char) ch);
					}
					if (inputStream == null) {
						responseStr = null;
					} else {
						responseStr = sbTemp.toString().trim();
					}
				}
				conn.disconnect();
			}catch (SocketTimeoutException e) {
				// "timeout" is not valid JSON, so the parse below throws and the outer catch
				// records the failure.
				responseStr="timeout";
			} catch (Exception e) {
				e.printStackTrace();
				// "error" is matched below and ends the task with status 2, without any parsing.
				responseStr="error";
			} finally {
				if (conn != null) conn.disconnect();
			}


			if("timerout".equals(responseStr)||"error".equals(responseStr)){
				// The match is by reference (==), so only this exact message object is updated;
				// removing 1234567 before sending leaves one refresh request queued.
				for(int i=0;i<activity.messageList.size();i++){
					if(activity.messageList.get(i)==message){
						// Status 2 is set on every failure path here; 1 is set when isfalse is
						// "0".
						message.setStatus(2);
						message.setUploading(false);
						// The send count grows by one on each failure.
						message.setSendCount(message.getSendCount()+1);
						activity.messageList.set(i, message);
						activity.uiHandler.removeMessages(1234567);
						activity.uiHandler.sendEmptyMessage(1234567);
						break;
					}
				}
				return;
			}

			// The reply must contain string fields isfalse and path; if either key is missing, it
			// throws into the outer catch.
			JSONObject jobj=new JSONObject(responseStr);
			String isfalse=jobj.getString("isfalse");
			String path=jobj.getString("path");
			String picName=path.substring(path.lastIndexOf("/")+1,path.length());
			// isfalse "0" sets status 1 and stops. Any other value goes on to the size check.
			if("0".equals(isfalse)){
				for(int i=0;i<activity.messageList.size();i++){
					if(activity.messageList.get(i)==message){
						message.setStatus(1);
						message.setUploading(false);
						activity.messageList.set(i, message);
						activity.uiHandler.removeMessages(1234567);
						activity.uiHandler.sendEmptyMessage(1234567);
						break;
					}
				}
				return;
			}
			// For any isfalse other than "0", the local file named by message.getFileName()
			// decides the outcome.
			for(int i=0;i<activity.messageList.size();i++){
				if(activity.messageList.get(i)==message){
					//判断语音的大小
					File soundFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
							+ ApiConstants.imageChatPath + activity.currentUid + File.separator +message.getFileName()+".spx");
					// The size is read from the file named by message.getFileName(). A missing file
					// reports length 0.
					long length = soundFile.length();

					// A file of 999 bytes posts message 0 with the message object; one of 1000
					// bytes or more sets status 2 and adds one to sendCount.
					if(length >= 1000){
						message.setStatus(2);
						message.setUploading(false);
						message.setSendCount(message.getSendCount()+1);
						activity.messageList.set(i, message);
						activity.uiHandler.removeMessages(1234567);
						activity.uiHandler.sendEmptyMessage(1234567);
						break;
					}else{
						// This branch has no break, so the loop keeps scanning the rest of
						// messageList after the match.
						Message removeMsg=new Message();
						removeMsg.what=0;
						removeMsg.obj=message;
						activity.uiHandler.removeMessages(0);
						activity.uiHandler.sendMessage(removeMsg);
					}
				}
			}
		}catch (Exception e) {
			// JSON parse failures, a non-200 reply and an interrupted sleep all end here with
			// status 2 and one more send counted.
			e.printStackTrace();
			for(int i=0;i<activity.messageList.size();i++){
				if(activity.messageList.get(i)==message){
					message.setStatus(2);
					message.setUploading(false);
					message.setSendCount(message.getSendCount()+1);
					activity.messageList.set(i, message);
					activity.uiHandler.removeMessages(1234567);
					activity.uiHandler.sendEmptyMessage(1234567);
					break;
				}
			}
		}finally{
			// Reset in finally so the queue can send its next item however the upload ended.
			activity.shouldSendQueue = true;
		}
	}
}
