/*
 * Runs a background loop that writes queued audio blocks to a Speex file. Producers copy bytes in
 * with enqueue, and run drains the queue into SpeexEncoder one block at a time. Once running is
 * false and the queue is empty, run closes the file. setRunning(true) must come before run starts,
 * or an empty queue ends the loop at once and closes the file.
 */
package com.dallano.garmemex.audio.speex;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class EncodingThread implements Runnable {

  private SpeexEncoder encoder;

  private List pendingChunks;

  public static int bufferSize=1024;

  private  AudioChunk currentChunk;

  private volatile boolean running;

  private final Object LOCK = new Object();

  public EncodingThread(String pathname) {
    this.encoder = new SpeexEncoder();
    this.pendingChunks = Collections.synchronizedList(new LinkedList());
    this.encoder.setSampleRate(8000);
    this.encoder.start(pathname);
  }

  public void finish() {
      this.encoder.stop();
  }

  public void setRunning(boolean running) {
    synchronized (LOCK) {
      this.running = running;
      if (this.running)
        LOCK.notify();
    }
  }
  
  /**
   * The bytes are copied, so the caller may reuse its buffer; a length over bufferSize makes
   * arraycopy throw.
   */
  public void enqueue(byte[] data,int length) {
	  AudioChunk chunk=new AudioChunk(this);
	  chunk.length=length;
	  System.arraycopy(data, 0, chunk.data, 0,length);
	  this.pendingChunks.add(chunk);
  }

  public boolean isRunning() {
	    synchronized(LOCK) {
	      return this.running;
	    }
	  }

  @Override
  public void run() {
    // Testing the queue size as well lets blocks still queued after setRunning(false) be written
    // before finish closes the file.
    while ( (isRunning()) || (pendingChunks.size() >0)) {
      if(pendingChunks.size()>0){
    	  // run is the only code shown that removes from the queue, so the size check above
    	  // guarantees an element here.
    	  this.currentChunk=(AudioChunk) this.pendingChunks.remove(0);
    	  this.encoder.writeSamples(currentChunk.data,currentChunk.length);
      }else{
    	  try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
      }
    }
    this.finish();
  }
}
