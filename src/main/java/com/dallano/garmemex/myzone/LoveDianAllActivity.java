/*
 * Holds two ListLoveDianView pages in a ViewPager with a tab strip, and lets the user exchange
 * points for beans. The title label, exchange button, header badge views and point count are
 * public static fields, and the list pages write to them after each load. Page 0 loads in
 * initViewPager and page 1 loads the first time it is selected. exchangeDou sends the exchange
 * request with tag ApiConstants.exchangeBeansAction; notifySuccess acts only on that tag, and on
 * success it updates the labels and beans and reloads page 1.
 */
package com.dallano.garmemex.myzone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.garmemex.BaseActivity;
import com.garmemex.LoginActivity;
import com.garmemex.R;
import com.garmemex.RegisterThird;
import com.dallano.garmemex.adapter.ViewPagerAdapter;
import com.dallano.garmemex.userdefind.view.PagerSlidingTabStrip;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.util.ApiConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoveDianAllActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	ViewPager viewPager;
	PagerSlidingTabStrip tabs;
	public static TextView loveTitleView;
	public static Button exchangeButton;
	private Button backButton;
	public static TextView sendCodeView;
	public static TextView thirdView;
	public static TextView firthView;
	private ProgressBar progressBar;
	/**
	 * Written by ListLoveDianView.updatePoints and checked by exchangeDou before it sends a
	 * request.
	 */
	public static int points = 0;

	/**
	 * Holds the inflated page views in type order, so index 0 is the list for type 0 and index 1
	 * the list for type 1.
	 */
	public List pages = new ArrayList();

	/**
	 * Refreshes the label and button from the "point" value in the exchange response, using the
	 * same 1000 threshold as ListLoveDianView.
	 */
	private void showExchangeResult(JSONObject obj) {
		try {
			loveTitleView.setText("你有真心点："
					+ obj.getString("point") + "个");
			if (Integer.parseInt(obj.getString("point")) < 1000) {
				exchangeButton.setVisibility(View.GONE);
			} else {
				exchangeButton.setVisibility(View.VISIBLE);
			}

			// Adds the beans gained to the stored text, for example "20" plus 5 stores "25"; a
			// non-numeric value throws NumberFormatException, which is caught by notifySuccess and
			// not here.
			int beans = Integer.parseInt(app.getBeansText())
					+ obj.getInt("beans");
			app.setBeansText(beans + "");
			Toast.makeText(getApplicationContext(), "兑换成功！", Toast.LENGTH_SHORT)
					.show();
			// Moves to the second tab and reloads its first page so the new exchange record
			// appears.
			viewPager.setCurrentItem(1, true);
			((ListLoveDianView) pages.get(1)).refresh(1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

		// Builds one page per list type; only type 0 is requested now, and type 1 waits for
		// onPageSelected.
		for (int type = 0; type < 2; type++) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.get_love_dian, null);
			ListLoveDianView r = (ListLoveDianView) view
					.findViewById(R.id.get_love_main);
			r.init(type);
			if (type == 0) {
				r.refresh(1);
			}
			pages.add(view);
		}

		ViewPagerAdapter adapter = new ViewPagerAdapter(pages);
		viewPager.setAdapter(adapter);
		tabs.setTextColors(getResources().getColor(R.color.chat_tab_normal), getResources()
				.getColor(R.color.orange));
		tabs.setIndicatorColorResource(R.color.orange);
		tabs.setViewPager(viewPager, 1, tabTitles);
		tabs.setIndicatorHeight(4);
		tabs.setOnPageChangeListener(this);

	}

	private void initViews() {
		progressBar = (ProgressBar) findViewById(R.id.progress);
		progressBar.setVisibility(View.GONE);
		backButton = (Button) findViewById(R.id.tab_top_left_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.return_button_item);
		backButton.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.tab_title);
		title.setText(getResources().getString(R.string.my_card_dian));
		loveTitleView = (TextView) findViewById(R.id.love_title);
		exchangeButton = (Button) findViewById(R.id.button_duihuan);
		exchangeButton.setOnClickListener(this);
		firstLayout = (RelativeLayout) findViewById(R.id.relative_first);
		secondLayout = (RelativeLayout) findViewById(R.id.relative_sencode);
		thirdLayout = (RelativeLayout) findViewById(R.id.relative_third);
		fourthLayout = (RelativeLayout) findViewById(R.id.relative_four);
		sendCodeView = (TextView) findViewById(R.id.sendcode_base_image_view_new);
		thirdView = (TextView) findViewById(R.id.third_base_image_view_new);
		RelativeLayout relativeLayout_firth = (RelativeLayout) findViewById(R.id.relative_firth);
		firthView = (TextView) findViewById(R.id.firth_base_image_view_new);
		relativeLayout_firth.setOnClickListener(this);
		firstLayout.setOnClickListener(this);
		secondLayout.setOnClickListener(this);
		thirdLayout.setOnClickListener(this);
		fourthLayout.setOnClickListener(this);
	}

	/**
	 * Checks the point count locally first, so no request is sent when points are below 1000.
	 */
	private void exchangeDou() {
		if (points < 1000) {
			Toast.makeText(getApplicationContext(), "你的真心点数量不足，不能兑换真心豆。",
					Toast.LENGTH_SHORT).show();
		} else {
			progressBar.setVisibility(View.VISIBLE);
			Map params = new HashMap();
			// Sends no parameters; the tag is what notifySuccess uses to recognise the response.
			RequestManager.getInstance().sendRequest(appContext, true, params, false,
					ApiConstants.exchangeBeansAction,
					ApiConstants.exchangeBeansCopyUrl, this, true);
		}
	}

	@Override
	public void notifyError(String tag, VolleyError error, Map params,
			boolean isAction, Object obj) {
		super.notifyError(tag, error, params, isAction, obj);
		// Hides the progress bar shown by exchangeDou, so a failed exchange does not leave it
		// spinning.
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Each header layout passes its own index to switchTab; the ids and indices are not in the
		// same order (relative_third gives 3, relative_four gives 2).
		switch (v.getId()) {
		case R.id.relative_first:
			switchTab(0);
			break;
		case R.id.relative_sencode:
			switchTab(1);
			break;
		case R.id.relative_third:
			switchTab(3);
			break;
		case R.id.relative_four:
			switchTab(2);
			break;
		case R.id.relative_firth:
			switchTab(4);
			break;
		case R.id.button_duihuan:
			exchangeDou();
			break;
		case R.id.tab_top_left_button:
			// Because onCreate adds this activity to secondaryActivities,
			// finishSecondaryActivities includes it.
			finishTertiaryActivities();
			finishSecondaryActivities();
			break;
		default:
			break;
		}
	}

	@Override
	public void notifySuccess(String tag, JSONObject obj, Map params,
			boolean isAction, Object obj1) {
		super.notifySuccess(tag, obj, params, isAction, obj1);
		// The list pages use their own callbacks, so only the exchange response is expected here;
		// any other tag returns after the superclass call.
		boolean result = tag.equals(ApiConstants.exchangeBeansAction);
		try {
			if (result) {
				progressBar.setVisibility(View.GONE);
				// 1 opens LoginActivity with type "1", 2 opens RegisterThird, 3 reports too few
				// points, and anything else counts as a successful exchange; unlike the list
				// pages, none of these finish this activity.
				int re = obj.getInt("isfalse");
				if (re == 1) {
					Intent intent = new Intent(LoveDianAllActivity.this,
							LoginActivity.class);
					intent.putExtra("type", "1");
					startActivity(intent);

				} else if (re == 2) {
					startActivity(new Intent(LoveDianAllActivity.this,
							RegisterThird.class));
				} else if (re == 3) {
					Toast.makeText(getApplicationContext(), "真心点不足！",
							Toast.LENGTH_SHORT).show();
				} else {
					showExchangeResult(obj);
				}

			} else {
				return;
			}

		} catch (Exception e) {
			// Also catches JSON and number parsing errors thrown from showExchangeResult.
			Toast.makeText(getApplicationContext(), R.string.error,
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.love_dianmain);
		secondaryActivities.add(this);
		// initViews must come first: it sets the static views that the list pages write to after
		// the refresh started in initViewPager.
		initViews();
		initViewPager();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int page) {
		// Loads page 1 only if the selected tab has never been requested.
		ListLoveDianView lv = (ListLoveDianView) pages.get(page);
		if (!lv.hasRequested) {
			lv.refresh(1);
		}
	}

	/**
	 * Built once when the class initialises, reading the two tab titles through appContext at that
	 * moment.
	 */
	public static final String[] tabTitles = {
			appContext.getResources().getString(R.string.dian_on_line),
			appContext.getResources().getString(R.string.dianduihuan_on_line) };

	@Override
	protected void onPause() {
		super.onPause();
		// Reports the pause and resume of this screen to the Baidu StatService statistics library.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
