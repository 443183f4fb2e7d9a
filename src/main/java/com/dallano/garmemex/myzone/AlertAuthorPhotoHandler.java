/*
 * Turns result codes from AlertAuthorPhoto's upload work into toasts or screen changes on the
 * thread that owns this Handler. Codes 111111 and 222222 only show a toast. Code 666666 is decided
 * from photoActivity.paths and code 888888 from photoActivity.pendingText. Both fields are read
 * when the message is handled, so they must hold the reply before the message is sent. Whatever
 * the code, handleMessage ends by dismissing photoActivity.loadingDialog, so that dialog must
 * exist before any message arrives.
 */
package com.dallano.garmemex.myzone;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.garmemex.LoginActivity;
import com.garmemex.R;
import com.garmemex.RegisterThird;

class AlertAuthorPhotoHandler extends Handler{

	/**
	 * The activity whose fields are read and whose context starts screens and shows toasts; every
	 * message reads from it.
	 */
	final AlertAuthorPhoto photoActivity;
	
	AlertAuthorPhotoHandler(AlertAuthorPhoto a){
		photoActivity = a;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 111111:
			Toast.makeText(photoActivity.getApplicationContext(), R.string.timeout, Toast.LENGTH_SHORT).show();
			break;
		case 222222:
			Toast.makeText(photoActivity.getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
			break;
		case 666666:
			// paths[1] matters only when paths[0] is exactly "false". For example, paths
			// {"false","2"} opens RegisterThird, while {"true","2"} falls to the final generic
			// failure toast. The equals calls are written on the literal, so a null element does
			// not throw.
			if("false".equals(photoActivity.paths[0])&&"2".equals(photoActivity.paths[1])){
				Intent intentIn = new Intent(photoActivity,RegisterThird.class);
				photoActivity.startActivity(intentIn);
			}else if("false".equals(photoActivity.paths[0])&&"3".equals(photoActivity.paths[1])){
				Toast.makeText(photoActivity.getApplicationContext(), "图片格式错误，请重新换一张真实照片", Toast.LENGTH_SHORT).show();
			}else if("false".equals(photoActivity.paths[0])&&"4".equals(photoActivity.paths[1])){
				Toast.makeText(photoActivity.getApplicationContext(), "上传图片失败", Toast.LENGTH_SHORT).show();
			}else if("false".equals(photoActivity.paths[0])&&"6".equals(photoActivity.paths[1])){
				Toast.makeText(photoActivity.getApplicationContext(), "该身份证号码已经认证,请更换身份证号码！", Toast.LENGTH_SHORT).show();
			}else {
				// Covers every pair not matched above, including a paths[0] other than "false".
				Toast.makeText(photoActivity.getApplicationContext(), "上传图片失败", Toast.LENGTH_SHORT).show();
			}
			break;
		case 888888:
			// pendingText "0" is the only value that finishes this screen. "1" and "2" open
			// another screen and leave this one in place, and a null or unknown value reaches the
			// final generic failure toast.
			if("0".equals(photoActivity.pendingText)){
				Toast.makeText(photoActivity.getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
				photoActivity.finish();
			}else if("1".equals(photoActivity.pendingText)){
				// The extra type "1" is passed to LoginActivity unchanged. What it means is
				// decided there.
				Intent loginIntent = new Intent(photoActivity,LoginActivity.class);
				loginIntent.putExtra("type", "1");
				photoActivity.startActivity(loginIntent);
			}else if("2".equals(photoActivity.pendingText)){
				Intent intentIn = new Intent(photoActivity,RegisterThird.class);
				photoActivity.startActivity(intentIn);
			}else if("3".equals(photoActivity.pendingText)){
				Toast.makeText(photoActivity.getApplicationContext(), "图片格式错误，请重新换一张真实照片", Toast.LENGTH_SHORT).show();
			}else if("4".equals(photoActivity.pendingText)){
				Toast.makeText(photoActivity.getApplicationContext(), "上传图片失败", Toast.LENGTH_SHORT).show();
			}else if("5".equals(photoActivity.pendingText)){
				Toast.makeText(photoActivity.getApplicationContext(), "上传图片失败", Toast.LENGTH_SHORT).show();
			}else if("6".equals(photoActivity.pendingText)){
				Toast.makeText(photoActivity.getApplicationContext(), "该身份证号码已经认证,请更换身份证号码！", Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(photoActivity.getApplicationContext(), "上传图片失败", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
		// Runs after every branch, including unknown codes that only break, so the dialog closes
		// on each message.
		photoActivity.loadingDialog.dismiss();
	}

}
