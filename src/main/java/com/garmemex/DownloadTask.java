/*
 * Background Runnable that downloads an update package into a cache folder on external storage and
 * reports to the UpdateManager's handler. It sends code 0 once a connection with a nonzero length
 * is open, 1 for throttled progress, 2 with the final path on success or when a finished file
 * already exists, and 3 on any failure. It writes the manager's contentLength, progressMax,
 * downloadedBytes and progressTick directly, and the handler reads them on its own thread. Before
 * each send it removes pending messages with the same code, so at most one of each code is queued.
 */
package com.garmemex;

import android.os.Environment;
import android.os.Message;

import com.dallano.garmemex.logs.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

class DownloadTask implements Runnable {

    private final String url;

    DownloadTask(UpdateManager updateManager, String url) {
        this.manager = updateManager;
        this.url = url;
    }

    final UpdateManager manager;

    @Override
    public void run() {
        try {
            File parentdir = Environment.getExternalStorageDirectory();

            // Takes the last path segment of the URL; for example, ".../files/app-2.apk" gives
            // "app-2.apk", and the next line drops its last four characters to give the stem
            // "app-2".
            String end = url.split("/")[url.split("/").length - 1];
            String filename = (String) end.subSequence(0, end.length() - 4);
            File dir = new File(parentdir.getAbsolutePath() + File.separator + "GarmeMexCache" + "/downloader/");
            // The finished package is named stem + "singauto.apk", for example
            // "app-2singauto.apk". If it already exists, the download is skipped and its path is
            // reported at once.
            File file = new File(parentdir.getAbsolutePath() + File.separator + "GarmeMexCache" + "/downloader/" + filename + "singauto.apk");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (file.exists()) {
                manager.handler.removeMessages(2);
                Message msg = new Message();
                msg.what = 2;
                msg.obj = new File(parentdir.getAbsolutePath() + File.separator + "GarmeMexCache" + "/downloader/" + filename + "singauto.apk")
                        .toString();
                manager.handler.sendMessage(msg);
                return;
            }
            // The download is first written under the raw segment name. Any leftover from an
            // earlier run is deleted before writing starts.
            File apk = new File(parentdir.getAbsolutePath() + File.separator + "GarmeMexCache" + "/downloader/" + end);
            Logger.info("TAG", url + " " + apk);
            if (apk.exists()) {
                apk.delete();
            }
            // initNotification uses manager.context, so checkUpdate must have set it before this
            // task runs.
            manager.initNotification();
            
            URL downloadUrl = new URL(url);
            URLConnection connection = downloadUrl.openConnection();
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            // getContentLength gives -1 when the server sends no length. The check below rejects
            // only a length of exactly 0.
            manager.contentLength = connection.getContentLength();// 设置contentLength为全局变量，方便监听完成
            manager.progressMax = manager.contentLength;
            if (manager.contentLength != 0 && inputStream != null) {
                manager.handler.removeMessages(0);
                manager.handler.sendEmptyMessage(0);
                byte[] bytes = new byte[1024];
                int len = 0;
                FileOutputStream fileOutputStream = null;
                try {
                    fileOutputStream = new FileOutputStream(apk);
                    while ((len = inputStream.read(bytes)) != -1) {
                        fileOutputStream.write(bytes, 0, len);
                        manager.downloadedBytes += len;
                        // progressTick is compared before it is incremented. It starts at 0, so
                        // the first read sends code 1 at once. After each send it is reset to 1,
                        // so the next tick fires 512 reads later (about 512 KB with full 1024-byte
                        // reads), or sooner when downloadedBytes reaches contentLength.
                        if (manager.progressTick++ % 512 == 0 || manager.downloadedBytes == manager.contentLength) {
                            manager.handler.removeMessages(1);
                            manager.handler.sendEmptyMessage(1);
                            manager.progressTick = 1;
                        }
                    }
                } finally {
                    try {
                        inputStream.close();
                    } finally {
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    }
                }
                // The file is renamed to the final name only after both streams are closed. A
                // successful rename sends code 2 with the path; a failed rename sends code 3.
                if (apk.renameTo(new File(parentdir.getAbsolutePath() + File.separator + "GarmeMexCache" + "/downloader/" + filename
                        + "singauto.apk"))) {
                    manager.handler.removeMessages(2);
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = new File(parentdir.getAbsolutePath() + File.separator + "GarmeMexCache" + "/downloader/" + filename + "singauto.apk")
                            .toString();
                    manager.handler.sendMessage(msg);
                } else {
                    manager.handler.removeMessages(3);
                    manager.handler.sendEmptyMessage(3);
                }
            } else {
                // A zero length or a null stream is reported as failure with code 3.
                if (inputStream != null) {
                    inputStream.close();
                }
                manager.handler.removeMessages(3);
                manager.handler.sendEmptyMessage(3);
            }
        } catch (Exception e) {
            e.printStackTrace();
            manager.handler.removeMessages(3);
            manager.handler.sendEmptyMessage(3);
        }
    }
}
