/*
 * Applies posted messages to an ImagePreviewPopup on the looper of the thread that built the
 * popup. Message 1 finishes a load, 2 shows an image from a path, 222222 shows the error image,
 * and 348233 reports download progress. The finish paths strip a jpg or png extension from the
 * downloaded file by renaming it, then decode it at screen width into the popup's bitmap. Each
 * case touches the popup's views directly.
 */
package com.dallano.garmemex.chat;

import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dallano.garmemex.util.ApiConstants;
import com.dallano.garmemex.util.BitmapUtil;

import java.io.File;
import java.io.FileNotFoundException;

class ImagePreviewHandler extends Handler {
		final ImagePreviewPopup owner;

		ImagePreviewHandler(ImagePreviewPopup imagePreviewPopup) {
			this.owner = imagePreviewPopup;
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				this.owner.progressBar.setVisibility(View.GONE);
				this.owner.progressText.setVisibility(View.GONE);
				// The name after the last "/", e.g. "dir/b.jpg" gives "b.jpg"; the extension test
				// then matches "jpg" and the file is renamed to "b".
				String fileName = this.owner.imagePath.substring(this.owner.imagePath.lastIndexOf("/") + 1, this.owner.imagePath.length());
				if ((fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).contains("jpg")) || (fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).contains("png"))) {
					File renameFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ApiConstants.imageChatPath  + this.owner.folderName + File.separator + fileName);
					// The result of renameTo is not checked, and downloaded is set either way, so
					// the path below uses the stripped name for jpg and png.
					renameFile.renameTo(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ApiConstants.imageChatPath  + this.owner.folderName + File.separator + fileName.substring(0,fileName.lastIndexOf("."))));
					this.owner.downloaded = true;
				}
				
				File msImageFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ApiConstants.imageChatPath  + this.owner.folderName + File.separator
						+ (this.owner.downloaded ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName));
				
				// Decoding is sampled to the app's screen width in pixels to limit memory; a null
				// result or a missing file shows the error image instead.
				if (this.owner.autoShow) {
					this.owner.imageView.setImageURI(Uri.fromFile(msImageFile));
					String msImagePath = msImageFile.toString();
					try {
						this.owner.bitmap = BitmapUtil.decodeSampledBitmap(msImagePath, (int) this.owner.app.getWidthPixels(), 0);
						if ( this.owner.bitmap == null ) {
							this.owner.showError();
						} else {
							this.owner.imageView.setImageBitmap(this.owner.bitmap);
						}
	                }catch (FileNotFoundException e) {
	                	e.printStackTrace();
	                	this.owner.showError();
	                }
				} else {
					this.owner.showError();
				}
				break;
			case 2:
				try{
					this.owner.progressBar.setVisibility(View.GONE);
					// obj must be a path string; a wrong type or bad path throws and is only
					// printed, with the progress bar already hidden.
					String imagePath = (String) msg.obj;
					this.owner.imageView.setImageURI(Uri.fromFile(new File(imagePath)));
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case 222222:
				this.owner.showError();
				break;
			case 348233:
				int bytesReaded = msg.arg1;
				int percentage = msg.arg2;
				// The total size is read only while firstLoad is set, and that message clears it;
				// it becomes the bar's maximum. Every message carries bytes read in arg1 and
				// percent in arg2.
				if (this.owner.firstLoad) {
					this.owner.firstLoad = false;
					int totalSize = ((Integer) msg.obj).intValue();
					this.owner.progressBar.setVisibility(View.VISIBLE);
					this.owner.progressText.setVisibility(View.VISIBLE);
					this.owner.progressBar.setMaxProgress(totalSize);
				}
				this.owner.progressBar.setmProgress(bytesReaded);
				this.owner.progressText.setText(percentage + "%");
				this.owner.progressBar.postInvalidate();
				// At 100 percent or more, the same finish steps as message 1 run, and the save
				// button is also made visible when decoding succeeds.
				if (percentage >= 100 ) {
					this.owner.progressBar.setVisibility(View.GONE);
					this.owner.progressText.setVisibility(View.GONE);
					fileName = this.owner.imagePath.substring(this.owner.imagePath.lastIndexOf("/") + 1, this.owner.imagePath.length());
					if ((fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).contains("jpg"))|| (fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).contains("png"))) {
						File renameFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ApiConstants.imageChatPath + this.owner.folderName + File.separator + fileName);
						renameFile.renameTo(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ApiConstants.imageChatPath + this.owner.folderName + File.separator + fileName.substring(0,fileName.lastIndexOf("."))));
						this.owner.downloaded = true;
					}
					
					
					File imageFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ApiConstants.imageChatPath + this.owner.folderName + File.separator + (this.owner.downloaded ? fileName.substring(0,fileName.lastIndexOf(".")) : fileName));
					if (this.owner.autoShow) {
						this.owner.imageView.setImageURI(Uri.fromFile(imageFile));    
						String imageFilePath = imageFile.toString();
						try {
    						this.owner.bitmap = BitmapUtil.decodeSampledBitmap(imageFilePath, (int) this.owner.app.getWidthPixels(), 0);
    						if ( this.owner.bitmap == null ) {
    							this.owner.showError();
    						} else {
        						this.owner.imageButton.setVisibility(View.VISIBLE);
    							this.owner.imageView.setImageBitmap(this.owner.bitmap);    		
    						}
		                }catch (FileNotFoundException e) {
		                	e.printStackTrace();
		                	this.owner.showError();
		                }
					} else {
						this.owner.showError();
					}

				}
				break;
			}
		}
	}
