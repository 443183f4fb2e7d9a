/*
 * Wraps one private SharedPreferences file, opened by name through MyApplication, with typed
 * getters and with setters that commit each write. open builds a new manager on every call and
 * replaces the static instance, so callers should keep the object it returns. The single puts are
 * synchronized, while putAll batches several values into one commit.
 */
package com.dallano.garmemex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.garmemex.MyApplication;

import java.util.Map;
import java.util.Set;

public class PrefsManager {

	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	private static PrefsManager instance;

	private PrefsManager(String name) {
		prefs = MyApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
		// One editor is kept for the object's lifetime and reused by every put.
		editor = prefs.edit();
	}

	public static synchronized PrefsManager open(String name) {
		instance = new PrefsManager(name);
		return instance;
	}

	public int getInt(String key, int defaultValue) {
		return prefs.getInt(key, defaultValue);
	}

	public long getLong(String key, long defaultValue) {
		return prefs.getLong(key, defaultValue);
	}

	public String getString(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

	/**
	 * Writes only String, Boolean and Integer entries; others, Long included, are skipped. The
	 * caller's map is cleared after the commit.
	 */
	public void putAll(Map<String, Object> maps) {
		Set<Map.Entry<String, Object>> info = maps.entrySet();
		Object obj;
		for (Map.Entry<String, Object> entry : info) {
			obj = entry.getValue();
			if (obj instanceof String) {
				editor.putString(entry.getKey(), obj.toString());
			} else if (obj instanceof Boolean) {
				editor.putBoolean(entry.getKey(), (Boolean) obj);
			} else if (obj instanceof Integer) {
				editor.putInt(entry.getKey(), (Integer) obj);
			}
		}

		editor.commit();
		maps.clear();
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}

	synchronized public void putInt(String key, int value) {
		editor.putInt(key, value);
		editor.commit();
	}

	synchronized public void putLong(String key, long value) {
		editor.putLong(key, value);
		editor.commit();
	}

	synchronized public void putString(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}

	synchronized public void putBoolean(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}
}
