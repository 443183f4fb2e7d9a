/*
 * Runs the step of registration where the user supplies a photo, either by taking one with the
 * camera or by picking one from the gallery. Either way the image ends up in the temp photo file
 * from FileHelper, and RegistFour is opened next. The shared app flags (face checked, VIP flag,
 * uploading) decide what happens on the way out. The return button and the back key either finish
 * only this screen, or switch to tab 0 and finish every tertiary activity. Both flags are saved
 * and restored across recreation.
 */
package com.garmemex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.dallano.garmemex.preferences.NamedPrefs;
import com.dallano.garmemex.util.FileHelper;

import java.io.FileOutputStream;
import java.io.InputStream;

public class RegisterThird extends BaseActivity implements View.OnClickListener{

	private Button peizhaoButton;
	private Button xiangceButton;
	private Button returnButton;
	/**
	 * The streams are fields so that onActivityResult can close them, both in the no-data branch
	 * and in its finally block.
	 */
	private InputStream is;
	private FileOutputStream fos;
	
	/**
	 * sdcard是否存在?
	 */
	public static boolean isSdcardMounted(){
		// Only MEDIA_MOUNTED counts; a read-only mount or a missing card returns false.
		String status = Environment.getExternalStorageState();
		  if (status.equals(Environment.MEDIA_MOUNTED)){
			   return true;
			  }
		  else
		   return false;
	 }
	
	private void initViews(){
	      returnButton = (Button)findViewById(R.id.third_register_return);
		  peizhaoButton = (Button)findViewById(R.id.register_peizhao);
		  xiangceButton = (Button)findViewById(R.id.register_xiangce);
		  returnButton.setOnClickListener(this);
		  peizhaoButton.setOnClickListener(this);
		  xiangceButton.setOnClickListener(this);
	}

	
	private void takePhoto(){
		if(isSdcardMounted()){
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the image straight into the temp file, so case 1 of
			// onActivityResult never reads the returned data.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FileHelper.getTempPhotoFile()));
			// Request code 1 is matched by case 1 in onActivityResult; pickPhoto uses 2.
			startActivityForResult(intent, 1);
		}
		else{
			Toast.makeText(getApplicationContext(), getString(R.string.sdcard_not_exists), Toast.LENGTH_SHORT).show();
		}
	}
	
	
	private void pickPhoto() {
		
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled or failed result does nothing here; onResume re-enables the buttons.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				try{
					Intent intent = new Intent(RegisterThird.this,RegistFour.class);
					// When the face-check flag is set, it is cleared and the third step is marked
					// registered before moving on.
					if(app.isFaceChecked()){
						app.setFaceChecked(false);
						app.setThirdRegistered(true);
					}
					
					startActivity(intent);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);	
				}catch(OutOfMemoryError e){
					e.printStackTrace();
					Toast.makeText(RegisterThird.this, getString(R.string.rechoose_pic), 0).show();
				}catch(Exception e){
					e.printStackTrace();
					Toast.makeText(RegisterThird.this, getString(R.string.rechoose_pic), 0).show();
				}
				
				break;
			case 2:
				// The gallery returned no data, so any streams left open from an earlier copy are
				// closed and nothing else happens.
				if (data == null) {
					try{
						if(is!=null){
							is.close();
						}
						if(fos!=null){
							fos.close();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					return;
				}
				try{
					Uri uri = data.getData();
					
					is=getContentResolver().openInputStream(uri); 
					fos=new FileOutputStream(FileHelper.getTempPhotoFile()); 
					// The copy runs in 1024-byte chunks until read returns -1; a 2500-byte image
					// is written as 1024, 1024 and 452 bytes.
					byte[] buffer = new byte[1024]; 
					int length = 0; 
					while((length = is.read(buffer))!=-1) { 
					fos.write(buffer, 0, length); 
					} 
					fos.flush(); 
					
					if(app.isFaceChecked()){
						app.setFaceChecked(false);
						app.setThirdRegistered(true);
					}
					Intent intent = new Intent(RegisterThird.this,RegistFour.class);
					startActivity(intent);
					// The gallery path adds this activity to tertiaryActivities again, so
					// finishTertiaryActivities can close it.
					tertiaryActivities.add(RegisterThird.this);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}catch(Exception e){
					
					e.printStackTrace();
					Toast.makeText(RegisterThird.this, getString(R.string.rechoose_pic), 0).show();
				}finally{
					// Both streams are closed whether the copy succeeded or threw.
					try{
					if(is!=null){
						is.close();
					}
					if(fos!=null){
						fos.close();
					}
					}catch(Exception e){
						e.printStackTrace();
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
		
		final int id = v.getId();
		switch(id){
		case R.id.third_register_return:
			// In VIP mode the whole tertiary stack is closed and the view returns to tab 0.
			// Otherwise only this screen finishes. Both flags end up false either way.
			if(app.isVipFlag()){
				app.setVipFlag(false);
				RegisterThird.this.switchTab(0);
				app.setFaceChecked(false);
				finishTertiaryActivities();
			}
			else{
				app.setVipFlag(false);
				app.setFaceChecked(false);
				finish();
			}
			break;
		case R.id.register_peizhao:
			// The mount state is read once. When nothing is mounted, takePhoto only shows a toast,
			// so the uploading flag and the button lock are skipped.
			boolean mounted = isSdcardMounted();
			if(mounted){
				app.setUploading(true);
			}
			this.takePhoto();
			if(mounted){
				peizhaoButton.setClickable(false);
			}
			break;
		case R.id.register_xiangce:
			app.setUploading(true);
		    this.pickPhoto();
			// The button is disabled to stop a second launch while the picker is open; onResume
			// re-enables it.
			xiangceButton.setClickable(false);
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_third_main);
		// On recreation the flags come back from the bundle. On a fresh start, older secondary and
		// tertiary screens are finished before this one is added to the list, so it does not
		// finish itself.
		if(savedInstanceState!=null){
			app.setFaceChecked(savedInstanceState.getBoolean("isRegisterSeconde"));
			app.setVipFlag(savedInstanceState.getBoolean("isRegistPhoto"));
		    StatService.onEvent(this, "register_photo_crash", "pass", 1);
		}
		else{
			BaseActivity.finishSecondaryActivities();
			BaseActivity.finishTertiaryActivities();
		}
		NamedPrefs nps = NamedPrefs.getInstance("userinformation");
		nps.putBoolean("memory",true);
		tertiaryActivities.add(RegisterThird.this);
		resetTimerAndNotification();
		initViews();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The back key repeats the return button's logic and returns true, so the default back
	    // handling never runs.
	    if(keyCode == KeyEvent.KEYCODE_BACK){
	    	if(app.isVipFlag()){
	    		app.setVipFlag(false);
	    		app.setFaceChecked(false);
				RegisterThird.this.switchTab(0);
				finishTertiaryActivities();
	    	}
	    	else{
	    		app.setFaceChecked(false);
				app.setVipFlag(false);
				finish();
	    	}
			return true;
	    }
	    else{
	    	return super.onKeyDown(keyCode, event);
	    }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Reads the same keys that onSaveInstanceState writes.
		app.setFaceChecked(savedInstanceState.getBoolean("isRegisterSeconde"));
		app.setVipFlag(savedInstanceState.getBoolean("isRegistPhoto"));
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		LinearLayout root = (LinearLayout)findViewById(R.id.register_third);
		root.setBackgroundColor(getResources().getColor(R.color.white));
		if(peizhaoButton!=null){
			peizhaoButton.setClickable(true);
		}
		if(xiangceButton!=null){
			xiangceButton.setClickable(true);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("isRegisterSeconde", app.isFaceChecked());
		outState.putBoolean("isRegistPhoto", app.isVipFlag());
		super.onSaveInstanceState(outState);
	}
	
}
