/*
 * Provides a DES decryptor plus two helpers for request parameters. sortParams copies a map into a
 * TreeMap. sign builds "appkey=K&name=value&..." from a map in its iteration order, replaces
 * quotes and angle brackets with full-width characters, hashes the string with
 * FileNameUtils.digest and lowercases the hash. Because sign follows iteration order, passing it
 * the map from sortParams puts the pairs in key order.
 */
package com.dallano.garmemex.crypto;

import com.dallano.garmemex.util.FileNameUtils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.Collator;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 参数加密工具类
 * */
public class ParamSigner {
	
	private static byte[] iv = { 1, 2, 3, 4, 5, 6, 7, 8 }; 
    
	/** 
     * 使用传入的 key 进行 DES 解密 
     *  
     * @param data 
     * @param key 
     * @return 
     * @throws BadPaddingException 
     * @throws IllegalBlockSizeException 
     * @throws NoSuchPaddingException 
     * @throws NoSuchAlgorithmException 
     * @throws InvalidKeyException 
     * @throws InvalidAlgorithmParameterException 
     */  
    public static String decryptDes(String data,String key)  
            throws InvalidAlgorithmParameterException, InvalidKeyException,  
            NoSuchAlgorithmException, BadPaddingException,  
            IllegalBlockSizeException, NoSuchPaddingException {  
    	// data must be in a form StringCodec.decode accepts; the key's bytes in the platform
    	// default charset form the DES key, and the fixed iv array is used as the CBC IV.
    	byte[] encrypted=StringCodec.decode(data);
    	IvParameterSpec zeroIv = new IvParameterSpec(iv);
    	SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "DES");
    	Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
    	cipher.init(Cipher.DECRYPT_MODE, secretKey, zeroIv);
    	byte[] decryptedData = cipher.doFinal(encrypted);
		// Decoded with the platform default charset, the same one used for the key bytes.
		return  new String(decryptedData);
    } 
    
    public static String sign(String appkey,Map params){
    	 String localSign = null;
    	 StringBuilder sb = null;
    	try {
			sb = new StringBuilder();
	    	sb.append("appkey=");
	    	// A null appkey throws NullPointerException here, and a non-String key or value throws
	    	// ClassCastException in the loop; both are caught and give an empty signature. A null
	    	// value is appended as "null".
	    	sb.append(appkey.trim()+"&");
	    	
	    	
	        Set entries = params.entrySet();
	 
	        Map.Entry entry;
	 
	        String name = "";
	        for (Object entry1 : entries) {
	            entry = (Map.Entry) entry1;
	            name = (String) entry.getKey();
	            sb.append(name + "=");
	            sb.append(((String) entry.getValue()) + "&");
	           
	             
	        }
	   
	       
	       // Drops the trailing '&' before hashing: appkey "k" with {a=1} gives "appkey=k&a=1".
	       // Before hashing, single and double quotes and < and > are swapped for full-width
	       // look-alikes.
	       localSign  = FileNameUtils.digest(sb.toString().substring(0, sb.toString().length()-1).replaceAll("'", "‘").replaceAll("\"", "“").replaceAll("<", "＜").replace(">", "＞"));
	       
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} finally {
				localSign = "";
			}
		} catch (Throwable e) {
			localSign = "";
		}
    	return localSign.toLowerCase();
    }
    
    
    /**
     * Returns an empty TreeMap for a null or empty map. Otherwise the result iterates keys in
     * natural String order because it is a TreeMap, and every key and value must be a String or
     * the casts throw ClassCastException.
     */
    public static Map sortParams(Map map){
        Map params = new TreeMap();
        if (map == null || map.size() == 0) {
			return params;
		}
        
       
        String[] keys = new String[map.size()];
 
        /** 将数据keyset转为数组排序 **/
       int j = 0;
       
        Set entries = map.entrySet();
        Map.Entry entry;
        for (Object entry1 : entries) {
            entry = (Map.Entry) entry1;
            keys[j] = (String) entry.getKey();
            j++;
        }
 
       /** JDK排序 **/
        Arrays.sort(keys, Collator.getInstance(Locale.CHINESE));
        if (keys == null || keys.length == 0) {
			return params;
		}
        /** 子集的键值对列表 **/
        for(int i = 0; i < keys.length; i++) {
           
                params.put(keys[i], (String) map.get(keys[i]));
              
            
        }
 
        return params;
    }
}
