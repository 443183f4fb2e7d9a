package com.dallano.garmemex.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dallano.garmemex.chat.ChatActivity;
import com.dallano.garmemex.issincere.CertTest;
import com.dallano.garmemex.myzone.PushActivity;
import com.dallano.garmemex.myzone.RestrickActivity;
import com.dallano.garmemex.myzone.ShieldActivity;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.onlinemember.BlackMemberActivity;
import com.dallano.garmemex.onlinemember.OtherPersonPhotoNew;
import com.dallano.garmemex.util.RegionHelper;
import com.garmemex.AppDriver;
import com.garmemex.MainActivityGroup;
import com.garmemex.MyApplication;
import com.garmemex.NoFaceActivity;
import com.garmemex.R;
import com.garmemex.SplashActivity;
import com.garmemex.backend.Backend;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.TimerTask;
import java.util.function.Supplier;

/**
 * The push service from the program's start: the splash logs in with the saved account, MainActivityGroup fetches
 * the node URL and starts PushServer, whose socket.io connection to the replacement server then turns the
 * server's pushes into notifications, broadcasts and screens.
 */
@RunWith(RobolectricTestRunner.class)
public class PushServerTest {

	private static Backend server;
	private static final TimeZone zone = TimeZone.getDefault();
	private MyApplication app;
	private MainActivityGroup main;
	private ServiceController<PushServer> service;
	private int me;

	@BeforeClass
	public static void startServer() {
		server = AppDriver.server();
	}

	/**
	 * Logs in through the splash's auto-login (the prefs LoginActivity saves), follows it to MainActivityGroup and
	 * starts the push service MainActivityGroup asks for once /v160/index/nodeurl/ has answered.
	 */
	private void loginAndConnect(String mobile) {
		me = server.register(mobile, "secret1", "阿强" + mobile.substring(9), "1");
		AppDriver.prepareDevice();
		app = (MyApplication) RuntimeEnvironment.getApplication();
		app.getSharedPreferences("userinformation", Context.MODE_PRIVATE).edit().putString("username", mobile)
				.putString("password", "secret1").putBoolean("autologin", true).commit();
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		Intent next = AppDriver.nextScreen(20);
		assertNotNull("the splash opens the next screen", next);
		assertEquals(MainActivityGroup.class.getName(), next.getComponent().getClassName());
		splash.pause().stop().destroy();
		main = AppDriver.open(next);
		assertTrue("the node URL comes from /v160/index/nodeurl/",
				AppDriver.waitFor(() -> server.nodeUrl().equals(app.getNodeUrl()), 20));
		Intent started = null;
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			started = i;
		}
		assertNotNull("the push service is started", started);
		assertEquals(PushServer.class.getName(), started.getComponent().getClassName());
		service = Robolectric.buildService(PushServer.class, started).create().startCommand(0, 1);
		assertTrue("the socket binds the account (tag)", AppDriver.waitFor(() -> server.bound(me), 20));
	}

	/** Each test is a fresh start of the process: the static start time of PushServer is back at its first value. */
	@Before
	public void freshProcess() {
		PushServer.lastStartTime = 0;
	}

	/** The process ends with the test: the service stops and its bus subscription goes with it. */
	@After
	public void stopService() {
		TimeZone.setDefault(zone);
		if (service != null) {
			service.destroy();
			EventBus.getDefault().unregister(service.get());
		}
	}

	private Notification notification(int id) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(null, id);
	}

	private static Intent opens(Notification n) {
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	private static <T> T await(Supplier<T> value, int seconds) {
		Object[] got = new Object[1];
		AppDriver.waitFor(() -> (got[0] = value.get()) != null, seconds);
		@SuppressWarnings("unchecked")
		T t = (T) got[0];
		return t;
	}

	private static String nextScreenName(int seconds) {
		Intent next = AppDriver.nextScreen(seconds);
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void connectsToTheNodeUrlAndTagsTheAccount() {
		loginAndConnect("13900040001");
		assertTrue(PushServer.socketConnected);
		assertTrue("the tag is acknowledged", AppDriver.waitFor(() ->
				app.getSharedPreferences("userinformation", Context.MODE_PRIVATE).getBoolean("socketuid", false), 10));
	}

	@Test
	public void aPushedMessageBecomesANotificationThatOpensTheChat() {
		loginAndConnect("13900040002");
		int other = server.register("13900040102", "secret1", "小美", "0");
		server.sendMessage(other, me, "你好呀");
		Notification n = await(() -> notification(ServerConfig.magicHeader), 10);
		assertNotNull("a chat notification is shown", n);
		assertEquals(Notification.DEFAULT_ALL, n.defaults);
		Intent chat = opens(n);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(String.valueOf(other), chat.getStringExtra("uid"));

		// Opened, the chat is with the sender; when the sender then blocks this account ("black"), it closes.
		ChatActivity open = AppDriver.open(chat);
		assertTrue("the chat shows the message",
				AppDriver.waitFor(() -> AppDriver.texts(open).contains("你好呀"), 20));
		assertTrue(AppDriver.waitFor(() -> String.valueOf(other).equals(app.getAge()), 10));
		server.block(other, me);
		assertTrue("a block closes the chat", AppDriver.waitFor(open::isFinishing, 10));
		assertEquals(BlackMemberActivity.class.getName(), nextScreenName(5));
	}

	/**
	 * In the background, quiet hours (23 to 8) post silently; otherwise a message rings unless the last ring was 60
	 * minutes ago or less. The hour is pinned through the default time zone the app formats the clock with.
	 */
	@Test
	public void quietHoursAndTheHourlyRingInTheBackground() {
		loginAndConnect("13900040003");
		ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
				app.getPackageName(), android.os.Process.myPid(), null);
		background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(background));
		int other = server.register("13900040103", "secret1", "小丽", "0");

		pinLocalHour(2);
		assertEquals("at night: silent", 0, nextChatNotification(other, "消息1").defaults);
		pinLocalHour(12);
		assertEquals("by day: rings", Notification.DEFAULT_ALL, nextChatNotification(other, "消息2").defaults);
		assertEquals("again within the hour: silent", 0, nextChatNotification(other, "消息3").defaults);
		// The last ring as the app records it, 61 minutes back.
		app.getSharedPreferences("other_uid", Context.MODE_PRIVATE).edit()
				.putLong("currentTimer", System.currentTimeMillis() - 61 * 60 * 1000L).commit();
		assertEquals("61 minutes on: rings again", Notification.DEFAULT_ALL,
				nextChatNotification(other, "消息4").defaults);
	}

	private Notification nextChatNotification(int from, String text) {
		Notification before = notification(ServerConfig.magicHeader);
		server.sendMessage(from, me, text);
		Notification n = await(() -> {
			Notification x = notification(ServerConfig.magicHeader);
			return x != before ? x : null;
		}, 10);
		assertNotNull(text + " is notified", n);
		assertEquals(ChatActivity.class.getName(), opens(n).getComponent().getClassName());
		return n;
	}

	/** A default time zone in which the real clock shows the given hour. */
	private static void pinLocalHour(int hour) {
		int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		int offset = ((hour - utc) % 24 + 24) % 24;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 12 ? offset - 24 : offset)));
	}

	@Test
	public void pushAllShowsANotificationOpeningThePushPage() {
		loginAndConnect("13900040004");
		server.pushAll("系统公告：今晚有活动");
		Notification n = await(() -> notification(ServerConfig.magicTrailer), 10);
		assertNotNull("the broadcast is notified", n);
		Intent push = opens(n);
		assertEquals(PushActivity.class.getName(), push.getComponent().getClassName());
		assertEquals("push", push.getStringExtra("push"));
		assertEquals("系统公告：今晚有活动",
				shadowOf(n.contentView.apply(app, null)).innerText().trim());
	}

	/** After the user leaves the app with push kept on, notifications open the splash instead. */
	@Test
	public void afterExitNotificationsOpenTheSplash() {
		loginAndConnect("13900040005");
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.public_dialog_button_ok).performClick();
		assertTrue(AppDriver.waitFor(() ->
				app.getSharedPreferences("userinformation", Context.MODE_PRIVATE).getBoolean("exit", false), 10));
		int other = server.register("13900040105", "secret1", "小红", "0");
		server.sendMessage(other, me, "在吗");
		Notification chat = await(() -> notification(ServerConfig.magicHeader), 10);
		assertNotNull(chat);
		assertEquals(SplashActivity.class.getName(), opens(chat).getComponent().getClassName());
		server.pushAll("新活动");
		Notification all = await(() -> notification(ServerConfig.magicTrailer), 10);
		assertNotNull(all);
		assertEquals(SplashActivity.class.getName(), opens(all).getComponent().getClassName());
	}

	/** caution 1 opens the restrict page, 3 clears the face flag and opens the no-face page, 999 tells of maintenance. */
	@Test
	public void cautionsOpenTheirPages() {
		loginAndConnect("13900040006");
		server.caution(me, 1);
		assertEquals(RestrickActivity.class.getName(), nextScreenName(10));
		server.caution(me, 3);
		assertEquals(NoFaceActivity.class.getName(), nextScreenName(10));
		assertEquals("0", app.getSharedPreferences("userinformation", Context.MODE_PRIVATE).getString("face_flag", ""));
		server.caution(me, 999);
		assertTrue("the maintenance notice shows", AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("升级维护"), 10));
	}

	/** caution 40/41 make the account certified (and set its sex), 42 revokes the certification. */
	@Test
	public void certificationCautionsUpdateTheAccount() {
		loginAndConnect("13900040007");
		android.content.SharedPreferences prefs = app.getSharedPreferences("userinformation", Context.MODE_PRIVATE);
		server.reviewCert(me, true);
		assertTrue(AppDriver.waitFor(() -> "1".equals(app.getSincerity()), 10));
		assertEquals("1", prefs.getString("issincere", ""));
		assertEquals("1", prefs.getString("sex", ""));
		server.reviewCert(me, false);
		assertTrue(AppDriver.waitFor(() -> "0".equals(app.getSincerity()), 10));
		assertEquals("0", prefs.getString("issincere", ""));
	}

	/** caution 2 (forced offline): the client leaves, is logged out and shown the shield page; the heartbeat stops. */
	@Test
	public void forcedOfflineLogsOut() {
		loginAndConnect("13900040008");
		server.caution(me, 2);
		assertEquals(ShieldActivity.class.getName(), nextScreenName(10));
		assertTrue("the client left", AppDriver.waitFor(() -> !server.bound(me), 10));
		assertNull("the heartbeat stopped", ReflectionHelpers.getStaticField(PushServer.class, "heartbeatTask"));
		assertFalse(app.isLoggedIn());
		assertFalse(app.getSharedPreferences("userinformation", Context.MODE_PRIVATE).getBoolean("login", true));
	}

	/** A dropped socket comes back when the network comes back (ConnectionChangeReceiver) or the screen turns on. */
	@Test
	public void reconnectsWhenTheNetworkOrTheScreenComesBack() {
		loginAndConnect("13900040009");
		PushServer.socket.disconnect();
		assertTrue(AppDriver.waitFor(() -> !server.bound(me), 10));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue("reconnected and tagged on network up", AppDriver.waitFor(() -> server.bound(me), 20));

		PushServer.socket.disconnect();
		assertTrue(AppDriver.waitFor(() -> !server.bound(me), 10));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		assertTrue("reconnected and tagged on screen on", AppDriver.waitFor(() -> server.bound(me), 20));
	}

	/**
	 * Chatting from a profile with someone not yet talked to sends a say-hello over the socket (MessageRequester):
	 * the ack "1" tells of success and the same tap again does not resend; a refusal ("0|code") is told by its toast.
	 */
	@Test
	public void sayHelloGoesOverTheSocket() {
		loginAndConnect("13900040010");
		int other = server.register("13900040110", "secret1", "小芳", "0");
		int third = server.register("13900040210", "secret1", "小青", "0");
		OtherPersonPhotoNew profile = openProfile(other);
		profile.findViewById(R.id.other_person_siliao).performClick();
		assertTrue("the hello is sent", AppDriver.waitFor(() -> server.chatTexts(me, other).size() == 1, 10));
		assertTrue(AppDriver.waitFor(() -> toastSays(R.string.request_send_succes), 10));
		ShadowToast.reset();
		profile.findViewById(R.id.other_person_siliao).performClick();
		assertTrue(AppDriver.waitFor(() -> toastSays(R.string.request_send_succes), 10));
		assertEquals("not sent twice", 1, server.chatTexts(me, other).size());

		OtherPersonPhotoNew refused = openProfile(third);
		server.block(third, me);
		refused.findViewById(R.id.other_person_siliao).performClick();
		assertTrue("the refusal is told", AppDriver.waitFor(() -> toastSays(R.string.comment_blakced), 10));
		assertTrue(server.chatTexts(me, third).isEmpty());
	}

	/** A member's profile as the member list opens it, once its photos have loaded. */
	private OtherPersonPhotoNew openProfile(int uid) {
		Intent intent = new Intent(app, OtherPersonPhotoNew.class);
		intent.putExtra("photoid", String.valueOf(server.photoIds(uid).get(0)));
		intent.putExtra("uid", String.valueOf(uid));
		OtherPersonPhotoNew profile = AppDriver.open(intent);
		assertTrue("the profile loads",
				AppDriver.waitFor(() -> ReflectionHelpers.<Boolean>getField(profile, "isRight"), 20));
		return profile;
	}

	private boolean toastSays(int text) {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return false;
		}
		View custom = toast.getView() == null ? null : toast.getView().findViewById(R.id.text);
		String shown = custom instanceof TextView ? ((TextView) custom).getText().toString()
				: ShadowToast.getTextOfLatestToast();
		return app.getString(text).equals(shown);
	}

	/**
	 * One tick of the heartbeat. Its java.util.Timer runs on the real clock (first tick 150 s after the connect, then
	 * every 300 s), so the test runs the task the service scheduled, as the timer's thread would.
	 */
	private static void heartbeatTick() {
		TimerTask tick = ReflectionHelpers.getStaticField(PushServer.class, "heartbeatTask");
		assertNotNull("the heartbeat is scheduled", tick);
		tick.run();
	}

	/** The men another account sees in the member list, in the server's order (online first, last seen first). */
	private static List<Integer> menSeenBy(String session) {
		try {
			JSONArray list = new JSONObject(AppDriver.api(session, "/v160/index/index/", "sex", "1", "minage", "0",
					"maxage", "0", "country", "0", "province", "0", "city", "0", "education", "0", "sort", "0", "page", "1"))
					.getJSONArray("list");
			List<Integer> uids = new ArrayList<>();
			for (int i = 0; i < list.length(); i++) {
				uids.add(list.getJSONObject(i).getInt("uid"));
			}
			return uids;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The handshake: the connect's tag starts the heartbeat; each tick sends {uid, sessionid}, which makes this
	 * account the last seen (first among online men in the list another account fetches). An offline tick is skipped
	 * and the heartbeat goes on; once the user has logged out, the next tick ends it.
	 */
	@Test
	public void theHeartbeatHandshakeKeepsTheAccountSeen() throws Exception {
		loginAndConnect("13900110001");
		int rival = server.register("13900110101", "secret1", "阿伟", "1");
		server.register("13900110201", "secret1", "小雪", "0");
		AppDriver.apiLogin("13900110101", "secret1");
		String viewer = AppDriver.apiLogin("13900110201", "secret1");
		assertEquals("logged in after me, the rival comes first", rival, (int) menSeenBy(viewer).get(0));

		// offline (no network connected): the tick is skipped, the heartbeat stays
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setDefaultNetworkActive(false);
		assertFalse(RegionHelper.isNetworkConnected(app));
		TimerTask scheduled = ReflectionHelpers.getStaticField(PushServer.class, "heartbeatTask");
		heartbeatTick();
		assertTrue(scheduled == ReflectionHelpers.getStaticField(PushServer.class, "heartbeatTask"));
		shadowOf(cm).setDefaultNetworkActive(true);

		heartbeatTick();
		assertTrue("the handshake makes me the last seen",
				AppDriver.waitFor(() -> menSeenBy(viewer).get(0) == me, 10));

		// logged out from the settings' exit: the next tick ends the heartbeat
		Activity settings = CertTest.settings(main);
		settings.findViewById(R.id.exit_app).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.public_dialog_button_ok).performClick();
		assertFalse(app.isLoggedIn());
		heartbeatTick();
		assertNull("the heartbeat ended", ReflectionHelpers.getStaticField(PushServer.class, "heartbeatTask"));
		assertNull(ReflectionHelpers.getStaticField(PushServer.class, "heartbeatTimer"));
	}

	/**
	 * pushmback: an acknowledged message is not pushed again when the socket binds anew (it reconnects and tags); one
	 * that came while the splash was in front was left alone, so not acknowledged: the server pushes it again when
	 * the socket binds again (here the next handshake) and the app notifies it then.
	 */
	@Test
	public void anUnacknowledgedMessageIsPushedAgainWhenTheSocketBinds() {
		loginAndConnect("13900110002");
		int other = server.register("13900110102", "secret1", "小雨", "0");
		server.sendMessage(other, me, "先到的");
		assertNotNull(await(() -> notification(ServerConfig.magicHeader), 10));
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		PushServer.socket.disconnect();
		assertTrue(AppDriver.waitFor(() -> !server.bound(me), 10));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(AppDriver.waitFor(() -> server.bound(me), 20));
		server.pushAll("公告");
		assertNotNull("the broadcast after the binding came", await(() -> notification(ServerConfig.magicTrailer), 10));
		assertNull("acknowledged, not pushed again", notification(ServerConfig.magicHeader));

		// the app opened again from the launcher while the push service runs: the splash is in front
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		server.sendMessage(other, me, "开屏时到的");
		server.pushAll("开屏公告");
		assertNotNull("the broadcast after it came", await(() -> notification(ServerConfig.magicTrailer), 10));
		assertNull("the message was left alone", notification(ServerConfig.magicHeader));
		assertNotNull("the splash moves on", AppDriver.nextScreen(20));
		splash.pause().stop().destroy();

		heartbeatTick();
		Notification n = await(() -> notification(ServerConfig.magicHeader), 10);
		assertNotNull("pushed again at the handshake, now notified", n);
		assertEquals(String.valueOf(other), opens(n).getStringExtra("uid"));
	}

	/** The number of chat partners with unread messages, as the friends list answers this phone's session. */
	private int unreadChats() {
		try {
			String session = app.getSharedPreferences("userinformation", Context.MODE_PRIVATE).getString("sessionid", "");
			return new JSONObject(AppDriver.api(session, "/v160/message/index/", "offset", "0", "isdel", "false",
					"type", "0")).getInt("newmsgnum");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * readmsg: a message pushed by the partner of the chat on screen is shown there and told back as read, so the
	 * server counts it read; once the chat is left (paused), the next one rings as a notification opening the chat,
	 * and stays unread.
	 */
	@Test
	public void aMessageSeenInTheOpenChatIsToldRead() {
		loginAndConnect("13900110003");
		int other = server.register("13900110103", "secret1", "小玉", "0");
		server.sendMessage(other, me, "第一条");
		Notification first = await(() -> notification(ServerConfig.magicHeader), 10);
		assertNotNull(first);
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, opens(first)).setup();
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(chat.get()).contains("第一条"), 20));
		assertTrue(AppDriver.waitFor(() -> String.valueOf(other).equals(app.getAge()), 10));
		assertEquals("opening the chat read the first", 0, unreadChats());

		server.sendMessage(other, me, "第二条");
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(chat.get()).contains("第二条"), 10));
		assertTrue("seen in the open chat, read", AppDriver.waitFor(() -> unreadChats() == 0, 10));

		chat.pause();
		server.sendMessage(other, me, "第三条");
		Notification rung = await(() -> {
			Notification x = notification(ServerConfig.magicHeader);
			return x != null && x.contentIntent != null && x != first ? x : null;
		}, 10);
		assertNotNull("the left chat's partner rings", rung);
		assertEquals(Notification.DEFAULT_ALL, rung.defaults);
		assertEquals(ChatActivity.class.getName(), opens(rung).getComponent().getClassName());
		assertEquals(String.valueOf(other), opens(rung).getStringExtra("uid"));
		assertEquals("not seen, unread", 1, unreadChats());
	}

	private List<List<String>> broadcastsEndingWith(String kind) {
		List<List<String>> found = new ArrayList<>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			List<String> key = "com.dallano.garmemex".equals(i.getAction()) ? i.getStringArrayListExtra("key") : null;
			if (key != null && !key.isEmpty() && kind.equals(key.get(key.size() - 1))) {
				found.add(key);
			}
		}
		return found;
	}

	/**
	 * delchatterback: being deleted from someone's chat list is broadcast as [uid, "delchatterback"] only while a chat
	 * is open; the receiver hands it to the open chat, which closes for "black" only, so the chat stays.
	 */
	@Test
	public void beingDeletedFromAChatListIsBroadcastToTheOpenChat() throws Exception {
		loginAndConnect("13900110004");
		int other = server.register("13900110104", "secret1", "小兰", "0");
		String herPhone = AppDriver.apiLogin("13900110104", "secret1");
		server.sendMessage(other, me, "你好");
		Notification n = await(() -> notification(ServerConfig.magicHeader), 10);
		assertNotNull(n);

		AppDriver.api(herPhone, "/v150/message/delChater/", "sid", String.valueOf(me));
		server.pushAll("公告");
		assertNotNull("the broadcast after it came", await(() -> notification(ServerConfig.magicTrailer), 10));
		assertTrue("no chat open: nothing told", broadcastsEndingWith("delchatterback").isEmpty());

		ChatActivity chat = AppDriver.open(opens(n));
		assertTrue(AppDriver.waitFor(() -> String.valueOf(other).equals(app.getAge()), 20));
		AppDriver.api(herPhone, "/v150/message/delChater/", "sid", String.valueOf(me));
		assertTrue(AppDriver.waitFor(() -> !broadcastsEndingWith("delchatterback").isEmpty(), 10));
		assertEquals(java.util.Arrays.asList(String.valueOf(other), "delchatterback"),
				broadcastsEndingWith("delchatterback").get(0));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse("the chat stays open", chat.isFinishing());
	}
}
