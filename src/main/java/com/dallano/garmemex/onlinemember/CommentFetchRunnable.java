package com.dallano.garmemex.onlinemember;

import android.os.Message;

import com.dallano.garmemex.data.ChatDataManager;
import com.dallano.garmemex.data.model.ResultBean;

class CommentFetchRunnable implements Runnable {

    final CommentSendActivity activity;

    CommentFetchRunnable(CommentSendActivity commentSendActivity) {
        this.activity = commentSendActivity;
    }

    public void run() {
        ChatDataManager chatdatamanager = new ChatDataManager(activity.getApplicationContext());
        ResultBean resultbean = chatdatamanager.fetch(activity.commentPid,
                activity.senderId, activity.photoId);
        // A null result sends nothing, so the handler does not run and the send button is not
        // re-enabled.
        if (resultbean != null) {
            Message message = new Message();
            message.obj = resultbean;
            message.what = 0;
            // Pending what-0 messages are dropped first, so only the latest result reaches the
            // handler.
            activity.handler12.removeMessages(0);
            activity.handler12.sendMessage(message);
        }
    }
}
