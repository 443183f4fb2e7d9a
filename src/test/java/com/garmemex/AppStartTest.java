/*
 * Starts the app as a first-time user with no saved login: the splash hands over to the main tab
 * group, whose current tab should be the member list filled from the server. One member is
 * registered before the test so the list can fill. What each screen shows is printed for a reader
 * running the test alone.
 */
package com.garmemex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;

import com.dallano.garmemex.bean.ProfileExtra;
import com.dallano.garmemex.onlinemember.AllMemberActivity;
import com.garmemex.backend.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The start as a new user has it: the launcher opens the main tab group, whose first tab lists the members
 * the server knows. Run alone, it prints what each screen shows:
 * {@code mvn test -Dtest=AppStartTest}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	private static Backend server;

	@BeforeClass
	public static void startServer() {
		server = AppDriver.server();
		// Registered once, before the test, so the server has at least this member to list.
		server.register("13900000101", "secret1", "小美", "0");
	}

	@Test
	public void newUserSeesTheMemberList() {
		// No login preferences are written here, unlike AppDriver.logIn, so the splash runs as on
		// a fresh install.
		AppDriver.prepareDevice();
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AppDriver.show(splash);

		Intent next = AppDriver.nextScreen(20);
		assertNotNull("the splash opens the next screen", next);
		assertEquals(MainActivityGroup.class.getName(), next.getComponent().getClassName());
		Activity main = AppDriver.open(next);
		Activity members = ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
		assertEquals(AllMemberActivity.class, members.getClass());
		// Read by reflection as the activity's live list, so the poll below sees it fill as the
		// reply is handled.
		List<ProfileExtra> shown = ReflectionHelpers.getField(members, "memberList");
		assertTrue("the member list fills from the server", AppDriver.waitFor(() -> !shown.isEmpty(), 20));
		assertEquals(String.valueOf(server.uidOf("13900000101")), shown.get(0).getUid());
		AppDriver.show(main);
		StringBuilder listed = new StringBuilder();
		for (ProfileExtra member : shown) {
			// Uids arrive as strings and are parsed to look up each nickname on the server for the
			// printed listing.
			listed.append(server.nickname(Integer.parseInt(member.getUid()))).append(" | ");
		}
		System.out.println("[" + members.getClass().getSimpleName() + "] " + listed);
	}
}
