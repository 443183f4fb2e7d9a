/*
 * Keeps OtherPersonPhoto's selection state and labels in step with its ViewPager. On a non-empty
 * list, a scroll-state change sets pendingLoad once and refreshes PhotoPagerAdapter, which then
 * loads the pages it skipped. Selecting a page stores its index and photo id, shows the comment
 * count, or the empty-count text and icon when the count is 0, sets the "(n/size) district"
 * caption and records an analytics event.
 */
package com.dallano.garmemex.onlinemember;

import android.support.v4.view.ViewPager;

import com.baidu.mobstat.StatService;
import com.garmemex.R;

class PhotoPageChangeListener implements ViewPager.OnPageChangeListener {
    final OtherPersonPhoto activity;

    PhotoPageChangeListener(OtherPersonPhoto othersPhotoActivity) {
        activity = othersPhotoActivity;
    }

    public void onPageScrollStateChanged(int state) {
        try{
            // A null or empty list returns before the switch, so pendingLoad stays false and no
            // refresh happens.
            if (activity.photoList == null || activity.photoList.size() == 0)
                return;
            // Every scroll state falls into the default case. Only the first change sets pendingLoad
            // and refreshes the adapter, so the remaining pages load once.
            switch (state) {
                default:
                    if (activity.photoList.size() != 0
                            && !activity.pendingLoad
                            && activity.photoList.size() > 0) {
                        activity.pendingLoad = true;
                        activity.pagerAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    public void onPageScrolled(int paramInt1, float paramFloat,
                               int paramInt2) {
    }

    public void onPageSelected(int position) {
        try{
            if(activity.photoList.size()>0){
                // The modulo keeps the index inside the list; with 4 photos, position 6 gives
                // index 2.
                activity.currentIndex = position % activity.photoList.size();
                // getDistance() supplies the number shown in commentCountView. 0 shows the
                // photo_q_s_f text and shafa background; any other value is printed with the
                // pinglunnum background.
                if(activity.photoList.get(activity.currentIndex).getDistance()==0){
                    activity.commentCountView.setText(activity.getText(R.string.photo_q_s_f));
                    activity.shareButton.setBackgroundResource(R.drawable.shafa);
                }else{
                    activity.commentCountView.setText(activity.photoList.get(activity.currentIndex).getDistance()+"");
                    activity.shareButton.setBackgroundResource(R.drawable.pinglunnum);
                }
                activity.currentPhotoId = activity.photoList.get(activity.currentIndex).getAddress();
                if(activity.photoList.size() > 0)
                    activity.descriptionView.setText("("
                            + (activity.currentIndex + 1) + "/"
                            + activity.photoList.size() + ")"+"  "
                            +activity.photoList
                            .get(activity.currentIndex).getDistrict());
                StatService.onEvent(activity, "next_person_photo", "pass", 1);
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
