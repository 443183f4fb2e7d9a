/*
 * Turns messages posted by background work into changes on a ChatActivity's screen. It switches on
 * msg.what, reads its input from obj or arg1, and edits the activity's message list, adapter,
 * header badges, recording widgets and input box directly. Many cases end with
 * notifyDataSetChanged followed by runBackgroundTask, so a list change is published before queued
 * work resumes. Messages are found in messageList by reference, so a payload must be the very
 * object stored in the list, not an equal copy.
 */
package com.dallano.garmemex.chat;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.garmemex.LoginActivity;
import com.garmemex.R;
import com.garmemex.RegisterThird;
import com.dallano.garmemex.bean.ChatMessage;
import com.dallano.garmemex.draft.model.ChatDraft;
import com.dallano.garmemex.util.ApiConstants;
import com.dallano.garmemex.util.SmileyUtil;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONObject;

 class  ChatHandler extends Handler {
	
	final ChatActivity activity;
	
	 /**
	  * The implicit super() is Handler's no-arg constructor, which binds to the Looper of the
	  * constructing thread and throws if that thread has none; the view updates below need that
	  * thread to be the main thread.
	  */
	 ChatHandler(ChatActivity targetActivity) {
		this.activity = targetActivity;
	}
	@Override
	public void handleMessage(Message msg) {
		ChatMessage message = null;
		switch (msg.what) {
		case 5123: {
			message =  (ChatMessage)msg.obj;
			
			ChatActivity.accessShowResendDialog(activity, message);
		}
			break;
			
		case 7840: {
			try {
				message = (ChatMessage) msg.obj;
				String uri = message.getContent().trim();
				// The trimmed content is URL-encoded and each '+' becomes %20, so spaces leave as
				// percent escapes: "a b" becomes "a%20b". Any exception, a null payload included,
				// ends this case with nothing sent.
				ChatActivity.accessSendMessage(activity, URLEncoder.encode(uri).replace("+", "%20"),message);
			} catch (Exception e) {
			}
		}
			break;

		case 123456789: {
			activity.chatAdapter.notifyDataSetChanged();
		}
			break;

		// Acts only while the message is flagged as playing and only on the first list entry that
		// is that same object. Direction "1" restores the outgoing bubble background and any other
		// value the incoming one. If the background is not an AnimationDrawable, the cast throws
		// and is caught.
		case 7326:// 停止语音动画

			try {
				message = (ChatMessage) msg.obj;
				if (message.isPlaying()) {
					for (int i = 0; i < activity.messageList.size(); i++) {
						if (message == activity.messageList.get(i)) {
							activity.messageList.get(i).setPlaying(false);
							AnimationDrawable play = (AnimationDrawable) activity.messageList
									.get(i).getAudioView().getBackground();
							play.stop();

							if (activity.messageList.get(i).getDirection().equals("1")) {
								activity.messageList.get(i).getAudioView()
										.setBackgroundResource(R.drawable.chatto_bg_normal);
							} else {
								activity.messageList.get(i).getAudioView()
										.setBackgroundResource(R.drawable.chatfrom_bg_normal);
							}
							
							
					
							activity.chatAdapter.notifyDataSetChanged();
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 54632:
			activity.updateHeaderViews(activity.thirdBadge,activity.sendCodeBadge,
					activity.app.isLocked(),activity.app.getNewChatFriend(),
					activity.fifthBadge,activity.app.getUnreadCount());
			break;
		case 65457:
			// Only a GONE badge is revealed; an INVISIBLE one stays hidden.
			if(activity.sendCodeBadge != null && activity.sendCodeBadge.getVisibility() == View.GONE){
				activity.sendCodeBadge.setVisibility(View.VISIBLE);
			}
			break;
		case 45329:
			try {
				// The isfalse field selects the outcome: 0 shows success and adds a greeting
				// system message, 1 opens login with type "1", 2 opens RegisterThird, 3 to 9 each
				// show a toast (8 reuses the success text), and other values do nothing. A missing
				// key throws JSONException, which is caught.
				JSONObject data = (JSONObject) msg.obj;
				int isfalse = data.getInt("isfalse");
				if (isfalse == 0) {// 是否发送成功
					Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.request_send_succes),
							Toast.LENGTH_SHORT).show();
					activity.addSystemMessage("你好 <img src=\"http://res.example/image/smile/01.gif\" alt=\"\" border=\"0\"/>", "9");
				} else if (1 == isfalse) {
					Intent loginIntent = new Intent(activity.getApplicationContext(), LoginActivity.class);
					loginIntent.putExtra("type", "1");
					activity.startActivity(loginIntent);
				} else if (2 == isfalse) {
					Intent perfect = new Intent(activity.getApplicationContext(), RegisterThird.class);
					activity.startActivity(perfect);
				} else if (3 == isfalse) {
					Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.request_send_my), Toast.LENGTH_SHORT).show();
				} else if (4 == isfalse) {//性别相同
					Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.request_send_samp_sex), Toast.LENGTH_SHORT).show();
				}else if (5 == isfalse) {
					Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.comment_black), Toast.LENGTH_SHORT).show();
				}else if (6 == isfalse) {
					Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.comment_blakced), Toast.LENGTH_SHORT).show();
				}else if (7 == isfalse) {
					Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.mutual_black), Toast.LENGTH_SHORT).show();
				}else if (8 == isfalse) {
					Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.request_send_succes), Toast.LENGTH_SHORT).show();
				}else if (9 == isfalse) {
					Toast.makeText(activity.getApplicationContext(), activity.getText(R.string.request_send_fast), Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 845934:
			Toast.makeText(activity.getApplicationContext(), "亲，你太快了",
					Toast.LENGTH_SHORT).show();
			// Discards the head of recordFileNames; poll returns null instead of throwing when the
			// queue is empty.
			activity.recordFileNames.poll();
			break;
		case 9876543:
			try {
				// Statuses 7, 8 and 9 go to the block handler, and only 8 passes a text id and
				// first sets the friend-list entry to 3; 13 sets it to 6 and opens the member
				// screen from the activity's profile fields. Every status finishes the activity
				// unless an exception is thrown first.
				int status = msg.arg1;
				if (7 == status || 8 == status || 9 == status) {
					if(8 == status){
						if(activity.app.getChatFriendList() != null){
							activity.app.getChatFriendList().updateChatStatus(ChatActivity.currentUid,3);
						}
						ChatActivity.accessHandleChatBlock(activity, status,R.string.comment_black);
					}else{
						ChatActivity.accessHandleChatBlock(activity, status,0);
					}
					ChatActivity.activityStack.remove(activity);
				}else if (13 == status) {
					if(activity.app.getChatFriendList() != null){
						activity.app.getChatFriendList().updateChatStatus(ChatActivity.currentUid,6);
					}
					activity.openBlackMember(activity.otherNickname,
							"1".equals(activity.isSincere), activity.age,
							activity.education,
							activity.location + "  |  " + "职业:"
									+ activity.occupation, activity.otherFaceUrl,
							ChatActivity.currentUid, activity.hasNewComments,
							activity.leftMsgNew, activity.onlineStatus == 1,
							true, 4, activity.height, activity.gender);
				}
				activity.finish();
			} catch (Exception e) {
				
			}
			break;
		case 145443789:
			ChatActivity.accessNextVoice(activity, "receive");
			activity.runBackgroundTask();
			break;
		case 1234567: {
			// The same null guard as in 123456 and 444444 keeps a scroll or refresh from running
			// after the list, adapter or list view has been released.
			if (activity.chatAdapter != null && ChatActivity.chatListView != null && activity.messageList != null) {
				ChatActivity.accessScrollToBottom(activity, 1);
				activity.runBackgroundTask();
			}
		}
			break;
		case 4784: {
			ChatActivity.accessScrollToBottom(activity, 14);
		}
			break;

		case 111111: {
			if (activity.hasPendingSend) {
				activity.replaceHeaderWithStatus();
			}
			Toast.makeText(activity.getApplicationContext(), R.string.timeout, Toast.LENGTH_SHORT).show();
		}
			break;

		case 222222: {
			activity.showError();
		}
			break;

		case 123456: {
			if (activity.chatAdapter != null && ChatActivity.chatListView != null && activity.messageList != null) {
				ChatActivity.accessScrollToBottom(activity, 2);
			}
		}
			break;
		case 444444: {
			if (activity.chatAdapter != null && ChatActivity.chatListView != null && activity.messageList != null) {
				activity.chatAdapter.notifyDataSetChanged();
				activity.runBackgroundTask();
			}
		}
			break;
		case 53321:
			try {
				ChatDraft draft = (ChatDraft) msg.obj;
				// The draft's trimmed text is rendered with smiley images, placed in the input
				// box, and the cursor is put at the trimmed length.
				SpannableString spannableString = SmileyUtil
						.replaceSmileys(activity.applicationContext, draft.getContent()
								.trim(), SmileyUtil.smileyResIdsB,
								SmileyUtil.smileyTextsB);
				activity.messageInput.setText(spannableString);
				activity.messageInput.setSelection(draft.getContent().trim()
						.length());
				activity.refreshCurrentChat();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 999999:
			if (activity.messageList != null) {
				// arg1 2 or 1 is written as the status, and the send count is raised by one, on
				// the entry that is this exact object. Status 2 is also what the upload case sets
				// on failure. Any other arg1 changes nothing but still refreshes the list and
				// restarts background work.
				int tag = msg.arg1;
				message = (ChatMessage) msg.obj;
				if (message != null) {
					if (tag == 2) {
						"1".equals(message.getSendState());
						for (int i = 0; i < activity.messageList.size(); i++) {
							if (activity.messageList.get(i) == message) {
								message.setSendCount(message.getSendCount() + 1);
								message.setStatus(2);
								activity.messageList.set(i, message);
							}
						}

					} else if (tag == 1) {
						for (int i = 0; i < activity.messageList.size(); i++) {
							if (activity.messageList.get(i) == message) {
								message.setSendCount(message.getSendCount() + 1);
								message.setStatus(1);
								activity.messageList.set(i, message);
							}
						}
					}
					activity.chatAdapter.notifyDataSetChanged();
					activity.runBackgroundTask();
				}
			}
			break;
		case 342678:
			// Only arg1 0 is handled. A message that has stopped uploading is finished here: an
			// empty or "timerout" caption marks it status 2, and any other caption is parsed as a
			// JSON reply. A message still uploading only has its progress copied so the bar
			// redraws.
			if (msg.arg1 == 0) {// 上传
				message = (ChatMessage) msg.obj;
				if (!message.isUploading()) {
					for (int i = 0; i < activity.messageList.size(); i++) {
						if (activity.messageList.get(i) == message) {
							String text = message.getCaption();
							if ("timerout".equals(text.trim()) || TextUtils.isEmpty(text.trim())) {
								
								
								message.setStatus(2);
								activity.messageList.get(i).setUploading(false);
								activity.messageList.get(i).setProgress(message.getProgress());
								
								activity.messageList.set(i, message);
								activity.chatAdapter.notifyDataSetChanged();
								activity.shouldSendQueue = true;
								activity.runBackgroundTask();
								break;
				
							}
							try {
								JSONObject result = new JSONObject(text);
								String returnvalue = result.getString("isfalse");
								String path = result.getString("path");
								// path is a server path, optionally followed by '|' and a second
								// path; split takes a regex, so the bar is escaped. For
								// "a/b.jpg|c/d/e.jpg", modifyName is "e.jpg" and serverPath is
								// "a/b.jpg".
								String[] paths = path.split("\\|");

								if (paths.length > 1) {
									
									String modifyName = paths[1].substring(paths[1].lastIndexOf("/") + 1,
											paths[1].length());
									// The moved thumbnail gets the cache file name that the image
									// loader's MD5 generator gives the server path.
									String md5Url = new Md5FileNameGenerator().generate(paths[0]);
									if("0".equals(returnvalue)){
									// 本地图片移入聊天目录
									File fileTemp = new File(message.getLocalPath());
									// 缓存小图改用服务器地址命名
									File thumbFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator +    
											"GarmeMexCache/" + new Md5FileNameGenerator().generate("min"+message.getFileName()));
									File fileNew = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator +ApiConstants.imageChatPath
											+ ChatActivity.currentUid + File.separator + modifyName);
									boolean status = fileTemp.renameTo(fileNew);
									
									File thumbTarget = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator + 
											"GarmeMexCache/"  + md5Url);
									boolean thumbMoved = thumbFile.renameTo(thumbTarget);
									
									// 更新消息中的路径
									if(status && thumbMoved){
										message.setStatus(1);
										message.setServerPath(paths[0]);
										message.setContent(Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator +ApiConstants.imageChatPath
												+ ChatActivity.currentUid + File.separator + modifyName);
										message.setImageUri("file://////"+Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator +    
												"GarmeMexCache/" + md5Url);
										activity.messageList.set(i, message);
									}
									}
								}
								
									
								// Reached for any reply that parses with isfalse and path fields,
								// whatever the split or renames did, so all such replies end with
								// status 1.
								message.setStatus(1);
								message.setUploading(false);
								message.setServerPath(paths[0]);
								activity.messageList.set(i, message);
								activity.chatAdapter.notifyDataSetChanged();
							} catch (Exception e) {
									e.printStackTrace();

								// A parse error or missing field is treated like an empty caption:
								// status 2 and uploading cleared.
								message.setStatus(2);
								activity.messageList.get(i).setUploading(false);
								activity.messageList.get(i).setProgress(message.getProgress());
								
								activity.messageList.set(i, message);
								activity.chatAdapter.notifyDataSetChanged();
							} finally {
								
								activity.shouldSendQueue = true;
								activity.runBackgroundTask();
									
							}
							break;
						}
					}
				} else {
					if (message.isUploading()) {
						for (int i = 0; i < activity.messageList.size(); i++) {
							if (activity.messageList.get(i) == message) {
								activity.messageList.get(i).setUploading(true);
								activity.messageList.get(i).setProgress(message.getProgress());
								activity.chatAdapter.notifyDataSetChanged();
								break;
							}
						}
					}
				}
			}
			break;
		case 0:
			message = (ChatMessage) msg.obj;
			if (activity.messageList != null && message != null) {
				activity.messageList.remove(message);
				activity.chatAdapter.notifyDataSetChanged();
			}
			break;
		case 2345678: {
			// 4 restores the recording view. Any other value switches to the hint view and sets
			// recordTimeUp; 55 to 59 each choose a countdown text, and 60 ends the recording.
			int offset = (Integer) msg.obj;
			if (offset == 4) {
				activity.recordingLayout.setVisibility(View.VISIBLE);
				activity.recordImageText.setVisibility(View.VISIBLE);
				activity.deleteLayout.setVisibility(View.GONE);
				activity.deleteLayout.setBackgroundResource(0);
			} else {
				activity.recordTimeUp = true;
				activity.recordingLayout.setVisibility(View.GONE);
				activity.deleteLayout.setVisibility(View.VISIBLE);
				activity.deleteLayout.setBackgroundResource(R.drawable.voice_rcd_hint_bg);
				activity.cancelHintText.setVisibility(View.VISIBLE);

				if (offset == 56) {
					activity.cancelHintText
							.setText(activity.getString(R.string.last_audio_fourth));
				} else if (offset == 57) {
					activity.cancelHintText
							.setText(activity.getString(R.string.last_audio_thirth));
				} else if (offset == 58) {
					activity.cancelHintText
							.setText(activity.getString(R.string.last_audio_sencond));
				} else if (offset == 59) {
					activity.cancelHintText
							.setText(activity.getString(R.string.last_audio_first));
				} else if (offset == 60) {
					// At 60 the recording stops on its own: the oldest queued file name becomes a
					// 60-second voice message, the volume timer is cancelled and the button text
					// is reset.
					activity.recordingLayout.setVisibility(View.GONE);
					activity.recordImageText.setVisibility(View.GONE);
					activity.deleteLayout.setVisibility(View.GONE);
					activity.stopVolumeAnimationAndTimer();
					String fileName = activity.recordFileNames.poll();
					activity.recordPaused = true;
					activity.addLocalVoiceMessage(String.valueOf("60"),
							fileName);
					activity.recordingDone = true;
					activity.volumeTimerStarted = true;
					if (activity.volumeTimer != null) {
						activity.volumeTimer.cancel();
					}
					if (activity.volumeTask != null) {
						activity.volumeTask = null;
					}
					ChatActivity.accessScrollToBottom(activity, 13);
					activity.audioButton.setText("按住说话");
				} else if (offset == 55) {
					activity.uiHandler.removeCallbacks(activity.volumeRunnable);
					activity.volumeImage
							.setImageResource(R.drawable.amp1);
					activity.cancelHintText
							.setText(activity.getString(R.string.last_audio_fifth));
				}
			}
		}
			break;
		case 454334:
			String allow = (String) msg.obj;
			// "1" passes true to the keyboard toggle; any other string, or null, passes false.
			if ("1".equals(allow)) {
				ChatActivity.accessToggleKeyboard(activity, true);
			} else {
				ChatActivity.accessToggleKeyboard(activity, false);
			}
			break;
		case 4677: {// 展示所有表情
			ChatActivity.accessScrollToBottom(activity, 12);

			// Any pending 4678 is removed before a new one is posted, so only the latest trigger's
			// delay counts: two triggers 300 ms apart hide the grid 800 ms after the first.
			Message hideMenuMsg = new Message();
			hideMenuMsg.what = 4678;
			activity.uiHandler.removeMessages(4678);
			activity.uiHandler.sendMessageDelayed(hideMenuMsg, 500);
		}
			break;

		case 4678: {
			activity.maxGridView.setVisibility(View.GONE);
		}
			break;
		case 4794:// 删除录音提示语
			if (activity.tooShortHintLayout.getVisibility() == View.VISIBLE) {
				activity.tooShortHintLayout.setVisibility(View.GONE);
			}
			if (activity.recordingHintLayout.getVisibility() == View.VISIBLE) {
				activity.recordingHintLayout.setVisibility(View.GONE);
			}
			if (activity.loadingHintLayout.getVisibility() == View.VISIBLE) {
				activity.loadingHintLayout.setVisibility(View.GONE);
			}
			break;
		}
		return;
	}
}
