/*
 * Click handler that only dismisses the dialog held by the owner view and takes no other action.
 */
package com.dallano.garmemex.myphoto.comment;

import android.view.View;

class DismissClickListener implements android.view.View.OnClickListener {

    final ListMyPhotoCommentView owner;

    DismissClickListener(ListMyPhotoCommentView listmyphotocommentview) {
        super();
        owner = listmyphotocommentview;
    }

    public void onClick(View view) {
        owner.dialog.dismiss();
    }
}
