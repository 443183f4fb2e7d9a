package com.dallano.garmemex.issincere;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.Toast;

import com.garmemex.R;
import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.util.BitmapUtil;
import com.dallano.garmemex.util.FileNameUtils;
import com.dallano.garmemex.util.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class ImageLoadTask extends AsyncTask {
	// Downloads the current url (not urlStr) into srcFilePath, creating destDirPath if needed.
	// The body is written only on HTTP 200; any other status returns without creating the file.
	// Only the read timeout is set, at 3000 ms.
	private void downloadFile(String urlStr, String srcFilePath,String destDirPath) throws IOException {  
        final int BUFFER_SIZE = 1024;  
        OutputStream fos = null;  
        URL url = new URL(this.url);  
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
        try {
        conn.setReadTimeout(3000);  
        if (conn.getResponseCode() == 200) {  
            InputStream is = null;  
            try {  
                if(!new File(destDirPath + "").exists()){
                	new File(destDirPath + "").mkdirs();
                	
                }
                is = conn.getInputStream();  
                fos = new FileOutputStream(srcFilePath);  
                byte[] respByte= new byte[BUFFER_SIZE];  
                int count = 0;  
                while ((count = is.read(respByte)) != -1) {  
                    fos.write(respByte, 0, count);  
                }  
            } finally {  
                if (is != null) {  
                    is.close();  
                }  
                if (fos != null) {  
                    fos.close();  
                }  
            }  
        }  
        } finally {
            conn.disconnect();
        }
    } 
	
	
	ImageView imageView;
	final MyAuthorPageActivity activity;

	String url;
	ImageLoadTask(MyAuthorPageActivity activity)
	{
		this.activity=activity;
	}
	// Runs off the UI thread. It decodes the cached file when one exists, otherwise it downloads
	// the photo first. The cache file name is derived from the URL, so each URL has its own file.
	// A zero-length file counts as not cached; a cached file that fails to decode is downloaded
	// again over the same path and decoded once more.
	protected Bitmap loadBitmap(Object... params) {
		imageView=(ImageView) params[0];
		 url=(String)params[1];
		 String fileName=FileNameUtils.getFileName(url);
		 File localCache=new File(FileHelper.publicDir,fileName);
		 if(localCache.exists()&&(localCache.length()!=0))
		 {
				try
				{
					activity.photoBitmap = BitmapUtil.decodeSampledBitmap(localCache.getAbsolutePath(), (int)activity.app.getWidthPixels(), 0);
					if(activity.photoBitmap==null)
					{
						downloadFile(url,FileHelper.publicDir + File.separator + fileName,FileHelper.publicDir + File.separator);
						File downloadedFile = new File(FileHelper.publicDir + File.separator  + fileName);
						Logger.debug("TAG", "从本地缓存获取成功... " + downloadedFile.getAbsolutePath());
						
						activity.photoBitmap = BitmapUtil.decodeSampledBitmap(downloadedFile.getAbsolutePath(), (int)activity.app.getWidthPixels(), 0);
					}
				}catch(Exception e)
				{
					e.printStackTrace();
					try{
						downloadFile(url,FileHelper.publicDir + File.separator + fileName,FileHelper.publicDir + File.separator);
						activity.photoBitmap = BitmapUtil.decodeSampledBitmap(localCache.getAbsolutePath(), (int)activity.app.getWidthPixels(), 0);
					}catch(IOException ioe)
					{
						activity.photoBitmap=null;
						ioe.printStackTrace();
					}
				}
		 }
		 else
		 {
				try
				{
					downloadFile(url,FileHelper.publicDir + File.separator + fileName,FileHelper.publicDir + File.separator);
					File downloadedFile = new File(FileHelper.publicDir + File.separator + fileName);
					Logger.debug("TAG", "从本地缓存获取成功... " + downloadedFile.getAbsolutePath());
					activity.photoBitmap = BitmapUtil.decodeSampledBitmap(downloadedFile.getAbsolutePath(), (int)activity.app.getWidthPixels(), 0);
				}catch(IOException e)
				{
					activity.photoBitmap=null;
					e.printStackTrace();
				}
		 }
		 return activity.photoBitmap;
	}
	// On failure the cached file is deleted, so the next load downloads it again instead of
	// retrying a broken copy.
	protected void showBitmap(Bitmap image) {
		if(activity.photoBitmap==null)
		{
			imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.face_error));
			Toast.makeText(activity, "获取认证照失败", Toast.LENGTH_SHORT).show();
			try
			{
				String fileName=FileNameUtils.getFileName(url);
				File localCache=new File(FileHelper.publicDir,fileName);
				if(localCache.exists())
				{
					localCache.delete();
				}
			}catch(Exception e){e.printStackTrace();}
		}
		else
			imageView.setImageBitmap(activity.photoBitmap);
	}
	@Override
	protected Object doInBackground(Object... params) {
		return loadBitmap(params);
	}
	@Override
	protected void onPostExecute(Object result) {
		showBitmap((Bitmap) result);
	}
}
