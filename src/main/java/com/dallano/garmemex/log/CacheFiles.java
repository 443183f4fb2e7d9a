/*
 * Keeps a device identifier in a file named uuid under the garmemex folder of external storage. It
 * also appends timestamped text entries to files under GarmeMexCache/log/ there. saveUuid and
 * readUuid share that one uuid path, while generateUuid only makes a new value. Callers reach
 * every method through the lazily created shared instance.
 */
package com.dallano.garmemex.log;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.UUID;

public class CacheFiles {
    /**
     * Set only by getInstance; the private constructor leaves no other way to create one.
     */
    public static CacheFiles instance;

    private CacheFiles() {

    }

    public static CacheFiles getInstance() {
        if (instance == null) {
            instance = new CacheFiles();
        }
        return instance;
    }

    /**
     * Overwrites the uuid file (append is false), so the file holds only the latest value. mkdir
     * makes just the garmemex folder, and any error is printed and dropped.
     */
    public synchronized void saveUuid(String uuid) {
        try {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "garmemex/");
            if (!file.exists()) {
                file.mkdir();
            }
            File file2 = new File(file + "/uuid");
            if (!file2.exists()) {
                file2.createNewFile();
            }
            FileWriter fileWriter = new FileWriter(file2, false);
            fileWriter.write(uuid);
            fileWriter.flush();
            fileWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The lock covers only starting the thread. Each call writes on its own new thread, so the
     * lock does not order entries from quick successive calls.
     */
    public synchronized void appendLog(final String log, final String logFileName) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long timestamp = System.currentTimeMillis();
                    // Each entry is a CRLF, then this time, then the log text with no separator
                    // between the time and the text.
                    String time = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss")
                            .format(Long.valueOf(timestamp));


                    File sdxf = Environment.getExternalStorageDirectory();
                    File dir = null;
                    dir = new File(sdxf.getAbsolutePath() + File.separator + "GarmeMexCache/log/");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    File dir2 = new File(dir, logFileName);
                    if (!dir2.exists()) {
                        dir2.createNewFile();
                    }
                    FileWriter fileWriter = new FileWriter(dir2, true);
                    fileWriter.write("\r\n");
                    fileWriter.write(time);
                    fileWriter.write(log);
                    fileWriter.flush();
                    fileWriter.close();


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Joins every line with no separator and returns the text "null" when the file is absent.
     * Because the return sits in finally, an exception yields whatever was read so far, possibly
     * an empty string.
     */
    public synchronized String readUuid() {
        StringBuffer stringBuffer = new StringBuffer();
        try {
            File sdxf = Environment.getExternalStorageDirectory();
            File file = new File(sdxf.getAbsolutePath() + File.separator + "garmemex/uuid");

            if (file.exists()) {
                InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file), "utf-8");
                BufferedReader br = new BufferedReader(inputStreamReader);
                String line = null;
                while ((line = br.readLine()) != null) {
                    stringBuffer.append(line);
                }
                br.close();
                inputStreamReader.close();
            } else {
                stringBuffer.append("null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            return stringBuffer.toString();
        }

    }

    /**
     * Returns a random 36-character hyphenated UUID string without storing it; pass it to saveUuid
     * to keep it.
     */
    public synchronized String generateUuid() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }
}
