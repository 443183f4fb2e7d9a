/*
 * Renders a chat conversation in a ListView. Each ChatMessage in the shared list is mapped by its
 * direction and content type to one of eight row layouts, and the matching view holder is created
 * or recovered from a recycled row. The row is then filled with time, avatar, text, image, audio
 * bubble, upload progress and status icon. Click handlers bound on every getView call open profile
 * or photo screens, play or stop voice clips through the application's VoiceRecorder, and give
 * other row actions to helper listeners that receive this adapter and the row position. The
 * adapter reports back to ChatActivity by posting message codes such as 7326, 5123 and 123456789
 * to the Handler it was given, and through ResponseCallback, where a read-receipt success marks a
 * message read and errors or coded successes go straight to the activity.
 */
package com.dallano.garmemex.adapter;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dallano.garmemex.R;
import com.dallano.garmemex.voice.VoiceRecorder;
import com.garmemex.MyApplication;
import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.bean.ChatMessage;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ResponseCallback;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.chat.ChatActivity;
import com.dallano.garmemex.chat.ClickableLinkSpan;
import com.dallano.garmemex.myzone.MyPhotoManager;
import com.dallano.garmemex.onlinemember.OtherPersonPhotoNew;
import com.dallano.garmemex.util.ActionClickSpan;
import com.dallano.garmemex.util.EmojiHelper;
import com.dallano.garmemex.util.ImageLoaderUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONObject;

/**
 * 对话界面适配类
 */

public class ChatMessageAdapter extends BaseAdapter implements ResponseCallback{
	private LayoutInflater inflater;
	/**
	 * Handler from the activity. Every notice this adapter sends outward (codes 7326, 5123 and
	 * 123456789) is a Message posted here, so the handler's owner decides what each code does.
	 */
	Handler handler;
	ChatActivity chatActivity;
	/**
	 * Sent as the "uid" extra when the other party's avatar is tapped.
	 */
	String uid;
	MyApplication app;
	private Stack<ChatMessage> pendingMessages;
	/**
	 * Static, so one flag is shared by every adapter instance. When it is true, tapping any avatar
	 * stops the application's current VoiceRecorder before the next screen starts.
	 */
	public static boolean sLockPlayback = false;
	public int loadedImageCount;
	
	/**
	 * 通过listview的适配器来显示消息内容
	 * @param chatActivity
	 * @param message
	 * @param handler
	 * @param uid
	 */
	public ChatMessageAdapter(ChatActivity chatActivity,List<ChatMessage> message,Handler handler,String uid,HashMap<String, String> userAvatars, Stack<ChatMessage> pendingMessages, boolean enabled){
		this.chatActivity=chatActivity;
		// Keeps a reference to the caller's list rather than a copy, so messages the activity adds
		// or edits appear on the next notifyDataSetChanged. This replaces the empty ArrayList from
		// the field initializer, because Java runs field initializers before the constructor body.
		this.messages=message;
		
		// Also the caller's map. Binding reads key "1" for the local user's avatar URL and key "2"
		// for the other party's; a missing or empty entry leaves the avatar view as it was.
		this.userAvatars = userAvatars;
		inflater=LayoutInflater.from(this.chatActivity);
		this.handler=handler;
		this.uid=uid;
		this.pendingMessages = pendingMessages;
		// Requires the application object to be a MyApplication. Each binding branch re-fetches it
		// through getApplication() if it is still null.
		app = (MyApplication) chatActivity.getApplicationContext();
		this.enabled = enabled;
	}
	/**
	 * Row data. The index is the ListView position, so getCount, getItem, getItemViewType and
	 * getView all read the same list and must see the same size.
	 */
	List<ChatMessage> messages = new ArrayList<ChatMessage>();
	int lastPosition = 0;
	int lastCount = 0;
	int selectedPosition = 0;
	private HashMap<String, String> userAvatars = new HashMap<String, String>();


	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}
	private boolean enabled;

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so nothing may use item ids to tell rows apart.
		return 0;
	}
	/**
	 * Must equal the number of distinct values getItemViewType can return, 0 to 7. The ListView
	 * keeps one recycle pool per type, and a type outside that range would break recycling.
	 */
	final int viewTypeTotal = 8; // 聊天的种类
	@Override
	public int getViewTypeCount() {
		return viewTypeTotal;

	}
	/**
	 * These values double as recycle-pool indices, so they must stay distinct and inside 0 to
	 * viewTypeTotal - 1.
	 */
	final int typeOtherImage =0; //other 图片
	final int typeOtherAudio = 1; //other 语音
	final int typeOtherText = 2; //other 控制文本
	final int typeMyImage = 3; //my 图片
	final int typeMyAudio = 4;//my 语音
	final int typeMyText = 5;//my 文本
	final int typeLoading = 6;//显示加载进度
	final int typeSending = 7;//隐藏加载进度
	@Override
	public int getItemViewType(int position) {
		String messageType=messages.get(position).getDirection();
		String othMessageType = messages.get(position).getContentType();

		// Direction "2" picks the other-party layouts and direction "1" the local-user layouts.
		// Within each, content type "6" picks the image row, "7" the audio row and any other value
		// the text row. Direction "3" gives the loading row, and every other direction, null
		// included, gives the sending row, because each test calls equals on the literal. Example:
		// direction "1" with content type "12" returns typeMyText, 5.
		return "2".equals(messageType)&&"6".equals(othMessageType)? typeOtherImage :
			"2".equals(messageType)&&"7".equals(othMessageType)? typeOtherAudio :
				"2".equals(messageType)? typeOtherText : "1".equals(messageType)&& "6".equals(othMessageType)? typeMyImage :
					"1".equals(messageType)&& "7".equals(othMessageType)? typeMyAudio :
						"1".equals(messageType)? typeMyText :"3".equals(messageType)?typeLoading:typeSending;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only the holder for this row's type is ever assigned; the rest stay null. The listener
		// blocks after the binding switch test these for null, so they attach only this type's
		// handlers.
		MyTextHolder myTextHolder = null;
		OtherTextHolder otherTextHolder = null;
		MyImageHolder myImageHolder = null;
		OtherImageHolder otherImageHolder = null;
		MyAudioHolder myAudioHolder = null;
		OtherAudioHolder otherAudioHolder= null;
		LoadingHolder loadHolder = null;
		ProgressHolder progressHolder =null;

		String messageType=messages.get(position).getDirection();
		// Read again in the local text branch to choose between plain, greeting and fixed-text
		// rendering.
		String othMessageType = messages.get(position).getContentType();
		int type = getItemViewType(position);

		// A fresh row inflates its type's layout and caches its child views in a holder stored as
		// the view tag; a recycled row only recovers that tag. The cast is valid because the
		// ListView hands back a convertView only from the same type's pool.
		if(convertView==null){
			
			switch (type) {
			case typeOtherImage:
				convertView = LayoutInflater.from( chatActivity).inflate(R.layout.chat_other_image, parent,false);
				otherImageHolder=new OtherImageHolder();
				otherImageHolder.timeText = (TextView) convertView.findViewById(R.id.chat_other_iamge_timer);
				otherImageHolder.avatarImage = (ImageView) convertView.findViewById(R.id.other_person_face_image);
				otherImageHolder.contentImage = (ImageView) convertView.findViewById(R.id.other_person_content_image);
				otherImageHolder.failIcon = (ImageView) convertView.findViewById(R.id.other_person_content_image_false);
				convertView.setTag(otherImageHolder);
				break;
			case typeOtherAudio:
				convertView = LayoutInflater.from( chatActivity).inflate(R.layout.chat_other_audio, parent,false);
				otherAudioHolder=new OtherAudioHolder();
				otherAudioHolder.timeText = (TextView) convertView.findViewById(R.id.chat_other_audion_timer);
				otherAudioHolder.avatarImage = (ImageView) convertView.findViewById(R.id.other_person_face_audio);
				otherAudioHolder.audioView = (ImageView) convertView.findViewById(R.id.other_person_content_audion);
				otherAudioHolder.failIcon = (ImageView) convertView.findViewById(R.id.other_person_content_audion_false);
				otherAudioHolder.durationText = (TextView) convertView.findViewById(R.id.other_person_content_audion_timer);
				convertView.setTag(otherAudioHolder);
				break;
			case typeOtherText:
				convertView = LayoutInflater.from( chatActivity).inflate(R.layout.chat_other_text, parent,false);
				otherTextHolder=new OtherTextHolder();
				otherTextHolder.timeText = (TextView) convertView.findViewById(R.id.chat_other_text_timer);
				otherTextHolder.avatarImage = (ImageView) convertView.findViewById(R.id.other_person_face_normal);
				otherTextHolder.contentText = (TextView) convertView.findViewById(R.id.other_person_content_normal);
				convertView.setTag(otherTextHolder);
				break;
			case typeMyImage:

				convertView = LayoutInflater.from( chatActivity).inflate(R.layout.chat_my_image, parent,false);
				myImageHolder=new MyImageHolder();
				myImageHolder.timeText = (TextView) convertView.findViewById(R.id.chat_my_image_timer);
				myImageHolder.failIcon = (ImageView) convertView.findViewById(R.id.my_person_content_image_false);
				myImageHolder.contentImage = (ImageView) convertView.findViewById(R.id.my_person_content_image);
				myImageHolder.avatarImage = (ImageView) convertView.findViewById(R.id.my_person_face_image);
				myImageHolder.hintView = (LinearLayout) convertView.findViewById(R.id.send_image_hint_view);
				myImageHolder.uploadProgress = (ProgressBar) convertView.findViewById(R.id.chat_adapter_progress_upload);
				myImageHolder.uploadText = (TextView) convertView.findViewById(R.id.chat_adapter_progress_upload_tv);
				convertView.setTag(myImageHolder);

				break;
			case typeMyAudio:
				convertView = LayoutInflater.from( chatActivity).inflate(R.layout.chat_my_audion, parent,false);
				myAudioHolder=new MyAudioHolder();
				myAudioHolder.timeText = (TextView) convertView.findViewById(R.id.chat_my_audion_timer);
				myAudioHolder.failIcon = (ImageView) convertView.findViewById(R.id.my_person_content_audio_false);
				myAudioHolder.durationText = (TextView) convertView.findViewById(R.id.my_person_content_audion_timer);
				myAudioHolder.audioView = (ImageView) convertView.findViewById(R.id.my_person_content_audion);
				myAudioHolder.avatarImage = (ImageView) convertView.findViewById(R.id.my_person_face_audio);
				myAudioHolder.uploadProgress = (ProgressBar) convertView.findViewById(R.id.chat_adapter_audioprogress_upload);

				convertView.setTag(myAudioHolder);
				break;
			case typeMyText:
				convertView = LayoutInflater.from( chatActivity).inflate(R.layout.chat_my_text, parent,false);
				myTextHolder=new MyTextHolder();
				myTextHolder.timeText = (TextView) convertView.findViewById(R.id.chat_my_text_timer);
				myTextHolder.avatarImage = (ImageView) convertView.findViewById(R.id.my_person_face_normal);
				myTextHolder.contentText = (TextView) convertView.findViewById(R.id.my_person_content_normal);
				myTextHolder.failIcon = (ImageView) convertView.findViewById(R.id.my_person_content_normal_false);
				convertView.setTag(myTextHolder);
				break;
				
			case typeLoading:
			{
				// Loading and sending rows inflate the same layout and differ only in whether
				// binding shows or hides its progress bar.
				convertView = LayoutInflater.from( chatActivity).inflate(R.layout.chat_adapter, parent,false);
				loadHolder = new LoadingHolder();
				loadHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.chat_progressBar1);
				convertView.setTag(loadHolder);
			}
			break;
			case typeSending:
			{
				convertView = LayoutInflater.from( chatActivity).inflate(R.layout.chat_adapter, parent,false);
				progressHolder = new ProgressHolder();
				progressHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.chat_progressBar1);
				convertView.setTag(progressHolder);
			}
			break;
			}
		}else{
			switch (type) {
			case typeOtherImage:
				otherImageHolder = (OtherImageHolder) convertView.getTag();
				break;
			case typeOtherAudio:
				otherAudioHolder=(OtherAudioHolder) convertView.getTag();
				break;
			case typeOtherText:
				otherTextHolder=(OtherTextHolder) convertView.getTag();
				break;
			case typeMyImage:
				myImageHolder=(MyImageHolder) convertView.getTag();
				break;
			case typeMyAudio:
				myAudioHolder=(MyAudioHolder) convertView.getTag();
				break;
			case typeMyText:
				myTextHolder=(MyTextHolder) convertView.getTag();

				break;
			case typeLoading:
				loadHolder=(LoadingHolder) convertView.getTag();
				
				break;
			case typeSending:
				progressHolder=(ProgressHolder) convertView.getTag();
				break;
			}
		}
		// Binding runs on every call, for new and recycled views alike. Every visibility, text or
		// layout value set here must cover both sides of its condition, or a reused row keeps the
		// previous message's state.
		switch (type) {
		case typeOtherImage:
			// Each branch sits in a try/catch that only prints the trace. A bad field, such as
			// null content or an unparsable duration, stops binding at that point and leaves the
			// rest of the row as the recycled view had it.
			try{
			
			if(app==null)
				app = (MyApplication) this.chatActivity.getApplication();
			
			otherImageHolder.contentImage.setBackgroundResource(R.drawable.other_personchat_photo_item);
			// The avatar loads only when key "2" holds a non-empty URL; otherwise the view keeps
			// whatever it last showed.
			if(!TextUtils.isEmpty(userAvatars.get("2")))
			ImageLoader.getInstance().displayImage( userAvatars.get("2"), otherImageHolder.avatarImage, ImageLoaderUtil.buildDisplayOptions(3));
			otherImageHolder.timeText.setText(messages.get(position).getTime());
			
			try{
		    	  //设置默认图片
				otherImageHolder.contentImage.setImageResource(R.drawable.face_moreniconbig);
		    	  // The placeholder set first keeps a recycled row from showing the previous
		    	  // picture while this URI loads. ImageLoadProgressListener receives this adapter
		    	  // for its callbacks.
		    	  ImageLoader.getInstance().displayImage(messages.get(position).getImageUri(), otherImageHolder.contentImage,ImageLoaderUtil.buildDisplayOptions(2), new ImageLoadProgressListener(this));
		    	}catch(Exception e){
		    		e.printStackTrace();
		    		
		    	}
			
			// For other-party media, this icon follows read state. It shows while the state is "0"
			// and hides for any other value, null included.
			if("0".equals(messages.get(position).getReadState())){
				otherImageHolder.failIcon.setVisibility(View.VISIBLE);
			}
			else{
				otherImageHolder.failIcon.setVisibility(View.GONE);
			}
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		case typeOtherAudio:
			try{
				if(app==null)
					app = (MyApplication) this.chatActivity.getApplication();
				otherAudioHolder.audioView.setBackgroundResource(R.drawable.chatfrom_bg);
				if(!TextUtils.isEmpty(userAvatars.get("2")))
				ImageLoader.getInstance().displayImage( userAvatars.get("2"), otherAudioHolder.avatarImage, ImageLoaderUtil.buildDisplayOptions(3));
				// The duration text loses its last character before parsing. An empty text makes
				// substring(0, -1) throw, and the outer catch then logs it and ends binding for
				// this row.
				String dur = messages.get(position).getDurationText();
				String duration = dur.substring(0, dur.length()-1);
				otherAudioHolder.timeText.setText(messages.get(position).getTime());
				
				// If the text had one character, the remainder is empty and the bubble width is
				// left as the recycled view had it.
				if(!"".equals(duration)){
				// The parsed value falls into bands: below 2, then 2, 3, 4, 5 and 6, then under
				// 15, under 30, under 45, and 45 or more. On mobile size "1" these map to
				// wrap_content, then 90 to 170 px in steps of 10; any other size uses 180 to 270
				// px. Example: remaining text "12" gives si = 12, the under-15 band, so 140 px on
				// size "1" and 240 px otherwise. Non-numeric text throws NumberFormatException
				// into the outer catch.
				int si = Integer.valueOf(duration);
				  if("1".equals(app.getMobileSize())){
					  if(si<2){
						  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						  params.gravity = Gravity.CENTER_VERTICAL;
					otherAudioHolder.audioView.setLayoutParams(params);
					  }else if(si<3){
						  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(90, LinearLayout.LayoutParams.WRAP_CONTENT);
						  params.gravity = Gravity.CENTER_VERTICAL;
					otherAudioHolder.audioView.setLayoutParams(params);
					  }else if(si<4){
						   
						  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.WRAP_CONTENT);
						  params.gravity = Gravity.CENTER_VERTICAL;
					otherAudioHolder.audioView.setLayoutParams(params);
					  }else if(si<5){

						  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(110, LinearLayout.LayoutParams.WRAP_CONTENT);
						  params.gravity = Gravity.CENTER_VERTICAL;
					otherAudioHolder.audioView.setLayoutParams(params);
					  }else if(si<6){
						  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(120, LinearLayout.LayoutParams.WRAP_CONTENT);
						  params.gravity = Gravity.CENTER_VERTICAL;
					otherAudioHolder.audioView.setLayoutParams(params);
					  }else if(si<7){
						  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(130, LinearLayout.LayoutParams.WRAP_CONTENT);
						  params.gravity = Gravity.CENTER_VERTICAL;
					otherAudioHolder.audioView.setLayoutParams(params);
					  }else if(si<15){
						  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(140, LinearLayout.LayoutParams.WRAP_CONTENT);
						  params.gravity = Gravity.CENTER_VERTICAL;
					otherAudioHolder.audioView.setLayoutParams(params);
					  }else if(si<30){
						  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(150, LinearLayout.LayoutParams.WRAP_CONTENT);
						  params.gravity = Gravity.CENTER_VERTICAL;
					otherAudioHolder.audioView.setLayoutParams(params);
					  }else if(si<45){
						  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(160, LinearLayout.LayoutParams.WRAP_CONTENT);
						  params.gravity = Gravity.CENTER_VERTICAL;
					otherAudioHolder.audioView.setLayoutParams(params);
					  }else{
						  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(170, LinearLayout.LayoutParams.WRAP_CONTENT);
						  params.gravity = Gravity.CENTER_VERTICAL;
					otherAudioHolder.audioView.setLayoutParams(params);
					  }
				  }else{
					  if(si<2){
						  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(180, LinearLayout.LayoutParams.WRAP_CONTENT);
						  params.gravity = Gravity.CENTER_VERTICAL;
					otherAudioHolder.audioView.setLayoutParams(params);
					  }else if(si<3){
						  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(190, LinearLayout.LayoutParams.WRAP_CONTENT);
						  params.gravity = Gravity.CENTER_VERTICAL;
					otherAudioHolder.audioView.setLayoutParams(params);
					  }else if(si<4){
						  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(200, LinearLayout.LayoutParams.WRAP_CONTENT);
						  params.gravity = Gravity.CENTER_VERTICAL;
					otherAudioHolder.audioView.setLayoutParams(params);
					  }else if(si<5){
						  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(210, LinearLayout.LayoutParams.WRAP_CONTENT);
						  params.gravity = Gravity.CENTER_VERTICAL;
					otherAudioHolder.audioView.setLayoutParams(params);
					  }else if(si<6){
						  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(220, LinearLayout.LayoutParams.WRAP_CONTENT);
						  params.gravity = Gravity.CENTER_VERTICAL;
					otherAudioHolder.audioView.setLayoutParams(params);
					  }else if(si<7){
						  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(230, LinearLayout.LayoutParams.WRAP_CONTENT);
						  params.gravity = Gravity.CENTER_VERTICAL;
					otherAudioHolder.audioView.setLayoutParams(params);
					  }else if(si<15){
						  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(240, LinearLayout.LayoutParams.WRAP_CONTENT);
						  params.gravity = Gravity.CENTER_VERTICAL;
					otherAudioHolder.audioView.setLayoutParams(params);
					  }else if(si<30){
						  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(250, LinearLayout.LayoutParams.WRAP_CONTENT);
						  params.gravity = Gravity.CENTER_VERTICAL;
					otherAudioHolder.audioView.setLayoutParams(params);
					  }else if(si<45){
						  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(260, LinearLayout.LayoutParams.WRAP_CONTENT);
						  params.gravity = Gravity.CENTER_VERTICAL;
					otherAudioHolder.audioView.setLayoutParams(params);
					  }else{
						  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(270, LinearLayout.LayoutParams.WRAP_CONTENT);
						  params.gravity = Gravity.CENTER_VERTICAL;
					otherAudioHolder.audioView.setLayoutParams(params);
					  }
					
					  
				  }
				}
			
			if("0".equals(messages.get(position).getReadState())){
				otherAudioHolder.failIcon.setVisibility(View.VISIBLE);
			}
			else{
				otherAudioHolder.failIcon.setVisibility(View.GONE);
			}
			
				// Shows the full duration text, including the character dropped for parsing.
				otherAudioHolder.durationText.setText(messages.get(position).getDurationText());
				// The cast needs this background to be an animation-list drawable. A playing
				// message starts the frame animation; a non-playing one gets the same drawable
				// without starting it.
				if(messages.get(position).isPlaying()){
					otherAudioHolder.audioView.setBackgroundResource(R.drawable.other_person_audion);
					AnimationDrawable animationDrawable=(AnimationDrawable) otherAudioHolder.audioView.getBackground();
					animationDrawable.start();
					
				}else{
					otherAudioHolder.audioView.setBackgroundResource(R.drawable.other_person_audion);
				}
			}catch(Exception e){
				
				e.printStackTrace();
			}
			break;
		case typeOtherText:
			try{
			if(app==null)
				app = (MyApplication) this.chatActivity.getApplication();
			// Content types "12" and "10" show fixed built-in texts, and "1" is plain text with a
			// special greeting case. Types "9", "26" and "27" append a tappable action below the
			// message text, and anything else is plain text with emoji replacement.
			String otherMessageType = messages.get(position).getContentType();
			messages.get(position).getSendType();
			otherTextHolder.timeText.setText(messages.get(position).getTime());
			
			if("12".equals(otherMessageType)||"10".equals(otherMessageType)){
				otherTextHolder.contentText.setTextColor(chatActivity.getResources().getColor(R.color.black));
				if("12".equals(otherMessageType)){
					// The literal has 14 characters. The transparent BackgroundColorSpan (colour
					// 0) therefore covers 5 to 10, and the ActionClickSpan with code "36" covers 9
					// to 14, the final five characters "我的认证照". These offsets index the
					// emoji-replaced string, so they line up with the literal only while
					// replaceEmojiSpans keeps its length.
					String content = "[微笑]真心交友。我的认证照";
					Spanned contents = Html.fromHtml(content);
					SpannableString contentss =EmojiHelper.replaceEmojiSpans(chatActivity, contents.toString(),EmojiHelper.emojiResSet1,EmojiHelper.emojiCodesSet1);
				  			 contentss.setSpan(new BackgroundColorSpan(0), 5, content.length()-4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				  contentss.setSpan(new ActionClickSpan(chatActivity,"36",messages.get(position).getChatterId(),messages.get(position).getUid(),messages.get(position).getExtra(),messages.get(position)), 9, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				  otherTextHolder.contentText.setText(contentss);
				  // LinkMovementMethod routes taps to ClickableSpans; without it the action text
				  // would not respond.
				  otherTextHolder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
				}else if("10".equals(otherMessageType)){
					otherTextHolder.contentText.setText("先让我看看你的认证照吧");
				}
				if(!TextUtils.isEmpty(userAvatars.get("2")))
				ImageLoader.getInstance().displayImage( userAvatars.get("2"), otherTextHolder.avatarImage, ImageLoaderUtil.buildDisplayOptions(3));

			}else if("1".equals(otherMessageType)){
				String contstr = messages.get(position).getContent().trim();
				otherTextHolder.contentText.setTextColor(chatActivity.getResources().getColor(R.color.black));
				// Only the exact greeting, matched after trimming the stored content, gets this
				// rendering. Its first part is drawn with the single-emoji set, then
				// "&nbsp;播放&nbsp;，希望你喜欢" is appended with a ClickableLinkSpan over its first four
				// decoded characters: the two spaces and 播放.
				if(contstr.equals("送你99朵"+EmojiHelper.emojiCodes[0]+"，希望你喜欢。".trim())){
					otherTextHolder.contentText.setText(EmojiHelper.replaceEmojiSpans(chatActivity, "送你99朵"+EmojiHelper.emojiCodes[0], EmojiHelper.singleEmojiRes,EmojiHelper.emojiCodes));
					CharSequence ch = Html.fromHtml("&nbsp;播放&nbsp;，希望你喜欢");
					SpannableString ss = new SpannableString(ch);
					ss.setSpan(new ClickableLinkSpan(chatActivity), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					otherTextHolder.contentText.append(ss);
					otherTextHolder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
				}else{
					otherTextHolder.contentText.setText(EmojiHelper.replaceEmojiSpans(chatActivity, messages.get(position).getContent().toString().trim(),EmojiHelper.emojiResSet1,EmojiHelper.emojiCodesSet1));
				}
				if(!TextUtils.isEmpty(userAvatars.get("2")))
				ImageLoader.getInstance().displayImage( userAvatars.get("2"), otherTextHolder.avatarImage, ImageLoaderUtil.buildDisplayOptions(3));
				// This break, like the one after the action-text case, leaves the whole switch
				// from inside the try; the avatar is loaded just before each.
				break;
			}else if("9".equals(otherMessageType)||"26".equals(otherMessageType)||"27".equals(otherMessageType)){
				String contstrs = messages.get(position).getContent();
				if("9".equals(otherMessageType)){
					// fromHtml turns each <br/> into one line break and each &nbsp; into one
					// character. The text is therefore contstrs, 2 breaks, 16 spaces, then 同意, and
					// the span from length+18 to length+20 covers exactly 同意. Example: a
					// 10-character message puts it at 28 to 30. The arithmetic holds only when
					// decoding returns contstrs at its original length.
					Spanned content = Html.fromHtml(TextUtils.htmlEncode(contstrs)+"<br/><br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;同意");
					SpannableString contentss = new SpannableString(content);
					ActionClickSpan clickSpan=new ActionClickSpan(chatActivity,"33",messages.get(position).getChatterId(),messages.get(position).getUid(),messages.get(position).getExtra(),messages.get(position));
					contentss.setSpan(clickSpan, contstrs.length()+18, contstrs.length()+20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					otherTextHolder.contentText.setText(contentss);
					otherTextHolder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
				}else if("26".equals(otherMessageType)||"27".equals(otherMessageType)){
					// Same layout with 12 spaces, so 马上认证 sits at length+14 to length+18. This
					// span carries action code "3" instead of "33".
					Spanned content = Html.fromHtml(TextUtils.htmlEncode(contstrs)+"<br/><br/>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;马上认证");
					SpannableString contentss = new SpannableString(content);
					ActionClickSpan clickSpan=new ActionClickSpan(chatActivity,"3",messages.get(position).getChatterId(),messages.get(position).getUid(),messages.get(position).getExtra(),messages.get(position));
					contentss.setSpan(clickSpan, contstrs.length()+14, contstrs.length()+18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					otherTextHolder.contentText.setText(contentss);
					otherTextHolder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
				}
				
				if(!TextUtils.isEmpty(userAvatars.get("2")))
				ImageLoader.getInstance().displayImage( userAvatars.get("2"), otherTextHolder.avatarImage, ImageLoaderUtil.buildDisplayOptions(3));
				break;
			}else{
				otherTextHolder.contentText.setTextColor(chatActivity.getResources().getColor(R.color.black));
				otherTextHolder.contentText.setText(EmojiHelper.replaceEmojiSpans(chatActivity, messages.get(position).getContent().toString().trim(),EmojiHelper.emojiResSet1,EmojiHelper.emojiCodesSet1));
				if(!TextUtils.isEmpty(userAvatars.get("2")))
				ImageLoader.getInstance().displayImage( userAvatars.get("2"), otherTextHolder.avatarImage, ImageLoaderUtil.buildDisplayOptions(3));
			}
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		case typeMyImage:
			try{
			
			if(app==null)
				app = (MyApplication) this.chatActivity.getApplication();
			
			// In local media rows, status 2 shows the fail icon and every other status hides it.
			if(messages.get(position).getStatus() == 2){
				myImageHolder.failIcon.setVisibility(View.VISIBLE);
			}else{
				myImageHolder.failIcon.setVisibility(View.GONE);
				
			}
			if(!TextUtils.isEmpty(userAvatars.get("1")))
			ImageLoader.getInstance().displayImage( userAvatars.get("1"), myImageHolder.avatarImage, ImageLoaderUtil.buildDisplayOptions(3));
			myImageHolder.timeText.setText(messages.get(position).getTime());
			// While uploading, the hint area, bar and percentage all show; for example, progress
			// 45 reads "45%". When not uploading, all three are hidden, which clears any state
			// left by a recycled row.
			if(messages.get(position).isUploading()){
				myImageHolder.hintView.setVisibility(View.VISIBLE);
				myImageHolder.uploadProgress.setVisibility(View.VISIBLE);
				myImageHolder.uploadText .setVisibility(View.VISIBLE);
				myImageHolder.uploadText.setText(messages.get(position).getProgress()+"%"  );
			}else{
				myImageHolder.hintView.setVisibility(View.GONE);
				myImageHolder.uploadProgress.setVisibility(View.GONE);
				myImageHolder.uploadText .setVisibility(View.GONE);
			}
			
			
	    	
	    	  // If displaying the URI throws, the catch tries the message's server path, and
	    	  // without one falls back to a placeholder background.
	    	  ImageLoader.getInstance().displayImage(messages.get(position).getImageUri(), myImageHolder.contentImage,ImageLoaderUtil.buildDisplayOptions(2),new ImageLoadProgressListener(this));
			}catch(Exception e){
				e.printStackTrace();
				
				if(!TextUtils.isEmpty(messages.get(position).getServerPath())){
					try{
						ImageLoader.getInstance().displayImage( messages.get(position).getServerPath(), myImageHolder.contentImage, ImageLoaderUtil.buildDisplayOptions(2));
					}catch(Exception ex){
						myImageHolder.contentImage.setBackgroundResource(R.drawable.face_moreniconbig);
					}
				}else{
					myImageHolder.contentImage.setBackgroundResource(R.drawable.face_moreniconbig);
				}
			}
			
			break;
		case typeMyAudio:
			try{
			
			if(app==null)
				app = (MyApplication) this.chatActivity.getApplication();
			if(messages.get(position).getStatus() == 2){
				myAudioHolder.failIcon.setVisibility(View.VISIBLE);
			}
			else{
				myAudioHolder.failIcon.setVisibility(View.GONE);
			}
			
			if(messages.get(position).isUploading()){
				myAudioHolder.uploadProgress.setVisibility(View.VISIBLE);
			}
			else{
				myAudioHolder.uploadProgress.setVisibility(View.GONE);
			}
			
			
			  // Set before the parse below, so the duration text still shows even if parsing
			  // throws.
			  myAudioHolder.durationText.setText(messages.get(position).getDurationText().toString());
			  String dur = messages.get(position).getDurationText();
				String duration = dur.substring(0, dur.length()-1);
				
				myAudioHolder.timeText.setText(messages.get(position).getTime());
				
				if(app==null)
					app = (MyApplication) chatActivity.getApplication();
				if(!"".equals(duration)){
				
				
				if("1".equals(app.getMobileSize())){
					// Same bands and pixel widths as the other-party audio row. Each comparison
					// parses duration again.
					if(Integer.valueOf(duration)<2){
					  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					  params.gravity = Gravity.CENTER_VERTICAL;
				myAudioHolder.audioView.setLayoutParams(params);
					}else if(Integer.valueOf(duration)<3){
						  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(90, LinearLayout.LayoutParams.WRAP_CONTENT);
						  params.gravity = Gravity.CENTER_VERTICAL;
					myAudioHolder.audioView.setLayoutParams(params);
					  }else if(Integer.valueOf(duration)<4){
						   
						  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.WRAP_CONTENT);
						  params.gravity = Gravity.CENTER_VERTICAL;
					myAudioHolder.audioView.setLayoutParams(params);
					  }else if(Integer.valueOf(duration)<5){

						  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(110, LinearLayout.LayoutParams.WRAP_CONTENT);
						  params.gravity = Gravity.CENTER_VERTICAL;
					myAudioHolder.audioView.setLayoutParams(params);
					  }else if(Integer.valueOf(duration)<6){
						  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(120, LinearLayout.LayoutParams.WRAP_CONTENT);
						  params.gravity = Gravity.CENTER_VERTICAL;
						  myAudioHolder.audioView.setLayoutParams(params);
					  }else if(Integer.valueOf(duration)<7){
						  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(130, LinearLayout.LayoutParams.WRAP_CONTENT);
						  params.gravity = Gravity.CENTER_VERTICAL;
						  myAudioHolder.audioView.setLayoutParams(params);
					  }else if(Integer.valueOf(duration)<15){
						  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(140, LinearLayout.LayoutParams.WRAP_CONTENT);
						  params.gravity = Gravity.CENTER_VERTICAL;
						  myAudioHolder.audioView.setLayoutParams(params);
					  }else if(Integer.valueOf(duration)<30){
						  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(150, LinearLayout.LayoutParams.WRAP_CONTENT);
						  params.gravity = Gravity.CENTER_VERTICAL;
						  myAudioHolder.audioView.setLayoutParams(params);
					  }else if(Integer.valueOf(duration)<45){
						  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(160, LinearLayout.LayoutParams.WRAP_CONTENT);
						  params.gravity = Gravity.CENTER_VERTICAL;
						  myAudioHolder.audioView.setLayoutParams(params);
					  }else{
						  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(170, LinearLayout.LayoutParams.WRAP_CONTENT);
						  params.gravity = Gravity.CENTER_VERTICAL;
						  myAudioHolder.audioView.setLayoutParams(params);
					  }
				  }else{
					  if(Integer.valueOf(duration)<2){
						  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(180, LinearLayout.LayoutParams.WRAP_CONTENT);
						  params.gravity = Gravity.CENTER_VERTICAL;
						  myAudioHolder.audioView.setLayoutParams(params);
					  }else if(Integer.valueOf(duration)<3){
						  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(190, LinearLayout.LayoutParams.WRAP_CONTENT);
						  params.gravity = Gravity.CENTER_VERTICAL;
						  myAudioHolder.audioView.setLayoutParams(params);
					  }else if(Integer.valueOf(duration)<4){
						  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(200, LinearLayout.LayoutParams.WRAP_CONTENT);
						  params.gravity = Gravity.CENTER_VERTICAL;
						  myAudioHolder.audioView.setLayoutParams(params);
					  }else if(Integer.valueOf(duration)<5){
						  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(210, LinearLayout.LayoutParams.WRAP_CONTENT);
						  params.gravity = Gravity.CENTER_VERTICAL;
						  myAudioHolder.audioView.setLayoutParams(params);
					  }else if(Integer.valueOf(duration)<6){
						  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(220, LinearLayout.LayoutParams.WRAP_CONTENT);
						  params.gravity = Gravity.CENTER_VERTICAL;
						  myAudioHolder.audioView.setLayoutParams(params);
					  }else if(Integer.valueOf(duration)<7){
						  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(230, LinearLayout.LayoutParams.WRAP_CONTENT);
						  params.gravity = Gravity.CENTER_VERTICAL;
						  myAudioHolder.audioView.setLayoutParams(params);
					  }else if(Integer.valueOf(duration)<15){
						  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(240, LinearLayout.LayoutParams.WRAP_CONTENT);
						  params.gravity = Gravity.CENTER_VERTICAL;
						  myAudioHolder.audioView.setLayoutParams(params);
					  }else if(Integer.valueOf(duration)<30){
						  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(250, LinearLayout.LayoutParams.WRAP_CONTENT);
						  params.gravity = Gravity.CENTER_VERTICAL;
						  myAudioHolder.audioView.setLayoutParams(params);
					  }else if(Integer.valueOf(duration)<45){
						  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(260, LinearLayout.LayoutParams.WRAP_CONTENT);
						  params.gravity = Gravity.CENTER_VERTICAL;
						  myAudioHolder.audioView.setLayoutParams(params);
					  }else{
						  LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(270, LinearLayout.LayoutParams.WRAP_CONTENT);
						  params.gravity = Gravity.CENTER_VERTICAL;
						  myAudioHolder.audioView.setLayoutParams(params);
					  }
					
					  
				  }
			  }else{
				  // With an empty remainder the width is left alone, and the bubble is only forced
				  // visible.
				  myAudioHolder.audioView.setVisibility(View.VISIBLE);
			  }
				
			  if(!TextUtils.isEmpty(userAvatars.get("1")))
			ImageLoader.getInstance().displayImage( userAvatars.get("1"), myAudioHolder.avatarImage, ImageLoaderUtil.buildDisplayOptions(3));
			  // A non-playing local bubble gets chatto_bg_normal, not the animation drawable, so a
			  // recycled row stops showing the animated frames.
			  if(messages.get(position).isPlaying()){
					myAudioHolder.audioView.setBackgroundResource(R.drawable.my_person_audion);
					AnimationDrawable animaitonDrawable=(AnimationDrawable) myAudioHolder.audioView.getBackground();
					animaitonDrawable.start();
				}else{
					myAudioHolder.audioView.setBackgroundResource(R.drawable.chatto_bg_normal);
				}
			}catch(Exception e){
				
				e.printStackTrace();
			}
			break;
		case typeMyText:
			try{
			if(app==null)
				app = (MyApplication) this.chatActivity.getApplication();
			myTextHolder.timeText.setText(messages.get(position).getTime());
			
			// New params on each bind: weight 1, a 20 px top margin, and a left margin chosen by
			// mobile size ("1" 60, "2" 80, "3" 150, "4" 160). Any other value keeps the
			// constructor default of 0, and a null size throws into the catch.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.weight = 1;
			layoutParams.topMargin = 20;
			if(app.getMobileSize().equals("1")){
				layoutParams.leftMargin = 60;
			}else if(app.getMobileSize().equals("2")){
				layoutParams.leftMargin = 80;
			}else if(app.getMobileSize().equals("3")){
				layoutParams.leftMargin = 150;
			}else if(app.getMobileSize().equals("4")){
				layoutParams.leftMargin = 160;
			}
			myTextHolder.contentText.setLayoutParams(layoutParams);
			
			// Both branches compute the fail icon the same way and differ only in how the text is
			// built. Status 1 hides the icon; status 0 shows it only once more than 10000 ms have
			// passed since the message timestamp; any other status shows it. Example: a status-0
			// message stamped 4 s ago stays clean, and a redraw at 12 s shows the icon. Nothing in
			// this adapter schedules that redraw.
			if(!"1".equals(othMessageType)&&!"12".equals(othMessageType)){
				long time = (System.currentTimeMillis()-messages.get(position).getTimestamp());
				if(messages.get(position).getStatus() == 1){
					myTextHolder.failIcon.setVisibility(View.GONE);
					
				}else if(messages.get(position).getStatus() == 0){
					if(time>10000)
					myTextHolder.failIcon.setVisibility(View.VISIBLE);
					else
						myTextHolder.failIcon.setVisibility(View.GONE);
				}else{
					myTextHolder.failIcon.setVisibility(View.VISIBLE);
				}
				myTextHolder.contentText.setText(EmojiHelper.replaceEmojiSpans(chatActivity, messages.get(position).getContent().toString().trim(),EmojiHelper.emojiResSet1,EmojiHelper.emojiCodesSet1));
			}else{
				long times = (System.currentTimeMillis()-messages.get(position).getTimestamp());
				if(messages.get(position).getStatus() == 1){
					myTextHolder.failIcon.setVisibility(View.GONE);
					
				}else if(messages.get(position).getStatus() == 0){
					if(times>10000)
					myTextHolder.failIcon.setVisibility(View.VISIBLE);
					else {
						myTextHolder.failIcon.setVisibility(View.GONE);
					}
				}else{
					myTextHolder.failIcon.setVisibility(View.VISIBLE);
				}
				if("1".equals(othMessageType)){
					String contstr = messages.get(position).getContent().trim();
					myTextHolder.contentText.setTextColor(chatActivity.getResources().getColor(R.color.black));
					if(contstr.equals("送你99朵"+EmojiHelper.emojiCodes[0]+"，希望你喜欢。".trim())){
						myTextHolder.contentText.setText(EmojiHelper.replaceEmojiSpans(chatActivity, "送你99朵"+EmojiHelper.emojiCodes[0], EmojiHelper.singleEmojiRes,EmojiHelper.emojiCodes));
						CharSequence ch = Html.fromHtml("&nbsp;播放&nbsp;，希望你喜欢");
						SpannableString ss = new SpannableString(ch);
						ss.setSpan(new ClickableLinkSpan(chatActivity), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						myTextHolder.contentText.append(ss);
						myTextHolder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
					}else{
						myTextHolder.contentText.setText(EmojiHelper.replaceEmojiSpans(chatActivity, messages.get(position).getContent().toString().trim(),EmojiHelper.emojiResSet1,EmojiHelper.emojiCodesSet1));
					}
				}else if("12".equals(othMessageType)){
					// Local copy of the fixed text. It uses the same 9 to 14 and 5 to 10 offsets,
					// but the click span carries action code "35".
					String content = "[微笑]真心交友。我的认证照";
					Spanned contents = Html.fromHtml(content);
					SpannableString contentss = EmojiHelper.replaceEmojiSpans(chatActivity, contents.toString(),EmojiHelper.emojiResSet1,EmojiHelper.emojiCodesSet1);
				  contentss.setSpan(new ActionClickSpan(chatActivity,"35",messages.get(position).getChatterId(),messages.get(position).getUid(),messages.get(position).getExtra(),messages.get(position)), 9, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				  			 contentss.setSpan(new BackgroundColorSpan(0), 5, content.length()-4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				 myTextHolder.contentText.setText(contentss);
				  myTextHolder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
				}
			}
			if(!TextUtils.isEmpty(userAvatars.get("1")))
			ImageLoader.getInstance().displayImage( userAvatars.get("1"), myTextHolder.avatarImage, ImageLoaderUtil.buildDisplayOptions(3));
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		case typeLoading:
			// The loading row shows the shared layout's bar, and the sending row below hides it.
			if(loadHolder.progressBar!=null)
			{
				loadHolder.progressBar.setVisibility(View.VISIBLE);
			}
			break;
		case typeSending:
			if(progressHolder.progressBar!=null)
			{
				progressHolder.progressBar.setVisibility(View.GONE);
			}
			break;
		}
		
		
		// Listeners are set on every bind, replacing the view's previous ones, and only for the
		// holder this type assigned. Other-party avatars open OtherPersonPhotoNew with this
		// adapter's uid and ChatActivity.otherFaceId, or "0" when that is empty.
		if(otherTextHolder!=null&&otherTextHolder.avatarImage!=null )
			otherTextHolder.avatarImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					chatActivity.hideKeyboard();
					if(sLockPlayback)
						app.getVoiceRecorder().stop();
					Intent normalIntent = new Intent(chatActivity,OtherPersonPhotoNew.class);
					normalIntent.putExtra("uid", ChatMessageAdapter.this.uid);
					normalIntent.putExtra("photoid", !TextUtils.isEmpty(ChatActivity.otherFaceId)?ChatActivity.otherFaceId:"0");
					((ChatActivity)chatActivity).startActivity(normalIntent);
					
				}
			});
		
		if(otherImageHolder!=null&&otherImageHolder.avatarImage!=null )
			otherImageHolder.avatarImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					chatActivity.hideKeyboard();
					if(sLockPlayback)
						app.getVoiceRecorder().stop();
					Intent normalIntent = new Intent(chatActivity,OtherPersonPhotoNew.class);
					normalIntent.putExtra("uid", ChatMessageAdapter.this.uid);
					normalIntent.putExtra("photoid", !TextUtils.isEmpty(ChatActivity.otherFaceId)?ChatActivity.otherFaceId:"0");
					chatActivity.startActivity(normalIntent);
				}
			});
		
		if(otherAudioHolder!=null&&otherAudioHolder.avatarImage!=null )
			otherAudioHolder.avatarImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					chatActivity.hideKeyboard();
					if(sLockPlayback)
						app.getVoiceRecorder().stop();
					Intent normalIntent = new Intent(chatActivity,OtherPersonPhotoNew.class);
					normalIntent.putExtra("uid", ChatMessageAdapter.this.uid);
					normalIntent.putExtra("photoid", !TextUtils.isEmpty(ChatActivity.otherFaceId)?ChatActivity.otherFaceId:"0");
					chatActivity.startActivity(normalIntent);
				}
			});
		// Local-user avatars open MyPhotoManager with ChatActivity.myFaceId as "position", or "1"
		// when it is empty.
		if(myTextHolder!=null&&myTextHolder.avatarImage!=null )
			myTextHolder.avatarImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					chatActivity.hideKeyboard();
					if(sLockPlayback)
						app.getVoiceRecorder().stop();
					Intent normalIntent = new Intent(chatActivity,MyPhotoManager.class);
					normalIntent.putExtra("position", !TextUtils.isEmpty(ChatActivity.myFaceId)?ChatActivity.myFaceId:"1");
					chatActivity.startActivity(normalIntent);
					
				}
			});
		
		if(myImageHolder!=null&&myImageHolder.avatarImage!=null )
			myImageHolder.avatarImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					chatActivity.hideKeyboard();
					if(sLockPlayback)
						app.getVoiceRecorder().stop();
					Intent normalIntent = new Intent(chatActivity,MyPhotoManager.class);
					normalIntent.putExtra("position", !TextUtils.isEmpty(ChatActivity.myFaceId)?ChatActivity.myFaceId:"1");
					chatActivity.startActivity(normalIntent);
				}
			});
		
		if(myAudioHolder!=null&& myAudioHolder.avatarImage!=null )
			myAudioHolder.avatarImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					chatActivity.hideKeyboard();
					if(sLockPlayback)
						app.getVoiceRecorder().stop();
					Intent normalIntent = new Intent(chatActivity,MyPhotoManager.class);
					normalIntent.putExtra("position", !TextUtils.isEmpty(ChatActivity.myFaceId)?ChatActivity.myFaceId:"1");
					chatActivity.startActivity(normalIntent);
				}
			});
		
		if(otherAudioHolder!=null&&otherAudioHolder.audioView!=null){
			// Captured as final so the click callback can animate this exact bubble.
			final ImageView audionView=otherAudioHolder.audioView;
				otherAudioHolder.audioView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							// Tapping a clip that is already playing posts 7326 with that message
							// after removing any queued 7326. It then stops the recorder and
							// sleeps 200 ms; the sleep blocks the UI thread, where click callbacks
							// run.
							ChatMessage cm=messages.get(position);
							if(cm.isPlaying()){
								Message msg=new Message();
								msg.what=7326;
								msg.obj=messages.get(position);
								handler.removeMessages(7326);
								handler.sendMessage(msg);
								app.getVoiceRecorder().stop();
								Thread.sleep(200);
								
							}else{
							// Otherwise, the first message found playing is stopped the same way,
							// and only that one before the break.
							for(int k=0;k<messages.size();k++){
								cm=messages.get(k);
								if(cm.isPlaying()){
									Message msg=new Message();
									msg.what=7326;
									msg.obj=messages.get(k);
									handler.removeMessages(7326);
									handler.sendMessage(msg);
									app.getVoiceRecorder().stop();
									Thread.sleep(200);
									break;
								}
							}
							
								// A path containing "http:" starts a background download and
								// returns without playing. The file name is the text after the
								// last slash; for example, ".../voice/b123" gives "b123".
								if(messages.get(position).getMediaPath().contains("http:")){
									String mUrl = messages.get(position).getMediaPath();
									String mFileName = mUrl.substring(mUrl.lastIndexOf("/") + 1, mUrl.length());
									downloadAudio(messages.get(position).getMediaPath(),mFileName,messages.get(position));
									return;
								}
								// A local file that exists but is empty is fetched again, this
								// time with the message content as the URL, and the tap ends there
								// too.
								if(new File(messages.get(position).getMediaPath()).exists() && new File(messages.get(position).getMediaPath()).length() == 0)
								{
									String mUrl = messages.get(position).getMediaPath();
									String mFileName = mUrl.substring(mUrl.lastIndexOf("/") + 1, mUrl.length());
									downloadAudio(messages.get(position).getContent(),mFileName,messages.get(position));
									return;
								}
							
								// Playing state and the bubble view are stored on the message
								// before the recorder starts.
								messages.get(position).setPlaying(true);
								messages.get(position).setAudioView(audionView);
							audionView.setBackgroundResource(R.drawable.other_person_audion);
							AnimationDrawable animationDrawable=(AnimationDrawable)audionView.getBackground();
							animationDrawable.start();
							// Each play builds a new VoiceRecorder with the handler and registers
							// it on the application, so getVoiceRecorder().stop() in the avatar
							// and bubble handlers stops this clip.
							VoiceRecorder audio=new VoiceRecorder(messages.get(position).getMediaPath(), handler,messages.get(position));
							app.setVoiceRecorder(audio);
							audio.start2();
							// Read state flips to "1" locally at once and a receipt goes out with
							// isImage false, that is readtype "audio". Then 123456789 is posted
							// after any queued copy is removed.
							if("0".equals(messages.get(position).getReadState())){
								messages.get(position).setReadState("1");
								requestReadReceipt(messages.get(position).getMsgId(),messages.get(position),false);
								handler.removeMessages(123456789);
								handler.sendEmptyMessage(123456789);
							}

							}
							
							
								
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		}
		
		if(myAudioHolder!=null&&myAudioHolder.audioView!=null){
			final ImageView myAudionView=myAudioHolder.audioView;
				// Local audio taps, image taps and the fail icons of all three local layouts are
				// handled by separate listener classes. Each receives this adapter and the row
				// position fixed at bind time; a recycled view gets new listeners when it is
				// rebound.
				myAudioHolder.audioView.setOnClickListener(new AudioPlayClickListener(this, position, myAudionView));
		}
		
		if(myImageHolder!=null&&myImageHolder.contentImage!=null){
			myImageHolder.contentImage.setOnClickListener(new ImageZoomClickListener(this, position));
		}
		if(otherImageHolder!=null&&otherImageHolder.contentImage!=null){
			otherImageHolder.contentImage.setOnClickListener(new ImageViewClickListener(this, position));
		}
		if(myTextHolder!=null&&myTextHolder.failIcon!=null){
			myTextHolder.failIcon.setOnClickListener(new RetryClickListener(this, position));
		}
		if(myImageHolder!=null&&myImageHolder.failIcon!=null){
			
			myImageHolder.failIcon.setOnClickListener(new OpenClickListener(this, position));
		}
		if(myAudioHolder!=null&&myAudioHolder.failIcon!=null){
			
			myAudioHolder.failIcon.setOnClickListener(new CancelClickListener(this, position));
		}
		return convertView;
	}
	   // 通知界面重新发送该条消息
	   void postPlayMessage(int position)
	    {
	    	 	// Removing any queued 5123 first leaves only the latest request pending. The
	    	 	// message is looked up when this method runs, so the position must still be valid
	    	 	// then.
	    	 	handler.removeMessages(5123);
	    		Message msgs = new Message();
	    		msgs.what = 5123;
	    		msgs.obj = messages.get(position);
	    		handler.sendMessage(msgs);
	    	
	   }
	/**
	 * myMessage显示的内容
	 *
	 */
	 
	
	static class MyAudioHolder {//聊天语音
		
		/**
		 * Caches the local audio row's child views, so a recycled row skips findViewById.
		 */
		TextView timeText;
		ImageView failIcon;
		
			TextView durationText;
			ImageView audioView;
			ImageView avatarImage;
			ProgressBar uploadProgress;
		}
	
	static class MyImageHolder {//聊天图片
		/**
		 * hintView, uploadProgress and uploadText are toggled together by the upload state in
		 * getView.
		 */
		ImageView failIcon;
			
		TextView timeText;
		ImageView contentImage;
		ImageView avatarImage;
		LinearLayout hintView;
		
		ProgressBar uploadProgress;
		TextView uploadText;
		
		}
	
	static class MyTextHolder {//聊天文本
	
		TextView timeText;
		ImageView failIcon;
		
			ImageView avatarImage;
			TextView contentText;
		}
	
	static class LoadingHolder//加载数据
	{
		ProgressBar progressBar;
	   }
	static class ProgressHolder//加载数据
	{
		ProgressBar progressBar;
	   }
	/**
	 * otherMessage显示的内容
	 *
	 */
	static class OtherAudioHolder {//其他语音
		
			/**
			 * In getView this failIcon is driven by read state "0", not by send status.
			 */
			TextView timeText;
			ImageView avatarImage;
			ImageView audioView;
			TextView durationText;
			ImageView failIcon;
		}
	
	static class OtherImageHolder {//其他图片
			
			/**
			 * contentImage is given a placeholder before every load, so a recycled row starts
			 * blank.
			 */
			ImageView contentImage;
			TextView timeText;
			ImageView avatarImage;
			ImageView failIcon;
		}
	
	static class OtherTextHolder {//其他文本
			
			TextView timeText;
			ImageView avatarImage;
			TextView contentText;
		}
	/**
	 * 上报消息已读
	 */
	void requestReadReceipt(String msgid,final ChatMessage message,boolean isImage){
		// The message is passed as the request tag, so notifySuccess gets the same object back.
		// isImage picks readtype "image" or "audio"; the audio tap in getView passes false.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("msgid", msgid );
		if(isImage)
			map.put("readtype", "image");
		else {
			map.put("readtype", "audio");
		}

		// The action name isUnreadAction is what notifySuccess matches to recognise this reply.
		RequestManager.getInstance().sendRequest(chatActivity, true, map, message, ServerConfig.isUnreadAction, ServerConfig.readAudioUrl, ChatMessageAdapter.this, false);
	}
	@Override
	public void notifyError(String action, VolleyError error, Map<String, String> params, boolean forceUpdate, Object tag) {
		// Errors from the receipt request go to the activity unchanged.
		chatActivity.notifyError(action, error, params, forceUpdate, tag);
	}
	@Override
	public void notifySuccessWithCode(String action, JSONObject resultObj, String code, Map<String, String> params, boolean forceUpdate, Object tag) {
		// Coded successes are forwarded to the activity as well; only plain successes are handled
		// here.
		chatActivity.notifySuccessWithCode(action, resultObj, code, params, forceUpdate, tag);
	}
	@Override
	public void notifySuccess(String action, JSONObject resultObj, Map<String, String> params, boolean forceUpdate, Object tag) {
		// Other actions are ignored. When isfalse is 0, the tagged message is marked read and
		// 123456789 is posted. A missing isfalse key makes getInt throw JSONException, which is
		// logged, and nothing changes.
		if ( ServerConfig.isUnreadAction.equals(action) ) {
			
			ChatMessage message = (ChatMessage) tag;
			try {
				if(resultObj.getInt("isfalse") == 0){
					for(int i=0;i<messages.size();i++){
						// == compares references, so only the very object sent as the tag matches.
						// set(i, msg) stores that same object back, and the read state was already
						// changed on it.
						if(messages.get(i) == message){
							ChatMessage msg = messages.get(i);
							msg.setReadState("1");
					    	
							messages.set(i, msg);
							break;
						}
						
					}
					handler.removeMessages(123456789);
					handler.sendEmptyMessage(123456789);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	/**
	 * 下载语音
	 */
	public void downloadAudio(final String url,final String fileName,final ChatMessage chatMessage)
	{
		Logger.debug("tag", "mAdress"+url);
		Logger.debug("tag", "mFileName"+fileName);
		// Each call starts a new thread, so downloadAudio returns at once; nothing here waits for,
		// limits or cancels these downloads.
		new Thread(new AudioDownloadTask(this, url, fileName, chatMessage)).start();
	
	}
}
