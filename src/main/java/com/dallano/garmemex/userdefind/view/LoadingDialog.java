package com.dallano.garmemex.userdefind.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one "please wait" dialog screens show while a request runs. show() replaces any dialog
 * still open; dismiss() and isShowing() act on the current one.
 */
public class LoadingDialog {

	private static ProgressDialog dialog;

	public static void show(Context context) {
		dismiss();
		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中，请稍候...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public static void dismiss() {
		if (dialog != null) {
			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			dialog = null;
		}
	}

	public static boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}
}
