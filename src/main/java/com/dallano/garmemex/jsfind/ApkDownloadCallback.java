/*
 * Handles the result of a file download: on success it opens the saved file with the
 * package-installer view intent, and the start, progress and failure callbacks do nothing.
 */
package com.dallano.garmemex.jsfind;

import android.content.Intent;
import android.net.Uri;

import com.lidroid.xutils.http.ResponseInfo;

import java.io.File;

class ApkDownloadCallback extends com.lidroid.xutils.http.callback.RequestCallBack<File>{
	final FindActivity activity;

	private final String dir;
	private final String fileName;
	ApkDownloadCallback(FindActivity activity,String dir, String fileName){
		this.activity=activity;

		this.dir = dir;
		this.fileName=fileName;
	}

	@Override
	public void onLoading(long arg0, long arg1, boolean arg2) {

	}

	@Override
	public void onSuccess(ResponseInfo<File> result) {
		Intent intent = new Intent(Intent.ACTION_VIEW);  
		// NEW_TASK is set because the intent is started from the static FindActivity.appContext
		// rather than from the activity field.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The path is plain concatenation, so dir must end with a separator.
		intent.setDataAndType(Uri.fromFile(new File(dir+fileName)),  
				"application/vnd.android.package-archive");  
		FindActivity.appContext.startActivity(intent);  
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onFailure(com.lidroid.xutils.exception.HttpException arg0, String arg1) {

	}
}
