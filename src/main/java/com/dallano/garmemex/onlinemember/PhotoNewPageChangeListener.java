/*
 * Keeps OtherPersonPhotoNew's indexes and labels in step with its ViewPager. The first
 * scroll-state change sets requesting and refreshes the adapter, which then loads images on every
 * rebuilt page. Each page selection records an analytics event and updates pickIndex,
 * currentIndex, the comment count and icon, currentPhotoId and the "(n/size) district" caption.
 */
package com.dallano.garmemex.onlinemember;

import android.support.v4.view.ViewPager;

import com.baidu.mobstat.StatService;
import com.garmemex.R;
import com.dallano.garmemex.logs.Logger;

class PhotoNewPageChangeListener implements ViewPager.OnPageChangeListener {
	final OtherPersonPhotoNew activity;

	PhotoNewPageChangeListener(OtherPersonPhotoNew oppn) {
		activity = oppn;
	}

	public void onPageScrollStateChanged(int state) {
		switch (state) {
		default:
			// Every state takes the default branch; while requesting stays true, later state
			// changes do not refresh the adapter again.
			if (!activity.requesting) {
				activity.requesting = true;
				activity.pagerAdapter.notifyDataSetChanged();
			}
			return;
		}
	}

	public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {
	}

	public void onPageSelected(int position) {
		try{
			if(activity.photoList.size()>0){
				StatService.onEvent(activity, "next_person_photo", "pass", 1);
				// The modulo maps the page to a photo index; with 5 photos, page 7 gives index 2.
				activity.pickIndex=position%activity.photoList.size();
				activity.currentIndex = position%activity.photoList.size();
				Logger.info("TAG", activity.pickIndex+"  =  currentPosition");
				// A getDistance() of 0 shows the photo_q_s_f text and shafa icon; any other value
				// is printed as the count with the pinglunnum icon.
				if(activity.photoList.get(activity.pickIndex).getDistance()==0){
					activity.commentCountText.setText(activity.getText(R.string.photo_q_s_f));
					activity.commentIcon.setBackgroundResource(R.drawable.shafa);
				}else{
					activity.commentCountText.setText(activity.photoList.get(position%activity.photoList.size()).getDistance()+"");
					activity.commentIcon.setBackgroundResource(R.drawable.pinglunnum);
				}
				activity.currentPhotoId = activity.photoList.get(position%activity.photoList.size()).getAddress().toString();
				if(activity.photoList.size() > 0)
					activity.descriptionView.setText("("
							+ (activity.pickIndex + 1) + "/"
							+ activity.photoList.size() + ")"+"  "
							+activity.photoList
							.get(activity.pickIndex).getDistrict());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
