/*
 * Each test registers its own phone number on the shared replacement server, logs in through the
 * app with MyZoneTest.myself, reaches a settings screen with tap, and clicks through it while
 * AppDriver.waitFor runs the main looper. Results are checked in three places: what the screen
 * shows or toasts, the "userinformation" preferences the app writes, and the server's own state.
 * That state is read through Backend or through a second client that posts as another phone with
 * its own session. Because each test uses a different number, tests that share the one server do
 * not touch each other's accounts.
 */
package com.dallano.garmemex.setting;

import static com.dallano.garmemex.myzone.MyZoneTest.myself;
import static com.dallano.garmemex.myzone.MyZoneTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dallano.garmemex.myzone.ChengPinActivity;
import com.dallano.garmemex.myzone.ZhuXiaoActivity;
import com.dallano.garmemex.other.AboutActivity;
import com.dallano.garmemex.other.JieshaoPage;
import com.dallano.garmemex.password.PasswordManager;
import com.dallano.garmemex.server.PushServer;
import com.garmemex.AppDriver;
import com.garmemex.MyApplication;
import com.garmemex.R;
import com.garmemex.backend.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/**
 * The "me" tab itself and its settings rows: the badges, the password, cancelling the account, the about and
 * job pages, and leaving the app, each reached from the tab after a login as the app does it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	/**
	 * Shared by all tests in the class; AppDriver.server starts the backend only once per JVM, so
	 * accounts registered here remain for the rest of the run.
	 */
	private static Backend server;

	@BeforeClass
	public static void startServer() {
		// Must run before any activity loads, since AppDriver.server sets the property that points
		// the app at this server only on its first start.
		server = AppDriver.server();
	}

	/**
	 * The same preferences file AppDriver.logIn fills with the login; tests read it to see what
	 * the app saved or cleared.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userinformation", Context.MODE_PRIVATE);
	}

	/**
	 * Polls for up to ten seconds because the toast appears only once the server's reply is
	 * handled on the main looper; a later toast replacing the expected one makes this return
	 * false.
	 */
	private static boolean toastSays(String text) {
		return AppDriver.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10);
	}

	/** The isfalse of a form POST as another phone would send it, with that phone's session. */
	private static int post(String session, String path, String... form) throws IOException {
		try {
			// The reply is parsed as JSON and its isfalse field returned, 0 being what these tests
			// take as success; JSON errors become IOException so callers declare a single
			// exception.
			return new org.json.JSONObject(AppDriver.api(session, path, form)).getInt("isfalse");
		} catch (org.json.JSONException e) {
			throw new IOException(e);
		}
	}

	private static int loginElsewhere(String mobile, String password) throws IOException {
		// Sends no session, as a fresh phone would, so the result depends only on the password the
		// server holds now and not on the app's stored copy.
		return post(null, "/v160/index/mlogin/", "mobile", mobile, "passwd", password);
	}

	@Test
	public void theTabShowsTheNotificationBadgeFromNewTips() {
		int uid = server.register("13900060101", "secret1", "小橙", "0");
		// The notification is queued on the server before the app logs in, so the badge can only
		// come from what the app fetches after login.
		server.notify(uid, "新的系统通知");
		SettingActivity me = myself("13900060101", "secret1");
		View badge = me.findViewById(R.id.notification_new_setting);
		assertTrue("unread notifications mark the row", AppDriver.waitFor(() -> badge.getVisibility() == View.VISIBLE, 10));
		assertEquals(View.VISIBLE, me.findViewById(R.id.faxian_id).getVisibility());
	}

	@Test
	public void passwordIsChanged() throws IOException {
		server.register("13900060102", "secret1", "小黄", "0");
		PasswordManager pm = tap(myself("13900060102", "secret1"), R.id.setting_password, PasswordManager.class);
		assertTrue(AppDriver.texts(pm).contains("13900060102"));
		// The first click opens the password for editing with the stored password filled in, as
		// the next assertion checks; the second click below sends the change.
		pm.findViewById(R.id.buttom_pw).performClick();
		EditText edit = pm.findViewById(R.id.password_edittext);
		assertEquals("secret1", edit.getText().toString());
		edit.setText("newpass2");
		pm.findViewById(R.id.buttom_pw).performClick();
		assertTrue(toastSays("密码修改成功"));
		assertEquals("newpass2", ((TextView) pm.findViewById(R.id.text_pw_tv)).getText().toString());
		assertEquals("newpass2", prefs().getString("password", ""));
		// A separate login succeeding with the new password and not returning 0 with the old one
		// shows the server changed it, not only the app's copy.
		assertEquals("the server takes the new password", 0, loginElsewhere("13900060102", "newpass2"));
		assertEquals(-2, loginElsewhere("13900060102", "secret1"));
	}

	@Test
	public void passwordChangeWithAStaleOldPasswordIsRefused() throws IOException {
		server.register("13900060103", "secret1", "小绿", "0");
		PasswordManager pm = tap(myself("13900060103", "secret1"), R.id.setting_password, PasswordManager.class);
		// meanwhile the password was changed on another phone: the one this phone keeps is no longer right
		String otherPhone = AppDriver.apiLogin("13900060103", "secret1");
		assertEquals(0, post(otherPhone, "/v140/user/updatepwd/", "oldpwd", "secret1", "newpwd", "elsewhere3"));

		pm.findViewById(R.id.buttom_pw).performClick();
		((EditText) pm.findViewById(R.id.password_edittext)).setText("newpass3");
		pm.findViewById(R.id.buttom_pw).performClick();
		assertTrue(toastSays("修改失败，请重新提交"));
		// After the refusal the app keeps its stored password unchanged while the server keeps the
		// other phone's "elsewhere3".
		assertEquals("secret1", prefs().getString("password", ""));
		assertEquals("the server kept the other phone's password", 0, loginElsewhere("13900060103", "elsewhere3"));

		// the edit field stays open: saving again sends the typed password once more
		int sent = server.hits("/v140/user/updatepwd");
		pm.findViewById(R.id.buttom_pw).performClick();
		assertEquals("newpass3", ((EditText) pm.findViewById(R.id.password_edittext)).getText().toString());
		assertTrue("sent again", AppDriver.waitFor(() -> server.hits("/v140/user/updatepwd") == sent + 1, 10));
	}

	@Test
	public void accountIsCancelledWithTheCodeAndNotWithAWrongOne() {
		server.register("13900060104", "secret1", "小蓝", "0");
		SettingActivity me = myself("13900060104", "secret1");
		PasswordManager pm = tap(me, R.id.setting_password, PasswordManager.class);
		ZhuXiaoActivity cancel = tap(pm, R.id.zhuxiao, ZhuXiaoActivity.class);
		TextView content = cancel.findViewById(R.id.content);
		// The code to text is filled in only when the server's reply arrives, hence the wait for
		// exactly six characters.
		assertTrue("the server tells what to text", AppDriver.waitFor(() -> content.getText().length() == 6, 10));
		assertEquals("10690000", ((TextView) cancel.findViewById(R.id.sms_mo)).getText().toString());
		String code = content.getText().toString();

		EditText input = cancel.findViewById(R.id.code);
		// Picks a code that cannot equal the real one: "111111" if the server's code is "000000",
		// otherwise "000000".
		input.setText("000000".equals(code) ? "111111" : "000000");
		cancel.findViewById(R.id.zhuxiao).performClick();
		assertTrue(toastSays(cancel.getString(R.string.zhuxiao_code_error)));
		// A wrong code leaves the account on the server: uidOf still gives a nonzero uid.
		assertTrue(server.uidOf("13900060104") != 0);

		input.setText(code);
		cancel.findViewById(R.id.zhuxiao).performClick();
		assertTrue(toastSays("注销成功"));
		assertEquals(0, server.uidOf("13900060104"));
		assertFalse(MyApplication.getInstance().isLoggedIn());
		// The defaults "x" and true make these checks pass only if the app actually stored an
		// empty username and a false autologin, not merely if the keys are missing.
		assertEquals("", prefs().getString("username", "x"));
		assertFalse(prefs().getBoolean("autologin", true));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("账号注销成功!", String.valueOf(shadowOf(done).getMessage()));
		// Dismissing the success dialog with its negative button is what finishes the cancel
		// screen.
		done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(AppDriver.waitFor(cancel::isFinishing, 5));
	}

	@Test
	public void aboutShowsTheVersionAndCallsTheHotline() {
		server.register("13900060105", "secret1", "小灰", "0");
		AboutActivity about = tap(myself("13900060105", "secret1"), R.id.setting_about, AboutActivity.class);
		assertEquals(about.getString(R.string.version), ((TextView) about.findViewById(R.id.version_ids)).getText().toString());
		about.findViewById(R.id.notification_listview).performClick();
		// The hotline row asks for confirmation first; only the positive button starts the call
		// intent that nextScreen picks up.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent call = AppDriver.nextScreen(5);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}

	/** About's 单身在线 row opens the introduction page; its back button returns. */
	@Test
	public void aboutOpensTheIntroductionPage() {
		server.register("13900130101", "secret1", "小紫", "0");
		AboutActivity about = tap(myself("13900130101", "secret1"), R.id.setting_about, AboutActivity.class);
		JieshaoPage intro = tap(about, R.id.my_card_cn, JieshaoPage.class);
		assertTrue(AppDriver.texts(intro).contains("单身在线介绍"));
		assertTrue(AppDriver.texts(intro).contains("在线单身都在这儿"));
		// The back button finishes only the introduction page; About stays open beneath it.
		intro.findViewById(R.id.ctrl_left).performClick();
		assertTrue(intro.isFinishing());
		assertFalse(about.isFinishing());
	}

	@Test
	public void jobsPageLoadsTheServersPage() {
		server.register("13900060106", "secret1", "小棕", "0");
		ChengPinActivity jobs = tap(myself("13900060106", "secret1"), R.id.zhaopin_infor, ChengPinActivity.class);
		WebView web = jobs.findViewById(R.id.webview);
		// The web view loads the server's base URL plus "/user/test/", so the page comes from the
		// same replacement server.
		assertEquals(server.baseUrl() + "/user/test/", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void exitLogsOutAndLeavesTheSocket() {
		int uid = server.register("13900060107", "secret1", "小粉", "0");
		SettingActivity me = myself("13900060107", "secret1");
		// the push service the login asked for, run as Android would
		Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PushServer.class.getName(), push.getComponent().getClassName());
		ServiceController<PushServer> service = Robolectric.buildService(PushServer.class, push).create().startCommand(0, 1);
		try {
			// Up to fifteen seconds for the service's socket to bind this uid on the server before
			// exit is tried.
			assertTrue("the socket bound the account", AppDriver.waitFor(() -> server.bound(uid), 15));
			me.findViewById(R.id.exit_app).performClick();
			// Exit opens a confirmation dialog; only its OK button logs out and finishes the tab.
			ShadowDialog.getLatestDialog().findViewById(R.id.public_dialog_button_ok).performClick();
			assertFalse(MyApplication.getInstance().isLoggedIn());
			assertFalse(prefs().getBoolean("autologin", true));
			assertTrue(prefs().getBoolean("close", false));
			assertTrue(AppDriver.waitFor(me::isFinishing, 5));
			assertTrue("the socket left", AppDriver.waitFor(() -> !server.bound(uid), 10));
		} finally {
			// Destroyed in finally so a failed assertion still stops the service and its socket
			// does not outlive the test.
			service.destroy();
		}
	}
}
