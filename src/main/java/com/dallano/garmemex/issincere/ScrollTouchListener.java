/*
 * On each move touch event (action 2, ACTION_MOVE) this shows the activity's upgrade dialog, so
 * one drag can call it many times. It returns false so the view still handles the touch itself.
 */
package com.dallano.garmemex.issincere;

import android.view.MotionEvent;
import android.view.View;

class ScrollTouchListener implements View.OnTouchListener {
   final GetAuthorActivity activity;

   ScrollTouchListener(GetAuthorActivity activity) {
      this.activity = activity;
   }

   @Override
   public boolean onTouch(View view, MotionEvent event) {
      boolean handled = false;
      if(2 == event.getAction()) {
         this.activity.showUpgradeDialog();
      }

      return handled;
   }
}
