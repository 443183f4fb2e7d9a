/*
 * Socket.IO acknowledgement callback that logs whatever arguments come back, formatted with
 * Arrays.toString, under the tag "tag".
 */
package com.dallano.garmemex.myzone;

import com.dallano.garmemex.logs.Logger;

class ZhuXiaoLogListener implements com.github.nkzawa.socketio.client.Ack {

	final ZhuXiaoActivity activity;

	ZhuXiaoLogListener(ZhuXiaoActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("synthetic-access")
	@Override
	public void call(Object... json) {
		Logger.info("tag", java.util.Arrays.toString(json));
	}

}
