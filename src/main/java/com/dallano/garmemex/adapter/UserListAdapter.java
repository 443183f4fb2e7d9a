/*
 * Binds a list of friend records into list rows, one per record. Each bind fills the face, the
 * name colored by online status, a sex-colored age badge, the job and place lines, a distance from
 * the app's and the friend's coordinates, and a status badge chosen from chat fields. Tapping the
 * face opens the member's photo page. Tapping the row opens the blocked-member view, or opens a
 * chat after network, sex and verification checks. Exceptions during a bind are caught and
 * printed.
 */
package com.dallano.garmemex.adapter;

import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dallano.garmemex.R;
import com.dallano.garmemex.model.FriendInfo;
import com.dallano.garmemex.model.UserItemHolder;
import com.garmemex.BaseActivity;
import com.garmemex.MyApplication;
import com.dallano.garmemex.chatfriendmember.ListFriendView;
import com.dallano.garmemex.util.DistanceUtil;
import com.dallano.garmemex.util.ImageLoaderUtil;
import com.dallano.garmemex.util.RegionHelper;
import com.dallano.garmemex.chat.ChatActivity;
import com.dallano.garmemex.onlinemember.OtherPersonPhotoNew;
import com.dallano.garmemex.userdefind.view.MessageToast;
import com.dallano.garmemex.logs.Logger;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends BaseAdapter {

    /**
     * Replaced by the caller's list in the constructor; the row click handler reads it again by
     * position at click time.
     */
    List<FriendInfo> users = new ArrayList<FriendInfo>();// 用户信息集合

    BaseActivity activity;

    private Handler handler;

    ListFriendView friendListView;

    final MyApplication app;

    public UserListAdapter(MyApplication app, BaseActivity activity, List<FriendInfo> users, Handler handler,
            ListFriendView friendListView) {
        this.activity = activity;
        this.users = users;
        this.handler = handler;
        this.friendListView = friendListView;
        // The cast requires the activity's application to be a MyApplication.
        this.app = (MyApplication) activity.getApplication();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UserItemHolder holder;
        // The whole bind sits in one try block, so an exception partway stops binding and the row
        // is returned with only the fields set so far.
        try {
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.useritem, null);
                holder = new UserItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (UserItemHolder) convertView.getTag();
            }
            final FriendInfo friendInfo = users.get(position);
            // Restores the row's visibility in case a recycled view was hidden.
            holder.getItemView().setVisibility(View.VISIBLE);
            final String uid = friendInfo.getUid();
            String faceurl = friendInfo.getFace160();
            ImageView faceImageView = holder.getFaceView();
            ProgressBar loadingProgressBar = holder.getProgressBar();

            // Replaces a recycled row's previous face with white before the new image is
            // requested.
            faceImageView.setImageResource(R.color.white);

            ImageView gotoView = holder.getGotoView();
            // The goto marker shows for any non-null flag other than "0"; for null, its visibility
            // is left as it was.
            if (friendInfo.getIsSincere() != null) {
                if (friendInfo.getIsSincere().equals("0")) {
                    gotoView.setVisibility(View.GONE);
                } else {
                    gotoView.setVisibility(View.VISIBLE);
                }

            }
            ImageLoaderUtil.displayImage2(activity, faceurl, faceImageView, loadingProgressBar, true, 0);
            String usernickname = friendInfo.getNickname().trim();
            holder.getNameView().setText(usernickname);

            // Status 1 selects the online text color; every other value uses the offline color.
            if (friendInfo.getStatus() == 1) {
                holder.getNameView().setTextColor(activity.getResources().getColor(R.color.online_textred));
            } else {
                holder.getNameView().setTextColor(activity.getResources().getColor(R.color.unonline_text_color));
            }
            holder.getAgeView().setVisibility(View.VISIBLE);
            // Only "男" selects the man badge; any other value, including null, gets the woman
            // badge.
            if ("男".equals(friendInfo.getSex())) {
                holder.getAgeView().setBackgroundResource(R.drawable.man1);
            } else {
                holder.getAgeView().setBackgroundResource(R.drawable.woman1);;
            }

            // Spaces pad the age inside its badge, for example " 25 ".
            holder.getAgeView().setText(" " + friendInfo.getAge() + " ");

            holder.getJobView().setText(
                    friendInfo.getEducation() + "/职业:" + friendInfo.getVocation());
            holder.getAddressView().setText(friendInfo.getPlace() + "/" + friendInfo.getHeight());

            String mylat = app.getLatitude();
            String mylng = app.getLongitude();
            // Distance is hidden when either side lacks coordinates, and the inner check also
            // rejects "0" strings. Otherwise both pairs are parsed as doubles. Malformed text
            // throws NumberFormatException, which is caught below and also hides the view.
            try {
                if ("".equals(mylat) || mylat == null || "".equals(mylng) || mylng == null
                        || "".equals(friendInfo.getLat()) || "0" == friendInfo.getLat()
                        || "".equals(friendInfo.getLng()) || "0" == friendInfo.getLng()) {

                    holder.getDistanceView().setVisibility(View.GONE);

                } else {
                    if ("0".equals(friendInfo.getLat()) || "0".equals(friendInfo.getLng())) {
                        holder.getDistanceView().setVisibility(View.GONE);
                    } else {
                        double myLat = Double.parseDouble(mylat);
                        double myLng = Double.parseDouble(mylng);
                        double distance = DistanceUtil.calculateDistance(Double.parseDouble(friendInfo.getLat()),
                                Double.parseDouble(friendInfo.getLng()), myLat, myLng);
                        holder.getDistanceView().setVisibility(View.VISIBLE);
                        // The double is converted to a float through its string form before
                        // formatting.
                        holder.getDistanceView().setText(DistanceUtil.formatDistance(Float.valueOf(String.valueOf(distance))));
                    }
                }

            } catch (Exception e) {
                holder.getDistanceView().setVisibility(View.GONE);
            }
            final String photoFlag = friendInfo.getChatNum();
            // Asterisk "0" hides the mark with INVISIBLE, keeping its space; any other value shows
            // it.
            if ("0".equals(users.get(position).getAsterisk()))
                holder.getMarkView().setVisibility(View.INVISIBLE);
            else
                holder.getMarkView().setVisibility(View.VISIBLE);
            // Branch order matters. chatNum "1" with isChat "1" gives the hello badge. Otherwise
            // isChat "3" gives the blacklist icon, even when chatNum is "0". Then chatNum "0"
            // hides the badge, and anything else shows the red dot: for example, chatNum "1" with
            // isChat "0" shows the red dot.
            if ("1".equals(photoFlag) && friendInfo.getIsChat().equals("1")) {
                holder.getStatusView().setVisibility(View.VISIBLE);
                holder.getStatusView().setBackgroundResource(R.drawable.hello);
            } else if (("3").equals(friendInfo.getIsChat())) {
                holder.getStatusView().setVisibility(View.VISIBLE);
                holder.getStatusView().setBackgroundResource(R.drawable.isblack_icon);
            } else if ("0".equals(photoFlag)) {
                holder.getStatusView().setVisibility(View.GONE);
            } else {
                holder.getStatusView().setVisibility(View.VISIBLE);
                holder.getStatusView().setBackgroundResource(R.drawable.reddianbig);
            }

            /****
             * 事件监听集合
             * */
            // 跳到他的照片墙...
            holder.getFaceView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Without a network connection only a toast is shown.
                    if (!RegionHelper.isNetworkConnected(activity)) {
                        MessageToast.showMessage(activity, activity.getText(R.string.net_val)).show();
                    }else{
                    Intent intent = new Intent(activity, OtherPersonPhotoNew.class);
                    if (users.size() == 0) {
                        Logger.log("TAG", "集合为空...");
                    } else {
                        // Uses the face id and uid of the record captured at bind time.
                        intent.putExtra("photoid", friendInfo.getFaceId());
                        intent.putExtra("uid", friendInfo.getUid());
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                    }
                    }
                }
            });

            // 发送信息...
            holder.getItemView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Blocked members (isChat "3") open the blocked-member view before the network
                    // check runs. The "1" or 1 flags of the record are turned into booleans for
                    // that call.
                    if (("3").equals(friendInfo.getIsChat())) {
                        friendListView.getChatFriendList()
                                .openBlackMember(
                                        friendInfo.getNickname(),
                                        "1".equals(friendInfo.getIsSincere()) ? true : false,
                                        friendInfo.getAge() + "岁", friendInfo.getPlace(),
                                        friendInfo.getEducation() + "  |  职业:"
                                                + friendInfo.getVocation(), friendInfo.getFace160(),
                                        friendInfo.getUid(), app.isLocked(), app.getNewChatFriend(),
                                        friendInfo.getStatus() == 1 ? true : false,
                                        friendInfo.getIsBlack() == 1 ? true : false, 0, friendInfo.getHeight(),
                                        friendInfo.getSex());
                    }
                    else if (!RegionHelper.isNetworkConnected(activity)) {
                        MessageToast.showMessage(activity, activity.getText(R.string.net_val)).show();
                    }
                    else {
                        if (!"".equals(users.get(position).getUid())
                                && users.get(position).getUid() != null) {
                            // The viewer's sex comes from app.getSex(): "0" maps to 女 and anything
                            // else to 男. A member of the same sex gets a toast instead of a chat.
                            String sexMyString = ("0".equals(app.getSex())) ? "女" : "男";

                            if (sexMyString.equals(friendInfo.getSex())) {
                                Toast.makeText(activity, R.string.sex_tishi, Toast.LENGTH_SHORT).show();
                            } else {
                                // Only a face flag of "1" proceeds to chat, and the uid sent is
                                // read from the list at click time.
                                if (!"1".equals(app.getFaceFlag())) {
                                    activity.showCommentDialog(1);//没有验证 引导到验证页面
                                } else {
                                    Intent intent = new Intent(activity, ChatActivity.class);
                                    intent.putExtra("uid", users.get(position).getUid());
                                    activity.startActivity(intent);
                                }
                            }
                        }
                    }
                }
            });

            // A new long-click listener built with this adapter is set on each bind.
            holder.getItemView().setOnLongClickListener(new UserLongClickListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returned even after a caught exception; if inflation itself failed, this is the null
        // convertView that was passed in.
        return convertView;
    }
}
