/*
 * Holds a copy of up to FRAME_SIZE PCM samples, plus the count of valid samples, queued for
 * encoding.
 */
package com.dallano.garmemex.speex.encode;

class AudioFrame {
	final SpeexEncoder2 encoder;
	short[] samples;
	int length;

	AudioFrame(SpeexEncoder2 encoder) {
		this.encoder = encoder;
		samples = new short[SpeexEncoder2.FRAME_SIZE];
	}
}
