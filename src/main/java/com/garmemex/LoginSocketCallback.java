package com.garmemex;

import android.text.TextUtils;

import java.util.Arrays;

import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.preferences.NamedPrefs;

class LoginSocketCallback implements com.github.nkzawa.socketio.client.Ack {
   
    final BaseActivity activity;
    private final String uid;

    LoginSocketCallback(BaseActivity activity,String uid){
        this.activity=activity;
        this.uid = uid;
    }

    @Override
    public void call(Object... args) {
        Logger.info("tag","  ==   "+Arrays.toString(args));
        
        // args[0] is read without a length check, so at least one argument is expected. "1" stores
        // socketuid as true. Anything else resends "tag" with "<uid>|<version>" and leaves
        // SocketUidCallback to record the outcome.
        if ("1".equals(args[0].toString())) {
            NamedPrefs.getInstance("userinformation").putBoolean(
                    "socketuid", true);
        }else if (TextUtils.isEmpty(args.toString()) || !"1".equals(args[0].toString())) {
            String version = BaseActivity.appContext.getText(R.string.version).toString(); 
            activity.app.getSocket().emit("tag", new String(uid+"|"+version), 
                    new SocketUidCallback(LoginSocketCallback.this));
        }
        Logger.info("tag",Arrays.toString(args));
    }

}
