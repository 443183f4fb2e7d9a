/*
 * Holds references to the views of one list row so they can be reused instead of looked up again.
 * Nothing here assigns them, so every field starts null until filled.
 */
package com.dallano.garmemex.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * View holder for a list row
 */
class CommentViewHolder {
    ImageView topPhotoImage;
    LinearLayout topLayout;
    TextView commentCountText;
    TextView replyCountText;
    TextView otherTimeText;
    ImageView replyFaceImage;
    ImageView otherFaceImage;
    TextView otherNameText;
    TextView otherContentText;
    Button replyDeleteButton;
    ImageView otherVipImage;
    LinearLayout replyLayout;
    public LinearLayout replyContainer;
}
