/*
 * Broadcast receiver that waits for DownloadManager's completion broadcast and checks the file
 * named by the AdDownloader against the expected size. On a match it records a value in
 * preferences and opens the system package installer. The receiver unregisters itself only after a
 * match, so completion broadcasts that fail the size check leave it registered.
 */
package com.garmemex;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dallano.garmemex.preferences.NamedPrefs;

import java.io.File;
import java.io.FileInputStream;

class DownloadCompleteReceiver extends BroadcastReceiver {

    DownloadCompleteReceiver(AdDownloader adDownloader) {
        downloader = adDownloader;
    }

    final AdDownloader downloader;

    @Override
    @SuppressLint("NewApi")
	public void onReceive(Context context, Intent intent) {
        if (null == intent) {
            return;
        }
        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            // The path is cacheDir joined directly to fileName, so cacheDir has to end with a
            // separator.
            File file = new File(AdDownloader.cacheDir + downloader.fileName);
            String string = "";
            try {
                if (file.exists()) {
                    FileInputStream fileInputStream = new FileInputStream(file);
                    // available() on a freshly opened stream serves as the byte count. It becomes
                    // a string so it can be compared with the string size from info; for example,
                    // 1048576 bytes gives "1048576".
                    string = fileInputStream.available() + "";
                    fileInputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the file is missing or reading threw, string is still empty, the comparison fails
            // and nothing is installed.
            if (string.equals(downloader.info.getFileSize())) {
                // 安装
                NamedPrefs.getInstance("userinformation").putInt(downloader.info.getPrefKey(), 2);
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                context.startActivity(installIntent);
                context.unregisterReceiver(this);
            }
        }
    }

}
