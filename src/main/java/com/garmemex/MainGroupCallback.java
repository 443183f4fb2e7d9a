package com.garmemex;

class MainGroupCallback implements com.c.a.f.a.a_2 {

   final MainActivityGroup activity;

   MainGroupCallback(MainActivityGroup activity) {
      this.activity = activity;
   }

   @Override
   public void a(Object... objects) {
   }

}
