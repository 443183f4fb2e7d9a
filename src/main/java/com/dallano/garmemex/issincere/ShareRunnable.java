/*
 * Builds a share Bundle from the activity's share settings and sends it through the Tencent SDK,
 * either to QQ or, when toQzone is set, to Qzone. Any exception is printed and that share is
 * dropped.
 */
package com.dallano.garmemex.issincere;

import android.os.Bundle;

import com.tencent.tauth.Tencent;

import java.util.ArrayList;

class ShareRunnable implements Runnable {
   final GetAuthorActivity activity;
   private final boolean toQzone;

   ShareRunnable(GetAuthorActivity activity, boolean toQzone) {
      this.activity = activity;
      this.toQzone = toQzone;
   }

   @Override
   public void run() {
      try {
         Bundle bundle = new Bundle();
         // For QQ, shareType 5 leaves out the title, target URL and summary and also stores the
         // image under "imageLocalUrl". Other types carry all three and write the same image under
         // "imageUrl" twice.
         if(!this.toQzone) {
            if(this.activity.shareType != 5) {
               bundle.putString("title", "");
               bundle.putString("targetUrl", "http://app.example/share/index");
               bundle.putString("summary", this.activity.shareSummary);
            }

            bundle.putString("imageUrl", "http://varnish.example/image/mobile/logo1.jpg");
            String imageKey;
            if(this.activity.shareType == 5) {
               imageKey = "imageLocalUrl";
            } else {
               imageKey = "imageUrl";
            }

            bundle.putString(imageKey, "http://varnish.example/image/mobile/logo1.jpg");
            bundle.putString("appName", "");
            bundle.putInt("req_type", this.activity.shareType);
            bundle.putInt("cflag", this.activity.shareFlag);
            this.activity.qqShare.shareToQQ(this.activity, bundle, new ShareUrlListener(this));
         } else {
            // A new Tencent instance is created for every Qzone share and stored on the activity.
            // Qzone takes its images as a list rather than a single string.
            this.activity.tencent = Tencent.createInstance("", this.activity.getApplicationContext());
            bundle.putInt("req_type", this.activity.qzoneShareType);
            bundle.putString("title", "");
            bundle.putString("summary", this.activity.shareSummary);
            bundle.putString("targetUrl", "http://app.example/share/index");
            ArrayList<String> imageUrls = new ArrayList<String>();
            imageUrls.add("http://varnish.example/image/mobile/logo1.jpg");
            bundle.putStringArrayList("imageUrl", imageUrls);
            this.activity.tencent.shareToQzone(this.activity, bundle, new ShareImageListener(this));
         }
      } catch (Exception e) {
         e.printStackTrace();
         return;
      }

   }
}
