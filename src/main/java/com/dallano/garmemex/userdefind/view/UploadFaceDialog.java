/*
 * Dialog-styled activity that reuses the photo-source layout, but returns the tapped button's id
 * to its caller instead of acting on the choice. Any tap sets result code 200 with a "btnId" extra
 * and finishes, so the starting activity sees the choice only through onActivityResult with code
 * 200, not RESULT_OK.
 */
package com.dallano.garmemex.userdefind.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.dallano.garmemex.R;
import com.garmemex.MyApplication;

public class UploadFaceDialog extends Activity implements View.OnClickListener {

	private void initViews() {
		Button btn1 = (Button) findViewById(R.id.camer_utils);
		Button btn2 = (Button) findViewById(R.id.photo_utis);
		Button btn3 = (Button) findViewById(R.id.cancel_utils);

		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Width comes from the widthPixels value held by MyApplication, cast to int.
		params.width = (int)MyApplication.getInstance().widthPixels;
		getWindow().setAttributes(params);

	}

	@Override
	public void onClick(View v) {
		// A click from an unlisted view still returns 200, but with no "btnId" extra.
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.photo_utis:
			intent.putExtra("btnId", R.id.photo_utis);
			break;
		case R.id.camer_utils:
			intent.putExtra("btnId", R.id.camer_utils);
			break;
		case R.id.cancel_utils:
			intent.putExtra("btnId", R.id.cancel_utils);
			break;
		default:
			break;
		}
		setResult(200, intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.up_loadphoto_utils);
		
		initViews();
	}

}
