/*
 * Singleton that keeps one generated UUID string in the file garmemex/uuid on external storage.
 * generateUuid only creates a random value; the caller writes it with writeUuid and later reads it
 * back with readUuid. appendLogAsync hands log text to a LogWriter on a new thread. The public
 * methods lock on the single instance.
 */
package com.dallano.garmemex.logs;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.UUID;

/**
 * Keeps a generated id in external storage at garmemex/uuid so it survives app data clears.
 */
public class DeviceIdStore {

	public static DeviceIdStore instance;

	private DeviceIdStore() {
	};

	public static DeviceIdStore getInstance() {
		if (instance == null) {
			instance = new DeviceIdStore();

		}
		return instance;
	}

	/**
	 * Overwrites any earlier id. mkdir creates only the single "garmemex" level.
	 */
	public synchronized void writeUuid(String uuid) {

		try {
			File f = Environment.getExternalStorageDirectory();

			File dir = new File(f.getAbsolutePath() + File.separator
					+ "garmemex" + "/");
			if (!dir.exists()) {
				dir.mkdir();
			}
			File uuidFile = new File(dir + "/uuid");
			if (!uuidFile.exists())
				uuidFile.createNewFile();

			// The false flag truncates the file, so the file holds only this uuid afterwards.
			FileWriter writer = new FileWriter(uuidFile, false);
			writer.write(uuid);
			writer.flush();
			writer.close();
		} catch (Exception e) {
			// Failures are printed and swallowed, so the caller cannot tell whether the id was
			// stored.
			e.printStackTrace();
		}

	}

	public synchronized void appendLogAsync(String content,String fileName) {

		// The lock covers only creating and starting the thread; the file append runs later on
		// that thread, outside this lock.
		Thread thread = new Thread(new LogWriter(this,fileName,content));
		thread.start();

	}

	public synchronized String readUuid() {
		StringBuffer sb = new StringBuffer();
		try {
			InputStreamReader reader = null;
			String str = null;
			/* 获取SD卡的绝对路径 */
			File sdDir = Environment.getExternalStorageDirectory();
			/* 判断文件是否存在 */
			File sdFile = new File(sdDir.getAbsolutePath() + File.separator
					+ "garmemex" + "/uuid");
			if (sdFile.exists()) {
				/* 创建文件输入流 */
				reader = new InputStreamReader(new FileInputStream(sdFile),
						"utf-8");
				BufferedReader br = new BufferedReader(reader);

				// Lines are joined with no separator, so a multi-line file comes back as one
				// string.
				while ((str = br.readLine()) != null) {
					sb.append(str);
				}
				br.close();
				reader.close();
			} else {
				// A missing file yields the literal text "null", not a null reference.
				sb.append("null");
			}

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
		}
		// After an exception this returns whatever was read so far, possibly an empty string.
		return sb.toString();
	}

	public synchronized String generateUuid() {

		return UUID.randomUUID().toString();
	}

}
