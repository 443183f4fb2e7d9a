/*
 * Fetches the file at a URL over HTTP and writes it to the external storage directory, under
 * ApiConstants.imageChatPath plus the adapter's uid, with the given file name. On a 200 response
 * it streams the body to disk in 1024-byte chunks, points the ChatMessage at the local path and
 * asks the adapter's handler to refresh with message code 123456789. The class is a Runnable, so
 * the caller decides which thread runs it; any exception is printed, and the stream and connection
 * are released in finally.
 */
package com.dallano.garmemex.adapter;

import android.os.Environment;

import com.dallano.garmemex.bean.ChatMessage;
import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.util.ApiConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

	// Downloads an audio file into the chat's folder on external storage
class AudioDownloadTask implements Runnable{
		final ChatMessageAdapter adapter;
		private final String url;
		private final String fileName;
		private final ChatMessage item;
		AudioDownloadTask(ChatMessageAdapter adapter,String url,String fileName,ChatMessage item){
			this.adapter=adapter;
            this.url=url;
            this.fileName=fileName;
            this.item=item;
		}

		@Override
		public void run() {
			// Declared outside the try so finally can release them whichever step fails.
			HttpURLConnection conn = null;
			FileOutputStream fos = null;
			try {
				URL url1 = new URL(url);
				conn = (HttpURLConnection) url1.openConnection();
				conn.setDoInput(true);
				conn.setReadTimeout(40000);
				conn.setConnectTimeout(10000);
				conn.connect();
				// The target folder must already exist; if it does not, the FileOutputStream
				// constructor throws and the catch block ends the task with nothing saved.
				fos = new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath()
						+ File.separator + ApiConstants.imageChatPath + adapter.uid
						+ File.separator + fileName);
				if (conn.getResponseCode() == 200) {
					byte[] buffer = new byte[1024];
					int len = -1;
					while ((len = conn.getInputStream().read(buffer)) != -1) {
						int l = len;
						fos.write(buffer, 0, l);
					}
					conn.getInputStream().close();
					
					fos.close();
					final String path= Environment.getExternalStorageDirectory().getAbsolutePath()
							+ File.separator + ApiConstants.imageChatPath + adapter.uid
							+ File.separator + fileName;
					item.setMediaPath(path);
					for(int i=0;i<adapter.messages.size();i++){
						if(adapter.messages.get(i)==item){
							adapter.messages.set(i, item);
							break;
						}
					}
					Logger.info("tag", "ok \u4e0b\u8f7d\u5b8c\u6210");
					// Removing any pending 123456789 before sending keeps at most one refresh
					// queued when several downloads finish close together.
					adapter.handler.removeMessages(123456789);
					adapter.handler.sendEmptyMessage(123456789);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException ignored) {
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}        

		}
	}
