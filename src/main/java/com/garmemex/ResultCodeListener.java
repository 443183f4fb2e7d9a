package com.garmemex;

import com.dallano.garmemex.bean.ChatMessage;

class ResultCodeListener implements com.github.nkzawa.socketio.client.Ack {
    
    final BaseActivity activity;
    ChatMessage callback = null;

    public ResultCodeListener(BaseActivity activity,ChatMessage mChatMessage) {
        this.activity=activity;
        callback = mChatMessage;
    }

    @Override
    public void call(Object... arg0) {
        // Codes "1", "2" and "3" count as sent. Any other value, including no argument, reports
        // failure. A null array reports nothing at all.
        if (arg0!=null) {
            String code = arg0.length > 0 ? String.valueOf(arg0[0]) : null;
			if ("2".equals(code)||"1".equals(code)||"3".equals(code)) {
		        activity.finishSending(callback, true);
		    }else{
		        activity.finishSending(callback, false);
		    }
	     }
    }
    
}
