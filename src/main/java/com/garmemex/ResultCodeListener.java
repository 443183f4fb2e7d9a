/*
 * Socket.IO acknowledgement that reports a chat message's send result. A first argument of "1",
 * "2" or "3" counts as success, and anything else, including an empty argument list, counts as
 * failure.
 */
package com.garmemex;

import com.dallano.garmemex.bean.ChatMessage;

class ResultCodeListener implements com.github.nkzawa.socketio.client.Ack {
    
    final BaseActivity activity;
    ChatMessage chatMessage = null;

    public ResultCodeListener(BaseActivity activity,ChatMessage chatMessage) {
        this.activity=activity;
        this.chatMessage = chatMessage;
    }

    @Override
    public void call(Object... args) {
        if (args!=null) {
            // String.valueOf turns a null first argument into "null", which falls into the failure
            // branch.
            String code = args.length > 0 ? String.valueOf(args[0]) : null;
			if ("2".equals(code)||"1".equals(code)||"3".equals(code)) {
		        activity.finishSending(chatMessage, true);
		    }else{
		        activity.finishSending(chatMessage, false);
		    }
	     }
    }
    
}
