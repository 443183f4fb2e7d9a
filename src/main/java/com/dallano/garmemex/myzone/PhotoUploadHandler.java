/*
 * Sends a photo request on behalf of MyPhotoManager. Message 348233 must carry a
 * HashMap<String,String> in obj, and those params go out with lookPhotoAction to zoneIndexUrl,
 * with the manager as the callback. Any other code is ignored.
 */
package com.dallano.garmemex.myzone;

import android.os.Handler;
import android.os.Message;

import com.dallano.garmemex.util.ApiConstants;
import com.dallano.garmemex.network.RequestManager;

import java.util.HashMap;

class PhotoUploadHandler extends Handler{

	final MyPhotoManager manager;
	
	PhotoUploadHandler(MyPhotoManager a){
		manager = a;		
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 348233:
			// The cast is unchecked, so a different obj type only fails when RequestManager reads
			// the map.
			HashMap<String,String> params = (HashMap<String,String>)msg.obj;
			RequestManager.getInstance().sendRequest(MyPhotoManager.appContext, true, params, false, ApiConstants.lookPhotoAction, ApiConstants.zoneIndexUrl, manager, true);
			break;

		default:
			break;
		}
	}

}
