/*
 * Asks for a socket connection, through an EventBus FlagPriority event carrying the network type,
 * when connectivity changes. This happens only if a network is available, the user is logged in
 * and the stored connectCount is zero. It also clears SplashActivity.active when the screen is on
 * and a network is available.
 */
package com.dallano.garmemex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dallano.garmemex.bean.value.FlagPriority;
import com.garmemex.MyApplication;
import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.preferences.PrefsHelper;
import com.garmemex.SplashActivity;

import de.greenrobot.event.EventBus;

/**
 * 用于接收网络状态改变后等一系列的广播
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		MyApplication app = (MyApplication) context.getApplicationContext();
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = manager.getActiveNetworkInfo();
		try {
			if (app!=null&&SplashActivity.active && app.isScreenOn()) {
				if (info.isAvailable())
					SplashActivity.active = false;
			}
			if (info != null&& info.isAvailable()) {//当前网络可用
				try {
					if ((Integer) PrefsHelper.get(app, "connectCount", Integer.class) == 0 && app.isLoggedIn()) {
						// At most one event goes out per 2000 ms. With socketTimer at 10000, a
						// broadcast at 11500 is skipped, while one at 12500 stores 12500 first and
						// then posts.
						Logger.debug("tag", "=========当前网络广播=============");
						//连接socket服务器
						if (System.currentTimeMillis()
								- (Long) PrefsHelper.get(app,
										"socketTimer", Long.class) > 2000) {
							PrefsHelper.put(app, "socketTimer", System.currentTimeMillis());
							EventBus.getDefault().post(new FlagPriority(true, info.getType()));
							Logger.debug("tag", "=========发送一次网络广播=============");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
