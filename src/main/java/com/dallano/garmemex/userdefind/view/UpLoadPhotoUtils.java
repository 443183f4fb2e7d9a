/*
 * Dialog-styled activity that lets the user choose a photo source, places the image in
 * FileHelper's temp photo file, and opens the next screen to upload it. onCreate reads the "face"
 * and "title" extras before initViews runs. initViews registers on EventBus so another screen can
 * close this one by posting a LabelValue with text "1", and onDestroy unregisters. The camera uses
 * request code 1 and the content picker code 2; on RESULT_OK, onActivityResult forwards to
 * RegistFour for a face photo or to MyPhotoUpload otherwise. Source buttons are disabled after a
 * tap and re-enabled in onResume.
 */
package com.dallano.garmemex.userdefind.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dallano.garmemex.R;
import com.garmemex.MyApplication;
import com.dallano.garmemex.bean.value.LabelValue;
import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.util.FileHelper;
import com.dallano.garmemex.myzone.MyPhotoUpload;
import com.garmemex.RegistFour;

import de.greenrobot.event.EventBus;

import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 上传照片方式选择dialog
 */
public class UpLoadPhotoUtils extends Activity implements View.OnClickListener {

	private Button camerbutton;
	private Button photobutton;
	private Button cancelbutton;
	/**
	 * Set from the "face" extra and decides whether a finished photo goes to RegistFour or
	 * MyPhotoUpload.
	 */
	private boolean isFaceUpload;
	private String photoType;
	/**
	 * From the "title" extra. Only the value "displayview" makes the title view visible.
	 */
	private String title;

	private void initViews() {
		// Paired with the EventBus call in onDestroy that passes LabelValue.class.
		EventBus.getDefault().register(this, "closeUpLoadPhotoEvent", LabelValue.class);

		camerbutton = (Button) findViewById(R.id.camer_utils);
		photobutton = (Button) findViewById(R.id.photo_utis);
		cancelbutton = (Button) findViewById(R.id.cancel_utils);

		camerbutton.setOnClickListener(this);
		photobutton.setOnClickListener(this);
		cancelbutton.setOnClickListener(this);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);

		TextView textView = (TextView) findViewById(R.id.text_title);
		textView.setVisibility(View.GONE);
		if ("displayview".equals(title)) {
			textView.setVisibility(View.VISIBLE);
		}

	}

	/* 从手机选择照片 */
	private void pickFromGallery() {
		Logger.log("TAG", UpLoadPhotoUtils.class.getName() + "  :  从手机选择照片 ...  ");
		// Both sources need mounted external storage, because the image always ends up in the temp
		// photo file.
		if (FileHelper.isSdCardMounted()) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			// Request code 2 routes the result to the branch in onActivityResult that copies the
			// picked content.
			startActivityForResult(intent, 2);
		} else {
			Toast.makeText(getApplicationContext(), getText(R.string.no_card_content), Toast.LENGTH_SHORT).show();
		}

	}

	/* 手机拍照 */
	private void takePhoto() {
		Logger.log("TAG", UpLoadPhotoUtils.class.getName() + "  :  手机拍照  ...  ");

		if (FileHelper.isSdCardMounted()) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full image straight to the temp file, so request 1 needs no
			// copying afterwards.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FileHelper.getTempPhotoFile()));
			startActivityForResult(intent, 1);
		} else {
			Toast.makeText(getApplicationContext(), getText(R.string.no_card_content), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Only a LabelValue whose text is "1" closes this screen; other events are ignored.
	 */
	public void closeUpLoadPhotoEvent(LabelValue event) {
		if ("1".equals(event.getText())) {
			finish();
		}
	}

	/*
	 * onActivityResult 方法中的requestCode对应到startActivityForResult中的
	 * 请求码，resultCode为结果码，即子界面setResult中的结果码
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled or failed pick leaves the activity open, and onResume makes both buttons
		// clickable again.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:

				try {

					// The captured image is already in the temp file, so the next screen is just
					// started.
					if (isFaceUpload) {
						Logger.log("TAG",
								UpLoadPhotoUtils.class.getName() + "  :  " + "上传形象照" + "  ...  ");

						Intent intent = new Intent(this, RegistFour.class);
						intent.putExtra("change_title", true);
						startActivity(intent);

					} else {
						Logger.log("TAG",
								UpLoadPhotoUtils.class.getName() + "  :  " + "上传普通照片" + "  ...  ");

						Intent intent = new Intent();
						intent.setClass(UpLoadPhotoUtils.this, MyPhotoUpload.class);
						intent.putExtra("type", photoType);
						intent.putExtra("change_title", true);
						startActivity(intent);
					}

					// Closes the chooser once the upload screen has been started; on an exception
					// it still closes, with an error toast.
					finish();

				} catch (Exception e) {
					e.printStackTrace();
					finish();
					Toast.makeText(this, getText(R.string.select_photo_failed), Toast.LENGTH_SHORT).show();
				}

				break;
			case 2:

				InputStream is = null;
				FileOutputStream os = null;
				try {
					Uri uri = data.getData();
					// Copies the picked content into the temp file, overwriting it, 1 KB at a
					// time. A null uri starts nothing, but the finally block still closes the
					// activity.
					if (uri != null) {
						is = this.getContentResolver().openInputStream(uri);

						os = new FileOutputStream(FileHelper.getTempPhotoFile());
						byte buffer[] = new byte[1024];
						int len = 0;
						while ((len = is.read(buffer)) != -1) {
							os.write(buffer, 0, len);
						}
						// The copy is flushed before the upload screen is started; both streams
						// are closed in the finally block.
						os.flush();

						if (isFaceUpload) {
							Logger.log("TAG",
									UpLoadPhotoUtils.class.getName() + "  :  " + "上传形象照" + "  ...  ");

							Intent intent = new Intent(this, RegistFour.class);
							intent.putExtra("change_title", true);
							startActivity(intent);

						} else {
							Logger.log("TAG",
									UpLoadPhotoUtils.class.getName() + "  :  " + "上传普通照片" + "  ...  ");
							Intent intent = new Intent();
							intent.setClass(UpLoadPhotoUtils.this, MyPhotoUpload.class);
							intent.putExtra("change_title", true);
							intent.putExtra("type", photoType);
							startActivity(intent);
						}

					}

				} catch (Exception e) {
					Toast.makeText(this, getText(R.string.select_photo_failed), Toast.LENGTH_SHORT).show();
					finish();

				} finally {
					// Runs on success, failure and a null uri alike, so this branch always ends
					// with the activity finished.
					try {
						if (is != null)
							is.close();
						if (os != null)
							os.close();
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Going back clears this application flag, just as the cancel button does.
		MyApplication.getInstance().firstStart = false;
		Logger.log("TAG", getClass().getName() + "  :  " + MyApplication.getInstance().firstStart);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// photo_utis starts camera capture and camer_utils starts the content picker. Each button
		// stays unclickable until onResume, so repeated taps do not start a second request.
		case R.id.photo_utis:
			takePhoto();
			photobutton.setClickable(false);
			break;
		case R.id.camer_utils:
			pickFromGallery();
			camerbutton.setClickable(false);
			break;
		case R.id.cancel_utils:
			MyApplication.getInstance().firstStart = false;
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.up_loadphoto_utils);

		Bundle data = getIntent().getExtras();
		isFaceUpload = data.getBoolean("face", false);
		title = data.getString("title");

		initViews();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		EventBus.getDefault().unregister(this, LabelValue.class);
		// Besides unregistering, clears any stored sticky LabelValue event.
		EventBus.getDefault().removeStickyEvent(LabelValue.class);

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables the source buttons that onClick disabled, for example after returning from
		// the camera or the picker.
		if (camerbutton != null) {
			camerbutton.setClickable(true);
		}
		if (photobutton != null) {
			photobutton.setClickable(true);
		}
	}
}
