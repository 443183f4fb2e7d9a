/*
 * Shows and sends one conversation with another user. Pages of history come from RequestManager,
 * with this activity as the callback. notifySuccess checks the server's "isfalse" code, parses the
 * JSON list into ChatMessage rows staged in pendingMessages, and applyPage or applyEmptyPage
 * merges them into messageList, which backs ChatMessageAdapter. Outgoing text, flower, image,
 * voice and certification rows are appended at once and offered to pendingChatQueue, which
 * QueueProcessorTask drains on the app executor. Press-to-talk in onTouchEvent drives
 * AudioRecordTask, a per-second Timer and a wake lock. Static access methods let helper classes in
 * the package reach the private methods.
 */
package com.dallano.garmemex.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.garmemex.BaseActivity;
import com.garmemex.LoginActivity;
import com.garmemex.MyApplication;
import com.garmemex.R;
import com.garmemex.RegistFour;
import com.garmemex.RegisterThird;
import com.dallano.garmemex.adapter.ChatMessageAdapter;
import com.dallano.garmemex.adapter.PlatAdapter;
import com.dallano.garmemex.issincere.MyAuthorPageActivity;
import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.bean.ActivityTarget;
import com.dallano.garmemex.bean.ChatMessage;
import com.dallano.garmemex.bean.DrawableLabel;
import com.dallano.garmemex.bean.value.CountLabel;
import com.dallano.garmemex.bean.value.TextValue;
import com.dallano.garmemex.myzone.RestrickActivity;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ResponseCallback;
import com.dallano.garmemex.onlinemember.OtherPersonPhotoNew;
import com.dallano.garmemex.preferences.NamedPrefs;
import com.dallano.garmemex.voice.AudioRecordTask;
import com.dallano.garmemex.server.PushServer;
import com.dallano.garmemex.upload.FileUploader;
import com.dallano.garmemex.userdefind.view.FirstBlackUtils;
import com.dallano.garmemex.userdefind.view.PhotoChooseDialog;
import com.dallano.garmemex.util.ApiConstants;
import com.dallano.garmemex.util.BitmapUtil;
import com.dallano.garmemex.util.InfoDialog;
import com.dallano.garmemex.util.RegionHelper;
import com.dallano.garmemex.util.FileHelper;
import com.dallano.garmemex.util.ChatReplyDialog;
import com.dallano.garmemex.util.SmileyUtil;
import com.dallano.garmemex.util.XmlTextFilter;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatActivity extends BaseActivity implements SensorEventListener ,View.OnClickListener,ResponseCallback{

    /**
     * Id of the other user in the conversation. It is static, so every instance shares it and a
     * later instance can reuse it. It is set from intent extras, saved state, the "other_uid"
     * preferences or the server's "sid" field, and it appears in every local media path and
     * request built here.
     */
    static String currentUid;
    /**
     * Static and assigned in initViews, so it refers to the list of the most recently created chat
     * screen.
     */
    static ListView chatListView;
    /**
     * Set false in onCreate, set true partway through onDestroy and reset to false at the end of
     * onDestroy, so it is true only during that teardown.
     */
    public static boolean isDestroyed = false;
    /**
     * Set false in onCreate and true in onDestroy, so it stays true after a chat screen is
     * destroyed until another one is created.
     */
    public static boolean isClosed = false;
    /**
     * Face ids from the page-one response ("faceid" and "sfaceid"). The photo button passes
     * otherFaceId as the "photoid" extra when it opens the other user's photo screen.
     */
    public static String myFaceId = null;
    public static String otherFaceId = null;

    /**
     * True from loadChatPage until the success callback's finally block or a page load error.
     */
    public boolean isLoading;
    /**
     * Sent as "lastid" when a page is loaded. "0" asks for the newest page, and after a page-one
     * response it holds the msgid of the last list item.
     */
    public String lastMsgId;
    /**
     * Decides what a release does during press-to-talk. onTouchEvent sets it true on press and
     * whenever the finger is at or below the record button's top edge, and false once the finger
     * slides above it. A release with it false deletes the recorded file instead of sending it.
     */
    public boolean sendOnRelease;
    public boolean recordStopped;
    /**
     * When set, a move hides both the recording and the delete hints and passes the event on
     * unchanged. A successful send clears it together with recordPaused.
     */
    public boolean recordTimeUp;
    public boolean recordPaused;

    PhotoChooseDialog photoPickerDialog;
    ProgressBar progressBar;
    String otherNickname;

    private TextView nicknameView;
    private Button photosButton;
    private ImageView emotionButton;
    private Button flowerButton;
    EditText messageInput;
    private Button sendButton;

    /**
     * Rows shown by chatAdapter in display order, oldest at index 0. New outgoing and incoming
     * rows are appended at the end; older history pages are inserted at the front.
     */
    List<ChatMessage> messageList;
    /**
     * Staging list. Each producer clears it, adds the new rows, then copies them into messageList
     * with addAll, so after each use it holds the latest batch. It also holds the status row left
     * by replaceHeaderWithStatus.
     */
    List pendingMessages;

    private RelativeLayout secondTab;
    private RelativeLayout thirdTab;
    private RelativeLayout fourthTab;
    TextView sendCodeBadge;
    TextView thirdBadge;
    TextView fifthBadge;
    private TextView cardSecondLine;
    private TextView worksTextView;
    private TextView authorTextView;
    private TextView qtrzTextView;
    private TextView sayHelloButton;
    private RelativeLayout cardTitleLayout;
    LinearLayout chatButtonLayout;
    private ImageView popupButton;
    private ImageView moreButton;
    TextView audioButton;
    GridView maxGridView;
    LinearLayout recordPopupLayout;
    TextView cancelHintText;
    LinearLayout deleteLayout;
    LinearLayout recordingHintLayout;
    LinearLayout loadingHintLayout;
    LinearLayout tooShortHintLayout;
    ImageView volumeImage;
    TextView recordImageText;

    ChatMessageAdapter chatAdapter;
    com.github.nkzawa.socketio.client.Socket socket;
    Context applicationContext;
    /**
     * When true, the next applied page or page-load error swaps the loading header row for the
     * status row through replaceHeaderWithStatus, which resets it to false.
     */
    boolean hasPendingSend;
    /**
     * The row placed at index 0 by insertHeaderMessage. replaceHeaderWithStatus clears it, and
     * applyEmptyPage replaces the header only while it is non-null.
     */
    private ChatMessage headMessage;
    private HashMap emotionItemMap;
    /**
     * Maps each smiley resource id in SmileyUtil.smileyResIdsB to the smileyUrls entry at the same
     * index. The send button uses it when rewriting matched ids in the typed text.
     */
    private HashMap emojiIdToImage;
    private ArrayList emotionList;
    GridView emotionGridView;
    private String sincereFlag;
    String myUid;
    /**
     * Last "isfalse" code from a page or refresh response. handleChatBlock treats 8 as blocked
     * with a message and 7 or 9 as blocked, and most buttons test it before acting.
     */
    private int serverCode;
    boolean hasNewComments;
    String gender;
    String age;
    String location;
    String isSincere;
    int onlineStatus;
    String occupation;
    String height;
    /**
     * Set only after a page-one response has filled in the other user's profile fields. Until then
     * most buttons ignore clicks, which keeps them from reading null profile data.
     */
    boolean dataLoaded;
    private RelativeLayout firstTab;
    boolean noMoreHistory;
    AlertDialog blackDialog;
    /**
     * Millisecond timestamps of the press and of the latest release or move. Durations are their
     * difference divided by 1000 and truncated, so 2,999 ms counts as 2 seconds.
     */
    long recordStartTime;
    long recordEndTime;
    LinearLayout recordingLayout;
    Timer volumeTimer;
    TimerTask volumeTask;
    int recordSeconds;
    InputMethodManager inputMethodManager;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private RelativeLayout headLayout;
    View emotionPanel;
    private ImageView certImage;
    ImageView flowerImage;
    private RelativeLayout tabTopLayout;
    private TextView lookPhotoText;
    private TextView heightText;
    String cameraFileName;
    private ArrayList menuItems;
    private PlatAdapter menuAdapter;
    boolean volumeTimerStopped;
    boolean volumeTimerStarted;
    boolean recordingDone;
    String education;
    private String salary;
    private int certified;
    private boolean retryAttempted;
    public boolean isResumed;
    public boolean photoBusy;

    private final int msgTypeSelf = 1;
    private final int msgTypeOther = 2;
    String otherFaceUrl = "";
    long lastActionTime = 0L;
    /**
     * 1 means the newest page. loadChatPage then uses chatWindowAction with chatIndexUrl,
     * notifySuccess reads the profile, and applyPage replaces messageList. Any other value uses
     * chatSendAction with chatHistoryUrl, and the rows are prepended as older history.
     */
    int pageType = 1;
    int sortOrder = 1;
    String leftMsgNew = "0";
    // 1 = idle, 2 = recording
    private int touchState = 1;
    boolean recordTooShort = false;
    private AudioRecordTask voiceRecorder = null;
    /**
     * File names, the current time in ms, queued when a recording starts. A release polls the name
     * to send or delete that file, and a cancel polls it to drop it, so at most one name is
     * normally queued.
     */
    ConcurrentLinkedQueue<String> recordFileNames = new ConcurrentLinkedQueue<String>();
    /**
     * Voice messages whose audio still has to be found or fetched locally. It is shared with
     * chatAdapter. sendNextVoice pops from the top, so the most recently pushed message is handled
     * first.
     */
    Stack voiceMessageStack = new Stack();
    private int pendingCount = 0;
    private final int msgWhatPageLoad = 54;
    private final int msgWhatSendDone = 55;
    private final int msgWhatReceive = 56;
    private final int msgWhatRetry = 57;
    private final int msgWhatSnap = 58;
    private final int msgWhatTimeout = 59;
    private final int msgWhatScroll = 60;
    int retryCount = 0;
    boolean isFirstLoad = true;
    boolean shouldSendQueue = true;
    /**
     * Avatar URLs passed to chatAdapter. Key "1" holds the user's own avatar and key "2" the other
     * user's; both are filled only while pageType is 1.
     */
    private HashMap faceUrls = new HashMap();
    InputStream inputStream = null;
    OutputStream outputStream = null;
    Handler uiHandler = new ChatHandler(this);
    private boolean fromOtherPhoto = false;
    public boolean isPickingPhoto = false;
    boolean voiceAvailable = true;
    /**
     * Posted 300 ms after a recording starts and removed whenever the volume animation is stopped.
     */
    Runnable volumeRunnable = new LocationUpdateRunnable(this);
    /**
     * Last level kept by updateVolumeLevel; it becomes -1 after a negative reading.
     */
    int volumeLevel = 0;

    /**
     * Runs ChatSaveTask for this conversation on the app executor, but only when both this user's
     * id and the other user's id are non-empty. Exceptions are printed and swallowed.
     */
    final void refreshCurrentChat(){
        try {
            if (!TextUtils.isEmpty(currentUid)&&!TextUtils.isEmpty(app.getUid())) {
                app.getExecutor().execute(new ChatSaveTask(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openRegisterThird(){
        startActivity(new Intent(this, RegisterThird.class));
    }

    private void openLogin(){
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("type", "1");
        startActivity(intent);
    }

    /**
     * sendNextVoice calls this when a popped voice message has no media path. Passing straight
     * back into sendNextVoice pops the next entry, so messages without a path are skipped and the
     * chain goes on.
     */
    private void logNoStartContent(){
        sendNextVoice("no start content");
    }

    /**
     * Finds and wires every view, builds the attach menu and the smiley grid, creates chatAdapter
     * and starts the first page load. onCreate must create messageList and pendingMessages and
     * resolve currentUid first, because the adapter and the first request both use them here.
     */
    @SuppressLint("NewApi")
    private void initViews(){
        headLayout = (RelativeLayout) findViewById(R.id.chat_head);
        emotionPanel = findViewById(R.id.rlemo);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        chatButtonLayout = (LinearLayout) findViewById(R.id.chat_button);
        nicknameView = (TextView) findViewById(R.id.nickname_temps);
        cardSecondLine = (TextView) findViewById(R.id.card_second_line);
        cardSecondLine.setVisibility(View.GONE);
        worksTextView = (TextView) findViewById(R.id.works_temps);
        worksTextView.setVisibility(View.GONE);
        authorTextView = (TextView) findViewById(R.id.author_temps);
        qtrzTextView = (TextView) findViewById(R.id.qtrz);
        qtrzTextView.setOnClickListener(this);
        sayHelloButton = (TextView) findViewById(R.id.sayhello);
        sayHelloButton.setText(getString(R.string.qtrz_kjy));
        sayHelloButton.setBackgroundResource(R.drawable.kjy_card_selecter);
        sayHelloButton.setTextColor(getResources().getColor(R.color.kjy_color));
        sayHelloButton.setOnClickListener(this);
        lookPhotoText = (TextView) findViewById(R.id.look_photo);
        lookPhotoText.setVisibility(View.VISIBLE);
        lookPhotoText.setText(getString(R.string.xiang_chat_hint));
        lookPhotoText.setBackgroundResource(R.drawable.kjy_card_selecter);
        lookPhotoText.setTextColor(getResources().getColor(R.color.kjy_color));
        lookPhotoText.setOnClickListener(this);
        photosButton = (Button) findViewById(R.id.base_photos);
        photosButton.setVisibility(View.GONE);
        photosButton.setBackgroundResource(R.drawable.photo_album_button);
        chatListView = (ListView) findViewById(R.id.chat_listview);
        // setOverScrollMode is called only on API levels above 9.
        if (Build.VERSION.SDK_INT > 9) {
            chatListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        heightText = (TextView) findViewById(R.id.new_height_tv);
        emotionButton = (ImageView) findViewById(R.id.chat_emotion);
        flowerButton = (Button) findViewById(R.id.chat_flower);
        messageInput = (EditText) findViewById(R.id.chat_msg);
        sendButton = (Button) findViewById(R.id.chat_send);
        emotionGridView = (GridView) findViewById(R.id.grid_view_emou);
        initFlowerView();

        messageInput.setOnClickListener(this);
        photosButton.setOnClickListener(this);
        emotionButton.setOnClickListener(this);
        flowerButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        firstTab = (RelativeLayout) findViewById(R.id.relative_first);
        secondTab = (RelativeLayout) findViewById(R.id.relative_sencode);
        thirdTab = (RelativeLayout) findViewById(R.id.relative_third);
        fourthTab = (RelativeLayout) findViewById(R.id.relative_four);
        sendCodeBadge = (TextView) findViewById(R.id.sendcode_base_image_view_new);
        thirdBadge = (TextView) findViewById(R.id.third_base_image_view_new);
        certImage = (ImageView) findViewById(R.id.renzheng_card);

        RelativeLayout fifthLayout = (RelativeLayout) findViewById(R.id.relative_firth);
        fifthBadge = (TextView) findViewById(R.id.firth_base_image_view_new);
        fifthLayout.setOnClickListener(this);

        popupButton = (ImageView) findViewById(R.id.iv_popup);
        moreButton = (ImageView) findViewById(R.id.more_view);
        audioButton = (TextView) findViewById(R.id.start_audio_chat_msg);
        maxGridView = (GridView) findViewById(R.id.grid_view_max);
        recordPopupLayout = (LinearLayout) findViewById(R.id.rc_chat_popup);
        volumeImage = (ImageView) findViewById(R.id.volume);

        popupButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        audioButton.setOnClickListener(this);

        menuItems = new ArrayList();
        // Builds the four attach-menu entries in this order: emoji panel, photo, send
        // certification photo, and block or report. The grid shows them in index order.
        for (int i = 0; i < 4; i++) {
            DrawableLabel info = new DrawableLabel();
            if (i == 0) {
                info.setIcon(getResources().getDrawable(R.drawable.chat_button_emoj));
                info.setLabel("表情");
            } else if(i == 1){
                info.setIcon(getResources().getDrawable(R.drawable.chat_button_photo));
                info.setLabel("照片");
            }else if(i==2){
                info.setIcon(getResources().getDrawable(R.drawable.chat_button_jhmp));
                info.setLabel("发送认证照");
            }else{
                info.setIcon(getResources().getDrawable(R.drawable.chat_black_button));
                info.setLabel("拉黑／举报");
            }
            menuItems.add(info);
        }
        menuAdapter = new PlatAdapter(getApplicationContext(), menuItems);
        maxGridView.setAdapter(menuAdapter);

        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);
        thirdTab.setOnClickListener(this);
        fourthTab.setOnClickListener(this);

        cardTitleLayout = (RelativeLayout)findViewById(R.id.card_bg_title);
        cardTitleLayout.setOnClickListener(this);

        new Random().nextInt(ApiConstants.retryCount);

        cancelHintText = (TextView) findViewById(R.id.sc_img1);
        deleteLayout = (LinearLayout) findViewById(R.id.del_re);
        recordingHintLayout = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
        loadingHintLayout = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
        tooShortHintLayout = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);

        recordingLayout = (LinearLayout) findViewById(R.id.recod_ing_ll);
        recordImageText = (TextView) findViewById(R.id.img1);

        // Passes the current input text, still empty at this point, with both ids to ChatQueryTask
        // on the executor.
        loadDraftText(app.getUid(), currentUid);

        messageInput.setOnTouchListener(new InputTouchListener(this));
        emotionGridView.setOnItemClickListener(new EmojiItemClickListener(this));
        maxGridView.setOnItemClickListener(new AttachMenuItemClickListener(this));

        audioButton.setClickable(false);
        // The hold-to-talk label takes no clicks, and its touches go to ResetTouchListener. The
        // press, move and release handling for recording is in the activity's onTouchEvent.
        audioButton.setOnTouchListener(new ResetTouchListener(this));
        View reference = findViewById(R.id.reference_view);
        reference.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(this, reference));

        // The profile header stays invisible until applyPage or applyEmptyPage calls showHeader.
        hideHeader();

        // isPickingPhoto is a boolean handed over by value, so later changes to the field do not
        // reach the adapter through this argument.
        chatAdapter = new ChatMessageAdapter(this, messageList, uiHandler,currentUid,faceUrls,voiceMessageStack,isPickingPhoto);
        chatListView.setAdapter(chatAdapter);

        applicationContext = getApplicationContext();
        // isLoading is cleared just before the test, so the first page is always requested here
        // with pageType 1 and lastMsgId "0".
        pageType = 1;
        isLoading = false;
        if(!isLoading) {
            lastMsgId = "0";
            loadChatPage(true,currentUid,pageType,true,lastMsgId);
        }

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Mode 3 is WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN, which keeps the
        // keyboard closed when the window gains focus.
        getWindow().setSoftInputMode(3);
        emotionList = new ArrayList();
        // One map per smiley under key "image", matching the from and to arrays given to the
        // SimpleAdapter below.
        for(int i = 0;i<SmileyUtil.smileyResIdsB.length;i++){
            emotionItemMap = new HashMap();
            emotionItemMap.put("image",SmileyUtil.smileyResIdsB[i]);
            emotionList.add(emotionItemMap);
        }
        emojiIdToImage = new HashMap();
        // Indexes smileyUrls with the same i, so smileyUrls must be at least as long as
        // smileyResIdsB.
        for (int i = 0; i < SmileyUtil.smileyResIdsB.length; i++) {
            emojiIdToImage.put(SmileyUtil.smileyResIdsB[i], SmileyUtil.smileyUrls[i]);
        }

        SimpleAdapter simpleAdapter = new SimpleAdapter(getApplicationContext(),emotionList,R.layout.menuitem_emotion,new String[]{"image"}, new int[]{R.id.menuImage});
        emotionGridView.setAdapter(simpleAdapter);

        chatListView.setOnScrollListener(new ListScrollListener(this));
        chatListView.setOnItemClickListener(new ListItemClickListener(this));
        app.setNewMessage(false);
        tabTopLayout = (RelativeLayout) findViewById(R.id.tab_top_relative);
    }

    /**
     * Opens the block screen with request code 200 and the other user's id in the "malili" extra.
     * onActivityResult shows a confirm dialog when that screen returns result 201.
     */
    final void openBlackList(){
        Intent intent = new Intent(this, FirstBlackUtils.class);
        intent.putExtra("malili", currentUid);
        startActivityForResult(intent,200);
    }

    /**
     * Cancel closes the dialog through DialogDismissListener, and OK goes through
     * AuthorIntentListener; both receive the dialog.
     */
    final void showFlowerDialog(){
        InfoDialog dialog = new InfoDialog(this,R.style.flowerdialog);
        dialog.show();
        Button button = (Button) dialog.findViewById(R.id.dialog_button_ok);
        ((Button) dialog.findViewById(R.id.dialog_button_cancel)).setOnClickListener(new DialogDismissListener(this, dialog));
        button.setOnClickListener(new AuthorIntentListener(this, dialog));
    }

    /**
     * The external storage root must exist; otherwise an insert-card toast is shown. A new chooser
     * is made only when none exists or the previous one is no longer showing, so repeated taps do
     * not stack dialogs.
     */
    final void showPhotoPicker() {
        if (!Environment.getExternalStorageDirectory().exists()) {
            Toast.makeText(this, "请插入SD卡", Toast.LENGTH_SHORT).show();
        } else if(photoPickerDialog==null||!photoPickerDialog.isShowing()) {
            photoPickerDialog = new PhotoChooseDialog(this,R.style.Bottom_Dialog,new AttachOptionsClickListener(this));
            photoPickerDialog.show();
        }
    }

    /**
     * A cancelled java.util.Timer cannot be rescheduled, and a TimerTask cannot be scheduled
     * twice, so every timer start needs this fresh pair. volumeTimerStopped is reset with them.
     */
    private void initVolumeTimer(){
        volumeTimerStopped = false;
        volumeTimer = new Timer();
        volumeTask = new RecordTimerTask(this);
    }

    /**
     * Clears the recorder's recording flag, drops a pending volumeRunnable and shows the lowest
     * volume image. Only startRecording sets voiceRecorder, so this must follow a recording start.
     */
    private void stopVolumeAnimation(){
        voiceRecorder.setRecording(false);
        uiHandler.removeCallbacks(volumeRunnable);
        volumeImage.setImageResource(R.drawable.amp1);
    }

    final void stopVolumeAnimationAndTimer(){
        voiceRecorder.setRecording(false);
        uiHandler.removeCallbacks(volumeRunnable);
        volumeImage.setImageResource(R.drawable.amp1);
    }

    /**
     * Cancelling the Timer discards its scheduled task. Both fields end null, so startVolumeTimer
     * must be preceded by initVolumeTimer.
     */
    final void cancelTimers(){
        if(volumeTimer!=null){
            volumeTimer.cancel();
            volumeTimer = null;
        }
        if(volumeTask!=null){
            volumeTask = null;
            volumeTask =null;
        }
    }

    // Replaces the "loading" header row with the "no more messages" row
    final synchronized void replaceHeaderWithStatus(){
        // Returns early if pendingMessages does not exist yet. Otherwise pendingMessages ends
        // holding only the direction "4" row, every direction "3" row in messageList is replaced
        // by that same instance, and hasPendingSend is cleared so later page applies do not repeat
        // the swap.
        if(pendingMessages==null){
            return;
        }
        pendingMessages.clear();

        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setDirection("4");
        chatMessage.setMsgId("");
        chatMessage.setUid(app.getUid());
        chatMessage.setChatterId("");
        chatMessage.setChatter("");
        chatMessage.setContent("");
        chatMessage.setChannel("");
        chatMessage.setContentType("0");
        chatMessage.setTime("");
        pendingMessages.add(chatMessage);

        for(int i=0;i<messageList.size();i++) {
            if("3".equals(messageList.get(i).getDirection())){
                messageList.set(i,chatMessage);
            }
        }

        headMessage = null;
        chatAdapter.notifyDataSetChanged();
        hasPendingSend = false;
    }

    /**
     * Appends a direction "3" header row to the staged batch and inserts the whole batch at the
     * front of messageList. headMessage is whatever lands at index 0; when nothing else was
     * staged, that is the header row itself.
     */
    final synchronized void insertHeaderMessage(){
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setDirection("3");
        chatMessage.setMsgId("");
        chatMessage.setUid(app.getUid());
        chatMessage.setChatterId("");
        chatMessage.setChatter("");
        chatMessage.setContent("");
        chatMessage.setChannel("");
        chatMessage.setContentType("0");
        chatMessage.setTime("");
        pendingMessages.add(chatMessage);
        messageList.addAll(0,pendingMessages);
        headMessage = messageList.get(0);
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Runs QueueProcessorTask on the app executor. Callers offer the new message to
     * pendingChatQueue before calling this.
     */
    final void runBackgroundTask(){
        app.getExecutor().execute(new QueueProcessorTask(this));
    }

    /**
     * Confirm resends the given message through ResendClickListener, and cancel only closes. An
     * exception while building or showing the dialog is printed and ignored.
     */
    private void showResendDialog(ChatMessage message){
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("重新发送");
            builder.setPositiveButton("确认", new ResendClickListener(this, message));
            builder.setNegativeButton("取消", new NoOpClickListener(this));
            builder.create().show();
        }catch(Exception e){e.printStackTrace();}
    }

    /**
     * With sendToForward true, the message's media path is pointed at the local file instead of
     * the remote URL. The next stacked voice entry is then handled. Message 145443789 is re-posted
     * after any pending copy is removed, so a burst of cached files leaves one pending.
     */
    private void applyCachedFile(ChatMessage chatMessage,File f,boolean sendToForward) {
        if (sendToForward)
            chatMessage.setMediaPath(f.toString());

        sendNextVoice("cache");
        uiHandler.removeMessages(145443789);
        uiHandler.sendEmptyMessage(145443789);
    }

    /**
     * Static bridges for helper classes in this package. Each one only forwards to the matching
     * private or package method.
     */
    static void accessScrollToBottom(ChatActivity activity, int reason) {
        activity.scrollToBottom(reason);
    }

    static void accessShowResendDialog(ChatActivity activity, ChatMessage message) {
        activity.showResendDialog(message);
    }

    static void accessNextVoice(ChatActivity activity, String reason) {
        activity.sendNextVoice(reason);
    }

    static void accessSendMessage(ChatActivity activity, String uid, ChatMessage message) {
        activity.sendMessageAsync(uid, message);
    }

    static void accessSendFile(ChatActivity activity, String times, String uid, ChatMessage message, String fileName) {
        activity.sendFileInBackground(times, uid, message, fileName);
    }

    static void accessLoadChatPage(ChatActivity activity, boolean showProgress, String uid, int page, boolean showParam, String lastId) {
        activity.loadChatPage(showProgress, uid, page, showParam, lastId);
    }

    /**
     * Copies in 1 KB chunks until read returns -1, then closes both streams. Callers must pass
     * fresh streams and must not use them afterwards.
     */
    private static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buf = new byte[1024];
        int l;
        while ((l = input.read(buf)) != -1) {
            output.write(buf, 0, l);
        }
        input.close();
        output.close();
    }

    /**
     * Starts a new thread for each download; AudioDownloadTask receives the message, the local
     * file name and the URL.
     */
    private synchronized void downloadAudio(String url, String fileName, ChatMessage chatMessage){
        new Thread(new AudioDownloadTask(this, chatMessage, fileName, url)).start();
    }

    private synchronized void sendFileInBackground(String times, String uid, ChatMessage chatMessage, String fileName) {
        app.getExecutor().execute(new VoiceUploadTask(this, fileName, times, uid, chatMessage));
    }

    /**
     * Adds an outgoing image row only when the preview file exists under imageChatPath/currentUid
     * and handleChatBlock reports no block; that check can itself open the block screen. The
     * second setContent overrides pathMax, so content ends as the local path. The row starts as
     * uploading with progress 0 and is queued, and message 4677 is posted 500 ms later, replacing
     * any pending one.
     */
    private synchronized void addLocalImageMessage(String pathFile, String pathMax, String pathMin, String fileName) {
        File target = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + ApiConstants.imageChatPath + currentUid + File.separator + fileName);
        if (target.exists() && !handleChatBlock(serverCode, R.string.comment_black)) {
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setImageUri(pathFile);
            chatMessage.setDirection("1");
            chatMessage.setMsgId("");
            chatMessage.setUid(app.getUid());
            chatMessage.setChatterId(currentUid);
            chatMessage.setChatter("");
            chatMessage.setSendCount(1);
            chatMessage.setTimestamp(System.currentTimeMillis());
            chatMessage.setSincere("1");
            chatMessage.setDuration("");
            chatMessage.setFileName(fileName);
            chatMessage.setLocalPath(target.toString());
            chatMessage.setSendType("2");
            chatMessage.setSendState("0");
            chatMessage.setContent(pathMax);
            chatMessage.setUploading(true);
            chatMessage.setProgress(0);
            chatMessage.setContent(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + ApiConstants.imageChatPath
                    + currentUid + File.separator + fileName);
            Date now = new Date();
            chatMessage.setTime(new SimpleDateFormat("MM-dd HH:mm:ss").format(now));
            chatMessage.setDurationText("");
            chatMessage.setChannel("");
            chatMessage.setContentType("6");
            pendingMessages.clear();
            pendingMessages.add(chatMessage);
            messageList.addAll(messageList.size(),pendingMessages);
            refreshAdapter("1");
            pendingChatQueue.offer(chatMessage);
            if(shouldSendQueue){
                runBackgroundTask();
            }
            Message message = new Message();
            message.what = 4677;
            uiHandler.removeMessages(4677);
            uiHandler.sendMessageDelayed(message,500L);
        }
    }

    /**
     * When uid is empty or "0", the id is read from the "other_uid" preferences under key "uid"
     * and also written into currentUid. The endpoint is chosen by the pageType field, not by the
     * page argument. The local media folder for this user is created first so that later file
     * writes have a directory.
     */
    private void loadChatPage(boolean showProgress, String uid, int page, boolean showParam, String lastId){
        if(showProgress) {
            progressBar.setVisibility(View.VISIBLE);
        }
        File file = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + File.separator + ApiConstants.imageChatPath
                + currentUid);
        if(!file.exists()){
            file.mkdirs();
        }
        isLoading = true;
        HashMap params = new HashMap();
        if (!TextUtils.isEmpty(uid) && !"0".equals(uid)) {
            params.put("sid", uid);
        } else {
            currentUid = getSharedPreferences("other_uid", Context.MODE_APPEND).getString("uid", "");
            params.put("sid", currentUid);
        }

        params.put("page", String.valueOf(page));
        params.put("lastid", lastId);
        params.put("fversion",NamedPrefs.getInstance("userinformation").getString("fversion",""));

        if (1 == pageType) {
            RequestManager.getInstance().sendRequest(this, true,params,Boolean.valueOf(false),ApiConstants.chatWindowAction,ApiConstants.chatIndexUrl,this,false);
        } else {
            RequestManager.getInstance().sendRequest(this, true,params,Boolean.valueOf(false),ApiConstants.chatSendAction,ApiConstants.chatHistoryUrl,this,false);
        }
    }

    /**
     * Always asks for page 1 through chatButtonAction with the application context, and adds
     * lastid only when showParam is true. notifySuccess uses this response to refresh counters and
     * badges, not the list.
     */
    private void requestRefreshChat(boolean showProgress, String uid, int page, boolean showParam, String lastId, String withPending) {
        Map params = new HashMap();
        params.put("sid", uid);
        params.put("page", String.valueOf(1));
        if(showParam){
            params.put("lastid", lastId);
        }
        RequestManager.getInstance().sendRequest(getApplicationContext(),true,params,Boolean.valueOf(false), ApiConstants.chatButtonAction, ApiConstants.chatIndexUrl,this,true);
    }

    /**
     * Truncates the reading to an int and picks one of seven images using thresholds 20, 30, 35,
     * 40, 50 and 60. For example, 33.7 becomes 33 and shows amp3, while 75 shows amp7. A negative
     * reading sets volumeLevel to -1 and returns false without changing the image. A zero reading
     * shows amp1 but never replaces a nonzero stored level.
     */
    private boolean updateVolumeLevel(double level){
        int levelInt = (int) level;
        if(levelInt==0){
            if(volumeLevel==0){
                volumeLevel = levelInt;
            }
        }else if(levelInt<0){
            volumeLevel = -1;
        }else{
            volumeLevel = levelInt;
        }
        if(levelInt<0){
            return false;
        }
        if(levelInt<20){
            volumeImage.setImageResource(R.drawable.amp1);
        }else if(levelInt<30){
            volumeImage.setImageResource(R.drawable.amp2);
        }else if(levelInt<35){
            volumeImage.setImageResource(R.drawable.amp3);
        }else if(levelInt<40){
            volumeImage.setImageResource(R.drawable.amp4);
        }else if(levelInt<50){
            volumeImage.setImageResource(R.drawable.amp5);
        }else if(levelInt<60){
            volumeImage.setImageResource(R.drawable.amp6);
        }else{
            volumeImage.setImageResource(R.drawable.amp7);
        }
        return true;
    }

    /**
     * Used as a guard before most actions: true means the other user is blocked, and the caller
     * stops. Status 8 opens the blocked-member screen (final flag false) when resId is
     * comment_black, or shows the matching toast for the other two strings. Status 7 or 9 opens
     * the screen with the flag true for any resId. Any other status returns false with no side
     * effect.
     */
    private boolean handleChatBlock(int status,int resId){
        if(8==status){
            switch(resId){
                case R.string.comment_black:
                    openBlackMember(otherNickname,"1".equals(isSincere),age,education,location + "  |  "+"职业:"+occupation,otherFaceUrl,currentUid,hasNewComments,leftMsgNew,onlineStatus==1,false,0,height,gender);
                    break;
                case R.string.comment_blakced:
                    Toast.makeText(this,R.string.comment_blakced,Toast.LENGTH_SHORT).show();
                    break;
                case R.string.mutual_black:
                    Toast.makeText(this,R.string.mutual_black,Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            return true;
        }else if(7==status||9==status){
            openBlackMember(otherNickname,"1".equals(isSincere),age,education,location + "  |  "+"职业:"+occupation,otherFaceUrl,currentUid,hasNewComments,leftMsgNew,onlineStatus==1,true,0,height,gender);
            return true;
        }else{
            return false;
        }
    }

    static boolean accessUpdateVolume(ChatActivity activity, double level) {
        return activity.updateVolumeLevel(level);
    }

    static boolean accessHandleChatBlock(ChatActivity activity, int status, int resId) {
        return activity.handleChatBlock(status, resId);
    }

    static void accessSendCertPhoto(ChatActivity activity, String uid) {
        activity.sendCertPhoto(uid);
    }

    /**
     * Sets shouldSendQueue so that later queued media starts the queue runner again, then runs
     * SendMessageTask for this message on the executor.
     */
    private synchronized void sendMessageAsync(String uid, ChatMessage chatMessage){
        shouldSendQueue = true;
        app.getExecutor().execute(new SendMessageTask(this, chatMessage, uid));
    }

    /**
     * The message travels as the request tag so that notifyError can mark that same instance as
     * failed.
     */
    final void requestMessageStatus(String uid, String type, ChatMessage chatMessage) {
        HashMap params = new HashMap();
        params.put("uid", uid);
        params.put("type", type);
        RequestManager.getInstance().sendRequest(this, true, params, chatMessage, ApiConstants.procCertAction, ApiConstants.procCertUrl, this, false);
    }

    /**
     * Uploads the file through FileUploader with "times" set to "0", the target uid and the
     * current time in ms. Session id, uuid and channel come from the "userinformation"
     * preferences, and the message and uiHandler are handed to the uploader with the file.
     */
    final synchronized void uploadFileMessage(String filePath, String uid, ChatMessage chatMessage, String type) {
        HashMap params = new HashMap();
        params.put("times", "0");
        params.put("uid", uid);
        params.put("atime", String.valueOf(System.currentTimeMillis()));
        String sessionId = getSharedPreferences("userinformation", Context.MODE_APPEND).getString("sessionid", "");
        String uuid = NamedPrefs.getInstance("userinformation").getString("uuid", "");
        String channel = NamedPrefs.getInstance("userinformation").getString("channle", "");
        FileUploader.getInstance().upload(uiHandler, getApplicationContext(), ApiConstants.sendMediaUrl, params, sessionId, uuid, channel, 0, chatMessage, new File(filePath));
    }

    /**
     * Runs ChatQueryTask only when both ids are non-empty; exceptions are printed and ignored.
     */
    private void loadDraftText(String uid, String otherUid) {
        try {
            if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(otherUid)) {
                String text = messageInput.getText().toString().trim();
                app.getExecutor().execute(new ChatQueryTask(this, uid, otherUid, text));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reason code is not used in this method. The adapter is refreshed before the last index
     * is selected, so newly added rows are counted.
     */
    private void scrollToBottom(int reason) {
        chatAdapter.notifyDataSetChanged();
        chatListView.setSelection(chatListView.getAdapter().getCount() - 1);
    }

    static void accessToggleKeyboard(ChatActivity activity, boolean show) {
        activity.toggleKeyboard(show);
    }

    // Takes the next voice message from the stack and makes sure its file is cached locally
    private synchronized void sendNextVoice(String reason) {
        // The method is synchronized, and Java monitors are reentrant, so the recursion through
        // applyCachedFile and logNoStartContent does not block. For a URL ending in "/123.spx",
        // the name is "123.spx" and the local file keeps that name; for other extensions the local
        // name drops the extension. A missing file is downloaded only when the URL ends in "spx".
        // An empty .spx file is deleted and downloaded again, and a non-empty one goes to
        // applyCachedFile, which calls back here. Cached entries are therefore consumed one after
        // another until a download starts or the stack empties.
        try {
            if (!voiceMessageStack.isEmpty()) {
                ChatMessage chatMessage = (ChatMessage) voiceMessageStack.pop();
                if (chatMessage.getMediaPath() != null) {
                    String url = chatMessage.getMediaPath();
                    String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                    boolean isSpx = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()).contains("spx");
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                            + ApiConstants.imageChatPath + currentUid + File.separator
                            + (isSpx ? fileName : fileName.substring(0, fileName.lastIndexOf("."))));
                    if (!file.exists()) {
                        if ("spx".equals(url.subSequence(url.length() - 3, url.length()))) {
                            downloadAudio(url, fileName, chatMessage);
                        }
                    } else if (fileName.contains(".spx")) {
                        if (file.length() == 0L) {
                            file.delete();
                            downloadAudio(url, fileName, chatMessage);
                        } else {
                            applyCachedFile(chatMessage, file, true);
                        }
                    }
                } else {
                    logNoStartContent();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the row for a recorded .spx file. The seconds text becomes the duration label, so "5"
     * shows as 5". Content and media path both point at the local file, so the row can play before
     * upload. Message 4784 is posted 500 ms later, replacing any pending one.
     */
    final synchronized void addLocalVoiceMessage(String seconds, String fileName) {
        File target = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + ApiConstants.imageChatPath + currentUid + File.separator + fileName + ".spx");
        if (target.exists() && !handleChatBlock(serverCode, R.string.comment_black)) {
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setDirection("1");
            chatMessage.setMsgId("");
            chatMessage.setUid(app.getUid());
            chatMessage.setChatterId(currentUid);
            chatMessage.setChatter("");
            chatMessage.setDuration(seconds);
            chatMessage.setFileName(fileName);
            chatMessage.setLocalPath(target.toString());
            chatMessage.setSendType("1");
            chatMessage.setSendState("0");
            chatMessage.setSendCount(1);
            chatMessage.setUploading(true);
            chatMessage.setTimestamp(System.currentTimeMillis());
            chatMessage.setSincere("1");
            chatMessage.setContent(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + ApiConstants.imageChatPath + currentUid + File.separator + fileName + ".spx");
            Date now = new Date();
            chatMessage.setTime(new SimpleDateFormat("MM-dd HH:mm:ss").format(now));
            chatMessage.setDurationText(seconds + "\"");
            chatMessage.setMediaPath(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + ApiConstants.imageChatPath + currentUid + File.separator + fileName + ".spx");
            chatMessage.setChannel("");
            chatMessage.setContentType("7");
            pendingMessages.clear();
            pendingMessages.add(chatMessage);
            messageList.addAll(messageList.size(), pendingMessages);
            refreshAdapter("1");
            pendingChatQueue.offer(chatMessage);
            if (shouldSendQueue) {
                runBackgroundTask();
            }
            Message message = new Message();
            message.what = 4784;
            uiHandler.removeMessages(4784);
            uiHandler.sendMessageDelayed(message, 500L);
        }
    }

    /**
     * Code 11 closes the screen with a toast and posts CountLabel(1, currentUid) on EventBus. Code
     * 1 reloads the current page, and code 2 only finishes. Codes 12 and 6 set the friend-list
     * status to 2 and open RestrickActivity with "isfalse" 4 or 5; code 6 also removes this
     * activity from activityStack. Other codes do nothing.
     */
    private void handleServerStatus(int code) {
        try {
            if (11 == code) {
                finish();
                Toast.makeText(this, getString(R.string.ta_no_friend), Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(new CountLabel(1, currentUid));
            } else if (1 == code) {
                loadChatPage(true, currentUid, pageType, true, lastMsgId);
            } else if (2 == code) {
                finish();
            } else if (12 == code) {
                if (app.getChatFriendList() != null) {
                    app.getChatFriendList().updateChatStatus(currentUid, 2);
                }
                Intent intent = new Intent(this, RestrickActivity.class);
                intent.putExtra("isOther", true);
                intent.putExtra("isfalse", 4);
                startActivity(intent);
                finish();
            } else if (6 == code) {
                if (app.getChatFriendList() != null) {
                    app.getChatFriendList().updateChatStatus(currentUid, 2);
                }
                Intent intent = new Intent(this, RestrickActivity.class);
                intent.putExtra("isOther", true);
                intent.putExtra("isfalse", 5);
                startActivity(intent);
                activityStack.remove(this);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires a loaded profile and no block. If the user's face flag is not "1", the comment
     * dialog opens. If sincerity is "1", a certification row of type "12" with status 1 is
     * appended and queued, and message 4784 is sent without delay. Otherwise the flower dialog is
     * shown. The attach grid closes only in the sending case.
     */
    private void sendCertPhoto(String uid) {
        if (dataLoaded && !handleChatBlock(serverCode, R.string.comment_black)) {
            if (!"1".equals(app.getFaceFlag())) {
                showCommentDialog(true);
            } else if ("1".equals(app.getSincerity())) {
                maxGridView.setVisibility(View.GONE);
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setDirection("1");
                chatMessage.setMsgId("");
                chatMessage.setUid(app.getUid());
                chatMessage.setChatterId(uid);
                chatMessage.setSendCount(1);
                chatMessage.setTimestamp(System.currentTimeMillis());
                chatMessage.setChatter("");
                chatMessage.setContent("我的认证照");
                chatMessage.setStatus(1);
                chatMessage.setSendType("12");
                chatMessage.setChannel("");
                chatMessage.setSincere(sincereFlag);
                chatMessage.setCertified(certified);
                chatMessage.setContentType("12");
                Date now = new Date();
                chatMessage.setTime(new SimpleDateFormat("MM-dd HH:mm:ss").format(now));
                pendingMessages.clear();
                pendingMessages.add(chatMessage);
                messageList.addAll(messageList.size(), pendingMessages);
                pendingChatQueue.offer(chatMessage);
                if (shouldSendQueue) {
                    runBackgroundTask();
                }
                Message message = new Message();
                message.what = 4784;
                uiHandler.removeMessages(4784);
                uiHandler.sendMessage(message);
            } else {
                showFlowerDialog();
            }
        }
    }

    /**
     * The task first runs after one second and then once a second on the Timer's thread.
     */
    private void startVolumeTimer(int seconds) {
        volumeTimer.schedule(volumeTask, 1000L, 1000L);
    }

    /**
     * The recording goes to imageChatPath/currentUid/fileName.spx, the same path that
     * addLocalVoiceMessage and the discard branch of onTouchEvent build from the queued name.
     * voiceAvailable is reset so each recording starts as usable. The recorder thread starts
     * before its recording flag is set, and the volume animation begins 300 ms later.
     */
    private void startRecording(String fileName) {
        voiceAvailable = true;
        String dir = Environment.getExternalStorageDirectory() + File.separator + ApiConstants.imageChatPath;
        File file = new File(dir + currentUid + "/");
        if (!file.exists()) {
            file.mkdirs();
        }
        String path = file + File.separator + fileName + ".spx";
        voiceRecorder = new AudioRecordTask(path, uiHandler);
        new Thread(voiceRecorder).start();
        voiceRecorder.setRecording(true);
        uiHandler.postDelayed(volumeRunnable, 300L);
    }

    /**
     * Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS. Hiding uses the input field's window token.
     */
    private void toggleKeyboard(boolean show) {
        if (show) {
            inputMethodManager.toggleSoftInput(0, 2);
        } else {
            inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
        }
    }

    private void refreshAdapter(String type) {
        if ("1".equals(type)) {
            chatAdapter.notifyDataSetChanged();
        } else {
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Posting through the handler with a 100 ms delay makes the toggle run after the focus and
     * visibility changes made in the same click.
     */
    private void showKeyboardDelayed(boolean show) {
        uiHandler.postDelayed(new ToggleMessageTask(this, show), 100L);
    }

    /**
     * "mounted" is the value of Environment.MEDIA_MOUNTED.
     */
    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals("mounted");
    }

    /**
     * The list is shown only when serverCode is 0 or 3, or when loading older history with
     * pageType not 1. For example, code 2 on page one clears the face flag, opens RegisterThird
     * and finishes, while code 13 on page one shows nothing here. Exceptions are printed, which
     * can leave the list unchanged.
     */
    private void applyPage() {
        try {
            if (serverCode != 0 && pageType == 1 && serverCode != 3) {
                if (serverCode == 2) {
                    app.setFaceFlag("0");
                    openRegisterThird();
                    finish();
                }
            } else {
                showHeader();
                if (app == null) {
                    app = (MyApplication) getApplication();
                }
                if (app.getAvatarUrl() != null && pageType == 1) {
                    faceUrls.put("1", app.getAvatarUrl());
                }
                if (!TextUtils.isEmpty(otherFaceUrl) && pageType == 1) {
                    faceUrls.put("2", otherFaceUrl);
                }
                // size is the number of newly staged rows and is taken before any merge.
                int size = pendingMessages.size();
                if (pageType == 1) {
                    updateProfileCard();
                    messageList.clear();
                }
                // Page one has just cleared the list, so these rows replace it. Older history is
                // prepended ahead of the rows already shown.
                messageList.addAll(0, pendingMessages);
                chatAdapter.notifyDataSetChanged();
                if (hasPendingSend) {
                    replaceHeaderWithStatus();
                    // Selecting index size puts the first previously shown row at the top. With 20
                    // older rows added, row 20 is the one the user was viewing.
                    chatListView.setSelection(size);
                } else if (pageType == 1) {
                    scrollToBottom(3);
                } else {
                    chatListView.setSelection(size);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same gate as applyPage, but code 2 does not reset the face flag. With no rows to
     * merge, it only shows the header, records avatars, replaces a loading header and refreshes
     * the profile card on page one.
     */
    private void applyEmptyPage() {
        if (serverCode != 0 && pageType == 1 && serverCode != 3) {
            if (serverCode == 2) {
                openRegisterThird();
                finish();
            }
        } else {
            showHeader();
            if (app.getAvatarUrl() != null && pageType == 1) {
                faceUrls.put("1", app.getAvatarUrl());
            }
            if (!TextUtils.isEmpty(otherFaceUrl) && pageType == 1) {
                faceUrls.put("2", otherFaceUrl);
            }
            if (headMessage != null) {
                replaceHeaderWithStatus();
            }
            if (pageType == 1) {
                updateProfileCard();
            }
        }
    }

    /**
     * Error paths share this: a pending loading header is swapped for the status row before the
     * generic error toast.
     */
    final void showError() {
        if (hasPendingSend) {
            replaceHeaderWithStatus();
        }
        Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Fills the profile card from fields set by notifySuccess. The online status picks the
     * nickname color, and isSincere "1" picks the certified badge and label. age must have at
     * least one character, because its last character is cut off before the years suffix is added.
     */
    private void updateProfileCard() {
        setLeftMsg(leftMsgNew);
        setNewCmts(hasNewComments);
        updateHeaderViews(thirdBadge, sendCodeBadge, hasNewComments, leftMsgNew, fifthBadge, getCurrentTab());
        if (onlineStatus == 1) {
            nicknameView.setTextColor(getResources().getColor(R.color.online_textred));
            nicknameView.setText(otherNickname);
        } else {
            nicknameView.setTextColor(getResources().getColor(R.color.unonline_text_color));
            nicknameView.setText(otherNickname);
        }
        sayHelloButton.setVisibility(View.VISIBLE);
        authorTextView.setTextColor(getResources().getColor(R.color.new_coffer_color));
        certImage.setVisibility(View.VISIBLE);
        if ("1".equals(isSincere)) {
            certImage.setBackgroundResource(R.drawable.renzheng);
            authorTextView.setText(getText(R.string.author_member));
        } else {
            qtrzTextView.setVisibility(View.GONE);
            certImage.setBackgroundResource(R.drawable.jingshi);
            authorTextView.setText(getText(R.string.author_nomember_two));
        }
        cardSecondLine.setVisibility(View.VISIBLE);
        cardSecondLine.setText(location + "  |  " + "职业:" + occupation);
        heightText.setVisibility(View.VISIBLE);
        heightText.setText(gender + "  |  " + age.subSequence(0, age.length() - 1) + "岁" + "  |  " + height
                + "  |  " + education);
    }

    @Override
    public void notifyError(String action, VolleyError error, Map params, boolean showDialog, Object tag) {
        // Status failures mark the tagged message failed. Page loads clear isLoading and any
        // loading header and, like info loads, hide the progress bar. Any other action shows the
        // error toast.
        if (ApiConstants.procCertAction.equals(action)) {
            markSendFailed((String) params.get("uid"), (ChatMessage) tag);
        } else if (!action.equals(ApiConstants.chatWindowAction) && !action.equals(ApiConstants.chatSendAction)) {
            if (action.equals(ApiConstants.getInformationAction)) {
                progressBar.setVisibility(View.GONE);
            } else {
                showError();
            }
        } else {
            isLoading = false;
            progressBar.setVisibility(View.GONE);
            if (hasPendingSend) {
                replaceHeaderWithStatus();
            }
        }
        // The base class handling runs after these local updates for every action.
        super.notifyError(action, error, params, showDialog, tag);
    }

    /**
     * Finds the message by identity, not equals, because the request tag is the same instance that
     * was put in the list. The match gets status 2 and one more counted send, and message 1234567
     * is re-posted. A message no longer in the list stays unchanged.
     */
    public void markSendFailed(String uid, ChatMessage chatMessage) {
        for (int i = 0; i < messageList.size(); i++) {
            if (messageList.get(i) != chatMessage) {
                shouldSendQueue = true;
                continue;
            }
            chatMessage.setStatus(2);
            chatMessage.setSendCount(chatMessage.getSendCount() + 1);
            messageList.set(i, chatMessage);
            uiHandler.removeMessages(1234567);
            uiHandler.sendEmptyMessage(1234567);
            break;
        }
    }

    /**
     * Appends a locally made row. Type "1" becomes an incoming text (direction "2", content type
     * "4"). Types "9", "12" and "10" keep their type as outgoing rows, and "12" also takes
     * sincereFlag. Anything else becomes plain outgoing type "0". Status 1 matches rows parsed
     * from the server.
     */
    public synchronized void addSystemMessage(String content, String type) {
        pendingMessages.clear();
        ChatMessage chatMessage = new ChatMessage();
        if ("1".equals(type)) {
            chatMessage.setDirection("2");
            chatMessage.setContentType("4");
            chatMessage.setChatterId(currentUid);
        } else if ("9".equals(type)) {
            chatMessage.setDirection("1");
            chatMessage.setContentType(type);
        } else if ("12".equals(type)) {
            chatMessage.setDirection("1");
            chatMessage.setContentType(type);
            chatMessage.setSincere(sincereFlag);
        } else if ("10".equals(type)) {
            chatMessage.setDirection("1");
            chatMessage.setContentType(type);
        } else {
            chatMessage.setDirection("1");
            chatMessage.setContentType("0");
        }
        chatMessage.setMsgId("");
        chatMessage.setUid(myUid);
        chatMessage.setChatter("");
        chatMessage.setContent(content);
        chatMessage.setChannel("");
        Date now = new Date();
        chatMessage.setTime(new SimpleDateFormat("MM-dd HH:mm:ss").format(now));
        chatMessage.setStatus(1);
        pendingMessages.add(chatMessage);
        messageList.addAll(messageList.size(), pendingMessages);
        scrollToBottom(11);
    }

    /**
     * Builds an outgoing row with status 0 and sendCount 1, adds it at the end and optionally
     * clears the input. It posts 4784 at once and queues the message. Later setters win: sincere
     * ends as "1" and chatterId as currentUid. Unlike the media paths, this always starts the
     * queue runner, whatever shouldSendQueue holds.
     */
    public void sendNewMessage(String content, String contentType, String sendType, boolean clearInput) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setDirection("1");
        chatMessage.setMsgId("");
        chatMessage.setSincere(sincereFlag);
        chatMessage.setUid(app.getUid());
        chatMessage.setChatterId("");
        chatMessage.setChatter("");
        chatMessage.setContent(content);
        chatMessage.setChannel("");
        chatMessage.setChatterId(currentUid);
        chatMessage.setChatter(otherNickname);
        chatMessage.setSendType(sendType);
        chatMessage.setDuration("");
        chatMessage.setSendCount(1);
        chatMessage.setTimestamp(System.currentTimeMillis());
        chatMessage.setSincere("1");
        chatMessage.setContentType(contentType);
        Date now = new Date();
        chatMessage.setTime(new SimpleDateFormat("MM-dd HH:mm:ss").format(now));
        chatMessage.setStatus(0);
        pendingMessages.clear();
        pendingMessages.add(chatMessage);
        messageList.addAll(messageList.size(), pendingMessages);
        refreshAdapter("1");
        if (clearInput) {
            messageInput.setText("");
        }
        Message message = new Message();
        message.what = 4784;
        uiHandler.removeMessages(4784);
        uiHandler.sendMessage(message);
        pendingChatQueue.offer(chatMessage);
        runBackgroundTask();
    }

    /**
     * After the base class handles the response, only hides the progress bar for page loads.
     */
    @Override
    public void notifySuccessWithCode(String action, JSONObject object, String response, Map params, boolean showDialog, Object tag) {
        super.notifySuccessWithCode(action, object, response, params, showDialog, tag);
        if (action.equals(ApiConstants.chatWindowAction) || action.equals(ApiConstants.chatSendAction)) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void notifySuccess(String action, JSONObject object, Map params, boolean showDialog, Object tag) {
        try {
            // For page responses, the status code is checked first and in this order, because
            // several codes end the handling before any profile or list data is read.
            if (action.equals(ApiConstants.chatWindowAction) || action.equals(ApiConstants.chatSendAction)) {
                progressBar.setVisibility(View.GONE);
                serverCode = object.getInt("isfalse");
                // Any code except 13 sets this conversation's friend-list status to 0.
                if (serverCode != 13 && app.getChatFriendList() != null) {
                    app.getChatFriendList().updateChatStatus(currentUid, 0);
                }
                if (serverCode == 2) {
                    applyPage();
                    return;
                }
                if (11 == serverCode) {
                    handleServerStatus(11);
                    return;
                }
                if (12 == serverCode) {
                    handleServerStatus(12);
                    return;
                }
                // A first code 10 on page one retries once from lastid "0". A second consecutive
                // 10 closes the screen. Any other code that reaches the next statement resets the
                // retry flag.
                if (10 == serverCode && !retryAttempted && pageType == 1) {
                    lastMsgId = "0";
                    pageType = 1;
                    retryAttempted = true;
                    handleServerStatus(1);
                    return;
                }
                if (10 == serverCode && retryAttempted && pageType == 1) {
                    handleServerStatus(2);
                    return;
                }
                retryAttempted = false;
                if (serverCode == 6) {
                    handleServerStatus(6);
                    return;
                }
                hasNewComments = object.getBoolean("newcmts");
                leftMsgNew = object.getString("leftmsgnew");
                // Profile fields are read only on page one. "sid" also overwrites currentUid, so
                // later requests and media paths follow the server's id.
                if (pageType == 1) {
                    String isFee = object.getString("isfee");
                    app.setPendingCity(isFee);
                    app.setAvatarUrl(object.getString("face50"));
                    otherNickname = object.getString("snickname").trim();
                    gender = object.getString("ssex");
                    age = object.getString("sage");
                    certified = object.getInt("siscert");
                    education = object.getString("seducation");
                    salary = object.getString("ssalary");
                    location = object.getString("splace");
                    otherFaceUrl = object.getString("sface50");
                    isSincere = object.getString("sissincere");
                    currentUid = object.getString("sid");
                    app.setAge(object.getString("sid"));
                    sincereFlag = object.getString("isincere");
                    app.setSincerity(sincereFlag);
                    onlineStatus = object.getInt("sstatus");
                    occupation = object.getString("svocation");
                    height = object.getString("sheight");
                    myFaceId = object.getString("faceid");
                    otherFaceId = object.getString("sfaceid");
                    dataLoaded = true;
                    // Quick-reply phrases are stored only when the array is non-empty, together
                    // with their version. loadChatPage sends that version back as "fversion", and
                    // the hello button reads the phrases.
                    JSONArray fasterChat = object.getJSONArray("fasterchat");
                    if (fasterChat.length() > 0) {
                        String version = object.getString("fversion");
                        NamedPrefs.getInstance("userinformation").putString("fversion", version);
                        NamedPrefs.getInstance("userinformation").putString("fasterchat", fasterChat.toString());
                    }
                }
                // Codes 7, 8 and 9 skip the list and go to the delayed message at the end. Code 13
                // with sincerity "0" on page one also posts that message but still loads the list.
                if (serverCode != 7 && serverCode != 9 && serverCode != 8) {
                    if (1 == pageType && app.getSincerity().equals("0") && 13 == serverCode) {
                        uiHandler.removeMessages(9876543);
                        Message message = new Message();
                        message.what = 9876543;
                        message.arg1 = serverCode;
                        uiHandler.sendMessageDelayed(message, 200L);
                    }
                    if (messageList == null) {
                        messageList = new ArrayList();
                    }
                    if (pendingMessages == null) {
                        pendingMessages = new ArrayList();
                    }
                    // "list" holds a JSON array as a string and is parsed separately. An empty
                    // array sets noMoreHistory and lets applyEmptyPage update the header.
                    JSONArray array = new JSONArray(object.getString("list"));
                    if (array.length() == 0) {
                        noMoreHistory = true;
                        applyEmptyPage();
                        return;
                    }
                    pendingMessages.clear();
                    int length = array.length();
                    for (int i = 0; i < array.length(); i++) {
                        ChatMessage chatMessage = new ChatMessage();
                        JSONObject item = (JSONObject) array.get(i);
                        // Item type "1" becomes a direction "2" row carrying the user's own
                        // avatar. Every other type becomes a direction "1" row carrying the other
                        // user's avatar.
                        if ("1".equals(item.getString("type"))) {
                            chatMessage.setMyFace(app.getAvatarUrl());
                            chatMessage.setDirection("2");
                            if ("7".equals(item.getString("ctype"))) {
                                chatMessage.setContentType(item.getString("ctype"));
                                // Voice content is "seconds|extra|url". For "5|x|a.spx", the label
                                // is 5", extra is "x", and content and media path are "a.spx". At
                                // least three parts are needed.
                                String[] parts = item.getString("content").split("\\|");
                                chatMessage.setDurationText(parts[0] + "\"");
                                chatMessage.setExtra(parts[1]);
                                chatMessage.setContent(parts[2]);
                                chatMessage.setMediaPath(parts[2]);
                            } else if ("6".equals(item.getString("ctype"))) {
                                chatMessage.setContentType(item.getString("ctype"));
                                // Image content here is "url|text|extra" with at least three
                                // parts. The url serves as both media path and image uri.
                                String[] parts = item.getString("content").split("\\|");
                                chatMessage.setContent(parts[1]);
                                chatMessage.setMediaPath(parts[0]);
                                chatMessage.setExtra(parts[2]);
                                chatMessage.setImageUri(parts[0]);
                            } else {
                                if ("12".equals(item.getString("ctype"))) {
                                    chatMessage.setSincere(isSincere);
                                    chatMessage.setCertified(certified);
                                }
                                chatMessage.setMediaPath(null);
                                // isflower "1" forces content type "1" whatever ctype says. "<br
                                // />" line breaks become carriage returns.
                                if ("1".equals(item.getString("isflower"))) {
                                    chatMessage.setContentType("1");
                                } else {
                                    chatMessage.setContentType(item.getString("ctype"));
                                }
                                Logger.debug("tag content", item.getString("content"));
                                chatMessage.setContent(item.getString("content").replace("<br />", "\r"));
                            }
                        } else {
                            chatMessage.setPeerFace(otherFaceUrl);
                            chatMessage.setDirection("1");
                            String contentType = item.getString("ctype");
                            if ("7".equals(contentType)) {
                                chatMessage.setContentType(item.getString("ctype"));
                                String[] parts = item.getString("content").split("\\|");
                                chatMessage.setDurationText(parts[0] + "\"");
                                chatMessage.setExtra(parts[1]);
                                chatMessage.setContent(parts[2]);
                                chatMessage.setMediaPath(parts[2]);
                            } else if ("6".equals(contentType)) {
                                // On this side only the first two parts are read, so no extra is
                                // set.
                                String[] parts = item.getString("content").split("\\|");
                                chatMessage.setContent(parts[1]);
                                chatMessage.setContentType(item.getString("ctype"));
                                chatMessage.setMediaPath(parts[0]);
                                chatMessage.setImageUri(parts[0]);
                            } else {
                                if ("12".equals(item.getString("ctype"))) {
                                    chatMessage.setSincere(app.getSincerity());
                                    chatMessage.setCertified(certified);
                                }
                                Logger.debug("tag content", item.getString("content"));
                                chatMessage.setContent(item.getString("content").replace("<br />", "\r"));
                                if ("1".equals(item.getString("isflower"))) {
                                    chatMessage.setContentType("1");
                                } else {
                                    chatMessage.setContentType(item.getString("ctype"));
                                }
                                chatMessage.setMediaPath(null);
                            }
                        }
                        // On page one, the last item's msgid becomes lastMsgId for the next
                        // request.
                        if (i == length - 1 && pageType == 1) {
                            lastMsgId = item.getString("msgid");
                        }
                        chatMessage.setMsgId(item.getString("msgid"));
                        chatMessage.setUid(item.getString("uid"));
                        chatMessage.setChatterId(item.getString("chatterid"));
                        chatMessage.setChatter(item.getString("chatter"));
                        chatMessage.setChannel(item.getString("channel"));
                        chatMessage.setTime(item.getString("atime"));
                        chatMessage.setStatus(1);
                        // Voice rows are pushed as they are parsed. sendNextVoice then starts from
                        // the last one pushed, before applyPage merges the staged rows.
                        if ("7".equals(chatMessage.getContentType())) {
                            voiceMessageStack.push(chatMessage);
                        }
                        pendingMessages.add(chatMessage);
                    }
                    sendNextVoice("start");
                    applyPage();
                    return;
                }
                // For codes 7, 8 and 9, message 9876543 carrying the code in arg1 is posted after
                // 200 ms, replacing any pending one.
                uiHandler.removeMessages(9876543);
                Message message = new Message();
                message.what = 9876543;
                message.arg1 = serverCode;
                uiHandler.sendMessageDelayed(message, 200L);
                return;
            }
            // Refresh responses update only counters: the comment flag and the left-message count
            // feed the badges, and 54632 is re-posted. Code 13 with sincerity "0" posts the same
            // delayed 9876543 message.
            if (ApiConstants.chatButtonAction.equals(action)) {
                serverCode = object.getInt("isfalse");
                hasNewComments = object.getBoolean("newcmts");
                leftMsgNew = object.getString("leftmsgnew");
                setLeftMsg(leftMsgNew);
                setNewCmts(hasNewComments);
                if (uiHandler != null) {
                    uiHandler.removeMessages(54632);
                    uiHandler.sendEmptyMessage(54632);
                }
                if (app.getSincerity().equals("0") && 13 == serverCode) {
                    uiHandler.removeMessages(9876543);
                    Message message = new Message();
                    message.what = 9876543;
                    message.arg1 = serverCode;
                    uiHandler.sendMessageDelayed(message, 200L);
                }
            } else if (ApiConstants.isBlackAction.equals(action)) {
                // For the block request, 0 confirms with a toast, opens the blocked-member screen
                // through handleChatBlock(7, 0), sets the friend status to 1 and closes. 1 opens
                // login, and 2 opens RegisterThird. Anything else shows a connection-error toast
                // and closes.
                int code = object.getInt("isfalse");
                if (code == 0) {
                    Toast.makeText(getApplicationContext(), "拉黑成功", Toast.LENGTH_SHORT).show();
                    handleChatBlock(7, 0);
                    if (app.getChatFriendList() != null) {
                        app.getChatFriendList().updateChatStatus(currentUid, 1);
                    }
                    finish();
                } else if (1 == code) {
                    openLogin();
                } else if (2 == code) {
                    openRegisterThird();
                } else {
                    Toast.makeText(getApplicationContext(), "连接错误", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        } catch (Exception e) {
            // Any JSON or cast error shows the error toast. The finally block still runs after
            // every return above, so isLoading is cleared and the progress bar hidden for every
            // action handled here.
            showError();
            e.printStackTrace();
            return;
        } finally {
            isLoading = false;
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when list[0] is this conversation's id and the last element is "black". It then
     * posts a sticky TextValue("1"), closes this screen and opens the blocked-member screen.
     * Exceptions, such as one from an empty list, are printed and ignored.
     */
    public synchronized void onBlackNotice(ArrayList list) {
        try {
            String uid = (String) list.get(0);
            if (currentUid.equals(uid) && "black".equals((String) list.get(list.size() - 1))) {
                EventBus.getDefault().postSticky(new TextValue("1"));
                finish();
                openBlackMember(otherNickname, isSincere.equals("1"), age, education,
                        location + "  |  " + "职业:" + occupation, otherFaceUrl, currentUid, hasNewComments,
                        leftMsgNew, onlineStatus == 1, false, 0, height, gender);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With isNew false, list[0] is a local id and list[1] is its replacement, and only the first
     * matching row is renamed. Otherwise list[0] msgid, list[1] content, list[3] chatter id,
     * list[5] content type and list[6] channel build an incoming row stamped with the local time.
     * Nothing happens until pendingMessages exists.
     */
    public synchronized void onReceiveMessage(ArrayList list, boolean isNew) {
        if (pendingMessages != null) {
            if (!isNew) {
                String oldId = (String) list.get(0);
                String newId = (String) list.get(1);
                for (int i = 0; i < messageList.size(); i++) {
                    if (oldId.equals(messageList.get(i).getMsgId())) {
                        ChatMessage chatMessage = messageList.get(i);
                        chatMessage.setMsgId(newId);
                        messageList.set(i, chatMessage);
                        return;
                    }
                }
                return;
            }
            pendingMessages.clear();
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setNote("");
            chatMessage.setDirection("2");
            chatMessage.setMsgId((String) list.get(0));
            chatMessage.setUid(myUid);
            chatMessage.setChatterId((String) list.get(3));
            chatMessage.setChatter("");
            chatMessage.setContentType((String) list.get(5));
            if ("7".equals(list.get(5))) {
                String[] parts = ((String) list.get(1)).split("\\|");
                chatMessage.setDurationText(parts[0] + "\"");
                chatMessage.setExtra(parts[1]);
                chatMessage.setContent(parts[2]);
                chatMessage.setMediaPath(parts[2]);
                chatMessage.setReadState("0");
            } else if ("6".equals(list.get(5))) {
                // The adapter's loaded-image counter restarts when an image arrives.
                chatAdapter.loadedImageCount = 0;
                String[] parts = ((String) list.get(1)).split("\\|");
                chatMessage.setContent(parts[1]);
                chatMessage.setMediaPath(parts[0]);
                chatMessage.setExtra(parts[2]);
                chatMessage.setReadState("0");
                chatMessage.setImageUri(parts[0]);
            } else if ("12".equals(list.get(5))) {
                certImage.setVisibility(View.VISIBLE);
                authorTextView.setText(getText(R.string.author_member));
                qtrzTextView.setVisibility(View.GONE);
                certified = 1;
                isSincere = "1";
                chatMessage.setSincere(isSincere);
                chatMessage.setCertified(certified);
            } else if ("FLOWERS||".equals(list.get(1))) {
                chatMessage.setContent("送你99朵[鲜花]，希望你喜欢。");
                chatMessage.setContentType("1");
                playFlowerAnimation();
            } else {
                chatMessage.setContent(((String) list.get(1)).replace("<br />", "\r"));
            }
            chatMessage.setChannel((String) list.get(6));
            Date now = new Date();
            chatMessage.setTime(new SimpleDateFormat("MM-dd HH:mm:ss").format(now));
            pendingMessages.add(chatMessage);
            messageList.addAll(messageList.size(), pendingMessages);
            // Voice rows go on the stack and are handled right away, before the list scrolls to
            // the new row.
            if ("7".equals(list.get(5))) {
                voiceMessageStack.push(chatMessage);
                sendNextVoice("receive");
                scrollToBottom(10);
            } else {
                scrollToBottom(10);
            }
        }
    }

    /**
     * Sends only when handled is false, using send type "3" and leaving the input as it is.
     */
    public void sendMessageWithType(boolean handled, String content, int type) {
        if (!handled) {
            sendNewMessage(content, String.valueOf(type), "3", false);
        }
    }

    /**
     * "sex" is "1" when the given text equals the man_val string and "0" otherwise. notifySuccess
     * handles the result under isBlackAction.
     */
    public void blackUser(String uid, String sex) {
        HashMap params = new HashMap();
        params.put("uid", uid);
        if (applicationContext.getResources().getText(R.string.man_val).equals(sex)) {
            params.put("sex", "1");
        } else {
            params.put("sex", "0");
        }
        params.put("type", "1");
        RequestManager.getInstance().sendRequest(applicationContext, true, params, Boolean.valueOf(false), ApiConstants.isBlackAction, ApiConstants.blackListUrl, this, true);
    }

    public void hideKeyboard() {
        try {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initFlowerView() {
        flowerImage = (ImageView) findViewById(R.id.ShiningFlower);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    /**
     * Request 1 returns from the camera and request 2 from the gallery. Both build a main image
     * under imageChatPath/currentUid and a copy in GarmeMexCache named by the MD5 of "min" plus
     * the file name, then open ImagePreview with request 200. Result 201 asks to confirm blocking,
     * and result 202 from the preview adds the image message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // The finally block clears both flags, and it also runs when a break leaves
                    // the try.
                    isPickingPhoto = true;
                    try {
                        photoBusy = true;
                        String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                        if (Uri.fromFile(new File(absolutePath + File.separator + ApiConstants.imageChatPath + currentUid
                                + File.separator + cameraFileName)) == null) {
                            break;
                        }
                        String maxPath = absolutePath + File.separator + ApiConstants.imageChatPath + currentUid
                                + File.separator + cameraFileName;
                        String minName = "min" + cameraFileName;
                        String hashName = new Md5FileNameGenerator().generate(minName);
                        String fileUri = "file://////" + absolutePath + File.separator + "GarmeMexCache/" + hashName;
                        String minPath = absolutePath + File.separator + "GarmeMexCache/" + hashName;
                        if (!new File(minPath).exists()) {
                            new File(minPath).createNewFile();
                        }
                        // The EXIF rotation is stored in RegistFour.uploadState before the main
                        // image is scaled to 640 pixels. It is reset to 0 before the copy, made
                        // from the main file, is scaled to 240.
                        RegistFour.uploadState = BitmapUtil.getExifRotation(maxPath);
                        Bitmap bitmap = RegistFour.saveScaledBitmap(160, maxPath, 640, 640);
                        // A null bitmap or an empty copy is reported as a too-small photo, and the
                        // flow stops.
                        if (bitmap == null) {
                            Toast.makeText(getApplicationContext(), getText(R.string.photo_small_hint), Toast.LENGTH_SHORT).show();
                            break;
                        }
                        bitmap.recycle();
                        copyStream(new FileInputStream(maxPath), new FileOutputStream(minPath));
                        if (new File(minPath).length() == 0L) {
                            Toast.makeText(getApplicationContext(), getText(R.string.photo_small_hint), Toast.LENGTH_SHORT).show();
                            break;
                        }
                        RegistFour.uploadState = 0;
                        Bitmap thumb = RegistFour.saveScaledBitmap(160, minPath, 240, 240);
                        if (thumb != null) {
                            thumb.recycle();
                            Intent preview = new Intent(getApplicationContext(), ImagePreview.class);
                            preview.putExtra("fileName", new File(minPath).toString());
                            preview.putExtra("pathMax", maxPath);
                            preview.putExtra("pathFile", fileUri);
                            preview.putExtra("pathMin", minPath);
                            preview.putExtra("camerFileName", cameraFileName);
                            startActivityForResult(preview, 200);
                            break;
                        }
                        Toast.makeText(getApplicationContext(), getText(R.string.photo_small_hint), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        photoBusy = false;
                        isPickingPhoto = false;
                    }
                    break;
                case 2:
                    try {
                        photoBusy = true;
                        isPickingPhoto = true;
                        if (intent == null) {
                            break;
                        }
                        Uri data = intent.getData();
                        if (data == null) {
                            break;
                        }
                        Cursor cursor = managedQuery(data, new String[]{"_data"}, null, null, null);
                        File file;
                        if (cursor == null) {
                            if (data.toString().startsWith("file:")) {
                                file = new File(data.toString().substring(7, data.toString().length()));
                            } else {
                                file = null;
                            }
                        } else {
                            int columnIndex = cursor.getColumnIndexOrThrow("_data");
                            cursor.moveToFirst();
                            String path = cursor.getString(columnIndex);
                            if (path == null) {
                                // No file path available: copy the content stream to a temporary file
                                InputStream input = getContentResolver().openInputStream(data);
                                file = new File(FileHelper.getTempPhotoFile().toString());
                                FileOutputStream output = new FileOutputStream(file);
                                byte[] buffer = new byte[1024];
                                int read;
                                while ((read = input.read(buffer)) != -1) {
                                    output.write(buffer, 0, read);
                                }
                                output.flush();
                                input.close();
                                output.close();
                            } else {
                                file = new File(path);
                            }
                        }
                        // Gallery picks get a new name from the current time in ms and are copied
                        // into the chat folder before scaling, so the picked file is only read.
                        // Here the copy is checked for zero length only after its 240-pixel
                        // scaling succeeds.
                        cameraFileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
                        String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                        String maxPath = absolutePath + File.separator + ApiConstants.imageChatPath + currentUid
                                + File.separator + cameraFileName;
                        String minName = "min" + cameraFileName;
                        String hashName = new Md5FileNameGenerator().generate(minName);
                        String fileUri = "file://////" + absolutePath + File.separator + "GarmeMexCache/" + hashName;
                        String minPath = absolutePath + File.separator + "GarmeMexCache/" + hashName;
                        if (!new File(minPath).exists()) {
                            new File(minPath).createNewFile();
                        }
                        File maxFile = new File(maxPath);
                        copyStream(new FileInputStream(file), new FileOutputStream(maxFile));
                        RegistFour.uploadState = BitmapUtil.getExifRotation(maxPath);
                        Bitmap bitmap = RegistFour.saveScaledBitmap(160, maxPath, 640, 640);
                        if (bitmap == null) {
                            Toast.makeText(getApplicationContext(), getText(R.string.photo_small_hint), Toast.LENGTH_SHORT).show();
                            break;
                        }
                        bitmap.recycle();
                        copyStream(new FileInputStream(maxPath), new FileOutputStream(minPath));
                        Bitmap thumb = RegistFour.saveScaledBitmap(160, minPath, 240, 240);
                        if (thumb != null) {
                            thumb.recycle();
                            if (new File(minPath).length() == 0L) {
                                Toast.makeText(getApplicationContext(), getText(R.string.photo_small_hint), Toast.LENGTH_SHORT).show();
                                break;
                            }
                            Intent preview = new Intent(getApplicationContext(), ImagePreview.class);
                            preview.putExtra("fileName", new File(minPath).toString());
                            preview.putExtra("pathMax", maxPath);
                            preview.putExtra("pathFile", fileUri);
                            preview.putExtra("pathMin", minPath);
                            preview.putExtra("camerFileName", cameraFileName);
                            startActivityForResult(preview, 200);
                            break;
                        }
                        Toast.makeText(getApplicationContext(), getText(R.string.photo_small_hint), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        photoBusy = false;
                        isPickingPhoto = false;
                    }
                    break;
                default:
                    break;
            }
        } else if (201 == resultCode) {
            // Result 201 comes from the block screen opened by openBlackList; confirming goes
            // through RetryClickListener.
            new AlertDialog.Builder(this).setTitle("你确定拉黑TA吗？")
                    .setMessage(getResources().getString(R.string.black_content_tishi))
                    .setPositiveButton(getText(R.string.trues), new RetryClickListener(this))
                    .setNegativeButton(getText(R.string.falses), new DismissClickListener2(this)).create().show();
        } else if (202 == resultCode && intent != null) {
            // Result 202 from ImagePreview carries back the paths this method put into the preview
            // intent, and they go to addLocalImageMessage.
            intent.getExtras().getString("fileName");
            String pathMax = intent.getExtras().getString("pathMax");
            String pathMin = intent.getExtras().getString("pathMin");
            String fileName = intent.getExtras().getString("camerFileName");
            addLocalImageMessage(intent.getExtras().getString("pathFile"), pathMax, pathMin, fileName);
        }
    }

    /**
     * Every control except the input field and the send button closes the keyboard first. The
     * first through fifth tab views map to switchTab indexes 0, 1, 3, 2 and 4.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.chat_msg && view.getId() != R.id.chat_send) {
            hideKeyboard();
        }
        switch (view.getId()) {
            case R.id.relative_first:
                switchTab(0);
                break;
            case R.id.relative_sencode:
                switchTab(1);
                break;
            case R.id.relative_third:
                switchTab(3);
                break;
            case R.id.relative_four:
                switchTab(2);
                break;
            case R.id.relative_firth:
                switchTab(4);
                break;
            case R.id.card_bg_title:
                hideKeyboard();
                break;
            case R.id.qtrz:
                hideKeyboard();
                // Stops any locked voice playback. The author page opens only for a loaded,
                // unblocked user whose isSincere is "1" and certified is 1.
                if (ChatMessageAdapter.sLockPlayback) {
                    app.getVoiceRecorder().stop();
                }
                if (dataLoaded && !handleChatBlock(serverCode, R.string.comment_black) && "1".equals(isSincere) && 1 == certified) {
                    Intent intent = new Intent(this, MyAuthorPageActivity.class);
                    intent.putExtra("uid", currentUid);
                    startActivity(intent);
                }
                break;
            case R.id.look_photo:
                if (dataLoaded) {
                    if (ChatMessageAdapter.sLockPlayback) {
                        app.getVoiceRecorder().stop();
                    }
                    Intent intent = new Intent(this, OtherPersonPhotoNew.class);
                    intent.putExtra("photoid", otherFaceId);
                    intent.putExtra("uid", currentUid);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                break;
            // Quick replies come from the list notifySuccess saved. With none stored, a toast says
            // they could not be loaded.
            case R.id.sayhello:
                {
                    String fasterChat = NamedPrefs.getInstance("userinformation").getString("fasterchat", "");
                    if (!TextUtils.isEmpty(fasterChat)) {
                        if (!ChatReplyDialog.getInstance().isShowing()) {
                            ChatReplyDialog.getInstance().show(this, fasterChat, isSincere, certified);
                        }
                        break;
                    }
                    Toast.makeText(this, "无法获取快捷语", Toast.LENGTH_SHORT).show();
                    break;
                }
            // Switches between voice and text input. From voice mode, the text field returns with
            // focus and the keyboard, and any volume timer is stopped. From text mode, the emoji
            // panel closes, the field loses focus and the hold-to-talk button appears.
            case R.id.iv_popup:
                if (dataLoaded) {
                    cancelTimers();
                    if (!handleChatBlock(serverCode, R.string.comment_black)) {
                        if (maxGridView.getVisibility() == View.VISIBLE) {
                            maxGridView.setVisibility(View.GONE);
                        }
                        if (audioButton.getVisibility() == View.VISIBLE) {
                            sendButton.setVisibility(View.VISIBLE);
                            audioButton.setVisibility(View.GONE);
                            messageInput.setVisibility(View.VISIBLE);
                            messageInput.setFocusable(true);
                            messageInput.setFocusableInTouchMode(true);
                            messageInput.requestFocus();
                            showKeyboardDelayed(messageInput.isFocused());
                            popupButton.setImageDrawable(getResources().getDrawable(R.drawable.chatting_setmode_msg_btn));
                            if (volumeTimer != null) {
                                volumeTimer.cancel();
                                volumeTimer = null;
                            }
                            if (volumeTask != null) {
                                volumeTask.cancel();
                                volumeTimer = null;
                            }
                            break;
                        }
                        emotionPanel.setVisibility(View.GONE);
                        emotionGridView.setVisibility(View.GONE);
                        messageInput.setFocusable(false);
                        showKeyboardDelayed(messageInput.isFocused());
                        sendButton.setVisibility(View.GONE);
                        messageInput.setVisibility(View.GONE);
                        audioButton.setVisibility(View.VISIBLE);
                        popupButton.setImageDrawable(getResources().getDrawable(R.drawable.chatting_setkey_board_btn));
                    }
                }
                break;
            // Shows or hides the attach grid. It closes the emoji panel and voice mode first, so
            // the text field is visible and focused either way.
            case R.id.more_view:
                if (dataLoaded) {
                    cancelTimers();
                    if (!handleChatBlock(serverCode, R.string.comment_black)) {
                        sendButton.setVisibility(View.VISIBLE);
                        if (emotionGridView.getVisibility() == View.VISIBLE) {
                            emotionPanel.setVisibility(View.GONE);
                            emotionGridView.setVisibility(View.GONE);
                        }
                        if (audioButton.getVisibility() == View.VISIBLE) {
                            audioButton.setVisibility(View.GONE);
                            messageInput.setVisibility(View.VISIBLE);
                        }
                        if (maxGridView.getVisibility() == View.VISIBLE) {
                            maxGridView.setVisibility(View.GONE);
                        } else {
                            maxGridView.setVisibility(View.VISIBLE);
                        }
                        messageInput.setFocusable(true);
                        messageInput.setFocusableInTouchMode(true);
                        messageInput.requestFocus();
                        popupButton.setImageDrawable(getResources().getDrawable(R.drawable.chatting_setmode_msg_btn));
                    }
                }
                break;
            // Shows or hides the emoji panel and closes the keyboard with flag 2
            // (HIDE_NOT_ALWAYS).
            case R.id.chat_emotion:
                if (dataLoaded && !handleChatBlock(serverCode, R.string.comment_black)) {
                    if (emotionGridView.getVisibility() == View.VISIBLE) {
                        emotionPanel.setVisibility(View.GONE);
                        emotionGridView.setVisibility(View.GONE);
                    } else {
                        emotionPanel.setVisibility(View.VISIBLE);
                        emotionGridView.setVisibility(View.VISIBLE);
                    }
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(emotionButton.getWindowToken(), 2);
                }
                break;
            case R.id.chat_msg:
                if (dataLoaded && !handleChatBlock(serverCode, R.string.comment_black)) {
                    scrollToBottom(8);
                }
                break;
            // Sending text needs a network connection. The text is prefixed with a space and
            // passed through XmlTextFilter, then every "<" is removed; if either step leaves only
            // spaces, a toast is shown instead. Matched smiley ids are then rewritten from
            // emojiIdToImage, and the 150-character limit is checked on that final text.
            case R.id.chat_send:
                if (dataLoaded) {
                    String text = messageInput.getText().toString().trim();
                    if (!"".equals(text) && text != null) {
                        if (!RegionHelper.isNetworkConnected(this)) {
                            Toast.makeText(getApplicationContext(), "网络连接不可用，请稍后重试", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        socket = app.getSocket();
                        String filtered = XmlTextFilter.stripInvalidChars(" " + text);
                        if (TextUtils.isEmpty(filtered.trim())) {
                            Toast.makeText(getApplicationContext(), R.string.emoj_name, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        String content = filtered.replace("<", "");
                        if (TextUtils.isEmpty(content.trim())) {
                            Toast.makeText(getApplicationContext(), R.string.emoj_name, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        pendingMessages.clear();
                        // Replace embedded emoji image ids with their text codes
                        Matcher matcher = Pattern.compile("http://images.example/image/lovealbum/images/\"(\\d+)\">")
                                .matcher(content);
                        while (matcher.find()) {
                            String id = matcher.group(1);
                            int intValue = Integer.valueOf(id);
                            content = content.replaceAll(id, emojiIdToImage.get(intValue).toString());
                        }
                        if (content.length() > 150) {
                            Toast.makeText(getApplicationContext(), getString(R.string.send_msg_large), Toast.LENGTH_SHORT).show();
                        } else {
                            sendNewMessage(content, "1", "3", true);
                            maxGridView.setVisibility(View.GONE);
                            emotionPanel.setVisibility(View.GONE);
                            hideKeyboard();
                        }
                    }
                }
                break;
            // Sends the fixed flower text as content type "1" with send type "6" and leaves the
            // input alone.
            case R.id.chat_flower:
                if (dataLoaded && !handleChatBlock(serverCode, R.string.comment_black)) {
                    if (!RegionHelper.isNetworkConnected(this)) {
                        Toast.makeText(getApplicationContext(), "网络连接不可用，请稍后重试", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    sendNewMessage("送你99朵[鲜花]，希望你喜欢。", "1", "6", false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    /**
     * A restore bundle supplies the uid and camera file name, which are also written with a
     * timestamp to the "chat_clash_property" preferences. The lists are created before initViews
     * because the adapter and the first load use them. Any exception is printed, which can leave
     * the screen partly set up.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.chat_activity_main);
        try {
            if (bundle != null) {
                currentUid = bundle.getString("uid");
                cameraFileName = bundle.getString("camerFileName");
                NamedPrefs.getInstance("chat_clash_property").putString("uid", currentUid);
                NamedPrefs.getInstance("chat_clash_property").putString("camerFileName", cameraFileName);
                NamedPrefs.getInstance("chat_clash_property").putLong("timer", System.currentTimeMillis());
            }
            isDestroyed = false;
            isClosed = false;
            myUid = app.getUid();
            messageList = new ArrayList();
            pendingMessages = new ArrayList();
            // Without extras, a uid still held from an earlier instance is reused. Only when that
            // is empty or "0" is the stored "other_uid" value tried.
            if (getIntent().getExtras() == null) {
                if (TextUtils.isEmpty(currentUid) || "0".equals(currentUid)) {
                    // The default is empty, so a missing stored uid fails the check below.
                    currentUid = NamedPrefs.getInstance("other_uid").getString("other_uid", "");
                    if (TextUtils.isEmpty(currentUid)) {
                        finish();
                        return;
                    }
                }
            } else {
                currentUid = getIntent().getExtras().getString("uid");
            }
            // When the stack is at ApiConstants.connectTimeout, the oldest activity is finished
            // before this one is added.
            if (activityStack.size() >= ApiConstants.connectTimeout) {
                finishFirstActivity();
            }
            // Close any other chat screen still on the stack
            if (activityStack.size() > 0) {
                for (int i = 0; i < activityStack.size(); i++) {
                    // Matching uses toString, which for an activity that does not override it
                    // includes the class name. The i-- keeps the loop on the element that shifts
                    // into the removed slot.
                    if (((Activity) activityStack.get(i)).toString().contains("Chat")) {
                        ((Activity) activityStack.get(i)).finish();
                        activityStack.remove(i);
                        i--;
                    }
                }
            }
            activityStack.add(this);
            // Drop duplicated photo screens of the same user
            if (activityTargets.size() > 0) {
                for (int i = 0; i < activityTargets.size(); i++) {
                    ActivityTarget current = (ActivityTarget) activityTargets.get(i);
                    if (i + 1 >= activityTargets.size()) {
                        break;
                    }
                    ActivityTarget next = (ActivityTarget) activityTargets.get(i + 1);
                    // Only neighbouring entries are compared. When two adjacent entries share a
                    // key and are both the photo screen, the later one is finished and removed.
                    if (current.getKey().equals(next.getKey()) && (current.getActivity().toString().contains("OtherPersonPhotoNew")
                            && next.getActivity().toString().contains("OtherPersonPhotoNew") || next.getActivity().toString()
                            .contains("OtherPersonPhoto") && next.getActivity().toString().contains("OtherPersonPhotoNew"))) {
                        ((ActivityTarget) activityTargets.get(i + 1)).getActivity().finish();
                        activityTargets.remove(i + 1);
                    }
                }
            }
            // A push notification for this same conversation is cancelled, since the chat is now
            // open.
            if (app.getNotificationManager() != null && !TextUtils.isEmpty(PushServer.currentChatUid) && PushServer.currentChatUid.equals(currentUid)) {
                app.getNotificationManager().cancel(ApiConstants.magicSeed);
            }
            fromOtherPhoto = getIntent().getBooleanExtra("isFromOtherPhoto", false);
            initViews();
            resetTimerAndNotification();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Teardown cancels uploads and two pending handler messages, marks queued messages, then
     * releases shared state. sendPendingMessages runs last, after the lists are cleared.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            FileUploader.getInstance().cancel();
            if (uiHandler != null) {
                uiHandler.removeMessages(888888);
                uiHandler.removeMessages(666666);
            }
            if (ImagePreviewPopup.getInstance().isShowing()) {
                ImagePreviewPopup.getInstance().dismiss();
            }
            // Mark messages that are still waiting to be sent
            if (pendingChatQueue != null && pendingChatQueue.size() > 0) {
                int queued = pendingChatQueue.size();
                // Polling and re-offering exactly size times visits each queued message once and
                // leaves the queue in its original order.
                for (int i = 0; i < queued; i++) {
                    ChatMessage chatMessage = (ChatMessage) pendingChatQueue.poll();
                    if (!"1".equals(chatMessage.getSendState())) {
                        chatMessage.setSendState("1");
                    }
                    pendingChatQueue.offer(chatMessage);
                }
            }
            if (sendCodeBadge != null) {
                sendCodeBadge.setVisibility(View.GONE);
            }
            isDestroyed = true;
            isClosed = true;
            app.setInMainPage(false);
            app.setNewMessage(false);
            if (volumeTimer != null) {
                volumeTimer.cancel();
                volumeTimer = null;
            }
            if (volumeTask != null) {
                volumeTask.cancel();
                volumeTask = null;
            }
            // Removes this activity through BaseActivity.finishActivity before the shared lists
            // and stacks are cleared.
            BaseActivity.finishActivity(this);
            if (ChatMessageAdapter.sLockPlayback) {
                app.getVoiceRecorder().stop();
            }
            if (messageList != null && !messageList.isEmpty()) {
                messageList.clear();
            }
            if (pendingMessages != null && !pendingMessages.isEmpty()) {
                pendingMessages.clear();
            }
            if (voiceMessageStack != null && !voiceMessageStack.isEmpty()) {
                voiceMessageStack.clear();
                voiceMessageStack = null;
            }
            if (recordFileNames != null && !recordFileNames.isEmpty()) {
                recordFileNames.clear();
                recordFileNames = null;
            }
            if (faceUrls != null) {
                faceUrls.clear();
                faceUrls = null;
            }
            volumeRunnable = null;
            System.gc();
            sendPendingMessages();
            isDestroyed = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While the image preview popup is showing, any key only closes it and is consumed. Back also
     * resets app state, and it keeps the current chat id when the screen was opened from the photo
     * screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (ImagePreviewPopup.getInstance().isShowing()) {
            ImagePreviewPopup.getInstance().dismiss();
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                app.setAge("");
                app.setPaused(true);
                app.setAutoRefresh(false);
                BaseActivity.finishTopActivity();
                if (!fromOtherPhoto) {
                    app.setCurrentChatId("");
                }
            }
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * The draft is saved through ChatSendTask when it is non-empty and both ids are known. The
     * new-message flag is set unless a photo is being picked, and open dialogs are dismissed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        updateHeaderViews(thirdBadge, sendCodeBadge, app.isLocked(), app.getNewChatFriend(), fifthBadge, app.getUnreadCount());
        hideKeyboard();
        if (ChatReplyDialog.getInstance().isShowing()) {
            ChatReplyDialog.getInstance().dismiss();
        }
        if (!isPickingPhoto) {
            app.setNewMessage(true);
        }
        try {
            if (photoPickerDialog != null && photoPickerDialog.isShowing()) {
                photoPickerDialog.dismiss();
            }
            if (blackDialog != null && blackDialog.isShowing()) {
                blackDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        isResumed = false;
        try {
            String draft = messageInput.getText().toString().trim();
            if (!TextUtils.isEmpty(draft) && !TextUtils.isEmpty(app.getUid()) && !TextUtils.isEmpty(currentUid)) {
                app.getExecutor().execute(new ChatSendTask(this, draft));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The keys match onSaveInstanceState and the restore branch in onCreate.
     */
    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        currentUid = bundle.getString("uid");
        cameraFileName = bundle.getString("camerFileName");
        super.onRestoreInstanceState(bundle);
    }

    /**
     * A refresh request goes out only when no page load is running. The list touch listener is
     * reinstalled each time, and this conversation is recorded as the application's current chat.
     */
    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        if (chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
        }
        if (tabTopLayout != null) {
            tabTopLayout.setVisibility(View.GONE);
        }
        updateHeaderViews(thirdBadge, sendCodeBadge, app.isLocked(), app.getNewChatFriend(), fifthBadge, app.getUnreadCount());
        if (!isLoading) {
            requestRefreshChat(true, currentUid, pageType, true, "0", "0");
        }
        chatListView.setOnTouchListener(new ChatTouchListener(this));
        if (app.isNewMessage()) {
            app.setNewMessage(false);
        }
        if (app.getNotificationManager() != null && !TextUtils.isEmpty(PushServer.currentChatUid) && PushServer.currentChatUid.equals(currentUid)) {
            resetTimerAndNotification();
        }
        app.setSyncing(false);
        app.setPreviousActivity(this);
        app.setAge(currentUid);
        app.setCurrentChatId(currentUid);
        isPickingPhoto = false;
        if (!isResumed) {
            myUid = app.getUid();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        bundle.putString("uid", currentUid);
        bundle.putString("camerFileName", cameraFileName);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {}

    /**
     * The volume timer and its task are cancelled once the screen stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (volumeTimer != null) {
            volumeTimer.cancel();
            volumeTimer = null;
        }
        if (volumeTask != null) {
            volumeTask.cancel();
            volumeTask = null;
        }
    }

    // Handles press-to-talk: press starts recording, release sends it, sliding up cancels it
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press with touchState 1 inside the button area takes a wake lock, queues a file name
        // and starts recording. The press then falls through to the move logic below, which starts
        // the per-second timer once. On release, under one second shows the too-short hint: 800 ms
        // is 0 seconds.
        boolean handled;
        if (!Environment.getExternalStorageDirectory().exists()) {
            Toast.makeText(this, "请插入SD卡", Toast.LENGTH_SHORT).show();
            handled = false;
        } else {
            int[] audioLocation = new int[2];
            if (audioButton != null) {
                audioButton.getLocationInWindow(audioLocation);
            }
            int audioY = audioLocation[1];
            int audioX = audioLocation[0];
            int[] deleteLocation = new int[2];
            deleteLayout.getLocationInWindow(deleteLocation);
            int deleteY = deleteLocation[1];
            int deleteX = deleteLocation[0];
            if (audioButton.getVisibility() == View.GONE) {
                handled = false;
            } else {
                if (event.getAction() == MotionEvent.ACTION_DOWN && touchState == 1) {
                    sendOnRelease = true;
                    if (!Environment.getExternalStorageDirectory().exists()) {
                        Toast.makeText(this, "No SDCard", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    // Recording starts only when the touch is below and right of the button's
                    // top-left corner, as reported by getLocationInWindow.
                    if (event.getY() > audioY && event.getX() > audioX) {
                        cancelTimers();
                        if (ChatMessageAdapter.sLockPlayback) {
                            app.getVoiceRecorder().stop();
                        }
                        // Any earlier wake lock is released before a new full wake lock is taken,
                        // so at most one is held. Each exit path below releases it.
                        if (powerManager != null) {
                            powerManager = null;
                        }
                        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                        if (wakeLock != null) {
                            wakeLock.release();
                            wakeLock = null;
                        }
                        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, getClass().getCanonicalName());
                        wakeLock.acquire();
                        audioButton.setBackgroundResource(R.drawable.voice_rcd_btn_pressed);
                        recordPopupLayout.setVisibility(View.VISIBLE);
                        loadingHintLayout.setVisibility(View.VISIBLE);
                        recordingHintLayout.setVisibility(View.GONE);
                        tooShortHintLayout.setVisibility(View.GONE);
                        uiHandler.postDelayed(new HideVoiceViewRunnable(this), 300L);
                        recordImageText.setVisibility(View.VISIBLE);
                        deleteLayout.setVisibility(View.GONE);
                        String fileName = String.valueOf(System.currentTimeMillis());
                        Logger.debug("tag start recoder", "开始录音文件名:" + fileName);
                        recordingLayout.setVisibility(View.VISIBLE);
                        recordFileNames.offer(fileName);
                        startRecording(fileName);
                        recordStartTime = System.currentTimeMillis();
                        touchState = 2;
                        recordingDone = false;
                        volumeTimerStarted = false;
                        scrollToBottom(6);
                        audioButton.setText("松开结束");
                    }
                } else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && touchState == 2) {
                    audioButton.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
                    // Releasing inside the delete area, or a cancel from the system, cancels the
                    // recording. The queued file name is dropped and touchState goes back to idle.
                    if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getY() >= deleteY && event.getY() <= deleteY + deleteLayout.getHeight() && event.getX() >= deleteX
                            && event.getX() <= deleteX + deleteLayout.getWidth()) {
                        recordPopupLayout.setVisibility(View.GONE);
                        recordImageText.setVisibility(View.VISIBLE);
                        deleteLayout.setVisibility(View.GONE);
                        recordFileNames.poll();
                        stopVolumeAnimation();
                        audioButton.setText("按住说话");
                        touchState = 1;
                        if (wakeLock != null) {
                            wakeLock.release();
                            wakeLock = null;
                        }
                    } else {
                        recordingHintLayout.setVisibility(View.GONE);
                        recordEndTime = System.currentTimeMillis();
                        // Truncated to whole seconds: 2,500 ms becomes 2.
                        int seconds = (int) ((recordEndTime - recordStartTime) / 1000L);
                        if (seconds < 1) {
                            recordTooShort = true;
                            loadingHintLayout.setVisibility(View.GONE);
                            recordingHintLayout.setVisibility(View.GONE);
                            tooShortHintLayout.setVisibility(View.VISIBLE);
                            uiHandler.postDelayed(new ClearRecordRunnable(this), 500L);
                            touchState = 1;
                            stopVolumeAnimationAndTimer();
                            if (wakeLock != null) {
                                wakeLock.release();
                                wakeLock = null;
                            }
                            audioButton.setText("按住说话");
                            return false;
                        }
                        touchState = 1;
                        recordPopupLayout.setVisibility(View.GONE);
                        if (!recordingDone) {
                            stopVolumeAnimationAndTimer();
                            String fileName = (String) recordFileNames.poll();
                            if (!sendOnRelease) {
                                // Released outside the button: discard the recording
                                if (!"".equals(fileName)) {
                                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                                            + File.separator + ApiConstants.imageChatPath + currentUid + File.separator
                                            + fileName + ".spx");
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }
                                recordingDone = false;
                                volumeTimerStarted = false;
                                if (wakeLock != null) {
                                    wakeLock.release();
                                    wakeLock = null;
                                }
                                return false;
                            }
                            if (voiceAvailable) {
                                recordTimeUp = false;
                                recordPaused = false;
                                // Durations above 60 seconds are labeled "60", so a 65-second
                                // recording shows as 60".
                                if (seconds > 60) {
                                    addLocalVoiceMessage("60", fileName);
                                } else {
                                    addLocalVoiceMessage(String.valueOf(seconds), fileName);
                                }
                                scrollToBottom(7);
                            } else {
                                Toast.makeText(this, "麦克风没有声音，请在手机应用授权管理中打开单身在线的录音权限",
                                        Toast.LENGTH_SHORT).show();
                            }
                            recordingDone = false;
                            volumeTimerStarted = false;
                            if (wakeLock != null) {
                                wakeLock.release();
                                wakeLock = null;
                            }
                            audioButton.setText("按住说话");
                            return false;
                        }
                    }
                }
                // A move above the button switches to the cancel hint and clears sendOnRelease, so
                // a release there deletes the file. Moving back down turns sending on again.
                if (event.getY() < audioY) {
                    if (recordTimeUp) {
                        recordingLayout.setVisibility(View.GONE);
                        deleteLayout.setVisibility(View.GONE);
                        return super.onTouchEvent(event);
                    }
                    recordImageText.setVisibility(View.GONE);
                    deleteLayout.setVisibility(View.VISIBLE);
                    deleteLayout.setBackgroundResource(R.drawable.voice_rcd_hint_bg);
                    recordingLayout.setVisibility(View.GONE);
                    cancelHintText.setVisibility(View.VISIBLE);
                    cancelHintText.setText(getText(R.string.canle_send_text));
                    deleteLayout.setBackgroundResource(R.drawable.voice_rcd_hint_bg);
                    sendOnRelease = false;
                    audioButton.setText("按住说话");
                } else {
                    if (recordTimeUp) {
                        recordingLayout.setVisibility(View.GONE);
                        deleteLayout.setVisibility(View.GONE);
                        return super.onTouchEvent(event);
                    }
                    if (recordPaused) {
                        return super.onTouchEvent(event);
                    }
                    recordingLayout.setVisibility(View.VISIBLE);
                    recordImageText.setVisibility(View.VISIBLE);
                    deleteLayout.setVisibility(View.GONE);
                    deleteLayout.setBackgroundResource(0);
                    sendOnRelease = true;
                    recordEndTime = System.currentTimeMillis();
                    int seconds = (int) ((recordEndTime - recordStartTime) / 1000L);
                    recordSeconds = seconds;
                    // Only the first event at button level in a press starts the timer, with a
                    // fresh Timer and task whose first tick comes after one second.
                    if (!volumeTimerStarted) {
                        volumeTimerStarted = true;
                        cancelTimers();
                        initVolumeTimer();
                        startVolumeTimer(seconds);
                    }
                    if (seconds == 60) {
                        return super.onTouchEvent(event);
                    }
                }
                handled = super.onTouchEvent(event);
            }
        }
        return handled;
    }

    /**
     * The flower image is sized to a square of the screen width and centered. The alpha animation
     * runs from 1 to 1, so it changes nothing visible and only lasts 3 seconds.
     * VoiceAnimationListener receives the frame animation drawable.
     */
    public void playFlowerAnimation() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) app.getWidthPixels(), (int) app.getWidthPixels());
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        flowerImage.setLayoutParams(params);
        flowerImage.setBackgroundResource(R.anim.flower_frames);
        AnimationDrawable background = (AnimationDrawable) flowerImage.getBackground();
        AlphaAnimation animation = new AlphaAnimation(1.0F, 1.0F);
        animation.setDuration(3000L);
        flowerImage.startAnimation(animation);
        animation.setAnimationListener(new VoiceAnimationListener(this, background));
    }

    public void showHeader() {
        headLayout.setVisibility(View.VISIBLE);
    }

    public void hideHeader() {
        headLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Removing before sending leaves at most one refresh message pending.
     */
    public void notifyRefresh() {
        uiHandler.removeMessages(65457);
        uiHandler.sendEmptyMessage(65457);
    }
}
