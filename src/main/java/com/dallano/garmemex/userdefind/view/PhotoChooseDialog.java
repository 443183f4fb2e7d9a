/*
 * Dialog offering three buttons from up_loadphoto_utils that all report to the single click
 * listener given to the constructor, leaving the caller to tell them apart by view.
 */
package com.dallano.garmemex.userdefind.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.dallano.garmemex.R;
import com.garmemex.MyApplication;

public class PhotoChooseDialog extends AlertDialog {

	Context context;
	View.OnClickListener clickListener;

	public PhotoChooseDialog(Context context, int theme, View.OnClickListener clickListener) {
		super(context, theme);
		this.context = context;
		this.clickListener = clickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.up_loadphoto_utils);
		// Window attributes are changed after setContentView, so the dialog spans the width stored
		// by MyApplication and wraps its content vertically.
		WindowManager.LayoutParams lay = getWindow().getAttributes();
		lay.width = (int) MyApplication.getInstance().getWidthPixels();
        lay.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lay);
		// Touches outside the window do not dismiss the dialog.
		this.setCanceledOnTouchOutside(false);
		Button button_camer = (Button) findViewById(R.id.camer_utils);
		Button button_photo = (Button) findViewById(R.id.photo_utis);
		Button button_cancel = (Button) findViewById(R.id.cancel_utils);
		// The listener is attached only here in onCreate, so it has to be supplied through the
		// constructor before the dialog is first shown.
		button_camer.setOnClickListener(clickListener);
		button_photo.setOnClickListener(clickListener);
		button_cancel.setOnClickListener(clickListener);

	}

}
