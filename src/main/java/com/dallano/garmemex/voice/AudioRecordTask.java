/*
 * Records 8 kHz mono 16-bit PCM from the microphone in fixed frames and queues each frame to a
 * SpeexEncoder2 running on its own thread, while updating a static volume level. run() starts the
 * encoder thread, then blocks on lock until another thread calls setRecording(true).
 * setRecording(false) ends the read loop, after which the recorder is released and the encoder is
 * told to stop. If the recorder fails to initialise, the handler gets an empty message instead.
 */
package com.dallano.garmemex.voice;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import com.dallano.garmemex.speex.encode.SpeexEncoder2;

public class AudioRecordTask implements Runnable {

	private AudioRecord audioRecord;
	/**
	 * 160 samples at 8000 Hz is 20 ms per frame; the buffer is sized from this static value when
	 * run starts.
	 */
	public static int frameSize = 160;
	private final Object lock = new Object();
	/**
	 * The read loop checks this without the lock, so volatile is what makes a false from
	 * setRecording visible there.
	 */
	private volatile boolean recording;
	private String filePath = null;
	private Handler handler;
    
	public AudioRecordTask(String filePath, Handler handler) {
		this.filePath = filePath;
		this.handler = handler;
	}

	/**
	 * Only true notifies; if true is set before run reaches the wait, the while test sees it and
	 * never waits.
	 */
	public void setRecording(boolean recording) {
		synchronized (lock) {
			this.recording = recording;
			if (this.recording)
				lock.notify();
		}
	}
    public static double volume=0;
	/**
	 * Mean square in decibels: 160 samples of 1000 give 160,000,000 / 160 = 1,000,000, and
	 * 10·log10 of that is 60. Each int product is at most 32768², which fits in int, and the sum
	 * is a long; an all-zero frame gives negative infinity.
	 */
	public void computeVolume(short[] audioData, int bufferReadSize) {


		long sumOfSquares = 0;
		for (int i = 0; i < audioData.length; i++) {
			sumOfSquares = sumOfSquares+audioData[i]*audioData[i];
		}
		volume = 10*Math.log10((double) sumOfSquares / bufferReadSize);


	}

	public void run() {
		try {
			final SpeexEncoder2 speexEncoder = new SpeexEncoder2(filePath);

			Thread encodeThread = new Thread(speexEncoder);
			speexEncoder.setRunning(true);
			encodeThread.start();
			
			synchronized (lock) {
				while (!this.recording) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
						throw new IllegalStateException("Wait() interrupted!",
								e);
					}
				}
			}
			// The priority is raised only once recording is requested, and it applies to this
			// thread alone.
			android.os.Process
					.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

			// Calculate the size of passing the buffer

			int bufferRead = 0;
			// The minimum size is used as the recorder's internal buffer, not as the per-read
			// size.
			int size = AudioRecord.getMinBufferSize(
					8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			short[] tempBuffer = new short[frameSize];
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
					8000, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, size);

			if (audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
				audioRecord.startRecording();

				volume=0;

				while (this.recording) {
					bufferRead = audioRecord.read(tempBuffer, 0, frameSize);

					if (bufferRead == AudioRecord.ERROR_INVALID_OPERATION) {
						throw new IllegalStateException(
								"read() returned AudioRecord.ERROR_INVALID_OPERATION");//状态未成功
					} else if (bufferRead == AudioRecord.ERROR_BAD_VALUE) {
						throw new IllegalStateException(
								"read() returned AudioRecord.ERROR_BAD_VALUE");//状态未成功
					} else if (bufferRead == AudioRecord.ERROR_INVALID_OPERATION) {
						throw new IllegalStateException(
								"read() returned AudioRecord.ERROR_INVALID_OPERATION");//状态未成功
					}


					speexEncoder.enqueueFrame(tempBuffer, bufferRead);   //放入队列编码
					computeVolume(tempBuffer,bufferRead);
				}
				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;
				speexEncoder.setRunning(false);
			} else {
				// 录音初始化失败(可能没有录音权限)
				if (audioRecord != null) {
					audioRecord.release();
					audioRecord = null;
				}
				speexEncoder.setRunning(false);
				// Removing first leaves only one copy of this message queued.
				handler.removeMessages(845934);
				handler.sendEmptyMessage(845934);
			}

		} catch (Exception e) {
			// Releases the microphone whether the failure came from encoder setup, an interrupted
			// wait, or a read error.
			if (audioRecord != null) {
				audioRecord.release();
				audioRecord = null;
			}
			e.printStackTrace();
		}
	}
}
