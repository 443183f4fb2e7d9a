package com.dallano.garmemex.draft.model;

/**
 * Plain holder for one draft comment on another member's photo. DraftDao keys rows by myUid,
 * otherUid and photoId and stores the text in commentcontent.
 */
public class PhotoCommentDraft extends CommentEntity {
    public String otherUid;

    public String getOtherUid() {
        return otherUid;
    }

    public void setOtherUid(String otherUid) {
        this.otherUid = otherUid;
    }
}
