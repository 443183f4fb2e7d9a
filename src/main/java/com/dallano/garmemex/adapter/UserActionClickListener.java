/*
 * Decides what a tap on a user row opens, reading the row's FriendInfo together with the adapter's
 * app state, activity, user list and friend list view.
 */
package com.dallano.garmemex.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.garmemex.R;
import com.dallano.garmemex.model.FriendInfo;
import com.dallano.garmemex.chat.ChatActivity;
import com.dallano.garmemex.util.RegionHelper;

/**
 * Handles a tap on a user row. Blacklisted members (isChat "3") open the blacklist view; everyone
 * else opens chat.
 */
class UserActionClickListener implements View.OnClickListener {
    final UserListAdapter adapter;
    private final FriendInfo item;
    private final int position;

    UserActionClickListener(UserListAdapter adapter, FriendInfo item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    public void onClick(View view) {
        // The blacklist view gets a display-ready profile: 岁 appended to the age, place and
        // vocation joined with "  |  职业:", and flags from isSincere "1", status 1 and isBlack 1.
        if ("3".equals(item.getIsChat())) {
            adapter.friendListView.getChatFriendList().openBlackMember(item.getNickname(), "1".equals(item.getIsSincere()), item.getAge() + "岁", item.getEducation(),
                    item.getPlace() + "  |  " + "职业:" + item.getVocation(), item.getFace160(), item.getUid(), adapter.app.isLocked(), adapter.app.getNewChatFriend(),
                    (item.getStatus() == 1), (item.getIsBlack() == 1), 0,item.getHeight(),item.getSex());
        } else {
            // Nothing happens when offline or when the uid is null or empty; the uid is read from
            // the adapter's list at position, not from item.
            if (RegionHelper.isNetworkConnected(adapter.activity)) {
                if (!"".equals(adapter.users.get(position).getUid()) && adapter.users.get(position).getUid() != null) {
                    // The app's sex "0" maps to 女 and any other value to 男. A target with the same
                    // sex gets a toast instead of a chat, so chat opens only across sexes.
                    String sex = "0".equals(adapter.app.getSex()) ? "女" : "男";
                    if (sex.equals(item.getSex())) {
                        Toast.makeText(adapter.activity, R.string.sex_tishi, Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(adapter.activity, ChatActivity.class);
                        intent.putExtra("uid", adapter.users.get(position).getUid());
                        adapter.activity.startActivity(intent);
                    }
                }
            }
        }
    }
}
