/*
 * Closes ImageShower when a pager image is tapped and tells the caller which page was shown.
 * ACTION_DOWN stores the start point and clears shower.touchHandled. ACTION_UP sets touchHandled,
 * so one gesture acts at most once, and counts as a tap only if the finger moved less than 5
 * pixels horizontally.
 */
package com.dallano.garmemex.onlinemember;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

class ImageTouchListener implements View.OnTouchListener {

    final ImagePagerAdapter adapter;
    //当前页面位置
    private final int position;

    ImageTouchListener(ImagePagerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    private float downX;
    private float downY;
    private float upX;
    private float upY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //获取由多点触摸时间返回的MotionEvent
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            //主要第一个触点，一般是手指接触屏幕
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                adapter.shower.touchHandled = false;
                break;
            case MotionEvent.ACTION_UP:  //当屏幕检测到最后一个触点消失
                upX = event.getX();
                upY = event.getY();
                if (!adapter.shower.touchHandled) {
                    adapter.shower.touchHandled = true;
                    //点击事件
                    if (Math.abs(upX - downX) < 5) {
                        if (adapter.shower.multiMode) {
                            // From OtherPersonPhoto the result is 201 with this page's position.
                            // From OtherPersonPhotoNew it is 202 with photoid "0". Other callers,
                            // and single mode, get no result before finish.
                            if (adapter.shower.className.equals("OtherPersonPhoto")) {
                                Intent intent = new Intent(adapter.shower, OtherPersonPhoto.class);
                                intent.putExtra("position", position);
                                adapter.shower.setResult(201, intent);
                            } else if (adapter.shower.className.equals("OtherPersonPhotoNew")) {
                                Intent intent = new Intent(adapter.shower, OtherPersonPhotoNew.class);
                                intent.putExtra("photoid", "0");
                                adapter.shower.setResult(202, intent);
                            }
                        }
                        adapter.shower.finish();
                    }
                }
                break;
            default:
                break;
        }
        // Consuming every event keeps the rest of the gesture on this image, including the
        // ACTION_UP this check needs.
        return true;
    }

}
