/*
 * Socket acknowledgement for one emitted message. An ack of "1" becomes result code 0; any other
 * ack is split on "|" and its second part is parsed as the code. Either response is posted to the
 * owner's handler with what 666666.
 */
package com.dallano.garmemex.message;

import android.os.Message;

import com.dallano.garmemex.logs.Logger;

import org.json.JSONObject;

class SendCallback implements com.github.nkzawa.socketio.client.Ack {
	final MessageRequester owner;
	private final String uid;

	SendCallback(MessageRequester requester, String uid) {
		owner = requester;
		this.uid = uid;
	}

	@Override
	public void call(Object... _args) {

		// Logger.info forwards nothing while its threshold stays at -1, so this line has no
		// visible effect.
		Logger.info("tag", "argo = " + _args[0].toString());

		String arg = _args[0].toString();
		boolean isSendSuccess = "1".equals(arg);
		if (isSendSuccess) {
			try {
				JSONObject response = new JSONObject();
				response.put("isfalse", 0);
				response.put("uid", uid);
				Message msg = new Message();
				msg.what = 666666;
				msg.obj = response;
				owner.handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				String[] values = arg.split("\\|");
				JSONObject response = new JSONObject();
				// For example, ack "0|9" yields code 9, which handleResponse shows as the
				// sending-too-fast toast. An ack with no second part or a non-numeric one throws
				// and posts nothing, leaving the record pending.
				response.put("isfalse", Integer.parseInt(values[1]));
				response.put("uid", uid);
				Message msg = new Message();
				msg.what = 666666;
				msg.obj = response;
				owner.handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
