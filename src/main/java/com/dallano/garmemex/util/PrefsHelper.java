/*
 * Reads and writes single typed values in the SharedPreferences file named after the app's
 * package. get and put both handle String, Long, Boolean and Integer. For other types, get returns
 * null and put writes nothing but still commits.
 */
package com.dallano.garmemex.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

	private static SharedPreferences prefs;

	/**
	 * Missing keys give "", 0L, false or 0 depending on clazz; a null key returns null without
	 * opening the preferences.
	 */
	public static <T> T get(Context context, String key, Class<T> clazz) {

		T value = null;
		if (isNotNull(key)) {

			prefs = context.getSharedPreferences(context.getPackageName(), 0);

			if (prefs != null) {

				if (clazz.equals(String.class)) {

					String defaultVal = "";
					value = (T) prefs.getString(key, defaultVal);

				} else if (clazz.equals(Long.class)) {

					Long defaultVal = 0L;
					value = (T) Long.valueOf(prefs.getLong(key, defaultVal));

				} else if (clazz.equals(Boolean.class)) {

					value = (T) Boolean.valueOf(prefs.getBoolean(key, false));

				} else if (clazz.equals(Integer.class)) {

					Integer defaultVal = 0;
					value = (T) Integer.valueOf(prefs.getInt(key, defaultVal));
				}

			}
		}

		return value;
	}

	public static <T> void put(Context context, String key, T value) {

		if (isNotNull(value)) {
			prefs = context.getSharedPreferences(context.getPackageName(), 0);
			SharedPreferences.Editor editor = prefs.edit();

			if (value instanceof String) {

				// Only String entries trim key and value, so a key " a" is stored as "a" here but
				// kept as " a" for the other types.
				editor.putString(key.trim(), ((String) value).trim());

			} else if (value instanceof Long) {

				editor.putLong(key, ((Long) value).longValue());

			} else if (value instanceof Boolean) {

				editor.putBoolean(key, ((Boolean) value).booleanValue());

			} else if (value instanceof Integer) {

				editor.putInt(key, ((Integer) value).intValue());

			}

			// commit writes synchronously, blocking the caller until the file is saved.
			editor.commit();
		}

	}

	public static boolean isNotNull(Object obj) {
		if (obj != null) {
			return true;
		}
		return false;
	}
}
