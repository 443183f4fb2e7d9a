/*
 * Click listener that finishes the author page activity it was built with.
 */
package com.dallano.garmemex.issincere;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
   final MyAuthorPageActivity activity;

   FinishClickListener(MyAuthorPageActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      this.activity.finish();
   }
}
