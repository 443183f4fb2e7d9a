package com.dallano.garmemex.onlinemember;

import android.support.v4.view.ViewPager;

import com.baidu.mobstat.StatService;
import com.garmemex.R;

/**
 * Drives OtherPersonPhoto's lazy loading, plus the comment count, icon and position caption for
 * the selected photo.
 */
class PhotoPageChangeListener implements ViewPager.OnPageChangeListener {
    final OtherPersonPhoto activity;

    PhotoPageChangeListener(OtherPersonPhoto othersPhotoActivity) {
        activity = othersPhotoActivity;
    }

    public void onPageScrollStateChanged(int state) {
        try{
            if (activity.photos == null || activity.photos.size() == 0)
                return;
            // Every scroll state falls into the default case. Only the first change sets scrolled
            // and refreshes the adapter, so the remaining pages load once.
            switch (state) {
                default:
                    if (activity.photos.size() != 0
                            && !activity.scrolled
                            && activity.photos.size() > 0) {
                        activity.scrolled = true;
                        activity.adapter.notifyDataSetChanged();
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
            if(activity.photos.size()>0){
                // The modulo keeps the index within the list. For example, position 7 with 5
                // photos gives index 2.
                activity.currentIndex = position % activity.photos.size();
                // getDistance() is shown as the comment count. Zero shows the empty-comments text
                // and the sofa icon instead of a number.
                if(activity.photos.get(activity.currentIndex).getDistance()==0){
                    activity.commentCountText.setText(activity.getText(R.string.photo_q_s_f));
                    activity.commentIcon.setBackgroundResource(R.drawable.shafa);
                }else{
                    activity.commentCountText.setText(activity.photos.get(activity.currentIndex).getDistance()+"");
                    activity.commentIcon.setBackgroundResource(R.drawable.pinglunnum);
                }
                activity.address = activity.photos.get(activity.currentIndex).getAddress();
                if(activity.photos.size() > 0)
                    activity.positionText.setText("("
                            + (activity.currentIndex + 1) + "/"
                            + activity.photos.size() + ")"+"  "
                            +activity.photos
                            .get(activity.currentIndex).getDistrict());
                StatService.onEvent(activity, "next_person_photo", "pass", 1);
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
