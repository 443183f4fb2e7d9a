/*
 * Static helpers for server traffic: one decrypts DES/CBC payloads with a fixed IV, one builds a
 * lowercase signature over request parameters, and one copies parameters into a key-sorted map.
 * They keep no state beyond the shared IV bytes.
 */
package com.dallano.garmemex.crypto;

import com.dallano.garmemex.util.FileNameUtils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.Collator;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

	/**
	 * Eight bytes, the DES block size that CBC needs for its IV; every decryption shares them.
	 */
	private static byte[] ivBytes = new byte[]{1, 2, 3, 4, 5, 6, 7, 8};

	public static String decryptDes(String message, String keys) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// StringCodec turns the message into raw cipher bytes; the key and the plaintext both use
		// the platform default charset, so the results depend on it.
		byte[] bytes = StringCodec.decode(message);

		IvParameterSpec ivPara = new IvParameterSpec(ivBytes);
		SecretKeySpec key = new SecretKeySpec(keys.getBytes(), "DES");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key, ivPara);
		// doFinal strips the PKCS5 padding; a wrong key or corrupted input usually surfaces as
		// BadPaddingException.
		byte[] outText = cipher.doFinal(bytes);
		return new String(outText);
	}

	public static String signParams(String key, Map<String, String> paramsMap) {
		String sign = null;
		try {
			StringBuilder builder = new StringBuilder();
			// Builds appkey=<trimmed key> and then each key=value in the map's iteration order;
			// for example, key " k1" with {a=1, b=2} gives appkey=k1&a=1&b=2 once the trailing &
			// is cut.
			builder.append("appkey=").append(key.trim() + "&");
			for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
				builder.append(entry.getKey() + "=").append(entry.getValue() + "&");
			}
			// Drops the final & and swaps straight quotes and angle brackets for full-width forms,
			// so the digest is taken over the substituted text.
			String signText = builder.toString().substring(0, builder.toString().length() - 1)
					.replaceAll("'", "‘")
					.replaceAll("\"", "“")
					.replaceAll("<", "＜")
					.replace(">", "＞");
			sign = FileNameUtils.digest(signText);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sign.toLowerCase();
	}

	// 按中文排序规则对键排序
	public static Map<String, String> sortParams(Map<String, String> params) {
		Map<String, String> sortedParams = new TreeMap<String, String>();
		// Null or empty input yields an empty map, never null.
		if ((params == null) || (params.size() == 0)) {
			return sortedParams;
		}

		String[] keys = new String[params.size()];
		int i = 0;

		Iterator<Map.Entry<String, String>> iterator = params
				.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			keys[i] = entry.getKey();
			i += 1;
		}
		// Keys are ordered with a Chinese-locale Collator before they are inserted.
		Arrays.sort(keys, Collator.getInstance(Locale.CHINESE));

		if ((keys == null) || (keys.length == 0)) {
			return sortedParams;
		}

		for (int j = 0; j < keys.length; j++) {
			sortedParams.put(keys[j], params.get(keys[j]));
		}

		return sortedParams;
	}

}
