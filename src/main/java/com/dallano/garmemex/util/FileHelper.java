/*
 * Locates and creates files under the external-storage directory named by
 * ServerConfig.photoImageCachePath, chiefly the temporary photo file.
 */
package com.dallano.garmemex.util;

import android.os.Environment;

import com.dallano.garmemex.network.ServerConfig;

import java.io.File;
import java.io.IOException;

public class FileHelper {

	/**
	 * Resolved and created once, when the class loads, whether or not external storage is mounted.
	 */
	public static File publicDir = ensureDir(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ServerConfig.photoImageCachePath);

	public static String tempPhotoName = "myphototemp.jpg";

	/**
	 * Appended to the temp photo path to name the uploaded file part; empty, so the name is the
	 * path itself.
	 */
	public static String fileSuffix = "";

	/**
	 * Creates missing parent directories and then the file. An existing file is left as it is, an
	 * IOException is only printed, and the File is returned either way.
	 */
	public static File createFile(File parent, String path) {

		File file = new File(parent, path);
		try {
			if (!parent.exists()) {
				parent.mkdirs();
			}
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}
	
	public static File ensureDir(String path){
		File file = new File(path);
		if(!file.exists()){
			file.mkdirs();
		}
		return file;
	}
	
	public static boolean isSdCardMounted(){
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			return true;
		}else{
			return false;
		}
	}
	
	public static File getTempPhotoFile(){
		return createFile(publicDir, tempPhotoName);
	}
}
