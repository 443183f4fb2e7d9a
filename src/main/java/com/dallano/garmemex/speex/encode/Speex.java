/*
 * Native Speex codec bindings. init loads the speex library and then opens the codec with
 * compression 4, so init must run before encode or decode.
 */
package com.dallano.garmemex.speex.encode;

class Speex {

	public native int open(int compression);
	public native int encode(short lin[], int offset, byte encoded[], int size);
	public native int decode(byte encoded[], short lin[], int size);
	
	
	private void loadSpeexLibrary() {
		try{
			System.loadLibrary("speex");
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}
	public void init() {
		loadSpeexLibrary();
		this.open(4);
	}
}
