/*
 * Handles long presses on the notification list by asking the activity to confirm deleting the
 * pressed entry.
 */
package com.dallano.garmemex.myzone;

import android.view.View;
import android.widget.AdapterView;

import com.dallano.garmemex.model.UserDetail;
import com.dallano.garmemex.userdefind.view.XListViewFooter;

class NotificationItemLongClickListener implements
		AdapterView.OnItemLongClickListener {

	private final MyNotificationActivity activity;
	
	NotificationItemLongClickListener(MyNotificationActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position,
			long id) {
		// A press on the footer row returns before the position is used to index notifications.
		if (view instanceof XListViewFooter) {
			return false;
		}
		 UserDetail user = activity.notifications.get(position);
		 // The id passed to confirmDelete is read from the entry's workCompany value.
		 String notificationId = user.getWorkCompany();
		 activity.confirmDelete(position, notificationId);
		// Returning false reports the long press as not consumed, even after confirmDelete was
		// called.
		return false;
	}

}
