/*
 * Restarts comment loading at page 1 on click, passing true where next-page loads pass false.
 */
package com.dallano.garmemex.comment;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
    final ListPhotoCommentView view;

    ReloadClickListener(ListPhotoCommentView commentView) {
        view = commentView;
    }

    @Override
    public void onClick(View v) {
        view.loadPage(1, true);
    }
}
