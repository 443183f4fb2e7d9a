/*
 * Binds a list of JSON comment objects to rows of a photo's comment list and wires each row's
 * reply, delete and avatar taps. getView inflates or reuses a row through ViewHolder, then picks a
 * layout from two flags: isMyPhoto (the photo owner's view, with a second avatar, nickname block
 * and reply and delete controls) and the item's ctype (0 for a numbered top-level comment, any
 * other value for a reply). Reply taps open CommentSendActivity with a positional string list
 * built from static ids in MyPhotoCommentActivity and the static ServerConfig.guestFlag. Deletes
 * are handed back to parentView when it is a ListMyPhotoCommentView.
 */
package com.dallano.garmemex.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallano.garmemex.R;
import com.garmemex.BaseActivity;
import com.garmemex.MyApplication;
import com.dallano.garmemex.comment.PhotoCommentActivity;
import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.myphoto.comment.ListMyPhotoCommentView;
import com.dallano.garmemex.myphoto.comment.MyPhotoCommentActivity;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.onlinemember.CommentSendActivity;
import com.dallano.garmemex.myzone.MyPhotoManager;
import com.dallano.garmemex.onlinemember.OtherPersonPhotoNew;
import com.dallano.garmemex.util.EmojiHelper;
import com.dallano.garmemex.util.ImageLoaderUtil;
import com.dallano.garmemex.util.DensityUtil;
import com.dallano.garmemex.util.RegionHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The list given to the constructor is the one read on every getCount, getItem and getView call,
 * so later changes the caller makes to it show up when rows are rebuilt.
 */
public class PhotoCommentAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	/**
	 * This empty list is replaced by the constructor argument before any row is bound.
	 */
	private List<JSONObject> items = new ArrayList<JSONObject>() ;
	private BaseActivity activity;
	/**
	 * Chooses the owner layout over the visitor layout in getView, and is one of the two
	 * conditions for attaching the reply listener.
	 */
	private boolean isMyPhoto;
	private MyApplication app;
	/**
	 * Decides whether the delete dialog appears, and receives the confirmed delete through
	 * deleteComment.
	 */
	private LinearLayout parentView;
	private String pendingText = "" ;
	private String pendingTag = "" ;
	
	private int selectedPosition = -1 ;
	
	public PhotoCommentAdapter(BaseActivity activity, List<JSONObject> items, boolean isMyPhoto , MyApplication app,LinearLayout parentView) {
		this.items = items;
		inflater = LayoutInflater.from(activity);
		this.activity = activity;
		this.isMyPhoto = isMyPhoto;
		this.app = app;
		this.parentView = parentView;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	/**
	 * Treats the source string of an HTML image tag as an integer resource id, so a non-numeric
	 * source throws NumberFormatException.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {

			int id = Integer.parseInt(source);
			Drawable drawable = activity.getResources().getDrawable(id);

			// Html only draws a drawable with bounds set; this gives each image a 17dp square so
			// it sits inline with the text.
			drawable.setBounds(0, 0, DensityUtil.dpToPx(activity, 17.0f), DensityUtil.dpToPx(activity, 17.0f));
			return drawable;
		}
	};
	/**
	 * Builds one row: every branch sets the visibility of the views it uses, because a recycled
	 * row still carries whatever the previous item left there.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)   {

		ViewHolder holder;
		// A fresh row is inflated once and its child views are stored in a ViewHolder tag, so
		// later reuse skips the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.photo_comment_adapter_item, null);
			// Only rows first inflated inside PhotoCommentActivity get the white background;
			// reused rows keep the background they were created with.
			if (activity instanceof PhotoCommentActivity){
				convertView.setBackgroundResource(R.color.white);
			}
			holder.faceImage = (ImageView) convertView.findViewById(R.id.comment_face);
			holder.nickParentLayout = (LinearLayout) convertView.findViewById(R.id.ll_nick_parent);
			holder.nicknameText = (TextView) convertView.findViewById(R.id.comment_nickname);
			holder.contentText = (TextView) convertView.findViewById(R.id.comment_content);
			holder.timeText = (TextView) convertView.findViewById(R.id.photo_commer_timer);
			holder.verifiedIcon = (ImageView) convertView.findViewById(R.id.renzheng);
			holder.lineView = (ImageView) convertView.findViewById(R.id.line_view);
			holder.floorText = (TextView) convertView.findViewById(R.id.photo_commer_floor);
			holder.floorTwoText = (TextView) convertView.findViewById(R.id.photo_commer_floor_two);
			holder.replyButton = (Button) convertView.findViewById(R.id.comment_huifu_id_btn);
			holder.myFaceImage = (ImageView) convertView.findViewById(R.id.my_comment_face);
			holder.replySendLayout = (LinearLayout) convertView.findViewById(R.id.hui_fu_send);
			holder.replyDeleteLayout = (LinearLayout) convertView.findViewById(R.id.hui_fu_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All binding runs inside one try; getInt and getString throw JSONException on a missing
		// key, which ends binding early and leaves the rest of the row as it was.
		try
		{
			JSONObject oo = items.get(position);
			// optString returns an empty string for a missing key instead of throwing, so a
			// missing avatar URL does not stop the row.
			String face50 = oo.optString("face50");
			Logger.debug("tag", "image url:" + face50);
			
			ImageView renzheng = holder.verifiedIcon;

			String isSincere = oo.optString("issincere");
			Logger.debug("TAG", "issincecer = "+isSincere) ;
			// Read with getInt, so an item without isblack stops binding before any text is set.
			int isblack = items.get(position).getInt("isblack");
			if (isSincere != null) {
				// Only the exact value "0" hides the badge; any other value, including an empty
				// string from a missing key, shows it.
				if (isSincere.equals("0")) {
			
					renzheng.setVisibility(View.GONE);
				} else {
					renzheng.setVisibility(View.VISIBLE);
				}
			}
			
			
		    holder.timeText.setText(items.get(position).getString("atime").trim());
		if (isMyPhoto) {
			
			holder.faceImage.setVisibility(View.GONE);
			holder.myFaceImage.setVisibility(View.VISIBLE);
			ImageLoaderUtil.displayImage2(activity, face50, holder.myFaceImage, null ,true,3);
			holder.nickParentLayout.setVisibility(View.VISIBLE);

				// A ctype of 0 is drawn as a top-level comment with a floor number; every other
				// value is drawn as the owner's reply.
				if (items.get(position).getInt("ctype") == 0) {

					String nickname = items.get(position).getString("nickname");

					String sex = items.get(position).getString("sex");
					String age = items.get(position).getString("age");

					String province = items.get(position).getString("place");

					// For nickname "Ann", sex "F", age "25" and place "Bay" the label is "Ann
					// (F/25岁/Bay)", and the two spans cover indexes 0–3 and 3 to the end.
					String label = nickname + " (" + sex + "/" + age + "岁" + "/" + province + ")";
					// The spans are applied only when all four parts are non-empty. Otherwise only
					// the nickname is shown.
					if (!TextUtils.isEmpty(nickname) && !TextUtils.isEmpty(sex) && !TextUtils.isEmpty(age) && !TextUtils.isEmpty(province)) {
						SpannableString ss = new SpannableString(label);
						ss.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.lan_xin)), 0, nickname.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						ss.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.lan_xin)), nickname.length(), label.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						holder.nicknameText.setText(ss);
					} else {
						// The plain-text path sets the colour on the view itself, since it has no
						// span to carry it.
						holder.nicknameText.setTextColor(activity.getResources().getColor(R.color.lan_xin));
						holder.nicknameText.setText(nickname);
					}


					holder.floorText.setVisibility(View.VISIBLE);
					// The floor label is the item's istop value followed by a suffix, e.g. istop 3
					// gives "3楼".
					holder.floorText.setText(items.get(position).getInt("istop") + "楼");
					String each = items.get(position).getString("content").trim();

					SpannableString span_each = EmojiHelper.replaceEmojiSpans(activity, each, EmojiHelper.emojiResSet2,EmojiHelper.emojiCodesSet2);

					holder.contentText.setText(span_each);

					// The first row has no divider above it.
					if (position == 0) {
						holder.lineView.setVisibility(View.GONE);
					} else {
						holder.lineView.setVisibility(View.VISIBLE);
					}
					// The reply button stays visible for blocked authors too, but only its icon
					// changes; its click listener is attached only when isblack is 0 (see below).
					if (isblack == 0) {
						holder.replyButton.setVisibility(View.VISIBLE);
						holder.replyButton.setBackgroundResource(R.drawable.huifuicon);
					} else {
						holder.replyButton.setVisibility(View.VISIBLE);
						holder.replyButton.setBackgroundResource(R.drawable.isblack_icon);
					}
					holder.replyDeleteLayout.setVisibility(View.VISIBLE);
				} else {
					// Reply rows hide the badge, floor label, reply button and delete area, and
					// replace the nickname with a fixed label.
					renzheng.setVisibility(View.GONE);
					holder.nicknameText.setTextColor(activity.getResources().getColor(R.color.hui_fu_message));
					holder.nicknameText.setText("你的回复:");
                    holder.floorText.setVisibility(View.GONE);
                    int sstatus = items.get(position).getInt("sstatus");
                    holder.replyButton.setVisibility(View.GONE);
                    holder.replyDeleteLayout.setVisibility(View.GONE);
					if (1 == sstatus){
						items.get(position).getString("sname");
						String content = items.get(position).getString("content").trim();

						// Emoji codes are first rendered to spans and turned back into a String,
						// and that String is then rendered again so the colour span can cover its
						// full length.
						String plainContent = EmojiHelper.replaceEmojiSpans(activity, content, EmojiHelper.emojiResSet2,EmojiHelper.emojiCodesSet2).toString();

						SpannableString s = new SpannableString(plainContent);
						String str = s.toString();
						SpannableString replySpan = EmojiHelper.replaceEmojiSpans(activity, str, EmojiHelper.emojiResSet2,EmojiHelper.emojiCodesSet2);
						// The colour span runs from 0 to plainContent.length(), the same text that
						// was passed to the second replaceEmojiSpans call.
						replySpan.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.hui_fu_message)), 0, plainContent.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						holder.contentText.setText(replySpan);

					}else {

						items.get(position).getString("sname");
						String content = items.get(position).getString("content").trim();
						String plainContent = EmojiHelper.replaceEmojiSpans(activity, content, EmojiHelper.emojiResSet2,EmojiHelper.emojiCodesSet2).toString();

						SpannableString s = new SpannableString(plainContent);
						String str = s.toString();
						SpannableString replySpan = EmojiHelper.replaceEmojiSpans(activity, str, EmojiHelper.emojiResSet2,EmojiHelper.emojiCodesSet2);
						replySpan.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.hui_fu_message)), 0, plainContent.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

						holder.contentText.setText(replySpan);

					}

					// Reply rows never show a divider, so they sit directly under the comment
					// above them.
					holder.lineView.setVisibility(View.GONE);
				}

                                        items.get(position).getInt("istop");
			
		}else
		{
		    // Visitor layout: no reply or delete controls, the left avatar instead of the owner's,
		    // and no separate nickname block.
		    holder.replyButton.setVisibility(View.GONE);
            holder.replyDeleteLayout.setVisibility(View.GONE);

			holder.faceImage.setVisibility(View.VISIBLE);
			holder.myFaceImage.setVisibility(View.GONE);
			ImageLoaderUtil.displayImage2(activity, face50,holder. faceImage, null ,true,0);

			holder.nickParentLayout.setVisibility(View.GONE);
			
		
			String sex = items.get(position).getString(
					"sex");
		    String age = items.get(position).getString("age");
			holder.nicknameText.setTextColor(activity.getResources().getColor(R.color.comment_time_color));
		// Here the label has no space and no place, e.g. "Ann(F/25)", in a muted colour.
		holder.nicknameText.setText(items.get(position).getString(
				"nickname") + "(" + sex + "/" + age + ")");
			int istop = items.get(position).getInt("istop");
			int ctype = items.get(position).getInt("ctype");
               Logger.debug("TAG",this.getClass().getName()+"  :  "+items.get(position).getString("content").trim());
            items.get(position).getString("content").trim();
                 // Top-level comments use the second floor view in this layout, with the same
                 // istop-based label as the owner layout.
                 if (ctype == 0) {
				   holder.floorTwoText.setVisibility(View.VISIBLE);
					holder.floorTwoText.setText(istop + "楼");
					if (position == 0) {
						holder.lineView.setVisibility(View.GONE);
					} else {
						holder.lineView.setVisibility(View.VISIBLE);
					}


					holder.contentText.setText(EmojiHelper.replaceEmojiSpans(activity,items.get(position)
                            .getString("content").trim(),EmojiHelper.emojiResSet2,EmojiHelper.emojiCodesSet2));
			} else {
				holder.floorTwoText.setVisibility(View.GONE);
				items.get(position).getString("sname");
				String content = items.get(position).getString("content").trim();
				// The prefix is added before rendering, so the colour span below also covers it;
				// for content "hi" the text is "回复:hi" and the span covers all 5 characters.
				String plainContent ="回复:"+ EmojiHelper.replaceEmojiSpans(activity, content, EmojiHelper.emojiResSet2,EmojiHelper.emojiCodesSet2).toString();
				int sstatus = items.get(position).getInt("sstatus");
				if (1 == sstatus) {
					SpannableString s = new SpannableString(plainContent);
					String str = s.toString();

					SpannableString replySpan = EmojiHelper.replaceEmojiSpans(activity, str, EmojiHelper.emojiResSet2,EmojiHelper.emojiCodesSet2);
					replySpan.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.hui_fu_message)), 0, plainContent.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					holder.contentText.setText(replySpan);
				} else {
					SpannableString s = new SpannableString(plainContent);
					String str = s.toString();
										
					SpannableString replySpan = EmojiHelper.replaceEmojiSpans(activity, str, EmojiHelper.emojiResSet2,EmojiHelper.emojiCodesSet2);
					replySpan.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.hui_fu_message)), 0, plainContent.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					holder.contentText.setText(replySpan);
				}
				holder.lineView.setVisibility(View.GONE);
				
			}
			
		}
		// The reply listener is attached only for unblocked authors on the owner's view; otherwise
		// setClickable(false) stops a listener left on a recycled button from reacting, since
		// setOnClickListener makes a view clickable again.
		if (isblack == 0 && isMyPhoto){
			holder.replyButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The network is checked before the sincerity value, so an offline tap shows
					// only the network dialog.
					if (!RegionHelper.isNetworkConnected(activity)) {

						BaseActivity.showNetworkErrorDialog((Context) activity);
					} else {

						try {
							String issincere = app.getSincerity();
							// Any sincerity value other than "1", null included, opens dialog 4
							// instead of the reply screen.
							if (!"1"
									.equals(issincere)) {
								activity.showCommentDialog(4);
							} else {


								Logger.info("TAG", "isblack = " + items.get(position).getInt("isblack"));

								// 回复 时需要把 具体址是谁的回复带到输入页面去
								Intent intent = new Intent(activity, CommentSendActivity.class);
								Bundle bundle = new Bundle();
								ArrayList<String> send_data = new ArrayList<String>();

								// This listener exists only when isMyPhoto is true, so the flag is
								// set to the MyPhotoCommentActivity value here.
								if (isMyPhoto){
									ServerConfig.guestFlag = "MyPhotoCommentActivity";
								}else {
									ServerConfig.guestFlag = "PhotoCommentActivity";
								}

								// The receiving screen reads this list by index, so the order is
								// fixed: owner id, photo id, comment author uid, guest flag,
								// comment id, current user uid, parent id. The two static fields
								// must already be set by MyPhotoCommentActivity.
								send_data.add(0, MyPhotoCommentActivity.userId);

								send_data.add(1, MyPhotoCommentActivity.photoId);

								send_data.add(2, items.get(position).getString("uid"));

									send_data.add(3, ServerConfig.guestFlag);


								send_data.add(4, items.get(position).getString("id"));

								send_data.add(5, app.getUid());
								send_data.add(6, items.get(position).getString("parent"));


								bundle.putStringArrayList("data",send_data);

								intent.putExtras(bundle);
								// The result comes back to the hosting activity's onActivityResult
								// under request code 201.
								activity.startActivityForResult(intent, 201);
							}


						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			});
		}else
		{
			holder.replyButton.setClickable(false);
		}
		
		// Every row gets this listener, but the confirm dialog appears only when parentView is a
		// ListMyPhotoCommentView; in any other host the tap does nothing.
		holder.replyDeleteLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                if (parentView instanceof ListMyPhotoCommentView) { //如果是自己的照片忙回复删除功能


                    new AlertDialog.Builder(activity).setTitle("提示")

                            .setMessage("你确定要删除该评论吗？").setPositiveButton(activity.getText(R.string.trues),

                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {

                                            try {
                                                // The id and parent are read from the list when the
                                                // user confirms, so they come from whatever item is
                                                // at this position at that moment.
                                                String id = items.get(position).getString("id");
                                                int parent = items.get(position).getInt("parent");
                                                deleteComment(id,parent);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    }).setNegativeButton(activity.getText(R.string.falses), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).create().show();
                }
            }
        });
		// With no signed-in uid, or a uid different from the author's, the tap opens the author's
		// profile photos; with the author's own uid it opens MyPhotoManager, passing faceid or "1"
		// when faceid is empty.
		holder.faceImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				try {
					if (app.getUid() == null) {
						Intent intent = new Intent(activity, OtherPersonPhotoNew.class);
						intent.putExtra("uid", items.get(position).getString("uid"));
						intent.putExtra("photoid", items.get(position).getString("faceid"));
						activity.startActivity(intent);
					} else {
						if (app.getUid().equals(items.get(position).getString("uid"))) {

							Intent intent = new Intent(activity, MyPhotoManager.class);
							intent.putExtra("position", TextUtils.isEmpty(items.get(position).getString("faceid")) ? "1" : items.get(position).getString("faceid"));
							activity.startActivity(intent);
						} else {
							Intent intent = new Intent(activity, OtherPersonPhotoNew.class);
							intent.putExtra("uid", items.get(position).getString("uid"));
							intent.putExtra("photoid", items.get(position).getString("faceid"));

							activity.startActivity(intent);

						}

					}
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		});
		// Uses the same navigation rules as the left avatar, for the avatar shown in the owner
		// layout.
		holder.myFaceImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				try {
					if (app.getUid() == null) {
						Intent intent = new Intent(activity, OtherPersonPhotoNew.class);
						intent.putExtra("uid", items.get(position).getString("uid"));
						intent.putExtra("photoid", items.get(position).getString("faceid"));
						activity.startActivity(intent);
					} else {
						if (app.getUid().equals(items.get(position).getString("uid"))) {

							Intent intent = new Intent(activity, MyPhotoManager.class);
							intent.putExtra("position", TextUtils.isEmpty(items.get(position).getString("faceid")) ? "1" : items.get(position).getString("faceid"));
							activity.startActivity(intent);
						} else {
							Intent intent = new Intent(activity, OtherPersonPhotoNew.class);
							intent.putExtra("uid", items.get(position).getString("uid"));
							intent.putExtra("photoid", items.get(position).getString("faceid"));

							activity.startActivity(intent);

						}

					}
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		});
			// Returning false leaves the long press unconsumed, so any long-click handling on the
			// list itself still runs.
			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View view) {
				
					return false;
				}
			});
		}catch (Exception e)
		{
			// The exception is only printed, and the row is still returned with whatever was bound
			// before the failure.
			e.printStackTrace();
		}
		return convertView;
	}

    /**
     * Called only from the delete dialog, which is shown only after the instanceof check on
     * parentView, so the cast holds.
     */
    private void deleteComment(String id, int parent){
        ((ListMyPhotoCommentView)parentView).deleteComment(id,parent);
    }

	/**
	 * Holds the child views of one inflated row, stored as that row's tag so reused rows skip the
	 * lookups.
	 */
	static class ViewHolder {
		ImageView faceImage;
		LinearLayout nickParentLayout;
		TextView nicknameText;
		TextView contentText;
		TextView timeText;
		ImageView verifiedIcon;
		ImageView lineView;
		TextView floorText;
		TextView floorTwoText;
		Button replyButton;
		ImageView myFaceImage;
		LinearLayout replySendLayout;
		public LinearLayout replyDeleteLayout;

	}
}
