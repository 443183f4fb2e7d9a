/*
 * Lays out a member grid as a list whose rows each carry up to three ProfileExtra members, so row
 * r shows items 3r, 3r+1 and 3r+2. For each filled cell, getView loads the face image and then
 * sets a translucent bar showing either distance from the app's calculateDistance or age, plus an
 * icon driven by getIsSincere. Cells past the end of the list become INVISIBLE. Recycled rows
 * reuse the GridViewHolder stored as the view's tag. Each cell's click listener receives this
 * adapter and the member's two ids, and the two open methods start the photo screens.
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

import com.garmemex.LoginActivity;
import com.garmemex.MyApplication;
import com.garmemex.R;
import com.dallano.garmemex.bean.ProfileExtra;
import com.dallano.garmemex.myzone.MyPhotoManager;
import com.dallano.garmemex.onlinemember.OtherPersonPhotoNew;
import com.dallano.garmemex.util.ImageLoaderUtil;

import java.util.List;

public class MemberListAdapter extends BaseAdapter {

	/**
	 * The caller's list is kept by reference; each item is cast to ProfileExtra when its cell is
	 * bound.
	 */
	private List items;
	private LayoutInflater inflater;
	/**
	 * Taken from showBtnDes: true makes the bar show distance and false makes it show age. Because
	 * the field is public it can be changed later, and rows pick up the change on their next
	 * getView.
	 */
	public boolean showOverlay;
	/**
	 * Cast from the activity's Application, so the app must run with MyApplication as its
	 * Application class; it supplies the login state and distances.
	 */
	final MyApplication app;
	Activity activity;

	public MemberListAdapter(Activity activity, List items, boolean showBtnDes) {
		this.activity = activity;
		this.showOverlay = showBtnDes;
		this.items = items;
		inflater = LayoutInflater.from(activity);
		app = (MyApplication) activity.getApplication();

	}

	/**
	 * A logged-out user is sent to LoginActivity with type "1" and the method returns there;
	 * otherwise MyPhotoManager opens with the id under the "position" key. REORDER_TO_FRONT brings
	 * an already running instance forward instead of stacking a new one, and
	 * overridePendingTransition must follow startActivity for the slide animation to apply.
	 */
	final void openPhotoManager(String photoId) {

		if (!app.isLoggedIn()) {
			Intent intent = new Intent(activity, LoginActivity.class);
			intent.putExtra("type", "1");
			activity.startActivity(intent);
			return;
		}

		Intent intent = new Intent(activity, MyPhotoManager.class);
		intent.putExtra("position", photoId);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);

	}

	/**
	 * Opens OtherPersonPhotoNew with the ids under "photoid" and "uid", using the same flag and
	 * animation as openPhotoManager but with no login check.
	 */
	final void openOtherPhoto(String photoId, String uid) {
		Intent intent = new Intent(activity, OtherPersonPhotoNew.class);
		intent.putExtra("photoid", photoId);
		intent.putExtra("uid", uid);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);

	}

	/**
	 * Row count is the ceiling of items/3: 9 items give 3 rows, 10 give 4, and an empty list gives
	 * 0.
	 */
	@Override
	public int getCount() {
		// one row holds three members
		return (items.size() % 3 == 0) ? items.size() / 3 : items.size() / 3 + 1;
	}

	/**
	 * Returns the row index itself rather than a member; the data for that row is found by
	 * indexing items at 3*position+k.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GridViewHolder holder;
		// A new row is inflated only when there is no view to recycle; its eighteen child views,
		// six per cell, are looked up once and kept in the tag.
		if (null == convertView) {
			holder = new GridViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.all_member_adapter, null);
			holder.topImageOne = (FrameLayout) convertView
					.findViewById(R.id.top_image_one);
			holder.buttonViewOne = (RelativeLayout) convertView
					.findViewById(R.id.button_view_one);
			holder.faceOne = (ImageView) convertView
					.findViewById(R.id.face_one);
			holder.rightViewOne = (ImageView) convertView
					.findViewById(R.id.right_view_one);
			holder.progressOne = (ProgressBar) convertView
					.findViewById(R.id.progress_one);
			holder.contentOne = (TextView) convertView
					.findViewById(R.id.content_id_one);
			holder.topImageTwo = (FrameLayout) convertView
					.findViewById(R.id.top_image_two);
			holder.buttonViewTwo = (RelativeLayout) convertView
					.findViewById(R.id.button_view_two);
			holder.faceTwo = (ImageView) convertView
					.findViewById(R.id.face_two);
			holder.progressTwo = (ProgressBar) convertView
					.findViewById(R.id.progress_two);
			holder.rightViewTwo = (ImageView) convertView
					.findViewById(R.id.right_view_two);
			holder.contentTwo = (TextView) convertView
					.findViewById(R.id.content_id_two);
			holder.topImageThree = (FrameLayout) convertView
					.findViewById(R.id.top_image_three);
			holder.buttonViewThree = (RelativeLayout) convertView
					.findViewById(R.id.button_view_three);
			holder.faceThree = (ImageView) convertView
					.findViewById(R.id.face_three);
			holder.progressThree = (ProgressBar) convertView
					.findViewById(R.id.progress_three);
			holder.rightViewThree = (ImageView) convertView
					.findViewById(R.id.right_view_three);
			holder.contentThree = (TextView) convertView
					.findViewById(R.id.content_id_three);
			convertView.setTag(holder);
		} else {
			holder = (GridViewHolder) convertView.getTag();
		}
		// Cell one binds item 3*position. For example, with 7 items, row 2 binds item 6 and hides
		// cells two and three, because items 7 and 8 do not exist. INVISIBLE rather than GONE
		// keeps an empty cell's space, so the remaining cells stay in their columns.
		if (position * 3 < this.items.size()) {
			// Set back to VISIBLE because a recycled row may have had this cell made INVISIBLE.
			holder.topImageOne.setVisibility(View.VISIBLE);
			ProfileExtra value = (ProfileExtra) items.get(3 * position);
			// photoId takes getUid and uid takes getFaceId; the pair goes to the click listener in
			// that order.
			final String photoId = value.getUid();
			final String uid = value.getFaceId();
			String imageUrl = value.getFace160();
			final String status = value.getIsSincere();
			// Distance comes from getLat and getLng; an empty result means no distance is shown.
			String distance = app.calculateDistance(value.getLat(),
					value.getLng());
			ImageLoaderUtil.displayImage2(activity, imageUrl, holder.faceOne,
					null, true, 0);

			// Distance mode picks one of four layouts from whether distance is empty and from
			// status. Empty with "0" hides the bar and text. Empty with "1" shows the bar on a
			// clear background with only the icon. Non-empty with "0" shows the distance without
			// the icon. Every other case, including a null status or "2", falls to the last
			// branch, so an empty distance with status "2" shows a bar with blank text and the
			// icon.
			if (showOverlay) {

				if (TextUtils.isEmpty(distance) && "0".equals(status)) {

					holder.buttonViewOne.setVisibility(View.GONE);
					holder.contentOne.setVisibility(View.GONE);
				} else if (TextUtils.isEmpty(distance) && "1".equals(status)) {

					holder.buttonViewOne.setVisibility(View.VISIBLE);
					// Alpha runs from 0 to 255: 0 makes the bar's background fully clear while the
					// icon stays visible, and the other branches use 130, about half opacity.
					holder.buttonViewOne.getBackground().setAlpha(0);
					holder.contentOne.setVisibility(View.GONE);
					holder.rightViewOne.setVisibility(View.VISIBLE);
				} else if (!TextUtils.isEmpty(distance) && "0".equals(status)) {
					holder.buttonViewOne.setVisibility(View.VISIBLE);
					holder.buttonViewOne.getBackground().setAlpha(130);
					holder.contentOne.setVisibility(View.VISIBLE);
					holder.contentOne.setText(distance);
					holder.rightViewOne.setVisibility(View.GONE);
				} else {
					holder.buttonViewOne.setVisibility(View.VISIBLE);
					holder.buttonViewOne.getBackground().setAlpha(130);
					holder.contentOne.setVisibility(View.VISIBLE);
					holder.contentOne.setText(distance);
					holder.rightViewOne.setVisibility(View.VISIBLE);
				}
			} else {

				// Age mode: getAge is shown with the 岁 suffix; the icon shows for any status
				// but "0", null included.
				holder.buttonViewOne.setVisibility(View.VISIBLE);
				holder.buttonViewOne.getBackground().setAlpha(130);
				holder.contentOne.setVisibility(View.VISIBLE);
				holder.contentOne.setText(value.getAge() + "岁");

				if (!"0".equals(status))

					holder.rightViewOne.setVisibility(View.VISIBLE);
				else
					holder.rightViewOne.setVisibility(View.GONE);
			}
			// A new listener is made on each bind, so a recycled cell does not keep the previous
			// member's ids.
			holder.topImageOne
					.setOnClickListener(new ChatLinkClickListener(this,
							photoId, uid));
		} else
			holder.topImageOne.setVisibility(View.INVISIBLE);

		// second
		if (position * 3 + 1 < this.items.size()) {
			// Cell two repeats cell one's rules for item 3*position+1, so a change to the distance
			// or status rules has to be made in all three blocks alike.
			holder.topImageTwo.setVisibility(View.VISIBLE);
			ProfileExtra value = (ProfileExtra) items.get(3 * position + 1);
			final String photoId = value.getUid();
			final String uid = value.getFaceId();
			final String imageUrl = value.getFace160();
			final String status = value.getIsSincere();
			final String distance = app.calculateDistance(value.getLat(),
					value.getLng());
			ImageLoaderUtil.displayImage2(activity, imageUrl, holder.faceTwo,
					null, true, 0);

			if (showOverlay) {

				if (TextUtils.isEmpty(distance) && "0".equals(status)) {

					holder.buttonViewTwo.setVisibility(View.GONE);
					holder.contentTwo.setVisibility(View.GONE);
				} else if (TextUtils.isEmpty(distance) && "1".equals(status)) {

					holder.buttonViewTwo.setVisibility(View.VISIBLE);
					holder.buttonViewTwo.getBackground().setAlpha(0);
					holder.rightViewTwo.setVisibility(View.VISIBLE);
					holder.contentTwo.setVisibility(View.GONE);
				} else if (!TextUtils.isEmpty(distance) && "0".equals(status)) {
					holder.buttonViewTwo.setVisibility(View.VISIBLE);
					holder.buttonViewTwo.getBackground().setAlpha(130);
					holder.contentTwo.setVisibility(View.VISIBLE);
					holder.contentTwo.setText(distance);

					holder.rightViewTwo.setVisibility(View.GONE);
				} else {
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
				holder.contentTwo.setText(value.getAge() + "岁");

				if (!"0".equals(status))

					holder.rightViewTwo.setVisibility(View.VISIBLE);
				else
					holder.rightViewTwo.setVisibility(View.GONE);
			}

			// Cell two gets its own listener type but the same photoId and uid arguments as cell
			// one.
			holder.topImageTwo.setOnClickListener(new ReplyClickListener2(
					this, photoId, uid));

		} else
			holder.topImageTwo.setVisibility(View.INVISIBLE);
		// third
		if (position * 3 + 2 < this.items.size()) {
			// Cell three repeats the same rules for item 3*position+2.
			holder.topImageThree.setVisibility(View.VISIBLE);
			ProfileExtra value = (ProfileExtra) items.get(3 * position + 2);
			final String photoId = value.getUid();
			final String uid = value.getFaceId();
			final String imageUrl = value.getFace160();
			final String status = value.getIsSincere();
			final String distance = app.calculateDistance(value.getLat(),
					value.getLng());
			ImageLoaderUtil.displayImage2(activity, imageUrl,
					holder.faceThree, null, true, 0);

			if (showOverlay) {

				if (TextUtils.isEmpty(distance) && "0".equals(status)) {

					holder.buttonViewThree.setVisibility(View.GONE);
					holder.contentThree.setVisibility(View.GONE);
				} else if (TextUtils.isEmpty(distance) && "1".equals(status)) {

					holder.buttonViewThree.setVisibility(View.VISIBLE);
					holder.buttonViewThree.getBackground().setAlpha(0);
					holder.rightViewThree.setVisibility(View.VISIBLE);
					holder.contentThree.setVisibility(View.GONE);
				} else if (!TextUtils.isEmpty(distance) && "0".equals(status)) {
					holder.buttonViewThree.setVisibility(View.VISIBLE);
					holder.buttonViewThree.getBackground().setAlpha(130);
					holder.contentThree.setVisibility(View.VISIBLE);
					holder.contentThree.setText(distance);

					holder.rightViewThree.setVisibility(View.GONE);
				} else {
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
				holder.contentThree.setText(value.getAge() + "岁");

				if (!"0".equals(status))

					holder.rightViewThree.setVisibility(View.VISIBLE);
				else
					holder.rightViewThree.setVisibility(View.GONE);
			}
			holder.topImageThree.setOnClickListener(new ReplyTapListener(this,
					photoId, uid));
		} else
			holder.topImageThree.setVisibility(View.INVISIBLE);

		// The row is returned whether fresh or recycled; each of its three cells has been either
		// bound or hidden above.
		return convertView;
	}
}
