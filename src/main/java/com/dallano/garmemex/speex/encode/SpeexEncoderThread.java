/*
 * Encodes queued PCM frames with Speex on its own thread and passes each encoded block to an
 * AudioEncoderThread, which it starts for the output path. Producers call addFrame while the loop
 * polls the queue. setRunning(true) must come before run starts, and setRunning(false) ends the
 * loop and stops the writer.
 */
package com.dallano.garmemex.speex.encode;

import com.dallano.garmemex.audio.speex.AudioEncoderThread;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SpeexEncoderThread implements Runnable
{
	public static int FRAME_SIZE = 1024;
	private final Object lock = new Object();
	private volatile boolean running;
	private String outputPath;
	private Speex speex = new Speex();
	private byte[] outBuffer = new byte[FRAME_SIZE];

	List<PcmFrame> frames = null;

	public SpeexEncoderThread(String value)
	{
		speex.init();
        frames =Collections.synchronizedList(new LinkedList<PcmFrame>());
		outputPath = value;
	}

	public void setRunning(boolean value)
	{
		synchronized (lock)
		{
			running = value;
		}
	}

	/**
	 * Copies the samples into a fresh FRAME_SIZE buffer, so the caller may reuse cas. A frameSize
	 * above 1024 makes arraycopy throw.
	 */
	public void addFrame(short[] cas, int frameSize) {
		PcmFrame frame = new PcmFrame();
		synchronized (lock) {
			frame.length = frameSize;
			 System.arraycopy(cas, 0, frame.samples,
			 0, frameSize);
			frames.add(frame);
		}
	}

	public boolean isRunning()
	{
		synchronized (lock)
		{
			return running;
		}
	}

	@Override
	public void run()
	{
		AudioEncoderThread audioEncoderUploadRunnable = new AudioEncoderThread(outputPath);
		Thread internalAudioToFileThread = new Thread(audioEncoderUploadRunnable);
		audioEncoderUploadRunnable.setRunning(true);
		internalAudioToFileThread.start();
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		while (isRunning())
		{
			if(frames.size()==0)
			{
				try
				{
					Thread.sleep(20);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				continue;
			}
			if (frames.size() > 0)
			{
				int ret = 0;
				// Encoding under the same lock makes addFrame wait until this frame is done.
				synchronized (lock) {
					PcmFrame frame = frames.remove(0);
					ret = speex.encode(frame.samples, 0, outBuffer,
							frame.length);
				}
				if (ret > 0) {
					audioEncoderUploadRunnable.enqueue(outBuffer, ret);
					// A new buffer replaces the one just enqueued, so the next encode does not
					// write into it.
					outBuffer = new byte[FRAME_SIZE];
				}
			}
		}
		audioEncoderUploadRunnable.setRunning(false);
	}

	class PcmFrame {
		private short[] samples;
		private int length;
		public PcmFrame() {
			 samples = new short[FRAME_SIZE];

		}
	}
}
