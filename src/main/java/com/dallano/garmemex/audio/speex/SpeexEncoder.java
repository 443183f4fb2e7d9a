/*
 * Adapts OggSpeexWriter for EncodingThread. start opens the file and writes the header pages,
 * writeSamples hands each buffer on as one frame, and stop closes the file.
 */
package com.dallano.garmemex.audio.speex;

import java.io.IOException;

/**
 * An adapter for using Speex.
 **/
public class SpeexEncoder  {
    private int mode=0;
    protected int sampleRate=8000;
    protected int bitrate=1;
    protected int channels=1;
    protected boolean vbr=false;
	OggSpeexWriter encoder=null;

	private void startOutput(String pathname){
	    /**
	     * (0<--->NB 8khz --专用于窄带narrowband)
		(1<--->WB 16khz--专用于宽带wideband)
		(2<--->UWB 32khz--专用于超宽带ultra-wideband)
	     */
        mode=0;// NB
        // This replaces any rate set through setSampleRate, so the header always records 8000.
        this.sampleRate=8000;
        vbr=true;
        this.encoder = new OggSpeexWriter(mode, sampleRate, bitrate, channels, vbr);
        try {
			this.encoder.openPath(pathname);
			this.encoder.writeComments("Encoded with:voice recorder ");
		} catch (IOException e) {
			e.printStackTrace();
			// A null writer makes writeSamples drop data and makes stop skip closing.
			this.encoder = null;
		}
	}


	public void stop() {
		if(this.encoder!=null){
			try {
				this.encoder.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Clearing the writer makes a second stop call do nothing.
			this.encoder=null;
		}
	}
    public void setSampleRate(int rate){
    	this.sampleRate=rate;
    }

	public void start(String pathname) {
		this.startOutput(pathname);
	}

	public void writeSamples(byte[] buffer,int len) {
			if (this.encoder == null)
				return;

			try {
				this.encoder.writeFrame(buffer, 0,len);
			} catch (IOException e) {
				e.printStackTrace();
			}


	}
}
