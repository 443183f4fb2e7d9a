/*
 * Downloads one chat audio file over HTTP into the current conversation's folder on external
 * storage, then signals the chat screen. run() builds the target path from ChatActivity.currentUid
 * and the file name. It refuses any path that resolves outside that folder, then streams the
 * response into the file, and for an ".spx" URL records the local path on the message. An
 * exception pushes the message onto the activity's voiceMessageStack, and the finally block posts
 * a handler message chosen by the read flag and the outcome.
 */
package com.dallano.garmemex.chat;

import android.os.Environment;

import com.dallano.garmemex.bean.ChatMessage;
import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.util.ApiConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class AudioDownloadTask implements Runnable {
		private final String inUrl;
		private final ChatMessage chatMessage;
		/**
		 * File name from the server. When its extension contains "spx" the whole name is used on
		 * disk; any other extension is dropped, e.g. "a.spx" stays "a.spx" while "a.mp3" is saved
		 * as "a".
		 */
		private final String audioPath;
		final ChatActivity activity;
		private HttpURLConnection httpConnection;
		private InputStream inputStream = null;
		private FileOutputStream fileOutput = null;

		AudioDownloadTask(ChatActivity chatActivity, ChatMessage chatMessage, String fileName, String url) {
			this.activity = chatActivity;
			this.chatMessage = chatMessage;
			this.audioPath = fileName;
			this.inUrl = url;
		}

		public void run() {
			boolean failed = false;
			try {
				boolean isTalk = false;
				// With no dot, lastIndexOf returns -1, so the whole name is tested here. If it is
				// not spx, the later substring(0, -1) throws and the download takes the failure
				// path.
				if (this.audioPath.substring(this.audioPath.lastIndexOf(".") + 1,this.audioPath.length()).contains("spx")){
					isTalk = true;
				}

				File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
						File.separator + ApiConstants.imageChatPath + ChatActivity.currentUid + File.separator + (isTalk ? this.audioPath : this.audioPath.substring(0, this.audioPath.lastIndexOf("."))));
				File chatFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
						File.separator + ApiConstants.imageChatPath + ChatActivity.currentUid);
				// Names such as "../x" that resolve outside the conversation folder stop the task
				// here, before any connection is made.
				if (!isInsideFolder(file, chatFolder)) {
					return;
				}
				// The output file is opened before the status code is checked, so a non-200
				// response leaves an empty file; such empty files are cleared on the next attempt.
				if (file.exists() && file.length() == 0) {
					file.delete();
				}
				URL url = new URL(this.inUrl);
				this.httpConnection = (HttpURLConnection) url.openConnection();
				this.httpConnection.setDoInput(true);
				// Connect and read each give up after 10 seconds; a timeout throws into the
				// failure path.
				this.httpConnection.setConnectTimeout(10000);
				this.httpConnection.setReadTimeout(10000);
				this.httpConnection.connect();
				this.fileOutput = new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath()
						+ File.separator + ApiConstants.imageChatPath + ChatActivity.currentUid + File.separator + (isTalk ? this.audioPath
						: this.audioPath.substring(0, this.audioPath.lastIndexOf("."))));
				if (this.httpConnection.getResponseCode() == 200) {
					byte[] buffer = new byte[1024];
					this.inputStream = this.httpConnection.getInputStream();
					while (true) {
						int read = this.httpConnection.getInputStream().read(buffer);
						if (read == -1) {
							break;
						}
						this.fileOutput.write(buffer, 0, read);
					}
					String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
							+ ApiConstants.imageChatPath + ChatActivity.currentUid + File.separator + (isTalk ? this.audioPath
							: this.audioPath.substring(0, this.audioPath.lastIndexOf(".")));
					Logger.info("======tag path========", absolutePath);
					// This tests the URL, not the stored name, so the media path is recorded only
					// when the URL itself contains ".spx".
					if (this.inUrl.contains(".spx")) {
						this.chatMessage.setMediaPath(absolutePath);
					}
					for (int i = 0; i < this.activity.messageList.size(); i++) {
						if (this.activity.messageList.get(i) == this.chatMessage) {
							this.activity.messageList.set(i, this.chatMessage);
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
				// Keeps the failed message on the activity's stack when one exists, and failed
				// stops an unread message from getting the 145443789 notification.
				if (this.activity.voiceMessageStack != null) {
					this.activity.voiceMessageStack.push(this.chatMessage);
				}
				e.printStackTrace();
			} finally {
				try {
					Logger.info("Tag", "======downingAudio=========" + this.chatMessage.getRead());
					// The UI is notified in every case, including after the early return. Read
					// messages use 1234567 and unread ones, unless the download failed, 145443789.
					if (this.chatMessage.getRead()) {
						this.activity.uiHandler.removeMessages(1234567);
						this.activity.uiHandler.sendEmptyMessage(1234567);
					} else if (!failed) {
						this.activity.uiHandler.removeMessages(145443789);
						this.activity.uiHandler.sendEmptyMessage(145443789);
					}
					this.httpConnection.disconnect();
					if (this.inputStream != null) {
						this.inputStream.close();
						this.inputStream = null;
					}
					if (this.fileOutput != null) {
						this.fileOutput.close();
						this.inputStream = null;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		/**
		 * Canonical paths are compared with a trailing separator so a sibling sharing a prefix
		 * does not count, e.g. folder "/c/12" does not contain "/c/123/a".
		 */
		private static boolean isInsideFolder(File file, File folder) throws IOException {
			String folderPath = folder.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator);
		}
	}
