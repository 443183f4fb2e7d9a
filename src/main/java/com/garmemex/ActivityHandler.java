/*
 * Dispatches messages for a BaseActivity by their what code: 7654 toasts the string in obj, 9078
 * reveals the third tab badge, and 9807 routes on a string code to a navigator screen or the
 * maintenance dialog.
 */
package com.garmemex;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.dallano.garmemex.receiver.ActivityNavigator;

class ActivityHandler extends Handler {

   final BaseActivity activity;

   ActivityHandler(BaseActivity activity) {
      this.activity = activity;
   }

   @Override
   public void handleMessage(Message msg) {
      switch (msg.what) {
      case 7654:
         String exitCode = (String) msg.obj;
         Toast.makeText(activity.getApplicationContext(), "  " + exitCode, Toast.LENGTH_SHORT).show();
         break;
      case 9078:
         showNoNetworkInfo();
         break;
      case 9807:
         String code = (String) msg.obj;
         // While the app is in the background, a 9807 message is dropped rather than deferred.
         if (!activity.isAppInBackground(activity.getApplicationContext())) {
            if (ActivityNavigator.context == null) {
               ActivityNavigator.context = activity.getApplicationContext();
            }
            // obj must be a non-null String here; "1", "2" and "999" each have their own target,
            // and any other value opens the no-face activity.
            if (code.equals("1")) {
               ActivityNavigator.startRestrictActivity();
            } else if (code.equals("2")) {
               ActivityNavigator.startShieldActivity();
            } else if (code.equals("999")) {
               activity.showMaintenanceDialog();
            } else {
               ActivityNavigator.startNoFaceActivity();
            }
         }
         break;
      }
   }

   private void showNoNetworkInfo() {
      // Only a badge that is GONE is made visible; a null or INVISIBLE badge is left as it is.
      if (BaseActivity.thirdTabBadge != null && BaseActivity.thirdTabBadge.getVisibility() == View.GONE) {
         BaseActivity.thirdTabBadge.setVisibility(View.VISIBLE);
      }
   }
}
