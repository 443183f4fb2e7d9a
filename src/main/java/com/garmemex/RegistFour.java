/*
 * Shows the temporary face photo, rewrites it as a smaller JPEG and uploads it to the server as a
 * multipart POST. In onCreate the file is decoded at screen width for display, then decoded again
 * with 640 and written back at quality 85 before startUpload runs. startUpload closes any
 * RegisterThird screen and hands an UploadTask to the application's executor. postMultipart builds
 * the request by hand from the stored session cookie and device headers, and reports its outcome
 * as a string. The upload flag on MyApplication is read once in initViews and then cleared.
 */
package com.garmemex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.preferences.NamedPrefs;
import com.dallano.garmemex.userdefind.view.LoadingDialog;
import com.dallano.garmemex.util.BitmapUtil;
import com.dallano.garmemex.util.FileHelper;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class RegistFour extends BaseActivity implements OnClickListener {
	public static int uploadState;
	private String photoFileName = "";
	private Bitmap photoBitmap = null;
	private Button returnButton;
	private Button nextButton;
	public MyApplication application;
	private ImageView facePhoto;
	private ImageView titleView;

	/**
	 * The "change_title" extra swaps the title text. The title image stays visible only if the
	 * application was marked as uploading when this screen opened. The flag is then reset to
	 * false, so it acts as a one-time signal for the next screen that reads it.
	 */
	private void initViews() {
		hintView = (LinearLayout) findViewById(R.id.hint_view);
		hintView.setVisibility(View.VISIBLE);
		returnButton = (Button) findViewById(R.id.register_foru_return);
		facePhoto = (ImageView) findViewById(R.id.otherperson_face_zhaopian);
		nextButton = (Button) findViewById(R.id.register_shangchuan_next);

		returnButton.setOnClickListener(this);
		facePhoto.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		boolean change_title=getIntent().getBooleanExtra("change_title", false);
		Logger.info("TAG","change_title = "+ change_title);
		if(change_title){
			((TextView)findViewById(R.id.register_title)).setText(R.string.upload_name);
		}
		titleView=(ImageView)findViewById(R.id.register_foru_title);
		if(!application.isUploading()){
			titleView.setVisibility(View.GONE);
		}
		application.setUploading(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_four_main);

		tertiaryActivities.add(this);
		application = (MyApplication) getApplication();
		initViews();
		// This name is sent as the filename of every file part in postMultipart, whatever the
		// source Uri is.
		photoFileName = "myphototemp.jpg";
		try {
			// The first decode uses the screen width and is only for display. A null result means
			// the photo could not be decoded at that size, so the user is told it is too small and
			// the screen closes.
			photoBitmap = BitmapUtil.decodeSampledBitmap(FileHelper.getTempPhotoFile().getAbsolutePath(),
					(int) application.getWidthPixels(), 0);
			if (photoBitmap != null) {
				facePhoto.setImageBitmap(photoBitmap);
				// The file is decoded again with 640 and written over the same temp file at JPEG
				// quality 85, so the upload sends the smaller copy and not the original.
				photoBitmap =BitmapUtil.decodeSampledBitmap(FileHelper.getTempPhotoFile().getAbsolutePath(), 640, 0);
				FileOutputStream fos = new FileOutputStream(FileHelper.getTempPhotoFile().getAbsolutePath());
				if (photoBitmap != null && photoBitmap.compress(CompressFormat.JPEG, 85, fos)) {
					fos.close();
				}
				hintView.setVisibility(View.VISIBLE);
				startUpload();
			} else {
				hintView.setVisibility(View.GONE);
				Toast.makeText(RegistFour.this, "您上传的照片太小了，请重新上传。", Toast.LENGTH_SHORT).show();
				finish();
			}
		} catch (Exception e) {
			LoadingDialog.dismiss();
			Toast.makeText(RegistFour.this, R.string.reupload_pic, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Decodes the file at p_strPath and overwrites it with a quality 85 JPEG. The bitmap is then
	 * recycled, so the caller gets only a success flag. It returns false when decoding gives null
	 * or any exception is thrown, and true once the file has been rewritten.
	 */
	public static boolean saveAndRecycleBitmap(int p_iWidth, String p_strPath, int p_iSmallestValue, int p_iLargestValue) {
		boolean bResult = false;
		try {
			Bitmap bitmap = BitmapUtil.decodeSampledBitmap(p_strPath, p_iSmallestValue, p_iWidth);
			if (bitmap == null)
				return bResult;
			FileOutputStream fos = new FileOutputStream(p_strPath);
			if (bitmap != null) {
				if (bitmap.compress(CompressFormat.JPEG, 85, fos)) {
					fos.flush();
				}
				fos.close();
				bitmap.recycle();
			}
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return bResult;
		} catch (Exception e) {

			e.printStackTrace();
			return bResult;
		}
	}

	/**
	 * Works like saveAndRecycleBitmap but returns the decoded bitmap without recycling it, so the
	 * caller owns it. It returns null when decoding fails or the write throws.
	 */
	public static Bitmap saveScaledBitmap(int p_iWidth, String p_strPath, int p_iSmallestValue, int p_iLargestValue) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapUtil.decodeSampledBitmap(p_strPath, p_iSmallestValue, p_iWidth);
			if (bitmap == null)
				return bitmap;
			FileOutputStream fos = new FileOutputStream(p_strPath);
			if (bitmap != null && bitmap.compress(CompressFormat.JPEG, 85, fos)) {
				fos.flush();
			}
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Sends textParams and fileParams as one multipart/form-data POST. On HTTP 200 it returns the
	 * trimmed response body. For any other status it returns null, "timeout" on a socket timeout
	 * and "error" on any other exception. textParams must not be null. fileParams may be null, and
	 * then only text parts are sent.
	 */
	@SuppressWarnings("rawtypes")
	String postMultipart(String serverURL, Map textParams, Map fileParams) {
		try {
			SharedPreferences settings = getSharedPreferences("userinformation", Context.MODE_APPEND);
			String cookie = settings.getString("sessionid", "");// 取出cookie

			// A random UUID is used as the boundary, so it will almost surely not appear inside
			// the field values or the file bytes.
			String BOUNDARY = UUID.randomUUID().toString();
			String CHARSET = "UTF-8";
			String PREFIX = "--", LINE_END = "\r\n";
			String CONTENT_TYPE = "multipart/form-data";// 内容类型

			URL uri = new URL(serverURL);
			HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
			// Allows 40 seconds to connect and 20 seconds for each read. A read that runs out of
			// time ends in the SocketTimeoutException branch.
			conn.setConnectTimeout(40 * 1000);
			conn.setReadTimeout(20 * 1000);
			conn.setDoInput(true); // 允许输入
			conn.setDoOutput(true); // 允许输出
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "keep-alive");

			String uuid = NamedPrefs.getInstance("userinformation").getString("uuid", "");
			// DEVICE and MARKET headers are added only when their stored values are non-empty. The
			// Cookie header is always sent, even when it is empty.
			if (!TextUtils.isEmpty(uuid)) {
				conn.setRequestProperty("DEVICE", uuid);
			}
			String channle = NamedPrefs.getInstance("userinformation").getString("channle", "");
			if (!TextUtils.isEmpty(channle)) {
				conn.setRequestProperty("MARKET", channle);
			}
			conn.setRequestProperty("Cookie", cookie);
			conn.setRequestProperty("Charsert", "UTF-8");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
			StringBuilder sb = new StringBuilder();
			// Each text field becomes one part. For example, key "uid" with value "7" gives
			// "--B\r\n", then the Content-Disposition, Content-Type and transfer-encoding lines,
			// then a blank line, then "7\r\n".
			for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) textParams.entrySet()) {// 构建文本类型参数
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINE_END);
				sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
				sb.append("Content-Type: text/plain; charset=" + CHARSET + LINE_END);
				sb.append("Content-Transfer-Encoding: 8bit" + LINE_END);
				sb.append(LINE_END);
				sb.append(entry.getValue());
				sb.append(LINE_END);
			}
			DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
			// getBytes() with no argument uses the platform's default charset, while the parts
			// declare UTF-8.
			outStream.write(sb.toString().getBytes());// 发送表单字段数据
			if (fileParams != null) {
				for (Map.Entry<String, Uri> file : (Set<Map.Entry<String, Uri>>) fileParams.entrySet()) {// 发送文件数据
					StringBuilder partHeader = new StringBuilder();
					partHeader.append(PREFIX);
					partHeader.append(BOUNDARY);
					partHeader.append(LINE_END);
					partHeader.append("Content-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\""
							+ photoFileName + "\"" + LINE_END);
					partHeader.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINE_END);
					partHeader.append(LINE_END);
					outStream.write(partHeader.toString().getBytes());
					// The file content is read through the content resolver from the entry's Uri
					// and copied in 1024-byte chunks. A CRLF then ends the part.
					InputStream is = getContentResolver().openInputStream(file.getValue());
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = is.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
					}
					is.close();
					outStream.write(LINE_END.getBytes());
				}
			}
			// The closing delimiter is the boundary with "--" on both sides. Without it the server
			// cannot tell where the form ends.
			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();// 请求结束标志
			outStream.write(end_data);
			outStream.flush();
			InputStream in = null;
			int res = conn.getResponseCode();
			StringBuilder responseText = new StringBuilder();
			// Only a 200 response is read. The body is decoded as UTF-8 one character at a time.
			// For other codes in stays null, which gives the null result below.
			if (res == 200) {
				in = conn.getInputStream();
				InputStreamReader reader = new InputStreamReader(in, CHARSET);
				int tmp;
				while ((tmp = reader.read()) != -1) {
					responseText.append((char) tmp);
				}
			}
			if (in == null) {
				return null;
			}
			return responseText.toString().trim();

		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			return "timeout";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "error";
	}

	/**
	 * Runs an AutoLoginTask on the shared executor. If the executor refuses the task, the user
	 * sees an "upload failed" toast.
	 */
	final void autoLoginAndRetry() {
		try {
			application.getExecutor().execute(new AutoLoginTask(this));
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		LinearLayout layout = (LinearLayout) findViewById(R.id.register_four_mail);
		// The root layout's background is set again on every resume, so it returns to the normal
		// list-item color after another screen has been shown.
		layout.setBackgroundColor(this.getResources().getColor(R.color.list_item_normal_background));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_foru_return:
			finish();
			break;
		// Tapping next shows the loading dialog and starts a fresh upload of the same temp photo.
		// Taps on the face image reach the default case and do nothing.
		case R.id.register_shangchuan_next:
			LoadingDialog.show(RegistFour.this);
			startUpload();
			break;
		default:
			break;
		}
	}

	LinearLayout hintView;

	/**
	 * Closes every RegisterThird still in the tertiary activity list before the upload starts.
	 * Errors while doing so are ignored so the upload is still queued.
	 */
	final void startUpload() {
		try {
			for (Activity activity : tertiaryActivities) {
				if (activity instanceof RegisterThird) {
					activity.finish();
				}
			}
		} catch (Exception e) {
		}
		application.getExecutor().execute(new UploadTask(this));
	}

	/**
	 * Created with each activity instance and bound to it through the constructor argument.
	 */
	Handler uploadHandler = new UploadResultHandler(this);

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
