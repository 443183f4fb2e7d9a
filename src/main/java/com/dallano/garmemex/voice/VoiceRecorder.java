/*
 * Builds a SpeexEncoder for the given file in the constructor, runs its encoding on a background
 * thread in start2(), and signals a stop through a class-wide flag in stop().
 */
package com.dallano.garmemex.voice;

import android.os.Handler;

import com.dallano.garmemex.adapter.ChatMessageAdapter;
import com.dallano.garmemex.bean.ChatMessage;
import com.dallano.garmemex.speex.encode.SpeexEncoder;

import java.io.File;

/**
 * 语音录制
 *
 */
public class VoiceRecorder {

	
	private String filePath = null;
	private Handler handler;
	private ChatMessage message;

	public VoiceRecorder(String filePath, Handler handler, ChatMessage message){
		this.filePath = filePath;
		this.handler = handler;
		this.message= message;
		try {
			ChatMessageAdapter.sLockPlayback=true;
			encoder = new SpeexEncoder(new File(filePath), handler,message);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public void start2(){
		RecorderStartThread r=new RecorderStartThread(this);
		new Thread(r).start();

	}
	
	/**
	 * Field initialisers run before the constructor body, so this null does not overwrite the
	 * encoder; it stays null only if construction threw.
	 */
	SpeexEncoder encoder=null;
	
	boolean running=true;

	// 通知编码线程停止
	public void stop() {
		// This is a static flag, so it is not tied to this recorder's own encoder.
		SpeexEncoder.stopRequested=true;
	}

}
