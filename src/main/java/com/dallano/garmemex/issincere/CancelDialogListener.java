/*
 * Dialog button listener that sets the dialog's state to "2" through the activity; any exception
 * from that call is ignored.
 */
package com.dallano.garmemex.issincere;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
   final GetAuthorActivity activity;

   CancelDialogListener(GetAuthorActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      try {
         this.activity.setDialogState(dialog, "2");
      } catch (Exception e) {
         ;
      }

   }
}
