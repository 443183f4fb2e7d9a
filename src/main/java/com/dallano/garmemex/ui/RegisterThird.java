/*
 * Third registration step: gets a photo either from the camera or from an image picker, leaves it
 * in the file returned by FileHelper.getTempPhotoFile, and then opens RegistFour. Request code 1
 * is the camera, which writes straight into that file through EXTRA_OUTPUT. Request code 2 is the
 * picker, whose content is copied into the same file. The verified and photo flags live on the
 * shared application object and survive recreation through the instance state. They also decide
 * whether back goes through navigateTo(0) or only closes this screen.
 */
package com.dallano.garmemex.ui;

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

import com.baidu.mobstat.StatService;
import com.dallano.garmemex.R;
import com.dallano.garmemex.base.BaseActivity;
import com.dallano.garmemex.util.FileHelper;

import java.io.FileOutputStream;
import java.io.InputStream;

public class RegisterThird extends BaseActivity implements View.OnClickListener {
	private Button backButton, takePhotoButton, choosePhotoButton;
	/**
	 * The streams are fields so both the finally block and the no-data branch can close them.
	 */
	private InputStream imageInput;
	private FileOutputStream imageOutput;

	/**
	 * Determines whether the external storage is mounted.
	 */
	public static boolean openAuthorPage() {
		// Only the exact MEDIA_MOUNTED state passes. Read-only mounted storage returns false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Finds the buttons and sets their click listeners.
	 */
	private void closeActivity() {
		// Must run after setContentView, because it looks the buttons up by id.
		backButton = (Button) findViewById(R.id.third_register_return);
		takePhotoButton = (Button) findViewById(R.id.register_peizhao);
		choosePhotoButton = (Button) findViewById(R.id.register_xiangce);

		backButton.setOnClickListener(this);
		takePhotoButton.setOnClickListener(this);
		choosePhotoButton.setOnClickListener(this);
	}

	/**
	 * Opens the camera, or shows a toast if external storage is not mounted.
	 */
	private void openCamera() {
		if (openAuthorPage()) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the camera writes its image into this file, which RegistFour then
			// uses.
			Uri uri = Uri.fromFile(FileHelper.getTempPhotoFile());
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, 1);
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.sdcard_not_exists), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens a picker for choosing an image.
	 */
	private void openGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		this.startActivityForResult(intent, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed return does nothing here. The buttons become clickable again in
		// onResume.
		if (resultCode == RESULT_OK) {
			Intent intent = null;
			switch (requestCode) {
				case 1:
					try {
						intent = new Intent(this, RegistFour.class);
						// Once a photo exists, the verified flag is traded for the
						// registered-third flag.
						if (app.isVerified()) {
							app.setVerified(false);
							app.setRegisteredThird(true);
						}
						this.startActivity(intent);
						this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
						Toast.makeText(RegisterThird.this, getString(R.string.rechoose_pic), Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(RegisterThird.this, getString(R.string.rechoose_pic), Toast.LENGTH_SHORT).show();
					}
					break;
				case 2:
					if (data != null) {

						try {
							Uri originalUri = data.getData();
							imageInput = getContentResolver().openInputStream(originalUri);
							imageOutput = new FileOutputStream(FileHelper.getTempPhotoFile());
							// Copies in 1024-byte chunks and writes only the bytes actually read.
							// For example, 2500 bytes are written as 1024, 1024 and 452.
							byte[] buffer = new byte[1024];
							int n;
							while ((n = imageInput.read(buffer)) != -1) {
								imageOutput.write(buffer, 0, n);
							}
							imageOutput.flush();
							if (app.isVerified()) {
								app.setVerified(false);
								app.setRegisteredThird(true);
							}
							intent = new Intent(RegisterThird.this, RegistFour.class);
							this.startActivity(intent);
							// Added to otherActivities only on this path, so a later
							// finishOtherActivities call also closes this screen.
							otherActivities.add(this);
							this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(RegisterThird.this, getString(R.string.rechoose_pic), Toast.LENGTH_SHORT).show();
						} finally {
							// Closes both streams whether the copy succeeded or threw.
							try {
								if (imageInput != null)
									imageInput.close();
								if (imageOutput != null)
									imageOutput.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						try {
							if (imageInput != null)
								imageInput.close();
							if (imageOutput != null)
								imageOutput.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.third_register_return:
				// With a photo present, back leaves through navigateTo(0) and closes the other
				// activities. Otherwise it only finishes this screen. Both branches clear the
				// verified and photo flags.
				if (app.isPhotoPresent()) {
					app.setPhotoPresent(false);
					navigateTo(0);
					app.setVerified(false);
					finishOtherActivities();
				} else {
					app.setPhotoPresent(false);
					app.setVerified(false);
					finish();

				}
				break;
			case R.id.register_peizhao:
				// Sets the offline flag on the application object before handing control to the
				// external camera app.
				app.setOffline(true);
				this.openCamera();
				// Disabled so that a second tap cannot launch another capture. onResume re-enables
				// it.
				takePhotoButton.setClickable(false);
				break;
			case R.id.register_xiangce:
				app.setOffline(true);
				this.openGallery();
				choosePhotoButton.setClickable(false);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_third_main);
		// A saved state means the activity was recreated, so the flags are restored and an event
		// is logged. A fresh start instead closes the sub and other activity groups first.
		if (savedInstanceState != null) {
			app.setVerified(savedInstanceState.getBoolean("isRegisterSeconde"));
			app.setPhotoPresent(savedInstanceState.getBoolean("isRegistPhoto"));
			StatService.onEvent(this, "register_photo_crash", "pass", 1);
		}else{
			finishSubActivities();
			finishOtherActivities();
		}
		otherActivities.add(this);
		clearTimer();
		closeActivity();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// The back key follows the same two paths as the return button. All other keys get the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {			
			if (app.isPhotoPresent()) {
				app.setPhotoPresent(false);
				app.setVerified(false);
				navigateTo(0);
				finishOtherActivities();
			} else {
				app.setVerified(false);
				app.setPhotoPresent(false);
				finish();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys are read back both in onCreate and in onRestoreInstanceState.
		outState.putBoolean("isRegisterSeconde", app.isVerified());
		outState.putBoolean("isRegistPhoto", app.isPhotoPresent());
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		app.setVerified(savedInstanceState.getBoolean("isRegisterSeconde"));
		app.setPhotoPresent(savedInstanceState.getBoolean("isRegistPhoto"));
		super.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		LinearLayout background = (LinearLayout) findViewById(R.id.register_third);
		// Sets the white background and re-enables both photo buttons on every resume, including
		// the return from the camera or the picker.
		background.setBackgroundColor(getResources().getColor(R.color.white));
		if (takePhotoButton != null) {
			takePhotoButton.setClickable(true);
		}
		if (choosePhotoButton != null) {
			choosePhotoButton.setClickable(true);
		}
	}

}
