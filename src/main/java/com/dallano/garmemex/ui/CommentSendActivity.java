/*
 * Lets the user write a comment on a photo, or a reply to one, and send it to the server. onCreate
 * reads the target from the "data" string list in the Intent, and sourceType, its fourth entry,
 * then chooses the emoji set, title, request parameters and how a successful send is reported
 * back. A draft keyed by pid, sid and photoId is loaded on app's executor and handed to
 * messageHandler4 on the UI thread. It is saved again when the user leaves through a tab, the
 * return button or the back key. Sending runs onClick, then sendComment, then RequestManager,
 * whose reply lands in onResult or onError2.
 */
package com.dallano.garmemex.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.dallano.garmemex.R;
import com.dallano.garmemex.base.BaseActivity;
import com.dallano.garmemex.chatfriendmember.ChatFriendList;
import com.dallano.garmemex.comment.PhotoCommentActivity;
import com.dallano.garmemex.draft.DraftDao;
import com.dallano.garmemex.draft.model.PhotoCommentDraft;
import com.dallano.garmemex.log.Logger;
import com.dallano.garmemex.model.ConfigManager;
import com.dallano.garmemex.myphoto.comment.MyPhotoCommentActivity;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.util.EmojiHelper;
import com.dallano.garmemex.util.KeyboardUtil;
import com.dallano.garmemex.util.PrefsManager;
import com.dallano.garmemex.util.TextCleaner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommentSendActivity extends BaseActivity implements
		 View.OnClickListener {

	/**
	 * Built with the activity on the main thread, so the message that loadDraft posts from an
	 * executor thread is handled here on the UI thread, where the views may be touched.
	 */
	private Handler messageHandler4 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			submitButton.setClickable(true);
			switch (msg.what) {
			case 0:// 加载成功
				try {
					PhotoCommentDraft photocommentDraft = (PhotoCommentDraft) msg.obj;
					// A loaded draft with text is deleted from storage at once; its text then
					// lives only in the edit box until saveDraft writes it again when the user
					// leaves.
					if (!(photocommentDraft.getContent().trim() == null)
							&& (!TextUtils.isEmpty(photocommentDraft.getContent()))) {
						commentPosted = true;
						deleteDraft();		
					}
					// saveDraft stores the edit box as a plain string, so image spans are rebuilt
					// from that text with the set2 tables, and the cursor is put after the last
					// character.
					SpannableString spannableString = EmojiHelper.replaceEmojiSpans(
							BaseActivity.appContext, photocommentDraft.getContent().trim(),
							EmojiHelper.emojiResSet2, EmojiHelper.emojiCodesSet2);
					contentEdit.setText(spannableString);
					contentEdit.setSelection(spannableString.length());

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}

	};

	private boolean commentPosted;
	private TextView sendCodeView;
	private TextView firthView;

	/**
	 * Keeps contentLength, which sendComment also reads, equal to the trimmed length of the edit
	 * box and shows it against a limit of 120.
	 */
	class CommentTextWatcher implements TextWatcher {

		int pendingCount = 0;

		@Override
		public void afterTextChanged(Editable arg0) {
			try {
				String content = contentEdit.getText().toString();
				content = content.replace("<", "");
				content = content.replace(">", "");
				int input = contentEdit.getText().toString().trim()
						.length();
				if (input % 2 == 0) {
					contentLength = input;
					countTextView.setText(contentLength + "/120");
				} else {
					contentLength = input;
					countTextView.setText(contentLength + "/120");
				}
				// Example: 121 characters after trimming show "121/120" in red and sendComment
				// will refuse to send; 120 or fewer use the chat_time_color colour.
				if (contentLength > 120) {
					countTextView.setTextColor(Color.RED);
				} else {
					countTextView.setTextColor(getResources().getColor(
							R.color.chat_time_color));
				}
				pendingCount = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}
	}

	private TextView sendImPhotoView;

	/** 发送评论 */
	private void sendComment(String string, String isTop, boolean isReplay) {
		Logger.log("tag", string);
		// The button stays disabled while a request is in flight; onResult and onError2 re-enable
		// it.
		submitButton.setClickable(false);
		if (contentLength > 120) {
			submitButton.setClickable(true);
			Toast.makeText(getApplicationContext(),
					getText(R.string.input_error).toString(), 0).show();
		} else if (!"".equals(string) && string != null) {
			// Reached only for non-empty text; the length check runs first, so a 130-character
			// string shows input_error even though it is not empty.
			content = string;
			progressBar.setVisibility(View.VISIBLE);
			Map<String, String> map = new HashMap<String, String>();
			// Replies (sourceType MyPhotoCommentActivity or ChatFriendList) send the sid from
			// app.getUserSid(), force istop to "0" and point parent at parentId; every other
			// source sends the sid from the Intent, the given isTop and parent "0".
			if (sourceType.equals("MyPhotoCommentActivity")
					|| sourceType.equals("ChatFriendList")) {
				map.put("sid", app.getUserSid());
				map.put("isprivate", "0");
				map.put("photoid", photoId);
				map.put("istop", "0");
				map.put("pid", pid);
				map.put("content", content);

				map.put("parent", parentId);

			} else {
				map.put("sid", sid);
				map.put("isprivate", "0");
				map.put("photoid", photoId);
				map.put("istop", isTop);
				map.put("pid", pid);
				map.put("content", content);
				map.put("parent", "0");
			}

			// This activity is passed as the callback, and onResult matches the reply by comparing
			// its key with ServerConfig.sendCommentAction.
			RequestManager.getInstance().sendRequest(appContext,
					true, map, false, ServerConfig.sendCommentAction,
					ServerConfig.sendCommentUrl, this, true);
		} else {
			Toast.makeText(getApplicationContext(),
					R.string.comment_send_activity_input_empty_hint, 0).show();
		}
	}

	/**
	 * Reports a sent comment back according to sourceType, then always finishes.
	 * MyPhotoCommentActivity and ChatFriendList get result code 201 with the list position (under
	 * "parent" or "position") and the server's comment text; PhotoCommentActivity gets 202 with
	 * the text; OtherPersonPhoto instead opens PhotoCommentActivity for the same sid and photoid.
	 * Any other source simply closes.
	 */
	private void afterCommentSuccess(String top) {
		if ("MyPhotoCommentActivity".equals(sourceType)) {
			ConfigManager.getInstance().setCommentChanged(true);
			Toast.makeText(getApplicationContext(),
					R.string.comment_send_activity_huifu_success, 0).show();
			Intent intent = new Intent(CommentSendActivity.this,
					MyPhotoCommentActivity.class);
			intent.putExtra("parent", parentPosition);
			intent.putExtra("content", top);
			setResult(201, intent);
		} else if ("PhotoCommentActivity".equals(sourceType)) {
			Toast.makeText(getApplicationContext(), R.string.send_success_comment,
					Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(CommentSendActivity.this,
					PhotoCommentActivity.class);
			intent.putExtra("content", top);
			setResult(202, intent);
		} else if ("OtherPersonPhoto".equals(sourceType)) {
			Intent intent = new Intent(getApplicationContext(),
					PhotoCommentActivity.class);
			intent.putExtra("sid", sid);
			intent.putExtra("photoid", photoId);
			startActivity(intent);
		} else if ("ChatFriendList".equals(sourceType)) {
			Toast.makeText(getApplicationContext(),
					R.string.comment_send_activity_huifu_success, 0).show();
			Intent intent = new Intent(CommentSendActivity.this,
					ChatFriendList.class);
			intent.putExtra("position", parentPosition);
			intent.putExtra("content", top);
			setResult(201, intent);
		}
		finish();
	}

	/**
	 * Maps server codes 5 and 7 to the comment_black message and 6 to comment_blakced; any other
	 * code shows nothing.
	 */
	private void showBlockedError(String code) {
		if ("MyPhotoCommentActivity".equals(sourceType)) {
			if ("5".equals(code)) {
				Toast.makeText(getApplicationContext(), R.string.comment_black,
						Toast.LENGTH_SHORT).show();
			} else if ("6".equals(code)) {
				Toast.makeText(getApplicationContext(), R.string.comment_blakced,
						Toast.LENGTH_SHORT).show();
			} else if ("7".equals(code)) {
				Toast.makeText(getApplicationContext(), R.string.comment_black,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			if ("5".equals(code)) {
				Toast.makeText(getApplicationContext(), R.string.comment_black,
						Toast.LENGTH_SHORT).show();
			} else if ("6".equals(code)) {
				Toast.makeText(getApplicationContext(), R.string.comment_blakced,
						Toast.LENGTH_SHORT).show();
			} else if ("7".equals(code)) {
				Toast.makeText(getApplicationContext(), R.string.comment_black,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Sets the title used when the screen is not a reply: the fixed text 发表评论 in the
	 * online_textred colour. onCreate calls it only for sources other than MyPhotoCommentActivity
	 * and ChatFriendList.
	 */
	private void closeActivity() {
		titleView.setText("发表评论");
		titleView.setTextColor(getResources().getColor(R.color.online_textred));
	}

	/**
	 * Binds the views and the submit, return and fifth-tab listeners; the other four tab listeners
	 * are set later in onCreate. The progress bar starts hidden, and the tab_top_relative and
	 * contain_id layouts are hidden entirely.
	 */
	private void initViews() {
		progressBar = (ProgressBar) findViewById(R.id.progress);
		progressBar.setVisibility(View.GONE);
		contentEdit = (EditText) findViewById(R.id.photo_comment_content);
		countTextView = (TextView) findViewById(R.id.update_comment_tishi_textview);
		submitButton = (Button) findViewById(R.id.mianfei_button);
		sendImPhotoView = (TextView) findViewById(R.id.send_im_photo);
		titleView = (TextView) findViewById(R.id.login_title);
		returnButton = (Button) findViewById(R.id.login_return);
		firstLayout = (RelativeLayout) findViewById(R.id.relative_first);
		secondLayout = (RelativeLayout) findViewById(R.id.relative_sencode);
		thirdLayout = (RelativeLayout) findViewById(R.id.relative_third);
		fourthLayout = (RelativeLayout) findViewById(R.id.relative_four);
		sendCodeView = (TextView) findViewById(R.id.sendcode_base_image_view_new);
		badgeView = (TextView) findViewById(R.id.third_base_image_view_new);
		submitButton.setOnClickListener(this);
		returnButton.setOnClickListener(this);
		RelativeLayout lastLayout = (RelativeLayout) findViewById(R.id.relative_firth);
		firthView = (TextView) findViewById(R.id.firth_base_image_view_new);
		lastLayout.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.tab_top_relative))
				.setVisibility(View.GONE);
		((RelativeLayout) findViewById(R.id.contain_id))
		.setVisibility(View.GONE);
	}

	/**
	 * 删除草稿
	 * */
	private void deleteDraft() {
		try {
			// Drafts are keyed by pid, sid and photoId; if any of them is empty nothing happens.
			// loadDraft and saveDraft follow the same rule.
			if (TextUtils.isEmpty(pid) || TextUtils.isEmpty(sid)
					|| TextUtils.isEmpty(photoId)) {

			} else {
				// The database work runs on app's executor, off the UI thread, with a new DraftDao
				// for each task.
				app.getExecutor()
						.execute(new Runnable() {
							@Override
							public void run() {
								DraftDao draftDao = new DraftDao(
										getApplicationContext());
								draftDao.deletePhotoCommentDraft(pid, sid,
										photoId);
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void loadDraft() {
		try {
			if (TextUtils.isEmpty(pid) || TextUtils.isEmpty(sid)
					|| TextUtils.isEmpty(photoId)) {
			} else {
				app.getExecutor()
						.execute(new Runnable() {
							@Override
							public void run() {
								DraftDao draftDao = new DraftDao(
										getApplicationContext());
								PhotoCommentDraft draft = draftDao
										.findPhotoCommentDraft(pid, sid, photoId);
								// With no stored draft no message is sent and the edit box stays
								// as it is; removing pending what=0 messages first leaves only the
								// latest draft in the queue.
								if (draft != null) {
									Message msg = new Message();
									msg.obj = draft;
									msg.what = 0;
									messageHandler4.removeMessages(0);
									messageHandler4.sendMessage(msg);
								}
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void saveDraft() {
		try {
			if (TextUtils.isEmpty(pid) || TextUtils.isEmpty(sid)
					|| TextUtils.isEmpty(photoId)) {

			} else {
				// The text is read and cleaned here on the UI thread and captured as final,
				// because the runnable runs later on the executor. The leading space and trim
				// match the cleaning done before sending, and text that is blank after cleaning is
				// not saved.
				final String text = TextCleaner.stripInvalidChars(" " + contentEdit.getText().toString().trim());
				if (!TextUtils.isEmpty(text.trim())) {
					app.getExecutor()
							.execute(new Runnable() {
								@Override
								public void run() {
									DraftDao draftDao = new DraftDao(
											getApplicationContext());
									PhotoCommentDraft draft = new PhotoCommentDraft();
									draft.setPid(pid);
									draft.setSid(sid);
									draft.setPhotoId(photoId);
									draft.setContent(text);
									draftDao.savePhotoCommentDraft(draft);
								}
							});

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError2(String key, VolleyError error, Map<String, String> params,
						 boolean isConfigError, Object requestTag) {
		// Undoes the state sendComment set after a failed request: progress bar hidden, submit
		// button clickable again.
		super.onError2(key, error, params, isConfigError, requestTag);
		progressBar.setVisibility(View.GONE);
		submitButton.setClickable(true);
	}

	@Override
	public void onResult(String key, JSONObject response,
			Map<String, String> params, boolean isUpdateTimeStamp,
			Object requestTag) {
		super.onResult(key, response, params, isUpdateTimeStamp, requestTag);
		progressBar.setVisibility(View.GONE);
		submitButton.setClickable(true);
		// The server's result code is in "isfalse"; a missing key or a JSON shape other than
		// expected throws, and the catch below shows the generic error toast.
		if (key.equals(ServerConfig.sendCommentAction)) {
			try {
				String code = response.getString("isfalse");
				// Code 0 means success: app is told a comment was sent, and the returned "comment"
				// text goes to afterCommentSuccess.
				if ("0".equals(code)) {
					/** 服务器处理成功 */
					app.setCommentSent(true);
					String top = response.getString("comment");// 获取成功后的评论内容
					afterCommentSuccess(top);
				} else if ("12".equals(code)) {
					showCommentDialog(4);
				}  else if ("10".equals(code)){
					Toast.makeText(getApplicationContext(),
							R.string.send_comment_error, Toast.LENGTH_SHORT)
							.show();
				}else if ("1".equals(code)) {
					Toast.makeText(getApplicationContext(), R.string.error,
							Toast.LENGTH_SHORT).show();
				} else if ("2".equals(code)) {
					// Code 2 shows comment_no_face and also opens RegisterThird.
					Toast.makeText(getApplicationContext(),
							R.string.comment_no_face, Toast.LENGTH_SHORT)
							.show();
					startActivity(new Intent(CommentSendActivity.this, RegisterThird.class));

				} else if ("3".equals(code)) {
					Toast.makeText(getApplicationContext(),
							R.string.photo_delete, Toast.LENGTH_SHORT).show();
				} else if ("5".equals(code)) {
					showBlockedError(code);
				} else if ("6".equals(code)) {
					showBlockedError(code);
				} else if ("7".equals(code)) {
					showBlockedError(code);
				} else if ("9".equals(code)) {
					Toast.makeText(getApplicationContext(),
							R.string.comment_contents_illegal_words,
							Toast.LENGTH_SHORT).show();
				} else if ("8".equals(code)) {
					/** 服务器照片被删除 */
					Toast.makeText(getApplicationContext(),
							getText(R.string.photo_delete), Toast.LENGTH_SHORT)
							.show();
					// Codes 8 and 13 to 15 mark comments as changed and close the screen; the
					// other error codes leave the user here to edit and retry.
					ConfigManager.getInstance().setCommentChanged(true);
					finish();
				} else if ("13".equals(code) || "14".equals(code) || "15".equals(code)) {
					Toast.makeText(getApplicationContext(),
							getText(R.string.pinglun_delete), Toast.LENGTH_SHORT)
							.show();
					ConfigManager.getInstance().setCommentChanged(true);
					finish();
				} else if ("16".equals(code)) {
					Toast.makeText(getApplicationContext(),
							getText(R.string.user_login_out), Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getApplicationContext(), R.string.error,
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {// 服务器数据错误
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), R.string.error,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Stores "0" under "key" in the next_person preferences; onCreate calls it each time this
	 * screen is created.
	 */
	public void openAuthorPage() {
		PrefsManager.open("next_person").putString("key", "0");
	}

	// 头部开始
	private Button returnButton;
	private Button submitButton;
	private ProgressBar progressBar;
	private TextView countTextView;
	private EditText contentEdit;
	private String pid;
	private String content;
	private TextView titleView;
	private GridView emoticonGrid;
	private ImageView zhenXinImage;
	private String sourceType = null;
	private String sid;
	private String photoId;
	private String extraInfo;
	private String parentId;
	private int contentLength = 0;
	private int parentPosition;

	private HashMap<String, Object> emoticonItem;
	private ArrayList<HashMap<String, Object>> emoticonData;
	@SuppressWarnings("rawtypes")
	private ArrayList argList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_send_main);
		// Caps the shared activityStack: once it holds ServerConfig.retryCount or more entries,
		// finishFirstActivity runs before this screen is pushed.
		if (activityStack.size() >= ServerConfig.retryCount) {
			finishFirstActivity();
		}
		activityStack.add(this);

		initViews();
		// The Intent must carry a "data" string list: 0 sid, 1 photoId, 2 pid, 3 sourceType, and
		// for reply sources also 4 parentId, 5 extraInfo and 6 the list position. A shorter list
		// throws here or below.
		argList = this.getIntent().getExtras().getStringArrayList("data");
		sid = (String) argList.get(0);
		photoId = (String) argList.get(1);
		pid = (String) argList.get(2);
		sourceType = (String) argList.get(3);

		if ("MyPhotoCommentActivity".equals(sourceType)
				|| "ChatFriendList".equals(sourceType)) {
			parentId = (String) argList.get(4);
			extraInfo = (String) argList.get(5);
			// Example: entry 6 of "3" gives parentPosition 3, which afterCommentSuccess returns to
			// the caller; a non-numeric entry throws NumberFormatException.
			parentPosition = Integer.valueOf((String) argList.get(6));
			findViewById(R.id.safe_hint).setVisibility(View.VISIBLE);
			sendImPhotoView.setVisibility(View.GONE);
			submitButton.setText(getString(R.string.mianfei_fsend));
		} else if ("PhotoCommentActivity".equals(sourceType)) {
		} else if ("addtype".equals(sourceType)) {
			parentId = (String) argList.get(4);
			extraInfo = (String) argList.get(5);
		} else if ("ChatFriendList".equals(sourceType)) {
			submitButton.setText(getString(R.string.mianfei_fsend));
		}

		contentEdit.addTextChangedListener(new CommentTextWatcher());
		contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				switch (arg1) {
				// Done hides the soft keyboard; false is returned in every case, so the default
				// editor handling still runs.
				case EditorInfo.IME_ACTION_DONE:
					InputMethodManager imm = (InputMethodManager) arg0
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
					break;
				default:
					return false;
				}
				return false;
			}
		});
		firstLayout.setOnClickListener(this);
		secondLayout.setOnClickListener(this);
		thirdLayout.setOnClickListener(this);
		fourthLayout.setOnClickListener(this);

		emoticonGrid = (GridView) findViewById(R.id.sgrid_view_emou);
		zhenXinImage = (ImageView) findViewById(R.id.id_zhen_xin);
		emoticonData = new ArrayList<HashMap<String, Object>>();
		// Reply sources use emoji set 3 and others set 4; the click handler below picks the same
		// set, so a grid position indexes the same array for both image and code.
		if ("MyPhotoCommentActivity".equals(sourceType)
				|| "ChatFriendList".equals(sourceType)) {
			for (int i = 0; i < EmojiHelper.emojiResSet3.length; i++) {
				emoticonItem = new HashMap<String, Object>();
				emoticonItem.put("image", EmojiHelper.emojiResSet3[i]);
				emoticonData.add(emoticonItem);
			}
		} else {
			for (int i = 0; i < EmojiHelper.emojiResSet4.length; i++) {
				emoticonItem = new HashMap<String, Object>();
				emoticonItem.put("image", EmojiHelper.emojiResSet4[i]);
				emoticonData.add(emoticonItem);
			}
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(
				getApplicationContext(), emoticonData,
				R.layout.comment_send_emotion, new String[] { "image" },
				new int[] { R.id.menuImage });
		emoticonGrid.setAdapter(simpleAdapter);
		emoticonGrid.setSelector(new ColorDrawable(0));
		emoticonGrid.setNumColumns(7);
		emoticonGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SpannableString spannableString;
				if (!"MyPhotoCommentActivity".equals(sourceType) && !"ChatFriendList".equals(sourceType))
					spannableString = EmojiHelper.createEmojiSpan(BaseActivity.appContext, position,EmojiHelper.emojiResSet4, EmojiHelper.emojiCodesSet4);
				else
					spannableString = EmojiHelper.createEmojiSpan(BaseActivity.appContext, position,EmojiHelper.emojiResSet3, EmojiHelper.emojiCodesSet3);
				// The emoji span is inserted at the cursor rather than appended at the end.
				int startPosition = contentEdit.getSelectionStart();
				contentEdit.getText().insert(startPosition, spannableString);
			}
		});

		if ("MyPhotoCommentActivity".equals(sourceType)
				|| "ChatFriendList".equals(sourceType)) {
			zhenXinImage.setVisibility(View.GONE);
			titleView.setText(R.string.comment_send_activity_huifu_title);
			titleView.setTextColor(getResources().getColor(
					R.color.online_textred));
		} else {
			closeActivity();
		}
		openAuthorPage();

		// Runs after the watcher was attached, so setting a loaded draft's text also updates the
		// 120-character counter.
		loadDraft();
		onScrollToClose(this.contentEdit);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Every tab but the fifth saves the draft and clears app's pending text before navigating;
		// the fourth also finishes the other activities and sets the leaving and switching flags
		// first.
		case R.id.relative_first:
			app.setPendingText("");
			saveDraft();
			navigateTo(0);
			break;
		case R.id.relative_sencode:
			saveDraft();
			app.setPendingText("");
			navigateTo(1);
			break;
		case R.id.relative_third:
			saveDraft();
			app.setPendingText("");
			navigateTo(3);
			break;
		case R.id.relative_four:
			saveDraft();
			app.setPendingText("");
			BaseActivity.finishOtherActivities();
			app.setLeavingComment(true);
			app.setSwitchingTab(true);
			navigateTo(2);
			break;
		case R.id.relative_firth:
			navigateTo(4);
			break;
		// Leaving through the return button keeps the draft, marks the comment screen as left
		// without a tab switch and hides the keyboard.
		case R.id.login_return:// 退出评论发表
			saveDraft();
			app.setLeavingComment(true);
			app.setSwitchingTab(false);
			BaseActivity.finishLastActivity();
			KeyboardUtil.hideKeyboard(this, contentEdit);
			break;

		case R.id.mianfei_button:
			// Checks run in order: empty text, then registration state (anything but "1" opens
			// RegisterThird), then text that is empty after stripInvalidChars, which shows
			// emoj_name. Only text that passes all three is sent, with isTop "0".
			if ("".equals(contentEdit.getText().toString().trim())) {
				Toast.makeText(
						getApplicationContext(),
						R.string.comment_send_activity_input_empty_hint, 0)
						.show();
			} else if (!"1".equals(app.getRegisterState())) {
				startActivity(new Intent(this, RegisterThird.class));
			} else {
				String string = TextCleaner.stripInvalidChars(" " + contentEdit.getText().toString()
						.trim());
				if (TextUtils.isEmpty(string.trim())) {
					Toast.makeText(getApplicationContext(), R.string.emoj_name, Toast.LENGTH_SHORT)
							.show();
				} else {
					KeyboardUtil.hideKeyboard(this, contentEdit);
					sendComment(string, "0", false);
				}
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passes this instance to BaseActivity.finishActivity, then empties and drops argList and
		// the emoji grid data before calling System.gc().
		BaseActivity.finishActivity(this);
		if (argList != null && !argList.isEmpty()) {
			argList.clear();
			argList = null;
		}
		if (emoticonItem != null && !emoticonItem.isEmpty()) {
			emoticonItem.clear();
			emoticonItem = null;
		}
		if (emoticonData != null && !emoticonData.isEmpty()) {
			emoticonData.clear();
			emoticonData = null;
		}
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key acts like the return button, saving the draft and setting the same flags,
		// and skips super.onKeyDown; unlike that button it does not hide the keyboard.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveDraft();
			app.setLeavingComment(true);
			app.setSwitchingTab(false);
			BaseActivity.finishLastActivity();
			return false;
		}
		boolean flag = super.onKeyDown(keyCode, event);
		return flag;
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Unlike the other two badges, the fifth-tab count comes from getMessageCount() rather
		// than from app.
		setBadgeVisibility(badgeView, sendCodeView, app.getThirdTabBadge(),
				app.getSecondTabBadge(), firthView, getMessageCount());
	}
}
