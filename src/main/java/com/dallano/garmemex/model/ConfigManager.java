package com.dallano.garmemex.model;

/**
 * Process-wide flags telling the chat friend tabs what to reload: firstStale (first tab),
 * secondStale (second tab), commentStale (comment tab). PushServer also records that chat data
 * changed (dirty).
 */
public class ConfigManager {

	private static ConfigManager instance;
	private boolean firstStale;
	private boolean secondStale;
	private boolean commentStale;
	private boolean dirty;

	public static synchronized ConfigManager getInstance() {
		if (instance == null) {
			instance = new ConfigManager();
		}
		return instance;
	}

	public boolean isFirstStale() {
		return firstStale;
	}

	public void setFirstStale(boolean firstStale) {
		this.firstStale = firstStale;
	}

	public boolean isSecondStale() {
		return secondStale;
	}

	public void setSecondStale(boolean secondStale) {
		this.secondStale = secondStale;
	}

	public boolean isCommentStale() {
		return commentStale;
	}

	public void setCommentStale(boolean commentStale) {
		this.commentStale = commentStale;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
}
