/*
 * Binds a list of comment JSONObjects to rows of a photo comment list, using one of two layouts
 * chosen by isOwnerView. The owner layout shows a coloured header with nickname, sex, age and
 * place, a floor number, and a reply or blacklist button. The other layout shows a face image with
 * a compact header. getView reuses a CommentViewHolder kept in each row's tag, reads every field
 * straight from the JSONObject at the row index, and attaches fresh click listeners that capture
 * the adapter and that index. Any failure while binding is caught, and the row is still returned.
 */
package com.dallano.garmemex.adapter;

import android.app.Activity;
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

import com.garmemex.MyApplication;
import com.garmemex.R;
import com.dallano.garmemex.comment.PhotoCommentActivity;
import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.myphoto.comment.ListMyPhotoCommentView;
import com.dallano.garmemex.util.ImageLoaderUtil;
import com.dallano.garmemex.util.SmileyUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommentAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    Activity activity;
    MyApplication application;
    /**
     * Holds the comment JSONObjects in display order. The constructor replaces this default with
     * the caller's list by reference, so the caller's later edits to that list are what getCount
     * and getView see.
     */
    List comments = new ArrayList();
    /**
     * Chooses the owner layout in getView and decides whether the reply button gets a click
     * listener.
     */
    boolean isOwnerView;
    private String filterText = "";
    private String filterValue = "";
    private int selectedIndex = -1;
    /**
     * Must be a ListMyPhotoCommentView whenever reply() runs, because reply() casts it.
     */
    LinearLayout parentView;


    public CommentAdapter(Activity activity, List comments, boolean isOwnerView, MyApplication application, LinearLayout parentView) {
        this.comments = comments;
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.isOwnerView = isOwnerView;
        this.application = application;
        this.parentView = parentView;
    }

    /**
     * Built at construction with a reference back to this adapter, which lets it reach the
     * activity's resources.
     */
    Html.ImageGetter imageGetter = new CommentImageGetter(this);

    /**
     * Passes uid and index to the parent view's deleteComment; a parentView of any other type
     * throws ClassCastException here.
     */
    final void reply(String uid, int index) {
        ListMyPhotoCommentView view = (ListMyPhotoCommentView) parentView;
        view.deleteComment(uid, index);
    }

    public int getCount() {
        return comments.size();
    }

    public Object getItem(int index) {
        return comments.get(index);
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    public long getItemId(int index) {
        return 0;
    }

    public View getView(final int index, View view, ViewGroup group) {
        CommentViewHolder holder = null;
        // A null view means there is no recycled row, so a row is inflated and its child views are
        // cached in a holder on the tag; otherwise the holder is reused. Because of this reuse,
        // every visibility and text below must be set on each call to overwrite the recycled row's
        // state.
        if (view == null) {
            holder = new CommentViewHolder();
            view = inflater.inflate(R.layout.photo_comment_adapter_item, null);
            //留言的界面使用
            if (activity instanceof PhotoCommentActivity)
                view.setBackgroundResource(R.color.white);

            holder.topPhotoImage = (ImageView) view.findViewById(R.id.comment_face);
            holder.topLayout = (LinearLayout) view.findViewById(R.id.ll_nick_parent);
            holder.commentCountText = (TextView) view.findViewById(R.id.comment_nickname);
            holder.replyCountText = (TextView) view.findViewById(R.id.comment_content);

            //下面布局的控件
            holder.otherNameText = (TextView) view.findViewById(R.id.photo_commer_timer);
            holder.otherFaceImage = (ImageView) view.findViewById(R.id.renzheng);
            holder.otherVipImage = (ImageView) view.findViewById(R.id.line_view);
            holder.otherTimeText = (TextView) view.findViewById(R.id.photo_commer_floor);
            holder.otherContentText = (TextView) view.findViewById(R.id.photo_commer_floor_two);
            holder.replyDeleteButton = (Button) view.findViewById(R.id.comment_huifu_id_btn);

            //回复的控件
            holder.replyFaceImage = (ImageView) view.findViewById(R.id.my_comment_face);
            holder.replyLayout = (LinearLayout) view.findViewById(R.id.hui_fu_send);
            holder.replyContainer = (LinearLayout) view.findViewById(R.id.hui_fu_del);
            view.setTag(holder);
        } else {
            holder = (CommentViewHolder) view.getTag();
        }
        try {
            // Each item is cast to JSONObject; an item of another type throws ClassCastException,
            // which is caught at the end.
            JSONObject jsonObj = (JSONObject) comments.get(index);
            String iconPath = jsonObj.optString("face50");
            Logger.info("tag", "image url:" + iconPath);
            ImageView renzhengIcon = holder.otherFaceImage;
            String isSincere = jsonObj.optString("issincere");
            Logger.info("TAG", "issincecer = " + isSincere);
            // getInt throws when isblack is missing or not numeric, so such a row stops binding
            // here and keeps whatever the recycled view showed.
            int isBlack = ((JSONObject) comments.get(index)).getInt("isblack");

            // optString never returns null, so only the "0" test matters: "0" hides the icon, and
            // any other value, including a missing key, shows it.
            if (isSincere != null) {
                if (isSincere.equals("0")) {
                    renzhengIcon.setVisibility(View.GONE);
                } else {
                    renzhengIcon.setVisibility(View.VISIBLE);
                }
            }
            holder.otherNameText.setText(((JSONObject) comments.get(index)).getString("atime").trim());
            if (isOwnerView) {
                holder.topPhotoImage.setVisibility(View.GONE);
                holder.replyFaceImage.setVisibility(View.VISIBLE);
                ImageLoaderUtil.displayImage2(activity, iconPath, holder.replyFaceImage, null, true, 3);
                holder.topLayout.setVisibility(View.VISIBLE);

                // ctype 0 gets the full header and floor number; any other ctype is shown with the
                // fixed label 你的回复: and no floor.
                if (((JSONObject) comments.get(index)).getInt("ctype") == 0) {
                    String nickName = ((JSONObject) comments.get(index)).getString("nickname");
                    String sex = ((JSONObject) comments.get(index)).getString("sex");
                    String age = ((JSONObject) comments.get(index)).getString("age");
                    String place = ((JSONObject) comments.get(index)).getString("place");
                    // Example: nickname A, sex 女, age 25 and place X give "A (女/25岁/X)".
                    String text = nickName + " (" + sex + "/" + age + "岁/" + place + ")";
                    // If any of the four parts is empty, the header shows the plain text in the
                    // same colour.
                    if (!TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(sex) && !TextUtils.isEmpty(age) && !TextUtils.isEmpty(place)) {
                        SpannableString span = new SpannableString(text);
                        // The two spans split at the end of the nickname but use the same colour,
                        // so the whole header reads in lan_xin.
                        span.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.lan_xin)), 0, nickName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);//单独设置字体颜色
                        span.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.lan_xin)), nickName.length(), text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);//单独设置字体颜色
                        holder.commentCountText.setText(span);
                    } else {
                        holder.commentCountText.setTextColor(activity.getResources().getColor(R.color.lan_xin));
                        holder.commentCountText.setText(text);
                    }

                    holder.otherTimeText.setVisibility(View.VISIBLE);
                    // istop is shown as the floor number, so 3 becomes "3楼".
                    int count = ((JSONObject) comments.get(index)).getInt("istop");
                    holder.otherTimeText.setText(count + "楼");

                    String cstring = ((JSONObject) comments.get(index)).getString("content").trim();
                    SpannableString replyMessage = SmileyUtil.replaceSmileys(activity, cstring, SmileyUtil.smileyResIdsC, SmileyUtil.smileyTextsC);
                    holder.replyCountText.setText(replyMessage);

                    // The first row hides otherVipImage, and every later row shows it.
                    if (index == 0) {
                        holder.otherVipImage.setVisibility(View.GONE);
                    } else {
                        holder.otherVipImage.setVisibility(View.VISIBLE);
                    }
                    // The button is visible either way; isblack only picks its background, and its
                    // click listener is decided after these branches.
                    if (isBlack == 0) {
                        holder.replyDeleteButton.setVisibility(View.VISIBLE);
                        holder.replyDeleteButton.setBackgroundResource(R.drawable.huifuicon);
                    } else {
                        holder.replyDeleteButton.setVisibility(View.VISIBLE);
                        holder.replyDeleteButton.setBackgroundResource(R.drawable.isblack_icon);
                    }
                    holder.replyContainer.setVisibility(View.VISIBLE);
                } else {
                    renzhengIcon.setVisibility(View.GONE);
                    holder.commentCountText.setTextColor(activity.getResources().getColor(R.color.hui_fu_message));
                    holder.commentCountText.setText("你的回复:");
                    holder.otherTimeText.setVisibility(View.GONE);

                    // Both sstatus values bind the same coloured text.
                    int sstatus = ((JSONObject) comments.get(index)).getInt("sstatus");
                    holder.replyDeleteButton.setVisibility(View.GONE);
                    holder.replyContainer.setVisibility(View.GONE);
                    if (1 == sstatus) {
                        ((JSONObject) comments.get(index)).getString("sname");
                        String content = ((JSONObject) comments.get(index)).getString("content").trim();

                        SpannableString sContent = SmileyUtil.replaceSmileys(activity, content, SmileyUtil.smileyResIdsC, SmileyUtil.smileyTextsC);

                        // The smiley pass runs a second time on the plain text of the first
                        // result, and the colour span runs from 0 to the length of that text.
                        SpannableString reply = SmileyUtil.replaceSmileys(activity, sContent.toString(), SmileyUtil.smileyResIdsC, SmileyUtil.smileyTextsC);
                        reply.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.hui_fu_message)), 0, sContent.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);//单独设置字体颜色
                        holder.replyCountText.setText(reply);

                    } else {
                        ((JSONObject) comments.get(index)).getString("sname");
                        String content = ((JSONObject) comments.get(index)).getString("content").trim();
                        SpannableString sContent = SmileyUtil.replaceSmileys(activity, content, SmileyUtil.smileyResIdsC, SmileyUtil.smileyTextsC);

                        SpannableString reply = SmileyUtil.replaceSmileys(activity, sContent.toString(), SmileyUtil.smileyResIdsC, SmileyUtil.smileyTextsC);
                        reply.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.hui_fu_message)), 0, sContent.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);//单独设置字体颜色
                        holder.replyCountText.setText(reply);
                    }
                    holder.otherVipImage.setVisibility(View.GONE);
                }

                ((JSONObject) comments.get(index)).getInt("istop");

            } else {//普通用户的显示
                // Non-owner rows hide the reply button and container, show the large face image,
                // and hide the owner header layout.
                holder.replyDeleteButton.setVisibility(View.GONE);
                holder.replyContainer.setVisibility(View.GONE);
                holder.topPhotoImage.setVisibility(View.VISIBLE);
                holder.replyFaceImage.setVisibility(View.GONE);
                ImageLoaderUtil.displayImage2(activity, iconPath, holder.topPhotoImage, null, true, 0);
                holder.topLayout.setVisibility(View.GONE);
                String sex = ((JSONObject) comments.get(index)).getString("sex");
                String age = ((JSONObject) comments.get(index)).getString("age");

                holder.commentCountText.setTextColor(activity.getResources().getColor(R.color.comment_time_color));
                // Example: nickname A, sex 女 and age 25 give "A(女/25)", without the 岁 suffix or
                // the place used in the owner layout.
                holder.commentCountText.setText(((JSONObject) comments.get(index)).getString("nickname") + "(" + sex + "/" + age + ")");
                int itop = ((JSONObject) comments.get(index)).getInt("istop");
                int ctype = ((JSONObject) comments.get(index)).getInt("ctype");
                Logger.info("TAG", getClass().getName() + "  :  " + ((JSONObject) comments.get(index)).getString("content").trim());
                ((JSONObject) comments.get(index)).getString("content").trim();
                // ctype 0 shows the floor in otherContentText; any other value hides it and shows
                // a reply line instead.
                if (ctype == 0) {
                    holder.otherContentText.setVisibility(View.VISIBLE);
                    holder.otherContentText.setText(itop + "楼");
                    if (index == 0) {
                        holder.otherVipImage.setVisibility(View.GONE);
                    } else {
                        holder.otherVipImage.setVisibility(View.VISIBLE);
                    }
                    SpannableString nContent = SmileyUtil.replaceSmileys(activity, ((JSONObject) comments.get(index)).getString("content").trim(), SmileyUtil.smileyResIdsC,
                            SmileyUtil.smileyTextsC);
                    holder.replyCountText.setText(nContent);
                } else {//回复别人的
                    holder.otherContentText.setVisibility(View.GONE);
                    ((JSONObject) comments.get(index)).getString("sname");
                    SpannableString sContent = SmileyUtil.replaceSmileys(activity, ((JSONObject) comments.get(index)).getString("content").trim(), SmileyUtil.smileyResIdsC,
                            SmileyUtil.smileyTextsC);
                    // The concatenation uses only the plain text of the smiley result and drops
                    // its spans; that string is then run through replaceSmileys again and coloured
                    // whole, so content "hi" gives "回复:hi" coloured from 0 to 5.
                    String huifu = "回复:" + sContent;
                    int sstatus = ((JSONObject) comments.get(index)).getInt("sstatus");
                    if (1 == sstatus) {

                        SpannableString span = new SpannableString(huifu);
                        SpannableString value = SmileyUtil.replaceSmileys(activity, span.toString(), SmileyUtil.smileyResIdsC, SmileyUtil.smileyTextsC);
                        value.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.hui_fu_message)), 0, huifu.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);//单独设置字体颜色
                        holder.replyCountText.setText(value);

                    } else {
                        SpannableString span = new SpannableString(huifu);
                        SpannableString value = SmileyUtil.replaceSmileys(activity, span.toString(), SmileyUtil.smileyResIdsC, SmileyUtil.smileyTextsC);
                        value.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.hui_fu_message)), 0, huifu.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);//单独设置字体颜色
                        holder.replyCountText.setText(value);
                    }
                    holder.otherVipImage.setVisibility(View.GONE);
                }
            }

            // Only owner rows with isblack 0 get a reply listener, and every other row has clicks
            // disabled. Calling setOnClickListener on a recycled button makes it clickable again,
            // so the button switches back correctly.
            if ((isBlack == 0) && isOwnerView) {
                holder.replyDeleteButton.setOnClickListener(new CommentReplyClickListener(this, index));
            } else {
                holder.replyDeleteButton.setClickable(false);
            }
            // New listeners are made on every bind, so each one captures the current index rather
            // than the index the recycled view was first built for.
            holder.replyContainer.setOnClickListener(new CommentDeleteClickListener(this, index));
            holder.topPhotoImage.setOnClickListener(new PhotoItemClickListener(this, index));
            holder.replyFaceImage.setOnClickListener(new PhotoItemAltClickListener(this, index));
            view.setOnLongClickListener(new CommentItemLongClickListener(this));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

}
