/*
 * Shows a local picture for confirmation before it is sent back to the caller. onCreate reads five
 * string extras and loads the full-size path into the ImageView. Tapping the button layout returns
 * the same five values under the same keys with result code 202, then finishes. The return button
 * finishes without setting a result.
 */
package com.dallano.garmemex.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dallano.garmemex.R;
import com.dallano.garmemex.base.BaseActivity;

import java.io.File;

public class ImagePreview extends BaseActivity implements View.OnClickListener{
	private Button returnButton;
	private ImageView previewImage;
	private LinearLayout buttonLayout;
	private String fileName;
	private String maxPath;
	private String minPath;
	private String cameraFileName;
	private String pathFile;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
		// Leaves without setResult, so the caller gets the default result.
		case R.id.pre_wjmi_return:
			this.finish();
			break;
		case R.id.button_ll:
			intent = new Intent(this.getApplicationContext(),ChatActivity.class);
			intent.putExtra("pathMax", maxPath);
			intent.putExtra("pathMin", minPath);
			intent.putExtra("fileName", fileName);
			// The key "camerFileName" must stay spelled as in onCreate and in the caller, or the
			// value is lost.
			intent.putExtra("camerFileName", cameraFileName);
			intent.putExtra("pathFile", pathFile);
			// Passes the values back unchanged; the ChatActivity class in the intent only names a
			// target, and setResult does not start it.
			setResult(202, intent);
			this.finish();
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.image_preview);
		
		// The launching intent must carry extras, because getExtras() is dereferenced for each of
		// the five values.
		fileName = this.getIntent().getExtras().getString("fileName");
		maxPath = this.getIntent().getExtras().getString("pathMax");
		minPath = this.getIntent().getExtras().getString("pathMin");
		cameraFileName = this.getIntent().getExtras().getString("camerFileName");
		pathFile = this.getIntent().getExtras().getString("pathFile");
		
		returnButton = (Button) this.findViewById(R.id.pre_wjmi_return);
		returnButton.setOnClickListener(this);
		
		previewImage = (ImageView) this.findViewById(R.id.pre_imageview_content);
		// The full-size path is shown as a file URI; the small path is only passed back.
		previewImage.setImageURI(Uri.fromFile(new File(maxPath)));
		
		buttonLayout = (LinearLayout) this.findViewById(R.id.button_ll);
		buttonLayout.setOnClickListener(this);
	}
}
