/*
 * Takes the photo saved in FileHelper's temp file, shows it, overwrites the file with a smaller
 * JPEG and uploads it off the main thread when the network is up. onCreate runs the steps in
 * order: read the type extra, decode at screen width for the preview, decode again at 640,
 * compress over the temp file, then hand a task to the app executor. postMultipart builds a
 * multipart/form-data POST by hand with the stored session cookie and returns the body, null,
 * "timeout" or "error". The inner PhotoUploadTask turns those results into uploadHandler messages.
 * The screen also carries the bottom tab bar and badge refresh used by other BaseActivity screens.
 */
package com.dallano.garmemex.myzone;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garmemex.BaseActivity;
import com.garmemex.R;
import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.preferences.NamedPrefs;
import com.dallano.garmemex.util.BitmapUtil;
import com.dallano.garmemex.util.RegionHelper;
import com.dallano.garmemex.util.FileHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Shows the photo from FileHelper, rewrites it as a 640-wide JPEG at quality 85, then uploads it
 * off the main thread through PhotoUploadTask, which reports to uploadHandler: 888888 uploaded,
 * 555555 refused, 222222 error, 999999 timeout.
 */
public class MyPhotoUpload extends BaseActivity implements View.OnClickListener {

	private Button backButton;
	private ImageView faceImageView;
	private Button nextButton;
	private Bitmap bitmap = null;
	/**
	 * Temp photo path plus FileHelper.fileSuffix. It is deleted when decoding fails and is sent as
	 * the filename of each file part.
	 */
	private String imageFileName;
	LinearLayout hintView;
	String uploadUrl;
	String uploadSource;
	String uploadType;
	private TextView firthNewBadge;
	/**
	 * Receives the upload outcome posted from the worker thread.
	 */
	Handler uploadHandler = new MyPhotoUploadHandler(this);

	String postMultipart(String url, Map<String, String> params,
			Map<String, Uri> files) {

		// Starts as "timeout". A SocketTimeoutException gives "timeout", any other exception
		// "error", a non-200 status null, and a 200 the trimmed UTF-8 body.
		String result = "timeout";
		try {
			SharedPreferences preferences = getSharedPreferences(
					"userinformation", Context.MODE_APPEND);
			String cookie = preferences.getString("sessionid", "");
			String TWO_HYPHENS = "--";
			String LINE_END = "\r\n";
			// A random UUID is the boundary, which makes it unlikely that the photo bytes contain
			// it and end the part early.
			String BOUNDARY = UUID.randomUUID().toString();
			URL urlConn = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) urlConn
					.openConnection();
			// 40 s to connect and 20 s for each read; running out of either throws
			// SocketTimeoutException.
			conn.setConnectTimeout(40000);
			conn.setReadTimeout(20000);
			String uuid = NamedPrefs.getInstance("userinformation").getString(
					"uuid", "");
			// DEVICE and MARKET headers are sent only when the stored values are non-empty.
			if (!TextUtils.isEmpty(uuid)) {
				conn.setRequestProperty("DEVICE", uuid);
			}
			String market = NamedPrefs.getInstance("userinformation").getString(
					"channle", "");
			if (!TextUtils.isEmpty(market)) {
				conn.setRequestProperty("MARKET", market);
			}
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Cookie", cookie);
			conn.setRequestProperty("Charsert", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data"
					+ ";boundary=" + BOUNDARY);
			OutputStream out;

			StringBuilder sb = new StringBuilder();
			// Each text field becomes its own part: "--" and the boundary, CRLF, the part headers,
			// a blank line, the value, then CRLF. With an empty map nothing is written before the
			// file parts.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append(TWO_HYPHENS);
				sb.append(BOUNDARY);
				sb.append(LINE_END);
				sb.append("Content-Disposition: form-data; name=\""
						+ entry.getKey() + "\"" + LINE_END);
				sb.append("Content-Type: text/plain; charset=" + "UTF-8"
						+ LINE_END);
				sb.append("Content-Transfer-Encoding: 8bit" + LINE_END);
				sb.append(LINE_END);
				sb.append(entry.getValue());
				sb.append(LINE_END);
			}

			// Opening the output stream connects and commits the headers, so every
			// setRequestProperty call must come before this line.
			out = new DataOutputStream(conn.getOutputStream());
			out.write(sb.toString().getBytes());

			if (files != null)
				for (Map.Entry<String, Uri> file : files.entrySet()) {
					StringBuilder partHeader = new StringBuilder();
					partHeader.append(TWO_HYPHENS);
					partHeader.append(BOUNDARY);
					partHeader.append(LINE_END);

					// The filename sent is imageFileName, not a name taken from the Uri.
					partHeader.append("Content-Disposition: form-data; name=\""
							+ file.getKey() + "\"; filename=\""
							+ imageFileName + "\"" + LINE_END);
					partHeader.append("Content-Type: application/octet-stream; charset="
							+ "UTF-8" + LINE_END);
					partHeader.append(LINE_END);
					out.write(partHeader.toString().getBytes());

					InputStream is = getContentResolver()
							.openInputStream(file.getValue());
					// The file is copied 1024 bytes at a time, and each file part ends with CRLF
					// before the next boundary.
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = is.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}

					is.close();
					out.write(LINE_END.getBytes());
				}

			// The closing delimiter adds "--" after the boundary, which tells the server that no
			// parts follow.
			byte[] end_data = (TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + LINE_END)
					.getBytes();
			out.write(end_data);
			out.flush();

			int response;
			response = conn.getResponseCode();

			InputStream responseStream = null;
			ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
			// Only a 200 response is read, byte by byte, into memory.
			if (response == 200) {
				responseStream = conn.getInputStream();
				int ch;

				while ((ch = responseStream.read()) != -1) {
					responseBytes.write(ch);
				}
				responseStream.close();
			}
			// responseStream stays null unless the status was 200, so null here means the server refused the
			// upload.
			result = (responseStream == null) ? null : responseBytes.toString("UTF-8").trim();
			conn.disconnect();
		} catch (SocketTimeoutException e) {
			result = "timeout";
		} catch (Exception e) {
			result = "error";

		}
		Logger.info("TAG", "post()  ：  result = " + result);
		return result;
	}

	private void initViews() {
		hintView = (LinearLayout) findViewById(R.id.hint_view);
		hintView.setVisibility(View.GONE);
		backButton = (Button) findViewById(R.id.tab_top_left_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.return_button_item);
		TextView titleView = (TextView) findViewById(R.id.tab_title);
		titleView.setText(R.string.upload_dszx);
		faceImageView = (ImageView) findViewById(R.id.up_otherperson_face_zhaopian);
		nextButton = (Button) findViewById(R.id.up_register_shangchuan_next);
		backButton.setOnClickListener(this);
		faceImageView.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		boolean changeTitle = getIntent().getBooleanExtra("change_title", false);
		LinearLayout mynotificationMainLl = (LinearLayout) findViewById(R.id.upload_add_ll);
		mynotificationMainLl.setBackgroundColor(getResources().getColor(R.color.white));
		Logger.info("TAG","change_title = "+changeTitle);
		if(changeTitle){
			titleView.setText(R.string.upload_name);
		}
		firstLayout = (RelativeLayout) findViewById(R.id.relative_first);
		secondLayout = (RelativeLayout) findViewById(R.id.relative_sencode);
		thirdLayout = (RelativeLayout) findViewById(R.id.relative_third);
		fourthLayout = (RelativeLayout) findViewById(R.id.relative_four);
		RelativeLayout firthLayout = (RelativeLayout) findViewById(R.id.relative_firth);
		secondTabBadge = (TextView) findViewById(R.id.sendcode_base_image_view_new);
		thirdTabBadge = (TextView) findViewById(R.id.third_base_image_view_new);
		firthNewBadge = (TextView) findViewById(R.id.firth_base_image_view_new);
		firthLayout.setOnClickListener(this);
		firstLayout.setOnClickListener(this);
		secondLayout.setOnClickListener(this);
		thirdLayout.setOnClickListener(this);
		fourthLayout.setOnClickListener(this);
	}

	/**
	 * Uploads the temp photo as the "Filedata" part with no text fields. It posts what -1 for null
	 * or "error", what -2 for "timeout", and otherwise what 0 with the body as obj.
	 */
	public class PhotoUploadTask implements Runnable {

		@Override
		public void run() {
			String result;
			Map<String, String> params = new HashMap<String, String>();
			Map<String, Uri> files = new HashMap<String, Uri>();
			files.put("Filedata", Uri.fromFile(FileHelper.getTempPhotoFile()));
			result = postMultipart(uploadUrl, params, files);
			if (result == null) {
				uploadHandler.sendEmptyMessage(-1);
			} else if (result.equals("error")) {
				uploadHandler.sendEmptyMessage(-1);
			} else if (result.equals("timeout")) {
				uploadHandler.sendEmptyMessage(-2);
			} else {
				Message msg = uploadHandler.obtainMessage();
				msg.obj = result;
				msg.what = 0;
				uploadHandler.sendMessage(msg);
			}

		}

	}

	private void startUpload() {
		// Runs the top-level myzone PhotoUploadTask, which is given this activity, not the inner
		// class of the same name.
		app.getExecutor().execute(new com.dallano.garmemex.myzone.PhotoUploadTask(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relative_first:
			switchTab(0);
			break;
		case R.id.relative_sencode:
			switchTab(1);
			break;
		case R.id.relative_third:
			switchTab(3);
			break;
		case R.id.relative_four:
			switchTab(2);
			break;
		// Same tab mapping as the other screens: third goes to 3 and four to 2. Back only
		// finishes, with no transition.
		case R.id.relative_firth:
				switchTab(4);
				break;
		case R.id.tab_top_left_button:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_photo_upload);
		tertiaryActivities.add(this);
		// getExtras() is read outside the try, so the starting intent must carry extras or
		// onCreate fails here.
		uploadType = this.getIntent().getExtras().getString("type");
		initViews();

		try {
			imageFileName = FileHelper.getTempPhotoFile().getAbsolutePath() + FileHelper.fileSuffix;
			// The first decode is sized to the screen width for the preview. A null result means
			// the file could not be decoded, and the user is told the photo is too small.
			bitmap = BitmapUtil.decodeSampledBitmap(FileHelper.getTempPhotoFile()
					.getAbsolutePath(), (int) app.getWidthPixels(), 0);
			if (bitmap == null) {
				if(new File(imageFileName).exists()){
					new File(imageFileName).delete();
				}
				Toast.makeText(this, "您上传的照片太小了，请重新上传。", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				faceImageView.setImageBitmap(bitmap);
				// The second decode at 640 replaces the field, so onDestroy recycles this copy
				// while the preview bitmap stays with the ImageView.
				bitmap = BitmapUtil.decodeSampledBitmap(FileHelper.getTempPhotoFile()
						.getAbsolutePath(), 640, 0);
				FileOutputStream fOut = new FileOutputStream(FileHelper.getTempPhotoFile().getAbsolutePath());
				try {
					// A null second decode or a failed compress throws into the outer catch, which
					// asks for another photo and finishes. The finally block closes the stream in
					// every case.
					if (bitmap != null
							&& bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut)) {
						fOut.close();
					} else {
						throw new IllegalStateException("photo not compressed");
					}
				} finally {
					fOut.close();
				}
				// The hint is shown and the upload started only with a connection. Otherwise the
				// network dialog appears and the screen stays open without uploading.
				if (RegionHelper.isNetworkConnected(this)) {
					hintView.setVisibility(View.VISIBLE);
					startUpload();
				} else {
					BaseActivity.showNetworkErrorDialog(this);
				}
			}
		} catch (Exception e) {
			hintView.setVisibility(View.GONE);
			Toast.makeText(this, "请重新选择照片上传!", Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the 640-wide bitmap held in the field is recycled.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		Logger.info("tag my photo upload","-------上传照片页面内存回收---------");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyPhotoManager.resumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyPhotoManager.resumed = false;
		// The badges are read again from app state on each return to the screen.
		updateHeaderViews(thirdTabBadge, secondTabBadge, app.isLocked(), app.getNewChatFriend(), firthNewBadge,
				app.getUnreadCount());
	}

}
