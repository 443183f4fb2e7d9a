/*
 * Receives the result of an upload POST and reports it to the uploader's handler as message 342678
 * carrying the upload's ChatMessage. A failure sets the caption to "timerout". A success sets the
 * server response as the caption, but only when the uploader's mode is 0. Both paths set progress
 * to 100 and stop the progress timer.
 */
package com.dallano.garmemex.upload;

import android.os.Message;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.ResponseInfo;
import com.dallano.garmemex.bean.ChatMessage;

//异步上传回调接口
class ProgressCallback extends RequestCallBack<String> {
	final FileUploader uploader;
	final Object target;// 本次上传的消息

	ProgressCallback(FileUploader uploader, Object target) {
		this.uploader = uploader;
		this.target = target;
	}

	@Override
	public void onLoading(long position, long total, boolean upload) {
		// 正在上传中

	}

	@Override
	public void onFailure(com.lidroid.xutils.exception.HttpException ioe, String msg) {

		System.out.println("msg" + msg);
		// 上传失败
		uploader.finished = true;// 取消定时器的上传进度
		// Progress updates for this target that are still queued are dropped, so none is handled
		// after this final message.
		uploader.handler.removeMessages(342678, target);
		ChatMessage msc = (ChatMessage) target;
		msc.setUploading(false);
		msc.setCaption("timerout");
		msc.setProgress(100);
		Message message = new Message();
		message.what = 342678;
		message.obj = target;
		uploader.handler.sendMessage(message);
		uploader.cancel();
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		System.out.println("responseInfo" + responseInfo.result);

		// In any other mode a success sends nothing, and the timer runs on until its steps are
		// used up.
		if (uploader.mode == 0) {
			uploader.finished = true;// 取消定时器的上传进度
			uploader.handler.removeMessages(342678, target);
			ChatMessage msc = (ChatMessage) target;
			msc.setUploading(false);
			msc.setCaption(((String) responseInfo.result).toString());
			msc.setProgress(100);
			Message message = new Message();
			message.what = 342678;
			message.obj = target;
			uploader.handler.sendMessage(message);
			uploader.cancel();
		}
	}

	@Override
	public void onStart() {

	}

}
