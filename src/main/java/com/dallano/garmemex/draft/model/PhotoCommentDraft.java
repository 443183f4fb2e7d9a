package com.dallano.garmemex.draft.model;

/**
 * Plain holder for one draft comment on another member's photo. DraftDao keys rows by myUid,
 * otherUid and photoId and stores the text in commentcontent.
 */
public class PhotoCommentDraft {
    public String myUid;
    public String otherUid;
    public String photoId;
    public String commentContent;

    public String getMyUid() {
        return myUid;
    }

    public void setMyUid(String myUid) {
        this.myUid = myUid;
    }

    public String getOtherUid() {
        return otherUid;
    }

    public void setOtherUid(String otherUid) {
        this.otherUid = otherUid;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }
}
