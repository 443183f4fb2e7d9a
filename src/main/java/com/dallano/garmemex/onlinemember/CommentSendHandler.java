/*
 * Receives the draft message that CommentFetchRunnable posts and re-enables sendButton for every
 * message. For what 0 it turns the trimmed draft text into smiley spans, puts them in commentInput
 * and places the cursor at the end.
 */
package com.dallano.garmemex.onlinemember;

import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;

import com.dallano.garmemex.draft.model.PhotoCommentDraft;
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
        activity.sendButton.setClickable(true);
        SpannableString spannablestring = null;
        switch (message.what) {
            case 0:
                try {
                    PhotoCommentDraft draft = (PhotoCommentDraft) message.obj;
                    // A draft whose text is only whitespace skips mentionFlag and loadComments but
                    // still reaches the setText below.
                    if(!TextUtils.isEmpty(draft.getCommentContent().trim())){
                        activity.mentionFlag = true;
                        activity.loadComments();
                    }
                    spannablestring = SmileyUtil.replaceSmileys(CommentSendActivity.appContext, draft.getCommentContent().trim(), SmileyUtil.smileyResIdsC, SmileyUtil.smileyTextsC);
                    activity.commentInput.setText(spannablestring);
                    activity.commentInput.setSelection(spannablestring.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
