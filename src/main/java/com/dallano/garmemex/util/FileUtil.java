/*
 * File helpers for three jobs: reading a DownloadManager job status as an app code, measuring a
 * folder's size, and emptying a folder's top level. getDownloadStatus queries one job, passes the
 * cursor to mapStatusColumn, then closes it. getFolderSize totals bytes through getFolderBytes,
 * which recurses into subfolders.
 */
package com.dallano.garmemex.util;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.widget.Toast;

import java.io.File;

/**
 * 通用文件工具类
 * 
 * 
 */
public class FileUtil {

    @SuppressWarnings("resource")
    public static int getDownloadStatus(Context context,long downloadId){  
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);  
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);  
        Cursor c = downloadManager.query(query);  
        // A null cursor shows a toast and returns 0, the same code mapStatusColumn gives when no
        // row matches.
        if(c == null){  
            Toast.makeText(context, "Download not found!", Toast.LENGTH_LONG).show();  
            return 0;
        }else{  
            try {
                c.moveToFirst();  
                return mapStatusColumn(c);  
            } finally {
                c.close();
            }
        }  

    }  
    
    //获取文件下载状态，映射为应用内部的状态码
    private static int mapStatusColumn(Cursor c) {  
        // The codes are 1 failed, 2 paused, 3 pending, 4 running and 5 successful. An empty cursor
        // or any other status gives 0.
        int status = 0;  
        int count = c.getCount();  
        if (count > 0)  
        {  
            switch (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)))  
            {  
            case DownloadManager.STATUS_FAILED:  
                status = 1;  
                break;  
            case DownloadManager.STATUS_PAUSED:  
                status = 2;  
                break;  
            case DownloadManager.STATUS_PENDING:  
                status = 3;  
                break;  
            case DownloadManager.STATUS_RUNNING:  
                status = 4;  
                break;  
            case DownloadManager.STATUS_SUCCESSFUL:  
                status = 5;  
                break;  
            } 
        }  
        return status;  
    }
    
    /** 
     * 取得文件夹大小（KB）
     */  
    public static long getFolderSize(File file) {  
        long size = 0;  
        File flist[] = file.listFiles();  
        for (int i = 0; i < flist.length; i++) {  
            if (flist[i].isDirectory()) {  
                size = size + getFolderBytes(flist[i]);  
            } else {  
                size = size + flist[i].length();  
            }  
        }  
        return size/1024;  
    }  

    // 递归取得文件夹大小（字节）
    private static long getFolderBytes(File file) {
        long size = 0;
        File flist[] = file.listFiles();
        for (int i = 0; i < flist.length; i++) {
            size = size + (flist[i].isDirectory() ? getFolderBytes(flist[i]) : flist[i].length());
        }
        return size;
    }

    /**
     * Deletes only the direct children, and File.delete removes a subdirectory only when it is
     * empty. Returns true for any existing directory whatever the deletes did, and false
     * otherwise.
     */
    public static boolean cleanFolder(String path) {  
        String deletepath = path;  
        if ((deletepath != null) && deletepath.equals("")) {  
        }  
        boolean flag = false;  
        File file;  
        file = new File(deletepath);  
        if (file.exists() && file.isDirectory()) {  
            // 删除文件夹中的直接子项，文件夹本身保留  
            File deletefile[] = file.listFiles();  
            int nums=(file.listFiles()).length;  
            for (int i = 0; i < nums; i++) {  
                deletefile[i].delete();  
            }  
            flag = true;  
        }  
        return flag;  
    }  
}
