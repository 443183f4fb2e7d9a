/*
 * Reads sessionid from the "userinformation" preferences, posts the temp photo as part "path" to
 * certPhotoUrl through postMultipartForm, and puts the reply's "isfalse" field into pendingText.
 * Values "0" to "7" post 888888, anything else posts 666666, and any exception, including a reply
 * that is not JSON or has no "isfalse", posts 222222.
 */
package com.dallano.garmemex.myzone;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.dallano.garmemex.util.ApiConstants;
import com.dallano.garmemex.util.FileNameUtils;
import com.dallano.garmemex.util.FileHelper;

/**
 * Uploads the temporary photo as a multipart form and reports the outcome to uploadHandler by message
 * code.
 */
class PhotoUploadRunnable implements Runnable {

	final AlertAuthorPhoto activity;
	PhotoUploadRunnable(AlertAuthorPhoto activity) {
		this.activity = activity;
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public void run() {

		SharedPreferences userinfo = activity.getSharedPreferences(
				"userinformation",
				Context.MODE_APPEND);
		String psessionid = userinfo.getString("sessionid", "");
		HashMap<String, String> params = new HashMap<String, String>();
		Map<String, Uri> files = new HashMap<String, Uri>();
		File f = FileHelper.getTempPhotoFile();
		files.put("path", Uri.fromFile(f));



		try {

			String uploadResult = activity.postMultipartForm(ApiConstants.certPhotoUrl,
					params, files, psessionid);

			System.out.println("uploadResult:" + uploadResult);
			JSONObject json = new JSONObject(uploadResult);

			activity.pendingText = json.getString("isfalse");
			// Runs only after a successful reply, so a retry can still read the temp photo.
			if ("0".equals(activity.pendingText) && f.exists()) {
				f.renameTo(new File(FileHelper.publicDir + FileNameUtils.getFileName("myphototemp.jpg")));
			}

			if("0".equals(activity.pendingText)||"1".equals(activity.pendingText)||"2".equals(activity.pendingText)||"5".equals(activity.pendingText)
					||"3".equals(activity.pendingText)||"6".equals(activity.pendingText)
					||"4".equals(activity.pendingText)||"7".equals(activity.pendingText)){
				// Removing before each send leaves at most one pending message of that code, so
				// the handler reacts once per outcome.
				activity.uploadHandler.removeMessages(888888);
				activity.uploadHandler.sendEmptyMessage(888888);
			}else{
				// paths is the whole raw reply text split on |, not values taken from the parsed
				// JSON.
				activity.paths = uploadResult.split("\\|");
				activity.uploadHandler.removeMessages(666666);
				activity.uploadHandler.sendEmptyMessage(666666);
			}
		} catch (Exception ex) {
			activity.uploadHandler.removeMessages(222222);
			activity.uploadHandler.sendEmptyMessage(222222);
		}
	}

}
