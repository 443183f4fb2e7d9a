/*
 * Wraps OggSpeexEncoder. start opens the file and writes both header pages, write passes each
 * block on as one packet, and stop closes the file and drops the encoder. write needs start first
 * and no stop in between, because encoder is null otherwise.
 */
package com.dallano.garmemex.audio.speex;

import java.io.IOException;

public class SpeexRecorder {
	private int mode = 0;
	protected int sampleRate = 8000;
	protected int channels = 1;
	protected int framesPerPacket = 1;
	protected boolean vbr = false;
	OggSpeexEncoder encoder = null;

	private void openOutput(String path) {
		// Mode 0 and VBR on are forced here whatever the fields held. Only sampleRate can be
		// changed beforehand, through setSampleRate.
		mode = 0;
		vbr = true;
		encoder = new OggSpeexEncoder(mode, sampleRate, channels,
				framesPerPacket, vbr);
		try {
			encoder.open(path);
			encoder.writeHeaders("Encoded with:example recorder ");
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void stop() {
		if (encoder != null) {
			try {
				encoder.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			encoder=null;
		}
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public void start(String path) {
		openOutput(path);
	}

	public void write(byte[] audioData, int block) {
		encoder.writePacket(audioData, 0, block);
	}
}
