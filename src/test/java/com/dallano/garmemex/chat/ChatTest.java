/*
 * Runs the whole app under Robolectric against one backend started once for the class, with one
 * account pair per test so histories never mix. logInAndOpenChat fills in the login form, opens
 * the main screen, and drives runServices until PushServer reports a connected socket and the
 * server has bound the user. After that, openChat builds the chat screen. Tests act through views
 * and results handed back with shadowOf, and they poll with AppDriver.waitFor while network and
 * upload threads run. rows, contents and last read the screen's messageList. closeApp destroys the
 * chat and the service and clears PushServer's static start time, so the next test starts clean.
 */
package com.dallano.garmemex.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.dallano.garmemex.bean.ChatMessage;
import com.dallano.garmemex.onlinemember.BlackMemberActivity;
import com.dallano.garmemex.server.PushServer;
import com.dallano.garmemex.userdefind.view.FirstBlackUtils;
import com.dallano.garmemex.userdefind.view.SecondBlackUtils;
import com.dallano.garmemex.util.ChatReplyDialog;
import com.garmemex.AppDriver;
import com.garmemex.LoginActivity;
import com.garmemex.MainActivityGroup;
import com.garmemex.R;
import com.garmemex.backend.Backend;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The chat screen as a logged-in user has it: history and its older pages, a text with an emoji and flowers over the
 * socket and their acks, messages, flowers, photos and voice pushed by the other account, a photo from the gallery,
 * hold-to-talk voice, quick replies, the cert photo, resend after a failure, the draft kept, the block menu; then the
 * rules and error paths under them. The user logs in through LoginActivity, the main screen fetches the push node and
 * starts PushServer, and the chat opens with extra uid as OtherPersonPhotoNew opens it. The other account acts through
 * the server's hooks or its own API calls. Graphics are Robolectric's native ones: photos are decoded for real.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest {

	/**
	 * Static because the accounts registered in startServer are shared by every test in the class.
	 */
	private static Backend server;
	/**
	 * Built on the first PushServer start request seen by runServices, and destroyed in closeApp.
	 */
	private ServiceController<PushServer> push;
	/**
	 * The chat currently open. openChat replaces it when a test reopens the chat.
	 */
	private ActivityController<ChatActivity> chatScreen;

	@BeforeClass
	public static void startServer() {
		server = AppDriver.server();
		// i runs 0 to 20, so there are 21 pairs. Each test below uses a different index, which
		// keeps one test's messages out of another's history.
		for (int i = 0; i <= 20; i++) {
			server.register(me(i), "secret1", "小红" + i, "0");
			server.register(him(i), "secret2", "阿明" + i, "1");
		}
	}

	private static String me(int pair) {
		// For example, pair 3 gives 13900030301. The partner number from him(3) ends in 02 instead
		// of 01.
		return String.format("1390003%02d01", pair);
	}

	private static String him(int pair) {
		return String.format("1390003%02d02", pair);
	}

	@After
	public void closeApp() {
		// Some tests have already destroyed the screen themselves, and destroying it twice would
		// fail.
		if (chatScreen != null && !chatScreen.get().isDestroyed()) {
			chatScreen.pause().stop().destroy();
		}
		if (push != null) {
			push.destroy();
			// A new process per test on a phone: the old service hears no more connection requests, and the
			// 3-second start window (kept on Robolectric's clock, which starts again each test) is gone.
			EventBus.getDefault().unregister(push.get());
			PushServer.lastStartTime = 0;
		}
	}

	@Test
	public void historyFirstPageThenOlderPage() {
		int me = server.uidOf(me(0)), him = server.uidOf(him(0));
		// Even i goes from me to him, and odd i from him to me, so 第1条 is his. The later direction
		// checks rest on this.
		for (int i = 1; i <= 20; i++) {
			server.sendMessage(i % 2 == 0 ? me : him, i % 2 == 0 ? him : me, "第" + i + "条");
		}
		ChatActivity chat = logInAndOpenChat(me(0), him);
		// The newest 15 of 20 messages are 第6条 to 第20条, oldest first.
		assertTrue("the first page shows the newest 15", AppDriver.waitFor(() -> contents(chat).size() == 15, 20));
		assertEquals("第6条", contents(chat).get(0));
		assertEquals("第20条", contents(chat).get(14));
		assertTrue(AppDriver.texts(chat).contains("阿明0"));
		assertTrue(AppDriver.texts(chat).contains("第20条"));

		// The list is scrolled to its top and comes to rest: the older page is put above.
		scrolledToTop(chat);
		// The remaining 5 older messages go on top, giving 20 rows.
		assertTrue("the older page comes", AppDriver.waitFor(() -> contents(chat).size() == 20, 20));
		assertEquals(List.of("第1条", "第2条"), contents(chat).subList(0, 2));
		assertEquals("his row", "2", rows(chat).get(0).getDirection());
		assertEquals("my row", "1", rows(chat).get(1).getDirection());
		assertEquals("第6条", contents(chat).get(5));
	}

	@Test
	public void textWithEmojiIsSentAndAcknowledged() {
		int me = server.uidOf(me(1)), him = server.uidOf(him(1));
		ChatActivity chat = logInAndOpenChat(me(1), him);
		assertTrue(AppDriver.waitFor(() -> chat.dataLoaded, 20));
		chat.messageInput.setText("晚上好");
		// The cursor is put after the three typed characters, so the emoji at grid position 0 is
		// added at the end. It goes out as its bracketed text token, as the server check below
		// shows.
		chat.messageInput.setSelection(3);
		chat.findViewById(R.id.chat_emotion).performClick();
		chat.emotionGridView.performItemClick(null, 0, 0);
		chat.findViewById(R.id.chat_send).performClick();

		ChatMessage sent = last(chat);
		assertEquals("1", sent.getDirection());
		assertEquals("", chat.messageInput.getText().toString());
		// In these tests, status 1 means the socket acknowledged the message and 2 means the send
		// failed.
		assertTrue("the socket acknowledges it", AppDriver.waitFor(() -> sent.getStatus() == 1, 20));
		// chatTexts lists the stored messages between the two uids as "senderUid:text", oldest
		// first.
		assertEquals(List.of(me + ":晚上好[微笑]"), server.chatTexts(me, him));
		assertTrue(AppDriver.texts(chat).contains("晚上好"));
	}

	@Test
	public void messagePushedByTheOtherIsShownInTheOpenChat() {
		int me = server.uidOf(me(2)), him = server.uidOf(him(2));
		ChatActivity chat = logInAndOpenChat(me(2), him);
		assertTrue(AppDriver.waitFor(() -> chat.dataLoaded, 20));
		server.sendMessage(him, me, "在吗？");
		assertTrue("the pushed message shows", AppDriver.waitFor(() -> contents(chat).contains("在吗？"), 20));
		assertEquals("2", last(chat).getDirection());
		assertTrue(AppDriver.texts(chat).contains("在吗？"));
	}

	@Test
	public void failedTextIsResent() throws Exception {
		int me = server.uidOf(me(5)), him = server.uidOf(him(5));
		ChatActivity chat = logInAndOpenChat(me(5), him);
		assertTrue(AppDriver.waitFor(() -> chat.dataLoaded, 20));
		// The other account now takes messages from certified users only: the socket refuses mine.
		String hisSession = AppDriver.apiLogin(him(5), "secret2");
		// Value 1 on the msg field limits his incoming messages to certified users. Value 0 below
		// lifts the limit again before the resend.
		AppDriver.api(hisSession, "/v140/user/setpower/", "field", "msg", "value", "1");
		chat.messageInput.setText("周末有空吗");
		chat.findViewById(R.id.chat_send).performClick();
		ChatMessage sent = last(chat);
		assertTrue("the send fails", AppDriver.waitFor(() -> sent.getStatus() == 2, 20));
		assertTrue(server.chatTexts(me, him).isEmpty());

		AppDriver.api(hisSession, "/v140/user/setpower/", "field", "msg", "value", "0");
		// rowView first scrolls the message into view, so the row's fail icon exists to be
		// clicked.
		View failIcon = rowView(chat, sent).findViewById(R.id.my_person_content_normal_false);
		failIcon.performClick();
		// This only gives the dialog time to appear. The next line reads it either way.
		AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null, 5);
		AlertDialog resend = (AlertDialog) ShadowDialog.getLatestDialog();
		resend.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue("the resend is acknowledged", AppDriver.waitFor(() -> sent.getStatus() == 1, 20));
		assertEquals(List.of(me + ":周末有空吗"), server.chatTexts(me, him));
	}

	@Test
	public void photoFromTheGalleryIsPreviewedAndUploaded() throws Exception {
		int me = server.uidOf(me(3)), him = server.uidOf(him(3));
		ChatActivity chat = logInAndOpenChat(me(3), him);
		assertTrue(AppDriver.waitFor(() -> chat.dataLoaded, 20));
		// writeJpeg creates the missing DCIM folder.
		File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/beach.jpg");
		writeJpeg(picked, 800, 600);

		chat.findViewById(R.id.more_view).performClick();
		// Grid position 1 opens the photo picker. Other tests use 2 for the cert photo and 3 for
		// the block and report menu.
		chat.maxGridView.performItemClick(null, 1, 1);
		chat.photoPickerDialog.findViewById(R.id.camer_utils).performClick();
		Intent toGallery = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, toGallery.getAction());
		// Acts as the gallery: the picked file goes back as a file URI with RESULT_OK.
		shadowOf(chat).receiveResult(toGallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		Intent toPreview = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(ImagePreview.class.getName(), toPreview.getComponent().getClassName());
		ImagePreview preview = Robolectric.buildActivity(ImagePreview.class, toPreview).setup().get();
		preview.findViewById(R.id.button_ll).performClick();
		assertTrue(preview.isFinishing());
		// The preview's own result is passed back to the chat, as the system would do when the
		// preview finishes.
		shadowOf(chat).receiveResult(toPreview, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());

		ChatMessage photo = last(chat);
		assertEquals("6", photo.getContentType());
		assertTrue("the upload finishes", AppDriver.waitFor(() -> photo.getStatus() == 1 && !photo.isUploading(), 30));
		List<String> sent = server.chatTexts(me, him);
		assertEquals(1, sent.size());
		// The pushed text has the form "uid:photoURL|second field|0", with the URL on the local
		// test server and ending in .jpg.
		assertTrue(sent.get(0), sent.get(0).matches(me + ":http://127\\.0\\.0\\.1:\\d+/\\S+\\.jpg\\|\\S+\\|0"));
		// The URL before the first "|", with the "uid:" prefix cut off, is the path the message
		// keeps.
		assertEquals(sent.get(0).split("\\|")[0].substring((me + ":").length()), photo.getServerPath());
	}

	@Test
	public void twoPhotosUploadingTogetherBothFinish() throws Exception {
		// A pair outside the me/him numbering, used by this test alone.
		server.register("13900230001", "secret1", "小红", "0");
		server.register("13900230002", "secret2", "阿明", "1");
		int me = server.uidOf("13900230001"), him = server.uidOf("13900230002");
		ChatActivity chat = logInAndOpenChat("13900230001", him);
		assertTrue(AppDriver.waitFor(() -> chat.dataLoaded, 20));
		Map<Intent, ImagePreview> previews = new LinkedHashMap<>();
		for (String name : List.of("a.jpg", "b.jpg")) {
			File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
			writeJpeg(picked, 800, 600);
			chat.findViewById(R.id.more_view).performClick();
			chat.maxGridView.performItemClick(null, 1, 1);
			chat.photoPickerDialog.findViewById(R.id.camer_utils).performClick();
			Intent toGallery = shadowOf(chat).getNextStartedActivityForResult().intent;
			shadowOf(chat).receiveResult(toGallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
			Intent toPreview = shadowOf(chat).getNextStartedActivityForResult().intent;
			ImagePreview preview = Robolectric.buildActivity(ImagePreview.class, toPreview).setup().get();
			preview.findViewById(R.id.button_ll).performClick();
			previews.put(toPreview, preview);
		}
		// Both photos, then a text, which starts the send queue at once: the second photo's upload starts while the
		// first one's is still out.
		previews.forEach((to, p) -> shadowOf(chat).receiveResult(to, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent()));
		// Copied into a new list, so later rows, such as the text sent next, do not shift what
		// this list holds.
		List<ChatMessage> photos = new ArrayList<>(rows(chat).subList(rows(chat).size() - 2, rows(chat).size()));
		chat.messageInput.setText("两张照片");
		chat.findViewById(R.id.chat_send).performClick();
		// The server has both photos before the app's main thread hears of either upload.
		for (int i = 0; i < 400 && server.chatTexts(me, him).stream().filter(t -> t.contains(".jpg")).count() < 2; i++) {
			// Up to 400 polls of 50 ms, 20 s in all, on the test thread. Nothing is asserted here,
			// so a timeout just goes on to the final check.
			Thread.sleep(50);
		}
		assertTrue("both uploads finish", AppDriver.waitFor(() -> photos.stream().allMatch(p -> p.getStatus() == 1 && !p.isUploading()), 30));
	}

	@Test
	public void voiceIsRecordedSentAndAnswerPlayed() throws Exception {
		int me = server.uidOf(me(4)), him = server.uidOf(him(4));
		ChatActivity chat = logInAndOpenChat(me(4), him);
		assertTrue(AppDriver.waitFor(() -> chat.dataLoaded, 20));
		// The recorder reads from this fake source instead of a real device.
		ShadowAudioRecord.setSource(new Microphone());

		chat.findViewById(R.id.iv_popup).performClick();
		// The button's position is taken only after layout has given it a size. Before that its
		// centre would be 0,0.
		assertTrue("hold-to-talk shows", AppDriver.waitFor(() -> chat.audioButton.getWidth() > 0, 5));
		int[] at = new int[2];
		chat.audioButton.getLocationInWindow(at);
		// Window coordinates of the button's centre. The events go to the activity, which routes
		// them to the button by position.
		float x = at[0] + chat.audioButton.getWidth() / 2f, y = at[1] + chat.audioButton.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		chat.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		assertEquals("松开结束", chat.audioButton.getText().toString());
		// Held for 2.3 s of real time. Microphone hands out samples at real-time pace, so this
		// gives about 2.3 s of audio, shown as 2".
		long until = System.currentTimeMillis() + 2300;
		AppDriver.waitFor(() -> System.currentTimeMillis() > until, 5);
		chat.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));

		ChatMessage voice = last(chat);
		assertEquals("7", voice.getContentType());
		assertEquals("2\"", voice.getDurationText());
		assertTrue("the upload finishes", AppDriver.waitFor(() -> voice.getStatus() == 1, 30));
		List<String> sent = server.chatTexts(me, him);
		assertEquals(1, sent.size());
		// The text has the form "uid:2|0|voiceURL", so the third "|" field is the URL.
		String url = sent.get(0).split("\\|")[2];
		assertTrue(sent.get(0), sent.get(0).startsWith(me + ":2|0|http://127.0.0.1:") && url.endsWith(".spx"));
		byte[] clip = get(url);
		// An Ogg page starts with "OggS". With one segment, the 27-byte page header plus one
		// lacing byte puts the Speex header at byte 28.
		assertEquals("an Ogg stream", "OggS", new String(clip, 0, 4, StandardCharsets.ISO_8859_1));
		assertTrue("of Speex", new String(clip, 28, 8, StandardCharsets.ISO_8859_1).startsWith("Speex"));

		// He answers with the same clip: it is fetched at once, and plays when tapped.
		apiUpload(AppDriver.apiLogin(him(4), "secret2"), "/v160/chat/sendmedia/", "answer.spx", clip, "times", "2", "uid", String.valueOf(me));
		assertTrue("his voice arrives", AppDriver.waitFor(() -> "7".equals(last(chat).getContentType()) && "2".equals(last(chat).getDirection()), 20));
		ChatMessage answer = last(chat);
		// Once fetched, the media path is a local file rather than a URL, and its length matches
		// the uploaded bytes.
		assertTrue("and is downloaded", AppDriver.waitFor(() -> !answer.getMediaPath().startsWith("http") && new File(answer.getMediaPath()).length() == clip.length, 20));
		// Counted before the tap, so exactly one new read receipt is expected.
		int receipts = server.hits("/v140/chat/readAudio");
		rowView(chat, answer).findViewById(R.id.other_person_content_audion).performClick();
		assertTrue(answer.isPlaying());
		assertTrue("the receipt reaches the server", AppDriver.waitFor(() -> server.hits("/v140/chat/readAudio") == receipts + 1, 20));
		assertEquals("1", answer.getReadState());
		assertTrue("the playing ends", AppDriver.waitFor(() -> !answer.isPlaying(), 20));
	}

	@Test
	public void photoFromTheOtherIsShownAndSaved() throws Exception {
		int me = server.uidOf(me(7)), him = server.uidOf(him(7));
		ChatActivity chat = logInAndOpenChat(me(7), him);
		assertTrue(AppDriver.waitFor(() -> chat.dataLoaded, 20));
		File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "his.jpg");
		writeJpeg(shot, 640, 480);
		byte[] jpeg = java.nio.file.Files.readAllBytes(shot.toPath());
		apiUpload(AppDriver.apiLogin(him(7), "secret2"), "/v160/chat/sendmedia/", "his.jpg", jpeg, "times", "0", "uid", String.valueOf(me));
		assertTrue("his photo arrives", AppDriver.waitFor(() -> "6".equals(last(chat).getContentType()), 20));
		ChatMessage photo = last(chat);
		assertEquals("2", photo.getDirection());
		assertTrue(photo.getImageUri().startsWith("http://127.0.0.1:"));

		// Opening his photo reports it as read through the same readAudio endpoint that voice
		// uses.
		int receipts = server.hits("/v140/chat/readAudio");
		rowView(chat, photo).findViewById(R.id.other_person_content_image).performClick();
		assertTrue("the big photo opens", ImagePreviewPopup.getInstance().isShowing());
		assertTrue("the receipt reaches the server", AppDriver.waitFor(() -> server.hits("/v140/chat/readAudio") == receipts + 1, 20));
		View save = ImagePreviewPopup.getInstance().imageButton;
		assertTrue("the big photo is loaded", AppDriver.waitFor(() -> save.getVisibility() == View.VISIBLE, 20));
		save.performClick();
		assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
		// Exactly one file is expected, because this test's save is the only one into that folder.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "GarmeMexCache/单身在线").listFiles();
		assertEquals(1, saved.length);
		assertTrue(java.util.Arrays.equals(jpeg, java.nio.file.Files.readAllBytes(saved[0].toPath())));
		ImagePreviewPopup.getInstance().dismiss();
	}

	@Test
	public void flowersFromTheOtherAreShown() {
		int me = server.uidOf(me(8)), him = server.uidOf(him(8));
		ChatActivity chat = logInAndOpenChat(me(8), him);
		assertTrue(AppDriver.waitFor(() -> chat.dataLoaded, 20));
		// The raw text FLOWERS|| is shown as the flowers sentence with content type 1.
		server.sendMessage(him, me, "FLOWERS||");
		assertTrue("pushed flowers show", AppDriver.waitFor(() -> contents(chat).contains("送你99朵[鲜花]，希望你喜欢。"), 20));
		assertEquals("1", last(chat).getContentType());

		// The chat is closed and reopened, so the second check reads history fetched again from
		// the server.
		chatScreen.pause().stop().destroy();
		ChatActivity again = openChat(him);
		assertTrue("and stay in the history", AppDriver.waitFor(() -> contents(again).equals(List.of("送你99朵[鲜花]，希望你喜欢。")), 20));
		assertEquals("1", last(again).getContentType());
	}

	@Test
	public void flowersAreSentAndTheOtherSeesThem() throws Exception {
		int me = server.uidOf(me(20)), him = server.uidOf(him(20));
		ChatActivity chat = logInAndOpenChat(me(20), him);
		assertTrue(AppDriver.waitFor(() -> chat.dataLoaded, 20));
		View flower = chat.findViewById(R.id.chat_flower);
		assertEquals(View.VISIBLE, flower.getVisibility());
		for (int i = 1; i <= 2; i++) {
			flower.performClick();
			ChatMessage sent = last(chat);
			assertEquals("1", sent.getDirection());
			assertTrue("the socket acknowledges it", AppDriver.waitFor(() -> sent.getStatus() == 1, 20));
		}
		assertEquals(List.of("送你99朵[鲜花]，希望你喜欢。", "送你99朵[鲜花]，希望你喜欢。"), contents(chat));
		assertEquals(List.of(me + ":FLOWERS||", me + ":FLOWERS||"), server.chatTexts(me, him));

		// His side of the chat, read through the API: page 1 of his chat with me, with lastid 0.
		String reply = AppDriver.api(AppDriver.apiLogin(him(20), "secret2"), "/v150/chat/index/", "sid", String.valueOf(me), "page", "1", "lastid", "0");
		JSONArray list = new JSONObject(reply).getJSONArray("list");
		assertEquals(2, list.length());
		for (int i = 0; i < 2; i++) {
			assertEquals("his chat shows flowers", "1", list.getJSONObject(i).getString("isflower"));
			assertEquals("送你99朵[鲜花]，希望你喜欢。", list.getJSONObject(i).getString("content"));
		}
	}

	@Test
	public void quickReplyIsSent() {
		int me = server.uidOf(me(9)), him = server.uidOf(him(9));
		ChatActivity chat = logInAndOpenChat(me(9), him);
		assertTrue(AppDriver.waitFor(() -> chat.dataLoaded, 20));
		chat.findViewById(R.id.sayhello).performClick();
		ChatReplyDialog replies = ChatReplyDialog.getInstance();
		assertTrue(replies.isShowing());
		android.widget.TextView second = ShadowDialog.getLatestDialog().findViewById(R.id.text2);
		assertEquals("可以交个朋友吗", second.getText().toString());
		// The quick-reply dialog shows no fourth option.
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.text4).getVisibility());
		second.performClick();
		assertTrue(!replies.isShowing());
		ChatMessage sent = last(chat);
		// The message sent is the option's text with a full-width question mark added.
		assertEquals("可以交个朋友吗？", sent.getContent());
		assertTrue(AppDriver.waitFor(() -> sent.getStatus() == 1, 20));
		assertEquals(List.of(me + ":可以交个朋友吗？"), server.chatTexts(me, him));
	}

	@Test
	public void certifiedUserSendsHerCertPhoto() {
		int me = server.uidOf(me(10)), him = server.uidOf(him(10));
		// Marks her certification as approved, which grid position 2 needs before it offers the
		// cert photo.
		server.reviewCert(me, true);
		ChatActivity chat = logInAndOpenChat(me(10), him);
		assertTrue(AppDriver.waitFor(() -> chat.dataLoaded, 20));
		chat.findViewById(R.id.more_view).performClick();
		chat.maxGridView.performItemClick(null, 2, 2);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue("her card is shown", AppDriver.waitFor(() -> "12".equals(last(chat).getContentType()), 5));
		ChatMessage card = last(chat);
		assertEquals("我的认证照", card.getContent());
		assertTrue("the card reaches him", AppDriver.waitFor(() -> server.chatTexts(me, him).size() == 1, 20));
		assertEquals(1, card.getStatus());
	}

	@Test
	public void blockFromTheMenuClosesTheChat() throws Exception {
		int me = server.uidOf(me(11)), him = server.uidOf(him(11));
		ChatActivity chat = logInAndOpenChat(me(11), him);
		assertTrue(AppDriver.waitFor(() -> chat.dataLoaded, 20));
		chat.findViewById(R.id.more_view).performClick();
		chat.maxGridView.performItemClick(null, 3, 3);
		Intent toMenu = shadowOf(chat).getNextStartedActivityForResult().intent;
		// The menu gets his uid as a string under the extra malili.
		assertEquals(String.valueOf(him), toMenu.getStringExtra("malili"));
		Activity menu = Robolectric.buildActivity(FirstBlackUtils.class, toMenu).setup().get();
		// The menu's first button blocks him. Its result goes back to the chat, which asks for
		// confirmation.
		menu.findViewById(R.id.photo_utis).performClick();
		shadowOf(chat).receiveResult(toMenu, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
		sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue("the chat closes", AppDriver.waitFor(chat::isFinishing, 20));
		assertEquals("拉黑成功", ShadowToast.getTextOfLatestToast());
		// His side: a chat with me is now refused as blocked.
		String reply = AppDriver.api(AppDriver.apiLogin(him(11), "secret2"), "/v150/chat/index/", "sid", String.valueOf(me), "page", "1", "lastid", "0");
		// After the block, his chat API call answers with isfalse 7.
		assertTrue(reply, reply.contains("\"isfalse\":7"));
	}

	@Test
	public void reportFromTheMenu() {
		int him = server.uidOf(him(18));
		ChatActivity chat = logInAndOpenChat(me(18), him);
		assertTrue(AppDriver.waitFor(() -> chat.dataLoaded, 20));
		chat.findViewById(R.id.more_view).performClick();
		chat.maxGridView.performItemClick(null, 3, 3);
		Intent toMenu = shadowOf(chat).getNextStartedActivityForResult().intent;
		Activity menu = Robolectric.buildActivity(FirstBlackUtils.class, toMenu).setup().get();
		// The menu's other button opens the report screen instead of returning a result.
		menu.findViewById(R.id.camer_utils).performClick();
		Intent toReport = shadowOf(menu).getNextStartedActivity();
		assertEquals(String.valueOf(him), toReport.getStringExtra("malili"));
		Activity report = Robolectric.buildActivity(SecondBlackUtils.class, toReport).setup().get();
		android.widget.TextView reason = report.findViewById(R.id.text1);
		assertEquals(View.VISIBLE, reason.getVisibility());
		reason.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue("the report is taken", AppDriver.waitFor(() -> "举报已提交".equals(ShadowToast.getTextOfLatestToast()), 20));
		assertTrue(report.isFinishing());
	}

	@Test
	public void photoFromTheCameraIsPreviewed() throws Exception {
		int him = server.uidOf(him(19));
		ChatActivity chat = logInAndOpenChat(me(19), him);
		assertTrue(AppDriver.waitFor(() -> chat.dataLoaded, 20));
		chat.findViewById(R.id.more_view).performClick();
		chat.maxGridView.performItemClick(null, 1, 1);
		chat.photoPickerDialog.findViewById(R.id.photo_utis).performClick();
		Intent toCamera = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals("android.media.action.IMAGE_CAPTURE", toCamera.getAction());
		// The camera writes its shot where it was told to.
		Uri output = toCamera.getParcelableExtra("output");
		writeJpeg(new File(output.getPath()), 1280, 960);
		// The camera result carries no data, so the chat must rely on the path it chose itself.
		shadowOf(chat).receiveResult(toCamera, Activity.RESULT_OK, null);

		Intent toPreview = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(ImagePreview.class.getName(), toPreview.getComponent().getClassName());
		assertEquals(output.getPath(), toPreview.getStringExtra("pathMax"));
		// The chat makes a smaller copy for the thumbnail and passes both paths to the preview.
		assertTrue("its copy for the thumbnail is made", new File(toPreview.getStringExtra("pathMin")).length() > 0);
	}

	@Test
	public void draftIsKeptWhenTheChatIsLeft() {
		int him = server.uidOf(him(6));
		ChatActivity chat = logInAndOpenChat(me(6), him);
		assertTrue(AppDriver.waitFor(() -> chat.dataLoaded, 20));
		chat.messageInput.setText("还没写完的话");
		// The back key is what stores the draft. Destroying the screen alone is not tested here.
		chat.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		chatScreen.pause().stop().destroy();

		ChatActivity again = openChat(him);
		assertTrue("the draft comes back", AppDriver.waitFor(() -> "还没写完的话".equals(again.messageInput.getText().toString()), 20));
	}

	// ---- rules and error paths

	@Test
	public void textTheSendButtonRefuses() {
		int me = server.uidOf(me(12)), him = server.uidOf(him(12));
		ChatActivity chat = logInAndOpenChat(me(12), him);
		assertTrue(AppDriver.waitFor(() -> chat.dataLoaded, 20));
		int rows = chat.messageList.size();
		// Blanks only: no row is added.
		chat.messageInput.setText("   ");
		chat.findViewById(R.id.chat_send).performClick();
		assertEquals("blanks send nothing", rows, chat.messageList.size());

		// Removing "<" leaves nothing, so the chat shows the emoj_name toast instead of sending.
		chat.messageInput.setText("<<<");
		chat.findViewById(R.id.chat_send).performClick();
		assertEquals("nothing left once \"<\" is taken out", rows, chat.messageList.size());
		assertEquals(chat.getString(R.string.emoj_name), ShadowToast.getTextOfLatestToast());

		// 151 characters is one over the 150-character limit.
		String tooLong = "好".repeat(151);
		chat.messageInput.setText(tooLong);
		chat.findViewById(R.id.chat_send).performClick();
		assertEquals("over 150 characters sends nothing", rows, chat.messageList.size());
		assertEquals("and keeps the text", tooLong, chat.messageInput.getText().toString());
		assertEquals(chat.getString(R.string.send_msg_large), ShadowToast.getTextOfLatestToast());
		// A condition that never holds makes waitFor run its full 1 s, giving any stray send time
		// to reach the server.
		AppDriver.waitFor(() -> false, 1);
		assertTrue(server.chatTexts(me, him).isEmpty());
	}

	@Test
	public void voiceGesturesThatSendNothing() {
		int me = server.uidOf(me(13)), him = server.uidOf(him(13));
		ChatActivity chat = logInAndOpenChat(me(13), him);
		assertTrue(AppDriver.waitFor(() -> chat.dataLoaded, 20));
		ShadowAudioRecord.setSource(new Microphone());
		chat.findViewById(R.id.iv_popup).performClick();
		assertTrue(AppDriver.waitFor(() -> chat.audioButton.getWidth() > 0, 5));
		int[] at = new int[2];
		chat.audioButton.getLocationInWindow(at);
		float x = at[0] + chat.audioButton.getWidth() / 2f, y = at[1] + chat.audioButton.getHeight() / 2f;
		int rows = chat.messageList.size();

		// Let go at once: too short.
		long down = SystemClock.uptimeMillis();
		// Down and up at once is under the minimum length, so the too-short hint shows and the
		// button goes back to its idle text.
		chat.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		chat.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		assertEquals(View.VISIBLE, chat.tooShortHintLayout.getVisibility());
		assertEquals("按住说话", chat.audioButton.getText().toString());
		assertEquals(rows, chat.messageList.size());

		// Hold, slide up off the button and let go there: cancelled, the recording is thrown away.
		AppDriver.waitFor(() -> false, 1);
		down = SystemClock.uptimeMillis();
		chat.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// The queued file name is read while recording, before the release removes it.
		String file = chat.recordFileNames.peek();
		long until = System.currentTimeMillis() + 1500;
		AppDriver.waitFor(() -> System.currentTimeMillis() > until, 5);
		// Moves 100 px above the button's top edge, which switches the hint to the cancel text.
		chat.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, at[1] - 100, 0));
		assertEquals(chat.getString(R.string.canle_send_text), chat.cancelHintText.getText().toString());
		chat.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, at[1] - 100, 0));
		assertEquals(rows, chat.messageList.size());
		File recording = new File(Environment.getExternalStorageDirectory(),
				"GarmeMexCache/image/chat/path/" + him + "/" + file + ".spx");
		assertTrue("the recording is deleted", !recording.exists());

		// Hold, then the system takes the gesture away (a call comes in): no release ever comes.
		AppDriver.waitFor(() -> false, 1);
		long held = SystemClock.uptimeMillis();
		chat.dispatchTouchEvent(MotionEvent.obtain(held, held, MotionEvent.ACTION_DOWN, x, y, 0));
		long later = System.currentTimeMillis() + 1500;
		AppDriver.waitFor(() -> System.currentTimeMillis() > later, 5);
		// ACTION_CANCEL must reset the button and hide the popup without adding a row.
		chat.dispatchTouchEvent(MotionEvent.obtain(held, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, x, y, 0));
		assertEquals("the button is free again", "按住说话", chat.audioButton.getText().toString());
		assertEquals(View.GONE, chat.recordPopupLayout.getVisibility());
		assertEquals(rows, chat.messageList.size());
		// 2 s for an upload that should never happen to show up on the server.
		AppDriver.waitFor(() -> false, 2);
		assertTrue(server.chatTexts(me, him).isEmpty());
	}

	@Test
	public void uncertifiedUserIsAskedToCertifyBeforeSendingACertPhoto() {
		int me = server.uidOf(me(14)), him = server.uidOf(him(14));
		ChatActivity chat = logInAndOpenChat(me(14), him);
		assertTrue(AppDriver.waitFor(() -> chat.dataLoaded, 20));
		int rows = chat.messageList.size();
		chat.findViewById(R.id.more_view).performClick();
		chat.maxGridView.performItemClick(null, 2, 2);
		// Without certification, an InfoDialog offers the way to certify instead of a confirm
		// dialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof com.dallano.garmemex.util.InfoDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		assertTrue("the certification page opens", opened(com.dallano.garmemex.issincere.GetAuthorActivity.class));
		assertEquals(rows, chat.messageList.size());
		assertTrue(server.chatTexts(me, him).isEmpty());
	}

	@Test
	public void chatWithSomeoneIBlockedShowsTheBlockedCard() {
		int me = server.uidOf(me(15)), him = server.uidOf(him(15));
		// The block is in place before the chat opens, so the chat's first load finds it.
		server.block(me, him);
		ChatActivity chat = logInAndOpenChat(me(15), him);
		assertTrue("the chat closes", AppDriver.waitFor(chat::isFinishing, 20));
		assertTrue("the blocked card opens", opened(BlackMemberActivity.class));
	}

	@Test
	public void beingBlockedWhileChattingClosesTheChat() {
		int me = server.uidOf(me(16)), him = server.uidOf(him(16));
		ChatActivity chat = logInAndOpenChat(me(16), him);
		assertTrue(AppDriver.waitFor(() -> chat.dataLoaded, 20));
		// The other side blocks me while the chat is open, and the pushed notice closes it.
		server.block(him, me);
		assertTrue("the chat closes", AppDriver.waitFor(chat::isFinishing, 20));
		assertTrue("the blocked card opens", opened(BlackMemberActivity.class));
	}

	@Test
	public void statusRefreshOnReturnClosesTheChatWhenHeTakesCertifiedUsersOnly() throws Exception {
		int him = server.uidOf(him(17));
		ChatActivity chat = logInAndOpenChat(me(17), him);
		assertTrue(AppDriver.waitFor(() -> chat.dataLoaded, 20));
		// The change is made while the screen is stopped, so only the refresh on return can notice
		// it.
		chatScreen.pause().stop();
		AppDriver.api(AppDriver.apiLogin(him(17), "secret2"), "/v140/user/setpower/", "field", "msg", "value", "1");
		chatScreen.restart().start().resume();
		assertTrue("the chat closes", AppDriver.waitFor(chat::isFinishing, 20));
		assertTrue("the blocked card opens", opened(BlackMemberActivity.class));
	}

	// ---- the way there

	private ChatActivity logInAndOpenChat(String mobile, int other) {
		AppDriver.prepareDevice();
		// Opened as the chat opens it for a visitor (extra type "1").
		Intent toLogin = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("type", "1");
		Activity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		((EditText) login.findViewById(R.id.user_name)).setText(mobile);
		((EditText) login.findViewById(R.id.user_name_password)).setText("secret1");
		login.findViewById(R.id.login).performClick();
		Intent next = AppDriver.nextScreen(20);
		assertNotNull("login opens the main screen", next);
		assertEquals(MainActivityGroup.class.getName(), next.getComponent().getClassName());
		AppDriver.open(next);
		int uid = server.uidOf(mobile);
		// Start requests come in after the main screen opens, so each poll starts whatever has
		// been asked for and then checks the socket and the server's binding.
		assertTrue("the push socket connects and binds the user", AppDriver.waitFor(() -> {
			runServices();
			return PushServer.socketConnected && server.bound(uid);
		}, 20));
		return openChat(other);
	}

	/** The chat as OtherPersonPhotoNew opens it. */
	private ChatActivity openChat(int other) {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		open.putExtra("uid", String.valueOf(other));
		// setup takes the activity through create, start and resume, so the returned screen has
		// begun loading.
		chatScreen = Robolectric.buildActivity(ChatActivity.class, open).setup();
		return chatScreen.get();
	}

	/** Android's part: the services the app asked to start are started (one PushServer, started again on each request). */
	private void runServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent started;
		// Handles every start request queued since the last call. Requests for other services are
		// read and dropped.
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (PushServer.class.getName().equals(started.getComponent().getClassName())) {
				// A single service instance is built. Later requests reach it through
				// startCommand, as repeated startService calls would.
				if (push == null) {
					push = Robolectric.buildService(PushServer.class, started).create();
				}
				// The start id is 1 on every call.
				push.withIntent(started).startCommand(0, 1);
			}
		}
	}

	/** Android's part: the list was flung to its top and has come to rest. */
	private static void scrolledToTop(ChatActivity chat) {
		chat.chatListView.setSelection(0);
		AppDriver.waitFor(() -> true, 1);
		// State 1 is touch-scrolling and state 0 is idle. Going through both makes the list report
		// coming to rest at its top, which triggers the older page.
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(android.widget.AbsListView.class, chat.chatListView,
				"reportScrollStateChange", org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 1));
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(android.widget.AbsListView.class, chat.chatListView,
				"reportScrollStateChange", org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 0));
	}

	/** Whether the app has asked to open that screen (since the last look). */
	private static boolean opened(Class<? extends Activity> screen) {
		Intent next;
		// Reads past started screens until one matches, so screens read here are no longer there
		// for a later call.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
				return true;
			}
		}
		return false;
	}

	/** The shown row of a message. */
	private static View rowView(ChatActivity chat, ChatMessage message) {
		chat.chatListView.setSelection(chat.messageList.indexOf(message));
		AppDriver.waitFor(() -> true, 1);
		// The child index counts from the first visible row. getChildAt gives null if the row was
		// not laid out.
		int at = chat.messageList.indexOf(message) - chat.chatListView.getFirstVisiblePosition();
		return chat.chatListView.getChildAt(at);
	}

	/** The phone's microphone: a 440 Hz tone, handed out at the pace it is spoken. */
	private static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
		private long samples;
		private final long start = System.nanoTime();

		@Override
		public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
			for (int i = 0; i < sizeInShorts; i++, samples++) {
				// A sine of amplitude 8000 out of 32767 at 8000 Hz. One 440 Hz cycle takes about
				// 18.2 samples.
				audioData[offsetInShorts + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * samples / 8000.0));
			}
			// The time the handed-out samples would take to speak. For example, after 16000
			// samples it is start + 2 s, and the read sleeps until then.
			long due = start + samples * 1_000_000_000L / 8000;
			long wait = (due - System.nanoTime()) / 1_000_000;
			if (wait > 0) {
				SystemClock.sleep(wait);
			}
			return sizeInShorts;
		}
	}

	/** A photo as a camera leaves it in the gallery. */
	private static void writeJpeg(File file, int width, int height) throws Exception {
		file.getParentFile().mkdirs();
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				// Red grows with x, green with y, and blue stays at 0x80. For example, at x =
				// width / 2 red is 127.
				image.setRGB(x, y, (x * 255 / width) << 16 | (y * 255 / height) << 8 | 0x80);
			}
		}
		// ImageIO.write returns false when no JPEG writer is found, and the assertion fails then.
		assertTrue(ImageIO.write(image, "jpg", file));
	}

	/** The message rows (mine "1", his "2"), without the loading and "no more" rows. */
	private static List<ChatMessage> rows(ChatActivity chat) {
		List<ChatMessage> list = new ArrayList<>();
		for (ChatMessage m : new ArrayList<>(chat.messageList)) {
			// Other rows, such as loading or "no more" rows, have other directions and are left
			// out.
			if ("1".equals(m.getDirection()) || "2".equals(m.getDirection())) {
				list.add(m);
			}
		}
		return list;
	}

	private static List<String> contents(ChatActivity chat) {
		List<String> list = new ArrayList<>();
		for (ChatMessage m : rows(chat)) {
			list.add(m.getContent());
		}
		return list;
	}

	private static ChatMessage last(ChatActivity chat) {
		// An empty list gives a blank message, so waitFor conditions that call last() do not throw
		// while the list is still loading.
		return chat.messageList.isEmpty() ? new ChatMessage() : chat.messageList.get(chat.messageList.size() - 1);
	}

	// ---- the other account, as its own phone would call the API

	private static byte[] get(String url) throws Exception {
		return new URL(url).openStream().readAllBytes();
	}

	private static String apiUpload(String session, String path, String fileName, byte[] file, String... fields) throws Exception {
		// nanoTime makes the boundary differ between calls.
		String boundary = "----chattest" + System.nanoTime();
		java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
		// fields holds name, value pairs. An odd count makes fields[i + 1] throw.
		for (int i = 0; i < fields.length; i += 2) {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n")
					.getBytes(StandardCharsets.UTF_8));
		}
		// The file part goes under the form name path, with the given file name.
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"path\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(file);
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// The session string from apiLogin goes out unchanged as the Cookie header.
		c.setRequestProperty("Cookie", session);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toByteArray());
		}
		// HttpURLConnection throws from getInputStream on an error status, so a refused upload
		// fails the test here.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
