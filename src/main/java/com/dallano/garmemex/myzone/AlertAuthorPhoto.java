/*
 * Previews the photo stored at FileHelper's temp path, re-encodes a smaller copy over that same
 * file, and starts an upload as soon as the screen opens. onCreate reads the realname, qq and
 * idcard extras and decodes the file twice, once at screen width for the preview and once at 640
 * wide for upload. It then calls startUpload, which shows a cancelable progress dialog and hands a
 * PhotoUploadRunnable to the application's executor. postMultipartForm builds a multipart request
 * by hand over HttpURLConnection and returns the body text of a 200 reply.
 */
package com.dallano.garmemex.myzone;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garmemex.BaseActivity;
import com.garmemex.R;
import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.userdefind.view.LoadingDialog;
import com.dallano.garmemex.util.ApiConstants;
import com.dallano.garmemex.util.BitmapUtil;
import com.dallano.garmemex.util.FileHelper;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Shows the photo held by FileHelper as a preview, rewrites that same file as a JPEG, and uploads
 * it as a multipart form together with the session cookie.
 */
public class AlertAuthorPhoto extends BaseActivity implements
		View.OnClickListener {
	private Button leftButton;
	private Button uploadButton;
	private TextView titleView;
	String pendingText;
	private String qqNumber;
	private ImageView alertImage;
	private Bitmap bitmap;
	private String realName;
	/**
	 * Sent as the filename attribute of every file part, whatever key that file has in the map.
	 */
	private String fileName;
	private String idCard;
	String[] paths;
	Dialog loadingDialog;
	Handler uploadHandler = new AlertAuthorPhotoHandler(this);

	// The url argument is not used; the request always goes to the certification photo endpoint.
	final String postMultipartForm(String url, Map params, Map files,
			String session) throws IOException {
		final String endline = "\r\n";
		final String prefix = "--";
		// The same random string opens every part and, with a trailing "--", closes the body, so
		// it must not appear inside any field value or file.
		final String boundary = UUID.randomUUID().toString();
		final String encodingType = "UTF-8";
		final URL actionUrl = new URL(
				ApiConstants.certPhotoUrl);
		final HttpURLConnection httpExchange = (HttpURLConnection) actionUrl
				.openConnection();
		httpExchange.setReadTimeout(20000);
		httpExchange.setDoInput(true);
		httpExchange.setDoOutput(true);
		httpExchange.setUseCaches(false);
		httpExchange.setRequestMethod("POST");
		httpExchange.setRequestProperty("connection", "keep-alive");
		httpExchange.setRequestProperty("Cookie", "PHPSESSID=" + session);
		httpExchange.setRequestProperty("Charsert", "UTF-8");
		httpExchange.setRequestProperty("Content-Type",
				new StringBuilder(String.valueOf("multipart/form-data")).append(";boundary=")
						.append(boundary).toString());
		// Write the form fields
		StringBuilder buffer = new StringBuilder();
		// params is a raw Map whose entries are read as String pairs. Each one becomes a part made
		// of --boundary, a Content-Disposition line naming the key, text/plain and 8bit headers, a
		// blank line, then the value and CRLF.
		Set<Map.Entry<String, String>> fields = params.entrySet();
		for (Map.Entry<String, String> entry : fields) {
			buffer.append(prefix).append(boundary).append(endline);
			buffer.append("Content-Disposition: form-data; name=\""
					+ entry.getKey() + "\"" + endline);
			buffer.append(new StringBuilder("Content-Type: text/plain; charset=")
					.append(encodingType).append(endline).toString());
			buffer.append(new StringBuilder("Content-Transfer-Encoding: 8bit")
					.append(endline).toString());
			buffer.append(endline);
			buffer.append(entry.getValue()).append(endline);
		}
		final DataOutputStream outStream = new DataOutputStream(
				httpExchange.getOutputStream());
		// All field parts are buffered and written at once before any file part, so fields always
		// come first in the body; a null files map sends only the fields and the closing boundary.
		outStream.write(buffer.toString().getBytes());
		// Write the file
		if (files != null) {
			Set<Map.Entry<String, Uri>> ps = files.entrySet();
			for (Map.Entry<String, Uri> entry : ps) {
				String name = entry.getKey();
				String temp = "Content-Disposition: form-data; name=\"" + name
						+ "\"; filename=\"" + fileName + "\"" + endline;
				buffer = new StringBuilder();
				buffer.append(prefix).append(boundary).append(endline);
				buffer.append(temp);
				buffer.append(new StringBuilder("Content-Type: application/octet-stream; charset=").append(encodingType).append(endline)
						.toString());
				buffer.append(endline);
				outStream.write(buffer.toString().getBytes());
				// Each Uri is opened through the ContentResolver and copied in 1024-byte chunks.
				// The finally closes the input even if a write throws, and the CRLF after the
				// bytes ends the part before the next boundary.
				InputStream stream = getContentResolver().openInputStream(
						entry.getValue());
				byte[] bts = new byte[1024];
				int count = -1;
				try {
					while ((count = stream.read(bts)) != -1) {
						outStream.write(bts, 0, count);
					}
				} finally {
					stream.close();
				}
				outStream.write(endline.getBytes());
			}
		}
		// Write the end markers
		buffer = new StringBuilder();
		// The closing delimiter is --boundary-- plus CRLF; the output is flushed and closed before
		// the status code is read.
		buffer.append(prefix).append(boundary).append(prefix).append(endline);
		outStream.write(buffer.toString().getBytes());
		outStream.flush();
		outStream.close();
		StringBuilder response = new StringBuilder();
		InputStream input = null;
		try {
			// Only HTTP 200 reads the body, appending each byte read as one char. Any other status
			// leaves input null, so the method returns null; the connection is disconnected in
			// every case.
			int responseCode = httpExchange.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				input = httpExchange.getInputStream();
				int i = -1;
				while ((i = input.read()) != -1) {
					response.append((char) i);
				}
			}
		} finally {
			if (input != null) {
				input.close();
			}
			httpExchange.disconnect();
		}
		if (input == null)
			return null;
		return response.toString().trim();
	}

	private void initViews() {
		leftButton = (Button) findViewById(R.id.tab_top_left_button);
		leftButton.setVisibility(View.VISIBLE);
		uploadButton = (Button) findViewById(R.id.ctrl_right);
		leftButton.setBackgroundResource(R.drawable.return_button_item);
		titleView = (TextView) findViewById(R.id.tab_title);
		alertImage = (ImageView) findViewById(R.id.alert_image);
		leftButton.setOnClickListener(this);
		uploadButton.setOnClickListener(this);
		titleView.setText("修改认证照");
		uploadButton.setText("上传");
		firstLayout = (RelativeLayout) findViewById(R.id.relative_first);
		secondLayout = (RelativeLayout) findViewById(R.id.relative_sencode);
		thirdLayout = (RelativeLayout) findViewById(R.id.relative_third);
		fourthLayout = (RelativeLayout) findViewById(R.id.relative_four);
		secondTabBadge = (TextView) findViewById(R.id.sendcode_base_image_view_new);
		thirdTabBadge = (TextView) findViewById(R.id.third_base_image_view_new);
		firstLayout.setOnClickListener(this);
		secondLayout.setOnClickListener(this);
		thirdLayout.setOnClickListener(this);
		fourthLayout.setOnClickListener(this);

	}

	private void startUpload() {
		Logger.info("TAG", this.getClass().getName()
				+ "  :  为什么 不显示加载对话框？？？"
				+ LoadingDialog.isShowing());
		if (LoadingDialog.isShowing()) {
			LoadingDialog.dismiss();
		}
		// The shared LoadingDialog is dismissed first, so only this cancelable dialog from
		// up_dialog_layout is on screen while the runnable runs on the executor.
		loadingDialog = new Dialog(AlertAuthorPhoto.this, R.style.mydialog);
		View dialogView = LayoutInflater.from(appContext).inflate(
				R.layout.up_dialog_layout, null);
		loadingDialog.setContentView(dialogView);
		loadingDialog.setCancelable(true);
		loadingDialog.show();
		app.getExecutor().execute(new PhotoUploadRunnable(this));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ctrl_right:
			startUpload();
			break;
		case R.id.relative_first:
			switchTab(0);
			break;
		case R.id.relative_sencode:
			switchTab(1);
			break;
		case R.id.relative_third:
			// The third layout maps to tab index 3 and the fourth to index 2.
			switchTab(3);
			break;
		case R.id.relative_four:
			switchTab(2);
			break;
		case R.id.ctrl_left:
			finish();
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_authorphoto);
		secondaryActivities.add(this);
		LoadingDialog.show(this);
		// The intent must carry extras: getExtras() returning null throws here, outside the try,
		// so the toast-and-finish path below does not catch it.
		realName = getIntent().getExtras().getString("realname");
		qqNumber = getIntent().getExtras().getString("qq");
		idCard = getIntent().getExtras().getString("idcard");
		initViews();
		try {
			// This decode, sampled to screen width by 300, only feeds the preview; a null result
			// shows a toast and finishes before the file is touched.
			bitmap = BitmapUtil.decodeSampledBitmap(FileHelper.getTempPhotoFile()
					.getAbsolutePath(), (int) (app.getWidthPixels()),
					300);
			if (bitmap == null) {
				Toast.makeText(this,
						"您上传的照片太小了，请重新上传。", Toast.LENGTH_SHORT).show();
				LoadingDialog.dismiss();
				finish();
				return;
			}
			alertImage.setImageBitmap(bitmap);
			// The second decode at 640 by 300 replaces the bitmap field while the ImageView keeps
			// the preview. That copy is written as JPEG at quality 85 over the same temp file, so
			// the upload sends the re-encoded file.
			bitmap = BitmapUtil.decodeSampledBitmap(FileHelper.getTempPhotoFile()
					.getAbsolutePath(), 640, 300);
			FileOutputStream stream = new FileOutputStream(FileHelper.getTempPhotoFile()
					.getAbsolutePath());
			try {
				if (bitmap != null) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 85, stream);
				}
			} finally {
				stream.close();
			}
			LoadingDialog.dismiss();
			startUpload();
		} catch (Exception e) {
			Toast.makeText(this, "请重新选择照片上传!", Toast.LENGTH_SHORT).show();
			LoadingDialog.dismiss();
			finish();
			return;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the bitmap now in the field, the 640-wide copy, is recycled; the guard skips one
		// that is null or already recycled.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		Logger.info("tag alert author photo","-------修改认证照页面内存回收-------");
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

}
