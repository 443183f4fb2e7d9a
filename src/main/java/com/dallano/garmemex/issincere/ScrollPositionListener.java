/*
 * Keeps the activity's scrollPosition equal to the scroll view's current vertical offset, updating
 * it on every scroll change.
 */
package com.dallano.garmemex.issincere;

import android.view.ViewTreeObserver;

class ScrollPositionListener implements ViewTreeObserver.OnScrollChangedListener {
   final MyAuthorPageActivity activity;

   ScrollPositionListener(MyAuthorPageActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onScrollChanged() {
      this.activity.scrollPosition = this.activity.scrollView.getScrollY();
   }
}
