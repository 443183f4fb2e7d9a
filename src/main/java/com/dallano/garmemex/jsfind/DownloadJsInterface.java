/*
 * Holds a handler and a context for a JavaScript bridge object whose only exposed method,
 * toString, returns "download".
 */
package com.dallano.garmemex.jsfind;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

public class DownloadJsInterface {
	private Context context;
	private Handler handler;
	public DownloadJsInterface (Handler handler,Context context){
		this.handler=handler;
		this.context=context;
	}
	
	
	@Override
	@JavascriptInterface
    public String toString(){
        return "download";
    }
}
