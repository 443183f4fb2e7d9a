/*
 * Handles a long-press menu item by sending a delete request for the friend at the stored
 * position, using deleteFriendListAction and deleteChatterUrl with the friend's uid as the sid
 * parameter.
 */
package com.dallano.garmemex.chatfriendmember;

import android.view.View;

import com.dallano.garmemex.bean.ProfileExtra;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.util.ApiConstants;

import java.util.HashMap;
import java.util.Map;

class SendGreetingListener implements View.OnClickListener {
    final ListFriendView view;
    private final int position;

    SendGreetingListener(ListFriendView view, int position) {
        this.view = view;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // An out-of-range position only closes the menu and clears menuBusy; no request goes out.
        if (position >= view.friendList.size()) {
            view.longPressDialog.dismiss();
            view.menuBusy = false;
        } else {
            Map params = new HashMap();
            params.put("sid", ((ProfileExtra) view.friendList.get(position)).getUid());
            // The friend object and the list view are passed with the request.
            RequestManager.getInstance().sendRequest(view.chatList.getApplicationContext(), true, params,
                    view.friendList.get(position), ApiConstants.deleteFriendListAction,
                    ApiConstants.deleteChatterUrl, view, true);
            // The menu closes as soon as sendRequest returns; menuBusy is not cleared on this
            // path.
            view.longPressDialog.dismiss();
        }
    }
}
