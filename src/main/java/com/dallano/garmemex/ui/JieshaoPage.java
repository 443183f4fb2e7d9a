/*
 * Intro screen with a title-bar back button, fixed intro text and four clickable rows. Each row
 * calls navigateTo with an index, and the activity adds itself to subActivityList when created.
 */
package com.dallano.garmemex.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallano.garmemex.R;
import com.dallano.garmemex.base.BaseActivity;

/**
 * 介绍界面
 */
public class JieshaoPage extends BaseActivity implements View.OnClickListener{

	private Button button;
	private TextView title;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.jie_shao);
		RelativeLayout rl =(RelativeLayout) this.findViewById(R.id.jieshao_main);
		rl.setBackgroundColor(this.getResources().getColor(R.color.white)); 
		// Registers with subActivityList, so code that walks that list can also reach this screen.
		subActivityList.add(this);
		button = (Button) this.findViewById(R.id.ctrl_left);
		title = (TextView) this.findViewById(R.id.title_mid);
		title.setText("单身在线介绍");
		// The back button only finishes this screen.
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		
		// These layout fields are assigned here, and the four row layouts get this activity as
		// their click listener.
		firstLayout = (RelativeLayout)this.findViewById(R.id.relative_first);
		secondLayout = (RelativeLayout)this.findViewById(R.id.relative_sencode);
		thirdLayout = (RelativeLayout)this.findViewById(R.id.relative_third);
		fourthLayout = (RelativeLayout)this.findViewById(R.id.relative_four);
		
		titleText = (TextView)this.findViewById(R.id.sendcode_base_image_view_new);
		badgeView = (TextView)this.findViewById(R.id.third_base_image_view_new);
		
		firstLayout.setOnClickListener(this);
		secondLayout.setOnClickListener(this);
		thirdLayout.setOnClickListener(this);
		fourthLayout.setOnClickListener(this);
		
		TextView jieshaoText = (TextView) this.findViewById(R.id.jieshao_tishi_err);
		// The intro text is fixed in code, not read from resources.
		jieshaoText.setText("“单身在线”是示例集团创新推出的在线交友免费产品，在线单身之间互动沟通完全免费。 单身在线——在线单身都在这儿！在线聊天，完全免费！");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The row order does not match the index order: the third row passes 3 and the fourth
		// passes 2.
		switch (v.getId()) {
		case R.id.relative_first:
			this.navigateTo(0);
			break;
		case R.id.relative_sencode:
			this.navigateTo(1);
			break;
			case R.id.relative_third:
			this.navigateTo(3);
			break;
		case R.id.relative_four:
			this.navigateTo(2);
			break;
		}
		
	}
	
	/**
	 * Only delegates to the superclass; nothing is refreshed when the screen resumes.
	 */
	protected void onResume()
	{
		super.onResume();
	}
	
}
