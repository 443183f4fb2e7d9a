/*
 * Robolectric tests of the login screen as a guest reaches it from the tab group. They cover a
 * successful login and what the app keeps afterwards, the server's error answers, the
 * forgotten-password help, maintenance, a second tap while the first login is still on its way,
 * and a login without network. The static helpers guestMainGroup, loginFromTab, type and account
 * are also used by DeviceTest and RegistrationTest to reach the same screens. Three accounts are
 * registered once for the class on the shared backend. All tests read and write the application's
 * "userinformation" preferences, the same store the app keeps the account in.
 */
package com.garmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.dallano.garmemex.myzone.RestrickActivity;
import com.dallano.garmemex.onlinemember.AllMemberActivity;
import com.dallano.garmemex.util.PublicAlertDialog;
import com.garmemex.backend.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Login as a guest reaches it: a tab that needs an account opens LoginActivity, which logs in with mobile and
 * password (mlogin) or helps with a forgotten password (checkmobile type 1, then the phone's SMS app).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Accounts registered in startServer, each used by its own tests: MOBILE for the ordinary
	 * login, OTHER_PHONE for a number that is not the phone's own, TWICE for the double tap.
	 * RENAMED is registered only inside the test that needs the -6 answer.
	 */
	private static final String MOBILE = "13900080001";
	private static final String PASSWORD = "abc123";
	private static final String RENAMED = "13900080002";
	private static final String OTHER_PHONE = "13900080003";
	private static final String TWICE = "13900100001";
	private static Backend server;

	@BeforeClass
	public static void startServer() {
		// Registered once for the class; the backend keeps them for all tests here.
		server = AppDriver.server();
		server.register(MOBILE, PASSWORD, "晓梅", "0");
		server.register(OTHER_PHONE, PASSWORD, "小雨", "0");
		server.register(TWICE, PASSWORD, "小海", "1");
	}

	/** Starts the app as a new user and follows the splash to the main tab group. */
	static Activity guestMainGroup() {
		// The device is prepared before the splash is built; the splash is not kept, since the
		// tests only need the screen it opens.
		AppDriver.prepareDevice();
		Robolectric.buildActivity(SplashActivity.class).setup();
		// Up to 20 seconds, as the splash has to hear from the server before it moves on.
		Intent next = AppDriver.nextScreen(20);
		assertNotNull("the splash opens the main group", next);
		return AppDriver.open(next);
	}

	/** A guest taps the "我" tab: the group asks for a login, as the program does. */
	static LoginActivity loginFromTab(Activity group) {
		// The third tab; as a guest, tapping it starts the login screen instead of switching tabs.
		group.findViewById(R.id.relative_third).performClick();
		Intent login = AppDriver.nextScreen(5);
		assertNotNull("a guest tapping 我 is asked to log in", login);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The "type" extra the group sets when it sends a guest to log in; the test checks that
		// this is the extra used.
		assertEquals("shezhi", login.getStringExtra("type"));
		return AppDriver.open(login);
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static SharedPreferences account() {
		// The store the app keeps the account in, as DeviceTest's prefs() reads it.
		return RuntimeEnvironment.getApplication().getSharedPreferences("userinformation", Context.MODE_PRIVATE);
	}

	@Test
	public void loginFromTheTabBarKeepsTheAccountAndShowsTheMainGroup() {
		Activity group = guestMainGroup();
		LoginActivity login = loginFromTab(group);
		type(login, R.id.user_name, MOBILE);
		type(login, R.id.user_name_password, PASSWORD);
		login.findViewById(R.id.login).performClick();

		// The login screen closes only after the answer has been handled, so the checks below see
		// what that answer stored.
		assertTrue("the login screen closes once logged in", AppDriver.waitFor(login::isFinishing, 20));
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		assertTrue(app.isLoggedIn());
		SharedPreferences prefs = account();
		assertEquals(MOBILE, prefs.getString("username", ""));
		assertEquals(PASSWORD, prefs.getString("password", ""));
		// The stored uid matches the one the server gave this mobile at registration.
		assertEquals(String.valueOf(server.uidOf(MOBILE)), prefs.getString("uid", ""));
		// autologin is what lets the splash log in on its own next time, as DeviceTest seeds it.
		assertTrue("the splash logs in with these next time", prefs.getBoolean("autologin", false));
		assertEquals("晓梅", prefs.getString("nickname", ""));
		// The running group is brought back to its member tab.
		Activity current = ((ActivityGroup) group).getLocalActivityManager().getCurrentActivity();
		assertEquals(AllMemberActivity.class, current.getClass());
		AppDriver.show(group);
	}

	@Test
	public void wrongAnswersFromTheServerAreToldAndAnIllegalNicknameMustBeChanged() {
		LoginActivity login = loginFromTab(guestMainGroup());
		type(login, R.id.user_name, MOBILE);
		type(login, R.id.user_name_password, "wrong1");
		login.findViewById(R.id.login).performClick();
		// requestPending is cleared when the login's answer has been handled, so the toast checked
		// next is that answer's, not an older one.
		assertTrue(AppDriver.waitFor(() -> !login.requestPending, 20));
		assertEquals(login.getString(R.string.login_password_error), ShadowToast.getTextOfLatestToast());

		// A mobile no account was registered with, on the same screen; the password is valid.
		type(login, R.id.user_name, "13900080099");
		type(login, R.id.user_name_password, PASSWORD);
		login.findViewById(R.id.login).performClick();
		assertTrue(AppDriver.waitFor(() -> !login.requestPending, 20));
		assertEquals(login.getString(R.string.error_mobile_register), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());

		// -6: the nickname was found illegal; the account is kept and the rename screen opens.
		int uid = server.register(RENAMED, PASSWORD, "改名", "1");
		// The caution makes this account's login answer -6.
		server.caution(uid, 1);
		type(login, R.id.user_name, RENAMED);
		// The password field still holds PASSWORD from the step above.
		login.findViewById(R.id.login).performClick();
		Intent next = AppDriver.nextScreen(20);
		assertNotNull(next);
		assertEquals(RestrickActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(RENAMED, account().getString("username", ""));
		assertEquals(String.valueOf(uid), account().getString("uid", ""));
		// The login screen finishes once the rename screen has been started.
		assertTrue(login.isFinishing());
	}

	@Test
	public void forgottenPasswordShowsTheServersSmsAndOpensTheSmsApp() {
		LoginActivity login = loginFromTab(guestMainGroup());
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// With the SIM ready and its own number set to MOBILE, the entered mobile is the phone's,
		// which is the case where the help offers to send the SMS from here.
		shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(phone).setLine1Number(MOBILE);

		type(login, R.id.user_name, MOBILE);
		login.findViewById(R.id.regist_wj).performClick();
		// PublicAlertDialog is the app's own dialog, so its message is read from its view, not
		// through ShadowAlertDialog.
		assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PublicAlertDialog, 20));
		PublicAlertDialog dialog = (PublicAlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("手机短信发送ZHMM到10690000即可找回密码", dialog.getMessageView().getText().toString());
		dialog.findViewById(R.id.public_dialog_button_ok).performClick();

		// Read at once with no wait: the SMS screen is started directly by the button's click.
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("the phone's SMS app is opened", sms);
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("10690000", sms.getStringExtra("address"));
		assertEquals("ZHMM", sms.getStringExtra("sms_body"));

		// A number that is not this phone's: the user is told to text from that phone.
		Dialog first = dialog;
		type(login, R.id.user_name, OTHER_PHONE);
		login.findViewById(R.id.regist_wj).performClick();
		assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != first, 20));
		String told = ((PublicAlertDialog) ShadowDialog.getLatestDialog()).getMessageView().getText().toString();
		// The message names the entered number and asks the user to send the text from that phone.
		assertEquals("请用13900080003的手机，短信发送ZHMM到10690000找回密码", told);

		// An unknown number gets the "wrong mobile" answer.
		type(login, R.id.user_name, "13900080098");
		login.findViewById(R.id.regist_wj).performClick();
		assertTrue(AppDriver.waitFor(
				() -> login.getString(R.string.wjplase_right_mobile).equals(ShadowToast.getTextOfLatestToast()), 20));
	}

	@Test
	public void maintenanceAtLoginIsToldInADialogThatOnlyQuits() {
		LoginActivity login = loginFromTab(guestMainGroup());
		String notice = "系统升级中，预计一小时后恢复。";
		// Set after the login screen is already open, so only the login call meets the
		// maintenance.
		server.maintenance(notice);
		try {
			type(login, R.id.user_name, MOBILE);
			type(login, R.id.user_name_password, PASSWORD);
			login.findViewById(R.id.login).performClick();
			assertTrue("maintenance is told in a dialog", AppDriver.waitFor(() -> {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && notice.equals(String.valueOf(shadowOf(d).getMessage()));
			}, 20));
		} finally {
			// Cleared in finally, even if the wait fails, so later tests on the shared backend are
			// not answered with maintenance.
			server.maintenance(null);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(login.getString(R.string.update_title_error), shadowOf(dialog).getTitle().toString());
		// Cannot be cancelled, so its one button is the user's only way on.
		assertFalse("it cannot be dismissed", shadowOf(dialog).isCancelable());
		// Its one button quits the app (System.exit): not pressed here.
		assertEquals(login.getString(R.string.trues), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// The maintenance answer logged nobody in and left the login screen open.
		assertFalse(((MyApplication) RuntimeEnvironment.getApplication()).isLoggedIn());
		assertFalse(login.isFinishing());
	}

	@Test
	public void loginTappedAgainWhileTheFirstIsOnItsWayGoesOnWithTheStoredUid() throws InterruptedException {
		int uid = server.uidOf(TWICE);
		// What a former login of this account left after the user logged out: the account kept, no auto-login.
		account().edit().putString("username", TWICE).putString("password", PASSWORD).putString("uid", String.valueOf(uid))
				.putBoolean("login", false).putBoolean("autologin", false).commit();
		Activity group = guestMainGroup();
		LoginActivity login = loginFromTab(group);
		// editTextName is filled from the saved username; the password field is assumed filled
		// too, since the login below types neither.
		assertEquals(TWICE, login.editTextName.getText().toString());
		// The count of login calls before this test, so the check below counts only its own two.
		int logins = server.hits("/v160/index/mlogin");
		login.findViewById(R.id.login).performClick();
		// The server logs the session in; the app has not handled that answer yet (its main looper is not run).
		for (int i = 0; i < 1000 && !server.loggedIn(uid); i++) {
			Thread.sleep(20);
		}
		assertTrue(server.loggedIn(uid));
		// A second tap drops the first request; the same session is now answered -8 (already logged in).
		login.findViewById(R.id.login).performClick();

		assertTrue("the login screen closes", AppDriver.waitFor(login::isFinishing, 20));
		// Exactly two login calls were made: the first tap's and the second's.
		assertEquals(logins + 2, server.hits("/v160/index/mlogin"));
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		assertTrue(app.isLoggedIn());
		assertEquals("the stored uid is the account's", String.valueOf(uid), app.getUid());
		// nickname is absent because nothing put it in the preferences in this test; the -8 answer
		// did not write it.
		assertFalse("-8 brings no account fields to store", account().contains("nickname"));
		Activity current = ((ActivityGroup) group).getLocalActivityManager().getCurrentActivity();
		assertEquals(AllMemberActivity.class, current.getClass());
	}

	@Test
	public void loginWithoutNetworkHidesItsProgress() {
		LoginActivity login = loginFromTab(guestMainGroup());
		// A null active network makes the app see no connection before it calls the server.
		shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		type(login, R.id.user_name, MOBILE);
		type(login, R.id.user_name_password, PASSWORD);
		login.findViewById(R.id.login).performClick();
		// A condition that is never true just lets one second pass while the app handles the
		// click.
		AppDriver.waitFor(() -> false, 1);
		assertEquals(login.getString(R.string.error), ShadowToast.getTextOfLatestToast());
		// The progress view the login showed is hidden once the no-network error is reported.
		assertEquals("the progress is hidden again", View.GONE, login.findViewById(R.id.progress).getVisibility());
		assertFalse(login.isFinishing());
	}
}
