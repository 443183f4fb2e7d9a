package com.dallano.garmemex.onlinemember;

import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;

import com.dallano.garmemex.data.model.ResultBean;
import com.dallano.garmemex.util.SmileyUtil;

/*
 * Puts the stored comment text into the input field.
 */
class CommentSendHandler extends Handler{
    final CommentSendActivity activity;

    CommentSendHandler(CommentSendActivity commentSendActivity) {
        this.activity = commentSendActivity;
    }

    @Override
    public void handleMessage(Message message) {
        // The send button is made clickable again for every message, whatever its what value.
        activity.freeButton.setClickable(true);
        SpannableString spannablestring = null;
        switch (message.what) {
            case 0:
                try {
                    ResultBean resultbean = (ResultBean) message.obj;
                    // Non-empty stored content sets pending and reloads the comments before the
                    // text is shown.
                    if(resultbean.getContent().trim() != null && !TextUtils.isEmpty(resultbean.getContent())){
                        activity.pending = true;
                        activity.loadComments();
                    }
                    spannablestring = SmileyUtil.parseSmileys(CommentSendActivity.context, resultbean.getContent().trim(), SmileyUtil.smileyResIdsC, SmileyUtil.smileyTextsC);
                    activity.contentInput.setText(spannablestring);
                    // The cursor is placed after the restored text.
                    activity.contentInput.setSelection(spannablestring.length());
                } catch (Exception e) {
                    // Any exception is only printed, so a failed parse leaves the input unchanged.
                    e.printStackTrace();
                }
                break;
        }
    }
}
