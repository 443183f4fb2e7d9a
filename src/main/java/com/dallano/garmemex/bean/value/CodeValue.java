/*
 * Wraps a single string code, which is "0" unless the constructor is given one.
 */
package com.dallano.garmemex.bean.value;

public class CodeValue {

	String code = "0";

	public CodeValue(){}
	
	public CodeValue(String code){
		this.code = code;
	}

	public String getCode() {
		return code;
	}
	
}
