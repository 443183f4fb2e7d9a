/*
 * Checks the server for a newer app version, asks the user to update, downloads the package and
 * hands it to the system installer. checkUpdate stores the activity as context and sends the
 * request; onResult passes the matching reply to parseUpdateInfo, which stores the fields and
 * posts message 555555 to the handler. downloadApk runs on the application thread pool and reports
 * to the handler with codes 0 (start), 1 (progress), 2 (finished, path in obj) and 3 (failure).
 * Those codes drive the progress widgets, the notification and the installer launch on the
 * handler's thread.
 */
package com.dallano.garmemex.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dallano.garmemex.R;
import com.dallano.garmemex.model.SplashAdInfo;
import com.dallano.garmemex.base.BaseActivity;
import com.dallano.garmemex.base.MainActivityGroup;
import com.dallano.garmemex.base.MyApplication;
import com.dallano.garmemex.log.Logger;
import com.dallano.garmemex.util.PrefsManager;
import com.dallano.garmemex.util.VersionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Kept as one shared instance, so the download and dialog fields carry over between calls to
 * checkUpdate.
 */
public class UpdateManager implements ResponseCallback {
	private Notification		notification;
	private NotificationManager	notificationManager;
	private AlertDialog dialog;
	/**
	 * Set from the response's content length; reset to 0 once a finished .apk path arrives.
	 */
	private int contentLength = 0;
	/**
	 * Running byte count that the download loop adds to and the handler reads for progress;
	 * message 3 resets it to 0.
	 */
	private int downloadedBytes = 0;
	/**
	 * Counts read chunks so progress is posted only every 512 reads of up to 1024 bytes, not on
	 * each read.
	 */
	private int updateCount = 0;
	private String downloadUrl;
	private String versionName;
	private String content;
	private String title;
	Context context;
	private View dialogView;
	private ProgressDialog progressDialog;
	private ProgressBar progressBar;
	/**
	 * Blocks a second download when the update button is pressed again on the dialog that stays
	 * open.
	 */
	private boolean downloading;
	/**
	 * Static, so the progress bar created in showProgressNotification is the one message 1 later
	 * updates.
	 */
	private static RemoteViews notificationViews;
	MyApplication app;

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates this object; the download thread only posts codes to it.
	 */
	private Handler	handler	= new Handler() {

								public void handleMessage(android.os.Message msg) {
									switch (msg.what) {
									//是否升级
									case 555555:
										// A result of -1 gives the dialog with an embedded
										// progress bar and no other button; a positive result
										// gives a dialog with an extra button that only closes it;
										// any other result shows nothing.
										int status = VersionUtil.compareVersions(context.getString(R.string.version), versionName);
										if (status == -1) {
											// Sets progressBar, which later switches messages 0
											// and 1 to the in-dialog bar instead of the progress
											// dialog and notification.
											dialogView = LayoutInflater.from(app).inflate(R.layout.update_view, null);
											progressBar = (ProgressBar) dialogView.findViewById(R.id.progressBar1_new_version);
											AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title);
											builder.setMessage(content);
											builder.setCancelable(false);
											builder.setIcon(R.drawable.ic_launcher);
											builder.setView(dialogView);
											builder.setPositiveButton(context.getText(R.string.update_ture).toString(), new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													if (!downloading) {
														try {
															downloading = true;
															// keep the dialog open while the download runs
															Field field = UpdateManager.this.dialog.getClass().getSuperclass().getDeclaredField("mShowing");
															field.setAccessible(true);
															field.set(UpdateManager.this.dialog, false);
														} catch (Exception e) {
															e.printStackTrace();
														} finally {
															// Runs even if the reflection fails, so the download
															// still starts; the dialog may then close on the
															// click.
															progressBar.setVisibility(View.VISIBLE);
															downloadApk(downloadUrl);
														}
													}
												}
											});
											// The bar stays hidden until the update button is
											// pressed.
											progressBar.setVisibility(View.GONE);
											dialog = builder.create();
											dialog.setCancelable(false);
											dialog.show();
										} else if (status > 0) {
											// Here progressBar stays null, so progress goes to a
											// ProgressDialog and the notification.
											new AlertDialog.Builder(context).setTitle(title).setMessage(content).setPositiveButton(context.getText(R.string.update_ture).toString(), new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													downloadApk(downloadUrl);
												}
											}).setNeutralButton(context.getText(R.string.next_button).toString(), new DialogInterface.OnClickListener() {
												// Empty listener: the button closes the dialog and
												// nothing else happens.
												public void onClick(DialogInterface dialog, int which) {
												}
											}).show();
										}
										break;
									//下载失败
									case 3:
										// Clearing downloading lets the update button start a new
										// attempt; the byte count restarts from zero.
										Toast.makeText(context, context.getString(R.string.fail_download), Toast.LENGTH_SHORT).show();
										downloading = false;
										downloadedBytes = 0;
										break;
									//begin download
									case 0:

										// Message 0 comes once per download before the first
										// write, so the progress dialog and notification are
										// created only in this branch.
										if (progressBar != null) {
											progressBar.setMax(totalBytes);
											progressBar.setProgress(downloadedBytes);
										} else {
											initProgressDialog();
											progressDialog.show();
											Toast.makeText(context, context.getString(R.string.begin_download), Toast.LENGTH_SHORT).show();
											// 显示通知
											showProgressNotification(totalBytes);

										}
										break;
									case 1:

										if (progressBar != null) {
											progressBar.setMax(totalBytes);
											progressBar.setProgress(downloadedBytes);
										} else {
											progressDialog.setMax(totalBytes);
											progressDialog.setProgress(downloadedBytes);

											// Relies on showProgressNotification having run for
											// message 0 first; notification id 0 matches the one
											// cancelled on completion.
											notificationViews.setProgressBar(R.id.downloadPB, totalBytes, downloadedBytes, false);
											notificationManager.notify(0, notification);
										}
										break;
									//下载完成
									case 2:
										try {
											if (progressDialog != null) {
												progressDialog.dismiss();
											}
											String path = (String) msg.obj;
											// Only an .apk path goes on to the installer; other
											// paths are dropped without a message.
											if (path.endsWith(".apk")) {
												contentLength = 0;
												Intent intent = new Intent(Intent.ACTION_VIEW);
												intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												Uri uri = Uri.fromFile(new File(path));
												intent.setDataAndType(uri, "application/vnd.android.package-archive");
												// Writes exit = true and autologin matching the
												// current login state, committed before the
												// installer starts and the activities close.
												SharedPreferences spf = context.getSharedPreferences("userinformation", Context.MODE_APPEND);
												SharedPreferences.Editor editor = spf.edit();
												editor.putBoolean("exit", true);

												if (app.isLoggedIn()) {
													editor.putBoolean("autologin", true);
												} else {
													editor.putBoolean("autologin", false);
												}

												editor.commit();
												if (notificationManager != null) {
													notificationManager.cancel(0);

												}
												if (progressBar != null) {
													try {
														totalBytes = 0;
														downloadedBytes = 0;
														downloading = false;
														Field field = null;
														// Sets mShowing back to true so the dismiss below
														// closes the dialog held open during the download.
														field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
														field.setAccessible(true);
														field.set(dialog, true);

													} catch (Exception e) {
														e.printStackTrace();
													} finally {
														if (dialog != null) {
															dialog.dismiss();
														}
													}

												}
												// The installer is started first, then BaseActivity
												// closes its activity groups.
												context.startActivity(intent);
												BaseActivity.finishOtherActivities();
												BaseActivity.finishSubActivities();
												BaseActivity.finishMainActivities();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										break;
									}
								};

							};
			/**
			 * Copy of contentLength used as the progress maximum for both bars.
			 */
			private int totalBytes;
							public UpdateManager() {
	}
	public UpdateManager(Activity activity) {
		app = (MyApplication) activity.getApplicationContext();

	}
	
	static UpdateManager instance;
	/**
	 * Only the first call builds the instance; later calls return it and ignore their activity
	 * argument.
	 */
	public 	static UpdateManager getInstance(Activity activity){
		if(instance == null){
			instance = new UpdateManager(activity);
		}
		return instance;
	}


	/**
	 * 开启一个线程下载apk
	 * 
	 * @param url
	 *            apk的url
	 * 
	 * 
	 * */
	private void downloadApk(final String url) {
		// The file name comes from the last URL segment; subString drops its last four characters.
		Logger.debug("tag", "=========" + url);
		app.getThreadPool().execute(new Runnable() {
			public void run() {
				try {
					File getsdcard = Environment.getExternalStorageDirectory();
					String[] urlSubs = url.split("/");
					String apkName = urlSubs[urlSubs.length - 1];
					// Example: ".../pkg-2.1.apk" gives apkName "pkg-2.1.apk", subString "pkg-2.1"
					// and final file "pkg-2.1singauto.apk".
					String subString = apkName.substring(0, apkName.length() - 4);

					File updir = new File(getsdcard.getAbsolutePath() + File.separator + "GarmeMexCache/downloader/");
					File apkFile_m = new File(getsdcard.getAbsolutePath() + File.separator + "GarmeMexCache/downloader/" + subString + "singauto.apk");
					if (!updir.exists()) {
						updir.mkdirs();
					}
					//如果已经下载了更新文件   则不需要重新下载更新文件
					if (apkFile_m.exists()) {
						// A final file left by an earlier download is sent straight to message 2
						// with no network access.
						handler.removeMessages(2);
						Message message3 = new Message();
						message3.what = 2;
						message3.obj = new File(getsdcard.getAbsolutePath() + File.separator + "GarmeMexCache/downloader/" + subString + "singauto.apk").toString();
						handler.sendMessage(message3);
					} else {
						// Data goes first to a file named as in the URL and is renamed only after
						// the full read, so an interrupted download never leaves a final-named
						// file.
						File file = new File(getsdcard.getAbsolutePath() + File.separator + "GarmeMexCache/downloader/" + urlSubs[urlSubs.length - 1]);
						Logger.debug("TAG", url + " " + file);

						if (file.exists()) {
							file.delete();
						}

						// Sets notificationManager and notification on this thread before message
						// 0 can reach showProgressNotification.
						initNotification();
						URL urlObj = new URL(url);
						URLConnection conn = urlObj.openConnection();

						conn.connect();
						InputStream is = conn.getInputStream();
						FileOutputStream fos = null;
						try {
							contentLength = conn.getContentLength();
							totalBytes = contentLength;
							// A zero length or null stream posts failure instead of creating the
							// file.
							if (contentLength == 0 || null == is) {
								handler.removeMessages(3);
								handler.sendEmptyMessage(3);
							} else {
								handler.removeMessages(0);
								handler.sendEmptyMessage(0);
								fos = new FileOutputStream(file);
								byte[] buf = new byte[1024];
								int ch = -1;
								while ((ch = is.read(buf)) != -1) {
									fos.write(buf, 0, ch);
									downloadedBytes += ch;

									// The first read posts progress (0 % 512 == 0); after
									// updateCount resets to 1, the next post comes 512 reads
									// later, and again when the byte count reaches the content
									// length.
									if (updateCount++ % 512 == 0 || downloadedBytes == contentLength) {
										handler.removeMessages(1);
										handler.sendEmptyMessage(1);
										updateCount = 1;
									}

								}
								is.close();
								fos.close();
								//下载完成后 重命名
								boolean renameTo = file.renameTo(new File(getsdcard.getAbsolutePath() + File.separator + "GarmeMexCache/downloader/" + subString + "singauto.apk"));
								// A failed rename posts code 3.
								if (renameTo) {

									handler.removeMessages(2);
									Message message = new Message();
									message.what = 2;
									message.obj = new File(getsdcard.getAbsolutePath() + File.separator + "GarmeMexCache/downloader/" + subString + "singauto.apk").toString();
									handler.sendMessage(message);
								} else {
									handler.removeMessages(3);
									handler.sendEmptyMessage(3);
								}
							}
						} finally {
							if (fos != null) {
								fos.close();
							}
							if (is != null) {
								is.close();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, such as a bad URL or a read error, ends in code 3;
					// removeMessages first drops a pending duplicate.
					handler.removeMessages(3);
					handler.sendEmptyMessage(3);
				}
			};
		});
	}

	/**
	 * 解析更新信息json并判断版本高低然后在主页面显示最新版本并提示更新
	 * 
	 * @param result
	 *            json结果表
	 * 
	 * 
	 * @param map
	 *            请求参数表
	 * */
	private void parseUpdateInfo(JSONObject result, Map<String, String> map) {
		try {
			// If any of these four keys is missing, getString throws, the outer catch takes it and
			// no prompt is posted.
			downloadUrl = result.getString("url");
			versionName = result.getString("version");
			content = result.getString("content");
			title = result.getString("title");
			try {
			// A missing or malformed "screen" value is caught by the inner try, so the update
			// prompt is still posted; an empty or "[]" value clears the stored splash data.
			if (TextUtils.isEmpty(result.getString("screen")) || ("[]".equals(result.getString("screen")))) {
				PrefsManager.open("userinformation").putString("splasharray", "");
			} else {
				JSONObject jsonObj_m = result.getJSONObject("screen");
				if (!TextUtils.isEmpty(jsonObj_m.toString())) {
					PrefsManager.open("userinformation").putString("splasharray", jsonObj_m.toString());
					SplashAdInfo adinfo = new SplashAdInfo();
					String url = jsonObj_m.getString("url");
					String beforetime = jsonObj_m.getString("beforetime");
					String endtime = jsonObj_m.getString("endtime");
					Logger.info("wzzn", "url = " + url);
					adinfo.setUrl(url);
					adinfo.setBeforeTime(beforetime);
					adinfo.setEndTime(endtime);

					if (context instanceof MainActivityGroup) {
						((MainActivityGroup) context).downloadSplash(adinfo, jsonObj_m);
					}

				}
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Removing first keeps one pending prompt even if two responses arrive close together.
			handler.removeMessages(555555);
			handler.sendEmptyMessage(555555);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化进度对话框
	 * 
	 * */
	protected void initProgressDialog() {
		// Needs context from checkUpdate; called only from message 0 when no in-dialog bar exists.
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("下载单身在线安装包");
		progressDialog.setCancelable(false);
		progressDialog.setIcon(R.drawable.ic_launcher);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setIndeterminate(false);

	}

	/**
	 * 显示通知
	 * 
	 * */
	public void showProgressNotification(int maxProgress) {
		// Replaces the static views each time and shows the notification at progress 0 of
		// maxProgress.
		notificationViews = new RemoteViews(context.getPackageName(), R.layout.notification_view);
		notificationViews.setProgressBar(R.id.downloadPB, maxProgress, 0, false);
		notification.contentView = notificationViews;
		notificationManager.notify(0, notification);
	}

	@Override
	public void onError2(String actionName, VolleyError VolleyError, Map<String, String> requestParams, boolean needLogin, Object extra) {

	}

	@Override
	public void onResultWithCode(String actionName, JSONObject result, String code, Map<String, String> requestParams, boolean needLogin, Object extra) {

	}

	@Override
	public void onResult(String actionName, JSONObject result, Map<String, String> requestParams, boolean needLogin, Object extra) {

		// Replies for any other action name are ignored.
		if (ServerConfig.uploadAction.equals(actionName)) {
			parseUpdateInfo(result, requestParams);
		}
	}

	/**
	 * 初始化通知栏
	 * 
	 * */
	public void initNotification() {
		// Sets up the notification with an empty intent; it is shown only once
		// showProgressNotification attaches the progress views.
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = "正在下载单身在线...";
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(), Intent.FLAG_ACTIVITY_NEW_TASK);
		notification.setLatestEventInfo(context, null, null, contentIntent);
	}

	/**
	 * 检查版本更新
	 * */
	public void checkUpdate(Activity activity) {
		// Every other path reads context, so this call must come before any response or handler
		// message is handled.
		this.context = activity;
		Map<String, String> versionReq = new HashMap<String, String>();
		versionReq.put("version", context.getString(R.string.version));
		versionReq.put("isbeta", context.getString(R.string.is_bate));
		RequestManager.getInstance().sendRequest(app, false, versionReq, false, ServerConfig.uploadAction, ServerConfig.updateUrl, this, false);
	}

}
