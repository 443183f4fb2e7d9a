/*
 * Reacts to result codes from an upload of the temporary photo, such as those PhotoUploadTask
 * posts, on uploadActivity's handler. Each message first hides hintView. Every handled failure
 * code shows a toast and finishes the activity. Success refreshes the photo manager screen, unless
 * MyPhotoManager.resumed is set.
 */
package com.dallano.garmemex.myzone;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.garmemex.BaseActivity;
import com.garmemex.R;

class MyPhotoUploadHandler extends Handler{

	final MyPhotoUpload uploadActivity;
	
	MyPhotoUploadHandler(MyPhotoUpload act){
		uploadActivity = act;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Hidden for every message, including codes this switch does not handle.
		uploadActivity.hintView.setVisibility(View.GONE);
		switch (msg.what) {
		case 222222:
			Toast.makeText(uploadActivity.getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
			uploadActivity.finish();
			break;
		case 111111:

			Toast.makeText(uploadActivity.getApplicationContext(), uploadActivity.getText(R.string.timeout), Toast.LENGTH_SHORT).show();
			uploadActivity.finish();
			break;
		case 555555:
			String errorStr = "上传照片失败";
			// uploadSource holds the isfalse value PhotoUploadTask stored before it sent 555555.
			// For example, "-3" selects the "too large" text and any other value keeps the generic
			// text.
			if("-2".equals(uploadActivity.uploadSource)){
				errorStr = "上传的照片格式有误";
			}else if("-3".equals(uploadActivity.uploadSource)){
				errorStr = "上传的照片过大";
			}
			
			Toast.makeText(uploadActivity.getApplicationContext(), errorStr, Toast.LENGTH_SHORT).show();
			uploadActivity.finish();
			break;
		case 888888:
			// When the flag is set, this returns before the toast and finish(), so the upload
			// screen stays open.
			if(MyPhotoManager.resumed){
				return ;
			}

			Toast.makeText(uploadActivity.getApplicationContext(), "上传照片成功", Toast.LENGTH_SHORT).show();
			uploadActivity.app.setPhotosChanged(true);
			// Tertiary screens are closed before MyPhotoManager is started with position "1" and
			// reloadPhoto true. setPhotosChanged(true) runs first, so the manager can find the
			// change.
			BaseActivity.finishTertiaryActivities();
			Intent intent_1 = new Intent(uploadActivity,MyPhotoManager.class);
			intent_1.putExtra("position","1");
			intent_1.putExtra("reloadPhoto", true);
			uploadActivity.startActivity(intent_1);
			uploadActivity.finish();
			break;
		case 999999:
			Toast.makeText(uploadActivity.getApplicationContext(), uploadActivity.getString(R.string.upload_pic_timeout), Toast.LENGTH_SHORT).show();
			uploadActivity.finish();
			break;
		}
	}

}
