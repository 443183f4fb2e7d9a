package com.dallano.garmemex.event;

/**
 * Tells ChatFriendList what changed: type 0 new comments, 1 a chat with the uid in content,
 * 2 the comments of the photo id in content.
 */
public class CommentEvent {
	int type;
	String content;

	public CommentEvent(int type, String content) {
		this.type = type;
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public String getContent() {
		return content;
	}
}
