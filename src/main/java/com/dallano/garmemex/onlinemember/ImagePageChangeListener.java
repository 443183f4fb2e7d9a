/*
 * Page-change listener that ImageShower installs on its ViewPager in multi-image mode. Every
 * callback returns without acting, so paging, scrolling and selection change nothing in shower.
 */
package com.dallano.garmemex.onlinemember;

import android.support.v4.view.ViewPager;

class ImagePageChangeListener implements ViewPager.OnPageChangeListener {

    final ImageShower shower;

    ImagePageChangeListener(ImageShower shower) {
        this.shower = shower;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            // 空闲中
            case 0:
                break;
            // 手势拖动中
            case 1:
                break;
            // 松手后滑向目标页
            case 2:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float currentPositionOffset, int mobile) {
    }

    @Override
    public void onPageSelected(int currentIndex) {
    }

}
