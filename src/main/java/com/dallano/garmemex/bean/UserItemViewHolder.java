/*
 * Holds one list row's root view and hands out its child widgets, finding each by resource id on
 * first request and caching it in a field so later binds skip findViewById. The constructor does
 * no lookups, so the first call to a getter pays for the search. A null field doubles as the "not
 * looked up yet" marker, so if the layout lacks an id, that getter returns null and searches again
 * on every call.
 */
package com.dallano.garmemex.bean;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmemex.R;

public class UserItemViewHolder {

	/**
	 * Root of the row that every getter searches under, so it must be the inflated item layout
	 * that contains all the ids used below.
	 */
	private View itemView;
	private TextView nickname;
	private RelativeLayout itemParent;
	private ImageView authorImage,face,sincereIcon,renzhengIcon;
	private TextView sex,education,work,memberLat;
	private ProgressBar faceLoading;
	
	public UserItemViewHolder(View view) {
		this.itemView = view;
	}

	public TextView getMemberLat() {
		if(memberLat == null){
			memberLat = (TextView) this.itemView.findViewById(R.id.member_lat);
		}
		return memberLat;
	}
	public TextView getNickname() {
		if(nickname == null){
			nickname = (TextView) this.itemView.findViewById(R.id.nickname);
		}
		return nickname;
	}

	public RelativeLayout getItemParent() {
		if(itemParent == null){
			itemParent = (RelativeLayout) itemView.findViewById(R.id.useritem_parent);
		}
		return itemParent;
	}

	public ImageView getAuthorImage() {
		if(authorImage == null){
			authorImage = (ImageView) itemView.findViewById(R.id.author_im);
		}
		return authorImage;
	}
	public ImageView getFace() {
		if(face == null){
			face = (ImageView) itemView.findViewById(R.id.face);
		}
		return face;
	}
	public ImageView getSincereIcon() {
		if(sincereIcon == null){
			sincereIcon = (ImageView) itemView.findViewById(R.id.issincere);
		}
		return sincereIcon;
	}

	public TextView getSex() {
		if(sex == null){
			sex = (TextView) itemView.findViewById(R.id.sex);
		}
		return sex;
	}

	public TextView getEducation() {
		if(education == null){
			education = (TextView) itemView.findViewById(R.id.education);
		}
		return education;
	}

	public TextView getWork() {
		if(work == null){
			work = (TextView) itemView.findViewById(R.id.work);
		}
		return work;
	}

	public ProgressBar getFaceLoading() {
		if(faceLoading == null){
			faceLoading = (ProgressBar) itemView.findViewById(R.id.faceloading);
		}
		return faceLoading;
	}

	public ImageView getRenzhengIcon() {
		if(renzhengIcon == null){
			renzhengIcon = (ImageView) itemView.findViewById(R.id.renzheng);
		}
		return renzhengIcon;
	}

}
