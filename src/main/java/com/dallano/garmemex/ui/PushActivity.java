/*
 * Redirects and closes at once: it dismisses the shared image preview popup if shown, records a
 * stats event, sets pull_member to false, posts CloseEvent and PageIndex on EventBus, then opens
 * tab 4 and finishes.
 */
package com.dallano.garmemex.ui;

import android.os.Bundle;

import com.baidu.mobstat.StatService;
import com.dallano.garmemex.base.BaseActivity;
import com.dallano.garmemex.event.CloseEvent;
import com.dallano.garmemex.event.PageIndex;
import com.dallano.garmemex.util.PrefsManager;

import de.greenrobot.event.EventBus;

public class PushActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		try{
		 if(ImagePreviewPopup.getInstance().isShowing()){
			 ImagePreviewPopup.getInstance().dismiss();
		 }
		}catch(Exception e){}
		StatService.onEvent(this, "click_member", "pass", 1);
		PrefsManager.open("userinformation").putBoolean("pull_member", false);
		EventBus.getDefault().post(new CloseEvent("1"));
		EventBus.getDefault().post(new PageIndex(1));
		navigateTo(4);
		finish();
	}

}
