package com.dallano.garmemex.draft.model;

/**
 * Plain holder for one draft comment on the user's own photo. DraftDao keys rows by myUid and
 * photoId and stores the text in commentcontent.
 */
public class CommentEntity {
    public String myUid;
    public String photoId;
    public String commentContent;

    public String getMyUid() {
        return myUid;
    }

    public void setMyUid(String myUid) {
        this.myUid = myUid;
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
