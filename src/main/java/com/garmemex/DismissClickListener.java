/*
 * Click listener that only dismisses the ExitDialog it was given, closing it without doing any
 * exit work.
 */
package com.garmemex;

import android.view.View;

import com.dallano.garmemex.util.ExitDialog;

class DismissClickListener implements View.OnClickListener {

   final MainActivityGroup activity;

   private final ExitDialog dialog;

   DismissClickListener(MainActivityGroup activity, ExitDialog dialog) {
      this.activity = activity;
      this.dialog = dialog;
   }

   @Override
   public void onClick(View v) {
      dialog.dismiss();
   }

}
