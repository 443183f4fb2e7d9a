/*
 * Hides the soft keyboard when the Done action arrives, using the input method service and the
 * edited view's window token; returning false lets the view go on with its usual handling of the
 * action.
 */
package com.dallano.garmemex.onlinemember;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Hides the keyboard on Done; always returns false so the default action handling still runs.
 */
class CommentEditorActionListener implements TextView.OnEditorActionListener {

    CommentEditorActionListener(CommentSendActivity activity) {
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // The service comes from the view's own context, so the activity handed to the
            // constructor is not needed here.
            InputMethodManager imm = (InputMethodManager) v.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        return false;
    }
}
