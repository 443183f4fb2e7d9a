/*
 * Acknowledgement for the logout "leave" emit; it logs the varargs array's toString, which shows
 * the array's type and hash, not the values.
 */
package com.garmemex;

import com.dallano.garmemex.logs.Logger;

class LeaveResultCallback implements com.github.nkzawa.socketio.client.Ack {

   final LogoutClickListener parent;

   LeaveResultCallback(LogoutClickListener parent) {
      this.parent = parent;
   }

   @Override
   public void call(Object... objects) {
      Logger.info("tag", "tag  === " + objects.toString());
   }

}
