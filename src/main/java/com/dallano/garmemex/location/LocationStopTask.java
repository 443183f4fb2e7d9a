/*
 * Timeout runnable that stops its SessionManager when run, whether or not a fix has arrived.
 */
package com.dallano.garmemex.location;

class LocationStopTask implements Runnable {

	final SessionManager owner;

	LocationStopTask(SessionManager owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.listener.getLastLocation() == null)
			owner.stop();
		else
			owner.stop();
	}

}
