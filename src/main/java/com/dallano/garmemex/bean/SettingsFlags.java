package com.dallano.garmemex.bean;

/**
 * Process-wide flags: autoPlay and showAvatar ask FreeActivity to reload its two member lists on
 * the next resume; soundOn and notifyOn record that a sound or a notification was enabled.
 */
public class SettingsFlags {

	private static SettingsFlags instance;
	private boolean autoPlay;
	private boolean showAvatar;
	private boolean soundOn;
	private boolean notifyOn;

	public static synchronized SettingsFlags getInstance() {
		if (instance == null) {
			instance = new SettingsFlags();
		}
		return instance;
	}

	public boolean getAutoPlay() {
		return autoPlay;
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public boolean getShowAvatar() {
		return showAvatar;
	}

	public void setShowAvatar(boolean showAvatar) {
		this.showAvatar = showAvatar;
	}

	public void setSoundOn(boolean soundOn) {
		this.soundOn = soundOn;
	}

	public void setNotifyOn(boolean notifyOn) {
		this.notifyOn = notifyOn;
	}
}
