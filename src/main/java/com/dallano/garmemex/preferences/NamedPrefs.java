/*
 * Wraps one named, private SharedPreferences file. Reads go through typed getters that return the
 * caller's default, and writes go through typed setters that commit after each change. getInstance
 * opens the file through the application object, and each wrapper keeps a single editor for all of
 * its writes.
 */
package com.dallano.garmemex.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.garmemex.MyApplication;

import java.util.Map;
import java.util.Set;

public class NamedPrefs {
	
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	private static NamedPrefs instance;
	
	private NamedPrefs(String name){
		prefs = MyApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
		editor = prefs.edit();
	}
	
	
	public static synchronized NamedPrefs getInstance(String name){
		// Return the instance
		instance = new NamedPrefs(name);
		return instance;
	}

	public int getInt(String field, int defaultValue) {
		return prefs.getInt(field, defaultValue);
	}
	
	public long getLong(String field, long defaultValue) {
		return prefs.getLong(field, defaultValue);
	}
	
	public boolean getBoolean(String field, boolean defaultValue) {
		return prefs.getBoolean(field, defaultValue);
	}
	
	public String getString(String field, String defaultValue) {
		return prefs.getString(field, defaultValue);
	}
	
	
	public synchronized void putString(String field, String value) {
		editor.putString(field, value);
		// commit writes synchronously, so the value is stored by the time the setter returns; the
		// other setters follow the same pattern.
		editor.commit();
	}
	
	public synchronized void putInt(String field, int value) {
		editor.putInt(field, value);
		editor.commit();
	}
	
	public synchronized void putLong(String field, long value) {
		editor.putLong(field, value);
		editor.commit();
	}
	
	public synchronized void putBoolean(String field, boolean value) {
		editor.putBoolean(field, value);
		editor.commit();
	}
	
	/**
	 * Copies String, Boolean and Integer entries into the file and commits them together; entries
	 * of any other type, such as Long, are skipped. Keys are cast to String.
	 */
	public void putAll(Map all){
		for(Map.Entry entry : (Set<Map.Entry>) all.entrySet()){
			Object obj = entry.getValue();
			if(obj instanceof String){
				editor.putString((String) entry.getKey(), obj.toString());
			}else if(obj instanceof Boolean){
				editor.putBoolean((String) entry.getKey(), Boolean.parseBoolean(obj.toString()));
			}else if(obj instanceof Integer){
				editor.putInt((String) entry.getKey(), Integer.parseInt(obj.toString()));
			}
		}

		editor.commit();
		// The caller's map is emptied after the commit, so it cannot be passed again to repeat the
		// same writes.
		all.clear();
	}
	
}
