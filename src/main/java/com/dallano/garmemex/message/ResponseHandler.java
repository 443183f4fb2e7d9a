/*
 * Handler that passes messages with what 666666 to the owner's handleResponse on this handler's
 * Looper thread and ignores any other message.
 */
package com.dallano.garmemex.message;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

class ResponseHandler extends Handler {
	final MessageRequester owner;

	ResponseHandler(MessageRequester messagerequester) {
		super();
		owner = messagerequester;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 666666:
			try {
				JSONObject response = (JSONObject) msg.obj;
				owner.handleResponse(response);
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		default:
			break;
		}
	}

}
