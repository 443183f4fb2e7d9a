/*
 * Shows a chat image full-screen in a popup, loading it from the external-storage cache or
 * downloading it over HTTP with a circular progress indicator, and lets the user copy it into a
 * shared save folder. show2 stores the request, resets per-display state, binds the views and save
 * button, then calls loadImage. loadImage either decodes an existing cached file or starts
 * downloadImage. The download thread reports to the handler through progress and failure messages
 * tagged with a generation number. On completion the handler renames the file, decodes it and
 * enables the save button, so show2 must have bound the views before loadImage or downloadImage
 * run.
 */
package com.dallano.garmemex.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallano.garmemex.R;
import com.garmemex.MyApplication;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.util.BitmapUtil;
import com.dallano.garmemex.util.FileNameUtils;
import com.dallano.garmemex.userdefind.view.CircleProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class ChatImagePopup {

	/**
	 * Lazily created shared instance returned by getInstance; all popup state below lives on it
	 * and is reset at the start of show2.
	 */
	private static ChatImagePopup instance;
	private Message pendingMessage = null;
	private int contentLength = 1;
	private int bytesRead = 0;
	private byte buffer[] = new byte[1024];
	private int downloadedBytes = 0;
	private int percent = 1;
	InputStream inputStream;
	OutputStream outputStream;
	PopupWindow popupWindow;
	private Context context;
	private String imageUrl;
	private String thumbUrl;
	private String folderName;
	private File cacheFile;
	private String currentPath;
	private boolean isImageFile;
	private Bitmap bitmap = null;
	Button saveButton;
	/**
	 * Set true once the handler has renamed a jpg/png download to its extensionless name, and used
	 * to rebuild the final path; show2 clears it.
	 */
	private boolean renamedToPlain;
	private Button ctrlLeftButton;
	private ImageView imageView;
	private CircleProgressBar progressBar;
	private TextView progressText;
	MyApplication application;
	/**
	 * Cleared by the failure message and checked when progress reaches 100, so a failed download
	 * shows the error image instead of being decoded; reset to true in show2.
	 */
	private boolean downloadSuccess = true;
	/**
	 * Incremented by each downloadImage call and captured by its thread; the handler drops
	 * progress and failure messages whose generation differs, so a thread started for an earlier
	 * request cannot update the current views.
	 */
	private int downloadGeneration = 0;
	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * constructs the instance; the download thread sends progress and failure here so view updates
	 * happen on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Only the progress and failure codes carry a generation in their data bundle, so only
			// they are checked against the current one.
			if ((msg.what == 348233 || msg.what == 222222)
					&& msg.getData().getInt("generation") != downloadGeneration) {
				return;
			}
			switch (msg.what) {
			case 222222: {
				downloadSuccess = false;
				showErrorImage();
			}
				break;
			case 348233: {
				int current = Integer.valueOf(msg.arg1);
				int per = Integer.valueOf(msg.arg2);
				// The first progress message of a download makes the indicator visible and sets
				// its maximum to the content length, or to 1 when the server sent no length, so
				// the maximum is never zero.
				if (firstProgressUpdate) {
					firstProgressUpdate = false;
					int content = (Integer) msg.obj;
					progressBar.setVisibility(View.VISIBLE);
					progressText.setVisibility(View.VISIBLE);
					progressBar.setMaxProgress(content > 0 ? content : 1);
				}
				progressBar.setmProgress(current);
				progressText.setText(per + "%");
				progressBar.postInvalidate();
				

				// Reached when the byte count hits the content length (2048 of 2048 gives 100), or
				// through the extra 100 message the thread sends when the length was unknown.
				if (per >= 100) {
					progressBar.setVisibility(View.GONE);
					progressText.setVisibility(View.GONE);

					// For a URL ending in /abc.jpg, imageName is abc.jpg and last is jpg; abc.jpg
					// in the folder is renamed to abc, and finFile points at abc.
					String imageName = imageUrl.substring(imageUrl
							.lastIndexOf("/") + 1, imageUrl.length());
					String last = imageName.substring(
							imageName.lastIndexOf(".") + 1, imageName.length());
					if (last.contains("jpg")
							|| last.contains("png")) {
						File fileFrom = new File(Environment
								.getExternalStorageDirectory().getAbsolutePath()
								+ File.separator
								+ ServerConfig.chatImageCachePath
								+ folderName
								+ File.separator + imageName);
						File fileto = new File(Environment
								.getExternalStorageDirectory().getAbsolutePath()
								+ File.separator
								+ ServerConfig.chatImageCachePath
								+ folderName
								+ File.separator
								+ imageName.substring(0,
										imageName.lastIndexOf(".")));
						fileFrom.renameTo(fileto);
						// renamedToPlain is set whatever renameTo returns, so finFile uses the
						// extensionless name for every jpg/png URL.
						renamedToPlain = true;
					}
					File finFile = new File(Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ File.separator
							+ ServerConfig.chatImageCachePath
							+ folderName
							+ File.separator
							+ (renamedToPlain ? imageName.substring(0,
									imageName.lastIndexOf(".")) : imageName));

					// A null decode result or a missing file both fall back to the error image;
					// the save button appears only after a successful decode.
					if (downloadSuccess) {
						imageView.setImageURI(Uri.fromFile(finFile));
						int screenWidth = (int) application.getWidthPixels();
						String cachePath = finFile.toString();
						try {
							bitmap = BitmapUtil.decodeSampledBitmap(cachePath,
									screenWidth, 0);
							if (bitmap == null) {
								showErrorImage();
								return;
							}
							saveButton.setVisibility(View.VISIBLE);
							imageView.setImageBitmap(bitmap);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							showErrorImage();
							return;
						}
						
					} else {
						showErrorImage();
					}
				}
			}
				break;
			default:
				break;
			}
			// Message code 1 repeats the completion steps without the generation check and without
			// showing the save button.
			if (msg.what == 1) {
				progressBar.setVisibility(View.GONE);
				progressText.setVisibility(View.GONE);

				String imageName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1,
						imageUrl.length());
				String last = imageName.substring(imageName.lastIndexOf(".") + 1,
						imageName.length());
				if (last.contains("jpg") || last.contains("png")) {
					File fileFrom = new File(Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ File.separator
							+ ServerConfig.chatImageCachePath
									+ folderName + File.separator + imageName);
					File fileto = new File(Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ File.separator
							+ ServerConfig.chatImageCachePath
							+ folderName
							+ File.separator
							+ imageName.substring(0, imageName.lastIndexOf(".")));
					fileFrom.renameTo(fileto);
					renamedToPlain = true;
				}
				File finFile = new File(Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ File.separator
						+ ServerConfig.chatImageCachePath
						+ folderName
						+ File.separator
						+ (renamedToPlain ? imageName.substring(0,
								imageName.lastIndexOf(".")) : imageName));
				
				if (downloadSuccess) {
					imageView.setImageURI(Uri.fromFile(finFile));
					int screenWidth = (int) application.getWidthPixels();
					String cachePath = finFile.toString();
					try {
						bitmap = BitmapUtil.decodeSampledBitmap(cachePath,
								screenWidth, 0);
						if (bitmap == null) {
							showErrorImage();
							return;
						}
						imageView.setImageBitmap(bitmap);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						showErrorImage();
						return;
					}
				} else {
					showErrorImage();
				}
			} else if (msg.what == 2) {
				try {
					progressBar.setVisibility(View.GONE);
					String path = (String) msg.obj;
					imageView.setImageURI(Uri.fromFile(new File(path)));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	};
	/**
	 * Copies input to output in 1 KB chunks until end of stream, then closes input and, even if
	 * that close throws, output.
	 */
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
	
	MediaScannerConnection mediaScanner = null;
	
	
	
	
	/**
	 * Asks the media scanner, by broadcast, to index one file given as an absolute path, so the
	 * saved image appears in gallery apps.
	 */
	public static void scanMediaFile(Context context, String imagePath) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.parse("file://" + imagePath);
        intent.setData(uri);
        context.sendBroadcast(intent);
	}

	/**
	 * Walks rootPath recursively and sends a scan broadcast for each file ending in .png or .jpg;
	 * a path that is missing or is not a directory is ignored.
	 */
	public static void scanDirectory(Context context, String rootPath) {
        File rootDir = new File(rootPath);
       
        if (!rootDir.exists() || !rootDir.isDirectory()) {
            return;
        }

        File[] files = rootDir.listFiles();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isFile()) {
                String path = file.getName();
                if (path.endsWith(".png") || path.endsWith(".jpg")) {
                    scanMediaFile(context, file.getAbsolutePath());
                }
            } else {
                scanDirectory(context, file.getAbsolutePath());
            }
        }
    }

	/**
	 * Not synchronized; the first caller creates the instance and every later call returns the
	 * same one, so one popup's state is shared across uses.
	 */
	public static ChatImagePopup getInstance() {
		if (instance == null) {
			instance = new ChatImagePopup();

		}
		return instance;

	}

	
	
	/**
	 * Picks where the image comes from. With URL, thumbnail and folder all non-empty, it checks
	 * the cache path with the original name, then the path without the jpg/png extension, and
	 * otherwise downloads to the extensionless path. With only the URL non-empty, it uses the
	 * original name and shows or downloads that file. With an empty URL it shows the error image.
	 * Any exception is printed and swallowed.
	 */
	private void loadImage(MyApplication application,String imageUrl, String thumbUrl,
			String folderName) {
		try {
			isImageFile = false;
			if (!"".equals(imageUrl) && !"".equals(thumbUrl)
					&& !"".equals(folderName)) {
				String imageName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1,
						imageUrl.length());
				// For example, imageName photo.png sets isImageFile, so finFile becomes photo in
				// the same folder.
				if (imageName.contains(".jpg") | imageName.contains(".png")) {
					isImageFile = true;
				}
				cacheFile = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ File.separator
						+ ServerConfig.chatImageCachePath
								+ folderName + File.separator + imageName);
				File finFile = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ File.separator
						+ ServerConfig.chatImageCachePath
						+ folderName
						+ File.separator
						+ (isImageFile ? imageName.substring(0,
								imageName.lastIndexOf(".")) : imageName));
				currentPath = finFile.toString();
				// A zero-length file counts as missing, so a file left empty by an interrupted
				// download is not decoded.
				if (cacheFile.exists() && cacheFile.length() != 0) {
					progressBar.setVisibility(View.GONE);
					String cachePath = cacheFile.toString();
					// The previous bitmap is recycled before a new decode to release its pixel
					// memory.
					if (bitmap != null
							&& !bitmap.isRecycled()) {
						bitmap.recycle();
						bitmap = null;
					}
					try {
						int screenWidth = (int) application.getWidthPixels();
						bitmap = BitmapUtil.decodeSampledBitmap(cachePath,
								screenWidth, 0);
						// A file that exists but decodes to null is downloaded again.
						if (bitmap == null) {
							downloadImage(imageUrl, finFile.toString());
							return;
						}
						saveButton.setVisibility(View.VISIBLE);
						imageView.setImageBitmap(bitmap);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						downloadImage(imageUrl, cacheFile.toString());
						return;
					}
					
				} else if (finFile.exists() && finFile.length() != 0) {
					progressBar.setVisibility(View.GONE);
					currentPath = finFile.toString();
					if (bitmap != null
							&& !bitmap.isRecycled()) {
						bitmap.recycle();
						bitmap = null;
					}
					try {
						int screenWidth = (int) application.getWidthPixels();
						bitmap = BitmapUtil.decodeSampledBitmap(currentPath,
								screenWidth, 0);
						if (bitmap == null) {
							downloadImage(imageUrl, finFile.toString());
							return;
						}
						saveButton.setVisibility(View.VISIBLE);
						imageView.setImageBitmap(bitmap);
						
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						downloadImage(imageUrl, finFile.toString());
						return;
					}
					
				} else {
					// An empty leftover at the target path is removed first; downloadImage also
					// deletes any existing file at the path before writing.
					if (finFile.exists() && finFile.length() == 0)
						finFile.delete();
					downloadImage(imageUrl, finFile.toString());
				}

			} else if (!"".equals(imageUrl)) {
				// folderName may be empty in this branch, which puts the path directly under the
				// chat cache directory.
				String imageName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1,
						imageUrl.length());
				File finFile = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ File.separator
						+ ServerConfig.chatImageCachePath
						+ folderName
						+ File.separator
						+ imageName);
				cacheFile = finFile;
				
				  if(bitmap != null && !bitmap.isRecycled()){
							bitmap.recycle(); 
							bitmap = null; 
						}
				 
				
				if (finFile.exists()) {
					currentPath = finFile.toString();
					application.getMobileSize();
					try {
						int screenWidth = (int) application.getWidthPixels();
						bitmap = BitmapUtil.decodeSampledBitmap(currentPath,
								screenWidth, 0);
						if (bitmap == null) {
							showErrorImage();
							return;
						}
						imageView.setImageBitmap(bitmap);
						saveButton.setVisibility(View.VISIBLE);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						showErrorImage();
						return;
					}
					
				} else {
					downloadImage(imageUrl, finFile.toString());
				}
			} else {
				showErrorImage();
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Common failure display: hides the progress ring and shows the error drawable; the percentage
	 * text is left as it is.
	 */
	private void showErrorImage() {
		progressBar.setVisibility(View.GONE);
		imageView.setImageResource(R.drawable.face_error);
	}

	/**
	 * Stores the request, resets download counters and the first-update flag, recycles the
	 * previous bitmap and shows v in a full-screen popup whose dismiss listener recycles the
	 * current bitmap. Views are looked up from v before loadImage, because loading and downloading
	 * touch the progress ring, text, image view and save button.
	 */
	public void show2(final MyApplication application, View v, String imageUrl, String thumbUrl,
			String folderName, Context context) {

		this.application = application;
		this.context = context;
		this.imageUrl = imageUrl;
		this.thumbUrl = thumbUrl;
		this.folderName = folderName;

		contentLength = 1;
		downloadedBytes = 0;
		bytesRead = 0;
		downloadSuccess = true;
		percent = 1;
		renamedToPlain = false;
		firstProgressUpdate = true;
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = null;
		// Display image Popup
		popupWindow = new PopupWindow(v,
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				if( bitmap != null && !bitmap.isRecycled()){
				bitmap.recycle(); 
				}
				popupWindow.dismiss();
			}
		});
		ctrlLeftButton = (Button) v.findViewById(R.id.ctrl_left);
		imageView = (ImageView) v.findViewById(R.id.chat_image_max);
		setDismissOnClick();

		progressBar = (CircleProgressBar) v.findViewById(R.id.chat_image_progress);
		progressText = (TextView) v.findViewById(R.id.progress);
		ScrollView sv = (ScrollView) v.findViewById(R.id.scrollView);
		saveButton = (Button)v.findViewById(R.id.chat_image_id);
		// Save copies the cached file into the shared save folder as name.jpg and rescans that
		// folder. If cacheFile is missing, the same path with its last extension stripped is the
		// source, matching the extensionless name the completion step produces.
		saveButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try
				{
					String cachePath = Environment.getExternalStorageDirectory() + File.separator + "GarmeMexCache/单身在线/" ;
					if(!new File(cachePath).exists()){
						new File(cachePath).mkdirs();
					}
					 try {
					     String localName = FileNameUtils.getFileName(ChatImagePopup.this.cacheFile.toString());

							if(ChatImagePopup.this.cacheFile.exists()){
								copyStream(new FileInputStream(new File(ChatImagePopup.this.cacheFile.toString())), new FileOutputStream(new File(cachePath,localName+".jpg")));
								
							}else{
								copyStream(new FileInputStream(new File(ChatImagePopup.this.cacheFile.toString().subSequence(0,ChatImagePopup.this.cacheFile.toString().lastIndexOf(".")).toString())), new FileOutputStream(new File(cachePath,localName+".jpg")));
							}
							Toast.makeText(application, ChatImagePopup.this.context.getText(R.string.save_pict), Toast.LENGTH_SHORT).show();
							String fileName1= Environment.getExternalStorageDirectory().getAbsolutePath() + "/GarmeMexCache/单身在线/";
							scanDirectory(ChatImagePopup.this.context,fileName1 );
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							Toast.makeText(application, ChatImagePopup.this.context.getText(R.string.save_pict_failed), Toast.LENGTH_SHORT).show();
						
						}catch (Exception e){
							e.printStackTrace();
							Toast.makeText(application, ChatImagePopup.this.context.getText(R.string.save_pict_failed), Toast.LENGTH_SHORT).show();
						}
				}catch (Exception e)
				{
					e.printStackTrace();
				}
				
			}
		});
		// Runs only after every view it uses has been bound above.
		loadImage(application,imageUrl, thumbUrl, folderName);

		setDismissOnClick();
	}



	

	/**
	 * Shows the progress ring at 1%, hides the save button, bumps the generation and streams url
	 * into path on a new thread. The returned value is downloadSuccess as it stands when the
	 * thread starts, not the outcome of this download.
	 */
	public boolean downloadImage(final String url, final String path) {
		progressBar.setVisibility(View.VISIBLE);
		progressText.setVisibility(View.VISIBLE);
		progressBar.setmProgress(1);
		progressText.setText("1%");
		progressBar.postInvalidate();
		saveButton.setVisibility(View.GONE);
		final int generation = ++downloadGeneration;
		new Thread(new Runnable() {

			@Override
			public void run() {
				InputStream inputStream = null;
				OutputStream outputStream = null;
				byte buffer[] = new byte[1024];
				int bytesRead;
				int downloadedBytes = 0;
				int percent;
				boolean failed = false;
				try {

					URL url1 = new URL(url);
					HttpURLConnection connection = (HttpURLConnection) url1
							.openConnection();
					connection.setDoInput(true);
					// Only the connect timeout is set here, at 10 seconds.
					connection.setConnectTimeout(10000);
					connection.connect();

					int contentLength = connection.getContentLength();
					if (new File(path).exists()) {
						new File(path).delete();
					}
					outputStream = new FileOutputStream(path);
					inputStream = connection.getInputStream();
					while ((bytesRead = inputStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, bytesRead);
						downloadedBytes += bytesRead;
						// Long arithmetic keeps the product from overflowing: 30,000,000 bytes
						// times 100 exceeds the int range. When the length is unknown (zero or
						// negative), the percent stays 0 during the loop.
						percent = contentLength > 0 ? (int) (downloadedBytes * 100L / contentLength) : 0;

						Message message = new Message();
						message.what = 348233;
						// obj carries the content length only while the handler has not yet
						// consumed the first update, since only that update reads it.
						if (firstProgressUpdate)
							message.obj = contentLength;
						message.arg1 = downloadedBytes;
						message.arg2 = percent;
						message.getData().putInt("generation", generation);
						handler.sendMessage(message);
					}
					// Without a content length the loop never reports 100, so one extra message
					// with 100 triggers the completion path.
					if (contentLength <= 0) {
						Message message = new Message();
						message.what = 348233;
						message.obj = contentLength;
						message.arg1 = downloadedBytes;
						message.arg2 = 100;
						message.getData().putInt("generation", generation);
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					failed = true;
					e.printStackTrace();
				} finally {
					try {
						if (inputStream != null) {
							inputStream.close();
							inputStream = null;
						}
						if (outputStream != null) {
							outputStream.close();
							outputStream = null;
						}
						// Any queued failure message is removed before a new one is sent, so at
						// most one is pending at a time.
						if (failed) {
							Message msg = new Message();
							msg.what = 222222;
							msg.getData().putInt("generation", generation);
							handler.removeMessages(222222);
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						// A failure message is also sent if closing a stream throws.
						Message msg = new Message();
						msg.what = 222222;
						msg.getData().putInt("generation", generation);
						handler.removeMessages(222222);
						handler.sendMessage(msg);
						e.printStackTrace();
					}
				}
			}
		}).start();
		return downloadSuccess;
	}

	/**
	 * Read by the download thread to decide whether to attach the content length and cleared by
	 * the handler on the first progress update; show2 resets it to true.
	 */
	boolean firstProgressUpdate = true;

	/**
	 * After 600 ms a Timer thread posts to the handler, which installs a click listener on the
	 * image that dismisses the popup and cancels the timer; until then, taps do not reach this
	 * listener.
	 */
	public void setDismissOnClick() {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						imageView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								popupWindow.dismiss();
								timer.cancel();
							}
						});
					}
				});
			}
		}, 600);
	}

	/**
	 * Returns false until show2 has created a popup.
	 */
	public boolean isShowing() {
		if (popupWindow==null)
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
