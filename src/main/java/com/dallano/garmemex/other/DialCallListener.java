/*
 * Positive-button handler for AboutActivity's call dialog. It builds an ACTION_CALL intent with a
 * tel: URI made from the activity's telPhone text and starts it from that activity, which requires
 * the CALL_PHONE permission.
 */
package com.dallano.garmemex.other;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class DialCallListener implements DialogInterface.OnClickListener{
	 final AboutActivity  activity;
	
	 DialCallListener(  AboutActivity  activity) {
			this.activity = activity ;  	 
	 }
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                + activity.telPhone.getText()));
        activity.startActivity(intent);
		
	}

}
