/*
 * Robolectric tests of registration as a guest reaches it from the login screen, through its four
 * screens. Step one (RegisterActivity) checks the mobile with the server. Step two
 * (RegisteSecondActivity) sends the profile. Step three (RegisterThird) takes a face photo from
 * the gallery or the camera, and step four (RegistFour) uploads it. The private helpers chain the
 * screens: stepOne opens step one from a tab group, stepTwo passes a free mobile to step two,
 * fillProfile fills step two through its dialogs, and pickFromGallery answers step three's gallery
 * request with the picture from jpeg(). Each test uses its own mobile, since accounts stay on the
 * shared backend. Server answers such as -4, -5, -9 and -1 are made to happen by the backend's
 * state or by a concurrent call.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import com.dallano.garmemex.myzone.UserAgreeMent;
import com.dallano.garmemex.onlinemember.AllMemberActivity;
import com.dallano.garmemex.userdefind.view.LoadingDialog;
import com.dallano.garmemex.util.PublicAlertDialog;
import com.garmemex.backend.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * Registration as a guest reaches it from the login screen: mobile and password (validMobile), the profile
 * (register), a face photo from the gallery or the camera, and its upload (regupload), ending on tab 0.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	/**
	 * Every account made here uses this password; the test that expects the app to log in instead
	 * of registering depends on that.
	 */
	private static final String PASSWORD = "abc123";
	/**
	 * Registered in startServer, so step one must refuse it as taken.
	 */
	private static final String TAKEN = "13900080101";
	private static Backend server;

	@BeforeClass
	public static void startServer() {
		server = AppDriver.server();
		server.register(TAKEN, PASSWORD, "先到", "0");
	}

	/** The register screen as a guest opens it: a tab needing login, then "register" on the login screen. */
	private static RegisterActivity stepOne(Activity group) {
		// A tab that needs an account opens the login screen, whose register link opens step one.
		LoginActivity login = LoginTest.loginFromTab(group);
		login.findViewById(R.id.login_register).performClick();
		Intent next = AppDriver.nextScreen(5);
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		return AppDriver.open(next);
	}

	private static RegisteSecondActivity stepTwo(RegisterActivity first, String mobile) {
		// The mobile is checked by the server as soon as step one is confirmed.
		LoginTest.type(first, R.id.user_name, mobile);
		LoginTest.type(first, R.id.user_name_password, PASSWORD);
		first.findViewById(R.id.register_first).performClick();
		Intent next = AppDriver.nextScreen(20);
		assertNotNull("a free mobile goes on to step 2", next);
		assertEquals(RegisteSecondActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(mobile, next.getStringExtra("mobile"));
		// The safecode step one passes on is six characters; step two sends it back, and a later
		// check of the same mobile elsewhere makes it stale.
		assertEquals(6, next.getStringExtra("safecode").length());
		return AppDriver.open(next);
	}

	/** Taps a row of step 2 and picks an item of the list dialog it opens. */
	private static void choose(RegisteSecondActivity second, int row, String item) {
		// Each row opens a list dialog; the item is found by its text, so a change of order in the
		// list does not break the pick.
		second.findViewById(row).performClick();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		CharSequence[] items = dialog.getItems();
		int index = Arrays.asList(items).indexOf(item);
		// The item text is the assertion message, so a missing item names itself in the failure.
		assertTrue(item, index >= 0);
		dialog.clickOnItem(index);
		// Runs what the click posted on the main looper, so the row shows the choice before the
		// next row is tapped.
		ShadowLooper.idleMainLooper();
	}

	/** Fills step 2 as a person would: text fields and the sex, age, area, height and education dialogs. */
	private static void fillProfile(RegisteSecondActivity second, String nickname) {
		LoginTest.type(second, R.id.nick_name_value, nickname);
		choose(second, R.id.relative_sex, "男");
		choose(second, R.id.birthday_relative, "28岁");
		second.findViewById(R.id.relative_area).performClick();
		AlertDialog area = ShadowAlertDialog.getLatestAlertDialog();
		// The area dialog has a province spinner and a city spinner that changes with the
		// province.
		Spinner province = shadowOf(area).getView().findViewById(R.id.spinner4);
		Spinner city = shadowOf(area).getView().findViewById(R.id.spinner5);
		// Province index 4 and then city index 14 give the area shown as "广东-深圳", with area code
		// 10005 and city code 1000515, as the full registration test asserts.
		province.setSelection(4);
		// Waits until the city spinner shows the new province's list, by its selected item, before
		// choosing the city, or index 14 could fall on the old list.
		AppDriver.waitFor(() -> "潮州".equals(String.valueOf(city.getSelectedItem())), 5);
		city.setSelection(14);
		// The activity takes the city code only once the selection has been handled; confirming
		// earlier would keep the old code.
		AppDriver.waitFor(() -> "1000515".equals(second.defaultCodeB), 5);
		area.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		choose(second, R.id.relative_height, "178cm");
		choose(second, R.id.relative_education, "本科");
		LoginTest.type(second, R.id.register_work_val, "工程师");
	}

	/** Step 3 by gallery: the gallery (the host's) hands back picture number id; answers the intent it got. */
	private static Intent pickFromGallery(RegisterThird third, int id) throws IOException {
		third.findViewById(R.id.register_xiangce).performClick();
		// Taken without a wait: the click starts the gallery straight away.
		Intent pick = shadowOf(third).getNextStartedActivity();
		Uri picture = Uri.parse("content://media/external/images/media/" + id);
		// The content URI gets the JPEG as its stream before the result arrives, so the activity
		// can read the picture when it opens the URI.
		shadowOf(third.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(jpeg()));
		// Hands back the picture as the gallery would: RESULT_OK with the URI as the data of the
		// reply intent.
		shadowOf(third).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		return pick;
	}

	private static byte[] jpeg() throws IOException {
		// An 800 × 1000 picture is large enough to need scaling; every pixel differs, so the JPEG
		// is not trivially small.
		BufferedImage image = new BufferedImage(800, 1000, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				// Red rises from left to right and green from top to bottom, with blue fixed at
				// 0x60; for example, x = 400 gives red 400 × 255 / 800 = 127 by integer division.
				image.setRGB(x, y, (x * 255 / 800) << 16 | (y * 255 / 1000) << 8 | 0x60);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// ImageIO's built-in JPEG writer is used; the bytes are made again on each call.
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	@Test
	public void wholeRegistrationThroughTheFourSteps() throws IOException {
		String mobile = "13900080102";
		Activity group = LoginTest.guestMainGroup();
		RegisteSecondActivity second = stepTwo(stepOne(group), mobile);

		fillProfile(second, "阿杰");
		// The area row shows the province and city chosen in fillProfile.
		assertEquals("广东-深圳", second.areaText.getText().toString());
		second.findViewById(R.id.register_sencode_next).performClick();
		Intent next = AppDriver.nextScreen(20);
		assertNotNull("registered: on to the face photo", next);
		assertEquals(RegisterThird.class.getName(), next.getComponent().getClassName());
		// uidOf returns the new account's id, above zero once step two has registered the mobile.
		int uid = server.uidOf(mobile);
		assertTrue(uid > 0);
		assertEquals("10005", second.areaCode);
		assertEquals("1000515", second.cityCode);
		// The code the education dialog stores for "本科".
		assertEquals("3", second.educationCode);

		// Step 3: the gallery (the host's) hands back a picture.
		RegisterThird third = AppDriver.open(next);
		Intent pick = pickFromGallery(third, 42);
		// The gallery request asks for any image by MIME type.
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		next = AppDriver.nextScreen(5);
		assertEquals(RegistFour.class.getName(), next.getComponent().getClassName());

		// Step 4 uploads at once; the session has run out meanwhile, so it logs in again and uploads anew.
		server.caution(uid, 2);
		RegistFour four = AppDriver.open(next);
		assertTrue("uploaded", AppDriver.waitFor(
				() -> four.getString(R.string.upload_done).equals(ShadowToast.getTextOfLatestToast()), 30));
		// The failed upload left no photo behind: after the new login and upload, the account
		// holds exactly one.
		assertEquals(1, server.photoIds(uid).size());
		// face_flag and face160 are stored from the upload's answer; the stored value is read back
		// from the server as an image.
		assertEquals("1", LoginTest.account().getString("face_flag", ""));
		BufferedImage face = ImageIO.read(new URL(LoginTest.account().getString("face160", "")));
		assertNotNull("the server serves the uploaded face photo", face);
		assertEquals(String.valueOf(uid), LoginTest.account().getString("uid", ""));
		assertEquals("阿杰", LoginTest.account().getString("nickname", ""));
		assertTrue(four.isFinishing());
		Activity current = ((ActivityGroup) group).getLocalActivityManager().getCurrentActivity();
		// As after login, the running group shows the member list instead of being reopened.
		assertEquals(AllMemberActivity.class, current.getClass());
	}

	/** A shielded account's upload fails at step 4; the retry by "next" fails too, and its wait dialog goes. */
	@Test
	public void aFailedRetryOfTheUploadClosesTheWaitDialog() throws IOException {
		String mobile = "13900240001";
		RegisteSecondActivity second = stepTwo(stepOne(LoginTest.guestMainGroup()), mobile);
		fillProfile(second, "阿伟");
		second.findViewById(R.id.register_sencode_next).performClick();
		RegisterThird third = AppDriver.open(AppDriver.nextScreen(20));
		pickFromGallery(third, 43);
		// The shield is set between step three and step four, so the upload that step four starts
		// on opening is refused.
		server.shield(server.uidOf(mobile));
		RegistFour four = AppDriver.open(AppDriver.nextScreen(5));
		String shielded = four.getString(R.string.shield_num);
		assertTrue(AppDriver.waitFor(() -> shielded.equals(ShadowToast.getTextOfLatestToast()), 30));
		// Clears the toasts so the wait below is met only by the retry's refusal, not by the first
		// one still on record.
		ShadowToast.reset();
		four.findViewById(R.id.register_shangchuan_next).performClick();
		// LoadingDialog is checked through a static method; it shows as soon as the retry is
		// tapped.
		assertTrue(LoadingDialog.isShowing());
		assertTrue(AppDriver.waitFor(() -> shielded.equals(ShadowToast.getTextOfLatestToast()), 30));
		// The wait dialog is gone once the retry's refusal has been told.
		assertFalse(LoadingDialog.isShowing());
	}

	/** Without a mounted card the camera cannot start: step 3 says so and its camera button stays usable. */
	@Test
	public void stepThreeWithoutACardKeepsTheCameraButtonUsable() {
		RegisteSecondActivity second = stepTwo(stepOne(LoginTest.guestMainGroup()), "13900180003");
		fillProfile(second, "阿明");
		second.findViewById(R.id.register_sencode_next).performClick();
		Intent next = AppDriver.nextScreen(20);
		assertEquals(RegisterThird.class.getName(), next.getComponent().getClassName());
		RegisterThird third = AppDriver.open(next);
		// The card is removed only after step three is open, so only the camera button meets it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		try {
			View camera = third.findViewById(R.id.register_peizhao);
			camera.performClick();
			assertEquals(third.getString(R.string.sdcard_not_exists), ShadowToast.getTextOfLatestToast());
			// The button still takes clicks after the refusal, so the user can try the camera
			// again.
			assertTrue(camera.isClickable());
		} finally {
			// Set back in finally so the mounted card returns even if an assertion above fails.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		}
	}

	@Test
	public void stepOneShowsTheTermsAndRefusesATakenOrBadMobile() {
		RegisterActivity first = stepOne(LoginTest.guestMainGroup());
		first.findViewById(R.id.regist_sencode_xieyi).performClick();
		Intent terms = AppDriver.nextScreen(5);
		assertEquals(UserAgreeMent.class.getName(), terms.getComponent().getClassName());
		UserAgreeMent agreement = AppDriver.open(terms);
		// texts() collects the screen's text; the terms title must be among it.
		assertTrue(AppDriver.texts(agreement).contains("单身在线用户协议"));
		WebView page = agreement.findViewById(R.id.webview);
		// Only the end of the loaded URL is checked, so the server's host can vary.
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/v140/index/xieyi/"));
		agreement.findViewById(R.id.user_agree_button).performClick();
		assertTrue(agreement.isFinishing());

		LoginTest.type(first, R.id.user_name, TAKEN);
		LoginTest.type(first, R.id.user_name_password, PASSWORD);
		first.findViewById(R.id.register_first).performClick();
		assertTrue(AppDriver.waitFor(
				() -> first.getString(R.string.mobile_has_registed).equals(ShadowToast.getTextOfLatestToast()), 20));
		// Besides the toast, step one shows its hint view for a taken mobile.
		assertEquals(View.VISIBLE, first.findViewById(R.id.text_tishi_id).getVisibility());

		// A number beginning with 2 gets its own message, as do the 10x–12x numbers below.
		LoginTest.type(first, R.id.user_name, "23900080103");
		first.findViewById(R.id.register_first).performClick();
		assertTrue(AppDriver.waitFor(
				() -> first.getString(R.string.plase_right_mobile).equals(ShadowToast.getTextOfLatestToast()), 20));

		// 10x-12x numbers are no phone's: code 2.
		LoginTest.type(first, R.id.user_name, "12900100001");
		first.findViewById(R.id.register_first).performClick();
		assertTrue(AppDriver.waitFor(
				() -> first.getString(R.string.plase_right_mobile1).equals(ShadowToast.getTextOfLatestToast()), 20));
		// None of the three refusals started step two or any other screen.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void stepTwoWantsANicknameAndLogsInWhenTheMobileWasTakenMeanwhile() throws IOException {
		String mobile = "13900080104";
		RegisteSecondActivity second = stepTwo(stepOne(LoginTest.guestMainGroup()), mobile);
		// Everything else is filled, so only the empty nickname is wrong.
		fillProfile(second, "");
		second.findViewById(R.id.register_sencode_next).performClick();
		assertEquals(second.getString(R.string.register_nick_null), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, second.nickErrorText.getVisibility());
		// No account was made: the empty nickname was refused.
		assertEquals(0, server.uidOf(mobile));

		// The same mobile and password got registered elsewhere: register answers -1 and the app logs in.
		int uid = server.register(mobile, PASSWORD, "别处", "1");
		LoginTest.type(second, R.id.nick_name_value, "小杰");
		// The same mobile and password are now taken, and the screen ends up on step three with
		// the server's uid stored, as after a login.
		second.findViewById(R.id.register_sencode_next).performClick();
		Intent next = AppDriver.nextScreen(20);
		assertNotNull(next);
		assertEquals(RegisterThird.class.getName(), next.getComponent().getClassName());
		assertEquals(String.valueOf(uid), LoginTest.account().getString("uid", ""));

		// Step 3 by camera: the camera (the host's) writes the picture where the app asked.
		RegisterThird third = AppDriver.open(next);
		third.findViewById(R.id.register_peizhao).performClick();
		Intent camera = shadowOf(third).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera request names the file to write; the test writes the JPEG there as a camera
		// would.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
			out.write(jpeg());
		}
		// No data intent, as the picture is in the file named in the request.
		shadowOf(third).receiveResult(camera, Activity.RESULT_OK, null);
		next = AppDriver.nextScreen(5);
		assertEquals(RegistFour.class.getName(), next.getComponent().getClassName());
		RegistFour four = AppDriver.open(next);
		assertTrue(AppDriver.waitFor(
				() -> four.getString(R.string.upload_done).equals(ShadowToast.getTextOfLatestToast()), 30));
		// The server holds two photos for this account after this upload; the test checks the
		// count only.
		assertEquals(2, server.photoIds(uid).size());
	}

	@Test
	public void aMobileTakenMeanwhileWithAnotherPasswordSendsTheUserToLogin() {
		String mobile = "13900080105";
		RegisteSecondActivity second = stepTwo(stepOne(LoginTest.guestMainGroup()), mobile);
		fillProfile(second, "小林");
		// Taken after step two is filled but before it is sent, and with a password other than the
		// one typed, so the app cannot log in with it.
		server.register(mobile, "other9", "别人", "0");
		second.findViewById(R.id.register_sencode_next).performClick();
		assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PublicAlertDialog, 20));
		PublicAlertDialog failed = (PublicAlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(second.getString(R.string.mobile_has_registed), failed.getMessageView().getText().toString());
		// The positive button sends the user to log in, with the mobile saved as the username.
		failed.getPositiveButton().performClick();
		Intent login = AppDriver.nextScreen(5);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(mobile, LoginTest.account().getString("username", ""));
		assertTrue(second.isFinishing());
		LoginActivity screen = AppDriver.open(login);
		// The login screen is filled from the saved username.
		assertEquals(mobile, screen.editTextName.getText().toString());
	}

	@Test
	public void stepTwoMarksTheFieldTheServerRefusesAndTellsWhenItsCodeIsNoLongerGood() throws IOException {
		String mobile = "13900100101";
		RegisteSecondActivity second = stepTwo(stepOne(LoginTest.guestMainGroup()), mobile);
		fillProfile(second, "客服小美");
		// The server refuses this nickname with -4, shown both in a toast and under the nickname
		// field.
		second.findViewById(R.id.register_sencode_next).performClick();
		assertTrue("-4", AppDriver.waitFor(
				() -> second.getString(R.string.content_illegal_words).equals(ShadowToast.getTextOfLatestToast()), 20));
		assertEquals(View.VISIBLE, second.nickErrorText.getVisibility());
		assertEquals(second.getString(R.string.content_illegal_words), second.nickErrorText.getText().toString());

		LoginTest.type(second, R.id.nick_name_value, "小美");
		LoginTest.type(second, R.id.register_work_val, "官方代表");
		// The nickname is now accepted, but the job is refused with -5; the nickname's error is
		// hidden and the job's is shown.
		second.findViewById(R.id.register_sencode_next).performClick();
		assertTrue("-5", AppDriver.waitFor(
				() -> second.getString(R.string.work_content_illegal).equals(ShadowToast.getTextOfLatestToast()), 20));
		assertEquals(View.GONE, second.nickErrorText.getVisibility());
		assertEquals(View.VISIBLE, second.workErrorText.getVisibility());
		assertEquals(second.getString(R.string.work_content_illegal), second.workErrorText.getText().toString());

		// Meanwhile the same number is checked on another phone: this screen's safecode is no longer the one.
		AppDriver.api(null, "/v140/index/validMobile/", "mobile", mobile, "data", "other|phone");
		LoginTest.type(second, R.id.register_work_val, "教师");
		second.findViewById(R.id.register_sencode_next).performClick();
		// The -9 message is checked as literal text.
		assertTrue("-9", AppDriver.waitFor(() -> "注册超时，请重新注册！".equals(ShadowToast.getTextOfLatestToast()), 20));
		assertEquals(View.GONE, second.workErrorText.getVisibility());
		assertEquals(0, server.uidOf(mobile));
		// Still clickable, so the user may send the form again, and no account or new screen came
		// of the refusal.
		assertTrue("the user may try again", second.findViewById(R.id.register_sencode_next).isClickable());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
