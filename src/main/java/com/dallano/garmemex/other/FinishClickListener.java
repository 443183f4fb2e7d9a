/*
 * Click listener that finishes the JieshaoPage it was constructed with; that page uses it for its
 * back button.
 */
package com.dallano.garmemex.other;

import android.view.View;

class  FinishClickListener  implements    View.OnClickListener{

	final   JieshaoPage    page;
	FinishClickListener(  JieshaoPage   page)
	{
		this.page = page ;
	}
	@Override
	public void onClick(View v) {
		page.finish();	
	}

}
