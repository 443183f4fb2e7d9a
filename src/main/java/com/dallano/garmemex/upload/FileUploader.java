/*
 * Posts a file and form fields to a URL as a multipart request and shows simulated progress
 * meanwhile. upload stores the handler, mode and target in the shared singleton, signs the fields,
 * starts a one-second timer running ProgressTask and sends the POST with a ProgressCallback. Both
 * read and update the uploader's fields, and cancel stops the timer. All uploads share one
 * instance, so starting a new upload replaces the previous upload's state and timer.
 */
package com.dallano.garmemex.upload;

import android.content.Context;
import android.os.Handler;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.RequestParams;
import com.dallano.garmemex.crypto.ParamSigner;
import com.dallano.garmemex.speex.encode.GetEncryptionKey;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class FileUploader {
	private static FileUploader instance = null;

	public static FileUploader getInstance() {
		if (instance == null)
			instance = new FileUploader();
		return instance;
	}

	private HashMap params;
	private String url;
	private Context context;
	private String cookie;
	private String device;
	private String market;

	public void upload(Handler handler, Context c, String url, HashMap map,
			String cookie, String deviceToken, String market, int mode,
			Object target, File file) {
		this.context = c;
		this.url = url;
		this.params = map;
		this.cookie = cookie;
		this.device = deviceToken;
		this.market = market;
		this.handler = handler;
		this.mode = mode;
		this.target = target;
		progressStep = 0;
		finished = false;
		RequestParams request = new RequestParams();
		request.addHeader("Cookie", cookie);
		request.addHeader("DEVICE", device);
		request.addHeader("MARKET", this.market);
		// Each map value is cast to String, so a value of any other type throws
		// ClassCastException.
		for (String key : (Set<String>) this.params.keySet()) {
			request.addBodyParameter(key, (String) this.params.get(key));
		}
		String key = GetEncryptionKey.getCustomKey(1);
		// The signature covers only the sorted form fields, because the file is added as path
		// after it.
		Map sign = ParamSigner.sortParams(this.params);
		String md5 = ParamSigner.sign(key, sign);
		request.addBodyParameter("sign", md5);
		System.setProperty("http.keepAlive", "false");
		request.addBodyParameter("path", file);
		// 计算出需要迭代的总量
		try {
			// A file under 1000 bytes gives totalKb 0, so ProgressTask divides by zero, gets
			// Infinity, which casts to Integer.MAX_VALUE and is capped at 99.
			totalKb = (int) (file.length() / 1000);
			// 设置timer和timerTask如果不为null的情况,先清理
			if (timer != null)
				timer.cancel();
			timer = new Timer();

			if (timerTask != null)
				timerTask.cancel();
			timerTask = new ProgressTask(this);
			// The first tick runs at once, then one runs every second.
			timer.schedule(timerTask, 0, 1000);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// 使用POST
		com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, this.url, request, new ProgressCallback(this, target));
	}

	private TimerTask timerTask;
	private Timer timer;

	// 控制上传进度变量
	int[] progressSteps = { 5, 20, 38, 65, 100, 125 };
	/**
	 * Index of the next entry in progressSteps. With totalKb 50 the six ticks show 10, 40 and 76,
	 * then 99 for the last three, since 130 and above are capped.
	 */
	int progressStep;
	Object target;
	int mode;
	/**
	 * Set by the callback so the next timer tick stops the timer.
	 */
	boolean finished;
	int totalKb;// 文件大小的kb数
	Handler handler;// 消息处理

	// 停止进度定时器
	public void cancel() {
		try {
			// 停止定时器
			if (timer != null) {
				timer.cancel();
				timer = null;
			}

			if (timerTask != null) {
				timerTask.cancel();
				timerTask = null;
			}

			// Resetting the step and the flag lets the next upload reuse this instance.
			progressStep = 0;
			finished = false;
		} catch (Exception e) {
		}
	}
}
