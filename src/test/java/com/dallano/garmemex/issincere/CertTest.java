/*
 * Drives the certification flows against a backend started once per class: the cert web page and
 * its "Garmemex" JavaScript bridge, the certification card with photo uploads and review states,
 * an upload on an expired session, the certifier QQ page, the agreement page and a cert card sent
 * in chat. Six accounts are registered once, and one of them is certified at the start so it can
 * send its card. Tests change review state on the backend and then pause and resume the card, so
 * that the resume brings the new state to the screen. Other test classes reuse the public login
 * and settings helpers to reach a logged-in tab group.
 */
package com.dallano.garmemex.issincere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garmemex.AppDriver;
import com.garmemex.LoginActivity;
import com.garmemex.MainActivityGroup;
import com.garmemex.R;
import com.garmemex.SplashActivity;
import com.garmemex.backend.Backend;
import com.dallano.garmemex.bean.ChatMessage;
import com.dallano.garmemex.chat.ChatActivity;
import com.dallano.garmemex.myzone.AlertAuthorPhoto;
import com.dallano.garmemex.myzone.AuthorXieYi;
import com.dallano.garmemex.userdefind.view.UploadFaceDialog;
import com.dallano.garmemex.util.ActionClickSpan;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Certification: the certification page on htmlurl and its JavaScript bridge, the certification card, a new cert
 * photo and the certifier's QQ page.
 */
@RunWith(RobolectricTestRunner.class)
public class CertTest {

	private static Backend server;
	/**
	 * Uids used to build expected URLs, to check the uid extra and to change review state.
	 */
	private static int uploader, bridgeUser, qqUser;

	@BeforeClass
	public static void startServer() {
		server = AppDriver.server();
		uploader = server.register("13900070201", "secret1", "小雪", "0");
		bridgeUser = server.register("13900070202", "secret2", "小雨", "0");
		qqUser = server.register("13900070203", "secret3", "小云", "0");
		// Certified up front so the chat test's sender already holds a cert when it sends its
		// card.
		server.reviewCert(server.register("13900070204", "secret4", "阿杰", "1"), true);
		server.register("13900070205", "secret5", "小月", "0");
		server.register("13900070206", "secret6", "小星", "0");
	}

	@Before
	public void device() {
		AppDriver.prepareDevice();
	}

	/**
	 * Logs in as a person does: the launcher opens the tab group, the "myself" tab asks for a login, the login
	 * screen sends mobile and password and hands back to the tab group. Returns the tab group.
	 */
	public static ActivityController<MainActivityGroup> login(String mobile, String password) {
		// The splash is set up fresh each time and is expected to start the tab group within 20
		// wait units.
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent next = AppDriver.nextScreen(20);
		assertNotNull("the splash opens the tab group", next);
		ActivityController<MainActivityGroup> main = Robolectric.buildActivity(MainActivityGroup.class, next).setup();
		// The third tab is the one that asks for a login when no one is logged in.
		main.get().findViewById(R.id.relative_third).performClick();
		Intent toLogin = AppDriver.nextScreen(10);
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		Activity login = AppDriver.open(toLogin);
		((EditText) login.findViewById(R.id.user_name)).setText(mobile);
		((EditText) login.findViewById(R.id.user_name_password)).setText(password);
		login.findViewById(R.id.login).performClick();
		assertTrue("the login finishes", AppDriver.waitFor(login::isFinishing, 20));
		// The login may start the tab group again; if it does, a new controller is built from that
		// intent, otherwise the first one is returned.
		Intent back = AppDriver.nextScreen(2);
		if (back != null && MainActivityGroup.class.getName().equals(back.getComponent().getClassName())) {
			main = Robolectric.buildActivity(MainActivityGroup.class, back).setup();
		}
		return main;
	}

	/** The "myself" tab (settings) of a logged-in tab group. */
	public static Activity settings(Activity main) {
		main.findViewById(R.id.relative_third).performClick();
		// The tab content lives in the ActivityGroup's local activity manager, so the settings
		// screen is its current activity, checked by class name.
		Activity settings = ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
		assertEquals("com.dallano.garmemex.setting.SettingActivity", settings.getClass().getName());
		return settings;
	}

	/** Settings' "我要认证" row: the certification page. */
	private static GetAuthorActivity certPage(Activity settings) {
		settings.findViewById(R.id.woyao_renzheng).performClick();
		Intent toPage = AppDriver.nextScreen(5);
		assertEquals(GetAuthorActivity.class.getName(), toPage.getComponent().getClassName());
		return AppDriver.open(toPage);
	}

	private static JavaScriptObject bridge(GetAuthorActivity page) {
		// Looks up the bridge object by the name the page's JavaScript uses.
		return (JavaScriptObject) shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("Garmemex");
	}

	private static String lastUrl(GetAuthorActivity page) {
		return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void aNewCertPhotoGoesUpAndTheCardFollowsItsReview() throws IOException {
		Activity main = login("13900070201", "secret1").get();
		GetAuthorActivity page = certPage(settings(main));
		String htmlurl = server.baseUrl() + "/cert/html/?uid=" + uploader + "&t=";
		// Quoting htmlurl makes its "?" and "." match literally, so only digits may follow it,
		// e.g. ".../cert/html/?uid=7&t=1700" matches while a URL with anything after the digits
		// does not.
		assertTrue("the page is htmlurl plus the time: " + lastUrl(page), lastUrl(page).matches(
				java.util.regex.Pattern.quote(htmlurl) + "\\d+"));

		// the page, once its form is done, sends the user on to the certification card
		bridge(page).goAuthenticationSuccessPage();
		assertTrue(page.isFinishing());
		Intent toCard = AppDriver.nextScreen(5);
		assertEquals(MyAuthorPageActivity.class.getName(), toCard.getComponent().getClassName());
		assertEquals(String.valueOf(uploader), toCard.getStringExtra("uid"));
		ActivityController<MyAuthorPageActivity> cardController = Robolectric.buildActivity(MyAuthorPageActivity.class, toCard).setup();
		MyAuthorPageActivity card = cardController.get();
		// A fresh account has no cert photo, so the card toasts a failure; it was registered with
		// "0", and the card shows it as 女.
		assertTrue("no cert photo yet", AppDriver.waitFor(() -> "获取认证照失败".equals(ShadowToast.getTextOfLatestToast()), 20));
		assertEquals("我的认证", ((TextView) card.findViewById(R.id.tab_title)).getText().toString());
		assertEquals("女", ((TextView) card.findViewById(R.id.temp_author_sex)).getText().toString());

		Intent toUpload = newCertPhoto(card);
		Activity upload = AppDriver.open(toUpload);
		assertTrue("the upload ends", AppDriver.waitFor(upload::isFinishing, 20));
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

		// back on the card: the new photo is shown, under review
		ImageView photo = card.findViewById(R.id.author_my_photo);
		// Toast count before the reloads, so "no error" means no toast appeared since.
		int toasts = ShadowToast.shownToastCount();
		// Pausing and resuming the card makes it load again and show the uploaded photo.
		cardController.pause().resume();
		// isBitmap rejects bitmaps made from a resource, so a placeholder image does not pass; the
		// progress view must also be hidden.
		assertTrue("the new photo is shown", AppDriver.waitFor(() -> isBitmap(photo) && !loading(card), 20));
		assertEquals("no error", toasts, ShadowToast.shownToastCount());
		TextView review = card.findViewById(R.id.author_isdisplay);
		assertEquals(View.VISIBLE, review.getVisibility());
		assertEquals("新上传的认证照正在审核中，请耐心等待", review.getText().toString());

		// the reviewer approves it: the card drops the notice
		server.reviewCert(uploader, true);
		cardController.pause().resume();
		assertTrue("the approval shows", AppDriver.waitFor(() -> review.getVisibility() == View.GONE, 20));
		assertTrue(AppDriver.waitFor(() -> !loading(card), 20));
		assertEquals("no error", toasts, ShadowToast.shownToastCount());

		// a newer photo goes up and the reviewer rejects it: the card says so
		Activity second = AppDriver.open(newCertPhoto(card));
		assertTrue("the upload ends", AppDriver.waitFor(second::isFinishing, 20));
		server.reviewCert(uploader, false);
		cardController.pause().resume();
		assertTrue("the rejection shows", AppDriver.waitFor(() -> "新上传的认证照未通过审核".equals(review.getText().toString()), 20));
		assertEquals(View.VISIBLE, review.getVisibility());
	}

	/** 修改认证照 → "from the album" → the gallery hands back a photo: the upload screen the card starts. */
	private static Intent newCertPhoto(Activity card) throws IOException {
		// Walks the photo chooser: the card starts UploadFaceDialog for a result, its camer_utils
		// button picks the album, the result is relayed to the card, the card asks for
		// ACTION_GET_CONTENT, the gallery answer carries a file URI, and the card then starts
		// AlertAuthorPhoto.
		card.findViewById(R.id.alert_photoee_button).performClick();
		ShadowActivity.IntentForResult toChooser = shadowOf(card).getNextStartedActivityForResult();
		assertEquals(UploadFaceDialog.class.getName(), toChooser.intent.getComponent().getClassName());
		Activity chooser = AppDriver.open(toChooser.intent);
		chooser.findViewById(R.id.camer_utils).performClick();
		// Results are not passed between separately built activities, so the chooser's result code
		// and intent are handed to the card here.
		shadowOf(card).receiveResult(toChooser.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		ShadowActivity.IntentForResult toGallery = shadowOf(card).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, toGallery.intent.getAction());
		// RESULT_OK with the URI of a JPEG written by photo().
		shadowOf(card).receiveResult(toGallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
		Intent toUpload = AppDriver.nextScreen(5);
		assertEquals(AlertAuthorPhoto.class.getName(), toUpload.getComponent().getClassName());
		return toUpload;
	}

	@Test
	public void anUploadOnAnExpiredSessionAsksForTheLogin() throws IOException {
		Activity main = login("13900070206", "secret6").get();
		bridge(certPage(settings(main))).goAuthenticationSuccessPage();
		Activity card = AppDriver.open(AppDriver.nextScreen(5));
		assertTrue(AppDriver.waitFor(() -> !loading(card), 20));
		Intent toUpload = newCertPhoto(card);
		// Sessions expire after the upload intent is built but before the upload screen opens, so
		// the upload itself meets the expired session.
		server.expireSessions(server.uidOf("13900070206"));
		Activity upload = AppDriver.open(toUpload);
		Intent toLogin = AppDriver.nextScreen(20);
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		// The login is opened with type "1", and the upload screen stays open holding the photo.
		assertEquals("1", toLogin.getStringExtra("type"));
		assertTrue("the photo waits on its screen", !upload.isFinishing());

		// after the login, the upload button sends the waiting photo
		Activity login = AppDriver.open(toLogin);
		((EditText) login.findViewById(R.id.user_name)).setText("13900070206");
		((EditText) login.findViewById(R.id.user_name_password)).setText("secret6");
		login.findViewById(R.id.login).performClick();
		assertTrue("the login finishes", AppDriver.waitFor(login::isFinishing, 20));
		// After the new login, ctrl_right sends the photo that was kept on the screen.
		upload.findViewById(R.id.ctrl_right).performClick();
		assertTrue("the photo is sent", AppDriver.waitFor(() -> ShadowToast.showedToast("上传成功"), 20));
		// Checked right after the toast, with no wait: the screen is expected to be finishing once
		// the success toast is shown.
		assertTrue("the upload ends", upload.isFinishing());
	}

	@Test
	public void theCertPageBridgeServesThePage() {
		Activity main = login("13900070202", "secret2").get();
		Activity settings = settings(main);
		GetAuthorActivity page = certPage(settings);
		JavaScriptObject js = bridge(page);

		// apkInstall answers "1" for a package that is installed, such as the app's own, and "0"
		// for one that is not.
		assertEquals("1", js.apkInstall(RuntimeEnvironment.getApplication().getPackageName()));
		assertEquals("0", js.apkInstall("com.example.absent"));

		String again = server.baseUrl() + "/cert/html/?step=2&t=";
		// reloadurl loads the given URL with something appended, so the loaded URL starts with it
		// and is longer.
		js.reloadurl(again);
		assertTrue(lastUrl(page), lastUrl(page).startsWith(again) && lastUrl(page).length() > again.length());

		// callPhone starts an ACTION_CALL intent with a tel: URI of the number.
		js.callPhone("4000000000");
		Intent call = AppDriver.nextScreen(2);
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel:4000000000", call.getDataString());

		// the user follows a link to another site: its page gets nothing from the bridge; back on the app's page it works
		WebView web = page.findViewById(R.id.webview);
		// A page start on another site is fed to the WebViewClient; the bridge call after it is
		// expected to start nothing within 1 wait unit.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://elsewhere.example/", null);
		js.callPhone("4000000000");
		assertEquals(null, AppDriver.nextScreen(1));
		// Feeding the app's last URL back as a page start makes the bridge serve the page again
		// for the calls below.
		shadowOf(web).getWebViewClient().onPageStarted(web, lastUrl(page), null);

		// goLogin opens the login with type "1" and finishes the cert page.
		js.goLogin();
		Intent toLogin = AppDriver.nextScreen(2);
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		assertEquals("1", toLogin.getStringExtra("type"));
		assertTrue(page.isFinishing());

		// A second cert page from the same settings screen, to check that close finishes it.
		GetAuthorActivity second = certPage(settings);
		bridge(second).close();
		assertTrue(second.isFinishing());
	}

	@Test
	public void theCertifierQqPageFollowsTheCertState() {
		// The login only provides a session for the page's requests.
		login("13900070203", "secret3");
		// nothing in the built app opens this page: it is opened as its openers in the left-out native form did
		ActivityController<AuthormemberQuality> controller = Robolectric.buildActivity(AuthormemberQuality.class).setup();
		AuthormemberQuality qq = controller.get();
		View addQq = qq.findViewById(R.id.addQQFriend);
		// The add-QQ button becomes visible once the page has filled from the server, with the
		// hint view left hidden.
		assertTrue("the page fills", AppDriver.waitFor(() -> addQq.getVisibility() == View.VISIBLE, 20));
		assertEquals(View.GONE, qq.findViewById(R.id.hint_qq_view).getVisibility());
		assertTrue(((TextView) qq.findViewById(R.id.textview_top)).getText().toString().contains("认证员QQ为好友"));

		// the QQ chat with the certifier (stand-in: no QQ here); on the way back the page asks again
		addQq.performClick();
		server.reviewCert(qqUser, true);
		controller.pause().resume();
		assertTrue("certified: on to the card", AppDriver.waitFor(qq::isFinishing, 20));
		Intent toCard = AppDriver.nextScreen(2);
		assertEquals(MyAuthorPageActivity.class.getName(), toCard.getComponent().getClassName());
		assertEquals(String.valueOf(qqUser), toCard.getStringExtra("uid"));
	}

	@Test
	public void theAgreementComesFromTheServerAndAgreeingClosesIt() {
		// opened only by the left-out native form; opened here as it opened it
		AuthorXieYi agreement = Robolectric.buildActivity(AuthorXieYi.class).setup().get();
		// The agreement page loads the cert agreement path from the backend; the agree button
		// finishes it.
		assertEquals(server.baseUrl() + "/v140/cert/xieyi/",
				shadowOf((WebView) agreement.findViewById(R.id.webview)).getLastLoadedUrl());
		agreement.findViewById(R.id.true_xieyi).performClick();
		assertTrue(agreement.isFinishing());
	}

	@Test
	public void aCertCardInChatOpensTheSendersCardOnlyForACertifiedReader() throws Exception {
		// The sender was certified in startServer and the reader is not yet.
		int sender = server.uidOf("13900070204");
		int reader = server.uidOf("13900070205");
		// the sender's phone sends its certification card into the chat (procCert type 1)
		String session = AppDriver.apiLogin("13900070204", "secret4");
		// The sender's session sends the card through the API; the JSON reply is checked as text
		// for "isfalse":0.
		assertTrue(AppDriver.api(session, "/v160/card/procCert/", "uid", String.valueOf(reader), "type", "1").contains("\"isfalse\":0"));

		login("13900070205", "secret5");
		ChatActivity chat = openChat(sender);
		ActionClickSpan link = certLink(chat);
		// The span is driven directly, with a null view, rather than through a touch on its
		// TextView.
		link.onClick(null);
		assertEquals("an uncertified reader may not look", "认证资格已取消，暂时不能查看", ShadowToast.getTextOfLatestToast());
		// Nothing may be started for an uncertified reader, checked on the application's started
		// activities.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		server.reviewCert(reader, true);
		// A new chat screen after the review, so the link comes from a freshly loaded page.
		ChatActivity again = openChat(sender);
		certLink(again).onClick(null);
		Intent toCard = AppDriver.nextScreen(2);
		assertEquals(MyAuthorPageActivity.class.getName(), toCard.getComponent().getClassName());
		assertEquals(String.valueOf(sender), toCard.getStringExtra("uid"));
	}

	/** The chat as OtherPersonPhotoNew opens it, once its first page is shown. */
	private static ChatActivity openChat(int other) {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("uid", String.valueOf(other));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		// Waits on the chat's private dataLoaded flag, read by reflection.
		assertTrue("the chat loads", AppDriver.waitFor(() -> ReflectionHelpers.<Boolean>getField(chat, "dataLoaded"), 20));
		return chat;
	}

	/** The link in the shown row of the card message ("真心交友。我的认证照"). */
	private static ActionClickSpan certLink(ChatActivity chat) {
		// The chat's private message list and its static list view are read by reflection.
		List<ChatMessage> messages = ReflectionHelpers.getField(chat, "messageList");
		ListView list = ReflectionHelpers.getStaticField(ChatActivity.class, "chatListView");
		int at = -1;
		// Keeps the last message whose content type is "12", so with two card messages the later
		// one wins; with none, at stays -1 and the assert below fails.
		for (int i = 0; i < messages.size(); i++) {
			at = "12".equals(messages.get(i).getContentType()) ? i : at;
		}
		assertTrue("the card message is in the chat", at >= 0);
		// The list's adapter counts header rows, so the data index is shifted by the header count,
		// e.g. index 3 with one header is asked for as position 4.
		View row = list.getAdapter().getView(at + list.getHeaderViewsCount(), null, list);
		// Returns the first span of the first visible TextView whose text holds an
		// ActionClickSpan, and requires that text to carry 我的认证照.
		for (TextView text : texts(row)) {
			if (text.getText() instanceof Spanned) {
				ActionClickSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ActionClickSpan.class);
				if (links.length > 0) {
					assertTrue(text.getText().toString().contains("我的认证照"));
					return links[0];
				}
			}
		}
		throw new AssertionError("no certification link in the row");
	}

	private static List<TextView> texts(View view) {
		List<TextView> found = new ArrayList<>();
		// Collects visible TextViews depth first; visibility is checked on each view only, not on
		// its parents.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			found.add((TextView) view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return found;
	}

	private static boolean loading(Activity card) {
		// A visible progress view means the card is still loading.
		return card.findViewById(R.id.progress).getVisibility() == View.VISIBLE;
	}

	private static boolean isBitmap(ImageView view) {
		// True only for a BitmapDrawable whose bitmap was not created from a resource id, meaning
		// it was decoded from data rather than taken from a drawable resource.
		return view.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& shadowOf(((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromResId() <= 0;
	}

	/** A photo as the gallery would hand it over. */
	private static File photo() throws IOException {
		// Writes an 800 by 600 JPEG at quality 90 into the cache dir, replacing picked.jpg on each
		// call.
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
		Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return picked;
	}
}
