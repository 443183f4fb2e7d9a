/*
 * Empties the GarmeMexCache/list folder on external storage once its measured size passes 80 KiB;
 * any exception is printed and the run ends.
 */
package com.garmemex;

import android.os.Environment;

import com.dallano.garmemex.util.FileUtil;

import java.io.File;

class CacheCleanupTask implements Runnable {

   final MainActivityGroup activity;

   CacheCleanupTask(MainActivityGroup activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      try {
         // 网络缓存文件的大小
         String filePath = Environment.getExternalStorageDirectory() + File.separator + "GarmeMexCache/list";
         long cacheSize = FileUtil.getFolderSize(new File(filePath));
         // 1024 * 80l is 81920 bytes, computed in long arithmetic; a 90000-byte folder is cleaned,
         // while one of exactly 81920 bytes is not.
         if (cacheSize > (1024 * 80l)) {
            FileUtil.cleanFolder(Environment.getExternalStorageDirectory() + File.separator + "GarmeMexCache/list");
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

}
