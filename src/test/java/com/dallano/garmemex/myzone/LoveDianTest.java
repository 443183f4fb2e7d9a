package com.dallano.garmemex.myzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garmemex.AppDriver;
import com.garmemex.MyApplication;
import com.garmemex.R;
import com.garmemex.backend.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The love points screen (获赠记录 / 兑换记录) after a login as the program does it. No screen of the app opens it, so
 * it is opened by its Intent.
 */
@RunWith(RobolectricTestRunner.class)
public class LoveDianTest {

	private static Backend server;

	@BeforeClass
	public static void startServer() {
		server = AppDriver.server();
	}

	/** Logs in as the program does and opens the love points screen. */
	static LoveDianAllActivity open(String mobile, String password) {
		ActivityGroup main = AppDriver.logIn(mobile, password);
		return AppDriver.open(new Intent(main, LoveDianAllActivity.class));
	}

	/** What the rows of one tab show, the footer left out. */
	static String rows(LoveDianAllActivity screen, int tab) {
		ListView list = ((View) screen.pages.get(tab)).findViewById(R.id.getlove_listview);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			View row = list.getAdapter().getView(i, null, list);
			for (int id : new int[] {R.id.love_timer, R.id.love_number, R.id.love_num}) {
				sb.append(((TextView) row.findViewById(id)).getText()).append(" | ");
			}
		}
		return sb.toString();
	}

	/**
	 * Two gifts of 1,500 points in all are listed with the exchange button; the exchange turns them into beans, is
	 * listed on the second tab, and a later login is told the beans.
	 */
	@Test
	public void giftedPointsAreListedAndExchangedForBeans() {
		int uid = server.register("13900150001", "secret1", "小真", "0");
		server.givePoints(uid, 1000, "小明送你的玫瑰");
		server.givePoints(uid, 500, "小刚送你的鲜花");
		LoveDianAllActivity screen = open("13900150001", "secret1");
		assertTrue("the gifts are listed", AppDriver.waitFor(() -> rows(screen, 0).contains("小明送你的玫瑰"), 10));
		assertTrue(rows(screen, 0).contains("500 | 小刚送你的鲜花"));
		assertTrue(rows(screen, 0).contains("1000 | 小明送你的玫瑰"));
		assertTrue(AppDriver.texts(screen).contains("你有真心点：1500个"));
		View exchange = screen.findViewById(R.id.button_duihuan);
		assertEquals(View.VISIBLE, exchange.getVisibility());

		exchange.performClick();
		assertTrue(AppDriver.waitFor(() -> "兑换成功！".equals(ShadowToast.getTextOfLatestToast()), 10));
		assertTrue(AppDriver.texts(screen).contains("你有真心点：0个"));
		assertEquals(View.GONE, exchange.getVisibility());
		assertEquals("1500", ((MyApplication) RuntimeEnvironment.getApplication()).getBeansText());
		assertTrue("the exchange is recorded", AppDriver.waitFor(() -> rows(screen, 1).endsWith("| 1500 | 1500 | "), 10));

		// a later start, on a new session, is told the account's own beans and points
		server.expireSessions(uid);
		LoveDianAllActivity again = open("13900150001", "secret1");
		assertEquals("1500", ((MyApplication) RuntimeEnvironment.getApplication()).getBeansText());
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(again).contains("你有真心点：0个"), 10));
	}

	/** The points were exchanged on another phone meanwhile: the server refuses, and no success is shown. */
	@Test
	public void anExchangeRefusedForTooFewPointsShowsNoSuccess() throws java.io.IOException {
		int uid = server.register("13900180001", "secret1", "小退", "0");
		server.givePoints(uid, 1200, "小明送你的玫瑰");
		LoveDianAllActivity screen = open("13900180001", "secret1");
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(screen).contains("你有真心点：1200个"), 10));
		String beans = ((MyApplication) RuntimeEnvironment.getApplication()).getBeansText();
		AppDriver.api(AppDriver.apiLogin("13900180001", "secret1"), "/bill/exchangeBeans/");

		screen.findViewById(R.id.button_duihuan).performClick();
		assertTrue(AppDriver.waitFor(() -> "真心点不足！".equals(ShadowToast.getTextOfLatestToast()), 10));
		assertFalse(ShadowToast.showedToast("兑换成功！"));
		assertEquals(beans, ((MyApplication) RuntimeEnvironment.getApplication()).getBeansText());
	}

	/** With 300 points the gift is listed and no exchange is offered. */
	@Test
	public void belowAThousandPointsTheExchangeButtonStaysHidden() {
		int uid = server.register("13900150002", "secret1", "小诚", "0");
		server.givePoints(uid, 300, "小明送你的玫瑰");
		LoveDianAllActivity screen = open("13900150002", "secret1");
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(screen).contains("你有真心点：300个"), 10));
		assertTrue(rows(screen, 0).contains("300 | 小明送你的玫瑰"));
		assertEquals(View.GONE, screen.findViewById(R.id.button_duihuan).getVisibility());
	}
}
