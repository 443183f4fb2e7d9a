/*
 * Posts one file with signed parameters through xUtils HttpUtils and keeps a ChatMessage's upload
 * state current while the request runs. Real progress is only printed, so a Timer fakes progress
 * once a second from a fixed table. Each tick posts the message to the caller's Handler with what
 * 342678. Success in mode 0, or any failure, then sets the final state and posts the message
 * again. Request details, timer and step counter are fields of the one shared instance, so each
 * upload call replaces the previous call's state.
 */
package com.dallano.garmemex.network;

import android.content.Context;
import android.os.Handler;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dallano.garmemex.crypto.CryptoUtil;
import com.dallano.garmemex.bean.ChatMessage;
import com.dallano.garmemex.speex.encode.GetEncryptionKey;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 文件上传
 */

public class UploadManager {

    private String url;
    private String deviceId;
    private String cookie;
    private String market;
    private HashMap<String, String> params;

    /**
     * Read one entry per tick; each entry is divided by the file size in kilobytes to make a
     * percentage.
     */
    private int[] progressSteps = {5, 20, 38, 65, 100, 125};
    private int stepIndex = 0;
    private boolean finished = false;
    private int fileSizeKb = 0;
    private Timer timer;
    private TimerTask timerTask;
    private static UploadManager instance;
    private Handler handler;
    private int mode;
    /**
     * Must be a ChatMessage, since both the timer task and the callbacks cast it.
     */
    private Object target;
    private Context myContext;

    public static UploadManager getInstance() {
        if (instance == null) {
            instance = new UploadManager();
        }
        return instance;
    }


    /**
     * 开始上传
     */
    public void upload(Handler handler, Context ctx, String url, HashMap<String, String> params, String cookie, String deviceId, String market, int mode, Object target, File srcFile) {
        this.myContext = ctx;
        this.url = url;
        this.params = params;
        this.cookie = cookie;
        this.deviceId = deviceId;
        this.market = market;
        this.handler = handler;
        this.mode = mode;
        this.target = target;
        stepIndex = 0;
        finished = false;
        RequestParams paramss = new RequestParams();

        paramss.addHeader("Cookie",
                cookie);

        paramss.addHeader("DEVICE", this.deviceId);
        paramss.addHeader("MARKET", this.market);
        paramss.addHeader(SessionJsonRequest.isNewHeader, "1");

        for (String param : this.params.keySet()) {
            paramss.addBodyParameter(param, this.params.get(param));
        }
        // Signs only the caller's parameters; sign and the file part are added after sorting, so
        // neither is covered by the signature.
        paramss.addBodyParameter("sign", CryptoUtil.signParams(GetEncryptionKey.getCustomKey(1), CryptoUtil.sortParams(this.params)));
        // Turns off HTTP keep-alive for the whole process, not just this request.
        System.setProperty("http.keepAlive", "false");
        paramss.addBodyParameter("path", srcFile);
        try {
            // Size in thousands of bytes, truncated, so a 250,000-byte file gives 250.
            fileSizeKb = (int) (srcFile.length() / 1000);
            if (timer != null) {
                stopProgress();
            }
            timer = new Timer();
            if (timerTask != null) {
                timerTask = null;
            }
            // fakes upload progress once a second until the request finishes
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    synchronized (UploadManager.this) {
                    // A run after completion, or by a task that is no longer the current
                    // timerTask, calls stopProgress and posts nothing.
                    if (finished || timerTask != this) {
                        stopProgress();
                        return;
                    }
                    if (progressSteps == null || progressSteps.length == 0) {
                        return;
                    }
                    // After the six table entries, about six seconds, the timer stops and the
                    // shown progress stays at its last value.
                    if (stepIndex >= progressSteps.length) {
                        stopProgress();
                        return;
                    }
                    // For 250 KB, step 5 gives 2, step 20 gives 8 and step 125 gives 50. A file
                    // under 1,000 bytes has size 0, so the division yields infinity, the int cast
                    // gives the largest int, and the cap shows 99.
                    int progress = (int) ((progressSteps[stepIndex] / (double) fileSizeKb) * 100);
                    stepIndex += 1;
                    ChatMessage chatMessage = (ChatMessage) UploadManager.this.target;
                    chatMessage.setUploading(true);
                    chatMessage.setCaption("");
                    // Capped at 99, so only a finished request shows 100.
                    if (progress >= 99) {
                        chatMessage.setProgress(99);
                    } else {
                        chatMessage.setProgress(progress);
                    }
                    android.os.Message msg = new android.os.Message();
                    msg.what = 342678;
                    msg.obj = UploadManager.this.target;
                    UploadManager.this.handler.sendMessage(msg);
                    }
                }
            };
            // The first tick runs at once, then every 1000 ms on the timer's thread.
            timer.schedule(timerTask, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(40000);
        httpUtils.configSoTimeout(40000);
        httpUtils.configTimeout(40000);
        httpUtils.send(HttpRequest.HttpMethod.POST, this.url, paramss, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                System.out.println("total" + total);
                System.out.println("current" + current);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println("responseInfo" + responseInfo.result);
                // In any other mode, success changes nothing here and the timer runs out its
                // steps.
                if (mode == 0) {
                    finished = true;
                    stopProgress();
                    // Drops progress messages not yet handled, so a late tick is not shown after
                    // the final state.
                    handler.removeMessages(342678);
                    ChatMessage chatMessage = (ChatMessage) target;
                    chatMessage.setUploading(false);
                    // On success the caption holds the server's reply text.
                    chatMessage.setCaption(responseInfo.result.toString());
                    chatMessage.setProgress(100);
                    android.os.Message msg = new android.os.Message();
                    msg.what = 342678;
                    msg.obj = target;
                    handler.sendMessage(msg);
                    stopProgress();
                }
            }

            @Override
            public void onFailure(HttpException  error, String msg) {
                System.out.println("msg" + msg);
                finished = true;
                stopProgress();
                handler.removeMessages(342678);
                ChatMessage chatMessage = (ChatMessage) target;
                chatMessage.setUploading(false);
                // Every failure is shown as timeout, whatever its cause.
                chatMessage.setCaption("timeout");
                chatMessage.setProgress(100);
                android.os.Message doneMsg = new android.os.Message();
                doneMsg.what = 342678;
                doneMsg.obj = target;
                handler.sendMessage(doneMsg);
                stopProgress();
            }
        });
    }

    /**
     * 停止自动生成上传进度
     */
    public synchronized void stopProgress() {
        // Cancels the timer and task and resets the step counter and finished flag. It shares the
        // instance lock with the timer task's synchronized block, so a tick never runs halfway
        // through a reset.
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            stepIndex = 0;
            finished = false;
        } catch (Exception e) {
        }
    }
}
