/*
 * Robolectric tests that run the app against one shared Backend and check how the app reacts to
 * what the server says about the device and about new releases. The device is known by the uuid
 * stored in the "userinformation" preferences. Each test seeds that uuid, and sometimes a saved
 * account, with device(), then marks the uuid banned or shielded on the server. It then starts the
 * splash with launch(), or the guest tab group, and finds the resulting notice with alert(). The
 * notice's title is compared with BANNED_TITLE or SHIELDED_TITLE. The update tests instead call
 * release on the server with a version, title and message. After every test, noRelease() calls
 * release with three nulls.
 */
package com.garmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dallano.garmemex.onlinemember.CommentSendActivity;
import com.dallano.garmemex.onlinemember.OtherPersonPhotoNew;
import com.garmemex.backend.Backend;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.UUID;

/**
 * The device the app runs on, as the server judges it by the uuid the app sends (DEVICE): a bad uuid (1000) or a
 * banned device (1002, login -7, validMobile 5) ends the app, a shielded one is told (login remind 1, validMobile 4,
 * 1001 on reaching out) and goes on; and the update check at the start (forced or optional new version).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

	/**
	 * Password for every account registered in this class and for the login that device() saves;
	 * the server accounts are registered with it, so a saved login with it can succeed.
	 */
	private static final String PW = "secret9";
	/**
	 * The tests tell a banned notice from a shielded one only by these two dialog titles, so a
	 * change to the app's titles must be made here too.
	 */
	private static final String BANNED_TITLE = "设备禁用";
	private static final String SHIELDED_TITLE = "设备屏蔽";

	/**
	 * One backend for the whole class, set once before any test; accounts and device marks made by
	 * earlier tests stay on it, which is why each test uses its own mobile numbers and a fresh
	 * uuid.
	 */
	private static Backend server;

	@BeforeClass
	public static void startServer() {
		server = AppDriver.server();
	}

	@After
	public void noRelease() {
		// Every argument is null, so a release announced by an update test is not still offered
		// when the next test starts the app.
		server.release(null, null, null);
	}

	/** The device uuid as the splash keeps it, and optionally the account a former login saved. */
	private static String device(String mobile) {
		// A new random uuid on each call keeps the ban or shield that one test puts on its device
		// from reaching another test's device.
		String uuid = UUID.randomUUID().toString();
		// commit() writes at once, so the splash built right after reads this uuid rather than
		// making or loading another.
		prefs().edit().putString("uuid", uuid).commit();
		if (mobile != null) {
			// Username, password and these flags are what a former successful login leaves; the
			// tests that pass a mobile expect the splash to log in on its own and report the
			// login's answer.
			prefs().edit().putString("username", mobile).putString("password", PW).putBoolean("autologin", true)
					.putBoolean("login", true).putBoolean("exit", false).commit();
		}
		return uuid;
	}

	private static android.content.SharedPreferences prefs() {
		// The same store that LoginTest.account() opens, so both classes read and write one set of
		// keys.
		return RuntimeEnvironment.getApplication().getSharedPreferences("userinformation", Context.MODE_PRIVATE);
	}

	private static SplashActivity launch() {
		// The device is prepared before every build; setup() drives the splash through create,
		// start and resume, which starts its server calls.
		AppDriver.prepareDevice();
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	/** The newest showing alert other than the one given. */
	private static AlertDialog alert(Dialog not, int seconds) {
		// One-element array because the lambda may not assign a local; it carries the dialog the
		// wait last saw out to the return.
		final Dialog[] d = new Dialog[1];
		// Passing the dialog a test already has makes the wait skip it while it is still the
		// latest. This lets a second notice be told from the first.
		AppDriver.waitFor(() -> (d[0] = ShadowDialog.getLatestDialog()) instanceof AlertDialog && d[0] != not
				&& d[0].isShowing(), seconds);
		// The condition is checked again because the wait can end on its time limit; then null is
		// returned and the caller's assertNotNull fails with its message.
		return d[0] != not && d[0] instanceof AlertDialog && d[0].isShowing() ? (AlertDialog) d[0] : null;
	}

	private static String title(AlertDialog dialog) {
		// String.valueOf turns a missing title into the text "null", so a wrong dialog fails the
		// assertEquals instead of throwing.
		return String.valueOf(shadowOf(dialog).getTitle());
	}

	@Test
	public void bannedDeviceOrBadUuidAtTheStartGetsADialogThatOnlyQuits() throws Exception {
		// No account is saved here, so the splash only makes the session call, which the banned
		// uuid gets refused.
		server.banDevice(device(null));
		launch();
		AlertDialog banned = alert(null, 20);
		assertNotNull("the session call is refused with 1002", banned);
		assertEquals(BANNED_TITLE, title(banned));
		// A dialog that cannot be cancelled, with its positive button shown, leaves that button as
		// the user's only way on.
		assertFalse("its only way out is the button that ends the app", shadowOf(banned).isCancelable());
		assertEquals(View.VISIBLE, banned.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());

		// A uuid file cut short on the SD card: the splash takes it, the server answers 1000.
		prefs().edit().remove("uuid").commit();
		File saved = new File(Environment.getExternalStorageDirectory(), "garmemex/uuid");
		saved.getParentFile().mkdirs();
		Files.write(saved.toPath(), "3f2a9c1e-5b7d".getBytes(StandardCharsets.UTF_8));
		launch();
		// The banned notice from the first launch is still the latest dialog, so it is passed to
		// be skipped.
		AlertDialog badUuid = alert(banned, 20);
		assertNotNull("the session call is refused with 1000", badUuid);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.device_uuid_error),
				String.valueOf(shadowOf(badUuid).getMessage()));
		assertFalse(shadowOf(badUuid).isCancelable());
	}

	@Test
	public void bannedDeviceLoggingInAtTheStartIsStopped() {
		int uid = server.register("13900090001", PW, "老马", "1");
		// Unlike the test above, an account is saved, so the splash goes past the session call to
		// the login, which is what the ban refuses here.
		server.banDevice(device("13900090001"));
		SplashActivity splash = launch();

		AlertDialog dialog = alert(null, 20);
		assertNotNull("the login answers -7", dialog);
		assertEquals(BANNED_TITLE, title(dialog));
		// The uid from the login's answer is stored even though the login is refused.
		assertEquals(String.valueOf(uid), prefs().getString("uid", ""));
		// the splash's timed start of the tab group does not fire behind the notice
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		Intent next;
		// Drains every activity started so far and checks that none of them is the tab group.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			assertFalse("no tab group opens", MainActivityGroup.class.getName().equals(next.getComponent().getClassName()));
		}
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The wait's result is not used; the assertion below checks the same condition.
		AppDriver.waitFor(splash::isFinishing, 2);
		assertTrue("the splash closes", splash.isFinishing());
	}

	@Test
	public void shieldedDeviceIsRemindedAtLoginAndMayNotComment() {
		server.register("13900090002", PW, "老牛", "1");
		// A second account owns the photo that the shielded user later tries to comment on.
		int her = server.register("13900090003", PW, "小芳", "0");
		int photo = server.addPhoto(her, "湖边");
		server.shieldDevice(device("13900090002"));
		launch();

		AlertDialog remind = alert(null, 20);
		assertNotNull("the login answers remind 1", remind);
		assertEquals(SHIELDED_TITLE, title(remind));
		remind.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Only after the reminder is confirmed does the splash open the tab group.
		Intent next = AppDriver.nextScreen(10);
		assertNotNull("the app goes on", next);
		assertEquals(MainActivityGroup.class.getName(), next.getComponent().getClassName());
		AppDriver.open(next);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherPersonPhotoNew.class);
		intent.putExtra("uid", String.valueOf(her));
		intent.putExtra("photoid", String.valueOf(photo));
		OtherPersonPhotoNew page = AppDriver.open(intent);
		// The comment row exists and its text is filled only once the photo page has its data from
		// the server, so this wait shows that browsing works on a shielded device.
		assertTrue("browsing is allowed", AppDriver.waitFor(() -> page.findViewById(R.id.photo_photo_pinglun_ll) != null
				&& ((TextView) page.findViewById(R.id.photo_photo_pinglun)).getText().length() > 0, 20));
		page.findViewById(R.id.photo_photo_pinglun_ll).performClick();
		CommentSendActivity send = AppDriver.open(AppDriver.nextScreen(5));
		((EditText) send.findViewById(R.id.photo_comment_content)).setText("你好");
		send.findViewById(R.id.mianfei_button).performClick();

		// The login reminder is passed so that it is not taken for the refusal of the comment.
		AlertDialog refused = alert(remind, 20);
		assertNotNull("the comment is refused with 1001", refused);
		assertEquals(SHIELDED_TITLE, title(refused));
		refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.waitFor(() -> !refused.isShowing(), 2);
		assertFalse("the notice only closes", refused.isShowing());
		// Confirming the refusal closes only the notice; the comment screen stays open with its
		// text.
		assertFalse(send.isFinishing());
	}

	@Test
	public void registeringOnAShieldedDeviceGoesOnAndOnABannedOneEnds() {
		// No account is saved, so the guest reaches registration through the login screen.
		String uuid = device(null);
		server.shieldDevice(uuid);
		LoginActivity login = LoginTest.loginFromTab(LoginTest.guestMainGroup());
		login.findViewById(R.id.login_register).performClick();
		RegisterActivity first = AppDriver.open(AppDriver.nextScreen(5));
		LoginTest.type(first, R.id.user_name, "13900090101");
		LoginTest.type(first, R.id.user_name_password, PW);
		first.findViewById(R.id.register_first).performClick();

		AlertDialog warned = alert(null, 20);
		assertNotNull("validMobile answers 4", warned);
		assertEquals(SHIELDED_TITLE, title(warned));
		warned.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent second = AppDriver.nextScreen(5);
		assertNotNull("confirmed, registration goes on", second);
		assertEquals(RegisteSecondActivity.class.getName(), second.getComponent().getClassName());
		// Step two is reached with a six-character safecode in its intent, the same check
		// RegistrationTest makes for a free mobile.
		assertEquals(6, second.getStringExtra("safecode").length());

		// The same uuid is now banned, and the first registration screen, still open, is tapped
		// again.
		server.banDevice(uuid);
		first.findViewById(R.id.register_first).performClick();
		AlertDialog banned = alert(warned, 20);
		assertNotNull("validMobile answers 5", banned);
		assertEquals(BANNED_TITLE, title(banned));
		assertFalse("its only way out is the button that ends the app", shadowOf(banned).isCancelable());
	}

	@Test
	public void newMinorVersionMustBeInstalled() throws Exception {
		// Unlike the next two tests, this release has to be installed; the dialog below must offer
		// no way to put it off.
		server.release("1.10.0", "发现新版本", "修复了若干问题。");
		Activity main = LoginTest.guestMainGroup();

		AlertDialog dialog = alert(null, 20);
		assertNotNull("the update check offers the new version", dialog);
		assertEquals("修复了若干问题。", String.valueOf(shadowOf(dialog).getMessage()));
		assertFalse("a forced update cannot be put off", shadowOf(dialog).isCancelable());
		// The neutral button is the "later" choice; here it is hidden instead of removed, so
		// getButton still returns it.
		assertEquals("no \"later\" button", View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// The APK is downloaded from the server and handed to the installer; the app's screens close.
		final Intent[] install = new Intent[1];
		// Each pass drains every started activity and keeps the one with ACTION_VIEW, skipping
		// screens started on the way; the wait ends once the installer's intent has been seen.
		assertTrue("the installer is opened", AppDriver.waitFor(() -> {
			Intent i;
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (Intent.ACTION_VIEW.equals(i.getAction())) {
					install[0] = i;
				}
			}
			return install[0] != null;
		}, 20));
		// The MIME type the platform's package installer opens.
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		assertTrue(apk.getName().endsWith("singauto.apk"));
		// A length above zero shows the download was written before the installer was called.
		assertTrue("the APK is on the SD card", apk.length() > 0);
		// After the installer is handed the file, the tab group is finishing.
		assertTrue(main.isFinishing());
	}

	@Test
	public void newPatchVersionMayWait() {
		server.release("1.6.3", "发现新版本", "小改进。");
		LoginTest.guestMainGroup();

		AlertDialog dialog = alert(null, 20);
		assertNotNull("the update check offers the new version", dialog);
		// An optional update names its neutral button "以后再说", where the forced one hides it.
		assertEquals("以后再说", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		AppDriver.waitFor(() -> !dialog.isShowing(), 2);
		assertFalse(dialog.isShowing());
		File downloads = new File(Environment.getExternalStorageDirectory(), "GarmeMexCache/downloader");
		// The wait gives the folder three seconds to appear and returns false if it never does,
		// which is what the assertion needs.
		assertFalse("nothing is downloaded", AppDriver.waitFor(downloads::exists, 3));
	}

	@Test
	public void acceptedPatchVersionShowsTheDownloadProgress() {
		// A different version from the test above; accepting it, rather than putting it off,
		// starts the download.
		server.release("1.6.4", "发现新版本", "小改进。");
		LoginTest.guestMainGroup();
		AlertDialog dialog = alert(null, 20);
		assertNotNull("the update check offers the new version", dialog);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// getShownDialogs covers every dialog shown, so the progress dialog is found even if
		// another has opened after it.
		assertTrue("the download shows its progress", AppDriver.waitFor(() -> ShadowDialog.getShownDialogs().stream()
				.anyMatch(d -> d instanceof ProgressDialog), 20));
	}
}
