package com.dallano.garmemex.util;

import android.text.TextUtils;

import java.security.MessageDigest;

/**
 * Digest and file-name helpers shared by request signing, the photo cache and the push node URL.
 */
public class FileNameUtils {

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes of text.
	 */
	public static String digest(String text) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		byte[] bytes = md.digest(text.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * Cache file name for a URL or path: its digest, so each URL has its own file.
	 */
	public static String getFileName(String url) {
		try {
			return digest(url);
		} catch (Exception e) {
			e.printStackTrace();
			return String.valueOf(url.hashCode());
		}
	}

	/**
	 * A push node URL must be an http or https address with a host.
	 */
	public static boolean isValid(String url) {
		return !TextUtils.isEmpty(url) && url.trim().matches("(?i)^https?://[^/\\s]+.*$");
	}
}
