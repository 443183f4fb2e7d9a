/*
 * On each timer tick advances the simulated progress of the uploader's target ChatMessage and
 * posts it to the handler as message 342678. It stops the timer once the upload is finished or the
 * steps run out, and an empty step array makes every tick do nothing.
 */
package com.dallano.garmemex.upload;

import android.os.Message;

import com.dallano.garmemex.bean.ChatMessage;

import java.util.TimerTask;

// 定时器
class ProgressTask extends TimerTask {
	final FileUploader uploader;

	ProgressTask(FileUploader uploader) {
		this.uploader = uploader;
	}

	@Override
	public void run() {
		// 先判断是否足以取消
		if (uploader.finished) {
			uploader.cancel();
		} else if (uploader.progressSteps == null
				|| uploader.progressSteps.length == 0) {
		} else if (uploader.progressStep >= uploader.progressSteps.length) {
			// 进度步骤已用完，取消timer
			uploader.cancel();
		} else {
			// 根据当前步骤，进行进度条百分比的计算
			int percent = (int) (uploader.progressSteps[uploader.progressStep]
					/ (double) uploader.totalKb * 100);

			// The step moves forward before the message is sent, so each entry is used once.
			uploader.progressStep++;

			// 进度条完成一小步指定，使用handler通知ui更新
			ChatMessage msg = (ChatMessage) uploader.target;
			msg.setUploading(true);
			// The caption is cleared on every tick, so a result shows only after the callback sets
			// it.
			msg.setCaption("");
			if (percent >= 99) {// 定时进度最多到99，100由上传回调设置
				msg.setProgress(99);
			} else {
				msg.setProgress(percent);
			}
			Message message = new Message();
			message.what = 342678;
			message.obj = uploader.target;
			uploader.handler.sendMessage(message);
		}
	}
}
