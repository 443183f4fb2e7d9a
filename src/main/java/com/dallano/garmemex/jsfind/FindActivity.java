/*
 * Shows the "发现" (discover) page in a WebView and lets its scripts reach the app through a bridge
 * named "download". The bridge posts requests to the handler field. The activity also offers
 * checks for installed packages, launching an app, and downloading or installing an APK. Creation
 * sends a view report whose successful reply updates the tab header badges, which are also
 * refreshed on every resume. Tab layouts route clicks to switchTab.
 */
package com.dallano.garmemex.jsfind;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.lidroid.xutils.HttpUtils;
import com.dallano.garmemex.R;
import com.garmemex.BaseActivity;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ServerConfig;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class FindActivity extends BaseActivity implements View.OnClickListener {
	private TextView firthTabView;
	private String url = "0";
	Button backButton;
	private TextView titleView;
	private WebSettings webSettings;
	WebView webView;
	private FindWebViewClient webViewClient;
	private boolean pendingBack;
	private String params = "";
	public TextView thirdTabView;
	private TextView sendCodeView;

	/**
	 * Shared with FindJsBridge, which posts page requests to it.
	 */
	private Handler handler = new FindMessageHandler(this);

	/**
	 * Returns silently if the package is missing. Otherwise it asks for launcher activities
	 * restricted to that package and starts the first one, and a package with no launcher activity
	 * starts nothing.
	 */
	void launchInstalledApp(String pack) {
		PackageInfo pi = null;
		try {
			pi = getPackageManager().getPackageInfo(pack, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(pi.packageName);
		List<ResolveInfo> apps = getPackageManager().queryIntentActivities(
				resolveIntent, 0);
		ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
		if (ri != null) {
			String packageName = ri.activityInfo.packageName;
			String className = ri.activityInfo.name;
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			ComponentName cn = new ComponentName(packageName, className);
			intent.setComponent(cn);
			startActivity(intent);
		}
		return;
	}

	void downloadAndInstall(String downloadUrl) {
		// Proceeds only while the WebView's current page has the same scheme, host and port as the
		// find URL. String.valueOf turns a null URL into "null", which has no scheme and so fails
		// the check.
		if (!webViewClient.isTrusted(Uri.parse(String.valueOf(webView.getUrl())))) {
			return;
		}
		final String dir = String.valueOf(getExternalFilesDir(null))
				+ File.separator
				+ "GarmeMexCache/downloader/";
		if (!new File(dir).exists()) {
			new File(dir).mkdir();
		}

		// The file name is everything after the last slash, so ".../files/app.apk" gives
		// "app.apk". With no slash, lastIndexOf is -1 and the whole string is used, and any query
		// string stays in the name.
		final String fileName = downloadUrl.substring(downloadUrl
				.lastIndexOf("/") + 1);
		// A file already present under that name counts as downloaded and goes straight to the
		// package installer instead of being fetched again.
		if (new File(dir + fileName).exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(new File(dir + fileName)),
					"application/vnd.android.package-archive");
			appContext.startActivity(intent);
		} else {
			Toast.makeText(getApplicationContext(), "下载中", Toast.LENGTH_SHORT)
					.show();
			HttpUtils http = new HttpUtils();
			// ApkDownloadCallback receives dir and fileName so it can find the finished file.
			http.download(downloadUrl, dir + fileName, true, true,
					new ApkDownloadCallback(this, dir, fileName));
		}

	}

	// 装了那些应用
	boolean isPackageInstalled(String packagename) {

		// A linear scan over all installed packages. A null or empty name returns false without
		// scanning.
		boolean result = false;
		if (!TextUtils.isEmpty(packagename)) {

			List<PackageInfo> pakageinfos = getPackageManager()
					.getInstalledPackages(0);
			for (int i = 0; i < pakageinfos.size(); i++) {
				if (packagename.equals(pakageinfos.get(i).packageName)) {

					return true;
				}
			}
		}

		return result;
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.tab_top_left_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.return_button_item);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tab_title);
		titleView.setText("发现");
		webView = (WebView) findViewById(R.id.pay_id);
		webSettings = webView.getSettings();
		// JavaScript must be on for the page and for the bridge added at the end of this method.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		// The client keeps userFindUrl as the one site whose links stay in the WebView, and
		// downloadAndInstall checks against this same client.
		webView.setWebViewClient(webViewClient = new FindWebViewClient(FindActivity.this, ServerConfig.userFindUrl));
		webView.setDownloadListener(new PluginDownloadListener(this));
		webView.loadData("", "text/html", null);
		webView.loadUrl(ServerConfig.userFindUrl);
		firstLayout = (RelativeLayout) findViewById(R.id.relative_first);
		secondLayout = (RelativeLayout) findViewById(R.id.relative_sencode);
		thirdLayout = (RelativeLayout) findViewById(R.id.relative_third);
		fourthLayout = (RelativeLayout) findViewById(R.id.relative_four);

		sendCodeView = (TextView) findViewById(R.id.sendcode_base_image_view_new);

		thirdTabView = (TextView) findViewById(R.id.third_base_image_view_new);

		firstLayout.setOnClickListener(this);
		secondLayout.setOnClickListener(this);
		thirdLayout.setOnClickListener(this);
		fourthLayout.setOnClickListener(this);
		RelativeLayout fivethLayout = (RelativeLayout) findViewById(R.id.relative_firth);

		firthTabView = (TextView) findViewById(R.id.firth_base_image_view_new);
		fivethLayout.setOnClickListener(this);
		// Page scripts see FindJsBridge as window.download, and its calls end up on handler.
		webView.addJavascriptInterface(new FindJsBridge(handler,this), "download");
		// Sent on every creation; the reply arrives in notifySuccess or notifyError.
		reportFindViewed();

	}

	private void reportFindViewed() {
		HashMap<String, String> stringMap = new HashMap<String, String>();
		stringMap.put("type", "1");
		RequestManager.getInstance().sendRequest(getApplicationContext(),
				false, stringMap, false, ServerConfig.findViewAction,
				ServerConfig.updateFindUrl, this, true);
	}

	@Override
	public void notifyError(String response, VolleyError error,
			Map<String, String> p, boolean immediate, Object tag) {
		super.notifyError(response, error, p, immediate, tag);
	}

	@Override
	public void notifySuccessWithCode(String action, JSONObject response,
			String code, Map<String, String> p, boolean immediate,
			Object tag) {
		super.notifySuccessWithCode(action, response, code, p, immediate, tag);
	}

	@Override
	public void notifySuccess(String action, JSONObject response,
			Map<String, String> p, boolean immediate, Object tag) {
		super.notifySuccess(action, response, p, immediate, tag);

		try {
			// Only isfalse == 0 counts. A missing key throws JSONException, which is caught below
			// and leaves the badges untouched.
			int isfalse = response.getInt("isfalse");
			if (isfalse == 0) {
				boolean newcmts = response.getBoolean("newcmts");
				String isleftmsgnew = response.getString("leftmsgnew");
				setNewCmts(newcmts);
				setLeftMsg(isleftmsgnew);
				// Recomputes the header badges from the new comment and message flags plus the
				// app's lock and chat state.
				updateHeaderViews(thirdTabView, sendCodeView,
						app.isLocked(), app.getNewChatFriend(), firthTabView, getCurrentTab());

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onBackPressed() {

		// While pendingBack is set, one back press only clears it instead of leaving; the top-left
		// button behaves the same way.
		if (!pendingBack) {
			super.onBackPressed();
		} else {
			pendingBack = false;
		}
	}

	@Override
	public void onClick(View v) {
		// The third layout maps to tab 3 and the fourth to tab 2, so layout order and tab index
		// differ there.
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
		case R.id.relative_firth:

			switchTab(4);
			break;
		case R.id.tab_top_left_button:
			if (pendingBack) {
				pendingBack = false;
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_main);
		secondaryActivities.add(this);
		initViews();
	}

	@Override
	protected void onDestroy() {
		// The WebView is emptied and destroyed before super so it releases its resources while the
		// activity still exists.
		if (webView != null) {
			webView.removeAllViews();
			webView.destroy();
		}
		super.onDestroy();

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
		// Refreshed on every resume, so state changed on other screens shows up here.
		updateHeaderViews(thirdTabView, sendCodeView, app.isLocked(),
				app.getNewChatFriend(), firthTabView, getCurrentTab());
	}

}
