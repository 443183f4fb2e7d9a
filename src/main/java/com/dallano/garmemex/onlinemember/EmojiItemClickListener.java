/*
 * Inserts the tapped smiley as a span at the input's cursor. When sourceActivity is
 * MyPhotoCommentActivity or ChatFriendList, the span comes from the D smiley set, otherwise from
 * the E set. The grid position i indexes the chosen set.
 */
package com.dallano.garmemex.onlinemember;

import android.text.SpannableString;
import android.view.View;
import android.widget.AdapterView;

import com.dallano.garmemex.util.SmileyUtil;

class EmojiItemClickListener implements
        android.widget.AdapterView.OnItemClickListener {

    final CommentSendActivity activity;

    EmojiItemClickListener(CommentSendActivity allmemberactivity) {
        this.activity = allmemberactivity;
    }

    public void onItemClick(AdapterView adapterview, View view, int i, long l) {
        SpannableString spannablestring = null;
        if ("MyPhotoCommentActivity".equals(activity.sourceActivity)
                || "ChatFriendList".equals(activity.sourceActivity)) {
            spannablestring = SmileyUtil.createSmileySpan(CommentSendActivity.appContext, i,
                    SmileyUtil.smileyResIdsD, SmileyUtil.smileyTextsD);
        } else {
            spannablestring = SmileyUtil.createSmileySpan(CommentSendActivity.appContext, i,
                    SmileyUtil.smileyResIdsE, SmileyUtil.smileyTextsE);
        }
        // Insertion happens at the selection start, so any selected text stays in place after the
        // smiley.
        int j = activity.commentInput.getSelectionStart();
        activity.commentInput.getText().insert(j, spannablestring);
    }
}
