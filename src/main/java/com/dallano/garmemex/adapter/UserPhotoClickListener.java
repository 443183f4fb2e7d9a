/*
 * Opens OtherPersonPhotoNew for a tapped user photo, passing the item's face id as photoid and its
 * uid, with a slide-in animation.
 */
package com.dallano.garmemex.adapter;

import android.content.Intent;
import android.view.View;

import com.garmemex.R;
import com.dallano.garmemex.bean.ProfileExtra;
import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.onlinemember.OtherPersonPhotoNew;
import com.dallano.garmemex.util.RegionHelper;

class UserPhotoClickListener implements View.OnClickListener {
    private final ProfileExtra item;
    final UserListAdapter adapter;

    UserPhotoClickListener(UserListAdapter adapter, ProfileExtra item) {
        this.adapter = adapter;
        this.item = item;
    }

    public void onClick(View view) {
        // Nothing happens when offline.
        if (RegionHelper.isNetworkConnected(adapter.activity)) {
            Intent intent = new Intent(adapter.activity, OtherPersonPhotoNew.class);
            // An empty user list only logs, even though item is already known.
            if (adapter.users.size() == 0) {
                Logger.info("TAG", "集合为空...");
            } else {
                intent.putExtra("photoid", item.getFaceId());
                intent.putExtra("uid", item.getUid());
                // REORDER_TO_FRONT brings an existing instance of the photo screen forward instead
                // of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                adapter.activity.startActivity(intent);
                // The transition is applied right after startActivity so that it affects this
                // launch.
                adapter.activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        }
    }
}
