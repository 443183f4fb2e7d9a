/*
 * Inserts the tapped smiley into the message input at the cursor. The grid position indexes both
 * smileyTextsB and smileyResIdsB, which SmileyUtil.createSmileySpan turns into a SpannableString.
 */
package com.dallano.garmemex.chat;

import android.text.Editable;
import android.text.SpannableString;
import android.view.View;
import android.widget.AdapterView;

class EmojiItemClickListener implements AdapterView.OnItemClickListener {
    final ChatActivity activity;
    private String selectedEmoji;

    EmojiItemClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps made before dataLoaded is set are ignored.
        if (activity.dataLoaded) {
            selectedEmoji = com.dallano.garmemex.util.SmileyUtil.smileyTextsB[position];
            SpannableString smileySpan = com.dallano.garmemex.util.SmileyUtil.createSmileySpan(
                    activity, position,
                    com.dallano.garmemex.util.SmileyUtil.smileyResIdsB,
                    com.dallano.garmemex.util.SmileyUtil.smileyTextsB);
            // Insertion happens at the selection start, so when text is selected the smiley lands
            // before it instead of replacing it.
            int cursorPos = activity.messageInput.getSelectionStart();
            Editable editable = activity.messageInput.getText();
            editable.insert(cursorPos, smileySpan);
        }
    }
}
