/*
 * Acknowledgement for the "tag" emit that LoginSocketCallback resends. It stores socketuid in the
 * userinformation prefs as true when the first argument's text is "1", and false otherwise.
 */
package com.garmemex;

import android.text.TextUtils;

import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.preferences.NamedPrefs;

class SocketUidCallback implements com.github.nkzawa.socketio.client.Ack {

	final LoginSocketCallback parent;

	SocketUidCallback(LoginSocketCallback loginSocketCallback){
		parent=loginSocketCallback;
	}

	@Override
	public void call(Object... args) {
		// The conditions run left to right, so an empty array or a null first argument reaches the
		// false branch without throwing.
		if(args.length>0&&args[0]!=null&&!TextUtils.isEmpty(args[0].toString())&&"1".equals(args[0].toString())){
			NamedPrefs.getInstance("userinformation").putBoolean(
					"socketuid", true);
		}else {
			NamedPrefs.getInstance("userinformation").putBoolean(
					"socketuid",false);
		}
		Logger.info("tag","  ==   "+args.toString());

	}
}
