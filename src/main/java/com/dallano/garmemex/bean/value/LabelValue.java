/*
 * Wraps one text string, null when built with no argument and read through getText.
 */
package com.dallano.garmemex.bean.value;

public class LabelValue {

	String text;
	
	public LabelValue(){}
	
	public LabelValue(String text){
		this.text = text;
	}
	
	public String getText(){
		return text;
	}
}
