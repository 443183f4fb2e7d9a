package com.dallano.garmemex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garmemex.MyApplication;
import com.dallano.garmemex.chat.ChatActivity;

import java.util.ArrayList;

//消息更新广播接收器
public class MessageRecevie extends BroadcastReceiver {
	private ArrayList<String> extras = new ArrayList<String>();
	private MyApplication app;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			extras.clear();
			extras = intent.getStringArrayListExtra("key");
			// The last element of the "key" list selects the handler, and the whole list is passed
			// on. An empty or missing list throws and is logged below.
			String key = extras.get(extras.size() - 1);
			app = (MyApplication) context.getApplicationContext();
			if("callback".equals(key)){
				((ChatActivity)app.getPreviousActivity()).onReceiveMessage(extras,false);
			} else if("black".equals(key)||"delchatterback".equals(key)){
				((ChatActivity)app.getPreviousActivity()).onBlackNotice(extras);
			} else {
				((ChatActivity)app.getPreviousActivity()).onReceiveMessage(extras,true);
			}
		} catch (Exception e) {
			Log.w("MessageRecevie", "message broadcast not delivered", e);
		}
	}
}
