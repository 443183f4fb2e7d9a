/*
 * Coordinates app updates. checkUpdate sends a version request through RequestManager with itself
 * as callback. A successful reply is parsed into url, version, title and content, optional
 * splash-ad data is saved and forwarded, and message 555555 is posted to its UpdateHandler to show
 * a dialog. startDownload hands a DownloadTask to the application's executor. The task and the
 * handler communicate through this object's package-private fields for progress, dialogs and
 * notification. checkUpdate must run first, because it sets the context used for dialogs and
 * notifications.
 */
package com.garmemex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;

import com.android.volley.VolleyError;
import com.dallano.garmemex.bean.ContactInfo;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ResponseCallback;
import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.preferences.NamedPrefs;
import com.dallano.garmemex.util.ApiConstants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*************************************************************
 *
 * This class mainly does version update
 *
 */
public class UpdateManager implements ResponseCallback {

	/** progressbar */
	ProgressBar progressBar;
	/**
	 * Maximum for the progress bar, dialog and notification, copied from the content length by
	 * DownloadTask.
	 */
	int progressMax;

	/**
	 * A Handler created with no arguments is bound to the looper of the thread that builds this
	 * manager, so the messages are handled there.
	 */
	Handler handler;

	View progressView;

	/** update dialog */
	AlertDialog updateDialog;

	/** update confirm */
	boolean confirmed;

	/** update url */
	String url;

	/** update infos */
	String version, content, title;

	/**
	 * Set by checkUpdate, and used afterwards for dialogs, resources and the notification.
	 */
	Context context;

	NotificationManager notificationManager;
	Notification notification;

	/** download progress dialog */
	ProgressDialog progressDialog;

	/** download counters */
	int contentLength = 0;
	int downloadedBytes = 0;
	/**
	 * Counts read calls. Starting at 0 makes the first read send a progress message.
	 */
	int progressTick = 0;

	/** application */
	MyApplication app;

	/**
	 * Created on the first getInstance call. Later calls return the same object and ignore their
	 * activity argument.
	 */
	static UpdateManager instance;

	public static UpdateManager getInstance(Activity activity) {
		if (instance == null) {
			instance = new UpdateManager(activity);
		}
		return instance;
	}

	/***************************************************************************************
	 * instance
	 **************************************************************************************/
	public UpdateManager() {
		// Leaves app unset; only the Activity constructor fills it.
		this.handler = new UpdateHandler(this);
	}

	public UpdateManager(Activity activity) {
		// The cast requires the application object to be a MyApplication.
		this.app = (MyApplication) activity.getApplicationContext();
		this.handler = new UpdateHandler(this);
	}

	/***************************************************************************************
	 * check for update
	 **************************************************************************************/
	public void checkUpdate(Activity activity) {
		this.context = activity;
		Map<String, String> params = new HashMap<String, String>();
		params.put("version", context.getString(R.string.version));
		params.put("isbeta", context.getString(R.string.is_bate));

		// The request is tagged uploadAction, and notifySuccess handles only that tag.
		RequestManager.getInstance().sendRequest(app, false, params, false, ApiConstants.uploadAction,
				ApiConstants.updateUrl, UpdateManager.this, false);
	}

	void startDownload(String url) {
		Logger.info("tag", "=========" + url);
		// The executor runs the download away from the calling thread.
		app.getExecutor().execute(new DownloadTask(this, url));
	}

	private void parseUpdateInfo(JSONObject jsonObject, Map<String, String> params) {
		try {
			// getString throws if any of these four keys is missing. The outer catch then skips
			// posting 555555, so no dialog appears.
			url = jsonObject.getString("url");// 升级url
			version = jsonObject.getString("version");// 新版本号
			content = jsonObject.getString("content");// 升级信息
			title = jsonObject.getString("title");// 升级标题

			try {
			// Screen parsing has its own try block, so a bad ad entry does not stop the update
			// dialog. The value "[]" or an empty value clears splasharray.
			String screen = jsonObject.getString("screen");
			if (!TextUtils.isEmpty(screen) && !"[]".equals(screen)) {
				JSONObject screenObj = jsonObject.getJSONObject("screen");
				if (!TextUtils.isEmpty(screenObj.toString())) {
					// Stores the raw ad JSON under splasharray in the "userinformation"
					// preferences.
					NamedPrefs.getInstance("userinformation").putString("splasharray",
							screenObj.toString());
					// screenObj 将screen的json进行解析 ，获取开屏广告图片
					ContactInfo info = new ContactInfo();
					String imgUrl = screenObj.getString("url");
					String startTime = screenObj.getString("beforetime");
					String endTime = screenObj.getString("endtime");
					Logger.error("acme", "url = " + imgUrl);
					info.setAddress(imgUrl);// imgUrl: 广告图片地址
					info.setEmail(startTime);// startTime
					info.setPhone(endTime);// endTime

					// The ad is shown only when the context passed to checkUpdate is a
					// MainActivityGroup.
					if (context instanceof MainActivityGroup) {
						MainActivityGroup activity = (MainActivityGroup) context;
						activity.showSplashAd(info, screenObj);
					}
				}
			} else {
				NamedPrefs.getInstance("userinformation").putString("splasharray", "");
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Removes any pending 555555 before posting, so repeated replies leave at most one
			// dialog request queued.
			handler.removeMessages(555555);
			handler.sendEmptyMessage(555555);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a non-cancelable horizontal progress dialog with a fixed title. Case 0 of
	 * UpdateHandler creates and shows it when no progress bar exists.
	 */
	protected void createProgressDialog() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("下载单身在线安装包");
		progressDialog.setCancelable(false);
		progressDialog.setIcon(R.drawable.ic_launcher);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setIndeterminate(false);
	}

	static RemoteViews notificationView;

	public void updateNotification(int max) {
		// Builds a fresh RemoteViews at progress 0 of max and keeps it in the static field that
		// case 1 updates.
		notificationView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
		notificationView.setProgressBar(R.id.downloadPB, max, 0, false);
		notification.contentView = notificationView;
		// Notification id START_SERVICE is 0, the same id that UpdateHandler uses to notify and to
		// cancel.
		notificationManager.notify(START_SERVICE, notification);
	}

	// <editor-fold desc="ResponseCallback"> ---------------------------------------------------------------//
	@Override
	public void notifySuccess(String tag, JSONObject jsonObject, Map<String, String> params, boolean hideDialog,
			Object context) {
		if (ApiConstants.uploadAction.equals(tag)) {
			parseUpdateInfo(jsonObject, params);
		}
	}

	/**
	 * Replies carrying a code produce no action here.
	 */
	@Override
	public void notifySuccessWithCode(String tag, JSONObject jsonObject, String code, Map<String, String> params,
			boolean hideDialog, Object context) {
	}

	/**
	 * Request errors are ignored, so a failed check shows nothing.
	 */
	@Override
	public void notifyError(String tag, VolleyError error, Map<String, String> params, boolean hideDialog,
			Object context) {
	}

	// </editor-fold>

	// <editor-fold desc="Notification"> ---------------------------------------------------------------//
	public void initNotification() {
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		// FLAG_AUTO_CANCEL removes the notification when it is tapped. The content intent wraps an
		// empty Intent.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = "正在下载单身在线...";
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, null, null, contentIntent);
	}

	/**
	 * Notification id shared with UpdateHandler's notify(0) and cancel(0).
	 */
	private static final int START_SERVICE = 0;

	// </editor-fold>

}
