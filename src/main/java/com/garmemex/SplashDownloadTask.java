/*
 * Downloads one file from fileUrl into the app's files directory and records whether this worked
 * as the splashloadsuccess flag in "userinformation".
 */
package com.garmemex;

import com.dallano.garmemex.preferences.NamedPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 广告图下载
 */
class SplashDownloadTask implements Runnable {

    final MainActivityGroup mainGroup;

    private final String fileUrl;

    SplashDownloadTask(MainActivityGroup mainGroup, String fileUrl) {
        this.mainGroup = mainGroup;
        this.fileUrl = fileUrl;
    }

    @Override
    public void run() {
        try {
            // 下面实现的是下载图片
            URL url = new URL(fileUrl);// 创建URL对象
            URLConnection con = url.openConnection();// URL打开连接
            con.connect();
            InputStream inStream = con.getInputStream();// 获得一个读取URL对象的数据输入流
            FileOutputStream fs = null;
            try {
                // 将得到的URL对象读出写入到应用文件目录下
                File dirs = mainGroup.getFilesDir();
                // The local name is the text after the last "/": "img/ad.png" gives "ad.png", and
                // a URL with no "/" keeps its whole text because -1 + 1 is 0. An existing file
                // with that name is overwritten.
                String fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);// 得到下载的文件，在远端主机的名字

                File f = new File(dirs, fileName);// 通过目录和文件名具体化文件
                fs = new FileOutputStream(f);// 新建文件输出流

                byte[] buff = new byte[1024];
                int length = 0;
                while ((length = inStream.read(buff)) != -1) {
                    fs.write(buff, 0, length);

                }
            } finally {
                // The nested finally closes the output file even if closing the input stream
                // throws.
                try {
                    inStream.close();
                } finally {
                    if (fs != null) {
                        fs.close();
                    }
                }
            }
            // The flag is true only after the whole copy and both closes succeed; any exception in
            // between sets it to false instead.
            NamedPrefs.getInstance("userinformation").putBoolean("splashloadsuccess", true);
        } catch (Exception e) {
            e.printStackTrace();
            NamedPrefs.getInstance("userinformation").putBoolean("splashloadsuccess", false);
        }
    }
}
