/*
 * Handles package-install broadcasts. When a newly added package matches a key in the
 * application's pendingReplies map, the download stored under that key is removed from
 * DownloadManager. Any exception is caught and printed, including one from a null action.
 */
package com.dallano.garmemex.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garmemex.MyApplication;

import java.util.Iterator;
import java.util.Map;

//应用安装广播接收器
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent actionIntent) {
		try {
			if (actionIntent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
				// The data string has the form "package:com.example.app", so the loop below checks
				// whether it contains a key such as "com.example.app". The first matching entry
				// wins.
				String packageName = actionIntent.getDataString();
				System.out.println("packageName = " + packageName);
				if (!TextUtils.isEmpty(packageName)) {
					long ids = 0;
					Iterator<Map.Entry<String, Long>> iterator = MyApplication
							.getInstance().pendingReplies.entrySet()
							.iterator();
					while (iterator.hasNext()) {
						Map.Entry<String, Long> entry = iterator.next();
						String apk = entry.getKey();
						if (!TextUtils.isEmpty(apk) && packageName.contains(apk)) {
							ids = entry.getValue();
							break;
						}
					}
					System.out.println("ids   = " + ids);
					// Zero means no entry matched, so nothing is removed.
					if (ids != 0) {
						DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);//下载应用后需要删除
						dm.remove(ids);
					}
				}
			}
			if (actionIntent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
				
				String packageName = actionIntent.getDataString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
