/*
 * Registration step that shows the photo chosen earlier, re-encodes it and uploads it with the
 * user's id to the server as a signed multipart form. onCreate decodes and compresses the temp
 * photo, then starts the upload at once; the next button can start it again. The upload runs on
 * the application's thread pool and reports back only by posting result codes to uiHandler, which
 * hides the progress UI and shows a toast. On success the returned profile is stored in
 * preferences and in the shared application object, and the photo is moved to the public
 * directory. When the server answers isfalse 1, reLogin logs in again with stored credentials and
 * then repeats the upload.
 */
package com.dallano.garmemex.ui;

import android.app.Activity;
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
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.dallano.garmemex.R;
import com.dallano.garmemex.base.BaseActivity;
import com.dallano.garmemex.base.MyApplication;
import com.dallano.garmemex.crypto.CryptoUtil;
import com.dallano.garmemex.log.Logger;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.network.SessionJsonRequest;
import com.dallano.garmemex.receiver.ActivityLauncher;
import com.dallano.garmemex.util.BitmapUtil;
import com.dallano.garmemex.util.FileHelper;
import com.dallano.garmemex.util.FileNameUtils;
import com.dallano.garmemex.util.PreferenceStore;
import com.dallano.garmemex.util.PrefsManager;
import com.dallano.garmemex.speex.encode.GetEncryptionKey;
import com.dallano.garmemex.userdefind.view.LoadingDialog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 
 * 功能:注册时上传头像的页面
 */
public class RegistFour extends BaseActivity implements View.OnClickListener {

	// 返回按钮
	private Button returnButton;

	// 头像预览
	private ImageView facePhotoView;

	// 确认上传
	private Button nextButton;

	// 上传中提示
	private LinearLayout hintView;

	// 当前的Application
	public MyApplication app3;

	/**
	 * Set to "myphototemp.jpg" in onCreate; uploadMultipart writes it as the filename attribute of
	 * every file part.
	 */
	private String photoFileName = "";
	
	/**
	 * Holds the screen-width preview decode first, then the 640-wide decode that is written back
	 * to the temp file.
	 */
	private Bitmap photoBitmap = null;
	
	public static int uploadCount = 0;
	
	//保存成功，失败或者超时信息的handler
	private Handler uiHandler = new Handler() {
		// The Handler is built with no looper argument while the activity is constructed, so this
		// runs on the main thread. Worker code posts a code with sendEmptyMessage after
		// removeMessages of the same code, so at most one copy of each code is queued at a time.
		@Override
		public void handleMessage(Message msg) {
			// Every result code hides the upload hint and the next button's loading dialog first, so
			// neither stays visible after any outcome, including codes not listed below.
			hintView.setVisibility(View.GONE);
			LoadingDialog.dismiss();
			switch (msg.what) {
			case 111111:
				Toast.makeText(getApplicationContext(), R.string.timeout, Toast.LENGTH_SHORT).show();
				break;
			case 999999:
				Toast.makeText(getApplicationContext(), R.string.upload_pic_timeout, Toast.LENGTH_SHORT).show();
				break;
			case 222222:
				Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
				break;
			case 888888:
				// Both branches clear the registered-third flag and call navigateTo(0); the else
				// branch first reloads app3 from getApplication().
				app3.firstLaunch = true;
				Toast.makeText(getApplicationContext(), getString(R.string.upload_done), Toast.LENGTH_SHORT).show();
				if (app3 != null && app3.isRegisteredThird()) {
					app3.setRegisteredThird(false);
					navigateTo(0);
				} else {
					app3 = (MyApplication) getApplication();
					app3.setRegisteredThird(false);
					navigateTo(0);
				}
				// Finishes the activities kept in the shared static list, so the registration
				// screens do not stay behind the new page.
				BaseActivity.finishOtherActivities();
				break;
			case 555555:
				Toast.makeText(getApplicationContext(), R.string.upload_pic_errot, Toast.LENGTH_SHORT).show();
				break;
			case 666666:
				Toast.makeText(getApplicationContext(), R.string.shield_num, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Must run after setContentView and after app3 is assigned, or findViewById returns null and
	 * app3.setOffline fails. The hint is shown here because onCreate starts the upload without
	 * waiting for a tap. The "change_title" extra only swaps the title text.
	 */
	private void openAuthorPage() {
		hintView = (LinearLayout) findViewById(R.id.hint_view);
		hintView.setVisibility(View.VISIBLE);
		
		returnButton = (Button) findViewById(R.id.register_foru_return);
		facePhotoView = (ImageView) findViewById(R.id.otherperson_face_zhaopian);
		nextButton = (Button) findViewById(R.id.register_shangchuan_next);
		returnButton.setOnClickListener(this);
		facePhotoView.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		
		boolean b = getIntent().getBooleanExtra("change_title", false);
		Logger.debug("TAG", "change_title = " + b);
		
		if(b) {
			TextView title_tv = (TextView) (findViewById(R.id.register_title));
			title_tv.setText(R.string.upload_name);
		}
		
		app3.setOffline(false);
	}

	// 关闭已经打开的页面并上传头像
	private void closeActivity() {
		// RegisterThird screens in the shared list are finished first, and any exception while
		// doing so is swallowed. The network work is then handed to the pool so it stays off the
		// main thread; its outcome reaches the UI only through uiHandler codes or reLogin.
		try {
			for (Activity ac : otherActivities) {
				if (ac instanceof RegisterThird) {
					ac.finish();
				}
			}
		} catch (Exception e) {
		}
		
		app3.getThreadPool().execute(new Runnable() {
			// Holds the server's isfalse code from the last parsed reply.
			private int isFalse;
			@Override
			public void run() {
				try {
					// isface, atime and uid are sorted and signed with custom key 1; "sign" is
					// added only after signing, so it is not part of the signed string.
					Map<String, String> keyMap = new HashMap<String, String>();
					keyMap.put("isface", "1");
					keyMap.put("atime", String.valueOf(System.currentTimeMillis()));
					keyMap.put("uid", app3.getUid());
					String signStr = CryptoUtil.signParams(GetEncryptionKey.getCustomKey(1), CryptoUtil
							.sortParams(keyMap));
					keyMap.put("sign", signStr);

					// One file entry under the form field name "path", pointing at the compressed
					// temp photo.
					Map<String, Uri> fileMap = new HashMap<String, Uri>();
					Logger.debug("TAG", Uri.fromFile(FileHelper.getTempPhotoFile()).toString() + "   "
							+ FileHelper.getTempPhotoFile().length());
					fileMap.put("path", Uri.fromFile(FileHelper.getTempPhotoFile()));
					String rs = uploadMultipart(ServerConfig.registerUploadUrl, keyMap, fileMap);
					Logger.debug("TAG", getClass().getName() + "  :  " + rs);
					// null means a non-200 status and maps to 222222; "timeout" maps to 999999;
					// "error" maps to 222222; any other string is parsed as JSON.
					if (rs == null) {
						uiHandler.removeMessages(222222);
						uiHandler.sendEmptyMessage(222222);

					} else if ("timeout".equals(rs)) {
						uiHandler.removeMessages(999999);
						uiHandler.sendEmptyMessage(999999);
						System.out.println("上传超时");
					} else if ("error".equals(rs)) {
						uiHandler.removeMessages(222222);
						uiHandler.sendEmptyMessage(222222);
						System.out.println("上传失败");
					} else {
						try {
											JSONObject js = new JSONObject(rs);
												System.out.println("====result==" + js);
												// isfalse 0 is success, -5 posts 666666, 1 calls
												// reLogin, and any other value posts 555555. A
												// missing key or bad JSON is caught below and posts
												// 222222.
												isFalse = js.getInt("isfalse");
												if (isFalse == 0) {
													String report = js.getString("report");
													PrefsManager.open("userinformation").putString("report", report);
													
													// Copies nine keys from the reply. getString throws
													// on a missing key, so the catch posts 222222 after
													// "report" has already been saved but before these
													// fields are saved.
													int length, i = 0;
													Map<String, String> information = new HashMap<String, String>();
													String[] keys = new String[] { "uid", "sex", "beans", "points", "nickname",
															"face50", "face160", "age", "issincere" };
													length = keys.length;
													while (i < length) {
														String key = keys[i];
														information
																.put(key, js.getString(key));
														i++;
													}
													// Local fields are added next to the server values;
													// isLoginExit carries the exit and login flags into
													// putAll.
													information.put("login_timer", String.valueOf(System.currentTimeMillis()));
													information.put("isfee", "0");
													information.put("isrefer", "false");
													information.put("face_flag", "1");
													Map<String, Boolean> isLoginExit = new HashMap<String, Boolean>();
													isLoginExit.put("exit", false);
													isLoginExit.put("login", true);
													PreferenceStore.getInstance().putAll(information, "userinformation",
															getApplicationContext(), isLoginExit);

													// Copies values from the reply into the shared
													// application object as well as into preferences.
													app3.setLastInfo("0");
													app3.setUid(js.getString("uid"));
													app3.setSex(js.getString("sex"));
													app3.setSessionId(js.getString("beans"));
													app3.setPhone(js.getString("points"));
													app3.setNickname(js.getString("nickname"));
													app3.setFace50(js.getString("face160"));
													app3.setHeight(js.getString("age"));
													app3.setSincere(js.getString("issincere"));
													app3.setFaceFlag("1");
													app3.setLoaded(true);
													app3.setPhotoPublic(true);
													
													// The temp file is moved into FileHelper.publicDir
													// under the name FileNameUtils derives from path640,
													// and only if it still exists.
													String savePath = FileNameUtils.getFileName(js.getString("path640"));
													File tempFile = FileHelper.getTempPhotoFile();
													if(tempFile.exists()) {
														// 移动到公共目录
														tempFile.renameTo(new File(FileHelper.publicDir, savePath));
													}
													
													// Success is posted last, after preferences and
													// application state are updated, so the handler sees
													// the finished state.
													uiHandler.removeMessages(888888);
													uiHandler.sendEmptyMessage(888888);
												} else {
													if (-5 == isFalse) {
														uiHandler.removeMessages(666666);
														uiHandler.sendEmptyMessage(666666);
													} else {
														if(1 == isFalse) {
															// No handler message is sent on this path; reLogin
															// either runs closeActivity again or shows its own
															// toast.
															reLogin();
														} else {
															uiHandler.removeMessages(555555);
															uiHandler.sendEmptyMessage(555555);
														}
													}
												}
										} catch (Exception e) {
											uiHandler.removeMessages(222222);
											uiHandler.sendEmptyMessage(222222);
										}
					}
				} catch (Exception e2) {
					// Also covers failures before the request, such as signing or building the
					// file URI.
					e2.printStackTrace();
					uiHandler.removeMessages(222222);
					uiHandler.sendEmptyMessage(222222);
				}
			}
		});
	}
	
	/**
	 * Builds the multipart body by hand over HttpURLConnection. It returns the trimmed body on
	 * status 200 and null on any other status. It returns the string "timeout" on
	 * SocketTimeoutException and "error" on any other exception. Callers tell these apart by
	 * string value, so a server body that is exactly "timeout" or "error" looks the same as a
	 * failure.
	 */
	private String uploadMultipart(String url, Map<String, String> params, Map<String, Uri> files) {
		String CHARSET = "UTF-8";
		String res = null;
		HttpURLConnection conn = null;
		try {
			// The stored session id is sent as the raw Cookie value, or an empty string when none
			// is stored.
			SharedPreferences sp = getSharedPreferences("userinformation", Context.MODE_APPEND);
			String sessionID = sp.getString("sessionid", "");
			// A random UUID boundary keeps the separator from matching field text or photo bytes.
			String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
			// 内容类型
			String CONTENT_TYPE = "multipart/form-data";

			URL serverurl = null;
			serverurl = new URL(url);
			conn = (HttpURLConnection) serverurl.openConnection();
			// Connection waits up to 40 s and each read up to 20 s; either limit raises
			// SocketTimeoutException, which becomes "timeout".
			conn.setConnectTimeout(40000);
			conn.setReadTimeout(20000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "keep-alive");
			String uuid = PrefsManager.open("userinformation").getString("uuid", "");
			// The DEVICE and MARKET headers are sent only when the matching preference is
			// non-empty.
			if (!TextUtils.isEmpty(uuid)) {
				conn.setRequestProperty("DEVICE", uuid);
			}
				String m1 = PrefsManager.open("userinformation").getString("channle", "");
				if (!TextUtils.isEmpty(m1)) {
					conn.setRequestProperty("MARKET", m1);
				}
			
			conn.setRequestProperty(SessionJsonRequest.isNewHeader, "1");
			conn.setRequestProperty("Cookie", sessionID);
			conn.setRequestProperty("Charsert", CHARSET);
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";" + "boundary=" + BOUNDARY);

			StringBuilder sb = new StringBuilder();
			// Each text part is a boundary line, a disposition with the key, type and encoding
			// lines, a blank line, the value and CRLF. For example, uid "42" with boundary B gives
			// "--B", the header lines, "", "42".
			for (Map.Entry<String, String> entry : params.entrySet()) {// 构建表单字段内容
				sb.append("--");
				sb.append(BOUNDARY);
				sb.append("\r\n");
				sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n");
				sb.append("Content-Type: text/plain; charset=" + CHARSET + "\r\n");
				sb.append("Content-Transfer-Encoding: 8bit" + "\r\n");
				sb.append("\r\n");
				sb.append(entry.getValue());
				sb.append("\r\n");
			}
			DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
			// getBytes() with no charset uses the platform default, which on Android is UTF-8 and
			// matches the declared charset.
			outStream.write(sb.toString().getBytes());
			// 发送文件数据
			if (files != null)
				for (Map.Entry<String, Uri> file : files.entrySet()) {
					StringBuilder sb1 = new StringBuilder();
					sb1.append("--");
					sb1.append(BOUNDARY);
					sb1.append("\r\n");
					sb1.append("Content-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\"" + photoFileName + "\""
							+ "\r\n");
					sb1.append("Content-Type: application/octet-stream; charset=" + CHARSET + "\r\n");
					sb1.append("\r\n");
					outStream.write(sb1.toString().getBytes());
					InputStream is = getContentResolver().openInputStream(file.getValue());
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = is.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
					}
					is.close();
					// The CRLF closes this part before the next boundary or the closing marker.
					outStream.write("\r\n".getBytes());
				}
			// 请求结束标志
			byte[] end_data = ("--" + BOUNDARY + "--\r\n").getBytes();
			// "--" + boundary + "--" ends the body; without it the server cannot tell where the
			// form stops.
			outStream.write(end_data);
			outStream.flush();
			// 得到响应码
			int res1 = conn.getResponseCode();
			// Only a 200 reply is read, one char at a time through a UTF-8 reader; for any other
			// status input stays null.
			StringBuilder sb2 = new StringBuilder();
			InputStream input = null;
			if (res1 == 200) {
				input = conn.getInputStream();
				InputStreamReader reader = new InputStreamReader(input, CHARSET);
				int ss;
				while ((ss = reader.read()) != -1) {
					sb2.append((char) ss);
				}
			}
			// A null input here means a non-200 status, so the caller receives null.
			if (input == null) {
				res = null;
			} else {
				res = sb2.toString().trim();
			}
		} catch (SocketTimeoutException e) {
			res = "timeout";
			e.printStackTrace();
			return res;
		} catch (Exception e) {
			res = "error";
			e.printStackTrace();
			return res;
		}
		return res;
	}

	
	/**
	 * Decodes a sampled copy with maxWidth and newHeight, then overwrites the same path as JPEG at
	 * quality 85 and recycles the bitmap. The file is fully decoded before FileOutputStream
	 * truncates it, so the order allows reading and overwriting the same path. Returns false when
	 * decoding gives null, the file can't be opened, or writing throws.
	 */
	public static boolean saveScaledBitmapAndRecycle(int newHeight, String fileName, int maxWidth, int maxHeight) {
		boolean b=false;
		try {
			Bitmap bitmap = BitmapUtil.decodeSampledBitmap(fileName, maxWidth, newHeight);
			if (null==bitmap) {
				return b;
			}
			OutputStream fout = new FileOutputStream(fileName);
			try {
				if (bitmap != null&&bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fout)) {
					fout.flush();
				}
				fout.close();
				bitmap.recycle();
			} catch (Exception e) {
				e.printStackTrace();
				return b;
			} 
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return b;
		}
		return true;
	}
	// 按指定宽高解码fileName指定的图片，压缩为JPEG后写回原文件
	public static Bitmap saveScaledBitmap(int newHeight, String fileName, int maxWidth, int maxHeight) {
		// Unlike the method above, the bitmap is returned without recycling, so the caller owns
		// it; null means decoding or writing failed.
		Bitmap bitmap=null;
		try {
			// 按指定宽高解码
			bitmap = BitmapUtil.decodeSampledBitmap(fileName, maxWidth, newHeight);
			if (null==bitmap) {
				return bitmap;
			}
			OutputStream fout= null;
			fout = new FileOutputStream(fileName);
			if (bitmap != null&&bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fout)) {
				fout.flush();
			}
			fout.close();
			return bitmap;
		} catch (FileNotFoundException e) {
			bitmap=null;
			e.printStackTrace();
			return bitmap;
		} catch (Exception e) {
			bitmap=null;
			e.printStackTrace();
			return bitmap;
		} 
	}
	
	/**
	 * Next shows the loading dialog and starts another upload; the handler dismisses the dialog
	 * for every result code. The photo view is registered for clicks but falls to the default
	 * case.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_foru_return:
			finish();
			break;
		case R.id.register_shangchuan_next:
			LoadingDialog.show(this);
			closeActivity();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: the layout must exist before openAuthorPage finds views, and app3
		// must be set before openAuthorPage uses it. Adding this to otherActivities lets the
		// success path finish it later.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_four_main);
		BaseActivity.otherActivities.add(this);
		app3 = (MyApplication) getApplication();
		openAuthorPage();
		photoFileName = "myphototemp.jpg";
		try {
			// A preview is decoded at screen width. A null result is treated as a photo that is
			// too small: the hint is hidden, a toast is shown and the activity finishes.
			photoBitmap = BitmapUtil.decodeSampledBitmap(FileHelper.getTempPhotoFile().getAbsolutePath(),
					(int) app3.getScreenWidth(), 0);
			if (photoBitmap == null) {
				hintView.setVisibility(View.GONE);
				Toast.makeText(this, "您上传的照片太小了，请重新上传。", Toast.LENGTH_SHORT).show();
				finish();
				return;
			} else {
				facePhotoView.setImageBitmap(photoBitmap);
				
				//压缩
				photoBitmap = BitmapUtil.decodeSampledBitmap(FileHelper.getTempPhotoFile().getAbsolutePath(), 640, 0);
				// The 640-wide decode is written back over the temp file as JPEG 85; this
				// rewritten file is what closeActivity uploads.
				FileOutputStream outStream = new FileOutputStream(FileHelper.getTempPhotoFile().getAbsolutePath());
				if(photoBitmap !=null&&photoBitmap.compress(Bitmap.CompressFormat.JPEG, 85, outStream)){
					outStream.close();
				}
				// The upload starts here automatically, without a tap on next.
				hintView.setVisibility(View.VISIBLE);
				closeActivity(); // 关闭之前页面
			}
		} catch (Exception e) {
			// Any failure in decoding or writing dismisses the dialog, asks for a new photo and
			// closes the screen.
			LoadingDialog.dismiss();
			Toast.makeText(this, R.string.reupload_pic, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with StatService.onResume so the statistics service can time the page.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);

		((LinearLayout) findViewById(R.id.register_four_mail)).setBackgroundColor(getResources().getColor(R.color.list_item_normal_background));
	
		
	}

	/**
	 * Reads the stored username, password and session id. It posts them form-encoded to the mobile
	 * login URL with a PHPSESSID cookie and 12 s timeouts. isfalse 0 or -8 runs closeActivity
	 * again and so repeats the upload; -3 or -5 opens the shield page and finishes; any other
	 * value shows a toast. A non-200 reply does nothing.
	 */
	private void reLogin() {
		try {
			app3.getThreadPool().execute(new Runnable() {

				@Override
				public void run() {
					try {
						SharedPreferences sp = BaseActivity.appContext.getSharedPreferences("userinformation",
								Context.MODE_APPEND);
						String username = sp.getString("username", "");
						String password = sp.getString("password", "");
						String sessionID = sp.getString("sessionid", "");

						Map<String, String> map = new HashMap<String, String>();
						map.put("mobile", username);
						map.put("passwd", password);
						map.put("type", ServerConfig.clientType);

						HttpPost request = new HttpPost(ServerConfig.mobileLoginUrl);
						// 设置cookie
						request.setHeader("Cookie", "PHPSESSID=" + sessionID);
						request.setHeader(SessionJsonRequest.isNewHeader, "1");
						List<NameValuePair> formParams = new ArrayList<NameValuePair>();// 重新定义一个NameValuePair列表，其作用是作为实体参数加入post请求中
						for (String key : map.keySet()) {
							String value = map.get(key);
							formParams.add(new BasicNameValuePair(key, value));

						}
						UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formParams, "UTF-8");
						request.setEntity(entity);
						request.getParams().setParameter("http.socket.timeout", 12000);
						request.getParams().setParameter("http.connection.timeout", 12000);
						HttpClient client = new DefaultHttpClient();// 构造一个客户端.

						HttpResponse response = client.execute(request);

						if (response.getStatusLine().getStatusCode() == 200) {
							String json = EntityUtils.toString(response.getEntity(), "UTF-8").toString();
							System.out.println("login:" + json);

							int isFalse = new JSONObject(json).getInt("isfalse");
							if (isFalse == 0 || isFalse == -8) {

								System.out.println("login:" + json);
								// Starts a fresh upload; if it again returns isfalse 1, reLogin
								// runs again, and nothing here limits how many times this repeats.
								closeActivity();
							} else {
								if (isFalse == -3 || isFalse == -5) {
									ActivityLauncher.openShieldPage();
									finish();
								} else {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(RegistFour.this, "未知错误，请退出重新登录后操作", Toast.LENGTH_SHORT).show();
										}
									});
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(RegistFour.this, "未知错误，请退出重新登录后操作", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			});
		} catch (Exception e) {
			// Reached only if submitting the task to the pool throws; failures inside the task are
			// handled by its own catch.
			Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();

		}
	}
}
