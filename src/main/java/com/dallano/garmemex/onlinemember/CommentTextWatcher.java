/*
 * Updates the character counter after each edit. The trimmed length of commentInput goes into
 * clickCount and into pushHint as "n/120", so "hello " shows "5/120". The counter turns red once
 * the count passes 120.
 */
package com.dallano.garmemex.onlinemember;

import android.text.Editable;
import android.text.TextWatcher;

import com.garmemex.R;

class CommentTextWatcher implements TextWatcher {
    final CommentSendActivity activity;


    int lastCount;

    CommentTextWatcher(CommentSendActivity commentsendactivity) {
        this.activity = commentsendactivity;
        lastCount = 0;
    }

    public void afterTextChanged(Editable editable) {
        try {
            String text = activity.commentInput.getText()
                    .toString();
            text = text.replace("<", "");
            text = text.replace(">", "");
            // Counts the trimmed input read afresh from commentInput, so leading and trailing
            // spaces never count.
            int i = activity.commentInput.getText()
                    .toString().trim().length();
            if(i % 2 == 0)
            {
                activity.clickCount = i;
                activity.pushHint.setText((new StringBuilder(String.valueOf(i))).append("/").append("120").toString());
            }
            else
            {
                activity.clickCount = i;
                activity.pushHint.setText((new StringBuilder(String.valueOf(i))).append("/").append("120").toString());
            }

            if(activity.clickCount > 120)
            {
                // -65536 is 0xFFFF0000, opaque red as an ARGB int, shown from 121 characters up.
                activity.pushHint.setTextColor(-65536);
            }
            else
            {
                // At 120 or fewer the counter returns to chat_time_color, so deleting text clears
                // the red.
                activity.pushHint.setTextColor(activity.getResources().getColor(R.color.chat_time_color));
            }
            lastCount = 0;
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }

    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {}

    public void onTextChanged(CharSequence charsequence, int i, int j, int k) {}
}
