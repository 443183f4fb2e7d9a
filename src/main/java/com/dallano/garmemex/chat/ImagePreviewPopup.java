/*
 * Shows a chat image full-screen in a popup, loading it from the conversation folder on external
 * storage or downloading it when no usable copy exists. One shared instance is used: show() resets
 * its state, builds the popup, looks up its views and calls loadImage. loadImage decodes a cached
 * file or calls startDownload. ImagePreviewHandler applies posted load and progress messages to
 * this object, and the dismiss listener recycles the bitmap. Static helpers copy streams and ask
 * the media scanner to index jpg and png files.
 */
package com.dallano.garmemex.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garmemex.MyApplication;
import com.garmemex.R;
import com.dallano.garmemex.userdefind.view.CircleProgressBar;
import com.dallano.garmemex.util.ApiConstants;
import com.dallano.garmemex.util.BitmapUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;

@SuppressLint("NewApi") public class ImagePreviewPopup {
	PopupWindow	popupWindow;
	File imageFile;
	ImageView imageView;
	CircleProgressBar progressBar;
	TextView progressText;
	private Button ctrlLeftButton;
	Button imageButton;
	private Message pendingMessage = null;
	boolean autoShow = true;
	int stage = 1;
	int counter = 0;
	int offset = 0;
	byte[] buffer = new byte[1024];
	int scale = 1;
	/**
	 * The decoded image on screen; it is recycled before each replacement and when the popup
	 * closes.
	 */
	Bitmap bitmap = null;
	String imagePath;
	String folderName;
	Context context;
	private String targetId;
	private String localPath;
	InputStream inputStream;
	OutputStream outputStream;
	/**
	 * Set once the handler has renamed a finished jpg or png download to its extension-less name.
	 */
	boolean downloaded;
	private static ImagePreviewPopup instance;
	Handler handler = new ImagePreviewHandler(this);
	MediaScannerConnection scanner = null;
	boolean firstLoad = true;
	
	private boolean isImage;
	MyApplication app;

	/**
	 * Lazy singleton: every caller shares one popup state, so a second show() replaces the first
	 * call's image and views.
	 */
	public static ImagePreviewPopup getInstance() {
		if (instance == null) {
			instance = new ImagePreviewPopup();
		}
		return instance;
	}
	
	public static void scanMediaFile(Context context, final String path) {
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.parse("file://" + path)));
	}
	private void loadImage(MyApplication app, String url, String targetId,
			String folderName) {
		
		try {
			isImage = false;
			// With all three ids present, sources are tried in order. First comes a non-empty file
			// with the URL's full name, then a non-empty copy with the extension removed, and
			// otherwise a download to the extension-less path. A decode that returns null or finds
			// no file also falls back to download.
			if (!"".equals(url) && (!"".equals(targetId) && !"".equals(folderName))) {
				String fileName = url.substring(url.lastIndexOf("/") + 1, url
						.length());
				// This uses contains, not endsWith, so "x.jpg.tmp" counts too, and its stripped
				// name drops only the last extension, giving "x.jpg".
				if (fileName.contains(".jpg") | fileName.contains(".png")) {
					isImage = true;
				}
	
				imageFile = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ File.separator
						+ ApiConstants.imageChatPath + folderName + File.separator
						+ fileName);
				File file = new File(Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ File.separator + ApiConstants.imageChatPath + folderName
						+ File.separator + (isImage ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName ));
				localPath = file.toString();
				if (imageFile.exists() && imageFile.length() != 0) {
					progressBar.setVisibility(View.GONE);
					String cachedPath = imageFile.toString();
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
						bitmap = null;
					}
					try {
						bitmap = BitmapUtil.decodeSampledBitmap(cachedPath,
								(int) app.getWidthPixels(), 0);
						if (bitmap == null) {
							startDownload(url, file.toString());
						} else {
							imageButton.setVisibility(View.VISIBLE);
							imageView.setImageBitmap(bitmap);
						}
	                }catch (FileNotFoundException e) {
	                	e.printStackTrace();
	                	startDownload(url, file.toString());
	                }
				} else {
					if (file.exists() && file.length() != 0) {
						progressBar.setVisibility(View.GONE);
						localPath = file.toString();
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
							bitmap = null;
						}
						try {
							bitmap = BitmapUtil.decodeSampledBitmap(localPath, (int) app.getWidthPixels(), 0);
							if (bitmap == null) {
								startDownload(url, file.toString());
							} else {
	    						imageButton.setVisibility(View.VISIBLE);
								imageView.setImageBitmap(bitmap);
							}
		                }catch (FileNotFoundException e) {
		                	e.printStackTrace();
		                	startDownload(url, file.toString());
		                }  
						
					} else {
						// An empty leftover at the target path is removed before the download
						// starts.
						if (file.exists() && file.length() == 0) {
							file.delete();
						}
						startDownload(url, file.toString());
					}
				}
			} else {
				// Reached when targetId or folderName is empty. Only the name with its extension
				// is tried, an empty folderName places it directly under imageChatPath, and a
				// missing file during decoding shows the error image.
				if (!"".equals(url)) {
					String fileName = url.substring(url.lastIndexOf("/") + 1, url
							.length());
					File file = new File(Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ File.separator + ApiConstants.imageChatPath + folderName
							+ File.separator + fileName);
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
						bitmap = null;
					}
					if (file.exists()) {
						localPath = file.toString();
						app.getMobileSize();
						try {
							bitmap = BitmapUtil.decodeSampledBitmap(localPath,(int) app.getWidthPixels(), 0);
							if (bitmap == null) {
								startDownload(url, file.toString());
							} else {
								imageView.setImageBitmap(bitmap);
								imageButton.setVisibility(View.VISIBLE);
							}
		                }catch (FileNotFoundException e) {
		                	e.printStackTrace();
		                	showError();
		                }
					} else {
						startDownload(url, file.toString());
					}
				} else {
					showError();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies in 1 KB chunks until end of stream, then closes both streams; an exception during the
	 * copy leaves both open for the caller.
	 */
	static void copyStream(InputStream inputStream, OutputStream outputStream)
			throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = inputStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, read);
		}
		inputStream.close();
		outputStream.close();
	}

	/**
	 * Walks the tree depth-first and requests a media scan for each file ending in ".png" or
	 * ".jpg", matched case-sensitively. A missing path, a plain file or an unreadable directory
	 * ends that branch.
	 */
	public static void scanDirectory(Context context, String path) {
		File file = new File(path) ;
		if ( !file.exists() ) {
			return ;
		}
		if ( !file.isDirectory() ) {
			return ;
		}
		File[] childs = file.listFiles();
		if ( childs == null ) {
			return ;
		}
		for ( int i=0;i<childs.length;i++ ) {
			File child = childs[i];
			if ( child.isFile() ) {
				String name = child.getName();
				if ( name.endsWith(".png") || name.endsWith(".jpg")) {
					scanMediaFile(context, child.getAbsolutePath());
				}
				continue;
			}
			scanDirectory(context, child.getAbsolutePath());
		}
	}

	final void showError() {
		progressBar.setVisibility(View.GONE);
		imageView.setImageResource(R.drawable.face_error);
	}

	public void show(MyApplication app, final View view, String url,
			String targetId, String folderName, Context context) {
		this.app = app;
		this.context = context;
		this.imagePath = url;
		this.targetId = targetId;
		this.folderName = folderName;
		// Per-image state is reset so the shared instance does not carry the previous image's
		// flags; the old bitmap is recycled before it is dropped.
		stage = 1;
		counter = 0;
		offset = 0;
		autoShow = true;
		scale = 1;
		downloaded = false;
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = null;
		// -1 by -1 is MATCH_PARENT in both directions and 17 is Gravity.CENTER, so the popup fills
		// the screen.
		popupWindow = new PopupWindow(view, -1, -1);
		popupWindow.showAtLocation(view, 17, 0, 0);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new ImagePreviewDismissListener(this));
		ctrlLeftButton = (Button) view.findViewById(R.id.ctrl_left);
		imageView = (ImageView) view.findViewById(R.id.chat_image_max);
		scheduleLoad();
		progressBar = (CircleProgressBar) view
				.findViewById(R.id.chat_image_progress);
		progressText = (TextView) view
				.findViewById(R.id.progress);
		@SuppressWarnings("unused")
		ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollView);
		imageButton = (Button) view.findViewById(R.id.chat_image_id);
		imageButton.setOnClickListener(new SaveImageClickListener(this, app));
		
		// The views must be assigned before this call, since loadImage and startDownload use the
		// progress bar, text and save button.
		loadImage(app, url, targetId, folderName);
		Timer timer = new Timer();
		timer.schedule(new DismissTimerTask(this, timer), 600L);
	}

	/**
	 * Resets the indicator to 1% and hides the save button until a load completes, then downloads
	 * on a new thread; the returned autoShow flag is not changed here.
	 */
	public boolean startDownload(String url, String targetUrl) {
		progressBar.setVisibility(View.VISIBLE);
		progressText.setVisibility(View.VISIBLE);
		progressBar.setmProgress(1);
		progressText.setText("1%");
		progressBar.postInvalidate();
		imageButton.setVisibility(View.GONE);
		new Thread(new FileDownloadRunnable(this, url, targetUrl)).start();
		return this.autoShow;
	}

	public void scheduleLoad() {
		Timer timer = new Timer();
		timer.schedule(new ResumeDismissTimerTask(this, timer), 600L);
	}

	/**
	 * False before the first show(), when no popup exists yet.
	 */
	public boolean isShowing() {
		return this.popupWindow == null ? false : this.popupWindow.isShowing();
	}

	public void dismiss() {
		try {
			if (popupWindow != null)
				popupWindow.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
