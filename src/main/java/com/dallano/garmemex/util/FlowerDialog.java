/*
 * Dialog that inflates issiner_dialog in its constructor, so its views exist before show() and the
 * text setters work at once. It closes on a touch outside. Its width is 95% of the screen, e.g.
 * 1080 gives 1026, and its height wraps the content.
 */
package com.dallano.garmemex.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dallano.garmemex.R;
import com.garmemex.MyApplication;

public class FlowerDialog extends Dialog {

	/**
	 * These are package-private, so classes in this package can reach the buttons directly, e.g.
	 * to set click listeners.
	 */
	Button okButton;
	Button cancelButton;
	private TextView titleView;
	private TextView contentView;
	private TextView secondContentView;
	Context context;

	public FlowerDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initViews();
	};

	private void initViews() {
		final LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.issiner_dialog, null);
		setContentView(view);
		setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = (int) (MyApplication.getInstance().getWidthPixels() * 0.95);
		getWindow().setAttributes(params);
		
		titleView = (TextView) view.findViewById(R.id.flower_title);
		contentView = (TextView)view.findViewById(R.id.imager_vew);
		secondContentView = (TextView)view.findViewById(R.id.sencode_imager_vew);
		okButton = (Button) view.findViewById(R.id.dialog_button_ok);
		cancelButton = (Button) view.findViewById(R.id.dialog_button_cancel);

	}
	public void showTitle(String tex) {
		if(titleView!=null)
		titleView.setText(tex);
	}
	
	public void showContent(String text)
	{
		if(titleView!=null)
			contentView.setText(text);
			
		
	}
}
