/*
 * Universal Image Loader callback that counts finished image loads on the chat adapter and, while
 * the count is below 5, schedules handler message 123456 for 200 ms later. Cancelled, failed and
 * started events do nothing.
 */
package com.dallano.garmemex.adapter;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

    class ImageLoadProgressListener implements  ImageLoadingListener{
    	final ChatMessageAdapter adapter;
	    ImageLoadProgressListener(ChatMessageAdapter adapter){
	    	this.adapter=adapter;
	    }
		@Override
		public void onLoadingCancelled(String arg0, View arg1) {
		}

		@Override
		public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
			adapter.loadedImageCount++;
			// The count is incremented before the test, so counts 1 to 4 post the message and 5
			// onward don't; removing the pending one first means a burst yields one message 200 ms
			// after its last load.
			if(adapter.loadedImageCount<5){
				adapter.handler.removeMessages(123456);
				Message msg=new Message();
				msg.what=123456;
				adapter.handler.sendMessageDelayed(msg, 200);
			}
		}

		@Override
		public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
		}

		@Override
		public void onLoadingStarted(String arg0, View arg1) {
		}
    	
    }
