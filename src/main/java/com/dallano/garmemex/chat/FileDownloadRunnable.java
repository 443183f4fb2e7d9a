/*
 * Downloads a URL to a local file on whatever thread runs it and reports progress to the
 * ImagePreviewPopup's handler. The download state lives in the popup's fields (streams, buffer,
 * offset, counter, stage, scale), which this runnable updates in place. Message 348233 carries
 * progress, and message 222222 is posted after the streams close whenever autoShow is false.
 */
package com.dallano.garmemex.chat;

import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class FileDownloadRunnable implements Runnable {
    final ImagePreviewPopup downloader;
    private final String url;
    private final String localPath;

    FileDownloadRunnable(ImagePreviewPopup popup, String url, String localPath) {
        this.downloader = popup;
        this.url = url;
        this.localPath = localPath;
    }

    /**
     * Builds one progress message: arg1 is the bytes read so far, arg2 the percentage, and the
     * total size rides in obj only while firstLoad is set.
     */
    private void sendProgress() {
        Message msg = new Message();
        msg.what = 348233;
        if (downloader.firstLoad) {
            msg.obj = downloader.stage;
        }
        msg.arg1 = downloader.counter;
        msg.arg2 = downloader.scale;
        downloader.handler.sendMessage(msg);
    }

    @Override
    public void run() {
        try {
            try {
                URL imageUrl = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
                connection.setDoInput(true);
                // A 10 s limit applies to connecting; no read timeout is set here.
                connection.setConnectTimeout(10000);
                connection.connect();

                // stage holds the server's content length and is the divisor for the percentage.
                // When the server sends no length, stage is set to the byte count once reading ends.
                downloader.stage = connection.getContentLength();

                // Any older file at localPath is deleted first, so the new bytes start from an
                // empty file.
                if (new File(localPath).exists()) {
                    new File(localPath).delete();
                }

                downloader.outputStream = new FileOutputStream(localPath);
                downloader.inputStream = connection.getInputStream();

                // read returns -1 at end of stream; offset is the size of the chunk just read, and
                // counter keeps adding to whatever value it held before this run.
                while ((downloader.offset = downloader.inputStream.read(downloader.buffer)) != -1) {
                    downloader.outputStream.write(downloader.buffer, 0, downloader.offset);
                    downloader.counter = downloader.counter + downloader.offset;
                    // An unknown length (getContentLength returns -1) skips the per-chunk progress
                    // messages.
                    if (downloader.stage <= 0) {
                        continue;
                    }

                    // Example: counter 50,000 of stage 200,000 gives 5,000,000 / 200,000 = 25
                    // percent.
                    downloader.scale = downloader.counter * 100 / downloader.stage;
                    sendProgress();
                }
                // With an unknown length, one final message reports 100 percent and the total
                // read.
                if (downloader.stage <= 0) {
                    downloader.stage = downloader.counter;
                    downloader.scale = 100;
                    sendProgress();
                }
            } catch (Exception e) {
                // Any failure while connecting or reading clears autoShow, which makes the finally
                // block post 222222.
                downloader.autoShow = false;
                e.printStackTrace();
            }
        } finally {
            try {
                if (downloader.inputStream != null) {
                    downloader.inputStream.close();
                    downloader.inputStream = null;
                }
                if (downloader.outputStream != null) {
                    downloader.outputStream.close();
                    downloader.outputStream = null;
                }
                if (!downloader.autoShow) {
                    Message msg = new Message();
                    msg.what = 222222;
                    // Removing first leaves only one 222222 pending in the queue.
                    downloader.handler.removeMessages(222222);
                    downloader.handler.sendMessage(msg);
                }
            } catch (Exception e) {
                // If closing a stream fails, 222222 is posted whatever autoShow holds.
                Message msg = new Message();
                msg.what = 222222;
                downloader.handler.removeMessages(222222);
                downloader.handler.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }
}
