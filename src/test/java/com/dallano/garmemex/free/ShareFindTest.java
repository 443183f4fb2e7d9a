/*
 * Drives the settings tab's share row and find row end to end under Robolectric, against a backend
 * that registers four accounts once per class and keeps the find account's uid for seeding a new
 * find. Each test logs in through CertTest.login, moves between screens by clicking and opening
 * the next started intent through AppDriver, and judges outcomes by counting server hits on
 * endpoint paths. Share checks compare against a hit count taken after login, so hits left by
 * earlier tests or by the login itself don't count. Packages installed into the shadow package
 * manager decide which share and launch paths the app takes.
 */
package com.dallano.garmemex.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;

import com.dallano.garmemex.issincere.CertTest;
import com.dallano.garmemex.jsfind.FindActivity;
import com.dallano.garmemex.jsfind.FindJsBridge;
import com.dallano.garmemex.share.SharePage;
import com.dallano.garmemex.wxapi.WXEntryActivity;
import com.garmemex.AppDriver;
import com.garmemex.MainActivityGroup;
import com.garmemex.R;
import com.garmemex.backend.Backend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** Settings' "分享给好友" (QQ, Qzone, WeChat through the stand-ins; the share report) and "发现" (the find page). */
@RunWith(RobolectricTestRunner.class)
public class ShareFindTest {

	/**
	 * Endpoint path whose hit count is taken as the number of share reports.
	 */
	private static final String SHARE = "/v160/user/share";
	private static Backend server;
	/**
	 * Uid of the find account, given a new find before its login in
	 * openingTheFindPageClearsItsBadge.
	 */
	private static int finder;

	@BeforeClass
	public static void startServer() {
		server = AppDriver.server();
		server.register("13900070301", "secret1", "分享者", "1");
		server.register("13900070302", "secret2", "微信用户", "0");
		finder = server.register("13900070303", "secret3", "发现者", "0");
		server.register("13900070304", "secret4", "找应用", "1");
	}

	@Before
	public void device() {
		AppDriver.prepareDevice();
	}

	/**
	 * Clicks the share row of the settings tab, takes the screen it starts within 5 wait units,
	 * checks that the screen is SharePage and opens it.
	 */
	private static SharePage sharePage(Activity main) {
		CertTest.settings(main).findViewById(R.id.fenxiang_id).performClick();
		Intent toShare = AppDriver.nextScreen(5);
		assertEquals(SharePage.class.getName(), toShare.getComponent().getClassName());
		return AppDriver.open(toShare);
	}

	@Test
	public void eachShareAttemptIsReported() {
		SharePage page = sharePage(CertTest.login("13900070301", "secret1").get());
		// Baseline taken after login and page opening, so only the clicks below add to it.
		int reports = server.hits(SHARE);

		// Neither QQ nor WeChat is installed yet, so both friend shares stop at a toast.
		page.findViewById(R.id.qq_friend).performClick();
		assertEquals("您还没有安装QQ", ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.wx_friend).performClick();
		assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
		// The condition never holds, so this waits out the whole timeout; a report sent late would
		// then be counted by the next check.
		AppDriver.waitFor(() -> false, 1);
		assertEquals("nothing shared, nothing reported", reports, server.hits(SHARE));

		// The Qzone share is expected to reach the report even though QQ is not installed.
		page.findViewById(R.id.qq_friend_pyq).performClick();
		assertTrue("the Qzone share is reported", AppDriver.waitFor(() -> server.hits(SHARE) == reports + 1, 10));
		// Without this install the moments click would hit the same not-installed toast as the
		// friend click above.
		install("com.tencent.mm");
		page.findViewById(R.id.wx_friend_pyq).performClick();
		assertTrue("the WeChat moments share is reported", AppDriver.waitFor(() -> server.hits(SHARE) == reports + 2, 10));
		// shareType is static on SharePage and holds the value of the last share made, here the
		// moments click.
		assertEquals("13", SharePage.shareType);
	}

	@Test
	public void weChatsAnswerIsReportedWhenTheShareWentThrough() {
		// The login only provides a session; the entry screen is opened directly with a crafted
		// answer.
		CertTest.login("13900070302", "secret2");
		int reports = server.hits(SHARE);
		// WeChat, done with a share, starts the app's entry screen with its answer
		Activity cancelled = AppDriver.open(answer(-2));
		assertTrue(cancelled.isFinishing());
		Activity done = AppDriver.open(answer(0));
		assertTrue(done.isFinishing());
		assertTrue("the share that went through is reported", AppDriver.waitFor(() -> server.hits(SHARE) == reports + 1, 10));
		// Waits out the full timeout so a late report for the cancelled answer would still show in
		// the count.
		AppDriver.waitFor(() -> false, 1);
		assertEquals("the cancelled one is not", reports + 1, server.hits(SHARE));
	}

	@Test
	public void openingTheFindPageClearsItsBadge() {
		// Seeded before login so the settings tab sees the new find when it first loads.
		server.newFind(finder);
		ActivityController<MainActivityGroup> main = CertTest.login("13900070303", "secret3");
		Activity settings = CertTest.settings(main.get());
		View mark = settings.findViewById(R.id.find_new_setting);
		assertTrue("the find row shows its new mark", AppDriver.waitFor(() -> mark.getVisibility() == View.VISIBLE, 20));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.faxian_id).getVisibility());

		settings.findViewById(R.id.faxian_id).performClick();
		Intent toFind = AppDriver.nextScreen(5);
		assertEquals(FindActivity.class.getName(), toFind.getComponent().getClassName());
		// The tab group is paused while the find page is shown and resumed at the end, as when a
		// user leaves and returns; the mark is expected to clear only after that resume.
		main.pause();
		// Baseline of updateFind hits, so the wait below needs a hit made by this page.
		int seen = server.hits("/v160/user/updateFind");
		FindActivity find = AppDriver.open(toFind);
		// The find page loads the backend's find path into its WebView.
		assertEquals(server.baseUrl() + "/v160/user/find/", shadowOf((WebView) find.findViewById(R.id.pay_id)).getLastLoadedUrl());
		assertTrue("the page tells it was seen", AppDriver.waitFor(() -> server.hits("/v160/user/updateFind") > seen, 10));
		AppDriver.waitFor(() -> false, 1);
		find.findViewById(R.id.tab_top_left_button).performClick();
		assertTrue(find.isFinishing());

		main.resume();
		assertTrue("back in settings the mark is gone", AppDriver.waitFor(() -> mark.getVisibility() == View.GONE, 20));
	}

	@Test
	public void theFindPageAsksWhichAppsAreInstalledAndOpensThem() throws Exception {
		Activity settings = CertTest.settings(CertTest.login("13900070304", "secret4").get());
		// Waits for the find row to appear before clicking it.
		AppDriver.waitFor(() -> settings.findViewById(R.id.faxian_id).getVisibility() == View.VISIBLE, 20);
		settings.findViewById(R.id.faxian_id).performClick();
		FindActivity find = AppDriver.open(AppDriver.nextScreen(5));
		WebView web = find.findViewById(R.id.pay_id);
		// The page's JavaScript bridge, registered on the WebView under the name "download".
		FindJsBridge js = (FindJsBridge) shadowOf(web).getJavascriptInterface("download");
		// Installing the package alone gives it no launchable activity; this adds WeChat's
		// launcher activity with a MAIN/LAUNCHER filter so a launch intent for the package can be
		// resolved.
		ComponentName weChat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
		install(weChat.getPackageName());
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(weChat);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(weChat, launcher);

		// Type "3" with a URL on the backend makes the app fetch that file; exactly one hit is
		// expected.
		js.findClientParams("3", server.baseUrl() + "/plugin.apk");
		assertTrue("the page's download is fetched", AppDriver.waitFor(() -> server.hits("/plugin.apk") == 1, 5));
		// a page of another site in the view: its download is not fetched
		shadowOf(web).pushEntryToHistory("http://elsewhere.example/");
		// The same call once another site's page is in the view's history must not fetch, so the
		// count stays at 1.
		js.findClientParams("3", server.baseUrl() + "/plugin.apk");
		AppDriver.waitFor(() -> false, 1);
		assertEquals(1, server.hits("/plugin.apk"));

		// Type "1" takes a comma-separated package list; the answer puts one flag per package, in
		// order, into a findParams call, here "1,0" for installed WeChat and the absent package.
		js.findClientParams("1", "com.tencent.mm,com.example.absent");
		assertTrue("the page gets the answer", AppDriver.waitFor(
				() -> "javascript:findParams(1,'1,0')".equals(shadowOf(web).getLastLoadedUrl()), 5));

		// Type "2" opens the named package by its launcher activity.
		js.findClientParams("2", "com.tencent.mm");
		Intent open = AppDriver.nextScreen(5);
		assertEquals(weChat, open.getComponent());
	}

	/**
	 * Builds the intent that WeChat's answer would carry to WXEntryActivity, with extra keys as
	 * the WeChat SDK reads them; the tests treat -2 as a cancelled share and 0 as one that went
	 * through.
	 */
	private static Intent answer(int errCode) {
		return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
				.putExtra("_wxapi_command_type", 2).putExtra("_wxapi_baseresp_errcode", errCode);
	}

	/**
	 * Registers a minimal PackageInfo that carries only the package name, on both the info and its
	 * ApplicationInfo.
	 */
	private static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}
}
