/*
 * Encodes queued PCM frames with Speex on its own thread and passes the encoded bytes to an
 * EncodingThread that writes to outputPath. Producers call enqueueFrame, while run drains the
 * queue under a shared lock. setRunning(true) must be called before run starts, or the loop exits
 * at once. setRunning(false) ends the loop and then stops the writer.
 */
package com.dallano.garmemex.speex.encode;

import com.dallano.garmemex.audio.speex.EncodingThread;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SpeexEncoder2 implements Runnable {
	public static int FRAME_SIZE = 1024;

	private volatile boolean running;
	private final Object lock = new Object(); 
	private Speex speex = new Speex();
	private byte[] encodedBuffer = new byte[FRAME_SIZE];
	List queue = null;
	private String outputPath;
	
	public SpeexEncoder2(String outputPath) {
		speex.init();
		queue = Collections.synchronizedList(new LinkedList());
		this.outputPath = outputPath;
	}

	public void setRunning(boolean running) {
		synchronized (lock) {
			this.running = running;
		}
	}

	/**
	 * length must be at most FRAME_SIZE (1024), or arraycopy throws; the samples are copied, so
	 * the caller can reuse its array.
	 */
	public void enqueueFrame(short[] frame, int length) {
		AudioFrame f = new AudioFrame(this);
		synchronized (lock) {
			f.length = length;
			System.arraycopy(frame, 0, f.samples, 0, length);
			queue.add(f);
		}
	}

	public boolean isRunning() {
		synchronized (lock) {
			return this.running;
		}
	}

	@Override
	public void run() {
		EncodingThread outputObj = new EncodingThread(outputPath);
		Thread threadObj = new Thread(outputObj);
		outputObj.setRunning(true);
		threadObj.start();
		// Only the encoding thread's priority is raised; the writer thread keeps its default.
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		while (isRunning()) {
			
			// When the queue is empty, the loop sleeps 20 ms and checks again rather than waiting
			// on a signal.
			if(queue.size() == 0){
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				continue;
			}
			if (queue.size() > 0) {
				int result = 0;
				// The frame is removed and encoded under the same lock as enqueueFrame and
				// setRunning, so a producer can block while a frame is being encoded.
				synchronized (lock) {
					AudioFrame frame = (AudioFrame) queue.remove(0);
					result = speex.encode(frame.samples, 0, encodedBuffer, frame.length);
				}
				if (result > 0) {
					outputObj.enqueue(encodedBuffer,result);
					// A fresh buffer follows each handoff, so the array passed to the writer is
					// never used for a later frame.
					encodedBuffer = new byte[FRAME_SIZE];
				}
			}
		}
		outputObj.setRunning(false);
	}

}
