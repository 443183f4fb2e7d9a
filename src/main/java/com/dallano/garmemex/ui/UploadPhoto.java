/*
 * Lets the user get a photo either from the camera or from any app that returns an image, puts it
 * in the temp photo file from FileHelper, then opens MyPhotoUpload with the "type" extra that
 * onCreate copied from the launching intent. p() and q() start their activities with request codes
 * 1 and 2, and onActivityResult branches on those same codes. onCreate must read the extra and
 * inflate the layout before o() looks up and wires the views. The five RelativeLayouts forward to
 * navigateTo, and onResume refreshes the badge views that o() found.
 */
package com.dallano.garmemex.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallano.garmemex.R;
import com.dallano.garmemex.base.BaseActivity;
import com.dallano.garmemex.util.FileHelper;

import java.io.FileOutputStream;
import java.io.InputStream;

public class UploadPhoto extends BaseActivity implements View.OnClickListener{

	private Button backButton;
	
	private Button takePhotoButton;
	private Button choosePhotoButton;
	/**
	 * Set once in onCreate from the "type" extra and passed unchanged to MyPhotoUpload by both
	 * result branches; getExtras() must be non-null at launch or onCreate throws.
	 */
	private String uploadType;
    /**
     * Compares the storage state to MEDIA_MOUNTED only, so a read-only mount or missing card
     * returns false and p() shows the toast instead of launching the camera.
     */
    public static boolean n(){
    	String sd = Environment.getExternalStorageState();
    	return sd.equals(Environment.MEDIA_MOUNTED);
    }

	
	private TextView firthImageView;
	
	/**
	 * Must run after setContentView, since every findViewById here returns null otherwise; the
	 * fifth layout stays local because only its click listener is needed.
	 */
	private void o(){
		backButton=(Button) findViewById(R.id.tab_top_left_button);
		backButton.setVisibility(View.VISIBLE);
    	backButton.setBackgroundResource(R.drawable.return_button_item);
    	TextView textView=(TextView) findViewById(R.id.tab_title);
    	textView.setText(R.string.upload_dszx);
		takePhotoButton=(Button) findViewById(R.id.upload_peizhao);
		choosePhotoButton=(Button) findViewById(R.id.upload_xiangce);
		backButton.setOnClickListener(this);
		takePhotoButton.setOnClickListener(this);
		choosePhotoButton.setOnClickListener(this);
		
		firstLayout= (RelativeLayout) findViewById(R.id.relative_first);
		secondLayout=(RelativeLayout) findViewById(R.id.relative_sencode);
		thirdLayout=(RelativeLayout) findViewById(R.id.relative_third);
		fourthLayout=(RelativeLayout) findViewById(R.id.relative_four);
		RelativeLayout fivthLayout=(RelativeLayout) findViewById(R.id.relative_firth);
		titleText=(TextView) findViewById(R.id.sendcode_base_image_view_new);
		badgeView=(TextView) findViewById(R.id.third_base_image_view_new);
		firthImageView=(TextView) findViewById(R.id.firth_base_image_view_new);
		fivthLayout.setOnClickListener(this);
		firstLayout.setOnClickListener(this);
		secondLayout.setOnClickListener(this);
		thirdLayout.setOnClickListener(this);
		fourthLayout.setOnClickListener(this);

	}

    private void p(){
    	if (n()) {
			// EXTRA_OUTPUT makes the camera write straight into the temp file, so the
			// request-code-1 branch never reads the returned Intent's data.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(FileHelper.getTempPhotoFile()));
			startActivityForResult(intent, 1);
		}else {
			Toast.makeText(getApplicationContext(), "SD卡不存在，请检查", 0).show();
		}
    }
    
    private void q(){
    	Intent intent=new Intent(Intent.ACTION_GET_CONTENT);
    	intent.setType("image/*");
    	startActivityForResult(intent,2);
    }
    @Override
    protected void onActivityResult(final int requestCode,int resultCode,Intent data){
    	super.onActivityResult(requestCode,resultCode,data);
    	// Cancelled or failed results fall through silently, leaving the screen as it was.
    	if (resultCode==RESULT_OK) {
			switch (requestCode) {
			case 1:
				try {
					Intent intent = new Intent(UploadPhoto.this, MyPhotoUpload.class);
					intent.putExtra("type", uploadType);
					startActivity(intent);
					otherActivities.add(this);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "请重新选择照片", Toast.LENGTH_SHORT).show();
					
				}
				break;
			case 2:
				if(data!=null){
					InputStream inputStream=null;
					FileOutputStream fileOutputStream=null;
					try {
						// The picked image is copied into the same temp file the camera path
						// writes to, so both branches leave the photo in one place before
						// forwarding.
						Uri originalUri=data.getData();
						inputStream=getContentResolver().openInputStream(originalUri);
						
						fileOutputStream=new FileOutputStream(FileHelper.getTempPhotoFile());
						int n;
						byte[] buffer=new byte[1024];
						// Only the n bytes actually read are written, so the last short chunk is
						// not padded; a 2500-byte image is copied as 1024, 1024 and 452.
						while ((n=inputStream.read(buffer))!=-1) {
							fileOutputStream.write(buffer, 0, n);
						}
						fileOutputStream.flush();
						inputStream.close();
						fileOutputStream.close();
						
						Intent intent = new Intent(UploadPhoto.this, MyPhotoUpload.class);
						intent.putExtra("type", uploadType);
						startActivity(intent);
						otherActivities.add(this);
						overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(this, "请重新选择照片", Toast.LENGTH_SHORT).show();
					} finally {
						// Each close has its own try so a failure closing the input stream cannot
						// skip closing the output stream.
						try {
							if (inputStream!=null) inputStream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							if (fileOutputStream!=null) fileOutputStream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				break;
			default:
				
				break;
			}
		}
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_top_left_button:
			finish();
			break;
		case R.id.upload_peizhao:
			p();
			break;
		case R.id.upload_xiangce:
			q();
			break;
		 // The third layout maps to index 3 and the fourth to index 2, so the indices do not
		 // follow layout order.
		 case R.id.relative_first:
       	 navigateTo(0);
       	 break;
       case R.id.relative_sencode:
       	 navigateTo(1);
       	 break;
       case R.id.relative_third:
       	 navigateTo(3);
       	 break;
       case R.id.relative_four:
       	 navigateTo(2);
       	 break;
       case R.id.relative_firth:
       	 navigateTo(4);
       	 break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_photo);
		otherActivities.add(this);
		uploadType=this.getIntent().getExtras().getString("type");
		o();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume so badge counts changed while another screen was in front are shown
		// again.
		setBadgeVisibility(badgeView, titleText, app.getThirdTabBadge(), app.getSecondTabBadge(), firthImageView, app.getFifthTabBadge());
	}
}
