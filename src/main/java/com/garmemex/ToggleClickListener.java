/*
 * Flips activity.exitFlag on every click, showing checked_normal for false and renzhen_checked for
 * true; LogoutClickListener reads the flag when the exit is confirmed.
 */
package com.garmemex;

import android.view.View;
import android.widget.Button;

class ToggleClickListener implements View.OnClickListener {

   private final Button button;

   final MainActivityGroup activity;

   ToggleClickListener(MainActivityGroup activity, Button button) {
      this.activity = activity;
      this.button = button;
   }

   @Override
   public void onClick(View v) {
      if (activity.exitFlag) {
         activity.exitFlag = false;
         button.setBackgroundResource(R.drawable.checked_normal);

      } else {
         activity.exitFlag = true;
         button.setBackgroundResource(R.drawable.renzhen_checked);
      }
   }

}
