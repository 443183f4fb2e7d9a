/*
 * Loads an author photo into an ImageView off the UI thread, reusing a copy cached under
 * FileHelper.publicDir when one exists. execute must be given the ImageView and then the URL.
 * doInBackground passes them to loadBitmap, which either decodes the cached file or first
 * downloads it with downloadToFile. onPostExecute then hands the result to showBitmap on the UI
 * thread. Along the way the file's Uri is written into the activity's photoUri and lastPhotoUri,
 * and showBitmap clears photoUri again when no bitmap came back, so those fields reflect the most
 * recent load.
 */
package com.dallano.garmemex.issincere;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.Toast;

import com.garmemex.R;
import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.util.BitmapUtil;
import com.dallano.garmemex.util.FileNameUtils;
import com.dallano.garmemex.util.FileHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class AuthorImageLoadTask extends AsyncTask {
   String imageUrl;
   ImageView imageView;
   final GetAuthorActivity activity;

   AuthorImageLoadTask(GetAuthorActivity activity) {
      this.activity = activity;
   }

   /**
    * Streams the response body of url into publicDir/fileName, but only on HTTP 200; any other
    * status leaves the disk untouched and returns quietly. Failures while connecting or reading
    * the response code propagate to the caller as IOException.
    */
   private void downloadToFile(String url, String path, String fileName) throws IOException {
      HttpURLConnection connection = (HttpURLConnection)(new URL(url)).openConnection();
      InputStream input = null;
      OutputStream output = null;
      connection.setReadTimeout(30000);
      connection.setDoInput(true);
      if(connection.getResponseCode() == 200) {
         try {
            input = connection.getInputStream();
            if(!(new File("" + FileHelper.publicDir)).exists()) {
               (new File("" + FileHelper.publicDir)).mkdirs();
            }

            File file = new File(FileHelper.publicDir, fileName);
            if(file.exists()) {
               file.delete();
            }

            output = new FileOutputStream(file);
            byte[] buffer = new byte[1024];

            while(true) {
               int read = input.read(buffer);
               if(read == -1) {
                  Logger.info("TAG", (new StringBuilder(String.valueOf(GetAuthorActivity.class.getName()))).append("  :  ").append(file.getAbsolutePath()).append("  :  ").append(file.length()).toString());
                  break;
               }

               output.write(buffer, 0, read);
            }
         } catch (Exception e) {
            e.printStackTrace();
            new File(FileHelper.publicDir, fileName).delete();
         } finally {
            if(input != null) {
               input.close();
            }

            if(output != null) {
               output.close();
            }

         }
      }

   }

   /**
    * params[0] must be the ImageView and params[1] the URL string. The cache file name comes from
    * FileNameUtils.getFileName of the URL, so two URLs that map to the same name share one cache
    * file.
    */
   protected Bitmap loadBitmap(Object ... params) {
      this.imageView = (ImageView)params[0];
      this.imageUrl = (String)params[1];
      String fileName = FileNameUtils.getFileName(this.imageUrl);
      File file = new File(FileHelper.publicDir, fileName);
      Bitmap bitmap;
      // A zero-length file counts as a miss and goes down the download path instead.
      if(file.exists() && file.length() != 0L) {
         try {
            Logger.info("tag", "cache local");
            Uri localUri = Uri.fromFile(file);
            this.activity.photoUri = localUri;
            Uri currentUri = this.activity.photoUri;
            this.activity.lastPhotoUri = currentUri;
            // The decode target width is the screen width less 40 pixels, so a 1080-pixel-wide
            // screen gives 1040.
            int width = (int)this.activity.app.getWidthPixels() - 40;
            String localPath = file.getAbsolutePath();
            bitmap = BitmapUtil.decodeSampledBitmap(localPath, width, 0);
         } catch (FileNotFoundException e) {
            e.printStackTrace();

            // When the cached file cannot be opened, the image is fetched again, but this call
            // still yields null; only a later load uses the fresh copy.
            try {
               this.downloadToFile(this.imageUrl, FileHelper.publicDir + fileName, fileName);
               bitmap = null;
            } catch (IOException e1) {
               e1.printStackTrace();
               bitmap = null;
            }
         }
      } else {
         try {
            Logger.info("tag", "cache net");
            this.downloadToFile(this.imageUrl, FileHelper.publicDir + fileName, fileName);
            File downloaded = new File(FileHelper.publicDir, fileName);
            Uri downloadedUri = Uri.fromFile(downloaded);
            this.activity.photoUri = downloadedUri;
            Uri currentUri = this.activity.photoUri;
            this.activity.lastPhotoUri = currentUri;
            Logger.info("TAG", (new StringBuilder(String.valueOf(GetAuthorActivity.class.getName()))).append("  :  ").append(downloaded.getAbsolutePath()).append("").append(downloaded.length()).toString());
            bitmap = BitmapUtil.decodeSampledBitmap(downloaded.getAbsolutePath(), (int)this.activity.app.getWidthPixels() - 40, 0);
            return bitmap;
         } catch (IOException e) {
            e.printStackTrace();
            bitmap = null;
         }
      }

      return bitmap;
   }

   protected void showBitmap(Bitmap bitmap) {
      this.activity.addPhotoText.setVisibility(0);
      // A null result clears photoUri, so an image that failed to load is not kept as the chosen
      // photo, and the error face drawable is shown in its place.
      if(bitmap == null) {
         this.activity.photoUri = null;
         this.imageView.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.face_error));
         Toast.makeText(this.activity, "", 0).show();
      } else {
         this.imageView.setImageBitmap(bitmap);
      }
   }

   @Override
   protected Object doInBackground(Object... params) {
      return loadBitmap(params);
   }

   @Override
   protected void onPostExecute(Object result) {
      showBitmap((Bitmap)result);
   }
}
