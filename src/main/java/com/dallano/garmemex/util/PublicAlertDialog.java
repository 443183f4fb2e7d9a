/*
 * Alert dialog with a custom layout holding a title, a message, an optional second message, two
 * buttons and a divider. onCreate sets the layout and looks up the views, and it runs when the
 * dialog is first shown. Until then the view fields are null, so the setters must be called after
 * show(). The window is sized to 90% of the width MyApplication reports, with the height wrapping
 * its content.
 */
package com.dallano.garmemex.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dallano.garmemex.R;
import com.garmemex.MyApplication;

public class PublicAlertDialog extends AlertDialog{

	private TextView titleView;
	private TextView messageView;
	private TextView messageTwoView;
	private Button positiveButton,negativeButton;
	private View dividerView;
	Context context;
	public PublicAlertDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	public PublicAlertDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Null-checked, unlike the other setters, so it can be called before onCreate without effect.
	 */
	public void hideDivider(){
		if(dividerView!=null){
			dividerView.setVisibility(View.GONE);
		}
	}
	/**
	 * The second message view appears only once text is set on it.
	 */
	public void setMessageTwo(SpannableString ms){
		messageTwoView.setVisibility(View.VISIBLE);
		messageTwoView.setText(ms);
	}
	public void setTitleText(String title){
		titleView.setText(title);
	}
	public TextView getMessageView(){
		return messageView;
	}
	public void setMessageText(String message){
		messageView.setText(message);
	}
	public Button getPositiveButton(){
		return positiveButton;
	}
	public void setPositiveText(String text){
		positiveButton.setText(text);
	}
	public void setNegativeText(String text){
		negativeButton.setText(text);
	}
	/**
	 * Turns the dialog into a single-button one: the negative button is hidden and the positive
	 * button gets the text.
	 */
	public void setSingleButtonText(String text){
		negativeButton.setVisibility(View.GONE);
		positiveButton.setText(text);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_utils_dialog);
		titleView=(TextView) findViewById(R.id.public_title);
		messageView=(TextView) findViewById(R.id.public_vew);
		messageTwoView=(TextView) findViewById(R.id.public_vew_two);
		positiveButton=(Button) findViewById(R.id.public_dialog_button_ok);
		negativeButton=(Button) findViewById(R.id.public_dialog_button_cancel);
		WindowManager.LayoutParams pams = getWindow().getAttributes();
        // The cast happens before the multiplication, so for example 1080.6 becomes 1080 and then
        // 972.
        pams.width = (int)MyApplication.getInstance().getWidthPixels() * 90/100;
		pams.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		dividerView =  findViewById(R.id.public_dialg_view);
		getWindow().setAttributes(pams);
		
	}
}
