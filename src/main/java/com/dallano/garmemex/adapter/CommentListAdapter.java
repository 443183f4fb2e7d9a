/*
 * Feeds a list of CommentItem rows to a ListView in a ChatFriendList screen, with two row layouts
 * chosen by each item's getIsMy value. getView fills either the original-comment section (type
 * "0") or the reply section of the row, and attaches fresh click and long-click listeners that
 * receive this adapter together with the row's item and position. Deleting a reply and blocking a
 * user go through RequestManager with this adapter as the callback. On a successful reply,
 * notifySuccess tells the ListCommentView to update its badge or apply the block. Network errors
 * only show a toast when forceLoad is set.
 */
package com.dallano.garmemex.adapter;

import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.dallano.garmemex.R;
import com.garmemex.MyApplication;
import com.dallano.garmemex.chatfriendmember.ChatFriendList;
import com.dallano.garmemex.chatfriendmember.ListCommentView;
import com.dallano.garmemex.model.CommentItem;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ResponseCallback;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.util.EmojiHelper;
import com.dallano.garmemex.util.ImageLoaderUtil;
import com.dallano.garmemex.util.PublicAlertDialog;
import com.dallano.garmemex.onlinemember.OtherPersonPhotoNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CommentListAdapter extends BaseAdapter implements ResponseCallback{
	ChatFriendList context;
	private LayoutInflater inflater;
	/**
	 * The constructor replaces this empty list with the caller's own list reference, so rows
	 * reflect that list as it stands when the view is next refreshed.
	 */
	List<CommentItem> items = new ArrayList<CommentItem>();
	MyApplication app;
	ListCommentView commentView;
	/**
	 * Replaced by each showBlacklistDialog call; public so code outside the class can reach the
	 * dialog currently shown.
	 */
	public PublicAlertDialog dialog = null;

	public CommentListAdapter(ChatFriendList context,
			List<CommentItem> items, MyApplication app,
			ListCommentView commentView)
	{
		this.context = context;
		this.items = items;
		this.app = app;
		this.commentView = commentView;
		inflater = LayoutInflater.from(this.context);
	}

	/**
	 * 拉黑的操作
	 */
	void showBlacklistDialog(CommentItem item, String num, int flag)
	{
		try
		{
			item.getCid();
			final String uid = item.getSid();
			final String sex = item.getSex();
			item.getBlack();
			item.getParent();
			dialog = new PublicAlertDialog(context,R.style.flowerdialog);
			dialog.show();
			dialog.setTitleText("你确定要拉黑TA吗？");
			dialog.setMessageText(context.getResources().getString(R.string.black_content_tishi));
			dialog.setPositiveText("确定");
			dialog.setNegativeText("取消");
			Button ok_but = (Button) dialog.findViewById(R.id.public_dialog_button_ok);
			Button no_but = (Button) dialog.findViewById(R.id.public_dialog_button_cancel);
			// The confirm listener receives this adapter plus the uid and sex read above; the
			// cancel listener receives only the adapter.
			ok_but.setOnClickListener(new BlacklistConfirmClickListener(this, uid, sex));
			no_but.setOnClickListener(new BlacklistCancelClickListener(this));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 打开照片详情页
	void openPhotoDetail(String uid, String photoid, final int flag) {
		Intent i = new Intent(context, OtherPersonPhotoNew.class);
		i.putExtra("uid", uid);
		i.putExtra("photoid", photoid);
		i.putExtra("flaggotophotodel", flag);
		context.startActivity(i);
		context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	// 删除回复
	void deleteReply(String id, String parent, final int pos) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		// The parent id is read back from requestParams in onResult and passed on to
		// updateBadgeVisibility.
		params.put("parent", parent);
		RequestManager.getInstance().sendRequest(context,true,params,false, ServerConfig.deletePhotoCommentsAction, ServerConfig.deleteCommentUrl, this, true);
	}

	@Override
	public void notifyError(String action, VolleyError error, Map<String, String> requestParams, boolean forceLoad, Object extInfo) {
		// The toast appears only when forceLoad is set. A timeout error, or one caused by a
		// timeout, gets the timeout text and any other error gets the generic one.
		if(forceLoad){
			if(error instanceof TimeoutError || error.getCause() instanceof TimeoutError){
				Toast.makeText(context, context.getResources().getString(R.string.timeout), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(context, context.getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**拉黑**/
	public void blockUser(String Uid, String sex) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", Uid);
		if(context.getResources().getText(R.string.man_val).equals(sex)){
			params.put("sex", "1");
		}else{
			params.put("sex", "0");
		}
		params.put("type", "1");
		RequestManager.getInstance().sendRequest(context,true,params,false, ServerConfig.isBlackAction, ServerConfig.blackListUrl, this, true);
	}

	@Override
	public void notifySuccessWithCode(String action, JSONObject result, String code, Map<String, String> requestParams, boolean forceLoad, Object extInfo) {

	}

	@Override
	public void notifySuccess(String action, JSONObject json, Map<String, String> requestParams, boolean forceLoad, Object extInfo) {
		if(ServerConfig.deletePhotoCommentsAction.equals(action)){
			try {
				// A delete counts as successful only when "isfalse" reads as "0". For any other
				// value nothing happens.
				if("0".equals(json.getString("isfalse"))){
					// Despite its name, this holds the parent comment id sent with the delete
					// request, not a list position.
					String pos = requestParams.get("parent");
					commentView.updateBadgeVisibility(1, pos);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(ServerConfig.isBlackAction.equals(action)){
			try {
				// This branch reads "isfalse" as an int. On 0 the uid echoed from the request is
				// reported through onBlockResult.
				if(0 == json.getInt("isfalse")){
					String uid = requestParams.get("uid");
					commentView.onBlockResult(uid);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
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
		// The position doubles as the row id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two values getItemViewType returns, so recycled views are only reused for
		// rows of the same layout.
		return 2;
	}

	@Override
	public int getItemViewType(int Position) {
		// An isMy of "0" maps to type 0, the "_right" layout. Every other value, null included,
		// maps to type 1.
		String flag = items.get(Position).getIsMy();
		if ("0".equals(flag)) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Caches each row's child views once at inflation, so rebinding a recycled row skips the
	 * findViewById calls. Both layouts are looked up with the same ids.
	 */
	static class CommentViewHolder {

		LinearLayout topView;
		ImageView topPhoto;
		TextView pinglunCount;
		TextView huifuCount;
		ImageView otherFace;
		TextView otherName;
		public ImageView otherVip;
		TextView otherContent;
		TextView otherTimer;
		TextView otherFloor;
		RelativeLayout endView;
		TextView myHuifuContent;
		TextView myHuifuTimer;
		ImageView huifuFace;
		RelativeLayout middleView;
		View buttonLine;
		TextView huifuName;
		public ImageView huifuVip;
		LinearLayout huifuSend;
		LinearLayout huifuDel;
		ImageView endDel;
		Button endLahei;
		ImageView huifuIdBtn;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CommentViewHolder viewholder;
			final CommentItem item = items.get(position);
			final String flag = item.getIsMy();
			// Rows are inflated only when no recycled view is supplied; otherwise the holder
			// stored in the tag is reused.
			if (convertView == null) {
				viewholder = new CommentViewHolder();
				if (getItemViewType(position) == 0) {
					convertView = inflater.inflate(
							R.layout.photolist_comment_adapter_right, null);
				} else {
					convertView = inflater.inflate(
							R.layout.photolist_comment_adapter, null);
				}
				viewholder.topView = (LinearLayout) convertView
						.findViewById(R.id.top_view_linear);
				viewholder.topPhoto = (ImageView) convertView
						.findViewById(R.id.top_photo_id);
				viewholder.pinglunCount = (TextView) convertView
						.findViewById(R.id.photo_all_pinglun);
				viewholder.huifuCount = (TextView) convertView
						.findViewById(R.id.photo_all_huifu);
				viewholder.otherFace = (ImageView) convertView
						.findViewById(R.id.photo_other_face);
				viewholder.otherName = (TextView) convertView
						.findViewById(R.id.photo_other_name);
				viewholder.otherVip = (ImageView) convertView
						.findViewById(R.id.photo_other_vip);
				viewholder.otherContent = (TextView) convertView
						.findViewById(R.id.photo_other_content);
				viewholder.otherTimer = (TextView) convertView
						.findViewById(R.id.photo_other_timer);
				viewholder.otherFloor = (TextView) convertView
						.findViewById(R.id.photo_other_floor);
				viewholder.endView = (RelativeLayout) convertView
						.findViewById(R.id.end_view_linear);
				viewholder.myHuifuContent = (TextView) convertView
						.findViewById(R.id.my_huifu_content);
				viewholder.myHuifuTimer = (TextView) convertView
						.findViewById(R.id.my_huifu_timer);
				viewholder.huifuFace = (ImageView) convertView
						.findViewById(R.id.photo_huifu_face);
				viewholder.middleView = (RelativeLayout) convertView
						.findViewById(R.id.middler_view_linear);
				viewholder.buttonLine = convertView
						.findViewById(R.id.button_line);
				viewholder.huifuName = (TextView) convertView
						.findViewById(R.id.photo_huifu_name);
				viewholder.huifuVip = (ImageView) convertView
						.findViewById(R.id.photo_huifu_vip);
				viewholder.huifuSend = (LinearLayout) convertView
						.findViewById(R.id.hui_fu_send);
				viewholder.huifuDel = (LinearLayout) convertView
						.findViewById(R.id.hui_fu_del);
				viewholder.endDel = (ImageView) convertView
						.findViewById(R.id.end_del);
				viewholder.endLahei = (Button) convertView
						.findViewById(R.id.end_lahei);
				viewholder.huifuIdBtn = (ImageView) convertView
						.findViewById(R.id.huifu_id_btn);
				convertView.setTag(viewholder);
			}else{
				viewholder = (CommentViewHolder) convertView.getTag();
			}
//性别不同背景不同
if ("女".equals(item.getPhotoSex())) {
	viewholder.topView
			.setBackgroundResource(R.drawable.comment_top_other_photopbg);
} else {
	viewholder.topView
			.setBackgroundResource(R.drawable.comment_top_photopbg);
}
//end_view_linear评论回复；middler_view_linear原评论回复 ；hui_fu_send对原评论回复进行二次回复
if ("0".equals(item.getType())) {
	viewholder.endView.setVisibility(View.GONE);
	viewholder.topView.setVisibility(View.VISIBLE);
	viewholder.middleView.setVisibility(View.VISIBLE);
	
	// For the user's own comment, the reply button and the floor label are hidden. For others'
	// comments the floor is shown, for example floor 3 as "3楼".
	if (flag.equals("0")) {
		viewholder.huifuSend.setVisibility(View.GONE);
		viewholder.otherFloor.setVisibility(View.GONE);
		viewholder.middleView.setBackgroundColor(context.getResources().getColor(R.color.all_listview));
	} else {
		viewholder.huifuSend.setVisibility(View.VISIBLE);
		viewholder.otherFloor.setVisibility(View.VISIBLE);
		viewholder.otherFloor.setText(item.getFloor() + "楼");
		// A black value of 0 means not blocked and gets the reply icon; any nonzero value shows
		// the blocked icon instead.
		if (item.getBlack() == 0) {//判断对方是否被拉黑
			viewholder.huifuIdBtn.setBackgroundResource(R.drawable.huifuicon);
			viewholder.middleView.setBackgroundResource(R.drawable.new_list_selector);
		} else {
			viewholder.huifuIdBtn.setBackgroundResource(R.drawable.isblack_icon);
		}
	}
	
	viewholder.buttonLine.setVisibility(View.GONE);
	if ("0".equals(flag)) {
		viewholder.huifuDel.setVisibility(View.GONE);
	} else if ("1".equals(flag)) {
		viewholder.huifuDel.setVisibility(View.VISIBLE);
	}
	
	// A photo id of "0" shows the deleted-photo drawable instead of loading path160.
	if ("0".equals(item.getPhotoId())) {
		viewholder.topPhoto.setImageResource(R.drawable.delphoto);
	} else {
		ImageLoaderUtil.displayImage2(context, item
				.getPath160(), viewholder.topPhoto, null, true, 4);
	}
	
	ImageLoaderUtil.displayImage2(context, item
			.getFaceUrl(), viewholder.otherFace, null, true,3);
	
	if ("0".equals(flag)) {
		viewholder.otherName.setText("你的评论:");
	} else {
		viewholder.otherName.setText(item.getNickname() + " ("
				+ item.getSex() + "/" + item.getAge()
				+ "/" + item.getPlace() + ")");
	}
	
	// Reset to GONE first because recycled rows may carry a visible badge. It is shown only for
	// others' comments (flag "1") with a nonzero sincere value.
	viewholder.otherVip.setVisibility(View.GONE);
	if (item.getSincere() !=0) {
		if ("1".equals(flag)) {
			viewholder.otherVip.setVisibility(View.VISIBLE);
		}
	}
	
	// The content is trimmed before emoji codes are turned into image spans.
	viewholder.otherContent.setText(EmojiHelper.replaceEmojiSpans(context, item.getContent().trim(), EmojiHelper.emojiResSet2, EmojiHelper.emojiCodesSet2));
	
	viewholder.otherTimer.setText(item.getAddTime());
} else {
	viewholder.topView.setVisibility(View.GONE);
	viewholder.middleView.setVisibility(View.GONE);
	viewholder.endView.setVisibility(View.VISIBLE);
	
	viewholder.buttonLine.setVisibility(View.VISIBLE);
	// Flag "0" here is another user's reply and shows their nickname, sex, age and place. Flag "1"
	// is the user's own reply, labelled in the hui_fu_message colour.
	if ("0".equals(flag)) {
		viewholder.huifuName.setText(item.getNickname()
				+ " (" + item.getSex() + "/"
				+ item.getAge() + "/"
				+ item.getPlace() + ")");
		viewholder.endView
				.setBackgroundResource(R.drawable.new_list_selector);
	} else if ("1".equals(flag)) {
		viewholder.huifuName.setText("你的回复:");
		viewholder.huifuName.setTextColor(context.getResources().getColor(R.color.hui_fu_message));
		viewholder.endView
				.setBackgroundColor(context.getResources()
						.getColor(R.color.all_listview));
	}
	
	// Reset as for otherVip, but here the badge shows for flag "0" rows, since in this section "0"
	// marks the other user.
	viewholder.huifuVip.setVisibility(View.GONE);
	if (item.getSincere() !=0) {
		if ("0".equals(flag)) {
			viewholder.huifuVip.setVisibility(View.VISIBLE);
		}
	}
	
	if (item.getBlack() != 0) {
		viewholder.endLahei.setVisibility(View.VISIBLE);
	} else {
		viewholder.endLahei.setVisibility(View.GONE);
	}
	String replystr = "";
	if ("0".equals(flag)) {
		replystr = "回复:" + EmojiHelper.replaceEmojiSpans(context, item.getContent().trim(), EmojiHelper.emojiResSet2, EmojiHelper.emojiCodesSet2);
	} else {
		replystr = "" + EmojiHelper.replaceEmojiSpans(context, item.getContent().trim(), EmojiHelper.emojiResSet2, EmojiHelper.emojiCodesSet2);
	}
	SpannableString sps = new SpannableString(replystr);
	SpannableString sp = EmojiHelper.replaceEmojiSpans(context, sps.toString(), EmojiHelper.emojiResSet2, EmojiHelper.emojiCodesSet2);
	// The colour span covers the whole reply text. For flag "0" and content "hi", replystr is
	// "回复:hi", so the span covers 0 to 5.
	sp.setSpan(new ForegroundColorSpan(context.getResources()
			.getColor(R.color.hui_fu_message)), 0,
			replystr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
	viewholder.myHuifuContent.setText(sp);
	
	viewholder.myHuifuTimer.setText(item.getAddTime());
	
	ImageLoaderUtil.displayImage2(context, item.getFaceUrl(), viewholder.huifuFace, null, true,3);
}
		
// Listeners are attached only when the other user is not blocked. Because setOnClickListener makes
// a view clickable, blocked rows instead turn clickability off. Otherwise a recycled view would
// keep responding with the listener from its previous row.
if (0 == item.getBlack()) {//判断对方是否被拉黑
	viewholder.huifuSend.setOnClickListener(new CommentSendListener(this, item, position));

viewholder.huifuIdBtn.setOnClickListener(new ReplyClickListener(this, item, position));
		} else {
	viewholder.huifuSend.setClickable(false);
	viewholder.huifuIdBtn.setClickable(false);
		}

// Every bind creates new listeners holding the current item and position, so a recycled view never
// acts on the row it showed before.
viewholder.topPhoto.setOnClickListener(new PhotoClickListener(this, flag, position, item));

viewholder.pinglunCount
.setOnClickListener(new PhotoCommentListener(this, item, flag, position));

viewholder.huifuCount
.setOnClickListener(new PhotoCommentViewListener(this, item, flag, position));

viewholder.otherFace.setOnClickListener(new PhotoManageListener(this, flag, item, position));

viewholder.huifuFace.setOnClickListener(new PhotoPositionListener(this, flag, position, item));

viewholder.huifuDel.setOnClickListener(new DeleteCommentListener(this, item));

	viewholder.middleView
	.setOnLongClickListener(new PhotoLongClickListener(this, flag, item));
	
	viewholder.endView
	.setOnLongClickListener(new CommentLongClickListener(this, item, flag));
	return convertView;
}
}
