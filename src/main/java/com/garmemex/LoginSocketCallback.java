package com.garmemex;

import android.text.TextUtils;

import java.util.Arrays;

import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.preferences.NamedPrefs;

class LoginSocketCallback implements com.github.nkzawa.socketio.client.Ack {
   
    final BaseActivity activity;
    private final String mCallbackClass;

    LoginSocketCallback(BaseActivity activity,String callBackClassName){
        this.activity=activity;
        mCallbackClass = callBackClassName;
    }

    @Override
    public void call(Object... arg0) {
        Logger.info("tag","  ==   "+Arrays.toString(arg0));
        
        // arg0[0] is read without a length check, so at least one argument is expected. "1" stores
        // socketuid as true. Anything else resends "tag" with "<class>|<version>" and leaves
        // SocketUidCallback to record the outcome.
        if ("1".equals(arg0[0].toString())) {
            NamedPrefs.getInstance("userinformation").putBoolean(
                    "socketuid", true);
        }else if (TextUtils.isEmpty(arg0.toString()) || !"1".equals(arg0[0].toString())) {
            String version = BaseActivity.appContext.getText(R.string.version).toString(); 
            activity.app.getUploader().emit("tag", new String(mCallbackClass+"|"+version), 
                    new SocketUidCallback(LoginSocketCallback.this));
        }
        Logger.info("tag",Arrays.toString(arg0));
    }

}
