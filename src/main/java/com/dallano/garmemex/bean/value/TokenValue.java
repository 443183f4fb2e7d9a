/*
 * Stores a token string given to its constructor; only code in this package can read the field.
 */
package com.dallano.garmemex.bean.value;

public class TokenValue {
	String token;
	
	public TokenValue(){}
	
	public TokenValue(String token){
		this.token = token;
	}
}
