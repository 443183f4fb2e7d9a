/*
 * Lets the user supply a photo, either by taking one with the camera or by picking one from the
 * gallery. Both paths end with the image in FileHelper.getTempPhotoFile(). After that, the
 * activity opens RegistFour with "change_title" set to true. If the shared app marks the face as
 * checked, it first clears that flag and records third-party registration. The back key and the
 * return button both call switchTab(0).
 */
package com.garmemex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dallano.garmemex.userdefind.view.LoadingDialog;
import com.dallano.garmemex.util.FileHelper;

import java.io.FileOutputStream;
import java.io.InputStream;

public class NoFaceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult. onActivityResult switches on them to tell
     * the camera result from the gallery result.
     */
    private static final int PHOTO_SHOT = 1;
    private static final int PHOTO_PICK = 2;

    private Button returnView;
	private Button cameraShotView;
	private Button photoPickView;
	/**
	 * Kept as fields so both the early-return path and the finally block can close whatever the
	 * gallery copy opened.
	 */
	private InputStream inputStream;  //复制所选图片用的输入、输出流
	private FileOutputStream outputStream;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.noface_main);
        // Registers this screen in the inherited tertiaryActivities collection before the views
        // are set up.
        tertiaryActivities.add(this);
        resetTimerAndNotification();
        initViews();
    }

    private void initViews() {
		returnView = (Button) this
				.findViewById(R.id.third_register_return);
		cameraShotView = (Button) this.findViewById(R.id.register_peizhao);
		photoPickView = (Button) this.findViewById(R.id.register_xiangce);

		returnView.setOnClickListener(this);
		cameraShotView.setOnClickListener(this);
		photoPickView.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplied on every resume, so the root layout is white each time the screen comes back
		// into view.
		LinearLayout viewGroup = (LinearLayout) this
				.findViewById(R.id.register_third);
		viewGroup.setBackgroundColor(this.getResources().getColor(R.color.white));

	}

	/**
	 * Returns false for every state other than MEDIA_MOUNTED, including read-only mounts, and
	 * openCamera then shows a toast instead of launching the camera.
	 */
	public static boolean isSdCardMounted() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks leave the temp file and the flags untouched.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		// The camera was told to write to FileHelper.getTempPhotoFile() via EXTRA_OUTPUT, so the
		// result Intent is not read here.
		case PHOTO_SHOT:
			try {
					Intent intent = new Intent(NoFaceActivity.this, RegistFour.class);
					intent.putExtra("change_title", true);
					// The face-checked flag is consumed here. It is reset to false and turned into
					// a persisted third-registration flag before RegistFour starts.
					if(app.isFaceChecked()){
						app.setFaceChecked(false);
						app.setThirdRegistered(true);
					}
					NoFaceActivity.this.startActivity(intent);
					overridePendingTransition(R.anim.fade_in,
							R.anim.fade_out);
			} catch (OutOfMemoryError e) {
				LoadingDialog.dismiss();
				e.printStackTrace();
				Toast.makeText(NoFaceActivity.this,getString(R.string.rechoose_pic),
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				LoadingDialog.dismiss();
				e.printStackTrace();
				Toast.makeText(NoFaceActivity.this,getString(R.string.rechoose_pic),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case PHOTO_PICK:
			// No data Intent means no content Uri to copy from. The method releases any streams
			// still open from an earlier pick and then stops.
			if (data == null) {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
					if (outputStream != null) {
						outputStream.close();
					}
				} catch (Exception e) {

				}
				return;
			}
			try {
				Uri originalUri = data.getData();
				inputStream = this.getContentResolver().openInputStream(originalUri);
				outputStream = new FileOutputStream(FileHelper.getTempPhotoFile());
				// Copies the picked content into the temp file in 1 KB chunks until read returns
				// -1. A 2,500-byte image takes three reads of 1024, 1024 and 452 bytes.
				byte[] buffer = new byte[1024];
				int byteCount = -1;
				while ((byteCount = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, byteCount);
				}
				outputStream.flush();
				if(app.isFaceChecked()){
					app.setFaceChecked(false);
					app.setThirdRegistered(true);
				}
				Intent intent = new Intent(NoFaceActivity.this, RegistFour.class);
				intent.putExtra("change_title", true);
				NoFaceActivity.this.startActivity(intent);
				tertiaryActivities.add(NoFaceActivity.this);
				overridePendingTransition(R.anim.fade_in,
						R.anim.fade_out);
			} catch (Exception e) {
				LoadingDialog.dismiss();
				Toast.makeText(NoFaceActivity.this, getString(R.string.rechoose_pic) ,
						Toast.LENGTH_SHORT).show();
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
					if (outputStream != null) {
						outputStream.close();
					}
				} catch (Exception e) {

				}
			}
			break;
		}
	}



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
		case R.id.third_register_return:
			this.switchTab(0);
			break;
		case R.id.register_peizhao:
		    // Marks an upload as in progress before handing control to the camera or gallery app.
		    app.setUploading(true);
			openCamera();
			break;
		case R.id.register_xiangce:
		    app.setUploading(true);
			openGallery();
			break;

		default:
			break;
		}
    }

    private void openCamera() {
		if (isSdCardMounted()) {
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			// The camera writes the full image straight to the temp file through EXTRA_OUTPUT,
			// which is the same file the gallery path fills.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FileHelper.getTempPhotoFile()));
			startActivityForResult(intent, PHOTO_SHOT);
		} else {
			Toast.makeText(this.getApplicationContext(),
					getString(R.string.sdcard_not_exists), Toast.LENGTH_SHORT).show();
		}
	}

    private void openGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_PICK);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and sends the user to tab 0, the same as the return button. The
		// activity is not finished here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.switchTab(0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
