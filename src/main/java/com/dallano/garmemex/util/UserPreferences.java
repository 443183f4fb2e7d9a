/*
 * Reads and writes Android shared preferences through a lazily created single instance. saveValues
 * writes string and boolean maps to a file named by the caller, while the other methods use the
 * fixed "userinformation" file. Each call reopens its file and stores it in the shared static
 * prefs field.
 */
package com.dallano.garmemex.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

/**
 * 本地存储读写的封装类
 */
public class UserPreferences {
	private static UserPreferences instance;
	private static SharedPreferences prefs;

	public static  UserPreferences getInstance(){
		 if(instance == null ){
			 instance = new UserPreferences();
		 }
		return instance;
	}
	/**
	 * 保存键值对
	 * @param name preference标识符
	 */
	public  void saveValues(Map hashMap,String name,Context context,Map boolvalue){
        try {
            prefs = context.getSharedPreferences(
                    name, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            if(hashMap!=null&&hashMap.size()!=0){
            	// Values are cast to String, so a non-String value throws into the catch before
            	// commit and nothing from this call is saved.
            	Set<Map.Entry<String, String>> hashSet = hashMap.entrySet();
            	for(Map.Entry<String, String> entry : hashSet){
            		editor.putString(entry.getKey(), entry.getValue());
            	}
            }
            if(boolvalue!=null&&boolvalue.size()!=0){
            	Set<Map.Entry<String, Boolean>> hashSet = boolvalue.entrySet();
            	for(Map.Entry<String, Boolean> entry : hashSet){
            		editor.putBoolean(entry.getKey(), entry.getValue());
            	}
            }
            
            // Both maps go out in this one commit; null or empty maps are skipped.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	/**
	 * 根据键获取字符串数据
	 */
	public String getString(String key, Context context){
		prefs = context.getSharedPreferences(
                "userinformation", Context.MODE_APPEND);
		// A missing key returns an empty string; getBoolean likewise returns false.
		return prefs.getString(key, "");
	}

	/**
	 * 存储boolean型数据
	 */
	public  synchronized void putBoolean(String key, boolean value,Context context){
		prefs = context.getSharedPreferences("userinformation", Context.MODE_APPEND);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		// commit writes synchronously before returning.
		editor.commit();
	}
	/**
	 * 获取boolean型数据
	 */
	public boolean getBoolean(String key, Context context){
		prefs = context.getSharedPreferences("userinformation", Context.MODE_APPEND);
		return prefs.getBoolean (key, false); 
	}

}
