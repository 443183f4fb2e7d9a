/*
 * Shows the "about" screen and handles its clicks. onCreate shows the installed version name and
 * wires the header back button, a customer-call row, an update-check row, an introduction row and
 * five bottom tab rows to one onClick, which dispatches by view id. The call row opens a confirm
 * dialog: DialCallListener handles the positive button and CancelClickListener the negative one.
 * Tab rows go to the inherited switchTab, and the update row goes to the UpdateManager singleton.
 * The tab badges are refreshed through updateHeaderViews in both onCreate and onResume, and
 * onPause/onResume report to Baidu StatService in pairs.
 */
package com.dallano.garmemex.other;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.garmemex.BaseActivity;
import com.garmemex.R;
import com.garmemex.UpdateManager;

public   class AboutActivity extends BaseActivity implements View.OnClickListener{
	private TextView aboutPageText;
	private Button   backButton;
	private RelativeLayout notificationLayout;
	/**
	 * Package-private so that DialCallListener can read its text when the call is confirmed; it is
	 * assigned in onCreate.
	 */
	TextView      telPhone    ;                   
	
	private TextView        firthBaseText;  
	//手机拨号进行客户服务
    public void showCallDialog() {
        // This string is only shown in the dialog. The number actually dialed is read from
        // telPhone's text in DialCallListener, so editing this string does not change what gets
        // called.
        String str = "单身在线客服电话：\n\n    4000000000" ;
        new AlertDialog.Builder(this).setMessage(str)
                .setPositiveButton(getText(R.string.call_true),
                        new DialCallListener(this))
                .setNegativeButton(getText(R.string.falses),
                        new CancelClickListener(this)).create().show();
    }
    
    @Override
    public  void  onClick(View v) {
		// Tab ids map to switchTab indices by id, not by screen order: relative_third goes to 3,
		// relative_four to 2 and relative_firth to 4.
		switch(v.getId()) {
		case R.id.notification_listview:         
			showCallDialog() ;
			break;// 返回按钮事件
			
        case  R.id.tab_top_left_button:
			finishSecondaryActivities();
			break;
		case     R.id.update_version:            //检测版本更新
			// Passes this activity as the context to the UpdateManager singleton, which then runs
			// its own update check.
			UpdateManager.getInstance(this).checkUpdate(this) ;
			break ;

        case  R.id.relative_first:
        	switchTab(0) ;
        	break ;
        	
        case  R.id.relative_sencode:
        	switchTab(1) ;
        	break ;
        	
        case  R.id.relative_third :
        	switchTab(3) ;
        	break ;
        	
        case   R.id.relative_four:
        	switchTab(2) ;
        	break ;
        	
        case    R.id.relative_firth:
        	switchTab(4) ;
        	break ;
        case    R.id.my_card_cn:
        	startActivity(new Intent(this, JieshaoPage.class));
        	break ;
		}
	}
     //界面初始化事件
	  @Override
	  protected   void  onCreate(Bundle savedInstanceState) {
	  	 super.onCreate(savedInstanceState);
	  	 setContentView(R.layout.about_page) ;
	  	 // Registers this page in the inherited secondaryActivities list; the back button case
	  	 // calls finishSecondaryActivities rather than finish.
	  	 secondaryActivities.add(this);
	  	 
	 	 TextView versionText = (TextView)findViewById(R.id.version_ids);
	
		 backButton  = (Button)findViewById(R.id.tab_top_left_button) ;   //点击返回 
		 backButton.setBackgroundResource(R.drawable.return_button_item); 
		 backButton.setVisibility(View.VISIBLE) ;
		 TextView     topTitle  = (TextView )findViewById(R.id.tab_title);
		 backButton.setOnClickListener(this);
		 
	     topTitle.setText(R.string.my_card_guanyu) ;
		 notificationLayout    =   (RelativeLayout)findViewById(R.id.on_notification_listview) ;
		 RelativeLayout  my_tel_number=(RelativeLayout)findViewById(R.id.notification_listview) ;
		 my_tel_number.setOnClickListener(this);
		 
		 firstLayout  =   (RelativeLayout)findViewById(R.id.relative_first);
		 secondLayout =   (RelativeLayout)findViewById(R.id.relative_sencode);
		 thirdLayout  =   (RelativeLayout)findViewById(R.id.relative_third);
		 fourthLayout =   (RelativeLayout)findViewById(R.id.relative_four);	
	     secondTabBadge       =   (TextView) findViewById(R.id.sendcode_base_image_view_new) ; 
			
        thirdTabBadge    =   (TextView) findViewById(R.id.third_base_image_view_new);
		firstLayout.setOnClickListener(this) ;
		secondLayout.setOnClickListener(this);
		thirdLayout.setOnClickListener(this);
		fourthLayout.setOnClickListener(this);
		 
		 RelativeLayout  firthLayout =   (RelativeLayout)findViewById(R.id.relative_firth);
	     firthBaseText       =   (TextView) findViewById(R.id.firth_base_image_view_new) ;
		 firthLayout.setOnClickListener(this);	
		 // Badge state comes from the app's lock flag and new-chat-friend value. onResume repeats
		 // this call so that changes made while the page was paused show up.
		 updateHeaderViews(thirdTabBadge, secondTabBadge , app.isLocked() , app.getNewChatFriend(), firthBaseText, this.getCurrentTab());
		 	
		 telPhone        = (TextView) findViewById(R.id.tel_phone);
		 RelativeLayout  mycardCn   =   (RelativeLayout)findViewById(R.id.my_card_cn) ;
		 mycardCn.setOnClickListener(this);
	  	 //获取版本号的过程
         aboutPageText = (TextView) findViewById(R.id.about_page);          
         // The string resource is only the fallback. It is replaced by the package's versionName,
         // and if the lookup throws NameNotFoundException the resource value stays on screen.
         String versionName = getString(R.string.version);
         try {
             versionName = getPackageManager().getPackageInfo(
                     getPackageName(), 0).versionName;
          } catch (PackageManager.NameNotFoundException e) {
              e.printStackTrace();
           }
         versionText.setText(versionName);
		 RelativeLayout    versionUpdateButton = (RelativeLayout )findViewById(R.id.update_version);
		 versionUpdateButton.setOnClickListener(this);
		 RelativeLayout    currentBottomTab    = (RelativeLayout )findViewById(R.id.about_id) ;
		 currentBottomTab.setBackgroundColor(getResources().getColor(R.color.white));			 

	}
	  @Override
	  protected void onPause() {
		  super.onPause();
		  // Must stay paired with StatService.onResume in onResume.
		  StatService.onPause(this);
	  }
	
	  @Override
	   protected void onResume() {
		   super.onResume();
		   StatService.onResume(this);
		   updateHeaderViews(thirdTabBadge, secondTabBadge , app.isLocked() , app.getNewChatFriend(), firthBaseText, this.getCurrentTab());
	   }
}
