package com.dallano.garmemex.userdefind.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-down header: pulling the list down from its top past the header's height
 * and releasing calls the OnRefreshListener. setLastUpdated ends the refresh, shows the text and
 * hides the header again. Screens that set their own scroll listener pass the scroll events on to
 * onScroll and onScrollStateChanged.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private OnRefreshListener onRefreshListener;
	private LinearLayout headerView;
	private TextView tipsView;
	private TextView lastUpdatedView;
	private int state = STATE_DONE;
	private int scrollState = SCROLL_STATE_IDLE;
	private float startY = -1;

	public PullToRefreshListView(Context context) {
		super(context);
		initHeader(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHeader(context);
	}

	private void initHeader(Context context) {
		headerView = new LinearLayout(context);
		headerView.setOrientation(LinearLayout.VERTICAL);
		headerView.setGravity(Gravity.CENTER);
		int padding = (int) (15 * context.getResources().getDisplayMetrics().density);
		headerView.setPadding(0, padding, 0, padding);
		tipsView = new TextView(context);
		tipsView.setGravity(Gravity.CENTER);
		tipsView.setText("下拉刷新");
		lastUpdatedView = new TextView(context);
		lastUpdatedView.setGravity(Gravity.CENTER);
		lastUpdatedView.setVisibility(GONE);
		headerView.addView(tipsView);
		headerView.addView(lastUpdatedView);
		addHeaderView(headerView, null, false);
		super.setOnScrollListener(this);
	}

	/**
	 * Scrolls past the header so the list starts with its first row.
	 */
	public void init() {
		setSelection(1);
	}

	/**
	 * Long presses report the row of the adapter: the pull-down header is not counted.
	 */
	@Override
	public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
		super.setOnItemLongClickListener((parent, view, position, id) ->
				listener.onItemLongClick(parent, view, position - getHeaderViewsCount(), id));
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/**
	 * Ends a refresh: shows the last-update text and hides the header.
	 */
	public void setLastUpdated(CharSequence lastUpdated) {
		if (lastUpdated != null) {
			lastUpdatedView.setText(lastUpdated);
			lastUpdatedView.setVisibility(VISIBLE);
		} else {
			lastUpdatedView.setVisibility(GONE);
		}
		setState(STATE_DONE);
		if (getFirstVisiblePosition() == 0) {
			setSelection(1);
		}
	}

	private void setState(int newState) {
		state = newState;
		switch (state) {
			case STATE_RELEASE:
				tipsView.setText("松开刷新");
				break;
			case STATE_REFRESHING:
				tipsView.setText("正在刷新...");
				break;
			default:
				tipsView.setText("下拉刷新");
				break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (state != STATE_REFRESHING && getFirstVisiblePosition() == 0) {
					if (startY < 0) {
						startY = event.getY();
					}
					boolean pastHeader = headerView.getTop() >= 0
							&& event.getY() - startY > headerView.getHeight();
					setState(pastHeader ? STATE_RELEASE : STATE_PULL);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (state == STATE_RELEASE) {
					setState(STATE_REFRESHING);
					if (onRefreshListener != null) {
						onRefreshListener.onRefresh();
					}
				} else if (state != STATE_REFRESHING) {
					setState(STATE_DONE);
					if (getFirstVisiblePosition() == 0) {
						setSelection(1);
					}
				}
				startY = -1;
				break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// A fling that reaches the top hides the header instead of showing it.
		if (scrollState == SCROLL_STATE_FLING && firstVisibleItem == 0 && state != STATE_REFRESHING) {
			setSelection(1);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}
}
