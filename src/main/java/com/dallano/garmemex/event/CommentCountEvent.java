package com.dallano.garmemex.event;

/**
 * Posted by PhotoCommentActivity with the photo's comment count; the photo screens update their
 * counter from it.
 */
public class CommentCountEvent {
	String count;

	public CommentCountEvent(String count) {
		this.count = count;
	}

	public String getCount() {
		return count;
	}
}
