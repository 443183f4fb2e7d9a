/*
 * Loads the native singleonlinestr library when the class initialises, then exposes its key lookup
 * getCustomKey.
 */
package com.dallano.garmemex.speex.encode;

public class GetEncryptionKey {
	static{
		try{
			System.loadLibrary("singleonlinestr");
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	public native static String getCustomKey(int which);
	
}
