/*
 * Click handler for an info dialog. It launches GetAuthorActivity in a new task, building the
 * intent from the shared BaseActivity.appContext, and then dismisses the dialog it was given.
 */
package com.garmemex;

import android.content.Intent;
import android.view.View;

import com.dallano.garmemex.issincere.GetAuthorActivity;
import com.dallano.garmemex.util.InfoDialog;

class CommentOkListener implements View.OnClickListener {
	final BaseActivity activity;
	private final InfoDialog dialog;
	CommentOkListener(BaseActivity activity, InfoDialog dialog) {
		this.activity = activity;
		this.dialog=dialog;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(BaseActivity.appContext,GetAuthorActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        dialog.dismiss();
	}

}
