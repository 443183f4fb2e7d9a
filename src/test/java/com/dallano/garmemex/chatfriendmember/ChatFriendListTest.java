/*
 * Robolectric tests that drive the chat-friends tab of the main screen group end to end against
 * the shared backend from AppDriver. Each test registers fresh accounts, seeds messages or photo
 * comments on the server, and logs in through openTab1. It then reads the page views' lists and
 * laid-out rows, clicks widgets, and polls for the asynchronous answers with AppDriver.waitFor.
 * Because openTab1 stores the logged-in group in the static main, any later re-tap of tab 1 within
 * a test needs openTab1 to have run first in that test.
 */
package com.dallano.garmemex.chatfriendmember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dallano.garmemex.R;
import com.dallano.garmemex.chat.ChatActivity;
import com.dallano.garmemex.model.CommentItem;
import com.dallano.garmemex.model.FriendInfo;
import com.dallano.garmemex.myzone.MyPhotoManager;
import com.dallano.garmemex.onlinemember.CommentSendActivity;
import com.dallano.garmemex.util.ChatFriendDialog;
import com.garmemex.AppDriver;
import com.garmemex.backend.Backend;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Tab 1 of the main group (星标 / 聊友 / 评论) as a logged-in user has it: the chat friends other accounts wrote to,
 * the long-press menu on a friend, and the inbox of comments on my photos.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFriendListTest {

	/**
	 * Created once for the whole class; every test uses its own mobile numbers so that accounts do
	 * not collide on this shared server.
	 */
	private static Backend server;

	@BeforeClass
	public static void startServer() {
		// Runs once before any test, so every test talks to the same Backend instance.
		server = AppDriver.server();
	}

	/**
	 * Overwritten by each openTab1 call and read by the tests that tap tab 1 a second time to
	 * force a reload.
	 */
	private static ActivityGroup main;

	/** The user taps tab 1 (聊友) of the main group. */
	static ChatFriendList openTab1(String mobile, String password) {
		// Logs in with the given credentials and keeps the resulting group for later re-taps.
		main = AppDriver.logIn(mobile, password);
		// relative_sencode is the button for tab 1 in the main group.
		main.findViewById(R.id.relative_sencode).performClick();
		// The condition is never true and the wait is zero, so this call is made only for its
		// waiting step, letting queued work run before the current activity is read.
		AppDriver.waitFor(() -> false, 0);
		// Throws ClassCastException if the group's current activity is not the chat-friend list,
		// for example when the click did not switch tabs.
		return (ChatFriendList) main.getLocalActivityManager().getCurrentActivity();
	}

	/** Hands the result a finished screen set back to the screen that asked for it, as Android does. */
	public static void deliverResult(Activity requester, Intent request, Activity finished) {
		// Precondition: the finished screen must already have called finish, or its result code
		// and intent are not final.
		assertTrue("the screen finished", finished.isFinishing());
		// The shadows pass the finished screen's result code and intent into the requester's
		// onActivityResult along with the original request.
		shadowOf(requester).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		// Lets the work queued by onActivityResult run before the caller checks its effect.
		AppDriver.waitFor(() -> false, 0);
	}

	/** Types into the send screen and taps send. */
	public static void write(CommentSendActivity send, String text) {
		((EditText) send.findViewById(com.garmemex.R.id.photo_comment_content)).setText(text);
		// mianfei_button is the send button on the comment screen; the caller waits for the screen
		// to finish to know the send went through.
		send.findViewById(com.garmemex.R.id.mianfei_button).performClick();
	}

	/** The row view of the list item for which the test holds, laid out on screen. */
	public static View row(ListView list, java.util.function.Predicate<Object> which) {
		// The wait's result is ignored, so after at most 5 the loop scans whatever children are
		// laid out at that moment.
		AppDriver.waitFor(() -> list.getChildCount() > 1, 5);
		for (int i = 0; i < list.getChildCount(); i++) {
			// Child i shows adapter position firstVisible + i, so only rows currently on screen
			// can match; an item scrolled out of view is not found.
			if (which.test(list.getItemAtPosition(list.getFirstVisiblePosition() + i))) {
				return list.getChildAt(i);
			}
		}
		// Reached when no laid-out row holds an item that passes the predicate.
		throw new AssertionError("no row shows that item");
	}

	private static View friendRow(ListFriendView page, int uid) {
		// Uids are compared as strings because FriendInfo holds its uid as text; uid 42 matches
		// "42".
		return row(page.listView, item -> item instanceof FriendInfo && String.valueOf(uid).equals(((FriendInfo) item).getUid()));
	}

	/** Long-presses the row of that friend, as a finger would, and returns the menu it opens. */
	private static ChatFriendDialog longPress(ListFriendView page, int uid) {
		// The long press runs the list's long-click handling, which is what sets page.itemDialog.
		friendRow(page, uid).performLongClick();
		AppDriver.waitFor(() -> false, 0);
		// May be null if no menu was opened; callers assert or use it at once.
		return page.itemDialog;
	}

	/**
	 * Linear search of the page's held rows.
	 */
	private static FriendInfo friend(ListFriendView page, int uid) {
		for (FriendInfo f : page.friends) {
			if (String.valueOf(uid).equals(f.getUid())) {
				return f;
			}
		}
		// Null signals that the friend is no longer held, which the delete test waits for.
		return null;
	}

	@Test
	public void friendsListShowsWhoWroteToMeWithUnreadMarker() {
		int me = server.register("13900050001", "pw0001", "阿明", "1");
		int her = server.register("13900050002", "pw0002", "小红", "0");
		server.sendMessage(her, me, "你好呀");
		ChatFriendList tab = openTab1("13900050001", "pw0001");
		// Page views are indexed 0 starred, 1 chat friends, 2 comments, matching the tab-strip
		// order the tests click.
		ListFriendView friends = (ListFriendView) tab.pageViews.get(1);
		assertTrue("the chat friends fill from the server", AppDriver.waitFor(() -> !friends.friends.isEmpty(), 20));
		assertEquals(String.valueOf(her), friends.friends.get(0).getUid());
		View row = friendRow(friends, her);
		assertEquals("小红", ((TextView) row.findViewById(R.id.nickname)).getText().toString());
		assertEquals("the unread marker shows", View.VISIBLE, row.findViewById(R.id.useritem_status).getVisibility());
		// With an unread chat and no new comments, the tab opens on page 1 rather than page 0.
		assertEquals("an unread chat opens the friends page", 1, tab.currentPage);
		AppDriver.show(tab);

		row.performClick();
		Intent chat = AppDriver.nextScreen(5);
		assertEquals("a tap on the friend opens the chat", ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat screen receives the friend's uid as a string extra named "uid".
		assertEquals(String.valueOf(her), chat.getStringExtra("uid"));
	}

	/** A fling that comes to rest with the list at its end, as a finger leaves it. */
	public static void flingToEnd(ListView list) {
		// reportScrollStateChange is not public in AbsListView, so reflection delivers the fling
		// state to the scroll listener the way a real fling would.
		ReflectionHelpers.callInstanceMethod(AbsListView.class, list, "reportScrollStateChange",
				ReflectionHelpers.ClassParameter.from(int.class, AbsListView.OnScrollListener.SCROLL_STATE_FLING));
		assertTrue(AppDriver.waitFor(() -> {
			// Each poll scrolls half the list's height until the last visible position is the
			// adapter's last position, which includes any footer row.
			list.scrollListBy(list.getHeight() / 2);
			return list.getLastVisiblePosition() == list.getCount() - 1;
		}, 5));
		// Reporting idle only after the end is reached lets the scroll listener see the list at
		// rest at its end, which is when the next page is requested.
		ReflectionHelpers.callInstanceMethod(AbsListView.class, list, "reportScrollStateChange",
				ReflectionHelpers.ClassParameter.from(int.class, AbsListView.OnScrollListener.SCROLL_STATE_IDLE));
	}

	@Test
	public void friendsLoadTenAPageAndTheNextPageFromTheRowsHeld() {
		int me = server.register("13900050071", "pw0071", "阿辉", "1");
		// Eleven chatters are one more than a page of 10, so the first load is full and the second
		// holds the single remaining row; numbers run 13900050710 to 13900050720.
		for (int i = 0; i < 11; i++) {
			int her = server.register("139000507" + (10 + i), "pw", "小" + i, "0");
			server.sendMessage(her, me, "第" + i + "条");
		}
		ChatFriendList tab = openTab1("13900050071", "pw0071");
		ListFriendView friends = (ListFriendView) tab.pageViews.get(1);
		assertTrue(AppDriver.waitFor(() -> friends.friends.size() == 10, 20));
		// pageMode 1 marks that more rows may follow; after the short second page it becomes 3, as
		// asserted below.
		assertEquals("a full page leaves more to load", 1, friends.pageMode);

		flingToEnd(friends.listView);
		assertTrue("the next page follows the rows held", AppDriver.waitFor(() -> friends.friends.size() == 11, 20));
		// Messages go out in order 0 to 10, so 小0 wrote first, is the oldest chat, and lands at
		// index 10.
		assertEquals("the oldest chat comes last", "小0", friends.friends.get(10).getNickname());
		assertEquals("a short page ends the list", 3, friends.pageMode);
	}

	@Test
	public void longPressStarsThatFriendAndTheStarredTabListsIt() {
		int me = server.register("13900050011", "pw0011", "阿刚", "1");
		int first = server.register("13900050012", "pw0012", "小兰", "0");
		int second = server.register("13900050013", "pw0013", "小芳", "0");
		server.sendMessage(first, me, "在吗");
		server.sendMessage(second, me, "你好");
		ChatFriendList tab = openTab1("13900050011", "pw0011");
		ListFriendView friends = (ListFriendView) tab.pageViews.get(1);
		assertTrue(AppDriver.waitFor(() -> friends.friends.size() == 2, 20));

		ChatFriendDialog menu = longPress(friends, first);
		assertNotNull("the long press opens the friend menu", menu);
		// bj_xb_button is the star action in the friend menu; asterisk "1" marks starred and "0"
		// not.
		menu.findViewById(R.id.bj_xb_button).performClick();
		assertTrue("the friend pressed is starred", AppDriver.waitFor(() -> "1".equals(friend(friends, first).getAsterisk()), 10));
		assertEquals("0", friend(friends, second).getAsterisk());

		tab.tabStrip.tabsContainer.getChildAt(0).performClick();
		// The identity check below separates the row object starred locally on page 1 from the
		// separate object built from the server's answer on page 0.
		ListFriendView starred = (ListFriendView) tab.pageViews.get(0);
		// The tab first shows the row starred here, then the rows the server answers with.
		assertTrue("the starred tab lists that friend from the server", AppDriver.waitFor(() -> starred.friends.size() == 1
				&& friend(starred, first) != null && friend(starred, first) != friend(friends, first), 20));
	}

	@Test
	public void deletedChatterLeavesTheListAndStaysGone() {
		int me = server.register("13900050021", "pw0021", "阿强", "1");
		int kept = server.register("13900050022", "pw0022", "小雪", "0");
		int gone = server.register("13900050023", "pw0023", "小雨", "0");
		server.sendMessage(kept, me, "早");
		server.sendMessage(gone, me, "晚");
		ChatFriendList tab = openTab1("13900050021", "pw0021");
		ListFriendView friends = (ListFriendView) tab.pageViews.get(1);
		assertTrue(AppDriver.waitFor(() -> friends.friends.size() == 2, 20));

		// The delete action in the menu removes the friend both from the held rows and on the
		// server.
		longPress(friends, gone).findViewById(R.id.delete).performClick();
		assertTrue("the chatter leaves the list", AppDriver.waitFor(() -> friend(friends, gone) == null, 10));

		// Tapping tab 1 again reloads the friends from the server (new rows replace the ones held).
		FriendInfo held = friend(friends, kept);
		// Re-tapping tab 1 makes the friends page reload from the server.
		main.findViewById(R.id.relative_sencode).performClick();
		// Reference inequality against the held object proves the rows were rebuilt by the reload
		// and are not the objects from before.
		assertTrue(AppDriver.waitFor(() -> !friends.friends.isEmpty() && friends.friends.get(0) != held, 20));
		assertEquals(1, friends.friends.size());
		assertNull("the server no longer lists the deleted chatter", friend(friends, gone));
	}

	@Test
	public void blockedFriendIsMarkedAndCanNoLongerBeStarred() {
		int me = server.register("13900050031", "pw0031", "阿亮", "1");
		int her = server.register("13900050032", "pw0032", "小青", "0");
		server.sendMessage(her, me, "嗨");
		ChatFriendList tab = openTab1("13900050031", "pw0031");
		ListFriendView friends = (ListFriendView) tab.pageViews.get(1);
		assertTrue(AppDriver.waitFor(() -> friends.friends.size() == 1, 20));

		// The block action asks for confirmation in an AlertDialog before anything is sent.
		longPress(friends, her).findViewById(R.id.lahei).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue("the friend is marked blocked", AppDriver.waitFor(() -> "3".equals(friend(friends, her).getIsChat()), 10));

		// Tapping tab 1 again reloads the friends from the server: the mark stays.
		FriendInfo held = friend(friends, her);
		main.findViewById(R.id.relative_sencode).performClick();
		assertTrue(AppDriver.waitFor(() -> friends.friends.size() == 1 && friends.friends.get(0) != held, 20));
		assertEquals("3", friend(friends, her).getIsChat());
		ChatFriendDialog menu = longPress(friends, her);
		// Once blocked, the menu hides its block action instead of disabling it.
		assertEquals("a blocked friend offers no block", View.GONE, menu.findViewById(R.id.lahei).getVisibility());
		menu.findViewById(R.id.bj_xb_button).performClick();
		// The star request still goes to the server, which refuses it; the refusal reaches the
		// user only as this toast.
		assertTrue("the server refuses to star a friend I blocked",
				AppDriver.waitFor(() -> "你已将TA拉黑".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10));
		// The refused star leaves the held row unstarred.
		assertEquals("0", friend(friends, her).getAsterisk());
	}

	/** Opens tab 1 for a user with new comments (the comment page opens) and returns the newest inbox row. */
	public static View newestInboxRow(String mobile, String password) {
		ChatFriendList tab = openTab1(mobile, password);
		ListCommentView inbox = (ListCommentView) tab.pageViews.get(2);
		assertTrue("the inbox fills from the server", AppDriver.waitFor(() -> !inbox.items.isEmpty(), 20));
		// Matches by identity against items[0], the newest inbox entry.
		return row(inbox.listView, item -> item == inbox.items.get(0));
	}

	private static View inboxRow(ListCommentView inbox, String content) {
		return row(inbox.listView, item -> item instanceof CommentItem && content.equals(((CommentItem) item).getContent()));
	}

	@Test
	public void inboxListsCommentOnMyPhotoAndTheReplyIWrite() {
		int me = server.register("13900050041", "pw0041", "阿伟", "1");
		int her = server.register("13900050042", "pw0042", "小美", "0");
		server.reviewCert(me, true);
		int photo = server.photoIds(me).get(0);
		server.comment(her, photo, "照片真好看");
		ChatFriendList tab = openTab1("13900050041", "pw0041");
		ListCommentView inbox = (ListCommentView) tab.pageViews.get(2);
		// New comments make the tab open on the comment page, index 2.
		assertTrue("new comments open the comment page", AppDriver.waitFor(() -> tab.currentPage == 2, 5));
		assertTrue("the inbox fills from the server", AppDriver.waitFor(() -> inbox.items.size() == 1, 20));
		View row = inboxRow(inbox, "照片真好看");
		// hui_fu_send is the reply button on an inbox row.
		assertEquals(View.VISIBLE, row.findViewById(R.id.hui_fu_send).getVisibility());

		row.findViewById(R.id.hui_fu_send).performClick();
		Intent request = AppDriver.nextScreen(5);
		assertEquals(CommentSendActivity.class.getName(), request.getComponent().getClassName());
		// Starts the requested comment screen so it can be filled in and finished.
		CommentSendActivity send = AppDriver.open(request);
		write(send, "谢谢夸奖");
		assertTrue("the reply is sent", AppDriver.waitFor(send::isFinishing, 10));
		// The reply reaches the inbox only through this delivered result; no reload from the
		// server happens here.
		deliverResult(tab, request, send);
		assertEquals(2, inbox.items.size());
		CommentItem reply = inbox.items.get(1);
		assertEquals("谢谢夸奖", reply.getContent().trim());
		// The reply's parent is the cid of the comment it answers, held as a string.
		assertEquals(String.valueOf(inbox.items.get(0).getCid()), reply.getParent());
		assertTrue(AppDriver.texts(tab).contains("你的回复:"));

		inboxRow(inbox, "照片真好看").findViewById(R.id.top_photo_id).performClick();
		Intent photoScreen = AppDriver.nextScreen(5);
		assertEquals("my own photo opens my photo manager", MyPhotoManager.class.getName(), photoScreen.getComponent().getClassName());
		// The photo manager receives the photo id as a string extra named "position".
		assertEquals(String.valueOf(photo), photoScreen.getStringExtra("position"));
	}

	@Test
	public void inboxDeletesAndBlocksTheCommenter() {
		int me = server.register("13900050051", "pw0051", "阿飞", "1");
		int her = server.register("13900050052", "pw0052", "小丽", "0");
		int other = server.register("13900050053", "pw0053", "小燕", "0");
		int photo = server.photoIds(me).get(0);
		server.comment(her, photo, "第一条");
		server.comment(other, photo, "第二条");
		ChatFriendList tab = openTab1("13900050051", "pw0051");
		ListCommentView inbox = (ListCommentView) tab.pageViews.get(2);
		assertTrue(AppDriver.waitFor(() -> inbox.items.size() == 2, 20));

		// hui_fu_del asks for confirmation in a dialog whose OK button carries out the delete.
		inboxRow(inbox, "第二条").findViewById(R.id.hui_fu_del).performClick();
		((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.public_dialog_button_ok).performClick();
		assertTrue("the deleted comment leaves the inbox", AppDriver.waitFor(() -> inbox.items.size() == 1, 10));
		assertEquals("第一条", inbox.items.get(0).getContent());

		// Long-pressing the middle of an inbox row offers to block the commenter, confirmed
		// through the same OK button.
		inboxRow(inbox, "第一条").findViewById(R.id.middler_view_linear).performLongClick();
		((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.public_dialog_button_ok).performClick();
		// getBlack() turns 1 once the commenter is blocked.
		assertTrue("the commenter is marked blocked", AppDriver.waitFor(() -> inbox.items.get(0).getBlack() == 1, 10));
		assertEquals("拉黑成功", String.valueOf(ShadowToast.getTextOfLatestToast()));
		// The reply button stays on the row but stops taking clicks.
		assertFalse("no reply to a blocked commenter", inboxRow(inbox, "第一条").findViewById(R.id.hui_fu_send).isClickable());
	}

	/** The 聊友 page's chat-authority bar: 仅认证会员 is saved on the server, which then refuses an uncertified account. */
	@Test
	public void chatAuthorityBarSavesOnlyCertifiedMayMessageMe() throws Exception {
		int me = server.register("13900140001", "pw1401", "阿坤", "1");
		// The second account is left uncertified, so she is the one the new setting should refuse.
		server.register("13900140002", "pw1402", "小娟", "0");
		ChatFriendList tab = openTab1("13900140001", "pw1401");
		// Tab-strip child 1 switches to the chat-friends page.
		tab.tabStrip.tabsContainer.getChildAt(1).performClick();
		ListFriendView friends = (ListFriendView) tab.pageViews.get(1);
		assertTrue("the bar shows the setting the server holds",
				AppDriver.waitFor(() -> AppDriver.texts(tab).contains("聊天权限：所有人可以和我聊天"), 20));

		// The bar's tap and then the text's tap together open friends.popupWindow.
		friends.findViewById(R.id.authority).performClick();
		friends.authorityText.performClick();
		assertNotNull("the authority popup opens", friends.popupWindow);
		// text_second is the popup's second choice, the certified-only setting.
		friends.popupWindow.getContentView().findViewById(R.id.text_second).performClick();
		assertTrue(AppDriver.waitFor(() -> "权限修改成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10));
		assertTrue(AppDriver.texts(tab).contains("聊天权限：仅认证会员可以和我聊天"));
		// apiLogin returns her session token, which AppDriver.api sends with the request.
		String her = AppDriver.apiLogin("13900140002", "pw1402");
		assertEquals("her uncertified hello is refused", -11,
				new JSONObject(AppDriver.api(her, "/v160/card/sayhello", "sid", String.valueOf(me))).getInt("isfalse"));
	}

	@Test
	public void commentAuthorityPopupSavesOnlyCertifiedMayComment() {
		server.register("13900050061", "pw0061", "阿宝", "1");
		ChatFriendList tab = openTab1("13900050061", "pw0061");
		// Tab-strip child 2 switches to the comment page.
		tab.tabStrip.tabsContainer.getChildAt(2).performClick();
		ListCommentView inbox = (ListCommentView) tab.pageViews.get(2);
		// The first page's answer must be in: a reload asked while a page is on its way is not sent, and that late
		// answer would show the setting as it was before the change.
		assertTrue(AppDriver.waitFor(() -> inbox.loadStarted && inbox.canLoad, 20));
		// The authority bar and title are tapped in turn to open inbox.popupWindow.
		inbox.findViewById(R.id.authority).performClick();
		inbox.authorityTitle.performClick();
		assertNotNull("the authority popup opens", inbox.popupWindow);
		// The second choice saves the certified-only comment setting on the server.
		inbox.popupWindow.getContentView().findViewById(R.id.text_second).performClick();
		assertTrue(AppDriver.waitFor(() -> "权限修改成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10));
		assertEquals("仅认证会员可以评论我的照片", inbox.authorityTitle.getText().toString());

		// Tapping tab 1 again reloads the (empty) inbox, which reads the setting back from the server.
		inbox.authorityTitle.setText("");
		// Without the cleared title just above, the wait below could pass on the text left from
		// the popup instead of on the value the reload reads from the server.
		main.findViewById(R.id.relative_sencode).performClick();
		assertTrue(AppDriver.waitFor(() -> "仅认证会员可以评论我的照片".equals(inbox.authorityTitle.getText().toString()), 20));
	}
}
