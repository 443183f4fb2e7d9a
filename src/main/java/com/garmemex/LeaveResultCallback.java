package com.garmemex;

import com.dallano.garmemex.logs.Logger;

class LeaveResultCallback implements com.c.a.f.a.a_2 {

   final LogoutClickListener parent;

   LeaveResultCallback(LogoutClickListener parent) {
      this.parent = parent;
   }

   @Override
   public void a(Object... objects) {
      Logger.info("tag", "tag  === " + objects.toString());
   }

}
