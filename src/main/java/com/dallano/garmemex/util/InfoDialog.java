/*
 * Dialog built in the constructor from the issiner_dialog layout. It is sized to 95% of the
 * application's screen width with wrapped height, and a touch outside closes it. The constructor
 * stores the context before initViews, which inflates with it, and setTitle and setContent then
 * fill the title and first content text views.
 */
package com.dallano.garmemex.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.garmemex.MyApplication;
import com.garmemex.R;

public class InfoDialog extends Dialog {
	
	public InfoDialog(Context context,
			int theme) {
		super(context, theme);
		this.context=context;
		// Must run after the context field is set, because the inflater is built from that
		// context.
		initViews();
	}
	
	
	Context context;
	
	private TextView titleView,contentView,secondContentView;;
	
	Button okButton;
	
	Button cancelButton;
	
	private void initViews(){
		LayoutInflater inflater = LayoutInflater.from(this.context);
		View layout = inflater.inflate(R.layout.issiner_dialog, null);
		this.setContentView(layout);
		this.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams lp=this.getWindow().getAttributes();
		lp.height =WindowManager.LayoutParams.WRAP_CONTENT;
		// For a 1000-pixel width, 1000*0.95 = 950.0, cast to 950.
		lp.width=(int) (MyApplication.getInstance().getWidthPixels()*0.95);
		this.getWindow().setAttributes(lp);

		titleView = (TextView) layout.findViewById(R.id.flower_title);
		
		contentView = (TextView) layout.findViewById(R.id.imager_vew);
		
		secondContentView=(TextView) layout.findViewById(R.id.sencode_imager_vew);
		
		okButton = (Button) layout.findViewById(R.id.dialog_button_ok);
		cancelButton = (Button) layout.findViewById(R.id.dialog_button_cancel);
	}
	
	public void setTitle(String title){
		if(titleView!=null)
				titleView.setText(title);
	}
	
	public void setContent(String content){
		if(titleView!=null)
			contentView.setText(content);
	}

}
