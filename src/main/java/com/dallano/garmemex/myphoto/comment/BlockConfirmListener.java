/*
 * Confirm handler for blocking a user. It closes the owner's dialog, then asks the owner to block
 * the user id and sex value that were captured when this listener was built.
 */
package com.dallano.garmemex.myphoto.comment;

import android.view.View;

class BlockConfirmListener implements android.view.View.OnClickListener {

    final ListMyPhotoCommentView owner;
    private final String userId;
    private final String sex;

    BlockConfirmListener(ListMyPhotoCommentView listmyphotocommentview, String s, String s1) {
        super();
        owner = listmyphotocommentview;
        userId = s;
        sex = s1;
    }

    public void onClick(View view) {
        owner.dialog.dismiss();
        owner.blockUser(userId, sex);
    }
}
