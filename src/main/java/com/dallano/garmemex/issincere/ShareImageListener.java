/*
 * Result listener for the Qzone share started by ShareRunnable; completion, cancellation and
 * errors all reach it and are ignored.
 */
package com.dallano.garmemex.issincere;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

class ShareImageListener implements IUiListener {
   final ShareRunnable task;

   ShareImageListener(ShareRunnable task) {
      this.task = task;
   }

   @Override
   public void onCancel() {
   }

   @Override
   public void onComplete(Object response) {
   }

   @Override
   public void onError(UiError error) {
   }
}
