/*
 * Drives the "me" tab's own screens as a logged-in user and checks each change against the shared
 * test backend, either directly or by reopening a screen that reloads from it. The helpers chain
 * together: myself logs in and returns the "me" tab, tap clicks a row and opens only the screen
 * class the test expects, and card also waits until the card holds the server's values. Each test
 * registers its own mobile number, so the accounts on the one server stay apart. Toast-based
 * helpers read only the latest toast, which is why saved clears it after each confirmed edit.
 */
package com.dallano.garmemex.myzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dallano.garmemex.issincere.CertTest;
import com.dallano.garmemex.model.UserDetail;
import com.dallano.garmemex.setting.SettingActivity;
import com.dallano.garmemex.util.RegionHelper;
import com.dallano.garmemex.userdefind.view.UpLoadPhotoUtils;
import com.garmemex.AppDriver;
import com.garmemex.R;
import com.garmemex.backend.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * The "me" tab's own zone: the profile card, the own photos (upload, face, description, delete) and the
 * notifications, each opened from its row of the "me" tab after a login as the app does it.
 */
@RunWith(RobolectricTestRunner.class)
public class MyZoneTest {

	/**
	 * Set once for the whole class, so every test here registers its accounts on the same backend.
	 */
	private static Backend server;

	@BeforeClass
	public static void startServer() {
		server = AppDriver.server();
	}

	/** Logs in as the program does (the "me" tab asks for the login) and opens the "me" tab. */
	public static SettingActivity myself(String mobile, String password) {
		// The device is prepared before the login, so the login runs on the state it sets up.
		AppDriver.prepareDevice();
		return (SettingActivity) CertTest.settings(CertTest.login(mobile, password).get());
	}

	/** Taps a row of a screen and opens the screen it asks for. */
	public static <T extends Activity> T tap(Activity screen, int row, Class<T> expected) {
		// The screen is not opened until its Intent is checked. A tap that starts nothing, or
		// starts the wrong class, fails here rather than deeper in the test.
		screen.findViewById(row).performClick();
		Intent next = AppDriver.nextScreen(5);
		assertNotNull("a screen opens", next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return AppDriver.open(next);
	}

	static boolean toastSays(String text) {
		// Only the latest toast is compared, so a toast that an earlier toast replaced no longer
		// counts.
		return AppDriver.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10);
	}

	/** Opens the card from the "me" tab and waits for the server's values. */
	static MyInformation card(SettingActivity me) {
		MyInformation card = tap(me, R.id.my_card, MyInformation.class);
		TextView work = card.findViewById(R.id.height_content);
		// The height field starts empty. The first non-empty text shows that the server's answer
		// has filled the card.
		assertTrue("the card fills", AppDriver.waitFor(() -> work.getText().length() > 0, 10));
		return card;
	}

	static String shown(Activity screen, int id) {
		// Trimmed so that padding around the shown text does not break exact comparisons.
		return ((TextView) screen.findViewById(id)).getText().toString().trim();
	}

	private static void saved() {
		assertTrue(toastSays("修改资料成功！"));
		// Without the reset, the next saved() would find this same success text still as the
		// latest toast and pass before the next edit is confirmed.
		ShadowToast.reset();
	}

	@Test
	public void everyFieldEditedOnTheCardIsKeptByTheServer() {
		server.register("13900060001", "secret1", "小红", "0");
		SettingActivity me = myself("13900060001", "secret1");
		MyInformation card = card(me);
		assertEquals("小红", shown(card, R.id.nick_content));
		// The account was registered with sex "0", which the card shows as female and marks as not
		// editable.
		assertEquals("女 (不可修改)", shown(card, R.id.sex_content));

		card.findViewById(R.id.relative_nickname).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edit_contact_item)).setText("小兰");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		saved();

		card.findViewById(R.id.relative_data).performClick();
		// Item 12 of the birthday list is the choice that the reopened card later shows as 30岁.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(12);
		saved();

		card.findViewById(R.id.relative_height).performClick();
		// Item 35 of the height list later reads 175厘米 on the reopened card.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(35);
		saved();

		card.findViewById(R.id.relative_education).performClick();
		// Item 3 of the education list later reads 硕士.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		saved();

		card.findViewById(R.id.relative_work).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edit_contact_item)).setText("工程师");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		saved();

		card.findViewById(R.id.relative_area).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		Spinner province = dialog.findViewById(R.id.spinner4), city = dialog.findViewById(R.id.spinner5);
		province.setSelection(1);
		assertTrue(AppDriver.waitFor(() -> "10002".equals(card.provinceCode), 5));
		city.setSelection(2);
		String[] cities = RegionHelper.getCityNumbers(card, "上海");
		// The expected city code is the one RegionHelper lists at the same index 2 for 上海 as the
		// one selected in the city spinner.
		assertTrue(AppDriver.waitFor(() -> cities[2].equals(card.cityCode), 5));
		// The expected text is built before the dialog closes, from the city the spinner actually
		// shows.
		String area = "上海 " + city.getSelectedItem();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		saved();
		assertEquals(area, shown(card, R.id.area_content));

		// A second card is a fresh load from the server, so its values prove the server kept each
		// edit and not just the first screen.
		MyInformation again = card(me);
		assertEquals("小兰", shown(again, R.id.nick_content));
		assertEquals("30岁", shown(again, R.id.birthday_content));
		assertEquals("175厘米", shown(again, R.id.height_content));
		assertEquals("硕士", shown(again, R.id.education_content));
		assertEquals("工程师", shown(again, R.id.work_content));
		assertEquals(area, shown(again, R.id.area_content));
	}

	@Test
	public void refusedNicknameGivesBackTheOldOne() {
		server.register("13900060002", "secret1", "小青", "0");
		MyInformation card = card(myself("13900060002", "secret1"));
		card.findViewById(R.id.relative_nickname).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edit_contact_item)).setText("客服小青");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The server refuses this nickname. The card shows the illegal-words message and keeps the
		// old name instead of the typed one.
		assertTrue(toastSays(card.getString(R.string.content_illegal_words)));
		assertEquals("小青", shown(card, R.id.nick_content));
	}

	/** A picture file as the gallery hands it back. */
	static Uri galleryPicture(int rgb) throws IOException {
		// A plain 800×600 picture in one colour is enough for the upload path, which only needs a
		// real JPEG file.
		BufferedImage img = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, 800, 600);
		g.dispose();
		File f = File.createTempFile("gallery", ".jpg");
		// The temp file is removed when the JVM exits, not when the test ends.
		f.deleteOnExit();
		ImageIO.write(img, "jpg", f);
		return Uri.fromFile(f);
	}

	@Test
	public void uploadedPhotoIsShownBecomesTheFaceGetsADescriptionAndIsDeleted() throws IOException {
		int uid = server.register("13900060003", "secret1", "小白", "0");
		// A freshly registered account already has one photo, its face photo, at index 0 of the
		// server's list.
		int face = server.photoIds(uid).get(0);
		SettingActivity me = myself("13900060003", "secret1");

		// upload: the "me" tab's add button, the chooser, the gallery's answer
		UpLoadPhotoUtils chooser = tap(me, R.id.tab_top_right_button, UpLoadPhotoUtils.class);
		chooser.findViewById(R.id.camer_utils).performClick();
		Intent gallery = AppDriver.nextScreen(5);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// The gallery's answer is delivered straight to the chooser, as if the picker had returned
		// this file's Uri.
		shadowOf(chooser).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(galleryPicture(0x3366cc)));
		Intent next = AppDriver.nextScreen(5);
		assertEquals(MyPhotoUpload.class.getName(), next.getComponent().getClassName());
		AppDriver.open(next);
		// The upload screen itself moves on to the photo pager once the server accepts the file.
		// The longer limit of 20 covers the upload.
		next = AppDriver.nextScreen(20);
		assertNotNull("the upload ends in the photo pager", next);
		assertEquals(MyPhotoManager.class.getName(), next.getComponent().getClassName());
		assertEquals("上传照片成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, server.photoIds(uid).size());
		// The server appends the upload after the existing face photo, so it is the second id.
		int added = server.photoIds(uid).get(1);

		MyPhotoManager pager = AppDriver.open(next);
		assertTrue("both photos in the pager", AppDriver.waitFor(() -> pager.photoIds.size() == 2, 10));
		assertEquals(String.valueOf(added), pager.photoIds.get(1));
		TextView title = pager.findViewById(R.id.tab_title);
		// The title reads "shown page/total", here page 1 of 2.
		assertEquals("1/2", title.getText().toString());

		// the new photo becomes the face photo
		((ViewPager) pager.findViewById(R.id.photo_album)).setCurrentItem(1);
		assertEquals("2/2", title.getText().toString());
		pager.findViewById(R.id.my_set_photo).performClick();
		assertTrue(toastSays("设置形象照成功"));
		assertEquals("当前形象照", ((TextView) pager.findViewById(R.id.my_set_photo)).getText().toString());
		// Setting the face moves the uploaded photo to the front of the server's list.
		assertEquals(added, (int) server.photoIds(uid).get(0));

		// its description, written in the editor screen
		pager.findViewById(R.id.my_photo_value_des).performClick();
		Intent edit = AppDriver.nextScreen(5);
		assertEquals(PublicActivity.class.getName(), edit.getComponent().getClassName());
		PublicActivity editor = AppDriver.open(edit);
		editor.commentInput.setText("海边的下午");
		editor.findViewById(R.id.tab_top_right_button).performClick();
		assertTrue(AppDriver.waitFor(editor::isFinishing, 10));
		// The editor ends with result code 200. That result is handed to the pager by hand,
		// because the editor was opened on its own and not from the pager.
		assertEquals(200, shadowOf(editor).getResultCode());
		shadowOf(pager).receiveResult(edit, 200, shadowOf(editor).getResultIntent());
		assertEquals("海边的下午", ((TextView) pager.findViewById(R.id.my_photo_value_des)).getText().toString());

		// the old face photo is deleted
		((ViewPager) pager.findViewById(R.id.photo_album)).setCurrentItem(0);
		// The pager's own order is unchanged by the face change, so page 0 still shows the old
		// face photo.
		assertEquals(String.valueOf(face), pager.currentPhotoId);
		pager.findViewById(R.id.my_photo_delete_button).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.public_dialog_button_ok).performClick();
		assertTrue(toastSays("删除成功！"));
		// After the delete the pager shrinks to one page, which shows the uploaded photo.
		assertEquals("1/1", title.getText().toString());
		assertEquals(1, server.photoIds(uid).size());

		// seen again from the server: one photo, the face, with its description
		MyPhotoManager reopened = tap(me, R.id.myphoto_relative, MyPhotoManager.class);
		assertTrue(AppDriver.waitFor(() -> reopened.photoIds.size() == 1, 10));
		assertEquals(String.valueOf(added), reopened.currentPhotoId);
		assertEquals("海边的下午", ((TextView) reopened.findViewById(R.id.my_photo_value_des)).getText().toString());
		// The only photo shown is already the face, so the set-face button is disabled.
		assertFalse(((TextView) reopened.findViewById(R.id.my_set_photo)).isEnabled());

		// a description written now on the first pager belongs to the photo it shows
		pager.findViewById(R.id.my_photo_value_des).performClick();
		PublicActivity rewrite = AppDriver.open(AppDriver.nextScreen(5));
		rewrite.commentInput.setText("雨后的街道");
		rewrite.findViewById(R.id.tab_top_right_button).performClick();
		assertTrue(AppDriver.waitFor(rewrite::isFinishing, 10));
		MyPhotoManager latest = tap(me, R.id.myphoto_relative, MyPhotoManager.class);
		assertTrue(AppDriver.waitFor(() -> latest.photoIds.size() == 1, 10));
		assertEquals("雨后的街道", ((TextView) latest.findViewById(R.id.my_photo_value_des)).getText().toString());
	}

	/** Scrolls the list to its last row, as a user does, and ends the scroll there. */
	static void scrollToEnd(ListView view) {
		// Each step scrolls half a screen, with at most 20 steps, and stops once the last row is
		// visible. This ends even if the list never grows.
		for (int i = 0; i < 20 && view.getLastVisiblePosition() < view.getCount() - 1; i++) {
			view.scrollListBy(view.getHeight() / 2);
		}
		// The state 0 passed here is AbsListView's idle state. It triggers the listener's
		// end-of-scroll handling, which a scroll made in code does not report by itself.
		shadowOf(view).getOnScrollListener().onScrollStateChanged(view, 0);
	}

	@Test
	public void notificationsArePagedAndALongPressDeletesOne() {
		int uid = server.register("13900060004", "secret1", "小紫", "0");
		for (int i = 1; i <= 10; i++) {
			server.notify(uid, "通知" + i);
		}
		SettingActivity me = myself("13900060004", "secret1");
		MyNotificationActivity list = tap(me, R.id.notification_listview, MyNotificationActivity.class);
		// The first page holds all 10 notices made above.
		assertTrue("the first page", AppDriver.waitFor(() -> list.notifications.size() == 10, 10));
		assertTrue(AppDriver.texts(list).contains("通知10"));

		ListView view = list.findViewById(R.id.notification_listview);
		scrollToEnd(view);
		// The scroll to the end fetches another page, which brings the list to 11 entries.
		assertTrue("the second page", AppDriver.waitFor(() -> list.notifications.size() == 11, 10));
		assertEquals(3, list.listState);

		// Row 0 is the newest notice, 通知10, as the check after the delete confirms.
		view.getOnItemLongClickListener().onItemLongClick(view, view.getChildAt(0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.public_dialog_button_ok).performClick();
		assertTrue(AppDriver.waitFor(() -> list.notifications.size() == 10, 10));
		assertFalse(AppDriver.texts(list).contains("通知10"));

		// Reopening reloads from the server, so the missing 通知10 proves the server deleted it.
		MyNotificationActivity again = tap(me, R.id.notification_listview, MyNotificationActivity.class);
		assertTrue(AppDriver.waitFor(() -> again.notifications.size() == 10, 10));
		assertFalse("the server dropped it", AppDriver.texts(again).contains("通知10"));
	}

	@Test
	public void aDeleteBeforePagingShowsNoNotificationTwice() {
		int uid = server.register("13900200001", "secret1", "小蓝", "0");
		for (int i = 1; i <= 11; i++) {
			server.notify(uid, "消息" + i);
		}
		SettingActivity me = myself("13900200001", "secret1");
		MyNotificationActivity list = tap(me, R.id.notification_listview, MyNotificationActivity.class);
		assertTrue("the first page", AppDriver.waitFor(() -> list.notifications.size() == 10, 10));
		ListView view = list.findViewById(R.id.notification_listview);
		// The delete happens before the second page is asked for, so the server's list has shifted
		// by one under the client's paging.
		view.getOnItemLongClickListener().onItemLongClick(view, view.getChildAt(0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.public_dialog_button_ok).performClick();
		assertTrue(AppDriver.waitFor(() -> list.notifications.size() == 9, 10));

		scrollToEnd(view);
		assertTrue("the next page", AppDriver.waitFor(() -> list.notifications.size() > 9, 10));
		Set<String> shown = new HashSet<String>();
		for (UserDetail notice : list.notifications) {
			// Each notice's workplace text is used as its key. Set.add returns false for a notice
			// the next page brought again.
			assertTrue("shown once: " + notice.getWorkplace(), shown.add(notice.getWorkplace()));
		}
	}
}
