/*
 * Confirmation dialog built from exit_dialog. It binds its message, ok, cancel and check-exit
 * views in onCreate and sizes itself to 90% of the screen width. The two constructor flags decide,
 * at creation, whether the check-exit button and tip text are hidden and whether the new-message
 * view is shown.
 */
package com.dallano.garmemex.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dallano.garmemex.R;
import com.garmemex.MyApplication;

public class ExitDialog extends AlertDialog {
	private Button okButton;
	private Button cancelButton;
	Context context;
	private TextView messageView;
	private Button checkExitButton;
	private boolean showNewMessage;
	private boolean hideExtras;
	
	
	
	
	public ExitDialog(Context context, int theme, boolean hideExtras,boolean showNewMessage) {
		super(context, theme);
		this.hideExtras = hideExtras;
		this.context = context;
		this.showNewMessage = showNewMessage;
	}

	/**
	 * The views are found only in onCreate, so this method and the two button-text setters need
	 * the dialog shown first; earlier calls reach null fields.
	 */
	public void showMessage(String text) {
		messageView.setText(text);
	}
	
	public void setOkButtonText(String text){
		okButton.setText(text);
	}
	public void setCancelButtonText(String text){
		cancelButton.setText(text);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_dialog);
		messageView = (TextView) findViewById(R.id.public_vew);
		okButton = (Button) findViewById(R.id.public_dialog_button_ok);
		cancelButton = (Button)findViewById(R.id.public_dialog_button_cancel);
		checkExitButton = (Button)findViewById(R.id.checkExit);
		TextView vew = (TextView) findViewById(R.id.tishi_contentn);
		// This only hides views; with hideExtras false, the layout's own visibility is kept.
		if(hideExtras)
		{
			checkExitButton.setVisibility(View.GONE);
			vew.setVisibility(View.GONE);
		}
		
		if(showNewMessage)
		{
			findViewById(R.id.receiveNewMsg).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.receiveNewMsg).setVisibility(View.GONE);
		}
		
		android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = (int)(MyApplication.getInstance().getWidthPixels())*90/100;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(params);
	}

}
