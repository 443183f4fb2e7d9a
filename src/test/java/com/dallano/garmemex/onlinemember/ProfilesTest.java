/*
 * Checks how other members' profile cards behave for a logged-in man, against backend state built
 * once in startServer. Each of those members stands for one case: photos and a certificate, hello,
 * reported, blocked both ways, certified-only, a deleted photo, and one more, late, who restricts
 * messages after her card is loaded. Tests usually log in, open a card by Intent with a uid and
 * photo id, and wait on the card's private isRight flag before tapping its buttons. The outcome is
 * read from the next started Intent, the latest toast or dialog, and the server's chat records.
 * The big-photo preview is a per-process singleton, so each test closes it, both in finally blocks
 * and again at every login.
 */
package com.dallano.garmemex.onlinemember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dallano.garmemex.bean.AddressInfo;
import com.dallano.garmemex.bean.TimedPayload;
import com.dallano.garmemex.chat.ChatActivity;
import com.dallano.garmemex.comment.PhotoCommentActivity;
import com.dallano.garmemex.issincere.GetAuthorActivity;
import com.dallano.garmemex.issincere.MyAuthorPageActivity;
import com.dallano.garmemex.myzone.MyPhotoManager;
import com.dallano.garmemex.myzone.RestrickActivity;
import com.dallano.garmemex.userdefind.view.InfiniteViewPager;
import com.dallano.garmemex.userdefind.view.FirstBlackUtils;
import com.dallano.garmemex.userdefind.view.SecondBlackUtils;
import com.garmemex.AppDriver;
import com.garmemex.MyApplication;
import com.garmemex.R;
import com.garmemex.backend.Backend;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Other people's profiles as a logged-in man sees them (logged in by the Splash's auto-login): a member's card and
 * photos, the big photo, the "space" tab's next person, say hello, report, and the cards of people blocked, who take
 * messages only from certified members, whose photo is gone or who left.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

	/**
	 * WANDERER uses the space tab. Everything else here is seen as VIEWER.
	 */
	private static final String VIEWER = "13900020001", WANDERER = "13900020010", PASSWORD = "secret1";
	private static Backend server;
	/**
	 * Member uids, set once in startServer and each used by one case.
	 */
	private static int viewer, wanderer, her, hello, late, reported, blocked, blocker, picky, gone;
	private static List<Integer> herPhotos;

	@BeforeClass
	public static void startServer() throws IOException {
		server = AppDriver.server();
		viewer = server.register(VIEWER, PASSWORD, "阿强", "1");
		wanderer = server.register(WANDERER, PASSWORD, "阿明", "1");
		her = server.register("13900020002", "secret2", "小红", "0");
		server.addPhoto(her, "海边");
		server.addPhoto(her, "山顶");
		herPhotos = server.photoIds(her);
		// Two added photos plus the one from registration make her three photos. One comment from
		// another member sits on the first one.
		server.comment(server.register("13900020009", "secret9", "路人", "1"), herPhotos.get(0), "真好看");
		// Her accepted certification makes her card show the certified-member label.
		server.reviewCert(her, true);
		hello = server.register("13900020003", "secret3", "小兰", "0");
		late = server.register("13900020012", "secret12", "小雪", "0");
		reported = server.register("13900020004", "secret4", "小芳", "0");
		// This earlier message means viewer and reported have already talked, so her card's
		// message button opens the chat directly.
		server.sendMessage(reported, viewer, "你好");
		blocked = server.register("13900020005", "secret5", "小丽", "0");
		server.block(viewer, blocked);
		blocker = server.register("13900020006", "secret6", "小静", "0");
		// The two block calls go in opposite directions: the viewer blocked one member, and
		// another member blocked the viewer.
		server.block(blocker, viewer);
		picky = server.register("13900020007", "secret7", "小雅", "0");
		// She lets only certified members message or comment her, as her own settings screen sets it.
		String cookie = AppDriver.apiLogin("13900020007", "secret7");
		// Both settings are set through the API with her own login cookie, for messages (msg) and
		// comments (cmt).
		AppDriver.api(cookie, "/v140/user/setpower/", "field", "msg", "value", "1");
		AppDriver.api(cookie, "/v140/user/setpower/", "field", "cmt", "value", "1");
		gone = server.register("13900020008", "secret8", "小玉", "0");
		server.addPhoto(gone, "旧照");
	}

	@Test
	public void memberCardAndPhotosFromTheServer() {
		login();
		OtherPersonPhotoNew card = card(her, "0");
		String texts = AppDriver.texts(card);
		assertTrue(texts, texts.contains("小红"));
		assertTrue(texts, texts.matches(".*女  \\|  \\d+岁  \\|  170cm  \\|  本科 \\| 北京 东城  \\|  职业:.*"));
		assertTrue(texts, texts.contains(card.getString(R.string.author_member)));
		assertEquals(herPhotos, photoIds(card.photoList));
		// The first photo, made at registration, has no description, so only the counter and its
		// two spaces show.
		assertEquals("(1/3)  ", card.descriptionView.getText().toString());
		// The one comment made in startServer.
		assertEquals("1", card.commentCountText.getText().toString());

		// The big photo: a tap on the loaded page opens the preview, without the save button; the back key closes it.
		loadedPage(card, R.id.otherPhoto, R.id.image).performClick();
		ImagePreviewManager preview = ImagePreviewManager.getInstance();
		try {
			assertTrue(preview.isShowing());
			assertEquals(View.GONE, preview.popupWindow.getContentView().findViewById(R.id.my_image_id).getVisibility());
			// The back key goes to the card, which must close the preview.
			card.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertFalse(preview.isShowing());
		} finally {
			preview.dismiss();
		}

		// The comments of the photo shown, then her certification card.
		card.findViewById(R.id.photo_photo_pinglun_ll).performClick();
		Intent comments = AppDriver.nextScreen(2);
		assertEquals(PhotoCommentActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals(String.valueOf(her), comments.getStringExtra("sid"));
		// The first photo has a comment, so the comments entry opens the comment list for that
		// photo.
		assertEquals(String.valueOf(herPhotos.get(0)), comments.getStringExtra("photoid"));
		// The next page: its description and counter, and writing the first comment on that photo.
		((InfiniteViewPager) card.findViewById(R.id.otherPhoto)).setCurrentItem(1);
		// The second page shows the counter and the description 山顶 given when the photo was added.
		assertEquals("(2/3)  山顶", card.descriptionView.getText().toString());
		ViewGroup pager = (ViewGroup) card.findViewById(R.id.otherPhoto);
		// A page takes taps only after its image has loaded, and that is when it gets a click
		// listener. All built pages are awaited before the tap.
		assertTrue("every page built, the one shown among them, loads its photo", AppDriver.waitFor(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				if (!pager.getChildAt(i).findViewById(R.id.image).hasOnClickListeners()) {
					return false;
				}
			}
			return true;
		}, 20));
		// This photo has no comments, so the entry shows the prompt to write the first one and
		// opens the writer instead of the list.
		assertEquals(card.getString(R.string.photo_q_s_f), card.commentCountText.getText().toString());
		card.findViewById(R.id.photo_photo_pinglun_ll).performClick();
		Intent write = AppDriver.nextScreen(2);
		assertEquals(CommentSendActivity.class.getName(), write.getComponent().getClassName());
		assertEquals(Arrays.asList(String.valueOf(her), String.valueOf(herPhotos.get(1)), String.valueOf(viewer), "OtherPersonPhoto"),
				write.getStringArrayListExtra("data"));
		// The qtrz view opens her certification page for her uid.
		card.findViewById(R.id.qtrz).performClick();
		Intent cert = AppDriver.nextScreen(2);
		assertEquals(MyAuthorPageActivity.class.getName(), cert.getComponent().getClassName());
		assertEquals(String.valueOf(her), cert.getStringExtra("uid"));
	}

	@Test
	public void ownBigPhotoIsSavedToTheGallery() {
		// The image loader is one per process and, in this JVM, still keeps an earlier test's storage folder: start it
		// on this test's storage as a fresh process does.
		MyApplication application = (MyApplication) RuntimeEnvironment.getApplication();
		ImageLoader.getInstance().destroy();
		application.initImageLoader(application, new File(Environment.getExternalStorageDirectory(), "GarmeMexCache/list"));
		Activity main = login();
		// The third tab hosts the row that opens the user's own photos.
		main.findViewById(R.id.relative_third).performClick();
		tab(main).findViewById(R.id.myphoto_relative).performClick();
		Intent open = AppDriver.nextScreen(5);
		assertEquals(MyPhotoManager.class.getName(), open.getComponent().getClassName());
		MyPhotoManager photos = AppDriver.open(open);
		loadedPage(photos, R.id.photo_album, R.id.photoView).performClick();
		ImagePreviewManager preview = ImagePreviewManager.getInstance();
		try {
			assertTrue(preview.isShowing());
			View save = preview.popupWindow.getContentView().findViewById(R.id.my_image_id);
			assertEquals(View.VISIBLE, save.getVisibility());
			String url = ReflectionHelpers.<List<?>>getField(photos, "photoUrls").get(0).toString();
			// The expected file is named with the Md5FileNameGenerator hash of the photo URL plus
			// .jpg, inside GarmeMexCache/单身在线.
			File saved = new File(Environment.getExternalStorageDirectory(),
					"GarmeMexCache/单身在线/" + new Md5FileNameGenerator().generate(url) + ".jpg");
			// The file must not exist beforehand, so its non-zero length afterwards proves this
			// click wrote it.
			assertFalse(saved.exists());
			save.performClick();
			assertEquals(photos.getString(R.string.save_pict), toastText());
			assertTrue(saved.length() > 0);
		} finally {
			preview.dismiss();
		}
	}

	@Test
	public void spaceTabShowsTheNextPersonPreloadsTheOneAfterAndPromptsBadges() throws Exception {
		Activity main = login(WANDERER);
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// The member tab fetches the space tab's first person ahead.
		assertTrue(AppDriver.waitFor(() -> app.getTempList().size() == 1, 20));
		// The prefetched person's uid is the "sid" field of the single entry's JSON payload.
		String ahead = ((TimedPayload) app.getTempList().get(0)).getPayload().getString("sid");
		main.findViewById(R.id.relative_four).performClick();
		OtherPersonPhoto space = (OtherPersonPhoto) tab(main);
		assertTrue(AppDriver.waitFor(() -> ReflectionHelpers.<Boolean>getField(space, "dataLoaded"), 20));
		String first = ReflectionHelpers.getField(space, "targetUid");
		// The tab shows exactly the person the member tab fetched ahead.
		assertEquals(ahead, first);
		assertEquals(server.photoIds(Integer.parseInt(first)), photoIds(space.photoList));
		assertFalse(((TextView) space.findViewById(R.id.nickname_temps)).getText().toString().isEmpty());
		// The next person is fetched while this one is shown.
		assertTrue(AppDriver.waitFor(() -> app.getTempList().size() == 1, 20));
		String next = ((TimedPayload) app.getTempList().get(0)).getPayload().getString("sid");
		assertNotEquals(first, next);
		View chatBadge = main.findViewById(R.id.sendcode_base_image_view_new);
		assertEquals(View.GONE, chatBadge.getVisibility());

		// A message arrives meanwhile: the next person's prompt request lights the chat tab's badge.
		server.sendMessage(her, wanderer, "在吗");
		// The condition never holds, so this call simply lets its whole limit of 1 pass, giving
		// the message time to be stored.
		AppDriver.waitFor(() -> false, 1);
		main.findViewById(R.id.relative_four).performClick();
		// A second tap on the tab moves to the prefetched next person.
		assertTrue(AppDriver.waitFor(() -> next.equals(ReflectionHelpers.getField(space, "targetUid")), 5));
		assertEquals(server.photoIds(Integer.parseInt(next)), photoIds(space.photoList));
		assertTrue(AppDriver.waitFor(() -> chatBadge.getVisibility() == View.VISIBLE, 10));

		// Back goes to the person seen before.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(AppDriver.waitFor(() -> first.equals(ReflectionHelpers.getField(space, "targetUid")), 5));
		assertEquals(server.photoIds(Integer.parseInt(first)), photoIds(space.photoList));

		// Its report and comment entries act on the person and photo shown.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		space.findViewById(R.id.jubao).performClick();
		Intent report = AppDriver.nextScreen(2);
		assertEquals(SecondBlackUtils.class.getName(), report.getComponent().getClassName());
		assertEquals(first, report.getStringExtra("malili"));
		space.findViewById(R.id.photo_photo_pinglun_ll).performClick();
		Intent comment = AppDriver.nextScreen(2);
		String photo = space.photoList.get(0).getAddress();
		// The test follows the same split as the member card: the comment writer when this field
		// is 0, the comment list otherwise.
		if (space.photoList.get(0).getDistance() == 0) {
			assertEquals(CommentSendActivity.class.getName(), comment.getComponent().getClassName());
			assertEquals(Arrays.asList(first, photo, String.valueOf(wanderer), "OtherPersonPhoto"),
					comment.getStringArrayListExtra("data"));
		} else {
			assertEquals(PhotoCommentActivity.class.getName(), comment.getComponent().getClassName());
			assertEquals(first, comment.getStringExtra("sid"));
			assertEquals(photo, comment.getStringExtra("photoid"));
		}
	}

	@Test
	public void sayHelloOnceThenChat() throws IOException {
		login();
		OtherPersonPhotoNew card = card(hello, "0");
		card.findViewById(R.id.other_person_siliao).performClick();
		assertTrue(AppDriver.waitFor(() -> !server.chatTexts(viewer, hello).isEmpty(), 10));
		// The hello is stored as the viewer's uid, a colon, and 你好.
		assertEquals(Arrays.asList(viewer + ":你好"), server.chatTexts(viewer, hello));
		AppDriver.waitFor(() -> false, 1);
		assertEquals(card.getString(R.string.request_send_succes), toastText());
		// The first tap only sends the hello and opens no screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// A second tap sends nothing more.
		card.findViewById(R.id.other_person_siliao).performClick();
		AppDriver.waitFor(() -> false, 1);
		// The server still holds one message after the second tap.
		assertEquals(1, server.chatTexts(viewer, hello).size());

		// Once they have talked, the card opens the chat itself.
		OtherPersonPhotoNew again = card(hello, "0");
		again.findViewById(R.id.other_person_siliao).performClick();
		Intent chat = AppDriver.nextScreen(2);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(String.valueOf(hello), chat.getStringExtra("uid"));

		// She takes messages only from certified members since her card was loaded: the server refuses the hello
		// (-11) and the viewer is asked to certify.
		OtherPersonPhotoNew other = card(late, "0");
		String cookie = AppDriver.apiLogin("13900020012", "secret12");
		AppDriver.api(cookie, "/v140/user/setpower/", "field", "msg", "value", "1");
		other.findViewById(R.id.other_person_siliao).performClick();
		assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null, 10));
		// The refusal ends in the certify dialog, and no message reaches her.
		assertEquals(other.getString(R.string.comment_msg_title), dialogTitle());
		assertTrue(server.chatTexts(viewer, late).isEmpty());
	}

	@Test
	public void reportWithAReasonFromTheLoginListOnlyOnce() {
		login();
		OtherPersonPhotoNew card = card(reported, "0");
		card.findViewById(R.id.jubao).performClick();
		Intent open = AppDriver.nextScreen(2);
		assertEquals(SecondBlackUtils.class.getName(), open.getComponent().getClassName());
		SecondBlackUtils report = AppDriver.open(open);
		Button second = (Button) report.findViewById(R.id.text2);
		// The second reason button is checked by its label before it is tapped, so the reason sent
		// is known.
		assertEquals("广告骚扰", second.getText().toString());
		second.performClick();
		// Reporting asks for confirmation, and the report is sent only after the positive button.
		confirm();
		assertTrue(AppDriver.waitFor(report::isFinishing, 10));
		assertEquals("举报已提交", toastText());

		// Again from the chat's menu: its report entry leads to the same reasons, and the server tells that this member was reported already.
		card.findViewById(R.id.other_person_siliao).performClick();
		ChatActivity chat = AppDriver.open(AppDriver.nextScreen(2));
		// The chat's menu is a private grid, read by reflection. Item 3 is the entry that starts
		// the report choice screen for a result.
		AdapterView<?> menu = ReflectionHelpers.getField(chat, "maxGridView");
		menu.performItemClick(null, 3, 3);
		Intent first = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(FirstBlackUtils.class.getName(), first.getComponent().getClassName());
		FirstBlackUtils choice = AppDriver.open(first);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		choice.findViewById(R.id.camer_utils).performClick();
		// Choosing the report option closes the choice screen and starts the reason list for the
		// same member.
		assertTrue(choice.isFinishing());
		Intent again = AppDriver.nextScreen(2);
		assertEquals(String.valueOf(reported), again.getStringExtra("malili"));
		SecondBlackUtils twice = AppDriver.open(again);
		twice.findViewById(R.id.text1).performClick();
		confirm();
		assertTrue(AppDriver.waitFor(twice::isFinishing, 10));
		// The server answers that this member was already reported, and the app shows its own
		// message for that.
		assertEquals(twice.getString(R.string.second_black_utils_jubao_more), toastText());
	}

	@Test
	public void blockedCardsRefuseChatAndComment() {
		login();
		// I blocked her.
		OtherPersonPhotoNew card = card(blocked, "0");
		card.findViewById(R.id.other_person_siliao).performClick();
		// When the viewer blocked her, both message and comment give the comment_black toast.
		assertEquals(card.getString(R.string.comment_black), toastText());
		card.findViewById(R.id.send_photo_photo_pinglun).performClick();
		assertEquals(card.getString(R.string.comment_black), toastText());
		// She blocked me.
		OtherPersonPhotoNew other = card(blocker, "0");
		other.findViewById(R.id.other_person_siliao).performClick();
		// When she blocked the viewer, both give the differently named comment_blakced toast.
		assertEquals(other.getString(R.string.comment_blakced), toastText());
		other.findViewById(R.id.send_photo_photo_pinglun).performClick();
		assertEquals(other.getString(R.string.comment_blakced), toastText());
		AppDriver.waitFor(() -> false, 1);
		// None of the four taps opened a screen or stored a message.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(server.chatTexts(viewer, blocked).isEmpty());
		assertTrue(server.chatTexts(viewer, blocker).isEmpty());
	}

	@Test
	public void certifiedOnlyMemberAsksAnUncertifiedViewerToCertify() {
		login();
		OtherPersonPhotoNew card = card(picky, "0");
		card.findViewById(R.id.other_person_siliao).performClick();
		// Messaging a certified-only member shows one dialog title, and commenting shows another.
		assertEquals(card.getString(R.string.comment_msg_title), dialogTitle());
		ShadowDialog.getLatestDialog().dismiss();
		card.findViewById(R.id.send_photo_photo_pinglun).performClick();
		assertEquals(card.getString(R.string.comment_author_title), dialogTitle());
		AppDriver.waitFor(() -> false, 1);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(server.chatTexts(viewer, picky).isEmpty());
		// The dialog's button leads to certification.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
		Intent next = AppDriver.nextScreen(2);
		assertEquals(GetAuthorActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void deletedPhotoOpensTheBlackCardAndItLeadsBackToHerPhotos() throws Exception {
		int deleted = server.addPhoto(gone, "删掉的");
		String cookie = AppDriver.apiLogin("13900020008", "secret8");
		// The photo is deleted through the API with her cookie, and the answer's isfalse field
		// must read 0.
		assertEquals(0, new JSONObject(AppDriver.api(cookie, "/v140/photo/del/", "photoid", String.valueOf(deleted))).getInt("isfalse"));
		login();
		// Opened from a comment on that photo, as the comment lists open it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherPersonPhotoNew.class);
		intent.putExtra("photoid", String.valueOf(deleted));
		intent.putExtra("uid", String.valueOf(gone));
		// This extra marks the card as opened from a comment on a photo that may be gone.
		intent.putExtra("flaggotophotodel", 1);
		OtherPersonPhotoNew card = AppDriver.open(intent);
		// The card itself forwards to the black card and finishes.
		Intent next = AppDriver.nextScreen(20);
		assertEquals(BlackMemberActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(card.isFinishing());
		BlackMemberActivity black = AppDriver.open(next);
		String texts = AppDriver.texts(black);
		assertTrue(texts, texts.contains(black.getString(R.string.photo_delete)));
		assertTrue(texts, texts.contains("小玉"));
		black.findViewById(R.id.look_photo).performClick();
		Intent photos = AppDriver.nextScreen(2);
		assertEquals(OtherPersonPhotoNew.class.getName(), photos.getComponent().getClassName());
		assertEquals(String.valueOf(gone), photos.getStringExtra("uid"));
		// The black card reopens her photos with photo id "0" instead of the deleted one.
		assertEquals("0", photos.getStringExtra("photoid"));
		assertTrue(black.isFinishing());
	}

	@Test
	public void cardOfACancelledAccountShowsTheLoggedOutNotice() throws Exception {
		int left = server.register("13900020013", "secret13", "小月", "0");
		login();
		// She cancels her account, as her own cancel screen does it.
		String cookie = AppDriver.apiLogin("13900020013", "secret13");
		// The content of the checkmobile answer, asked with type "2", is the code that the cancel
		// call then needs.
		String code = new JSONObject(AppDriver.api(cookie, "/v140/index/checkmobile/", "mobile", "13900020013", "type", "2")).getString("content");
		assertEquals(0, new JSONObject(AppDriver.api(cookie, "/v140/user/cancel", "code", code)).getInt("isfalse"));

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherPersonPhotoNew.class);
		intent.putExtra("photoid", "0");
		intent.putExtra("uid", String.valueOf(left));
		OtherPersonPhotoNew card = AppDriver.open(intent);
		Intent next = AppDriver.nextScreen(10);
		// A cancelled account's card forwards to the restriction notice and finishes.
		assertEquals(RestrickActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(card.isFinishing());
		RestrickActivity notice = AppDriver.open(next);
		assertTrue(AppDriver.texts(notice), AppDriver.texts(notice).contains(notice.getString(R.string.user_login_out)));
	}

	// ---- helpers

	/** Logs in as the program does at start: Splash's auto-login with the prefs LoginActivity writes. */
	private static Activity login() {
		return login(VIEWER);
	}

	private static Activity login(String mobile) {
		// The big-photo popup is one per process: one an earlier test left open would take this test's back key.
		ImagePreviewManager.getInstance().dismiss();
		Activity main = AppDriver.logIn(mobile, PASSWORD);
		// Start-up launches screens of its own. Clearing them lets nextScreen in the tests see
		// only what their taps start.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return main;
	}

	private static Activity tab(Activity main) {
		return ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
	}

	/** A member's card opened as the member lists open it, once loaded from the server. */
	private static OtherPersonPhotoNew card(int uid, String photoId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherPersonPhotoNew.class);
		intent.putExtra("photoid", photoId);
		intent.putExtra("uid", String.valueOf(uid));
		OtherPersonPhotoNew card = AppDriver.open(intent);
		// The card sets its private isRight flag once the server's data is in. Before that, taps
		// on its buttons would test nothing.
		assertTrue(AppDriver.waitFor(() -> ReflectionHelpers.<Boolean>getField(card, "isRight"), 20));
		return card;
	}

	/** The pager's page whose photo has loaded (it then takes taps). */
	private static View loadedPage(Activity screen, int pagerId, int imageId) {
		ViewGroup pager = (ViewGroup) screen.findViewById(pagerId);
		// A one-element array lets the lambda hand back the view it finds.
		View[] found = new View[1];
		assertTrue(AppDriver.waitFor(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				View image = pager.getChildAt(i).findViewById(imageId);
				// Children without this image id are skipped. The first image with a click
				// listener is the loaded one.
				if (image != null && image.hasOnClickListeners()) {
					found[0] = image;
					return true;
				}
			}
			return false;
		}, 20));
		return found[0];
	}

	private static List<Integer> photoIds(List<AddressInfo> photos) {
		List<Integer> ids = new ArrayList<>();
		for (AddressInfo p : photos) {
			// AddressInfo keeps each photo's id in its address field, as a string.
			ids.add(Integer.parseInt(p.getAddress()));
		}
		return ids;
	}

	private static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		assertNotNull("a toast", toast);
		String text = ShadowToast.getTextOfLatestToast();
		if (text == null && toast.getView() != null) {
			// A toast built from a custom view has no plain text, so the first TextView found
			// depth-first in its view is used.
			text = firstText(toast.getView());
		}
		return text;
	}

	private static String firstText(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String t = firstText(((ViewGroup) v).getChildAt(i));
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	private static String dialogTitle() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("a dialog", dialog);
		assertTrue(dialog.isShowing());
		// The app's dialogs put their title in the flower_title view.
		return ((TextView) dialog.findViewById(R.id.flower_title)).getText().toString();
	}

	private static void confirm() {
		// The confirm step expects an AlertDialog. Any other latest dialog fails here with a cast
		// error.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull("a confirm dialog", dialog);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

}
