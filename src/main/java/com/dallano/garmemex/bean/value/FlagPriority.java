/*
 * Public, mutable pair of an enabled flag and an int priority, defaulting to false and 0.
 */
package com.dallano.garmemex.bean.value;

public class FlagPriority {
	public boolean enabled;
	public int priority;
	
	public FlagPriority(){}
	
	public FlagPriority(boolean enabled,int priority){
		this.enabled = enabled;
		this.priority = priority;
	}
}
