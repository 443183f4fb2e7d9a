/*
 * On screen-on, it requests a socket connection through EventBus when connectCount is zero and
 * PushServer reports no connected socket. On screen-off, it clears the image loader's memory
 * cache.
 */
package com.dallano.garmemex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dallano.garmemex.bean.value.FlagPriority;
import com.dallano.garmemex.preferences.PrefsHelper;
import com.dallano.garmemex.server.PushServer;

import de.greenrobot.event.EventBus;

public class ScreenBroadcastReceiver extends BroadcastReceiver {
	
	private String action = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		action = intent.getAction();
		if (Intent.ACTION_SCREEN_ON.equals(action)) {              //开屏 
			if (ImageLoader.getInstance() != null) {
			}
			//连接socket服务器
			try {
				// The event always carries TYPE_WIFI here, whatever the actual connection is.
				// Failures reading the preference are printed and ignored.
				if ((Integer) PrefsHelper.get(context.getApplicationContext(), "connectCount", Integer.class) == 0 &&  !PushServer.socketConnected) {
					EventBus.getDefault().post(
							new FlagPriority(true, ConnectivityManager.TYPE_WIFI));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {      //锁屏    
			// This drops cached bitmaps from memory only; the disk cache is left as it is.
			if (ImageLoader.getInstance() != null) {
				ImageLoader.getInstance().clearMemoryCache();
			}
		} else if (Intent.ACTION_USER_PRESENT.equals(action)) {    //解锁   
        }
	}

}
