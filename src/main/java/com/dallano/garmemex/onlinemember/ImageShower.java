/*
 * Full-screen image viewer on black, with two modes chosen by the boolean "type" extra. Single
 * mode shows imageView and has ImageLoader load the "url" extra, with results going to
 * ImageShowerLoadingListener; tapping imageView finishes the screen. Multi mode hides imageView
 * and fills the ViewPager through ImagePagerAdapter from the "url" and "photoDescruptions" lists,
 * opening at "position". ImageTouchListener and ImagePagerAdapter read and write className,
 * touchHandled, multiMode and currentIndex directly.
 */
package com.dallano.garmemex.onlinemember;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garmemex.BaseActivity;
import com.garmemex.R;

import java.util.ArrayList;

public class ImageShower extends BaseActivity implements View.OnClickListener {
    ImageView imageView;
    private String url;
    private ViewPager viewPager;
    String className;
    boolean touchHandled;
    private ArrayList urls = new ArrayList();
    ArrayList descriptions = new ArrayList();
    private int imagePosition;
    //判断多图模式还是单图模式，false为单张，true为多张
    boolean multiMode;
    // 最近加载的页面位置
    int currentIndex;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.image_show_image:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_show_main);
        // The extras bundle must be present. A missing "type" means single-image mode.
        multiMode = getIntent().getExtras().getBoolean("type", false);
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.frame_show);
        mainLayout.setBackgroundColor(appContext.getResources().getColor(R.color.black));
        imageView = (ImageView) findViewById(R.id.image_show_image);
        imageView.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.image_shower_viewPage);

        if (multiMode) {
            //多图模式加载多张图片
            imageView.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            urls = getIntent().getExtras().getCharSequenceArrayList("url");
            descriptions = getIntent().getExtras().getCharSequenceArrayList("photoDescruptions");
            // Defaults to the first page when "position" is absent.
            imagePosition = getIntent().getExtras().getInt("position", 0);
            className = getIntent().getExtras().getString("className");
        } else {
            imageView.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            url = getIntent().getExtras().getString("url");
        }

        if (multiMode) {
            //设置多图监听器
            ImagePagerAdapter imgAdapter = new ImagePagerAdapter(this, urls);
            viewPager.setAdapter(imgAdapter);
            viewPager.setOnPageChangeListener(new ImagePageChangeListener(this));
            // Called after setAdapter so that the pager opens on the chosen photo; ViewPager
            // clamps a position past the last page.
            viewPager.setCurrentItem(imagePosition);
        } else {
            // The target is a new ImageView that is never attached, so any result on screen
            // depends on ImageShowerLoadingListener.
            ImageLoader.getInstance().displayImage(url, new ImageView(getApplicationContext()), new ImageShowerLoadingListener(this));
        }

    }

    @Override
    protected void onDestroy() {
        // imageView is dropped after the base teardown; System.gc() is only a request.
        super.onDestroy();
        imageView = null;
        System.gc();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (viewPager != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    viewPager.requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    viewPager.requestDisallowInterceptTouchEvent(true);
                    break;
            }
        }
        return super.onTouchEvent(event);
    }
}
