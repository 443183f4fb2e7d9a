/*
 * Shows a full-size image from the file path in the pathMax extra and lets the user go back or
 * confirm. Confirming returns result code 202 with the same five extras the screen was started
 * with, handing the caller its paths and names unchanged. The back button finishes without calling
 * setResult, which leaves the default cancelled result. onCreate needs the launching intent to
 * carry extras, and pathMax must be non-null because it is wrapped in a File.
 */
package com.dallano.garmemex.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garmemex.BaseActivity;
import com.garmemex.R;

import java.io.File;

public class ImagePreview extends BaseActivity implements View.OnClickListener{

	
	private Button returnButton;
	private ImageView contentView;
	private String pathFile;
	private String fileName;
	private String maxPath;
	private String minPath;
	private String cameraFileName;
	private LinearLayout buttonLayout;
	
	@Override
	public void onClick(View v) {
		// BaseActivity's own click handling runs first for every clicked view.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.pre_wjmi_return:
			finish();
			break;
		case R.id.button_ll:
			Intent intent = new Intent(getApplicationContext(),ChatActivity.class);
			intent.putExtra("pathMax", maxPath);
			intent.putExtra("pathMin", minPath);
			intent.putExtra("fileName", fileName);
			intent.putExtra("camerFileName", cameraFileName);
			intent.putExtra("pathFile", pathFile);
			setResult(202, intent);
			finish();
			break;
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.image_preview);
		fileName = this.getIntent().getExtras().getString("fileName");
		maxPath = this.getIntent().getExtras().getString("pathMax");
		minPath = this.getIntent().getExtras().getString("pathMin");
		cameraFileName = this.getIntent().getExtras().getString("camerFileName");
		pathFile = this.getIntent().getExtras().getString("pathFile");
		returnButton = (Button) findViewById(R.id.pre_wjmi_return);
		returnButton.setOnClickListener(this);
		
		 contentView = (ImageView)findViewById(R.id.pre_imageview_content);
		 contentView.setImageURI(Uri.fromFile(new File(maxPath)));
		 buttonLayout = (LinearLayout) findViewById(R.id.button_ll);
		 buttonLayout.setOnClickListener(this);
	}

}
