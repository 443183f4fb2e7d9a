/*
 * Sends one chat message over the push socket held by MyApplication. It builds a signed JSON
 * payload from the activity's currentUid, the app user's uid and nickname, the other side's
 * nickname, the content and the message content type. If no socket exists, it starts PushServer
 * and posts message 7840 carrying the message after 5 seconds. If the socket exists but PushServer
 * reports it disconnected, it posts 999999 with arg1 2 instead. Otherwise it emits a "message"
 * event whose reply goes to SendResultCallback.
 */
package com.dallano.garmemex.chat;

import android.content.Intent;
import android.os.Message;

import com.garmemex.MyApplication;
import com.dallano.garmemex.bean.ChatMessage;
import com.dallano.garmemex.crypto.ParamSigner;
import com.dallano.garmemex.preferences.NamedPrefs;
import com.dallano.garmemex.server.PushServer;
import com.dallano.garmemex.speex.encode.GetEncryptionKey;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class SendMessageTask implements Runnable {


	private final String content;
	private final ChatMessage message;
	final ChatActivity activity;

	SendMessageTask(ChatActivity chatActivity, ChatMessage msg, String content) {
		this.activity=chatActivity;
		this.message = msg;
		this.content = content;
	}


	@Override
	public void run() {
		try{
			if (activity.app == null) {
				activity.app = (MyApplication) activity.getApplication();
			}
			// The sign value covers only these four params, sorted by ParamSigner.sortParams and
			// keyed with custom key 1; nickname and content travel in the JSON without being part
			// of it.
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", activity.currentUid);
			params.put("chatterid", activity.app.getUid());
			params.put("channel", "16");
			params.put("isletter", message.getContentType());
			//推送
			JSONObject jsonObject=new JSONObject();
			jsonObject.put("uid", activity.currentUid);
			// Nicknames are URL-encoded with spaces as %20 rather than '+'.
			jsonObject.put("nickname", URLEncoder.encode(activity.otherNickname).replace("+", "%20"));

			jsonObject.put("chatter", URLEncoder.encode(activity.app.getNickname()).replace("+", "%20"));
			jsonObject.put("chatterid", activity.app.getUid());
			jsonObject.put("content", content);
			jsonObject.put("channel", "16");
			jsonObject.put("isletter", message.getContentType());
			jsonObject.put("sign", ParamSigner.sign(GetEncryptionKey.getCustomKey(1), ParamSigner.sortParams(params)));


			activity.socket=activity.app.getSocket();
			if(activity.app==null||activity.app.getSocket()==null){
				activity.applicationContext.startService(new Intent(activity.getApplicationContext(), PushServer.class));
				// Any pending 7840 is removed first, so at most one delayed 7840 message is
				// queued.
				activity.uiHandler.removeMessages(7840);
				Message msg = new Message();
				msg.what = 7840;
				msg.obj = message;
				activity.uiHandler.sendMessageDelayed(msg, 5000);
				return;
			}
			if (PushServer.socketConnected) {
				// The uid is registered on the socket before emitting unless the "socketuid" flag
				// in the "userinformation" prefs is already true.
				boolean socketuid = NamedPrefs.getInstance("userinformation").getBoolean("socketuid", false);
				if (!socketuid)
					activity.registerSocketUid(activity.myUid);
				activity.socket.emit("message", jsonObject, new SendResultCallback(activity, message));
			}else {
				Message msg = new Message();
				msg.obj = message;
				msg.arg1 = 2;
				msg.what = 999999;
				activity.uiHandler.removeMessages(999999);
				activity.uiHandler.sendMessage(msg);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Reset in finally so the queue can move on whether the send succeeded, was deferred
			// or threw.
			activity.shouldSendQueue = true;
		}
	}
}
