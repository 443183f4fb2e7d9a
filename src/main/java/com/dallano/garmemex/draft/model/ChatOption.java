package com.dallano.garmemex.draft.model;

/**
 * One canned chat reply offered by ChatReplyDialog: its text and the letter type sent with it.
 */
public class ChatOption {
    public String content;
    public int letterType;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getLetterType() {
        return letterType;
    }

    public void setLetterType(int letterType) {
        this.letterType = letterType;
    }
}
