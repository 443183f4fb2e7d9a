/*
 * Shows the activity's header layout only while both the adapter and the notifications list are
 * empty, and checks again each time the adapter reports a data change.
 */
package com.dallano.garmemex.myzone;

import android.database.DataSetObserver;
import android.view.View;

//在通知为空时，显示
class NotificationEmptyObserver extends DataSetObserver {

	private final MyNotificationActivity activity;

	NotificationEmptyObserver(MyNotificationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onChanged() {
		super.onChanged();
		// 空了,啥也没有咯
		if (activity.notificationAdapter.isEmpty()
				&& activity.notifications.size() == 0) {
			activity.headerLayout.setVisibility(View.VISIBLE);
		} else {
			activity.headerLayout.setVisibility(View.GONE);
		}

	}
}
