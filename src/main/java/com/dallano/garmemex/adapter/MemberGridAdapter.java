/*
 * Lays out a flat member list as rows of three cells, so each adapter position is a row rather
 * than a member. For row p, getView binds members 3p, 3p+1 and 3p+2 into the three cells of one
 * recycled layout and hides any cell past the end of the list. Each cell shows the face image and
 * a caption bar. When showStatus is set, the bar holds a distance and an online marker; otherwise
 * it holds the age. Tapping a cell first checks the network, then opens either the viewer's own
 * photo manager or the other member's photo page.
 */
package com.dallano.garmemex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallano.garmemex.R;
import com.dallano.garmemex.model.FriendInfo;
import com.garmemex.MyApplication;
import com.dallano.garmemex.util.ImageLoaderUtil;
import com.dallano.garmemex.util.RegionHelper;
import com.garmemex.LoginActivity;
import com.dallano.garmemex.myzone.MyPhotoManager;
import com.dallano.garmemex.onlinemember.OtherPersonPhotoNew;
import com.dallano.garmemex.userdefind.view.MessageToast;

import java.util.List;

public class MemberGridAdapter extends BaseAdapter {

    /**
     * Hosting activity; used to inflate rows, load images, show toasts and start the photo screens
     * with their transition.
     */
    private Activity activity;

    private LayoutInflater inflater;

    /**
     * Public and read on every bind, so a change applies to rows bound afterwards; true selects
     * the distance and online caption, false the age caption.
     */
    public boolean showStatus;// 是否显示用户上线状态

    /**
     * Held by reference; getCount and getView read its current size each time, so the row count
     * and every cell index follow edits to the caller's list once rows are rebound.
     */
    private List<FriendInfo> userList;// 全部成员集合

    /**
     * Supplies the distance text, the login state and the current user's uid used by the click
     * routing.
     */
    final MyApplication app;

    public MemberGridAdapter(Activity activity, List<FriendInfo> userList, boolean showStatus2) {
        super();
        this.activity = activity;
        showStatus = showStatus2;
        this.userList = userList;
        inflater = LayoutInflater.from(activity);
        // The cast requires the activity's application to be a MyApplication, otherwise it throws
        // ClassCastException.
        app = (MyApplication) this.activity.getApplication();
    }

    @Override
    public int getCount() {
        // Rounds up to whole rows of three. For 7 members, 7 % 3 = 1, so 7 / 3 + 1 = 3 rows, and
        // the last row holds one member. For 6 members the result is exactly 2, and an empty list
        // gives 0.
        return userList.size() % 3 == 0 ? userList.size() / 3 : userList.size() / 3 + 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the row index itself, not a FriendInfo; a member is found by indexing userList
        // with position * 3 plus the column.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GridViewHolder holder = null;
        // A row is inflated only when no recycled view is given; its child views are looked up
        // once and kept in the tag so later binds skip findViewById.
        if (convertView == null) {
            holder = new GridViewHolder();
            // Inflated with a null parent, so layout params on the layout's root are not applied.
            convertView = LayoutInflater.from(activity).inflate(R.layout.all_member_adapter, null);
            holder.topImageOne = (FrameLayout) convertView.findViewById(R.id.top_image_one);
            holder.buttonViewOne = (RelativeLayout) convertView.findViewById(R.id.button_view_one);
            holder.faceOne = (ImageView) convertView.findViewById(R.id.face_one);
            holder.rightViewOne = (ImageView) convertView.findViewById(R.id.right_view_one);
            holder.progressOne = (ProgressBar) convertView.findViewById(R.id.progress_one);
            holder.contentOne = (TextView) convertView.findViewById(R.id.content_id_one);

            holder.topImageTwo = (FrameLayout) convertView.findViewById(R.id.top_image_two);
            holder.buttonViewTwo = (RelativeLayout) convertView.findViewById(R.id.button_view_two);
            holder.faceTwo = (ImageView) convertView.findViewById(R.id.face_two);
            holder.progressTwo = (ProgressBar) convertView.findViewById(R.id.progress_two);
            holder.rightViewTwo = (ImageView) convertView.findViewById(R.id.right_view_two);
            holder.contentTwo = (TextView) convertView.findViewById(R.id.content_id_two);

            holder.topImageThree = (FrameLayout) convertView.findViewById(R.id.top_image_three);
            holder.buttonViewThree = (RelativeLayout) convertView.findViewById(R.id.button_view_three);
            holder.faceThree = (ImageView) convertView.findViewById(R.id.face_three);
            holder.progressThree = (ProgressBar) convertView.findViewById(R.id.progress_three);
            holder.rightViewThree = (ImageView) convertView.findViewById(R.id.right_view_three);
            holder.contentThree = (TextView) convertView.findViewById(R.id.content_id_three);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }
        // First column, member index 3p; visibility is restored here because a recycled row may
        // have hidden this cell.
        if (position * 3 < userList.size()) {
            holder.topImageOne.setVisibility(View.VISIBLE);
            final FriendInfo friendInfo = userList.get(position * 3);
            final String uid = friendInfo.getUid();
            final String photoId = friendInfo.getPhotoId();
            String faceurl = friendInfo.getFace();
            String isOnLine = friendInfo.getIsOnline();
            // Distance text comes from the application; an empty result selects the branches below
            // that show no distance caption.
            String distance = app.calculateDistance(friendInfo.getLatitude(), friendInfo.getLongitude());
            ImageLoaderUtil.displayImage2(activity, faceurl, holder.faceOne, null, true, 5);
            // The caption depends on whether a distance string is present and on the online flag.
            // Empty distance with "0" hides the bar. Empty distance with "1" shows only the
            // marker. A distance with "0" shows the distance without the marker.
            if (showStatus) {
                if (TextUtils.isEmpty(distance) && "0".equals(isOnLine)) {
                    holder.buttonViewOne.setVisibility(View.GONE);
                    holder.contentOne.setVisibility(View.GONE);
                }
                else if (TextUtils.isEmpty(distance) && "1".equals(isOnLine)) {
                    holder.buttonViewOne.setVisibility(View.VISIBLE);
                    // Alpha 0 makes the bar's background fully transparent, so only the marker
                    // icon is visible.
                    holder.buttonViewOne.getBackground().setAlpha(0);
                    holder.contentOne.setVisibility(View.GONE);
                    holder.rightViewOne.setVisibility(View.VISIBLE);
                }
                else if (!TextUtils.isEmpty(distance) && "0".equals(isOnLine)) {
                    holder.buttonViewOne.setVisibility(View.VISIBLE);
                    // 130 of 255 gives a roughly half-opaque background behind the distance text.
                    holder.buttonViewOne.getBackground().setAlpha(130);
                    holder.contentOne.setVisibility(View.VISIBLE);
                    holder.contentOne.setText(distance);
                    holder.rightViewOne.setVisibility(View.GONE);
                } else {
                    // Reached for a non-empty distance with any flag other than "0". It is also
                    // reached for an empty distance with a null or unexpected flag, in which case
                    // the caption text is set empty.
                    holder.buttonViewOne.setVisibility(View.VISIBLE);
                    holder.buttonViewOne.getBackground().setAlpha(130);
                    holder.contentOne.setVisibility(View.VISIBLE);
                    holder.contentOne.setText(distance);
                    holder.rightViewOne.setVisibility(View.VISIBLE);
                }
            } else {
                // Without status the bar always shows the age with the 岁 suffix; for example, age
                // 25 shows "25岁".
                holder.buttonViewOne.setVisibility(View.VISIBLE);
                holder.buttonViewOne.getBackground().setAlpha(130);
                holder.contentOne.setVisibility(View.VISIBLE);
                holder.contentOne.setText(friendInfo.getAge() + "岁");
                // Any flag other than "0", including null, shows the marker here, whereas the
                // status branch tests for "1" explicitly.
                if (!"0".equals(isOnLine)) {
                    holder.rightViewOne.setVisibility(View.VISIBLE);
                } else {
                    holder.rightViewOne.setVisibility(View.GONE);
                }
            }
            // A new listener is set on every bind so a recycled cell opens the member it now
            // shows; uid and photoId are captured for that member.
            holder.topImageOne.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Without a network connection only a toast is shown and no screen opens.
                    if (!RegionHelper.isNetworkConnected(activity)) {
                        MessageToast.showMessage(activity, activity.getText(R.string.net_val)).show();
                    }
                    else if (app.isLoggedIn() && uid.equals(app.getUid())) {
                        openPhotoManager(photoId);
                    }
                    else {
                        openPersonPhoto(photoId, uid);
                    }

                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the empty cell's width, so a short last row stays
            // aligned with the full rows.
            holder.topImageOne.setVisibility(View.INVISIBLE);
        }
        // Second column, member index 3p + 1, bound by the same rules as the first; with 4
        // members, row 1 holds only index 3, so this cell is hidden.
        if (position * 3 + 1 < userList.size()) {
            holder.topImageTwo.setVisibility(View.VISIBLE);
            final FriendInfo friendInfo = userList.get((position * 3) + 1);
            final String uid = friendInfo.getUid();
            final String photoId = friendInfo.getPhotoId();
            String faceurl = friendInfo.getFace();
            String isOnLine = friendInfo.getIsOnline();
            String distance = app.calculateDistance(friendInfo.getLatitude(), friendInfo.getLongitude());
            ImageLoaderUtil.displayImage2(activity, faceurl, holder.faceTwo, null, true, 5);
            if (showStatus) {
                if (TextUtils.isEmpty(distance) && "0".equals(isOnLine)) {
                    holder.buttonViewTwo.setVisibility(View.GONE);
                    holder.contentTwo.setVisibility(View.GONE);
                }
                else if (TextUtils.isEmpty(distance) && "1".equals(isOnLine)) {
                    holder.buttonViewTwo.setVisibility(View.VISIBLE);
                    holder.buttonViewTwo.getBackground().setAlpha(0);
                    holder.rightViewTwo.setVisibility(View.VISIBLE);
                    holder.contentTwo.setVisibility(View.GONE);
                }
                else if (!TextUtils.isEmpty(distance) && "0".equals(isOnLine)) {
                    holder.buttonViewTwo.setVisibility(View.VISIBLE);
                    holder.buttonViewTwo.getBackground().setAlpha(130);
                    holder.contentTwo.setVisibility(View.VISIBLE);
                    holder.contentTwo.setText(distance);
                    holder.rightViewTwo.setVisibility(View.GONE);
                }
                else {
                    holder.contentTwo.setVisibility(View.VISIBLE);
                    holder.buttonViewTwo.setVisibility(View.VISIBLE);
                    holder.buttonViewTwo.getBackground().setAlpha(130);
                    holder.contentTwo.setText(distance);
                    holder.rightViewTwo.setVisibility(View.VISIBLE);
                }
            } else {
                holder.buttonViewTwo.setVisibility(View.VISIBLE);
                holder.buttonViewTwo.getBackground().setAlpha(130);
                holder.contentTwo.setVisibility(View.VISIBLE);
                holder.contentTwo.setText(friendInfo.getAge() + "岁");
                if (!"0".equals(isOnLine)) {
                    holder.rightViewTwo.setVisibility(View.VISIBLE);
                } else {
                    holder.rightViewTwo.setVisibility(View.GONE);
                }
            }
            holder.topImageTwo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!RegionHelper.isNetworkConnected(activity)) {
                        MessageToast.showMessage(activity, activity.getText(R.string.net_val)).show();
                    }
                    else if (app.isLoggedIn() && uid.equals(app.getUid())) {
                        openPhotoManager(photoId);
                    }
                    else {
                        openPersonPhoto(photoId, uid);
                    }
                }
            });

        } else {
            holder.topImageTwo.setVisibility(View.INVISIBLE);
        }
        // Third column, member index 3p + 2; with 8 members, row 2 fills indexes 6 and 7 and this
        // cell is hidden.
        if (position * 3 + 2 < userList.size()) {
            holder.topImageThree.setVisibility(View.VISIBLE);
            final FriendInfo friendInfo = userList.get((position * 3) + 2);
            final String uid = friendInfo.getUid();
            final String photoId = friendInfo.getPhotoId();
            String faceurl = friendInfo.getFace();
            String isOnLine = friendInfo.getIsOnline();
            String distance = app.calculateDistance(friendInfo.getLatitude(), friendInfo.getLongitude());
            ImageLoaderUtil.displayImage2(activity, faceurl, holder.faceThree, null, true, 5);
            if (showStatus) {
                if (TextUtils.isEmpty(distance) && "0".equals(isOnLine)) {
                    holder.buttonViewThree.setVisibility(View.GONE);
                    holder.contentThree.setVisibility(View.GONE);
                }
                else if (TextUtils.isEmpty(distance) && "1".equals(isOnLine)) {
                    holder.buttonViewThree.setVisibility(View.VISIBLE);
                    holder.buttonViewThree.getBackground().setAlpha(0);
                    holder.rightViewThree.setVisibility(View.VISIBLE);
                    holder.contentThree.setVisibility(View.GONE);

                }
                else if (!TextUtils.isEmpty(distance) && "0".equals(isOnLine)) {
                    holder.buttonViewThree.setVisibility(View.VISIBLE);
                    holder.buttonViewThree.getBackground().setAlpha(130);
                    holder.contentThree.setVisibility(View.VISIBLE);
                    holder.contentThree.setText(distance);
                    holder.rightViewThree.setVisibility(View.GONE);
                }
                else {
                    holder.contentThree.setVisibility(View.VISIBLE);
                    holder.buttonViewThree.setVisibility(View.VISIBLE);
                    holder.buttonViewThree.getBackground().setAlpha(130);
                    holder.contentThree.setText(distance);
                    holder.rightViewThree.setVisibility(View.VISIBLE);
                }
            } else {
                holder.buttonViewThree.setVisibility(View.VISIBLE);
                holder.buttonViewThree.getBackground().setAlpha(130);
                holder.contentThree.setVisibility(View.VISIBLE);
                holder.contentThree.setText(friendInfo.getAge() + "岁");
                if (!"0".equals(isOnLine)) {
                    holder.rightViewThree.setVisibility(View.VISIBLE);
                } else {
                    holder.rightViewThree.setVisibility(View.GONE);
                }
            }
            holder.topImageThree.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!RegionHelper.isNetworkConnected(activity)) {
                        MessageToast.showMessage(activity, activity.getText(R.string.net_val)).show();
                    }
                    else if (app.isLoggedIn() && uid.equals(app.getUid())) {
                        openPhotoManager(photoId);
                    }
                    else {
                        openPersonPhoto(photoId, uid);
                    }
                }
            });

        } else {
            holder.topImageThree.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Opens another member's photo page, passing the photo id and uid as extras and applying the
     * push-left transition.
     */
    private void openPersonPhoto(String photoId, String uid) {
        Intent intent = new Intent(activity, OtherPersonPhotoNew.class);
        intent.putExtra("photoid", photoId);
        intent.putExtra("uid", uid);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Sends the photo id under the "position" key. When not logged in, it opens the login screen
     * with type "1" instead, without the transition.
     */
    private void openPhotoManager(String photoId) {
        if (!app.isLoggedIn()) {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("type", "1");
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, MyPhotoManager.class);
            intent.putExtra("position", photoId);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }

    }
}

/**
 * Caches one row's views for all three columns, so getView looks them up only when a row is
 * inflated.
 */
class GridViewHolder {
    FrameLayout topImageOne;

    RelativeLayout buttonViewOne;

    ImageView faceOne;

    ProgressBar progressOne;

    ImageView rightViewOne;

    TextView contentOne;

    FrameLayout topImageTwo;

    RelativeLayout buttonViewTwo;

    ImageView faceTwo;

    ProgressBar progressTwo;

    ImageView rightViewTwo;

    TextView contentTwo;

    FrameLayout topImageThree;

    RelativeLayout buttonViewThree;

    ImageView faceThree;

    ProgressBar progressThree;

    ImageView rightViewThree;

    TextView contentThree;

}
