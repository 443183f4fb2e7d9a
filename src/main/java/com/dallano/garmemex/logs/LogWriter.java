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
			File f5 = new File(
					f.getAbsolutePath()
					+ File.separator
					+ "GarmeMexCache/image/"+fileName);
			 
			// The directory must exist before createNewFile, which cannot create parents.
			File f8=new File (f.getAbsolutePath()
					+ File.separator+ "GarmeMexCache/image/");
			if(!f8.exists()){
				f8.mkdirs()	;
			}
			
			
			if (!f5.exists())
				f5.createNewFile();
			// Append mode keeps earlier entries in the same file.
			FileWriter fw=new FileWriter(f5,true);
			fw.write("\r\n");
			fw.write(time);
			fw.write(content);
			fw.flush();
			fw.close();	
		} catch (Exception e) {
			// Failures are only printed. The caller never learns of them.
			e.printStackTrace();
		}

	}

}
