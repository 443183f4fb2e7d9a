/*
 * Socket.IO acknowledgement whose call does nothing with any reply.
 */
package com.garmemex;

class MainGroupCallback implements com.github.nkzawa.socketio.client.Ack {

   final MainActivityGroup activity;

   MainGroupCallback(MainActivityGroup activity) {
      this.activity = activity;
   }

   @Override
   public void call(Object... objects) {
   }

}
