/*
 * Lets the user supply a face photo from the camera or the gallery; both paths leave the image in
 * the shared temp photo file and then start RegistFour with change_title true. A camera capture is
 * written straight to that file through the output extra (request 1), while a gallery pick
 * (request 2) is copied into it. When the app is in its register flow, that flag is cleared and
 * the avatar-added flag set. onResume finishes the screen once the face status is "1".
 */
package com.dallano.garmemex.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dallano.garmemex.R;
import com.dallano.garmemex.base.BaseActivity;
import com.dallano.garmemex.util.FileHelper;
import com.dallano.garmemex.userdefind.view.LoadingDialog;

import java.io.FileOutputStream;
import java.io.InputStream;

public class NoFaceActivity extends BaseActivity implements View.OnClickListener {

	private Button returnButton, takePhotoButton, galleryButton;
	private InputStream inputStream;
	private FileOutputStream outputStream;

	/**
	 * True only when external storage reports MEDIA_MOUNTED; takePhoto checks it before launching
	 * the camera.
	 */
	public static boolean openAuthorPage() {
		
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Binds the return, camera and gallery buttons to onClick.
	 */
	private void closeActivity() {
		returnButton = (Button) findViewById(R.id.third_register_return);
		takePhotoButton = (Button) findViewById(R.id.register_peizhao);
		galleryButton = (Button) findViewById(R.id.register_xiangce);

		returnButton.setOnClickListener(this);
		takePhotoButton.setOnClickListener(this);
		galleryButton.setOnClickListener(this);
	}

	private void takePhoto() {
		if (openAuthorPage()) {
			Intent intent1 = new Intent("android.media.action.IMAGE_CAPTURE");
			// "output" is the capture extra naming the target file, so the camera writes the full
			// image there and the result intent's data is not read for request 1.
			intent1.putExtra("output", Uri.fromFile(FileHelper.getTempPhotoFile()));
			startActivityForResult(intent1, 1);
		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.sdcard_not_exists), Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void pickPhoto() {
		Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);
		intent1.setType("image/*");
		startActivityForResult(intent1, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results fall through and are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				try {
					Intent intent = new Intent(NoFaceActivity.this,
							RegistFour.class);
					intent.putExtra("change_title", true);
					//一次注册流程中添加头像
					if(app.isRegisterFlow()){
						app.setRegisterFlow(false);
						app.setRegisterAvatarAdded(true);
					}
					startActivity(intent);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				} catch (OutOfMemoryError e) {
					LoadingDialog.dismiss();
					e.printStackTrace();
					Toast.makeText(this, getString(R.string.rechoose_pic),
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					LoadingDialog.dismiss();
					e.printStackTrace();
					Toast.makeText(this, getString(R.string.rechoose_pic),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				// A null intent closes any streams left from an earlier pick and stops without
				// starting RegistFour.
				if (data == null) {
					try {
						if (inputStream != null) {
							inputStream.close();
						}
						if (outputStream != null)
							outputStream.close();
					} catch (Exception e2) {
					}
					break;
				}
				try {
					Uri uri = data.getData();
					inputStream = getContentResolver().openInputStream(uri);
					outputStream = new FileOutputStream(
							FileHelper.getTempPhotoFile());
					byte[] buffer = new byte[1024];
					int len;
					// Copies the picked content into the temp file in 1 KB chunks, replacing any
					// earlier photo.
					while ((len = inputStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, len);
					}
					outputStream.flush();
					if(app.isRegisterFlow()){
						app.setRegisterFlow(false);
						app.setRegisterAvatarAdded(true);
					}
					Intent intent = new Intent(NoFaceActivity.this,
							RegistFour.class);
					intent.putExtra("change_title", true);
					startActivity(intent);
					otherActivities.add(NoFaceActivity.this);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				} catch (Exception e1) {
					LoadingDialog.dismiss();
					Toast.makeText(this, getString(R.string.rechoose_pic),
							Toast.LENGTH_SHORT).show();
				} finally {
					// The stream fields are closed after every pick and close errors are ignored,
					// so a failed copy still releases them.
					try {
						if (inputStream != null) {
							inputStream.close();
						}
						if (outputStream != null)
							outputStream.close();
					} catch (Exception e2) {
					}
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.third_register_return:
			navigateTo(0);
			break;
		case R.id.register_peizhao:
			app.setPickingPhoto(true);
			takePhoto();
			break;
		case R.id.register_xiangce:
			app.setPickingPhoto(true);
			pickPhoto();
			break;
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noface_main);
		otherActivities.add(this);
		clearTimer();
		closeActivity();
		onScrollToClose(null);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and sends the user to tab 0 instead of closing; every other key keeps
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			navigateTo(0);
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	@Override
	protected void onResume() {
		super.onResume();
		((LinearLayout)findViewById(R.id.register_third)).setBackgroundColor(getResources().getColor(R.color.white));
		// A face status of "1" closes this screen as soon as it returns to the front.
		if("1".equals(app.getFaceStatus())){
    		finish();
    	}
	}
}
