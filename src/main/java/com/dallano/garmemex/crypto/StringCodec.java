package com.dallano.garmemex.crypto;

import android.util.Base64;

/**
 * Base64 text to bytes, for the DES-encrypted values the server sends (node_url).
 */
public class StringCodec {

	public static byte[] decode(String data) {
		return Base64.decode(data, Base64.DEFAULT);
	}
}
