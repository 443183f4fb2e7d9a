/*
 * Scrolls the comment list back to its first row on every message it handles, whatever the
 * message's contents.
 */
package com.dallano.garmemex.comment;

import android.os.Handler;
import android.os.Message;

class ScrollToTopHandler extends Handler {
    final ListPhotoCommentView view;

    ScrollToTopHandler(ListPhotoCommentView commentview) {
        view = commentview;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        view.listView.setSelection(0);
    }
}
