/*
 * Holds one text string, null unless passed in, exposed only through getText.
 */
package com.dallano.garmemex.bean.value;

public class TextValue {
	String text;
	
	public TextValue(){}
	
	public TextValue(String text) {
		this.text = text;
	}
	
	public String getText(){
		return text;
	}

}
