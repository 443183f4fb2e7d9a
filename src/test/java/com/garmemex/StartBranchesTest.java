/*
 * Robolectric tests that start the app at SplashActivity against one Backend, then follow each
 * start branch to the screen it opens and check both the app's state and the server's. The server
 * is static, started once per class and shared by every test, so its hit counters carry over from
 * earlier tests. Each test therefore reads a counter before acting and checks the difference
 * afterwards. A saved login is seeded with savedAccount, and any server-side state (maintenance,
 * shield, caution, expiry) is set before launch, so the splash sees it on its first request. The
 * @After method undoes the only state a test leaves in static places: maintenance on the server
 * and a started push service on the event bus.
 */
package com.garmemex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.dallano.garmemex.bean.TimedPayload;
import com.dallano.garmemex.free.FreeActivity;
import com.dallano.garmemex.myzone.PushActivity;
import com.dallano.garmemex.myzone.RestrickActivity;
import com.dallano.garmemex.myzone.ShieldActivity;
import com.dallano.garmemex.server.PushServer;
import com.dallano.garmemex.util.FileHelper;
import com.garmemex.backend.Backend;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.UUID;

/**
 * The start's branches: auto-login with a saved account, the answer codes the start reacts to (999 maintenance,
 * -5 shielded account, -6 illegal nickname), the silent re-login on code 1; the tab group's push node and push
 * service, its exit dialog, and the screens the push leads to (a "pushall" tap, a removed face photo).
 */
@RunWith(RobolectricTestRunner.class)
public class StartBranchesTest {

	/**
	 * The one password for every account; savedAccount writes the same value, so the splash's
	 * saved login matches the registered account.
	 */
	private static final String PW = "secret9";
	/**
	 * The login endpoint counted with server.hits; the tests compare counts taken before and after
	 * a step to see how many logins that step caused.
	 */
	private static final String MLOGIN = "/v160/index/mlogin";

	private static Backend server;
	private ServiceController<PushServer> push;

	@BeforeClass
	public static void startServer() {
		server = AppDriver.server();
	}

	@After
	public void stopPush() {
		// Clears any maintenance message, so a maintenance test does not stop the start in the
		// tests after it.
		server.maintenance(null);
		if (push != null) {
			push.destroy();
			// The destroyed service stays subscribed to the (static) event bus; later tests must not reach it.
			EventBus.getDefault().unregister(push.get());
		}
	}

	/** The prefs a former login left behind: the device uuid the splash wrote and what LoginActivity saved. */
	private static void savedAccount(String mobile) {
		// These are the same prefs the tests later read from the app; commit writes synchronously,
		// so the values are stored before launch builds the splash.
		SharedPreferences.Editor e = RuntimeEnvironment.getApplication()
				.getSharedPreferences("userinformation", Context.MODE_PRIVATE).edit();
		e.putString("uuid", UUID.randomUUID().toString());
		e.putString("username", mobile);
		e.putString("password", PW);
		e.putBoolean("autologin", true);
		e.putBoolean("login", true);
		e.putBoolean("exit", false);
		e.commit();
	}

	private static void launch() {
		AppDriver.prepareDevice();
		// setup() takes the splash through create, start and resume, so its start logic runs here.
		AppDriver.show(Robolectric.buildActivity(SplashActivity.class).setup().get());
	}

	private static MyApplication app() {
		return MyApplication.getInstance();
	}

	private static AlertDialog latestAlert(int seconds) {
		// A one-element array, because the lambda can only capture effectively final variables;
		// the dialog seen when the condition first holds is the one returned, or null if no dialog
		// ever appeared.
		final Dialog[] d = new Dialog[1];
		AppDriver.waitFor(() -> (d[0] = ShadowDialog.getLatestDialog()) instanceof AlertDialog && d[0].isShowing(), seconds);
		return (AlertDialog) d[0];
	}

	@Test
	public void savedAccountLogsInAtStart() {
		int uid = server.register("13900010001", PW, "老张", "1");
		// Read before launch, so the check below counts only the splash's login.
		int logins = server.hits(MLOGIN);
		savedAccount("13900010001");
		launch();

		Intent next = AppDriver.nextScreen(20);
		assertNotNull("the splash opens the tab group", next);
		assertEquals(MainActivityGroup.class.getName(), next.getComponent().getClassName());
		// Exactly one login: the splash sent the saved mobile and password once.
		assertEquals("the splash logged in with the saved mobile and password", logins + 1, server.hits(MLOGIN));
		assertTrue(app().isLoggedIn());
		assertEquals(String.valueOf(uid), app().getUid());
		assertTrue(server.loggedIn(uid));

		// Opening and showing the tab group checks that it comes up with this session.
		AppDriver.show(AppDriver.open(next));
	}

	@Test
	public void tabGroupFetchesThePushNodeAndStartsPush() {
		launch();
		// No saved account is seeded here; the tab group is opened from whatever screen the splash
		// starts next.
		Activity main = AppDriver.open(AppDriver.nextScreen(20));
		// The default is an empty string, so a missing node_url fails this check unless the
		// server's URL is empty too.
		assertTrue("the node URL is decrypted and kept", AppDriver.waitFor(() -> server.nodeUrl().equals(
				main.getSharedPreferences("userinformation", Context.MODE_PRIVATE).getString("node_url", "")), 20));
		assertNotNull("the push service is started", pushIntent());
		// Robolectric does not run a service just because startService was called, so the test
		// builds it from the recorded intent and delivers one start (flags 0, start id 1).
		push = Robolectric.buildService(PushServer.class, pushIntent()).create().startCommand(0, 1);
		assertTrue("the push socket connects", AppDriver.waitFor(() -> app().getSocket() != null, 20));
	}

	/** A new device's start: the session reply tells of maintenance. */
	@Test
	public void maintenanceShowsTheNoticeAtStart() {
		// Set before launch, so the very first session reply already carries the maintenance
		// answer.
		server.maintenance("服务器维护中，请稍后再来。");
		launch();
		maintenanceStopsTheStart();
		assertFalse(app().isLoggedIn());
	}

	/** A saved account's auto-login at the start: the login reply tells of maintenance. */
	@Test
	public void maintenanceStopsTheAutoLoginAtStart() {
		server.register("13900130001", PW, "老周", "1");
		savedAccount("13900130001");
		server.maintenance("服务器维护中，请稍后再来。");
		launch();
		maintenanceStopsTheStart();
	}

	/** The notice shows and stays: the splash's timed start of the tab group (5 s) does not fire behind it. */
	private static void maintenanceStopsTheStart() {
		AlertDialog dialog = latestAlert(20);
		assertNotNull("maintenance is told in a dialog", dialog);
		assertEquals("服务器维护中，请稍后再来。", shadowOf(dialog).getMessage().toString());
		// Moves the main looper six seconds ahead, past the splash's five-second timer; if that
		// timer fired, an activity start would be recorded and the assertNull below would fail.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertNull("no tab group opens", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(dialog.isShowing());
	}

	@Test
	public void shieldedAccountEndsOnTheShieldScreen() {
		int uid = server.register("13900010002", PW, "小周", "1");
		// The shield is set before launch, so the saved-account login made by the splash already
		// gets the shield answer.
		server.shield(uid);
		savedAccount("13900010002");
		launch();

		// The phone itself is in good standing: no device notice, the shield screen opens directly.
		Intent next = AppDriver.nextScreen(20);
		assertNotNull(next);
		assertEquals(ShieldActivity.class.getName(), next.getComponent().getClassName());
		// No dialog at all has been shown during the start.
		assertNull(ShadowDialog.getLatestDialog());
		Activity shield = AppDriver.open(next);
		AppDriver.show(shield);
		assertTrue(AppDriver.texts(shield).contains("屏蔽"));
		assertFalse("the shield screen logs the account out locally", app().isLoggedIn());
		// The default here is true, so this passes only if the shield screen actually wrote
		// autologin as false.
		assertFalse(shield.getSharedPreferences("userinformation", Context.MODE_PRIVATE).getBoolean("autologin", true));
	}

	@Test
	public void illegalNicknameIsRenamedBeforeGoingOn() {
		int uid = server.register("13900010003", PW, "管理员小王", "1");
		// The caution is set before launch, so the login reply sends the start to the rename
		// screen instead of the tab group.
		server.caution(uid, 1);
		savedAccount("13900010003");
		launch();

		Intent next = AppDriver.nextScreen(20);
		assertNotNull(next);
		assertEquals(RestrickActivity.class.getName(), next.getComponent().getClassName());
		Activity restrick = AppDriver.open(next);
		AppDriver.show(restrick);
		((EditText) restrick.findViewById(R.id.edit_restrick)).setText("小王");
		restrick.findViewById(R.id.button_restrick).performClick();

		// The rename is checked on the server, because the app's request finishes asynchronously.
		assertTrue("the server takes the new nickname", AppDriver.waitFor(() -> "小王".equals(server.nickname(uid)), 20));
		Intent after = AppDriver.nextScreen(10);
		assertNotNull(after);
		assertEquals(MainActivityGroup.class.getName(), after.getComponent().getClassName());
		// The toast is checked only after the next screen has started, by which point the rename
		// reply has been handled.
		assertEquals("修改昵称成功!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void expiredSessionLogsInAgainAndResends() throws Exception {
		int uid = server.register("13900120001", PW, "老李", "1");
		// A second account, so the member list has someone to preload.
		server.register("13900120002", PW, "小丽", "0");
		savedAccount("13900120001");
		launch();
		Intent next = AppDriver.nextScreen(20);
		assertNotNull(next);
		// The session is expired only after the splash's login, so the next logged-in call, the
		// member list's preload, is the one answered with code 1.
		server.expireSessions(uid);
		int logins = server.hits(MLOGIN);
		// Both counts are taken after the expiry and before the tab group opens; the two checks
		// below depend on that baseline.
		int zone = server.hits("/v150/zone/index");

		// The member list preloads the next person with a logged-in call; the server answers 1.
		AppDriver.open(next);
		assertTrue("the answer of the resent call arrives", AppDriver.waitFor(() -> app().getTempList().size() == 1, 20));
		// An isfalse of 0 shows that the stored payload is the resent call's answer, not the first
		// reply that carried code 1.
		assertEquals("it is the next person, not code 1", 0, ((TimedPayload) app().getTempList().get(0)).getPayload().getInt("isfalse"));
		assertEquals("one silent login", logins + 1, server.hits(MLOGIN));
		// Two zone calls: the first, answered with code 1, and the same call sent again after the
		// silent login.
		assertEquals("the call was sent again once", zone + 2, server.hits("/v150/zone/index"));
		assertTrue(server.loggedIn(uid));
	}

	@Test
	public void exitKeepingPushKeepsTheLogin() {
		int uid = server.register("13900010005", PW, "老赵", "1");
		savedAccount("13900010005");
		launch();
		MainActivityGroup main = AppDriver.open(AppDriver.nextScreen(20));
		int keep = server.hits("/v150/index/keeplogin");

		// A back press on the tab group opens its exit dialog instead of closing it.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// OK without touching checkExit is the choice that keeps push, so the app sends keeplogin
		// and stays logged in on the server.
		dialog.findViewById(R.id.public_dialog_button_ok).performClick();

		assertTrue("keeplogin is sent", AppDriver.waitFor(() -> server.hits("/v150/index/keeplogin") == keep + 1, 20));
		assertTrue(server.loggedIn(uid));
		assertTrue(main.isFinishing());
		// The default is false, so this passes only if the exit wrote pushTemp as true.
		assertTrue(main.getSharedPreferences("userinformation", Context.MODE_PRIVATE).getBoolean("pushTemp", false));
	}

	@Test
	public void exitWithoutPushLogsOut() {
		int uid = server.register("13900010006", PW, "老钱", "1");
		savedAccount("13900010006");
		launch();
		MainActivityGroup main = AppDriver.open(AppDriver.nextScreen(20));
		// Waits until the tab group has asked for the push service; pushIntent returns null until
		// then.
		assertTrue(AppDriver.waitFor(() -> pushIntent() != null, 20));
		push = Robolectric.buildService(PushServer.class, pushIntent()).create().startCommand(0, 1);
		// The server sees the push socket bound to this account; the logout check below waits for
		// that binding to go away.
		assertTrue("the push socket binds the account", AppDriver.waitFor(() -> server.bound(uid), 20));
		int logouts = server.hits("/v150/index/logout");

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Clicking checkExit switches the dialog to the exit that drops push, and OK then sends
		// logout.
		dialog.findViewById(R.id.checkExit).performClick();
		dialog.findViewById(R.id.public_dialog_button_ok).performClick();

		assertTrue("logout is sent", AppDriver.waitFor(() -> server.hits("/v150/index/logout") == logouts + 1, 20));
		assertTrue("the socket leaves", AppDriver.waitFor(() -> !server.bound(uid), 20));
		assertFalse(server.loggedIn(uid));
		// The default here is true, so this passes only if the exit wrote pushTemp as false.
		assertFalse(main.getSharedPreferences("userinformation", Context.MODE_PRIVATE).getBoolean("pushTemp", true));
	}

	@Test
	public void pushAllTapOpensTheCertifiedMembersTab() {
		launch();
		MainActivityGroup main = AppDriver.open(AppDriver.nextScreen(20));

		// The push screen is opened directly, as a tap on a "pushall" push would open it; it
		// should switch the tab group to FreeActivity.
		AppDriver.open(new Intent(main, PushActivity.class));
		assertTrue("tab 4 shows", AppDriver.waitFor(() ->
				main.getLocalActivityManager().getCurrentActivity() instanceof FreeActivity, 10));
		AppDriver.show(main);
	}

	@Test
	public void removedFacePhotoIsReplacedFromTheGallery() throws Exception {
		server.register("13900010007", PW, "老孙", "1");
		savedAccount("13900010007");
		launch();
		AppDriver.open(AppDriver.nextScreen(20));

		// The server took the face photo away: the push tells the app, which opens this screen.
		NoFaceActivity noFace = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), NoFaceActivity.class));
		AppDriver.show(noFace);
		noFace.findViewById(R.id.register_xiangce).performClick();
		// The gallery button's request, captured by Robolectric's shadow instead of opening a real
		// picker.
		Intent pick = shadowOf(noFace).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The bytes have no meaning of their own; they are only compared with the file the app
		// writes.
		byte[] photo = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
		// Registers the stream so that the app can read the picked URI through its content
		// resolver.
		shadowOf(noFace.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo));
		shadowOf(noFace).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

		Intent next = AppDriver.nextScreen(5);
		assertNotNull(next);
		assertEquals(RegistFour.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("change_title", false));
		// The app copies the picked image to the temp photo file, so the next screen finds it just
		// as it would after taking a camera photo.
		assertArrayEquals("the picked photo is where the camera would have put it", photo,
				Files.readAllBytes(FileHelper.getTempPhotoFile().toPath()));
	}

	/** The push service start the app asked for, if any. */
	private static Intent pushIntent() {
		// Goes through every service start the app asked for and returns the first one aimed at
		// PushServer, or null if there is none.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
			if (PushServer.class.getName().equals(i.getComponent().getClassName())) {
				return i;
			}
		}
		return null;
	}
}
