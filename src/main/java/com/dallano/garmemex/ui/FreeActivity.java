/*
 * Shows two member lists in a ViewPager with a tab strip, one AuthenticationMemberView per tab:
 * index 0 is the female tab and index 1 the male tab, matching TAB_TITLES. onCreate can exit the
 * app at once when the stored "close" flag is set. Otherwise it removes matching entries from
 * activityList, builds the pages and registers authorMemberEvent with EventBus for PageIndex
 * events. onPageSelected records the shown tab in currentPage, and refreshCurrentPage then reloads
 * that tab's first page when its data is stale, empty or flagged dirty in RefreshFlags. The static
 * resetPage flag makes the next onResume jump back to the tab chosen by the user's sex.
 */
package com.dallano.garmemex.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.dallano.garmemex.R;
import com.dallano.garmemex.adapter.ViewPagerAdapter;
import com.dallano.garmemex.base.BaseActivity;
import com.dallano.garmemex.callback.PageCallback;
import com.dallano.garmemex.model.RefreshFlags;
import com.dallano.garmemex.event.PageIndex;
import com.dallano.garmemex.userdefind.view.PagerSlidingTabStrip;
import com.dallano.garmemex.util.PreferenceUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")public class FreeActivity extends BaseActivity implements ViewPager.OnPageChangeListener,PageCallback{
	
	// 为 true 时在 onResume 中重新定位到对应页面
	public static boolean resetPage = false;
	/**
	 * Inflated page roots, where list index equals tab index; other methods cast them straight to
	 * AuthenticationMemberView.
	 */
	public List<View> pageViews = new ArrayList();
	ViewPager viewpager;    
	PagerSlidingTabStrip tabs;	 
	public static final String[] TAB_TITLES = {
		" 女会员", " 男会员"
	};
	/**
	 * Stays 0 until onPageSelected runs, so refreshCurrentPage treats the female tab as current
	 * before any selection event.
	 */
	public int currentPage;
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.free_activity);
		try {
			// When the "close" flag is set, the app is torn down and the early return skips adding
			// this activity to activityList and registering with EventBus.
			if(PreferenceUtil.from("userinformation").getBoolean("close", false)){
				releaseResources();
				stopBackgroundWork();
				clearSession();
				this.exitApp(true);
				return;
			}
			// 移除列表中已存在的同一页面实例
			for(int i=0; i<activityList.size(); i++){
				// Entries whose toString() shares its first 46 characters with this instance's are
				// dropped. Strings shorter than 46 characters are never compared, and any
				// exception is only printed, so the activity is still added below.
				if(activityList.get(i).toString().length()>=46 && this.toString().length()>=46){
					if(activityList.get(i).toString().substring(0, 46).equals(this.toString().substring(0, 46))){
						activityList.remove(i);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Added after the loop, so the loop never removes this instance.
		activityList.add(this);
		initViews();
		// 注册EventBus消息接收方
		de.greenrobot.event.EventBus.getDefault().register(this, "authorMemberEvent",
				PageIndex.class);
	}
	/**
	 * Also drops any sticky PageIndex, so a later instance does not receive an old event when it
	 * registers.
	 */
	protected void onDestroy()
	{
		super.onDestroy();
		de.greenrobot.event.EventBus.getDefault().unregister(this);
		de.greenrobot.event.EventBus.getDefault().removeStickyEvent(PageIndex.class);
	}
	private void initViews()
	{
		resetPage = false;
		// 8 is View.GONE, which hides the top tab bar.
		this.findViewById(R.id.tab_top_relative).setVisibility(8);
		this.viewpager = (ViewPager)this.findViewById(R.id.viewpager);
		this.tabs = (PagerSlidingTabStrip)this.findViewById(R.id.tabs);
		// The loop index becomes the page type: 0 for the first tab and 1 for the second, matching
		// TAB_TITLES.
		for(int l = 0; l < 2; ++l){
			View v = LayoutInflater.from(this).inflate(R.layout.authenticationmemberactivity, null);
			((AuthenticationMemberView)v.findViewById(R.id.authentication_main)).setPageType(l);
			pageViews.add(v);
		}	
		ViewPagerAdapter xpager = new ViewPagerAdapter(pageViews);   
		viewpager.setAdapter(xpager);
        tabs.setTabTextColors(getResources().getColor(R.color.title_color), this.getResources().getColor(R.color.online_textred)); 
        tabs.setViewPager(viewpager,0, TAB_TITLES); 
        tabs.setOnPageChangeListener(this);
		
		// First tab choice: getSex() equal to "1" selects page 0, any other value selects page 1,
		// and a missing or logged-out app selects page 0.
		if( app != null&&app.isLoggedIn()){
			if("1".equals(app.getSex())){
				this.viewpager.setCurrentItem(0);
			}else{
				this.viewpager.setCurrentItem(1);
			}
		}else{
			this.viewpager.setCurrentItem(0);
		}
	}
	
	/**
	 * Called by EventBus under the name registered in onCreate. Only index 1 acts: it reloads page
	 * 1 of the tab matching the user's sex, switches to that tab and sets the other view's page
	 * field to 1.
	 */
	public void authorMemberEvent(PageIndex page) {
		if (1 == page.getIndex()) {
			AuthenticationMemberView view1 = (AuthenticationMemberView)(pageViews.get(0));
			AuthenticationMemberView view2 = (AuthenticationMemberView)(pageViews.get(1));
			if(viewpager!=null){
				if(app.isLoggedIn()){
					if("1".equals(app.getSex())){
						view1.setBoolPage(false);
						view1.loadPage(1);
						this.viewpager.setCurrentItem(0);
						view2.page = 1;
					}else{
						view2.setBoolPage(true);
						view1.page = 1;
						view2.loadPage(1);
						this.viewpager.setCurrentItem(1);
					}
				}else{
					this.viewpager.setCurrentItem(0);
				}
				
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0)
	{
		
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{
		
	}
	@Override
	public void onPageSelected(int page)
	{	
		// Set before refreshCurrentPage, which reads currentPage to pick the view to check.
		this.currentPage = page;
		AuthenticationMemberView view = (AuthenticationMemberView) pageViews.get(page);
		if(page == 0){
			view.setBoolPage(false);
		}else{
			view.setBoolPage(true);
		}
		refreshCurrentPage();
	}
	protected void onPause()
	{
		super.onPause();
		StatService.onPause(this); 
	}
	protected void onStart()
	{
		super.onStart();
	}
	protected void onResume()
	{	
		super.onResume();
		StatService.onResume(this); 
		// Badge counts are read from the app's counters each time the activity resumes.
		updateTabBadges(app.getMessageCount(),
				app.getNoticeCount(),
				app.getVisitorCount(),
				app.getAttentionCount(),
				app.getSystemCount(),
				getCurrentTab());
		// The flag is cleared before use, so one request causes one jump; the tab choice follows
		// the same rule as initViews.
		if(resetPage){
			resetPage = false;
			if(viewpager!=null){
				if(app.isLoggedIn()){
					if("1".equals(app.getSex())){
						this.viewpager.setCurrentItem(0);
					}else{
						this.viewpager.setCurrentItem(1);
					}
				}else{
					this.viewpager.setCurrentItem(0);
				}
				
			}
		}
		refreshCurrentPage();
		// Any pending tip is cleared once the page has been refreshed.
		app.setPendingTip("");
	}
	/**
	 * Returns false for every key and does not call the superclass, so this activity handles no
	 * key itself.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		 return false;
	}

	/**
	 * Only tab 0 or tab 1 is checked; any other currentPage value does nothing.
	 */
	public void refreshCurrentPage(){
		if(currentPage==0){
			AuthenticationMemberView v = (AuthenticationMemberView) pageViews.get(0);
			long l = v.getLastRefreshTime();
			// 5*60*1000 is 300000 ms. If the last refresh was 200000 ms ago, the list has rows and
			// the flag is clear, nothing happens; at 300000 ms or more it reloads. The dirty flag
			// is cleared before loadPage, so one reload uses it up.
			if((System.currentTimeMillis()-l)>=5*60*1000 || v.getUsers().size()==0|| RefreshFlags.getInstance().isFemaleDirty()){
				//最后一次刷新距离现在超过五分钟或集合空，自动刷新
				RefreshFlags.getInstance().setFemaleDirty(false);
				v.loadPage(1);
			}
		}else if(currentPage==1){
			AuthenticationMemberView v = (AuthenticationMemberView) pageViews.get(1);
			long l = v.getLastRefreshTime();
			// Same rule as the female tab, but uses the male dirty flag from RefreshFlags.
			if((System.currentTimeMillis()-l)>=5*60*1000 || v.getUsers().size()==0|| RefreshFlags.getInstance().isMaleDirty()){
				//最后一次刷新距离现在超过五分钟或集合空，自动刷新
				RefreshFlags.getInstance().setMaleDirty(false);
				v.loadPage(1);
			}
		}
	}
	
	/**
	 * i must be 0 or 1 because it indexes pageViews directly; the page's list then shows its first
	 * row.
	 */
	public void scrollToTop(int i){
		((AuthenticationMemberView)pageViews.get(i)).listView.setSelection(0);
	}
}
