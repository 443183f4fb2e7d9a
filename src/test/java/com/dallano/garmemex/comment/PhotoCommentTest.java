/*
 * Drives the photo comment flow under Robolectric against one backend shared by the whole class.
 * Each test registers its own accounts under distinct phone numbers, adds a photo, logs in, and
 * opens the photo page or the comment list through intents built with the extras the app itself
 * passes. Screens the app starts are caught with AppDriver.nextScreen and opened by hand, so each
 * step's target class can be asserted before the next screen runs. The helpers chain: openComments
 * starts the list, sendScreen clicks through to CommentSendActivity, and page picks a tab's
 * ListPhotoCommentView so its comments can be polled.
 */
package com.dallano.garmemex.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dallano.garmemex.chatfriendmember.ChatFriendListTest;
import com.dallano.garmemex.onlinemember.CommentSendActivity;
import com.dallano.garmemex.onlinemember.OtherPersonPhotoNew;
import com.garmemex.AppDriver;
import com.garmemex.backend.Backend;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Comments on another person's photo: written from the photo page, listed on the comment screen, written again
 * from there, and the rules of the send screen (120 characters, blocked accounts).
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoCommentTest {

	/**
	 * Created once for the class and never reset, so accounts pile up across tests; the unique
	 * phone number per test keeps their data apart.
	 */
	private static Backend server;

	@BeforeClass
	public static void startServer() {
		server = AppDriver.server();
	}

	/** Her photo page, as a friend row or member list opens it (uid and photoid extras). */
	private static OtherPersonPhotoNew openPhoto(int owner, int photo) {
		// Both ids are passed as strings, because that is how the app's own callers hand them
		// over.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherPersonPhotoNew.class);
		intent.putExtra("uid", String.valueOf(owner));
		intent.putExtra("photoid", String.valueOf(photo));
		OtherPersonPhotoNew page = AppDriver.open(intent);
		// The page counts as loaded only when the comment control exists and its label has text; a
		// missing view stops the check before the cast, so it cannot throw.
		assertTrue("the photo page loads", AppDriver.waitFor(() -> page.findViewById(com.garmemex.R.id.photo_photo_pinglun_ll) != null
				&& ((TextView) page.findViewById(com.garmemex.R.id.photo_photo_pinglun)).getText().length() > 0, 20));
		return page;
	}

	/** Opens the comment list for a photo with the extras OtherPersonPhotoNew gives it. */
	private static PhotoCommentActivity openComments(int owner, int photo) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoCommentActivity.class);
		// The owner's id goes in as "sid" here, not "uid" as on the photo page, and position is
		// always "1".
		intent.putExtra("sid", String.valueOf(owner));
		intent.putExtra("position", "1");
		intent.putExtra("photoid", String.valueOf(photo));
		return AppDriver.open(intent);
	}

	/** Once the comment screen knows her name, its comment button opens the send screen. */
	private static CommentSendActivity sendScreen(PhotoCommentActivity screen) {
		// Asserting the wait makes a list that never loads fail here, instead of on a null intent
		// from nextScreen.
		assertTrue(AppDriver.waitFor(() -> screen.name != null, 20));
		screen.findViewById(com.garmemex.R.id.photo_photo_pinglun_ll).performClick();
		// The click only records the intent; opening it builds the send screen so the test can
		// type into it.
		return AppDriver.open(AppDriver.nextScreen(5));
	}

	private static ListPhotoCommentView page(PhotoCommentActivity screen, int tab) {
		// Tab 0 holds the comments and tab 1 the replies, as the replies test shows.
		return (ListPhotoCommentView) screen.pages.get(tab);
	}

	@Test
	public void firstCommentFromThePhotoPageIsListedOnTheCommentScreen() throws Exception {
		// The sex code "1" marks the commenter and "0" marks her.
		server.register("13900050101", "pw0101", "阿东", "1");
		int her = server.register("13900050102", "pw0102", "小玉", "0");
		int photo = server.addPhoto(her, "海边");
		AppDriver.logIn("13900050101", "pw0101");
		OtherPersonPhotoNew photoPage = openPhoto(her, photo);

		photoPage.findViewById(com.garmemex.R.id.photo_photo_pinglun_ll).performClick();
		// A photo with no comments sends the tap straight to the send screen, not to the list.
		Intent next = AppDriver.nextScreen(5);
		assertNotNull("a photo without comments opens the send screen", next);
		assertEquals(CommentSendActivity.class.getName(), next.getComponent().getClassName());
		CommentSendActivity send = AppDriver.open(next);
		ChatFriendListTest.write(send, "风景很美");
		// The send screen finishing is what shows the comment went out.
		assertTrue("the comment is sent", AppDriver.waitFor(send::isFinishing, 10));

		// After a send from the photo page, the app opens the comment list next.
		Intent list = AppDriver.nextScreen(5);
		assertEquals(PhotoCommentActivity.class.getName(), list.getComponent().getClassName());
		PhotoCommentActivity comments = AppDriver.open(list);
		ListPhotoCommentView shown = page(comments, 0);
		assertTrue("the comment screen lists the comment", AppDriver.waitFor(() -> shown.comments.size() == 1, 20));
		assertEquals("风景很美", shown.comments.get(0).getString("content").trim());
		// The first tab's label counts the comments, so one comment gives "评论1".
		assertEquals("评论1", comments.tabOne.getText().toString());
		AppDriver.show(comments);
	}

	@Test
	public void commentWrittenFromTheCommentScreenGoesOnTop() throws Exception {
		server.register("13900050111", "pw0111", "阿北", "1");
		int her = server.register("13900050112", "pw0112", "小晴", "0");
		int other = server.register("13900050113", "pw0113", "阿南", "1");
		int photo = server.addPhoto(her, "");
		// One comment from a third account, so the list starts with a single floor.
		server.comment(other, photo, "沙发");
		AppDriver.logIn("13900050111", "pw0111");
		PhotoCommentActivity screen = openComments(her, photo);
		ListPhotoCommentView shown = page(screen, 0);
		assertTrue(AppDriver.waitFor(() -> shown.comments.size() == 1, 20));

		screen.findViewById(com.garmemex.R.id.photo_photo_pinglun_ll).performClick();
		Intent request = AppDriver.nextScreen(5);
		assertEquals(CommentSendActivity.class.getName(), request.getComponent().getClassName());
		CommentSendActivity send = AppDriver.open(request);
		ChatFriendListTest.write(send, "板凳");
		assertTrue(AppDriver.waitFor(send::isFinishing, 10));
		// No wait follows, so the list and tab label must update at once when the result arrives;
		// the assertions check them right away.
		ChatFriendListTest.deliverResult(screen, request, send);

		assertEquals(2, shown.comments.size());
		JSONObject top = shown.comments.get(0);
		assertEquals("板凳", top.getString("content").trim());
		// istop holds the floor number. The earlier comment is floor 1, so the new one is floor 2
		// and sorts above it at index 0.
		assertEquals("the new comment ranks above the first floor", 2, top.getInt("istop"));
		assertEquals("评论2", screen.tabOne.getText().toString());
	}

	@Test
	public void commentsLoadTenAPageAndTheNextAfterTheLastFloor() throws Exception {
		server.register("13900050141", "pw0141", "阿洋", "1");
		int her = server.register("13900050142", "pw0142", "小珊", "0");
		int other = server.register("13900050143", "pw0143", "阿海", "1");
		int photo = server.addPhoto(her, "");
		// Eleven comments, floors 1 to 11, one more than a page of ten.
		for (int i = 1; i <= 11; i++) {
			server.comment(other, photo, i + "楼的话");
		}
		AppDriver.logIn("13900050141", "pw0141");
		PhotoCommentActivity screen = openComments(her, photo);
		ListPhotoCommentView shown = page(screen, 0);
		assertTrue(AppDriver.waitFor(() -> shown.comments.size() == 10, 20));
		// Newest first, so the first page shows floors 11 down to 2, and floor 1 is left for the
		// next page.
		assertEquals("the newest floor comes first", 11, shown.comments.get(0).getInt("istop"));

		ChatFriendListTest.flingToEnd(shown.listView);
		// Flinging to the end loads the rest. Only floor 1 is left, so the size goes from 10 to
		// 11, and "1楼的话" sits at index 10.
		assertTrue("the next page starts below the last floor shown", AppDriver.waitFor(() -> shown.comments.size() == 11, 20));
		assertEquals("1楼的话", shown.comments.get(10).getString("content").trim());
	}

	@Test
	public void repliesTabListsTheOwnersReplies() throws Exception {
		server.register("13900050151", "pw0151", "阿江", "1");
		int her = server.register("13900050152", "pw0152", "小溪", "0");
		int other = server.register("13900050153", "pw0153", "阿河", "1");
		int photo = server.addPhoto(her, "");
		server.comment(other, photo, "请问在哪拍的");
		// A comment by the photo's owner is counted as a reply, so the comments tab still holds
		// only the other account's one.
		server.comment(her, photo, "在西湖");
		AppDriver.logIn("13900050151", "pw0151");
		PhotoCommentActivity screen = openComments(her, photo);
		assertTrue(AppDriver.waitFor(() -> page(screen, 0).comments.size() == 1, 20));
		// The second tab's label counts the owner's replies, so it reads "回复1" before that tab is
		// opened.
		assertEquals("回复1", screen.tabTwo.getText().toString());

		screen.tabTwo.performClick();
		ListPhotoCommentView replies = page(screen, 1);
		assertTrue("the replies tab loads its own list", AppDriver.waitFor(() -> replies.comments.size() == 1, 20));
		assertEquals("在西湖", replies.comments.get(0).getString("content").trim());
		// On screen, a reply is shown with the "回复:" prefix in front of its text.
		assertTrue(AppDriver.texts(screen).contains("回复:在西湖"));
	}

	@Test
	public void emojiTapPutsItsCodeIntoTheComment() {
		server.register("13900050161", "pw0161", "阿山", "1");
		int her = server.register("13900050162", "pw0162", "小云", "0");
		int photo = server.addPhoto(her, "");
		AppDriver.logIn("13900050161", "pw0161");
		CommentSendActivity send = sendScreen(openComments(her, photo));

		android.widget.GridView emoji = (android.widget.GridView) send.findViewById(com.garmemex.R.id.sgrid_view_emou);
		// Clicking the first cell of the emoji grid inserts its bracketed code.
		emoji.performItemClick(emoji.getChildAt(0), 0, 0);
		EditText input = (EditText) send.findViewById(com.garmemex.R.id.photo_comment_content);
		assertEquals("[色]", input.getText().toString());
		// The counter counts characters of the code, not emoji: "[色]" is 3 characters, so it reads
		// 3/120.
		assertEquals("3/120", ((TextView) send.findViewById(com.garmemex.R.id.update_comment_tishi_textview)).getText().toString());
	}

	@Test
	public void unsentCommentIsKeptAsDraftForTheNextVisit() {
		server.register("13900050171", "pw0171", "阿石", "1");
		int her = server.register("13900050172", "pw0172", "小溪", "0");
		int photo = server.addPhoto(her, "");
		AppDriver.logIn("13900050171", "pw0171");
		CommentSendActivity send = sendScreen(openComments(her, photo));
		((EditText) send.findViewById(com.garmemex.R.id.photo_comment_content)).setText("还没想好");
		// Only the ACTION_DOWN of the back key is sent; leaving the screen this way is expected to
		// keep the typed text as a draft.
		send.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		// The condition is always false, so this just waits out the limit and lets pending work
		// run; the result is ignored.
		AppDriver.waitFor(() -> false, 1);

		// Reopening with the same intent returns to the same photo and owner, which is where the
		// draft must reappear.
		CommentSendActivity again = AppDriver.open(send.getIntent());
		EditText input = (EditText) again.findViewById(com.garmemex.R.id.photo_comment_content);
		assertTrue("the draft comes back", AppDriver.waitFor(() -> "还没想好".equals(input.getText().toString().trim()), 10));
	}

	@Test
	public void sendScreenRefusesMoreThan120Characters() {
		server.register("13900050121", "pw0121", "阿西", "1");
		int her = server.register("13900050122", "pw0122", "小月", "0");
		int photo = server.addPhoto(her, "");
		AppDriver.logIn("13900050121", "pw0121");
		PhotoCommentActivity screen = openComments(her, photo);
		// The list's first request must be out before the send screen opens.
		assertTrue(AppDriver.waitFor(() -> page(screen, 0).requested, 20));
		CommentSendActivity send = sendScreen(screen);

		// new char[121] is filled with '\0', and replacing each one gives 121 copies of 好, one
		// more than the limit.
		String tooLong = new String(new char[121]).replace('\0', '好');
		ChatFriendListTest.write(send, tooLong);
		TextView counter = (TextView) send.findViewById(com.garmemex.R.id.update_comment_tishi_textview);
		assertEquals("121/120", counter.getText().toString());
		// 0xFFFF0000 is opaque red in ARGB.
		assertEquals("the counter turns red", 0xFFFF0000, counter.getCurrentTextColor());
		assertEquals("评论内容不能超过120个字", String.valueOf(ShadowToast.getTextOfLatestToast()));
		// A fixed wait, so a send that finished late would still be caught by the next assert.
		AppDriver.waitFor(() -> false, 1);
		assertFalse("nothing is sent", send.isFinishing());

		// Dropping one character leaves exactly 120, which is the most the screen allows, so it is
		// sent.
		ChatFriendListTest.write(send, tooLong.substring(1));
		assertEquals("120/120", counter.getText().toString());
		assertTrue("120 characters are sent", AppDriver.waitFor(send::isFinishing, 10));
	}

	@Test
	public void myOwnPhotoCannotBeCommentedOn() {
		int me = server.register("13900050181", "pw0181", "阿木", "1");
		int photo = server.addPhoto(me, "");
		AppDriver.logIn("13900050181", "pw0181");
		PhotoCommentActivity screen = openComments(me, photo);
		assertTrue(AppDriver.waitFor(() -> screen.name != null, 20));
		screen.findViewById(com.garmemex.R.id.photo_photo_pinglun_ll).performClick();
		assertEquals("不能评论自己的照片哦", String.valueOf(ShadowToast.getTextOfLatestToast()));
		// nextScreen returns null when no screen was started in the time given.
		assertEquals("no send screen opens", null, AppDriver.nextScreen(1));
	}

	@Test
	public void commentOnThePhotoOfSomeoneWhoBlockedMeIsRefused() {
		int me = server.register("13900050131", "pw0131", "阿中", "1");
		int her = server.register("13900050132", "pw0132", "小霞", "0");
		int photo = server.addPhoto(her, "");
		// Her account blocks the commenter's, so the block shows up only when sending, not when
		// the send screen opens.
		server.block(her, me);
		AppDriver.logIn("13900050131", "pw0131");
		CommentSendActivity send = sendScreen(openComments(her, photo));
		ChatFriendListTest.write(send, "你好");
		// Wait for any toast first, then check which one it is; the screen must stay open after
		// the refusal.
		assertTrue(AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10));
		assertEquals("对方已把你加入黑名单", String.valueOf(ShadowToast.getTextOfLatestToast()));
		assertFalse(send.isFinishing());
	}
}
