/*
 * Checks the comment screen of the logged-in user's own photo, reached from the tab 1 comment
 * inbox through ChatFriendListTest's helpers: where a reply is placed, deleting one comment, and
 * blocking one commenter by long press. Each test registers its own three accounts, so tests share
 * only the class backend, and the comments are seeded through the backend before login. The newer
 * comment is seeded second and is expected first in the list. Assertions read the list view's
 * comments, a list of JSON objects, and the tab labels directly.
 */
package com.dallano.garmemex.myphoto.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.dallano.garmemex.R;
import com.dallano.garmemex.chatfriendmember.ChatFriendListTest;
import com.dallano.garmemex.onlinemember.CommentSendActivity;
import com.garmemex.AppDriver;
import com.garmemex.backend.Backend;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Comments on my own photo, opened from the comment inbox of tab 1: reply under a comment, delete one, and block
 * the commenter of the row pressed.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPhotoCommentTest {

	private static Backend server;

	@BeforeClass
	public static void startServer() {
		server = AppDriver.server();
	}

	/** Logs in, opens the inbox of tab 1 and taps "评论" on the newest comment, which opens my photo's comments. */
	private static MyPhotoCommentActivity openFromInbox(String mobile, String password) {
		// Logs in and returns the newest row of the tab 1 inbox; its comment button opens the
		// photo's comment screen.
		View row = ChatFriendListTest.newestInboxRow(mobile, password);
		row.findViewById(R.id.photo_all_pinglun).performClick();
		Intent next = AppDriver.nextScreen(5);
		assertEquals(MyPhotoCommentActivity.class.getName(), next.getComponent().getClassName());
		MyPhotoCommentActivity screen = AppDriver.open(next);
		// Waits until the list reports loaded and holds at least one comment.
		assertTrue("my photo's comments load", AppDriver.waitFor(() -> list(screen).loaded && !list(screen).comments.isEmpty(), 20));
		return screen;
	}

	private static ListMyPhotoCommentView list(MyPhotoCommentActivity screen) {
		// The first of the screen's pages is the comment list.
		return (ListMyPhotoCommentView) screen.pages.get(0);
	}

	private static String content(JSONObject comment) {
		// Trimmed so that content padded with whitespace still matches.
		return comment.optString("content").trim();
	}

	private static View row(MyPhotoCommentActivity screen, String content) {
		// Finds the row whose item is a JSON comment with exactly this trimmed content.
		return ChatFriendListTest.row(list(screen).listView, item -> item instanceof JSONObject && content.equals(content((JSONObject) item)));
	}

	@Test
	public void replyGoesRightUnderTheCommentRepliedTo() throws Exception {
		int me = server.register("13900050201", "pw0201", "阿林", "1");
		int her = server.register("13900050202", "pw0202", "小桃", "0");
		int other = server.register("13900050203", "pw0203", "小杏", "0");
		server.reviewCert(me, true);
		// The first of my photos, the one both comments are seeded on.
		int photo = server.photoIds(me).get(0);
		server.comment(her, photo, "旧评论");
		server.comment(other, photo, "新评论");
		MyPhotoCommentActivity screen = openFromInbox("13900050201", "pw0201");
		ListMyPhotoCommentView comments = list(screen);
		assertEquals(2, comments.comments.size());

		row(screen, "新评论").findViewById(R.id.comment_huifu_id_btn).performClick();
		Intent request = AppDriver.nextScreen(5);
		assertEquals(CommentSendActivity.class.getName(), request.getComponent().getClassName());
		CommentSendActivity send = AppDriver.open(request);
		ChatFriendListTest.write(send, "谢谢你");
		assertTrue(AppDriver.waitFor(send::isFinishing, 10));
		// The send screen's result is handed to the comment screen by hand, as results are not
		// passed between separately built activities.
		ChatFriendListTest.deliverResult(screen, request, send);

		// The reply goes in at index 1, right under the answered comment at 0, and is marked with
		// ctype 1; the reply tab then reads 回复1.
		assertEquals(3, comments.comments.size());
		assertEquals("新评论", content(comments.comments.get(0)));
		assertEquals("the reply sits right under the comment it answers", "谢谢你", content(comments.comments.get(1)));
		assertEquals(1, comments.comments.get(1).getInt("ctype"));
		assertEquals("旧评论", content(comments.comments.get(2)));
		assertEquals("回复1", screen.replyTab.getText().toString());
	}

	@Test
	public void deleteRemovesOnlyThatComment() {
		int me = server.register("13900050211", "pw0211", "阿森", "1");
		int her = server.register("13900050212", "pw0212", "小梅", "0");
		int other = server.register("13900050213", "pw0213", "小竹", "0");
		int photo = server.photoIds(me).get(0);
		server.comment(her, photo, "留下");
		server.comment(other, photo, "删掉");
		MyPhotoCommentActivity screen = openFromInbox("13900050211", "pw0211");
		ListMyPhotoCommentView comments = list(screen);
		assertEquals(2, comments.comments.size());

		row(screen, "删掉").findViewById(R.id.hui_fu_del).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The deletion is waited for, as it lands after the click; the comment tab then counts 1.
		assertTrue("the comment leaves the list", AppDriver.waitFor(() -> comments.comments.size() == 1, 10));
		assertEquals("留下", content(comments.comments.get(0)));
		assertEquals("评论1", screen.commentTab.getText().toString());
	}

	@Test
	public void longPressBlocksTheCommenterOfThatRow() throws Exception {
		int me = server.register("13900050221", "pw0221", "阿松", "1");
		int her = server.register("13900050222", "pw0222", "小荷", "0");
		int other = server.register("13900050223", "pw0223", "小菊", "0");
		int photo = server.photoIds(me).get(0);
		server.comment(her, photo, "她的评论");
		server.comment(other, photo, "另一位的评论");
		MyPhotoCommentActivity screen = openFromInbox("13900050221", "pw0221");
		ListMyPhotoCommentView comments = list(screen);

		// A long press on the other commenter's row opens the block dialog, confirmed by its OK
		// button.
		row(screen, "另一位的评论").performLongClick();
		((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.public_dialog_button_ok).performClick();
		// The pressed row's comment is the newest, at index 0, and becomes blocked, while the
		// earlier commenter's entry keeps isblack 0.
		assertTrue("the commenter pressed is blocked",
				AppDriver.waitFor(() -> comments.comments.get(0).optInt("isblack") == 1, 10));
		assertEquals(String.valueOf(other), comments.comments.get(0).getString("uid"));
		assertEquals("the other commenter is not", 0, comments.comments.get(1).getInt("isblack"));
	}
}
