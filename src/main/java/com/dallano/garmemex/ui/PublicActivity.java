/*
 * Lets the user write or edit a short description for the photo named by the pid extra and send it
 * to the server. onCreate reads the intent extras, binds the views through closeActivity, and
 * fills the field from the content extra or, failing that, from a saved draft. The save button
 * cleans and checks the text, and submitDescription posts it. onResult reads isfalse, and on
 * success openAuthorPage hands the text back to the caller and finishes. Drafts are kept per user
 * and photo through DraftDao on the app thread pool: loaded at start, deleted on success or once
 * loaded, and saved in onDestroy from whatever remains in the field.
 */
package com.dallano.garmemex.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dallano.garmemex.R;
import com.dallano.garmemex.base.BaseActivity;
import com.dallano.garmemex.base.MyApplication;
import com.dallano.garmemex.draft.DraftDao;
import com.dallano.garmemex.draft.model.CommentEntity;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.userdefind.view.LoadingDialog;
import com.dallano.garmemex.util.TextCleaner;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PublicActivity extends BaseActivity implements View.OnClickListener {

	private Button backButton, saveButton;
	private EditText commentEditText;
	private TextView titleText4;
	private String photoId;
	private String userId;
	private String title;
	/**
	 * Taken from the number extra and used only in the counter text; the enforced limit is a fixed
	 * 50.
	 */
	private int maxLength;
	private TextView commentCountText;
	private String requestType;
	/**
	 * The cleaned text last submitted, handed back to the caller on success.
	 */
	private String resultContent;
	private TextView fifthImageView;
	private boolean fromPhotoManager;
	/**
	 * Read only when type is "type"; otherwise it stays 0.
	 */
	private int photoPosition;
	private String initialContent;

	@Override
	public void onError2(String action, VolleyError error,
			Map<String, String> param, boolean hasCacheData, Object object) {
		super.onError2(action, error, param, hasCacheData, object);
        // Only the loading dialog is closed; the text stays in the field and is saved as a draft
        // when the activity is destroyed.
        LoadingDialog.dismiss();
	}

	@Override
	public void onResult(String action, JSONObject response, Map<String, String> param, boolean hasCacheData,
			Object object) {
		super.onResult(action, response, param, hasCacheData, object);
		LoadingDialog.dismiss();
		if (action.equals(ServerConfig.updatePhotoDescriptionAction)) {

			try {
                int isError=response.getInt("isfalse");
                // 0 means success. 6 shows the sensitive-words message and drops the draft. Any
                // other code only shows a failure message.
                if(isError==0){
                    openAuthorPage();
                } else if(6 == isError) {
                    Toast.makeText(getApplicationContext(), "含有敏感词，请更改。", Toast.LENGTH_SHORT).show();
                    clearDraft();
                } else {
                    Toast.makeText(getApplicationContext(), "修改照片描述失败,请稍后在试.", Toast.LENGTH_SHORT).show();
                }
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void openAuthorPage() {
        LoadingDialog.dismiss();
		// Finishes the screen after a successful save.
		if (fromPhotoManager) {
			Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, MyPhotoManager.class);
			// The extra is one less than photoPosition, sent as a string: a position of 3 becomes
			// "2". If type was not "type", photoPosition is 0 and the extra is "-1".
			intent.putExtra("position", String.valueOf(photoPosition - 1));
			intent.putExtra("content", resultContent);
			// The caller receives result code 200 along with the position and content extras.
			setResult(200, intent);
		} else {

			Toast.makeText(getApplicationContext(), getString(R.string.send_success_comment), Toast.LENGTH_SHORT).show();

			if ("type".equals(requestType)) {
				Intent intent = new Intent(this, MyPhotoManager.class);
				intent.putExtra("position", String.valueOf(photoPosition - 1));
				intent.putExtra("content", resultContent);
				setResult(200, intent);
				// In this branch the other registered sub-activities are closed and MyPhotoManager
				// is also started with the same extras, besides setting the result.
				BaseActivity.finishSubActivities();
				startActivity(intent);
			}
		}
		// Emptying the field before finish means saveDraft in onDestroy finds blank text and
		// writes nothing, so the clearDraft below is not undone.
		commentEditText.setText("");
		clearDraft();
		finish();
	}

	private void closeActivity() {
		// Only binds views and listeners, and must run before commentEditText is used in onCreate.
		// The counter starts at 0/maxLength.
		backButton = (Button) findViewById(R.id.tab_top_left_button);
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.return_button_item);
		titleText4 = (TextView) findViewById(R.id.tab_title);
		saveButton = (Button) findViewById(R.id.tab_top_right_button);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setBackgroundResource(R.drawable.chong_doudou_item);
		saveButton.setTextColor(getResources().getColor(R.color.white));
		commentEditText = (EditText) findViewById(R.id.public_photo_comment_content);
		commentCountText = (TextView) findViewById(R.id.public_comment_tishi_textview);
		commentCountText.setText("0/" + maxLength);
		titleText4.setText(title);
		titleText4.setTextColor(getResources().getColor(R.color.lan_xin_title));

		saveButton.setText("  保 存  ");
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		// These layouts and badge views are stored in fields inherited from BaseActivity, which
		// onResume passes to setBadgeVisibility.
		firstLayout = (RelativeLayout) findViewById(R.id.relative_first);
		secondLayout = (RelativeLayout) findViewById(R.id.relative_sencode);
		thirdLayout = (RelativeLayout) findViewById(R.id.relative_third);
		fourthLayout = (RelativeLayout) findViewById(R.id.relative_four);
		titleText = (TextView) findViewById(R.id.sendcode_base_image_view_new);
		badgeView = (TextView) findViewById(R.id.third_base_image_view_new);
		RelativeLayout fifth = (RelativeLayout) findViewById(R.id.relative_firth);
		fifthImageView = (TextView) findViewById(R.id.firth_base_image_view_new);
		fifth.setOnClickListener(this);
		firstLayout.setOnClickListener(this);
		secondLayout.setOnClickListener(this);
		thirdLayout.setOnClickListener(this);
		fourthLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.relative_first:
            navigateTo(0);
            break;
        case R.id.relative_sencode:
            navigateTo(1);
            break;
        case R.id.relative_third:
            navigateTo(3);
            break;
        case R.id.relative_four:
            navigateTo(2);
            break;
        case R.id.relative_firth:
            navigateTo(4);
            break;
		case R.id.tab_top_left_button:
			finish();
			break;
		case R.id.tab_top_right_button:
			// Save flow: reject empty trimmed text, clean it with TextCleaner, reject with the
			// emoj_name message if nothing is left, escape angle brackets, check the length, then
			// submit.
			String content=commentEditText.getText().toString().trim();
			Log.d("wzzn","content = "+content);
			if("".equals(content)) {
				Toast.makeText(PublicActivity.this,"请输入内容",Toast.LENGTH_SHORT).show();
				break;
			}
			String result=TextCleaner.stripInvalidChars(" "+commentEditText.getText().toString().trim());
			if(TextUtils.isEmpty(result.trim())){
				Toast.makeText(getApplicationContext(), R.string.emoj_name, Toast.LENGTH_SHORT).show();
				break;
			}
			// Angle brackets become full-width ＜ and ＞, both in the text sent and in the text the
			// length check measures.
			result=result.replace("<", "＜").replace(">", "＞");
			if("".equals(result)) {
				Toast.makeText(PublicActivity.this,"请输入内容",Toast.LENGTH_SHORT).show();
				break;
			}
			// The limit is a fixed 50 characters of trimmed text, the same as the red threshold in
			// CommentTextWatcher and not maxLength; 51 characters are rejected.
			if (result.trim().length() > 50) {
				Toast.makeText(PublicActivity.this,"不能超过50个字！",Toast.LENGTH_SHORT).show();
				break;
			}
			// Kept so openAuthorPage can hand the sent text back to the caller.
			resultContent = result.trim();
			// The address and coordinate arguments are passed empty, and submitDescription does
			// not put them in the request.
			submitDescription(photoId, "", "", "", result.trim());
			break;
		}
	}

	private void submitDescription(String photoId, String address,
			String longitude, String latitude, String descrip) {
        // The dialog is dismissed by onResult, onError2 or openAuthorPage.
        LoadingDialog.show(this);
		Map<String, String> param2 = new HashMap<String, String>();
		param2.put("photoid", photoId);
		param2.put("descrip", descrip);
		RequestManager.getInstance().sendRequest(this.appContext, true,
				param2, false,
                ServerConfig.updatePhotoDescriptionAction,
                ServerConfig.updateDescriptionUrl, this, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs on every destroy, including after the back button, so unsent text is kept as a
		// draft.
		saveDraft();
        RequestManager.getInstance().saveUuid(ServerConfig.updatePhotoDescriptionAction);
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_activity);
		findViewById(R.id.public_activity_id).setBackgroundColor(Color.WHITE);
		this.subActivities.add(this);
		// getExtras() must return a bundle, and number must hold a decimal integer string, or
		// onCreate throws.
		photoId = this.getIntent().getExtras().getString("pid");
		userId = ((MyApplication) this.getApplication()).getUid();
		title = this.getIntent().getExtras().getString("title");
		maxLength = Integer.valueOf(this.getIntent().getExtras()
				.getString("number"));
		requestType = this.getIntent().getExtras().getString("type");
		initialContent = this.getIntent().getExtras().getString("content");
		fromPhotoManager = this.getIntent().getExtras()
				.getBoolean("MyPhotoManager");
		if ("type".equals(requestType)) {

			photoPosition = this.getIntent().getExtras().getInt("position");

			// For type "type", content equal to the placeholder text counts as empty, so the field
			// opens blank and a draft can be loaded.
			if (initialContent.equals("在照片上写点什么")) {
				initialContent = "";
			}
		}

		closeActivity();

		commentEditText.addTextChangedListener(new CommentTextWatcher());

		commentEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Returning false leaves editor actions to the default handling.
						return false;
					}
				});
		// Passed content takes priority over a draft: loadDraft below runs only when no content
		// was passed.
		if (!TextUtils.isEmpty(initialContent)) {
			commentEditText.setText(initialContent.trim());
			commentEditText.setSelection(commentEditText.getText().length());
		}
		commentEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (!touched) {
					touched = true;
				}
				return false;
			}
		});

		this.onScrollToClose(commentEditText);
		if (TextUtils.isEmpty(initialContent)) {
			loadDraft();
		}

	}

	private boolean touched = false;


	@Override
	protected void onResume() {

		super.onResume();
        setBadgeVisibility(badgeView, titleText, app.isOnline(), app.getMyChatFriend(),
                fifthImageView, app.getUnreadCount());

	}

	private void clearDraft() {

		try {
			if (!TextUtils.isEmpty(photoId) && !TextUtils.isEmpty(userId)) {
				// The delete runs on the app thread pool; this try only covers submitting the
				// Runnable, not exceptions thrown inside it.
				app.getThreadPool().execute(new Runnable() {
					@Override
					public void run() {
						DraftDao dao = new DraftDao(getApplicationContext());
						dao.deleteMyPhotoCommentDraft(userId, photoId);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadDraft() {
		try {
			// The draft lookup, keyed by userId and photoId, runs off the main thread. Its result
			// is handed to messageHandler5, so the field is only touched on the thread that
			// created the handler.
			if (!TextUtils.isEmpty(photoId) && !TextUtils.isEmpty(userId)) {
				app.getThreadPool().execute(new Runnable() {
					@Override
					public void run() {
						DraftDao dao = new DraftDao(getApplicationContext());
						CommentEntity commentEntity = dao
								.findMyPhotoCommentDraft(userId, photoId);
						if (commentEntity != null) {
							Message message = new Message();
							message.obj = commentEntity;
							message.what = 0;
							// Any earlier pending draft message is dropped so only the latest
							// lookup fills the field.
							messageHandler5.removeMessages(0);
							messageHandler5.sendMessage(message);
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Created with the no-argument constructor while the activity is being constructed, so it
	 * handles messages on that thread's looper.
	 */
	private Handler messageHandler5 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					CommentEntity commentEntity = (CommentEntity) msg.obj;
					// A loaded non-empty draft is deleted from storage at once; after that it
					// exists only as field text until onDestroy saves it again.
					if (commentEntity.getContent().trim() != null && !TextUtils.isEmpty(commentEntity.getContent())) {
						clearDraft();
					}
					if (!TextUtils.isEmpty(commentEntity.getContent())){
						commentEditText.setText(commentEntity.getContent()
								.trim());
						commentEditText.setSelection(commentEntity.getContent()
								.trim().length());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	private void saveDraft() {
		try {
			if (!TextUtils.isEmpty(photoId) && !TextUtils.isEmpty(userId)) {
				// Declared final so the Runnable can capture it. It gets the same leading-space
				// cleaning as the save button, and a blank result is not written.
				final String text = TextCleaner.stripInvalidChars(" "+
						commentEditText.getText().toString().trim());
				if (!TextUtils.isEmpty(text.trim())) {
					app.getThreadPool().execute(new Runnable() {
						@Override
						public void run() {
							DraftDao dao = new DraftDao(getApplicationContext());
							CommentEntity entity = new CommentEntity();
							entity.setUserId(userId);
							entity.setPhotoId(photoId);
							entity.setContent(text);
							dao.saveMyPhotoCommentDraft(entity);
						}
					});
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Keeps the field on a single line and updates the counter after each edit.
     */
    class CommentTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {

            String text = commentEditText.getText().toString();

            // Calling setText here fires afterTextChanged again, but the second pass finds no
            // newline, so it does not loop. The cursor is then moved to the end, since setText
            // does not keep its position.
            if(text.contains("\n")){
                text = text.replaceAll("\n","");
                commentEditText.setText(text);
                commentEditText.setSelection(text.length());
            }
            // Counts trimmed characters. For example, 51 characters with maxLength 50 shows
            // "51/50" in red.
            int wordCount = text.trim().length();
            commentCountText.setText(wordCount + "/" + String.valueOf(maxLength));
            if (wordCount > 50) {
                commentCountText.setTextColor(Color.RED);
            } else {
                commentCountText.setTextColor(getResources().getColor(
                        R.color.card_textcolor));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

    }

}
