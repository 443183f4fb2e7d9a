/*
 * Activity that shows the test_activity layout and keeps its ll_test LinearLayout in testLayout.
 */
package com.dallano.garmemex.testcase;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dallano.garmemex.R;
import com.dallano.garmemex.base.BaseActivity;

public class TestActivity extends BaseActivity{
	private LinearLayout testLayout;
	private static int defaultCount = 100; 
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The content view must be set before findViewById, or the lookup finds nothing and
		// testLayout stays null.
		setContentView(R.layout.test_activity);
		testLayout = (LinearLayout)findViewById(R.id.ll_test);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		RelativeLayout rl = new RelativeLayout(this);
	}

}
