/*
 * Shows an image URL full-screen in an animated popup, using a zoomable GestureImageView filled by
 * Universal Image Loader, with an optional save button. Saving names the file by the MD5 of the
 * URL, copies it from the list cache folder into the shared save folder as a .jpg, and rescans
 * that folder through ChatImagePopup.scanDirectory. A tap on the image closes the popup once a 600
 * ms timer has installed the listener.
 */
package com.dallano.garmemex.ui;

import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.polites.android.GestureImageView;
import com.dallano.garmemex.R;
import com.dallano.garmemex.base.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class ImagePreviewPopup {

	/**
	 * Lazily created, unsynchronized shared instance; show3 replaces popupWindow on each call.
	 */
	private static ImagePreviewPopup instance;

	PopupWindow popupWindow;

	public static ImagePreviewPopup getInstance() {
		if (instance == null) {
			instance = new ImagePreviewPopup();
		}
		return instance;
	}

	private static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		try {
			while ((bytesRead = input.read(buffer)) != -1) {
				output.write(buffer, 0, bytesRead);
			}
		} finally {
			try {
				input.close();
			} finally {
				output.close();
			}
		}
	}

	boolean showSaveButton;
	/**
	 * The show flag only ever makes the save button visible; it never hides the button, so when
	 * false the visibility is whatever the view already has.
	 */
	public void show3(final MyApplication application, View view, final String imageUrl, boolean show) {

		showSaveButton = show;
		// Display image Popup
		popupWindow = new PopupWindow(view,
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		popupWindow.setAnimationStyle( R.style.AnimHead);

		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				popupWindow.dismiss();
			}
		});

		GestureImageView imageShow = (GestureImageView) view.findViewById(R.id.image_show_image);

		Button saveButton = (Button) view.findViewById(R.id.my_image_id);
		if(showSaveButton)
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					String cachePath = Environment.getExternalStorageDirectory() + File.separator + "GarmeMexCache/单身在线/";
					if (!new File(cachePath).exists()) {
						new File(cachePath).mkdirs();
					}
					String listCache = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "GarmeMexCache/list";
					// Md5FileNameGenerator gives the same name for the same URL, so both the
					// list-cache source and the saved .jpg are found from the URL alone.
					String localName = new Md5FileNameGenerator().generate(imageUrl);
					// jpg格式存储
					File fileFrom = new File(cachePath, localName + ".jpg");
					// An existing saved copy is reported as success without copying again or
					// rescanning.
					if (fileFrom.exists()) {
						Toast.makeText(application, application.getText(R.string.save_pict), Toast.LENGTH_SHORT).show();
					} else {
						File filetoPNG = new File(new File(listCache), localName);
						File filetoJPG = new File(cachePath, localName + ".jpg");
						try {
							// Without a cached source file nothing is copied and the failure toast
							// is shown; the folder is still rescanned afterwards.
							if (filetoPNG.exists()) {
								copyStream(new FileInputStream(filetoPNG), new FileOutputStream(filetoJPG));
								Toast.makeText(application, application.getText(R.string.save_pict), Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(application, application.getText(R.string.save_pict_failed), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(application, application.getText(R.string.save_pict_failed), Toast.LENGTH_SHORT).show();
						}
						
						String fileName1= Environment.getExternalStorageDirectory().getAbsolutePath() + "/GarmeMexCache/单身在线/";
						ChatImagePopup.scanDirectory(application,fileName1 );
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		ImageLoader.getInstance().displayImage(imageUrl, imageShow);

		Timer timer = new Timer();
		// The listener is set from the Timer thread after 600 ms, and the timer cancels itself
		// after that single run.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				imageShow.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						timer.cancel();
					}
				});
				timer.cancel();
			}
		}, 600);
	}

	/**
	 * Returns false until show3 has created a popup.
	 */
	public boolean isShowing() {
		if (popupWindow == null)
			return false;
		else
			return popupWindow.isShowing();
	}

	public void dismiss() {
		try{
			if(popupWindow != null){
				popupWindow.dismiss();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
