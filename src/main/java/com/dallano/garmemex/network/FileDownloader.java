package com.dallano.garmemex.network;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.dallano.garmemex.model.UserBase;
import com.garmemex.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

/**
 * Downloads a promoted app's APK through the system DownloadManager into downloadDir. The
 * download id is kept in MyApplication.pendingReplies under the package name, where callers read
 * the download's status.
 */
public class FileDownloader {

	public static String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "GarmeMexCache" + "/downloader/";

	private Context context;

	public FileDownloader(Context context) {
		this.context = context;
	}

	/**
	 * info carries the APK URL in name and the package name in school.
	 */
	public void download(UserBase info) {
		String url = info.getName();
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setDestinationUri(Uri.fromFile(new File(downloadDir, fileName)));
		long id = manager.enqueue(request);
		((MyApplication) context.getApplicationContext()).pendingReplies.put(info.getSchool(), id);
	}

	/**
	 * Lower-case hex MD5 of the file's content, or "-1" when it cannot be read.
	 */
	public static String getFileMd5(File file) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			FileInputStream in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				md.update(buffer, 0, len);
			}
			in.close();
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "-1";
		}
	}
}
