/*
 * Pairs an int count with an optional label; constructors that omit them leave the count 0 and the
 * label null.
 */
package com.dallano.garmemex.bean.value;

public class CountLabel {
	int count;
	String label;
	
	public CountLabel(){}
	
	public CountLabel(int count){
		this.count = count;
	}
	
	public CountLabel(int count,String label){
		this.count = count;
		this.label = label;
	}

	public int getCount() {
		return count;
	}

	public String getLabel() {
		return label;
	}
}
