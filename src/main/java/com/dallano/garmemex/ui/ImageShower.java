/*
 * Full-screen image viewer with two modes chosen by the boolean extra "type". In multi mode a
 * ViewPager pages through a list of URLs with captions from the "position" extra onward, and a tap
 * on an image can set a result for the caller and finishes. In single mode one URL is loaded
 * through ImageLoader, scaled to the screen width and shown in showImage, and clicking that image
 * finishes. onTouchEvent switches the pager's disallow-intercept flag on while the finger moves
 * and back off when the gesture ends.
 */
package com.dallano.garmemex.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dallano.garmemex.R;
import com.dallano.garmemex.base.BaseActivity;
import com.dallano.garmemex.util.ImageLoaderUtil;

import java.util.ArrayList;

public class ImageShower extends BaseActivity implements View.OnClickListener {
	private int startPosition;
	private String imageUrl;
	private int currentPosition;
	/**
	 * In multi mode both lists are replaced by intent extras. Captions are read at the same index
	 * as URLs, so the caption list must be at least as long as the URL list.
	 */
	private ArrayList imageUrls = new ArrayList();
	private ArrayList photoDescriptions = new ArrayList();
	private ImageView showImage;
	private ViewPager imagePager;
	/**
	 * Shared by every page's touch listener. It is cleared on ACTION_DOWN and set on the first
	 * ACTION_UP, so one gesture fires at most one tap action.
	 */
	private boolean clickHandled;
	private boolean isMultiMode;
	/**
	 * Decides which result the tap sets; it is read only in multi mode.
	 */
	private String callerClassName;

	/**
	 * Every callback is empty, and the scroll-state switch has no action in any branch.
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		private PageChangeListener() {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			switch (arg0) {
			case ViewPager.SCROLL_STATE_IDLE:
				break;
			case ViewPager.SCROLL_STATE_DRAGGING:
				break;
			case ViewPager.SCROLL_STATE_SETTLING:
				break;
			}
		}
	}

	/**
	 * Builds each page from the image_show_adapter layout: an image, a loading spinner and a
	 * caption.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		/**
		 * The initial list is replaced by the constructor argument; getCount and instantiateItem
		 * use that list.
		 */
		ArrayList items = new ArrayList();
		private LayoutInflater inflater = getLayoutInflater();

		ImagePagerAdapter(ArrayList items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			
			  View imageLayout = inflater.inflate(R.layout.image_show_adapter,
			  view, false); ImageView imageView = (ImageView)
			  imageLayout.findViewById(R.id.image); 
			  TextView descriptionTextView = (TextView) imageLayout.findViewById(R.id.photo_desiption);
			  descriptionTextView.getBackground().setAlpha(100);
			  // For position 0 of 3 URLs the caption reads "(1/3)" followed by the first
			  // description.
			  descriptionTextView.setText("(" + (position + 1) + "/" + items.size() + ")" + photoDescriptions.get(position)); 
			  // Holds the position of the page most recently created, not one chosen by the user.
			  currentPosition=position;
			  // A final copy lets the anonymous listener report this page's index.
			  final int i=position;
			  imageView.setOnTouchListener(new View.OnTouchListener(){
				  private float downX;
				  private float downY;
				  private float upX;
				  private float upY;
				  public boolean onTouch(View v, MotionEvent event) {
					  // Masking with 0xFF keeps the action code and drops the pointer-index bits.
					  switch(event.getAction() & 0xFF) {
					  case MotionEvent.ACTION_DOWN: {
						  downX = event.getX();
						  downY = event.getY();
						  clickHandled=false;
						  break;
					  }
					  case MotionEvent.ACTION_UP: {
						  upX = event.getX();
						  upY = event.getY();
						  if(!clickHandled) {
							  clickHandled = true;
							  // Only horizontal travel counts. For example, down at x=100 and up
							  // at x=103 gives 3, which is a tap; up at x=110 gives 10, which is
							  // ignored.
							  float dist = Math.abs(upX - downX);
							  // 水平移动很小时视为点击
							  if(dist < 5) {
								  // Caller "OtherPersonPhoto" gets code 201 with the tapped index,
								  // and "OtherPersonPhotoNew" gets code 202 with photoid "0". Any
								  // other caller name sets no result but the activity still
								  // finishes. callerClassName must not be null here.
								  if(isMultiMode) {
									  if(callerClassName.equals("OtherPersonPhoto")) {
										  Intent intent = new Intent(ImageShower.this, OtherPersonPhoto.class);
										  intent.putExtra("position", i);
										  setResult(201, intent);
									  } else if(callerClassName.equals("OtherPersonPhotoNew")) {
										  Intent intent = new Intent(ImageShower.this, OtherPersonPhotoNew.class);
										  intent.putExtra("photoid", "0");
										  setResult(202, intent);
									  }
								  }
								  finish();
							  } 
						  } 
						  break;
					  }
					  }
					  // Returning true claims the gesture, so this listener still receives
					  // ACTION_UP after ACTION_DOWN.
					  return true;
				  }
				});

  
			ProgressBar progress = (ProgressBar) imageLayout.findViewById(R.id.loading);
			// A black background is set before the image arrives, so no blank white page shows
			// while it loads.
			imageView.setBackgroundColor(getResources().getColor(R.color.black)); 
			// Loads the page's URL into the image view and passes the spinner with it.
			ImageLoaderUtil.displayImage2(appContext, items.get(position).toString(),  
    				imageView, progress, true, 0);
			  
			 	((ViewPager) view).addView(imageLayout, 0); 
			 return imageLayout; 
			 
}
 
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and rebuild every page whenever the adapter
			// reports a data change.
			return POSITION_NONE;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public void startUpdate(View arg0) {

		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved, so pager state is not kept across recreation.
			return null;
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.image_show_image:
			this.finish();
			break;
		}
	}

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.image_show_main);
		
		// Mode defaults to single when the "type" extra is missing.
		isMultiMode = this.getIntent().getExtras().getBoolean("type", false);

		RelativeLayout rl =(RelativeLayout) this.findViewById(R.id.frame_show);
		
		rl.setBackgroundColor(appContext.getResources().getColor(R.color.black));
		showImage = (ImageView) this.findViewById(R.id.image_show_image);
		showImage.setOnClickListener(this);
		imagePager = (ViewPager) findViewById(R.id.image_shower_viewPage);
		
		if(isMultiMode == true) {
			showImage.setVisibility(ImageView.GONE);
			imagePager.setVisibility(ViewPager.VISIBLE);
		} else {
			showImage.setVisibility(ImageView.VISIBLE);
			imagePager.setVisibility(ViewPager.GONE);
		}
		
		if(isMultiMode == true) {
			// The keys "url" and "photoDescruptions" must match the caller's spelling exactly.
			imageUrls = this.getIntent().getExtras().getCharSequenceArrayList("url");
			photoDescriptions = this.getIntent().getExtras().getCharSequenceArrayList("photoDescruptions");
			startPosition = this.getIntent().getExtras().getInt("position", 0);
			callerClassName = this.getIntent().getExtras().getString("className");
		} else {
			imageUrl = this.getIntent().getExtras().getString("url");
		}
		
		if(isMultiMode == true) {
			ImagePagerAdapter adapter = new ImagePagerAdapter(imageUrls);
			imagePager.setAdapter(adapter);
			imagePager.setOnPageChangeListener(new PageChangeListener());
			// Must run after setAdapter, so the start index is valid for the adapter's count.
			imagePager.setCurrentItem(startPosition);
		} else {
			// The target ImageView is never shown. The decoded bitmap arrives in
			// onLoadingComplete, which scales it and puts the result into showImage.
			ImageLoader.getInstance().displayImage(imageUrl, new ImageView(this.getApplicationContext()), new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
				}
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					// A null bitmap leaves showImage empty; a failed or cancelled load also does
					// nothing.
					if(loadedImage==null) {
						return;
					}
					int width = loadedImage.getWidth();
					int height = loadedImage.getHeight();
					// 按屏幕宽度等比缩放
					float ratio = (float) app.getScreenWidth()/width;
					Matrix matrix = new Matrix();
					matrix.postScale(ratio, ratio);
					Bitmap targetBitmap=Bitmap.createBitmap(loadedImage, 0, 0, width, height, matrix, true);
					showImage.setImageBitmap(targetBitmap);	
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the view reference and asks for a garbage collection; System.gc() is only a
		// request.
		showImage=null;
		System.gc();
	}

	/**
	 * A move stops the pager's parent from intercepting the gesture; up or cancel allows it again.
	 * Other actions change nothing.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if(imagePager != null) {
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				break;
			}
			case MotionEvent.ACTION_UP: {
				imagePager.requestDisallowInterceptTouchEvent(false);
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				imagePager.requestDisallowInterceptTouchEvent(false);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				imagePager.requestDisallowInterceptTouchEvent(true);
				break;
			}
			case MotionEvent.ACTION_OUTSIDE: {
				break;
			}
			default: {
				
			}
			}
		}
		
		return super.onTouchEvent(event);
	}
}
