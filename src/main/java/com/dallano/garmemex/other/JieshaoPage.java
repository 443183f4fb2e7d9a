/*
 * Shows a fixed introduction text under a title bar whose left button closes the page through
 * FinishClickListener. onCreate paints the root layout white, registers the page in the inherited
 * secondaryActivities list, and binds four bottom tab rows to onClick. onClick first passes the
 * click to BaseActivity.onClick, then maps the tab ids to switchTab indices. No fifth tab row is
 * bound on this page, and onResume only calls super.
 */
package com.dallano.garmemex.other;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmemex.BaseActivity;
import com.garmemex.R;

public  class  JieshaoPage  extends  BaseActivity  implements  View.OnClickListener{
	
	private   Button       backButton ;             //返回前一个页面的按钮
	private   TextView     titleText ;              //标题文本
		
	@Override
	public  void  onClick(View v) {
		// Runs the base handling for every click before the tab dispatch below.
		super.onClick(v);
		switch(v.getId()) {

		case    R.id.relative_first:  
            switchTab(0) ;
            break ;

		case    R.id.relative_sencode:   
		    switchTab(1) ;
            break ;
	     // As on the other pages, the third row goes to index 3 and the fourth row to index 2.
	     case    R.id.relative_third:    
	    	 switchTab(3) ;
	   	      break ; 
	   	   case    R.id.relative_four:    
	   	         switchTab(2) ;
	   	         break ;
        
		}
		
	}
	
	@Override
	protected   void   onCreate(Bundle savedInstanceState)         //初始化事件
	{
		  super.onCreate(savedInstanceState);
		  this.setContentView(R.layout.jie_shao) ;
          // This local variable shares the class's name only within onCreate; it is the root
          // layout, painted white.
          RelativeLayout  JieshaoPage = (RelativeLayout)findViewById(R.id.jieshao_main) ;
		  JieshaoPage.setBackgroundColor(getResources().getColor(R.color.white));
			
		  secondaryActivities.add(this);	
		  backButton         =  (Button)findViewById(R.id.ctrl_left) ;
		  titleText          =  (TextView)findViewById(R.id.title_mid) ;
		  titleText.setText("单身在线介绍");
		  backButton.setOnClickListener(new   FinishClickListener(this)) ;
		

		  firstLayout = (RelativeLayout)findViewById(R.id.relative_first) ;
		  secondLayout = (RelativeLayout)findViewById(R.id.relative_sencode);
		  thirdLayout = (RelativeLayout)findViewById(R.id.relative_third);
		  fourthLayout = (RelativeLayout)findViewById(R.id.relative_four);
		  secondTabBadge       =   (TextView) findViewById(R.id.sendcode_base_image_view_new) ;
          thirdTabBadge    =   (TextView) findViewById(R.id.third_base_image_view_new);	
		  
		  firstLayout.setOnClickListener(this) ;
		  secondLayout.setOnClickListener(this);	  
		  thirdLayout.setOnClickListener(this);
		  fourthLayout.setOnClickListener(this);
		  
		  TextView  jieshaoText = (TextView)findViewById(R.id.jieshao_tishi_err);
		  // The intro text and the title are hard-coded strings, not resources.
		  jieshaoText.setText("“单身在线”是样例网络科技集团创新推出的在线交友免费产品，在线单身之间互动沟通完全免费。 单身在线——在线单身都在这儿！在线聊天，完全免费！");
   }

	@Override	
	protected void onResume() {
		super.onResume();
	}
}
