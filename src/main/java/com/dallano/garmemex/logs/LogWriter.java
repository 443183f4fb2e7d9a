/*
 * Runnable that appends one timestamped entry to a named file under GarmeMexCache/image on
 * external storage, creating the directory chain and the file when they are absent.
 */
package com.dallano.garmemex.logs;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;

/**
 * Appends one entry to GarmeMexCache/image/<fileName>: a line break, a timestamp, then the
 * content.
 */
class LogWriter implements Runnable {
	final DeviceIdStore owner;
	private final String fileName;
	private final String content;

	LogWriter(DeviceIdStore deviceidstore,String fileName,String content) {
		super();
		owner = deviceidstore;
		this.fileName = fileName;
		this.content = content;
	}

	@Override
	public void run() {
		try {
			long timestamp = System
					.currentTimeMillis();
			String time = new SimpleDateFormat(
					"yyyy年MM月dd日 HH:mm:ss")
			.format(timestamp);
			File f=Environment.getExternalStorageDirectory();
			File logFile = new File(
					f.getAbsolutePath()
					+ File.separator
					+ "GarmeMexCache/image/"+fileName);
			 
			File logDir=new File (f.getAbsolutePath()
					+ File.separator+ "GarmeMexCache/image/");
			if(!logDir.exists()){
				// mkdirs creates every missing level, so the createNewFile call below finds its
				// parent directory in place.
				logDir.mkdirs()	;
			}
			
			
			if (!logFile.exists())
				logFile.createNewFile();
			// Append mode keeps earlier entries; each run adds a CRLF before its own entry.
			FileWriter fw=new FileWriter(logFile,true);
			fw.write("\r\n");
			fw.write(time);
			// The content follows the timestamp directly, with no separator between them.
			fw.write(content);
			fw.flush();
			fw.close();	
		} catch (Exception e) {
			// Errors are only printed; the thread that started this task is never told of a
			// failure.
			e.printStackTrace();
		}

	}

}
