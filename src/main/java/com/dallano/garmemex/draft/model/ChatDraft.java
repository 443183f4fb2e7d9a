/*
 * Plain holder of a chat draft: the two user ids that key it and its text, read and written by
 * DraftDao.
 */
package com.dallano.garmemex.draft.model;

public class ChatDraft {
    public String myUid;
    public String otherUid;
    /**
     * Stored in the chat_draft_content column.
     */
    public String content;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
