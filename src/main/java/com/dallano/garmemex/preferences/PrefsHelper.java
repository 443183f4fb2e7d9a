/*
 * Static helpers that read and write the preferences file named after the app's package. Reads
 * pick the typed SharedPreferences call from a Class token, and writes pick it from the value's
 * runtime type.
 */
package com.dallano.garmemex.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
	private static SharedPreferences sharedPreferences;

	/**
	 * Returns null when the key is null or classType is not String, Long, Boolean or Integer. A
	 * missing key yields that type's default, so get(ctx, "x", Long.class) gives 0L.
	 */
	public static Object get(Context context, String key, Class classType) {
		Object obj = null;
		if (isValid(key)) {
			sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
			if (sharedPreferences != null) {
				if (classType.equals(String.class)) {
					obj = sharedPreferences.getString(key, "");
				} else if (classType.equals(Long.class)) {
					obj = sharedPreferences.getLong(key, 0);
				} else if (classType.equals(Boolean.class)) {
					obj = sharedPreferences.getBoolean(key, false);
				} else if (classType.equals(Integer.class)) {
					obj = sharedPreferences.getInt(key, 0);
				}
			}
		}
		return obj;
	}

	public static void put(Context context, String key, Object object) {
		if (isValid(object)) {
			sharedPreferences = context.getSharedPreferences(context.getPackageName(),
                    Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (object instanceof String) {
				// Only String values have their key and value trimmed; every other type stores the
				// key exactly as given.
				editor.putString(key.trim(), ((String) object).trim());
			} else if (object instanceof Long) {
				editor.putLong(key, (Long) object);
			} else if (object instanceof Boolean) {
				editor.putBoolean(key, (Boolean) object);
			} else if (object instanceof Integer) {
				editor.putInt(key, (Integer) object);
			}
			editor.commit();
		}
	}
	
	/**
	 * Returns false for null, so put(ctx, k, null) writes nothing.
	 */
	public static boolean isValid(Object o) {
		return o!=null && o!="";
	}
}
