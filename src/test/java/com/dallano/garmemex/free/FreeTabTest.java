/*
 * Checks the fourth main tab, a pager of certified members, for a man, for a woman, and with no
 * network. A backend shared by the class is seeded once with two viewers, a certified and an
 * uncertified woman, and seventeen certified men, so the men's list runs past one page. Each test
 * logs in, or only passes the splash screen, then clicks the tab button and takes FreeActivity
 * from the ActivityGroup. It then polls an AuthenticationMemberView until items arrive, and uids
 * turns those items into ids for checks on who is included.
 */
package com.dallano.garmemex.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.dallano.garmemex.bean.ProfileExtra;
import com.dallano.garmemex.issincere.CertTest;
import com.dallano.garmemex.issincere.MyAuthorPageActivity;
import com.dallano.garmemex.myzone.AuthenticationMemberView;
import com.dallano.garmemex.onlinemember.OtherPersonPhotoNew;
import com.garmemex.AppDriver;
import com.garmemex.R;
import com.garmemex.SplashActivity;
import com.garmemex.backend.Backend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Tab 4: the pager of certified women and men, filled page by page from /v160/index/sincere. */
@RunWith(RobolectricTestRunner.class)
public class FreeTabTest {

	private static Backend server;
	/**
	 * Kept so tests can check who is and is not listed: only certifiedWoman and certifiedMan get
	 * reviewCert, and plainWoman does not.
	 */
	private static int certifiedWoman, plainWoman, certifiedMan;
	/**
	 * Every certified man, so the paging test can require each of them across both pages.
	 */
	private static final List<Integer> men = new ArrayList<>();

	@BeforeClass
	public static void startServer() {
		server = AppDriver.server();
		server.register("13900070101", "secret1", "阿强", "1");
		server.register("13900070105", "secret5", "阿美", "0");
		certifiedWoman = server.register("13900070102", "secret2", "小兰", "0");
		plainWoman = server.register("13900070103", "secret3", "小红", "0");
		certifiedMan = server.register("13900070104", "secret4", "大明", "1");
		server.reviewCert(certifiedWoman, true);
		server.reviewCert(certifiedMan, true);
		men.add(certifiedMan);
		// more certified men than one page holds (15)
		for (int i = 10; i < 26; i++) {
			// i runs from 10 to 25, which gives 16 men with phone numbers 13900070110 to
			// 13900070125; with certifiedMan that makes 17.
			int man = server.register("139000701" + i, "secret" + i, "男士" + i, "1");
			server.reviewCert(man, true);
			men.add(man);
		}
	}

	@Before
	public void device() {
		AppDriver.prepareDevice();
	}

	private static FreeActivity freeTab(Activity main) {
		main.findViewById(R.id.relative_firth).performClick();
		// The tab's screen lives in the ActivityGroup's local activity manager, so the current
		// activity there is FreeActivity once the tab button is clicked.
		return (FreeActivity) ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void aManSeesTheCertifiedWomenAndOpensOne() {
		Activity main = CertTest.login("13900070101", "secret1").get();
		FreeActivity free = freeTab(main);
		// Which page the pager starts on depends on the viewer's sex: a man starts on item 0, the
		// women.
		assertEquals("a man starts on the women", 0, free.viewPager.getCurrentItem());
		AuthenticationMemberView women = (AuthenticationMemberView) free.pageViews.get(0);
		assertTrue("the women's page fills", AppDriver.waitFor(() -> !women.getItems().isEmpty(), 20));
		List<String> uids = uids(women);
		assertTrue(uids.contains(String.valueOf(certifiedWoman)));
		assertFalse("only certified members", uids.contains(String.valueOf(plainWoman)));
		assertFalse("only women", uids.contains(String.valueOf(certifiedMan)));

		// a tap on her picture opens her photos
		int at = uids.indexOf(String.valueOf(certifiedWoman));
		// The list puts three members in a row after its header rows. For at = 4, the row is
		// headers + 1 and the cell is cells[1], top_image_two.
		View row = women.listView.getAdapter().getView(women.listView.getHeaderViewsCount() + at / 3, null, women.listView);
		int[] cells = {R.id.top_image_one, R.id.top_image_two, R.id.top_image_three};
		row.findViewById(cells[at % 3]).performClick();
		Intent next = AppDriver.nextScreen(2);
		assertEquals(OtherPersonPhotoNew.class.getName(), next.getComponent().getClassName());
		assertEquals(String.valueOf(certifiedWoman), next.getStringExtra("uid"));
		// The tap opens her first photo, taken from the backend's photo list.
		assertEquals(String.valueOf(server.photoIds(certifiedWoman).get(0)), next.getStringExtra("photoid"));

		// her "认证" mark there opens her certification card
		OtherPersonPhotoNew photos = AppDriver.open(next);
		// isRight is not visible to the test, so it is read by reflection; the page counts as
		// loaded once it becomes true.
		assertTrue("her photos load", AppDriver.waitFor(() -> ReflectionHelpers.<Boolean>getField(photos, "isRight"), 20));
		photos.findViewById(R.id.qtrz).performClick();
		Intent toCard = AppDriver.nextScreen(2);
		assertEquals(MyAuthorPageActivity.class.getName(), toCard.getComponent().getClassName());
		assertEquals(String.valueOf(certifiedWoman), toCard.getStringExtra("uid"));
		Activity card = AppDriver.open(toCard);
		TextView title = card.findViewById(R.id.tab_title);
		assertTrue("her card loads", AppDriver.waitFor(() -> "TA的认证".equals(title.getText().toString()), 20));
		assertEquals("女", ((TextView) card.findViewById(R.id.temp_author_sex)).getText().toString());
		// On another member's card, these two views stay hidden.
		assertEquals(View.GONE, card.findViewById(R.id.textview_middle).getVisibility());
		assertEquals(View.GONE, card.findViewById(R.id.author_isdisplay).getVisibility());
	}

	@Test
	public void aWomanSeesTheCertifiedMenPageByPage() {
		Activity main = CertTest.login("13900070105", "secret5").get();
		FreeActivity free = freeTab(main);
		// A woman starts on item 1, the men.
		assertEquals("a woman starts on the men", 1, free.viewPager.getCurrentItem());
		AuthenticationMemberView page = (AuthenticationMemberView) free.pageViews.get(1);
		assertTrue("the first page fills", AppDriver.waitFor(() -> page.getItems().size() == 15, 20));

		// scrolled to the end, the next page is added below
		page.listView.setSelection(page.listView.getCount() - 1);
		assertTrue(AppDriver.waitFor(() -> page.listView.getLastVisiblePosition() == page.listView.getCount() - 1, 5));
		// 0 is AbsListView's SCROLL_STATE_IDLE. Calling the listener with the list at its last row
		// stands in for a scroll that has come to rest at the end, which is what asks for the next
		// page.
		shadowOf(page.listView).getOnScrollListener().onScrollStateChanged(page.listView, 0);
		assertTrue("the second page comes", AppDriver.waitFor(() -> page.getItems().size() > 15, 20));
		List<String> uids = uids(page);
		for (int man : men) {
			assertTrue("certified man " + man, uids.contains(String.valueOf(man)));
		}
		assertFalse("only men", uids.contains(String.valueOf(certifiedWoman)));
		// A HashSet drops duplicates, so equal sizes mean no uid was shown on both pages.
		assertEquals("no row twice", uids.size(), new java.util.HashSet<>(uids).size());
	}

	@Test
	public void withoutNetworkTheTabOffersToReload() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		// No one logs in here; the test takes the screen the splash screen starts.
		Activity main = AppDriver.open(AppDriver.nextScreen(20));
		network(NetworkInfo.State.DISCONNECTED);
		FreeActivity free = freeTab(main);
		AuthenticationMemberView women = (AuthenticationMemberView) free.pageViews.get(0);
		TextView reload = women.findViewById(R.id.null_textview);
		assertEquals(View.VISIBLE, reload.getVisibility());
		assertEquals("网络不给力，点击重新加载", reload.getText().toString());

		network(NetworkInfo.State.CONNECTED);
		women.findViewById(R.id.ll_null_view).performClick();
		assertTrue("the tap reloads", AppDriver.waitFor(() -> !women.getItems().isEmpty(), 20));
		assertTrue(uids(women).contains(String.valueOf(certifiedWoman)));
		// Once the reload succeeds, the empty-state view is hidden again.
		assertEquals(View.GONE, women.findViewById(R.id.ll_null_view).getVisibility());
	}

	private static void network(NetworkInfo.State state) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Every network the ConnectivityManager reports is set to the same state through its
		// Robolectric shadow, so the app sees the change no matter which one it checks.
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			shadowOf(info).setConnectionStatus(state);
		}
	}

	private static List<String> uids(AuthenticationMemberView page) {
		List<String> uids = new ArrayList<>();
		for (Object o : page.getItems()) {
			// The page's items are untyped, so each is cast to ProfileExtra to read its uid.
			uids.add(((ProfileExtra) o).getUid());
		}
		return uids;
	}
}
