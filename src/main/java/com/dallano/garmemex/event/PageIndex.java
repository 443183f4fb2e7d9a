/*
 * Wraps one int index, fixed by the constructor and zero by default.
 */
package com.dallano.garmemex.event;

public class PageIndex {
	int index;

	public PageIndex() {}
	public PageIndex(int type) {
		index = type;
	}

	public int getIndex() {
		return index;
	}
}
