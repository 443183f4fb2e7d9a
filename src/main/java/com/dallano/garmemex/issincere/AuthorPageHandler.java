/*
 * Dispatches integer message codes into screen changes for the author certification page: toasts,
 * navigation to the login, registration, quality or own-author-page screens, and refreshing the
 * auth icons and fields. Several codes are posted by AuthorStatusFetcher after a photo upload. For
 * those, the handler reads results the sender stored on the activity (uploadResult, resultParts,
 * qualityState) rather than in the Message, so those fields must be set before the message is
 * sent. Every message first hides the loading view.
 */
package com.dallano.garmemex.issincere;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.garmemex.LoginActivity;
import com.garmemex.R;
import com.garmemex.RegisterThird;

class AuthorPageHandler extends Handler {
   final GetAuthorActivity activity;

   AuthorPageHandler(GetAuthorActivity activity) {
      this.activity = activity;
   }

   @Override
   public void handleMessage(Message message) {
      // 8 is View.GONE, so the loading view is hidden whatever the code, including codes that have
      // no case below.
      this.activity.loadingView.setVisibility(8);
      switch(message.what) {
      case 6534:
         // Scrolling to y 10000 lands at the bottom, because ScrollView clamps the offset to the
         // content height.
         this.activity.scrollView.scrollTo(0, 10000);
         this.activity.scrollView.invalidate();
         break;
      case 111111:
         Toast.makeText(this.activity.getApplicationContext(), R.string.timeout, 0).show();
         break;
      case 222222:
         Toast.makeText(this.activity.getApplicationContext(), R.string.error, 0).show();
         break;
      // Posted by AuthorStatusFetcher when the upload result is "5" and qualityState is neither
      // "0" nor "1". It opens the current user's author page and closes this one.
      case 234567:
         Intent pageIntent = new Intent(this.activity, MyAuthorPageActivity.class);
         pageIntent.putExtra("uid", this.activity.app.getUid());
         this.activity.startActivity(pageIntent);
         this.activity.finish();
         break;
      // Refreshes the certification section from fields already on the activity. The icons are
      // recomputed before branching, so each authState branch starts from current values.
      case 333333:
         this.activity.updateAuthIcons(this.activity.photoAuthIcon, this.activity.idAuthIcon, this.activity.photoAuthed, String.valueOf(this.activity.idAuthState), this.activity.authHintView, this.activity.getAuthLevel());
         this.activity.addPhotoText.setVisibility(0);
         // When photoUploaded is set, the add-photo button and hint are hidden; otherwise they are
         // shown with the add-photo prompt.
         if(this.activity.photoUploaded) {
            this.activity.addPhotoText.setText("");
            this.activity.addPhotoButton.setVisibility(8);
            this.activity.addPhotoHint.setVisibility(8);
         } else {
            this.activity.addPhotoButton.setVisibility(0);
            this.activity.addPhotoHint.setVisibility(0);
            this.activity.addPhotoText.setText(R.string.add_photo_text);
         }

         // authState 0 copies realName and idCardNumber into the saved fields, fills the text
         // views, and loads the photo only when photoUrl is non-empty. State 1 opens login with
         // type "1", 2 opens RegisterThird, and 4 opens the own author page and finishes.
         if(this.activity.authState == 0) {
            this.activity.savedRealName = this.activity.realName;
            this.activity.savedIdCardNumber = this.activity.idCardNumber;
            this.activity.updateAuthIcons(this.activity.photoAuthIcon, this.activity.idAuthIcon, this.activity.photoAuthed, String.valueOf(this.activity.idAuthState), this.activity.authHintView, this.activity.getAuthLevel());
            this.activity.realNameText.setText(this.activity.realName);
            this.activity.idCardText.setText(this.activity.idCardNumber);
            if(!TextUtils.isEmpty(this.activity.photoUrl)) {
               this.activity.loadPhoto(this.activity.authorImageView, this.activity.photoUrl);
            }
         } else if(this.activity.authState == 1) {
            Intent intent = new Intent(this.activity, LoginActivity.class);
            intent.putExtra("type", "1");
            this.activity.startActivity(intent);
         } else if(this.activity.authState == 2) {
            Intent intent = new Intent(this.activity, RegisterThird.class);
            this.activity.startActivity(intent);
         } else if(this.activity.authState == 4) {
            Intent intent = new Intent(this.activity, MyAuthorPageActivity.class);
            intent.putExtra("uid", this.activity.app.getUid());
            this.activity.startActivity(intent);
            this.activity.finish();
         } else {
            this.activity.addPhotoText.setVisibility(0);
            this.activity.addPhotoText.setText(R.string.add_photo_text);
            if(this.activity.photoAuthed) {
               this.activity.photoAuthIcon.setVisibility(0);
            } else {
               this.activity.photoAuthIcon.setVisibility(8);
            }

            // The ID icon is made visible for state -1 or any positive state. For 0 its visibility
            // is left as it was until the final updateAuthIcons call.
            int state = Integer.valueOf(this.activity.idAuthState).intValue();
            if(-1 == state) {
               this.activity.idAuthIcon.setVisibility(0);
            }

            if(state > 0) {
               this.activity.idAuthIcon.setVisibility(0);
            }

            this.activity.updateAuthIcons(this.activity.photoAuthIcon, this.activity.idAuthIcon, this.activity.photoAuthed, String.valueOf(this.activity.idAuthState), this.activity.authHintView, this.activity.getAuthLevel());
         }
         break;
      case 454334:
         Toast.makeText(this.activity.getApplicationContext(), "认证资料不完整", 0).show();
         break;
      case 555555:
         Intent loginIntent = new Intent(this.activity, LoginActivity.class);
         loginIntent.putExtra("type", "1");
         this.activity.startActivity(loginIntent);
         break;
      // resultParts is the raw response split on '|' by AuthorStatusFetcher. A first part of
      // "false" with a second part of 2, 3, 4 or 6 selects a specific reaction; anything else gets
      // the generic upload-failure toast. For example, "false|6" shows the already-certified ID
      // card message.
      case 666666:
         if("false".equals(this.activity.resultParts[0]) && "2".equals(this.activity.resultParts[1])) {
            Intent intent = new Intent(this.activity, RegisterThird.class);
            this.activity.startActivity(intent);
         } else if("false".equals(this.activity.resultParts[0]) && "3".equals(this.activity.resultParts[1])) {
            Toast.makeText(this.activity.getApplicationContext(), "", 0).show();
         } else if("false".equals(this.activity.resultParts[0]) && "4".equals(this.activity.resultParts[1])) {
            Toast.makeText(this.activity.getApplicationContext(), "上传图片失败", 0).show();
         } else if("false".equals(this.activity.resultParts[0]) && "6".equals(this.activity.resultParts[1])) {
            Toast.makeText(this.activity.getApplicationContext(), "此身份证已认证过。", 0).show();
         } else {
            Toast.makeText(this.activity.getApplicationContext(), "上传图片失败", 0).show();
         }
         break;
      case 777777:
         Intent registerIntent = new Intent(this.activity, RegisterThird.class);
         this.activity.startActivity(registerIntent);
         break;
      // An arg1 of 1 sets the app's author status to "1" and opens the own author page; any other
      // value opens AuthormemberQuality and keeps this screen open.
      case 845934:
         try {
            int result = message.arg1;
            String text = (String)message.obj;
            if(1 == result) {
               this.activity.app.setAuthorStatus("1");
               Intent intent = new Intent(this.activity, MyAuthorPageActivity.class);
               intent.putExtra("uid", this.activity.app.getUid());
               this.activity.startActivity(intent);
               this.activity.finish();
            } else {
               Intent intent = new Intent(this.activity, AuthormemberQuality.class);
               this.activity.startActivity(intent);
            }
            break;
         } catch (Exception e) {
            break;
         }
      // Posted by AuthorStatusFetcher after it stores uploadResult. The image view is looked up
      // here if the activity has not bound it yet.
      case 888888:
         try {
            if(this.activity.authorImageView == null) {
               this.activity.authorImageView = (ImageView)this.activity.findViewById(R.id.image_view_tijiaoauthor);
            }

            this.activity.addPhotoButton.setVisibility(8);
            this.activity.addPhotoHint.setVisibility(8);
            // A qualityState of "1" takes precedence over any upload result: it goes to the
            // quality screen and ends this one.
            if("1".equals(this.activity.qualityState)) {
               Intent intent = new Intent(this.activity, AuthormemberQuality.class);
               this.activity.startActivity(intent);
               this.activity.finish();
               return;
            }

            // Result "0" submits the auth info only when submitAfterUpload is set; otherwise
            // nothing further happens. Codes "1" to "7" map to login, registration or toasts, with
            // "7" showing the age-18 notice, and unknown codes get the generic upload-failure
            // toast.
            if("0".equals(this.activity.uploadResult)) {
               if(this.activity.submitAfterUpload) {
                  this.activity.submitAuthInfo();
                  return;
               }
            } else if("1".equals(this.activity.uploadResult)) {
               Intent intent = new Intent(this.activity, LoginActivity.class);
               intent.putExtra("type", "1");
               this.activity.startActivity(intent);
            } else if("2".equals(this.activity.uploadResult)) {
               Intent intent = new Intent(this.activity, RegisterThird.class);
               this.activity.startActivity(intent);
            } else if("3".equals(this.activity.uploadResult)) {
               Toast.makeText(this.activity.getApplicationContext(), "", 0).show();
            } else if("4".equals(this.activity.uploadResult)) {
               Toast.makeText(this.activity.getApplicationContext(), "上传图片失败", 0).show();
            } else if("5".equals(this.activity.uploadResult)) {
               Toast.makeText(this.activity.getApplicationContext(), "", 0).show();
            } else if("6".equals(this.activity.uploadResult)) {
               Toast.makeText(this.activity.getApplicationContext(), "此身份证已认证过。", 0).show();
            } else if("7".equals(this.activity.uploadResult)) {
               Toast.makeText(this.activity.getApplicationContext(), "认证必须年满18周岁，请以后再提出认证申请", 0).show();
            } else {
               Toast.makeText(this.activity.getApplicationContext(), "上传图片失败", 0).show();
            }
         } catch (Exception e) {
            // Any exception in this branch is swallowed and the message is dropped.
            return;
         }
      }

   }
}
