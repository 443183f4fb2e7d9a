/*
 * Read-only wrapper around one int, which is zero when built with no argument.
 */
package com.dallano.garmemex.bean.value;

public class IntValue {
	int value;
	
	public IntValue(){}
	
	public IntValue(int value){
		this.value = value;
	}
	
	public int getValue(){
		return value;
	}
	
}
