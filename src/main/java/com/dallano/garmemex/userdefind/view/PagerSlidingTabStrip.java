/*
 * Keeps a row of equal-width tabs in step with a ViewPager. setViewPager builds one tab per title
 * and puts a PageListener on the pager. That listener records the current page and scroll offset,
 * recolours the titles, redraws the strip, and then passes each event on. onDraw reads the same
 * two fields to slide the indicator between the current tab and the next one. The colour and
 * height setters change a field and redraw, so they can be called before or after setViewPager.
 * The delegate listener is read when each event arrives, so it can also be set at any time.
 */
package com.dallano.garmemex.userdefind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallano.garmemex.R;

/**
 * Tab titles above a ViewPager, one equal-width tab per page, with an indicator line under the
 * selected tab. Tapping a tab selects its page. Each tab holds its title and a hidden badge
 * TextView (id text_num) that screens may fill. Page changes are passed on to the listener set
 * with setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * Public so callers can reach the tab views, for example to fill a tab's text_num badge.
	 */
	public LinearLayout tabsContainer;
	private ViewPager pager;
	private OnPageChangeListener delegateListener;
	/**
	 * Empty until setViewPager runs, so colour updates made before then touch no views.
	 */
	private TextView[] titleViews = new TextView[0];
	/**
	 * Index of the page being shown, or of the left page while a scroll is under way. PageListener
	 * writes it and onDraw reads it.
	 */
	private int currentPosition = 0;
	/**
	 * How far the pager has moved from currentPosition toward the next page, from 0 (on the page)
	 * to just under 1. onDraw uses it to place the indicator part-way between two tabs.
	 */
	private float currentOffset = 0f;
	private int normalTextColor = 0xff666666;
	private int selectedTextColor = 0xffff6600;
	private int indicatorColor = 0xffff6600;
	/**
	 * Height in pixels. The default is 2 dp, for example 2 × 3.0 = 6 px on a 3.0-density screen.
	 */
	private int indicatorHeight;
	private Paint indicatorPaint = new Paint();

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Stretches the tab row to at least the strip's width, so weight-1 tabs share the whole
		// width even when their text is short.
		setFillViewport(true);
		// A ViewGroup skips onDraw unless this is cleared, and the indicator would then never be
		// painted.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);
		indicatorHeight = (int) (2 * context.getResources().getDisplayMetrics().density);
		indicatorPaint.setAntiAlias(true);
		indicatorPaint.setStyle(Paint.Style.FILL);
	}

	public void setTextColors(int normalColor, int selectedColor) {
		normalTextColor = normalColor;
		selectedTextColor = selectedColor;
		// The indicator follows the selected title colour. A later setIndicatorColorResource can
		// still change it on its own.
		indicatorColor = selectedColor;
		updateTabColors();
	}

	public void setIndicatorColorResource(int resId) {
		indicatorColor = getResources().getColor(resId);
		invalidate();
	}

	public void setIndicatorHeight(int indicatorHeightPx) {
		indicatorHeight = indicatorHeightPx;
		invalidate();
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		delegateListener = listener;
	}

	/**
	 * Builds one tab per title for the pager's pages. tabStyle is kept as the callers pass it; every
	 * tab has the same title-and-badge form.
	 */
	public void setViewPager(ViewPager viewPager, int tabStyle, String[] titles) {
		pager = viewPager;
		// This replaces any listener already on the pager. Screens must register with this strip's
		// setOnPageChangeListener, because setting a pager listener afterwards would cut the strip
		// off from page changes.
		pager.setOnPageChangeListener(new PageListener());
		tabsContainer.removeAllViews();
		// The tab count comes from titles only. A pager with more pages than titles has pages with
		// no tab, and onDraw then draws no indicator for them.
		titleViews = new TextView[titles.length];
		for (int i = 0; i < titles.length; i++) {
			// Width 0 with weight 1 gives every tab the same share of the row, for example 3 tabs
			// on a 900 px strip take 300 px each.
			tabsContainer.addView(createTab(i, titles[i]),
					new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
		}
		// The pager may already be on a page other than 0, so the starting highlight is taken from
		// it rather than reset.
		currentPosition = pager.getCurrentItem();
		updateTabColors();
	}

	/**
	 * position is final so the click listener opens the page that matches this tab's index.
	 */
	private View createTab(final int position, String title) {
		Context context = getContext();
		RelativeLayout tab = new RelativeLayout(context);
		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setGravity(Gravity.CENTER);
		// Every tab gives its title and badge the same ids. Lookups must start from a tab view,
		// and the id lets the badge be placed with RIGHT_OF within its own tab.
		titleView.setId(R.id.tab_title);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		tab.addView(titleView, titleParams);
		TextView badge = new TextView(context);
		badge.setId(R.id.text_num);
		badge.setVisibility(View.GONE);
		RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		badgeParams.addRule(RelativeLayout.RIGHT_OF, R.id.tab_title);
		tab.addView(badge, badgeParams);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(position);
			}
		});
		// Recorded so updateTabColors can recolour titles without searching the view tree.
		titleViews[position] = titleView;
		return tab;
	}

	private void updateTabColors() {
		for (int i = 0; i < titleViews.length; i++) {
			titleViews[i].setTextColor(i == currentPosition ? selectedTextColor : normalTextColor);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = tabsContainer.getChildCount();
		// Covers the time before any tabs exist, and a page index beyond the last tab.
		if (count == 0 || currentPosition >= count) {
			return;
		}
		View tab = tabsContainer.getChildAt(currentPosition);
		float left = tab.getLeft();
		float right = tab.getRight();
		// Moves both edges in a straight line toward the next tab. For example, at offset 0.25
		// with the tab spanning 0–100 and the next 100–200, left = 25 and right = 125.
		if (currentOffset > 0f && currentPosition < count - 1) {
			View next = tabsContainer.getChildAt(currentPosition + 1);
			left = currentOffset * next.getLeft() + (1f - currentOffset) * left;
			right = currentOffset * next.getRight() + (1f - currentOffset) * right;
		}
		indicatorPaint.setColor(indicatorColor);
		int height = getHeight();
		// Fills a band of indicatorHeight pixels along the strip's bottom edge.
		canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
	}

	private class PageListener implements OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// The pager reports the left page of the two that are visible, with the offset toward
			// the next one, which matches the interpolation in onDraw.
			currentPosition = position;
			currentOffset = positionOffset;
			invalidate();
			if (delegateListener != null) {
				delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			currentPosition = position;
			// The offset is cleared so that a selection made without scroll callbacks, such as a
			// tap on a tab, draws the indicator squarely under the new tab.
			currentOffset = 0f;
			updateTabColors();
			if (delegateListener != null) {
				delegateListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (delegateListener != null) {
				delegateListener.onPageScrollStateChanged(state);
			}
		}
	}
}
