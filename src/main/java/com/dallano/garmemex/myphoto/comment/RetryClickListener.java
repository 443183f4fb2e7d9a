/*
 * Click handler that reloads the owner's comments from page 1, passing true as the second argument
 * where scroll paging passes false.
 */
package com.dallano.garmemex.myphoto.comment;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

    final ListMyPhotoCommentView owner;

    RetryClickListener(ListMyPhotoCommentView listmyphotocommentview) {
        super();
        owner = listmyphotocommentview;
    }

    public void onClick(View view) {
        owner.loadPage(1, true);
    }
}
