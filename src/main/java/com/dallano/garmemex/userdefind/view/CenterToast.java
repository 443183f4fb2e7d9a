/*
 * Builds a short centred toast whose custom view shows a string resource, and keeps one shared
 * instance for the process. The caller still has to call show() on the toast it gets back.
 */
package com.dallano.garmemex.userdefind.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dallano.garmemex.R;

public class CenterToast extends Toast {
	

	static CenterToast instance;

	TextView messageView;

	public CenterToast(Context context, int resId) {

		super(context);
		setGravity(Gravity.CENTER, 0, 0);
		// 设置Toast居中显示，X轴、Y轴偏移0个单位

		String message = context.getResources().getString(resId);// 获取文本内容
		setDuration(Toast.LENGTH_SHORT);
		View viewMsg = LayoutInflater.from(context).inflate(
				R.layout.toast_layout, null);
		messageView = (TextView) viewMsg.findViewById(R.id.text);
		messageView.setText(message);
		setView(viewMsg);

	}

	/**
	 * Only the first call builds the toast, using the application context so the shared instance
	 * holds no activity. Later calls return that same toast with its first text, whatever resId
	 * they pass.
	 */
	public static CenterToast getInstance(Context context, int resId) {
		if (instance == null) {
			instance = new CenterToast(context.getApplicationContext(), resId);
		}
		return instance;
	}
}
