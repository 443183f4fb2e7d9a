/*
 * Shows the photo held in the shared temporary photo file, re-encodes it and uploads it on a
 * background thread as a multipart POST with signed form fields. onCreate decodes and previews the
 * image, rewrites the file as a JPEG, and if the network is up calls closeActivity. closeActivity
 * builds and signs the parameters, posts them through postMultipart and turns the reply into a
 * message id. The handler then acts on that id on the main thread: it shows a toast and either
 * opens MyPhotoManager or finishes. The worker thread writes photoId and uploadResult, and the
 * handler reads uploadResult to pick the rejection hint.
 */
package com.dallano.garmemex.ui;

import android.content.Context;
import android.content.Intent;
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

import com.dallano.garmemex.R;
import com.dallano.garmemex.base.BaseActivity;
import com.dallano.garmemex.crypto.CryptoUtil;
import com.dallano.garmemex.log.Logger;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.network.SessionJsonRequest;
import com.dallano.garmemex.util.BitmapUtil;
import com.dallano.garmemex.util.FileNameUtils;
import com.dallano.garmemex.util.FileHelper;
import com.dallano.garmemex.util.PrefsManager;
import com.dallano.garmemex.util.RegionHelper;
import com.dallano.garmemex.speex.encode.GetEncryptionKey;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class MyPhotoUpload extends BaseActivity implements View.OnClickListener {
	
	private ImageView photoView;

	private String photoPath;
	private Button backButton, nextButton;
	private String uploadType, photoId;
	private LinearLayout hintLayout;
	private Bitmap bitmap = null;
	/**
	 * Set from the reply's isfalse value on every reply that parses; the handler reads it for
	 * message 555555, where "-2" and "-3" get their own hints.
	 */
	private String uploadResult; // 上传返回吗
	private TextView firthStepView;

	/**
	 * Sends params as text parts and each files entry as a file part in one multipart/form-data
	 * POST. Returns the trimmed body on HTTP 200, null on any other status, "timeout" on a socket
	 * timeout and "error" on any other exception. closeActivity tells these four results apart, so
	 * the sentinel strings must stay in step with it. Every file part uses photoPath as its
	 * filename, whatever the map key.
	 */
	private String postMultipart(String url, final Map<String, String> params,
			Map<String, Uri> files) {
		String result = "timeout";
		HttpURLConnection connection = null;
		DataOutputStream os = null;
		InputStream in = null;
		try {
			String sessioid = this.getSharedPreferences("userinformation", 32768).getString("sessionid", "");
			// A random UUID is the boundary, so it is unlikely to occur inside the image bytes.
			String BOUNDARY = UUID.randomUUID().toString();
			String PREFIX = "--", LINE_END = "\r\n";
			String CONTENT_TYPE = "multipart/form-data";
			URL realUrl = new URL(url);
			connection = (HttpURLConnection) realUrl.openConnection();
			connection.setConnectTimeout(1000 * 40);
			connection.setReadTimeout(1000 * 20);
			// The DEVICE and MARKET headers are added only when the stored values are non-empty.
			String uuid_str = PrefsManager.open("userinformation").getString("uuid", "");
			if(!TextUtils.isEmpty(uuid_str))
				connection.setRequestProperty("DEVICE", uuid_str);
			uuid_str = PrefsManager.open("userinformation").getString("channle", "");
			if(!TextUtils.isEmpty(uuid_str))
				connection.setRequestProperty("MARKET", uuid_str);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("connection", "keep-alive");
			// The stored session id is sent as the whole Cookie value; it is an empty string when
			// none is stored.
			connection.setRequestProperty("Cookie", sessioid );
			connection.setRequestProperty(SessionJsonRequest.isNewHeader,"1");
			connection.setRequestProperty("Charsert", "UTF-8");
			connection.setRequestProperty("Content-Type",
					CONTENT_TYPE + ";boundary=" + BOUNDARY);
			StringBuilder sb = new StringBuilder();
			// Each text part is --boundary, CRLF, three header lines, a blank line, the value and
			// CRLF; with isface, atime, uid and sign this writes four parts before any file.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINE_END);
				sb.append("Content-Disposition: form-data; name=\""
						+ entry.getKey() + "\"" + LINE_END);
				sb.append("Content-Type: text/plain; charset="
						+ "UTF-8" + LINE_END);
				sb.append("Content-Transfer-Encoding: 8bit" + LINE_END);
				sb.append(LINE_END);
				sb.append(entry.getValue());
				sb.append(LINE_END);
			}
			os = new DataOutputStream(connection.getOutputStream());
			os.write(sb.toString().getBytes());

			if (files != null)
				for (Map.Entry<String, Uri> file : files.entrySet()) {
					StringBuilder sb1 = new StringBuilder();
					sb1.append("Content-Disposition: form-data; name=\""
							+ file.getKey() + "\"; filename=\"" + photoPath + "\""
							+ LINE_END);
					sb1.append("Content-Type: application/octet-stream; charset="
							+ "UTF-8" + LINE_END);
					sb1.append(LINE_END);
					// Here the --boundary CRLF prefix is prepended at write time, while the text
					// parts carry it inside sb.
					os.write((PREFIX + BOUNDARY + LINE_END + sb1).getBytes());

					in = getContentResolver().openInputStream(file.getValue());
					byte[] b = new byte[1024];
					int len = 0;
					while ((len = in.read(b)) != -1) {
						os.write(b, 0, len);
					}
					in.close();
					os.write(LINE_END.getBytes());
				}
			// The closing delimiter --boundary-- CRLF marks the end of the body for the server.
			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END)
					.getBytes();
			os.write(end_data);
			os.flush();

			int code = connection.getResponseCode();
			StringBuilder res = new StringBuilder();
			in = null;
			if (code == 200) {
				in = connection.getInputStream();
				int chart = -1;
				// Reads one byte at a time and casts it to char, so each byte becomes one
				// character.
				while ((chart = in.read()) != -1)
					res.append((char) chart);
			}
			if (null == in)
				result = null;
			else
				result = res.toString().trim();
		} catch (SocketTimeoutException e) {
			result = "timeout";
		} catch (Exception e) {
			result = "error";
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
			try {
				if (os != null)
					os.close();
			} catch (Exception e) {
			}
			if (connection != null)
				connection.disconnect();
		}
		Logger.debug("TAG", "post()" + "  ：" + "  result = " + result);
		return result;
	}

	/**
	 * Binds the title bar, preview, next button and five bottom tab layouts, hides the progress
	 * hint and makes this activity the click listener for all of them. A true change_title extra
	 * switches the title to upload_name. badgeView, titleText and firthStepView are kept for the
	 * badge refresh in onResume.
	 */
	private void openAuthorPage() {
		hintLayout = (LinearLayout) findViewById(R.id.hint_view);
		hintLayout.setVisibility(View.GONE);
		backButton = (Button) findViewById(R.id.tab_top_left_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.return_button_item);
		TextView tv = (TextView) findViewById(R.id.tab_title);
		tv.setText(R.string.upload_dszx);
		photoView = (ImageView) findViewById(R.id.up_otherperson_face_zhaopian);
		nextButton = (Button) findViewById(R.id.up_register_shangchuan_next);
		backButton.setOnClickListener(this);
		photoView.setOnClickListener(this);
		nextButton.setOnClickListener(this);	
		boolean change_title = getIntent().getBooleanExtra("change_title", false);
		findViewById(R.id.upload_add_ll).setBackgroundColor(getResources().getColor(R.color.white));
		Logger.debug("TAG", "change_title = " + change_title);
		if (change_title){
			tv.setText(R.string.upload_name);
		}
		
		firstLayout = (RelativeLayout)findViewById(R.id.relative_first);
		secondLayout = (RelativeLayout)findViewById(R.id.relative_sencode);
		thirdLayout = (RelativeLayout)findViewById(R.id.relative_third);
		fourthLayout = (RelativeLayout)findViewById(R.id.relative_four);
		RelativeLayout firthRelativeLayout = (RelativeLayout)findViewById(R.id.relative_firth);
		titleText = (TextView)findViewById(R.id.sendcode_base_image_view_new);	
		badgeView = (TextView)findViewById(R.id.third_base_image_view_new);
		firthStepView = (TextView) findViewById(R.id.firth_base_image_view_new);
		firthRelativeLayout.setOnClickListener(this);
		firstLayout.setOnClickListener(this);
		secondLayout.setOnClickListener(this);
		thirdLayout.setOnClickListener(this);
		fourthLayout.setOnClickListener(this);
	}

	/**
	 * Runs the upload on the app thread pool and reports back only by posting an empty message to
	 * handler, so no view is touched off the main thread.
	 */
	private void closeActivity() {
		app.getThreadPool().execute(new Runnable() {

			@Override
			public void run() {

				try {
					Map<String, String> param = new HashMap<String, String>();
					param.put("isface", "0");
					param.put("atime", String.valueOf(System.currentTimeMillis()));
					param.put("uid", app.getUid());
					// The string built from isface, atime and uid is signed with custom key 1, and
					// sign is added only afterwards, so it is not part of its own signed input.
					String codes = CryptoUtil.sortParams(param);
					String new_code = CryptoUtil.signParams(GetEncryptionKey
							.getCustomKey(1), codes);
					param.put("sign", new_code);
					Map<String, Uri> file = new HashMap<String, Uri>();
					Logger.debug("TAG", Uri.fromFile(FileHelper.getTempPhotoFile())
							.toString()
							+ "  "
							+ FileHelper.getTempPhotoFile().length());
					file.put("path",
							Uri.fromFile(FileHelper.getTempPhotoFile()));
					String ret = postMultipart(ServerConfig.uploadUrl,
							param, file);
					Logger.debug("TAG", MyPhotoUpload.class.getName()
							+ "  :  sendImages() :  ret = " + ret);

					// null (non-200) and "error" both post 222222, "timeout" posts 999999, and
					// anything else is parsed as JSON. removeMessages before each send keeps at
					// most one copy of that id queued.
					if (ret == null) {
						handler.removeMessages(222222);
						handler.sendEmptyMessage(222222);
					} else if ("timeout".equals(ret)) {
						handler.removeMessages(999999);
						handler.sendEmptyMessage(999999);
					}else if ("error".equals(ret)) {
						handler.removeMessages(222222);
						handler.sendEmptyMessage(222222);
					} else {
						JSONObject jsonObject = new JSONObject(ret);
						// isfalse, path640 and photoid must all be present; a missing key throws
						// and ends in the catch below as 222222.
						String[] data = { jsonObject.getString("isfalse"),jsonObject.getString("path640")};
						photoId = jsonObject.getString("photoid");
						uploadResult = data[0];
						// On "0" the temp file is moved into publicDir under the file name taken
						// from path640, so the cached copy carries the server's name.
						if ("0".equals(data[0])) {
							String filename = FileNameUtils.getFileName(data[1]);
							
							// 缓存到本地
							File temp = FileHelper.getTempPhotoFile();
							if (temp.exists()) {
								Logger.debug("TAG", MyPhotoUpload.class.getName()
										+ "  :  缓存到本地的照片  " + temp.exists() + temp.length() + " type " + uploadType);
								temp.renameTo(new File(FileHelper.publicDir + File.separator + filename));
							}
							handler.removeMessages(888888);
							handler.sendEmptyMessage(888888);
						} else {
							handler.removeMessages(555555);
							handler.sendEmptyMessage(555555);
						}
					}
				} catch (Exception e) {
					handler.removeMessages(222222);
					handler.sendEmptyMessage(222222);
				}
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// The progress hint is hidden before every message, whatever its id.
			hintLayout.setVisibility(View.GONE);
			switch (msg.what) {
			case 888888:
				// The success path acts only while MyPhotoManager.resumed is false. It then marks
				// photos as changed, closes the other tracked activities and opens MyPhotoManager
				// with position "1" and reloadPhoto true.
				if(!MyPhotoManager.resumed){Toast.makeText(getApplicationContext(), "上传照片成功", Toast.LENGTH_SHORT).show();
				app.setPhotoChanged(true);
				BaseActivity.finishOtherActivities();
				Intent intent = new Intent(MyPhotoUpload.this,MyPhotoManager.class);
				intent.putExtra("position", "1");
				intent.putExtra("reloadPhoto", true);
				startActivity(intent);
				finish();}
				break;
			case 555555:
				String hint;
				// For example, a reply with isfalse "-3" reaches here and shows the too-large
				// hint; any other value gets the general failure text.
				if ("-2".equals(uploadResult))
					hint = "上传的照片格式有误";
				else if ("-3".equals(uploadResult))
					hint = "上传的照片过大";
				else
					hint = "上传照片失败";
				Toast.makeText(getApplicationContext(), hint, Toast.LENGTH_SHORT)
						.show();
				finish();
				break;

			case 222222:
				Toast.makeText(getApplicationContext(), R.string.error,
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			
			case 111111:
				Toast.makeText(getApplicationContext(),
						getText(R.string.timeout), Toast.LENGTH_SHORT)
						.show();
				finish();
				break;

			case 999999:
				Toast.makeText(getApplicationContext(), getString(R.string.upload_pic_timeout),
						Toast.LENGTH_SHORT).show();
				finish();
				break;
				default:
					break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Tab ids do not map to indices in layout order: the third layout goes to 3 and the fourth
		// to 2, while the first, second and fifth go to 0, 1 and 4.
		switch (v.getId()) {
		case R.id.tab_top_left_button:
			 finish();
			break;
		case R.id.relative_first:	
			navigateTo(0);
			break;
		case R.id.relative_sencode:			
			navigateTo(1);
			break;
		case R.id.relative_third:	
			navigateTo(3);
			break;
		case R.id.relative_four:
			navigateTo(2);
			break;
		case R.id.relative_firth:		
			navigateTo(4);
			break;
		default:
			break;
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_photo_upload);
		otherActivities.add(this);

		// The launching intent must carry extras; type is used only in a log line during the
		// upload.
		uploadType = getIntent().getExtras().getString("type");
		openAuthorPage();
		
		try {
			photoPath = FileHelper.getTempPhotoFile().getAbsolutePath();
			// The preview is decoded at screen width. A null result deletes the temp file, shows a
			// too-small toast and finishes.
			bitmap = BitmapUtil.decodeSampledBitmap(photoPath,(int)app.getScreenWidth(), 0);
			Logger.info("wzzn", "MyPhotoUpload bitmap = " +bitmap);
			if(bitmap == null){
				if(new File(photoPath).exists()){
					new File(photoPath).delete();
				}
				Toast.makeText(MyPhotoUpload.this, "您上传的照片太小了，请重新上传。",  Toast.LENGTH_SHORT).show();
				finish();
			}else{
				photoView.setImageBitmap(bitmap);
				// The second decode, at 640, replaces the field and is written back over the same
				// temp file as JPEG quality 85, so the upload sends this re-encoded file rather
				// than the picked original.
				bitmap = BitmapUtil.decodeSampledBitmap(
						FileHelper.getTempPhotoFile().getAbsolutePath(), 640, 0);
				FileOutputStream fos = new FileOutputStream(FileHelper
						.getTempPhotoFile().getAbsolutePath());
				if (bitmap != null) {
					boolean result = bitmap.compress(Bitmap.CompressFormat.JPEG,
							85, fos);
					if (result) {
						fos.close();
					}
				}
				// 判断网络是否可用
				if (RegionHelper.isNetworkConnected(MyPhotoUpload.this)) {
					hintLayout.setVisibility(View.VISIBLE);
					closeActivity();
				} else {
					BaseActivity.showNetworkDialog((Context) MyPhotoUpload.this);
				}
			}
		} catch (Exception e) {
			hintLayout.setVisibility(View.GONE);
			Toast.makeText(MyPhotoUpload.this, "请重新选择照片上传!",  Toast.LENGTH_SHORT).show();
			finish();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles whatever bitmap the field holds last, which after a full onCreate is the 640
		// decode.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		Logger.info("wzzn", "MyPhotoUpload onDestroy");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Both onPause and onResume clear the flag, so while this screen is in front the success
		// branch of the handler can run.
		MyPhotoManager.resumed = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MyPhotoManager.resumed = false;
		// Tab badges are refreshed from the app counts on every resume.
		setBadgeVisibility(badgeView, titleText, app.getThirdTabBadge(), app.getSecondTabBadge(),firthStepView,app.getFifthTabBadge());
	}

}
