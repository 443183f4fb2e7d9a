/*
 * Opens the member list the way a fresh start does: Splash, then the main tab group, with the
 * filter stored in the prefs beforehand, and then drags, pulls and taps on it. All 17 accounts are
 * placed in one city with the same coordinates, so the stored city filter keeps other tests'
 * members out. The list contents are read from the activity's private memberList field. The
 * server's hit count for the index endpoint shows how many pages the list asked for. The women
 * list is shared by every test, so a member one test adds is part of the uid checks that come
 * after it.
 */
package com.dallano.garmemex.onlinemember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dallano.garmemex.bean.ProfileExtra;
import com.dallano.garmemex.myzone.MyPhotoManager;
import com.garmemex.AppDriver;
import com.garmemex.R;
import com.garmemex.SplashActivity;
import com.garmemex.backend.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Tab 0, the member list: 15 members a page, pull-to-refresh, the filter popup, the distance and a tap on a member.
 * This test's members live in one city (蚌埠) that the list is filtered to, so members of other tests stay out.
 */
@RunWith(RobolectricTestRunner.class)
public class AllMemberTest {

	private static Backend server;
	/**
	 * Sixteen women fill one 15-member page plus one more on the next page.
	 */
	private static final List<Integer> women = new ArrayList<>();
	private static int man;
	private static final String PROVINCE = "10008";
	private static final int CITY = 1000802;

	@BeforeClass
	public static void startServer() {
		server = AppDriver.server();
		for (int i = 1; i <= 16; i++) {
			// %02d pads the index, so the mobiles run 13900011001 to 13900011016.
			women.add(member(String.format("139000110%02d", i), "女会员" + i, "0"));
		}
		man = member("13900011101", "男会员", "1");
	}

	private static int member(String mobile, String nickname, String sex) {
		int uid = server.register(mobile, "pw", nickname, sex);
		// Every member is placed at latitude 32.9. The distance test measures from a point 0.01
		// degree north of it.
		server.locate(uid, PROVINCE, String.valueOf(CITY), "32.9", "117.4");
		return uid;
	}

	/** A new user's start up to the filled first page of the member list, filtered to this test's city. */
	private static AllMemberActivity memberTab() {
		AppDriver.prepareDevice();
		// The filter is stored before Splash starts, so the list's very first request already uses
		// this city and sex.
		filter("0");
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent next = AppDriver.nextScreen(20);
		assertNotNull(next);
		Activity main = AppDriver.open(next);
		// The main screen is an ActivityGroup, and the member list is its current child activity
		// after start-up.
		AllMemberActivity members = (AllMemberActivity) ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
		// Waiting for loading to end as well as for rows keeps later reads from seeing a
		// half-applied page.
		assertTrue("the first page arrives", AppDriver.waitFor(() -> !shown(members).isEmpty() && !members.loading, 20));
		return members;
	}

	/** The filter as the popup's search stores it: this test's city, the given sex. */
	private static void filter(String sex) {
		RuntimeEnvironment.getApplication().getSharedPreferences("allmember", Context.MODE_PRIVATE).edit()
				.putString("sex", sex).putString("minage", "18").putString("maxage", "35").putString("country", "100")
				.putString("province", PROVINCE).putInt("city", CITY).putString("sort", "0").putInt("education", 0).commit();
	}

	private static List<ProfileExtra> shown(AllMemberActivity members) {
		// Read by reflection because the activity keeps its loaded members in a private field.
		return ReflectionHelpers.getField(members, "memberList");
	}

	private static Set<Integer> uids(AllMemberActivity members) {
		Set<Integer> set = new HashSet<>();
		for (ProfileExtra p : shown(members)) {
			set.add(Integer.valueOf(p.getUid()));
		}
		return set;
	}

	/** A slow finger drag from one height to another (no fling). */
	private static void drag(View view, float fromY, float toY) {
		// Each move is 100 ms after the last, and the finger lifts 1500 ms after it went down.
		// This slow pace makes the list treat it as a drag, not a fling.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 100, toY, 0));
		// Idling the main looper runs the work that the touch events posted before the test checks
		// anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pagesFifteenMembersAtATime() {
		AllMemberActivity members = memberTab();
		assertEquals(15, shown(members).size());
		// The request count before the drag is the baseline: exactly one more request means
		// exactly one page was asked for.
		int pages = server.hits("/v160/index/index");

		// Dragged up to its last row, the list asks for the next page.
		ListView list = members.listView;
		// The drag is repeated, at most 10 times, only until the server sees a new request.
		for (int i = 0; i < 10 && server.hits("/v160/index/index") == pages; i++) {
			drag(list, list.getHeight() - 10, 10);
		}

		assertTrue("page 2 is added", AppDriver.waitFor(() -> shown(members).size() > 15 && !members.loading, 20));
		assertEquals(pages + 1, server.hits("/v160/index/index"));
		// Page 2 adds only the 16th woman, with no repeats, so the list equals the registered set.
		assertEquals("every member once", new HashSet<>(women), uids(members));
		assertEquals(women.size(), shown(members).size());
	}

	@Test
	public void pullingDownReloadsTheList() {
		AllMemberActivity members = memberTab();
		int fresh = member("13900011017", "新来的", "0");
		// Added to the shared list so that uid checks in later tests include her.
		women.add(fresh);
		int pages = server.hits("/v160/index/index");

		ListView list = members.listView;
		// Dragging from the top down is the pull that reloads the first page.
		drag(list, 10, list.getHeight() - 10);

		assertTrue("the first page is asked again", AppDriver.waitFor(() -> server.hits("/v160/index/index") == pages + 1, 20));
		assertTrue("the new member shows", AppDriver.waitFor(() -> uids(members).contains(fresh), 20));
		// After a reload the list holds a single page again, even though 17 women now match.
		assertEquals(15, shown(members).size());
	}

	@Test
	public void filterPopupShowsTheChosenSex() {
		AllMemberActivity members = memberTab();
		assertFalse(uids(members).contains(man));

		members.findViewById(R.id.all_search).performClick();
		View popup = members.filterPopup.getContentView();
		popup.findViewById(R.id.liner_layout_sex_first).performClick();
		AlertDialog sexes = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 0 of the sex dialog is the choice the assertions below prove lists men.
		sexes.getListView().performItemClick(null, 0, 0);
		popup.findViewById(R.id.true_menu_marry).performClick();

		assertTrue("the men are listed", AppDriver.waitFor(() -> uids(members).contains(man) && !members.loading, 20));
		// The man is the only male member in this city, so he alone is listed.
		assertEquals(Collections.singleton(man), uids(members));
		assertTrue(((TextView) members.findViewById(R.id.title)).getText().toString().startsWith("男"));
	}

	@Test
	public void memberCellShowsDistanceAndTapOpensTheProfile() {
		// Where the phone was last located, as the location receiver stores it.
		RuntimeEnvironment.getApplication().getSharedPreferences("myposition", Context.MODE_PRIVATE).edit()
				.putString("lat", "32.91").putString("long", "117.4").commit();
		AllMemberActivity members = memberTab();
		int index = 4;
		int uid = Integer.parseInt(shown(members).get(index).getUid());

		ListView list = members.listView;
		// Rows hold three members each. For index 4 that is row header+1 (4/3), and the second
		// cell (4%3 = 1).
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + index / 3, null, list);
		int[] cells = {R.id.top_image_one, R.id.top_image_two, R.id.top_image_three};
		int[] distances = {R.id.content_id_one, R.id.content_id_two, R.id.content_id_three};
		assertEquals("1.1公里", ((TextView) row.findViewById(distances[index % 3])).getText().toString());
		row.findViewById(cells[index % 3]).performClick();

		Intent next = AppDriver.nextScreen(5);
		assertNotNull(next);
		assertEquals(OtherPersonPhotoNew.class.getName(), next.getComponent().getClassName());
		assertEquals(String.valueOf(uid), next.getStringExtra("uid"));
		// The profile Intent carries the member's first photo id as its "photoid" extra.
		assertEquals(String.valueOf(server.photoIds(uid).get(0)), next.getStringExtra("photoid"));
		Activity profile = AppDriver.open(next);
		assertTrue("the profile of the tapped member shows",
				AppDriver.waitFor(() -> AppDriver.texts(profile).contains(server.nickname(uid)), 20));
		AppDriver.show(profile);
	}

	@Test
	public void aManFilteringForMenSeesHimselfAndHisCellOpensHisPhotoManager() {
		// Sex "1" makes the stored filter list men, so the logged-in man finds himself.
		filter("1");
		ActivityGroup main = AppDriver.logIn("13900011101", "pw");
		AllMemberActivity members = (AllMemberActivity) main.getLocalActivityManager().getCurrentActivity();
		assertTrue("he is listed", AppDriver.waitFor(() -> uids(members).contains(man) && !members.loading, 20));
		ListView list = members.listView;
		assertEquals(Collections.singleton(man), uids(members));
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		row.findViewById(R.id.top_image_one).performClick();
		Intent next = AppDriver.nextScreen(5);
		assertNotNull(next);
		assertEquals(MyPhotoManager.class.getName(), next.getComponent().getClassName());
		// His own cell opens his photo manager rather than a profile, with his first photo id in
		// the "position" extra.
		assertEquals(String.valueOf(server.photoIds(man).get(0)), next.getStringExtra("position"));
	}
}
