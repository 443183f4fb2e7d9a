/*
 * An Activity shown as a full-width, content-height sheet with three buttons: one forwards the
 * incoming "malili" extra to SecondBlackUtils, one returns result code 201, one just closes. It
 * also closes on any pause and when a sticky EventBus TextValue with text "1" arrives; onCreate
 * registers for that event and onDestroy clears it and unregisters.
 */
package com.dallano.garmemex.userdefind.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dallano.garmemex.R;
import com.dallano.garmemex.bean.value.TextValue;
import com.dallano.garmemex.chat.ChatActivity;

import de.greenrobot.event.EventBus;

public class FirstBlackUtils extends Activity implements View.OnClickListener{
	private Button cameraButton,photoButton,cancelButton;
    private String extraValue;
	private void initViews(){
		cameraButton = (Button) findViewById(R.id.camer_utils);
		photoButton = (Button) findViewById(R.id.photo_utis);
		cancelButton = (Button) findViewById(R.id.cancel_utils);

		cameraButton.setOnClickListener(this);
		photoButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		this.getWindow().setAttributes(params);
		TextView textView = (TextView) findViewById(R.id.text_title);
		textView.setVisibility(View.GONE);
	}
	/**
	 * Invoked by EventBus for TextValue events; because registration is sticky, a "1" posted
	 * before this activity opened closes it right after onCreate registers.
	 */
	public void closeActivity( TextValue event ){
		if( !TextUtils.isEmpty( event.getText() )&&"1".equals( event.getText() )){
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.camer_utils:
			Intent intent = new Intent( getApplicationContext(),SecondBlackUtils.class );
			intent.putExtra("malili",extraValue );
			startActivity( intent );
			finish();
			break;
		case R.id.photo_utis:
			setResult( 201, new Intent( getApplicationContext(),ChatActivity.class ) );
			finish();
			break;
		case R.id.cancel_utils:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_black_utils);
		EventBus.getDefault().registerSticky(this, "closeActivity",
				TextValue.class);
		// The starting intent must carry extras; getExtras returns null otherwise and this line
		// throws.
		extraValue = getIntent().getExtras().getString( "malili");
		initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on pause means leaving the screen, even briefly, ends the activity instead of
		// keeping it in the back stack.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the sticky TextValue keeps a stale "1" from closing the next instance as soon
		// as it registers.
		EventBus.getDefault().removeStickyEvent(TextValue.class);
		EventBus.getDefault().unregister(this);
	}
}
