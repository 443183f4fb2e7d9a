/*
 * Uploads the selected certificate photo along with the stored session id, then reports the
 * outcome to the activity's handler. The server's "isfalse" value is written into uploadResult,
 * and in one branch the split response into resultParts, before posting. This order matters
 * because the handler reads those fields rather than the message.
 */
package com.dallano.garmemex.issincere;

import android.os.Message;

import com.dallano.garmemex.util.ApiConstants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class AuthorStatusFetcher implements Runnable {
   final GetAuthorActivity activity;

   AuthorStatusFetcher(GetAuthorActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      String sessionId = this.activity.getSharedPreferences("userinformation", 32768).getString("sessionid", "");
      Map files = new HashMap();
      if(this.activity.photoUri != null) {
         // The photo is attached under "path" only when photoUri is set; the form params are
         // always empty.
         files.put("path", this.activity.photoUri);
      }

      try {
         HashMap params = new HashMap();
         String response = this.activity.postMultipart(ApiConstants.upCertPhotoUrl, params, files, sessionId);
         JSONObject json = new JSONObject(response);
         this.activity.uploadResult = json.getString("isfalse");
         // Codes 0 to 4, 6 and 7, or a qualityState of "0" or "1", all lead to message 888888.
         // Otherwise "5" leads to 234567 and anything else to 666666. For example, "5" with
         // qualityState "2" opens the author page.
         if(!"0".equals(this.activity.uploadResult) && !"1".equals(this.activity.uploadResult) && !"2".equals(this.activity.uploadResult) && !"3".equals(this.activity.uploadResult) && !"6".equals(this.activity.uploadResult) && !"4".equals(this.activity.uploadResult) && !"7".equals(this.activity.uploadResult) && !"0".equals(this.activity.qualityState) && !"1".equals(this.activity.qualityState)) {
            if("5".equals(this.activity.uploadResult)) {
               // Removing pending copies before sending keeps at most one queued message per code.
               this.activity.handler.removeMessages(234567);
               this.activity.handler.sendEmptyMessage(234567);
            } else {
               this.activity.resultParts = response.split("\\|");
               this.activity.handler.removeMessages(666666);
               this.activity.handler.sendEmptyMessage(666666);
            }
         } else {
            Message message = new Message();
            message.what = 888888;
            message.obj = this.activity.photoUri;
            this.activity.handler.removeMessages(888888);
            this.activity.handler.sendMessage(message);
         }
      } catch (Exception e) {
         // Any failure, including unparsable JSON or a missing "isfalse" key, posts 222222.
         e.printStackTrace();
         this.activity.handler.removeMessages(222222);
         this.activity.handler.sendEmptyMessage(222222);
      }

   }
}
