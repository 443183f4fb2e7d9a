package com.dallano.garmemex.event;

/**
 * Posted (sticky) when a member is blacklisted from the chat screen; flag "1" closes the report
 * screens.
 */
public class BlackListEvent {
	String flag;

	public BlackListEvent(String flag) {
		this.flag = flag;
	}

	public String getFlag() {
		return flag;
	}
}
