/*
 * Turns raw audio blocks handed in by another thread into a Speex file in Ogg format. enqueue
 * copies each block into a Chunk on a synchronized list, and run, on its own thread, takes chunks
 * from that list into the SpeexRecorder opened in the constructor. Call setRunning(true) before
 * run starts, or an empty queue ends the loop at once and closes the file. After
 * setRunning(false), the chunks already queued are still written before release.
 */
package com.dallano.garmemex.audio.speex;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AudioEncoderThread implements Runnable {
	private Chunk current;
	private List<Chunk> queue;
	private SpeexRecorder recorder;
	public static int bufferSize = 1024;

	private final Object lock = new Object();

	private volatile boolean running;

	public AudioEncoderThread(String path) {
		this.recorder = new SpeexRecorder();
		queue=Collections.synchronizedList(new LinkedList<Chunk>());
		recorder.setSampleRate(8000);
		recorder.start(path);
	}

	public void release() {
		recorder.stop();
	}

	public void setRunning(boolean running) {
		synchronized (lock) {
			this.running = running;
			if (this.running) {
				lock.notify();
			}
		}
	}

	/**
	 * blockSize must be at most bufferSize (1024), the size of every Chunk array. The copy lets
	 * the caller reuse buffer right away.
	 */
	public void enqueue(byte[] buffer, int blockSize) {
		Chunk chunk = new Chunk();
		chunk.length = blockSize;
		System.arraycopy(buffer, 0, chunk.data, 0, blockSize);
		queue.add(chunk);
	}

	public boolean isRunning() {
		synchronized (lock) {
			return this.running;
		}
	}

	public void run() {
		while (isRunning()||queue.size()>0) {
			if(queue.size()>0){
				current = queue.remove(0);
				recorder.write(current.data, current.length);
			}else{
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		release();
	}

	class Chunk {

		private int length;
		private byte[] data = new byte[bufferSize];
	}
}
