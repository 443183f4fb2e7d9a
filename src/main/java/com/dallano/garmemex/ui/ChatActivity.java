/*
 * Runs a one-to-one chat: history is loaded page by page into messageList, and text, photo,
 * certification-photo and voice messages are appended there and offered to the shared
 * BaseActivity.pendingTasks queue. sendNextQueued sends one queued task at a time on the app pool,
 * by socket.io emit or by upload, with sendIdle marking a busy upload slot. Worker threads, the
 * socket ack and the record timer post numbered codes to the one handler, which updates rows on
 * the main thread and starts the next task. Server replies arrive in onSuccess and onError2, and
 * received voice files download one by one from voiceStack.
 */
package com.dallano.garmemex.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.dallano.garmemex.R;
import com.dallano.garmemex.adapter.ChatMessageAdapter;
import com.dallano.garmemex.adapter.PlateListAdapter;
import com.dallano.garmemex.audio.VoiceRecorder;
import com.dallano.garmemex.base.BaseActivity;
import com.dallano.garmemex.base.MyApplication;
import com.dallano.garmemex.crypto.CryptoUtil;
import com.dallano.garmemex.draft.DraftDao;
import com.dallano.garmemex.draft.model.ChatDraft;
import com.dallano.garmemex.issincere.GetAuthorActivity;
import com.dallano.garmemex.issincere.MyAuthorPageActivity;
import com.dallano.garmemex.log.Logger;
import com.dallano.garmemex.model.ActivityRecord;
import com.dallano.garmemex.model.ChatMessage;
import com.dallano.garmemex.model.ChatToolItem;
import com.dallano.garmemex.event.BlackListEvent;
import com.dallano.garmemex.event.CommentEvent;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ResponseCallback;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.network.SessionJsonRequest;
import com.dallano.garmemex.network.UploadManager;
import com.dallano.garmemex.server.PushServer;
import com.dallano.garmemex.speex.encode.GetEncryptionKey;
import com.dallano.garmemex.userdefind.view.FirstBlackUtils;
import com.dallano.garmemex.userdefind.view.MessageToast;
import com.dallano.garmemex.userdefind.view.PhotoChooseDialog;
import com.dallano.garmemex.util.BitmapUtil;
import com.dallano.garmemex.util.ChatReplyDialog;
import com.dallano.garmemex.util.EmojiHelper;
import com.dallano.garmemex.util.FileHelper;
import com.dallano.garmemex.util.FlowerDialog;
import com.dallano.garmemex.util.PrefsManager;
import com.dallano.garmemex.util.RegionHelper;
import com.dallano.garmemex.util.TextCleaner;

import de.greenrobot.event.EventBus;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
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
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Chat screen between the current user and another user: text, emoji,
 * photo, certification photo and voice messages, paged history and the
 * other user's profile card.
 */
public class ChatActivity extends BaseActivity implements SensorEventListener,
        View.OnClickListener, ResponseCallback {

    /**
     * Uid of the other person in this conversation. It is static, so every ChatActivity instance
     * shares it, as does every file path built here from ServerConfig.CHAT_FILE_DIR + currentUid.
     * onCreate takes it from saved state, the "uid" intent extra or prefs. loadMessages can
     * replace it with a prefs value, and the "sid" field of each first history page overwrites it.
     */
    private static String currentUid;
    /**
     * Static so that showDeviceError and the handler codes that scroll can reach it; it is bound
     * in initViews and scrolled to the last row after most refreshes.
     */
    private static ListView chatListView;
    /**
     * onCreate clears both flags. onDestroy raises both, then lowers chatDestroyed again after
     * flushPendingTasks. So chatDestroyed reads true only while that teardown runs, and
     * chatFinished stays true once this screen has been destroyed.
     */
    public static boolean chatDestroyed = false;
    public static boolean chatFinished = false;
    /**
     * Filled from the "faceid" and "sfaceid" fields of the first history page. sFaceId is the
     * value handed to OtherPersonPhotoNew as "photoid" when the photo link is tapped.
     */
    public static String faceId = null;
    public static String sFaceId = null;
    /**
     * When true, the next pull at the list top restarts paging at page 1 with lastMsgId instead of
     * asking for pageNo + 1; the scroll listener clears it after use.
     */
    public boolean needReload;
    /**
     * Raised when the 60-second countdown ends a recording and sends it; lowered again when a
     * normal release sends one.
     */
    public boolean audioTooLong;
    // True while the last seconds countdown of a long recording is shown.
    public boolean countdownShowing;
    // True between ACTION_DOWN and ACTION_UP on the hold-to-talk button.
    public boolean touching;
    // Modal photo-source picker (camera vs gallery vs cancel).
    PhotoChooseDialog photoDialog;
    /**
     * Microphone-permission dialog from showRecordError; it is kept so that a second silent-mic
     * report does not stack another dialog while this one is showing.
     */
    Dialog alertDialog;
    ProgressBar loadingBar;
    private String otherNickname;
    private TextView nicknameView;
    private Button photosButton;
    private ImageView emotionButton;
    // Bottom bar widgets: text input and send button.
    private EditText messageInput;
    private Button sendButton;
    /**
     * Rows shown by messageAdapter, oldest first. The adapter holds this same list, so any change
     * must be followed by notifyDataSetChanged on the main thread. Rows this screen sends use
     * senderType "1", rows built from socket messages "2", the paging placeholder "3" and the
     * blank row that replaces it "4". Rows are matched by object identity (==) in the handler and
     * upload code, so a replaced ChatMessage instance is no longer found.
     */
    private List<ChatMessage> messageList;
    private RelativeLayout layoutFirst, layoutSecond, layoutThird, layoutFourth;
    private TextView sendCodeView;
    private TextView thirdImageView;
    private TextView firthImageView;
    private TextView secondLineView;
    private TextView worksView;
    private TextView authorView;
    private TextView qtrzView;
    private TextView sayHelloView;
    private RelativeLayout cardTitleLayout;
    private LinearLayout chatButtonLayout;
    private ImageView popupButton, moreButton;
    // Push-to-talk button — held to record, released to send.
    private TextView audioButton;
    // Plus/attachment grid.
    private GridView toolGrid;
    private LinearLayout recordPopupLayout;
    private TextView cancelHintImage;
    private LinearLayout delLayout, recordingHintLayout, loadingHintLayout, tooShortHintLayout;
    private ImageView volumeImage;
    private TextView hintText;
    /**
     * Scratch batch reused by every add path: callers clear it, fill it, then splice it into
     * messageList. resetLoadingItem leaves its blank "4" row in here, which addLoadingItem would
     * prepend again unless the caller clears the batch first, as the scroll listener does.
     */
    private List<ChatMessage> pendingMessages;
    private ChatMessageAdapter messageAdapter;
    private com.github.nkzawa.socketio.client.Socket socketClient;
    private Context appContext2;
    /**
     * True from the moment a pull-to-top load starts until resetLoadingItem runs. It blocks
     * another page request and tells applyLoadedMessages to remove the placeholder and keep the
     * scroll position.
     */
    private boolean loadingMore;
    /**
     * The "3" placeholder at the top of the list. Non-null means a placeholder is showing, which
     * onNoMoreMessages checks before calling resetLoadingItem.
     */
    private ChatMessage headerMessage;
    private HashMap<String, Object> emotionItem;
    /**
     * Maps each EmojiHelper.IMAGES entry to the CODES entry at the same index; built in initViews.
     */
    private HashMap emotionIds;
    private ArrayList<HashMap<String, Object>> emotionItems;
    // Grid shown when the user taps the emoji button.
    private GridView emotionGrid;
    private String isincere;
    private String myUid;
    /**
     * Last "isfalse" value from a history page or a status check. handleStatusCode(resultCode,
     * ...) uses it as the blocked-conversation gate before sends and panel changes; 7, 8 and 9
     * count as blocked.
     */
    private int resultCode;
    private boolean newComments;
    private String otherSex;
    private String otherAge;
    private String otherPlace;
    private String otherIsSincere;
    private int otherStatus;
    private String otherVocation;
    private String otherHeight;
    // Set once the other user's profile has been loaded.
    private boolean profileLoaded;
    /**
     * Lets a first-page reply with code 10 trigger exactly one reload. A second code 10 on page 1
     * closes the screen, and any other code clears the flag.
     */
    private boolean retriedLogin;
    // Set when the server returned an empty history page.
    private boolean noMoreHistory;
    private AlertDialog blackDialog;
    private long recordStartTime;
    private long recordEndTime;
    /**
     * Time of the last accepted press on the voice button; a press within 1000 ms of it is
     * ignored.
     */
    private long lastTouchTime;
    private LinearLayout recordingLayout;
    /**
     * Rebuilt by initRecordTimer on every press, because a cancelled java.util.Timer cannot
     * schedule again.
     */
    private Timer recordTimer;
    private TimerTask recordTimerTask;
    private int elapsedSeconds;
    private InputMethodManager inputMethodManager;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private RelativeLayout headLayout;
    private View emotionPanel;
    private ImageView authorBadge;
    private ImageView flowerImage;
    private RelativeLayout topTabLayout;
    private TextView lookPhotoView;
    private TextView heightView;
    private String cameraFileName;
    private ArrayList<ChatToolItem> toolItems;
    private PlateListAdapter toolAdapter;
    /**
     * Set by the timer task when the 60-second limit is reached. It makes the later ACTION_UP skip
     * sending, because the handler's 60-second branch has already sent the clip.
     */
    private boolean longAudio;
    /**
     * True from an accepted press until resetRecording. A press while it is true is refused, and
     * the timer task cancels itself when it reads false.
     */
    private boolean audioRecording;
    private boolean audioFinished;
    private String otherEducation;
    private String otherSalary;
    private int otherCertified;
    public boolean uploadingPhoto;
    public boolean processingPhoto;
    /**
     * True while a history page request is in flight. loadMessages sets it, onSuccess and onError2
     * clear it, and onResume skips its status check while it is set.
     */
    public boolean requesting;
    /**
     * msgid of the last row of the first page, sent as "lastid" with each older-page request; "0"
     * means none yet.
     */
    public String lastMsgId;
    private final int typeOne = 1;
    private final int typeTwo = 2;
    private String otherFaceUrl = "";
    private long lastLoadTime = 0L;
    /**
     * Current history page. loadMessages picks the first-page endpoint when this field equals 1,
     * whatever page number it is passed, so callers set or increment the field before the call.
     */
    private int pageNo = 1;
    /**
     * 0 when row 0 is visible, 1 otherwise; onScroll sets it and the check for a stopped scroll
     * reads it.
     */
    private int listAtTop = 1;
    private String leftMessageNew = "0";
    private int loadType = 1;
    private boolean rightImageVisible = false;
    private VoiceRecorder voiceRecorder = null;
    // File names of recordings in the order they were started.
    private ConcurrentLinkedQueue<String> audioNameQueue = new ConcurrentLinkedQueue<String>();
    // Received voice messages waiting to be downloaded.
    private Stack<ChatMessage> voiceStack = new Stack<ChatMessage>();
    private int pendingCount = 0;
    /**
     * Elapsed-second marks used by the timer task: at 55 through 59 a last-seconds hint is posted,
     * and at 60 the recording is stopped and sent.
     */
    private final int countdown54 = 54;
    private final int countdown55 = 55;
    private final int countdown56 = 56;
    private final int countdown57 = 57;
    private final int countdown58 = 58;
    private final int countdown59 = 59;
    private final int countdown60 = 60;
    //第一次绘制完成的高度
    private int referenceTop = 0;
    //第一次
    private boolean firstLayoutPass = true;
    //判断是否处于空闲状态
    private boolean sendIdle = true;
    /**
     * Avatar map passed to the adapter: key "1" holds app.getFace50() and key "2" the other user's
     * face URL, both filled on page 1.
     */
    private HashMap<String, String> userNames = new HashMap<String, String>();
    InputStream inputStream = null;
    OutputStream outputStream = null;
    /**
     * Set false when the finger slides up to cancel or when the timer flags a silent microphone.
     * ACTION_UP then deletes the file instead of sending it and sets the flag back to true.
     */
    public boolean sendAudioResult = true;

    /**
     * Main-thread handler shared with ChatMessageAdapter, VoiceRecorder and UploadManager. Pool
     * threads, the socket ack and the timer post a what code here instead of touching views. Most
     * senders call removeMessages with the same code first, so only the latest pending message of
     * a kind survives.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // Removes a row. uploadVoice posts this when the server rejected a recording
                    // shorter than 1000 bytes.
                    ChatMessage removed = (ChatMessage) msg.obj;
                    if (messageList != null && removed != null) {
                        messageList.remove(removed);
                        messageAdapter.notifyDataSetChanged();
                    }
                    break;
                }
                case 112:
                    try {
                        // Posted by the record timer when the sampled amplitudes look silent.
                        // canRecord false keeps ACTION_UP from sending the clip.
                        canRecord = false;
                        if (recordingHintLayout.getVisibility() == View.VISIBLE) {
                            recordingHintLayout.setVisibility(View.GONE);
                        }
                        showRecordError();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 4677: {
                    // Posted 500 ms after a photo row is added: it scrolls to the end, then hides
                    // the tool grid another 500 ms later through 4678.
                    showDeviceError(12);
                    Message flowerC = new Message();
                    flowerC.what = 4678;
                    handler.removeMessages(4678);
                    handler.sendMessageDelayed(flowerC, 500);
                    break;
                }
                case 4678:
                    toolGrid.setVisibility(View.GONE);
                    break;
                case 4784:
                    showDeviceError(14);
                    break;
                case 4794:
                    if (tooShortHintLayout.getVisibility() == View.VISIBLE) {
                        tooShortHintLayout.setVisibility(View.GONE);
                    }
                    if (recordingHintLayout.getVisibility() == View.VISIBLE) {
                        recordingHintLayout.setVisibility(View.GONE);
                    }
                    if (loadingHintLayout.getVisibility() == View.VISIBLE) {
                        loadingHintLayout.setVisibility(View.GONE);
                    }
                    break;
                case 5123: {
                    // Retry request for a failed row; retryMessage asks the user before queuing it
                    // again.
                    ChatMessage cm = (ChatMessage) msg.obj;
                    retryMessage(cm);
                    break;
                }
                case 7326:
                    try {
                        // Stops the play animation of a voice row only while it is still flagged
                        // as playing, then restores the bubble background for its side: senderType
                        // "1" gets chatto, the other side gets chatfrom.
                        ChatMessage chatMessage = (ChatMessage) msg.obj;
                        if (chatMessage.isPlaying()) {
                            for (int i = 0; i < messageList.size(); i++) {
                                if (chatMessage == messageList.get(i)) {
                                    messageList.get(i).setPlaying(false);
                                    ((AnimationDrawable) messageList.get(i).getVoiceView().getBackground()).stop();
                                    if (messageList.get(i).getSenderType().equals("1")) {
                                        messageList.get(i).getVoiceView().setBackgroundResource(R.drawable.chatto_bg_normal);
                                    } else {
                                        messageList.get(i).getVoiceView().setBackgroundResource(R.drawable.chatfrom_bg_normal);
                                    }
                                    messageAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 7840:
                    try {
                        // Delayed retry from sendChatMessage when no socket existed yet. The
                        // content is encoded again from the row's raw text, with "+" turned into
                        // "%20", so "hi you" is sent as "hi%20you".
                        ChatMessage oCm = (ChatMessage) msg.obj;
                        String content = oCm.getContent().trim();
                        sendChatMessage(URLEncoder.encode(content).replace("+", "%20"), oCm);
                    } catch (Exception e) {
                    }
                    break;
                case 45329:
                    try {
                        // Reply codes from the server. 0 adds a local greeting row of type "9", 1
                        // opens login and 2 opens RegisterThird. 3 through 9 each show their own
                        // toast, and 8 uses the same text as 0.
                        int isFalse = ((JSONObject) msg.obj).getInt("isfalse");
                        if (isFalse == 0) {
                            Toast.makeText(getApplicationContext(), getText(R.string.request_send_succes), Toast.LENGTH_SHORT).show();
                            addSimpleMessage("你好 <img src=\"http://res.chatsite.example/image/smile/01.gif\" alt=\"\" border=\"0\"/>", "9");
                        } else if (1 == isFalse) {
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            intent.putExtra("type", "1");
                            startActivity(intent);
                        } else if (2 == isFalse) {
                            Intent intent = new Intent(getApplicationContext(), RegisterThird.class);
                            startActivity(intent);
                        } else if (3 == isFalse) {
                            Toast.makeText(getApplicationContext(), getText(R.string.request_send_my), Toast.LENGTH_SHORT).show();
                        } else if (4 == isFalse) {
                            Toast.makeText(getApplicationContext(), getText(R.string.request_send_samp_sex), Toast.LENGTH_SHORT).show();
                        } else if (5 == isFalse) {
                            Toast.makeText(getApplicationContext(), getText(R.string.comment_black), Toast.LENGTH_SHORT).show();
                        } else if (6 == isFalse) {
                            Toast.makeText(getApplicationContext(), getText(R.string.comment_blakced), Toast.LENGTH_SHORT).show();
                        } else if (7 == isFalse) {
                            Toast.makeText(getApplicationContext(), getText(R.string.mutual_black), Toast.LENGTH_SHORT).show();
                        } else if (8 == isFalse) {
                            Toast.makeText(getApplicationContext(), getText(R.string.request_send_succes), Toast.LENGTH_SHORT).show();
                        } else if (9 == isFalse) {
                            Toast.makeText(getApplicationContext(), getText(R.string.request_send_fast), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 53321:
                    try {
                        ChatDraft draft = (ChatDraft) msg.obj;
                        // Restores a saved draft: emoji text is turned back into image spans and
                        // the cursor goes to the end. saveDraft then deletes the stored draft, so
                        // it is restored only once unless onPause saves again.
                        SpannableString ss = EmojiHelper.getSpannable(appContext2, draft.getContent().trim(), EmojiHelper.IMAGES,
                                EmojiHelper.TEXTS);
                        messageInput.setText(ss);
                        messageInput.setSelection(draft.getContent().trim().length());
                        saveDraft();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 54632:
                    // Refreshes the tab badges after a status check has updated the counters.
                    setBadgeVisibility(thirdImageView, sendCodeView, app.isOnline(), app.getMyChatFriend(), firthImageView, app.getUnreadCount());
                    break;
                case 65457:
                    if (sendCodeView != null && sendCodeView.getVisibility() == View.GONE) {
                        sendCodeView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 111111:
                    // Request timeout: any top placeholder is cleared before the toast, so the
                    // user can pull for the page again.
                    if (loadingMore) {
                        resetLoadingItem();
                    }
                    Toast.makeText(getApplicationContext(), R.string.timeout, Toast.LENGTH_SHORT).show();
                    break;
                case 123456:
                    if (messageAdapter != null && chatListView != null && messageList != null) {
                        showDeviceError(2);
                    }
                    break;
                case 222222:
                    showLoadError();
                    break;
                case 342678:
                    // Upload result or progress for a photo row (arg1 0). A progress update only
                    // copies the row's percentage; a final result is read from getUploadResult.
                    if (msg.arg1 == 0) {
                        ChatMessage oCm = (ChatMessage) msg.obj;
                        if (!oCm.isProgressUpdate()) {
                            for (int i = 0; i < messageList.size(); i++) {
                                if (messageList.get(i) == oCm) {
                                    // An empty or "timeout" result skips the parse and falls
                                    // through to the failure path below, which marks the row
                                    // failed (state 2).
                                    String back = oCm.getUploadResult();
                                    if (!"timeout".equals(back.trim()) && !TextUtils.isEmpty(back.trim())) {
                                        try {
                                            JSONObject jObject = new JSONObject(back);
                                            String isFalse = jObject.getString("isfalse");
                                            // "path" holds two server paths joined by "|". For
                                            // "s/a.jpg|s/big/b.jpg", index 0 becomes the server
                                            // path and is hashed for the thumbnail name, and
                                            // "b.jpg" becomes the local full-size name. A path
                                            // without "|" makes index 1 throw; that lands in the
                                            // catch and marks the row failed.
                                            String[] minPicName = jObject.getString("path").split("\\|");
                                            if (minPicName.length > 0) {
                                                String finalName = minPicName[1].substring(minPicName[1].lastIndexOf("/") + 1, minPicName[1].length());
                                                String picPath = new Md5FileNameGenerator().generate(minPicName[0]);
                                                // For isfalse "0", the local full image and
                                                // thumbnail are renamed to the server names. content
                                                // and thumbUrl point at the renamed files only when
                                                // both renames succeed.
                                                if ("0".equals(isFalse)) {
                                                    //重命名
                                                    File originalFile = new File(oCm.getFilePath());
                                                    File originalFileMin = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "GarmeMexCache/" + new Md5FileNameGenerator().generate("min" + oCm.getFileName()));
                                                    boolean success1 = originalFile.renameTo(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ServerConfig.CHAT_FILE_DIR + currentUid + File.separator + finalName));
                                                    boolean success2 = originalFileMin.renameTo(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "GarmeMexCache/" + picPath));
                                                    if (success1 && success2) {
                                                        oCm.setSendState(1);
                                                        oCm.setServerPath(minPicName[0]);
                                                        oCm.setContent(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ServerConfig.CHAT_FILE_DIR + currentUid + File.separator + finalName);
                                                        oCm.setThumbUrl("file://////" + Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "GarmeMexCache/" + picPath);
                                                        messageList.set(i, oCm);
                                                    }
                                                }
                                            }
                                            // Any reply that parsed ends here as sent (state 1)
                                            // with its progress bar off, whatever isfalse said.
                                            oCm.setSendState(1);
                                            oCm.setUploading(false);
                                            oCm.setServerPath(minPicName[0]);
                                            messageList.set(i, oCm);
                                            messageAdapter.notifyDataSetChanged();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            oCm.setSendState(2);
                                            messageList.get(i).setUploading(false);
                                            messageList.get(i).setProgress(oCm.getProgress());
                                            messageList.set(i, oCm);
                                            messageAdapter.notifyDataSetChanged();
                                        } finally {
                                            // Whatever the outcome, the upload slot is freed and
                                            // the next queued task starts.
                                            sendIdle = true;
                                            sendNextQueued();
                                        }
                                        break;
                                    }
                                    // Empty or timeout result: the row is marked failed and the
                                    // queue moves on.
                                    oCm.setSendState(2);
                                    messageList.get(i).setUploading(false);
                                    messageList.get(i).setProgress(oCm.getProgress());
                                    messageList.set(i, oCm);
                                    messageAdapter.notifyDataSetChanged();
                                    sendIdle = true;
                                    sendNextQueued();
                                    break;
                                }
                            }
                        } else if (oCm.isProgressUpdate()) {
                            for (int i = 0; i < messageList.size(); i++) {
                                if (messageList.get(i) == oCm) {
                                    // Progress update for the matching row: the spinner stays on
                                    // and the percentage is copied.
                                    messageList.get(i).setUploading(true);
                                    messageList.get(i).setProgress(oCm.getProgress());
                                    messageAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }
                    break;
                case 444444:
                    if (messageAdapter != null && chatListView != null && messageList != null) {
                        // Refreshes the list and continues the send queue.
                        messageAdapter.notifyDataSetChanged();
                        sendNextQueued();
                    }
                    break;
                case 454334:
                    // Posted by postKeyboardState: "1" toggles the keyboard, anything else hides
                    // it.
                    if ("1".equals((String) msg.obj)) {
                        toggleKeyboard(true);
                    } else {
                        toggleKeyboard(false);
                    }
                    break;
                case 845934:
                    Toast.makeText(getApplicationContext(), "亲，你太快了", Toast.LENGTH_SHORT).show();
                    // Drops the oldest queued recording name.
                    audioNameQueue.poll();
                    break;
                case 999999:
                    if (messageList != null) {
                        // Socket send outcome from MessageSendCallback or sendChatMessage. arg1 1
                        // marks the row sent and 2 marks it failed; both count one more attempt,
                        // and the queue continues either way.
                        int sendResult = msg.arg1;
                        ChatMessage sendmsg = (ChatMessage) msg.obj;
                        if (sendmsg != null) {
                            if (sendResult == 2) {
                                if (!"1".equals(sendmsg.getRetryFlag())) {
                                }
                                for (int i = 0; i < messageList.size(); i++) {
                                    if (messageList.get(i) == sendmsg) {
                                        sendmsg.setSendCount(sendmsg.getSendCount() + 1);
                                        sendmsg.setSendState(2);
                                        messageList.set(i, sendmsg);
                                    }
                                }
                            } else if (sendResult == 1) {
                                for (int i = 0; i < messageList.size(); i++) {
                                    if (messageList.get(i) == sendmsg) {
                                        sendmsg.setSendCount(sendmsg.getSendCount() + 1);
                                        sendmsg.setSendState(1);
                                        messageList.set(i, sendmsg);
                                    }
                                }
                            }
                            messageAdapter.notifyDataSetChanged();
                            sendNextQueued();
                        }
                    }
                    break;
                case 1234567:
                    // Refreshes, scrolls to the end and starts the next queued task; upload
                    // threads post this after changing a row.
                    if (messageAdapter != null && chatListView != null && messageList != null) {
                        showDeviceError(1);
                        sendNextQueued();
                    }
                    break;
                case 2345678: {
                    // Countdown tick from the timer task; obj is the elapsed second, and 4
                    // restores the normal recording view.
                    int num = (Integer) msg.obj;
                    if (num == 4) {
                        recordingLayout.setVisibility(View.VISIBLE);
                        hintText.setVisibility(View.VISIBLE);
                        delLayout.setVisibility(View.GONE);
                        delLayout.setBackgroundResource(0);
                        break;
                    }
                    countdownShowing = true;
                    recordingLayout.setVisibility(View.VISIBLE);
                    delLayout.setVisibility(View.GONE);
                    delLayout.setBackgroundResource(R.drawable.voice_rcd_hint_bg);
                    cancelHintImage.setVisibility(View.GONE);
                    // At 55 seconds the volume polling stops and the meter is frozen at its lowest
                    // image while the hint counts down.
                    if (num == countdown55) {
                        handler.removeCallbacks(voiceRateTimer);
                        volumeImage.setImageResource(R.drawable.amp1);
                        hintText.setText(getString(R.string.last_audio_fifth));
                    } else if (num == countdown56) {
                        hintText.setText(getString(R.string.last_audio_fourth));
                    } else if (num == countdown57) {
                        hintText.setText(getString(R.string.last_audio_thirth));
                    } else if (num == countdown58) {
                        hintText.setText(getString(R.string.last_audio_sencond));
                    } else if (num == countdown59) {
                        hintText.setText(getString(R.string.last_audio_first));
                    } else if (num == countdown60) {
                        // At 60 seconds the clip is stopped and sent as 60 seconds. audioRecording
                        // stays true, so no new press starts until ACTION_UP calls resetRecording.
                        // The longAudio flag set by the timer stops that ACTION_UP from sending a
                        // second copy.
                        recordingLayout.setVisibility(View.GONE);
                        hintText.setVisibility(View.GONE);
                        delLayout.setVisibility(View.GONE);
                        stopRecording();
                        String fileStr = audioNameQueue.poll();
                        audioTooLong = true;
                        addRecordedVoice("60", fileStr);
                        audioFinished = true;
                        audioRecording = true;
                        if (recordTimer != null) {
                            recordTimer.cancel();
                        }
                        if (recordTimerTask != null) {
                            recordTimerTask = null;
                        }
                        showDeviceError(13);
                        audioButton.setText("按住说话");
                    }
                    break;
                }
                case 9876543:
                    try {
                        // Delayed status result. 7, 8 and 9 go through handleStatusCode (8 also
                        // marks the friend-list entry state 3), and the screen is dropped from
                        // activityStack. 13 marks the entry state 6 and opens the block-member
                        // screen. Every path ends in finish(), including codes that match no
                        // branch.
                        int statusCode = msg.arg1;
                        if (7 != statusCode && 8 != statusCode && 9 != statusCode) {
                            if (13 == statusCode) {
                                if (app.getChatFriendList() != null) {
                                    app.getChatFriendList().updateState(currentUid, 6);
                                }
                                openBlackMember(otherNickname, "1".equals(otherIsSincere), otherAge, otherEducation, otherPlace + "  |  职业:" + otherVocation, otherFaceUrl, currentUid, newComments, leftMessageNew, otherStatus == 1, true, 4, otherHeight, otherSex);
                            }
                        } else {
                            if (statusCode == 8) {
                                if (app.getChatFriendList() != null) {
                                    app.getChatFriendList().updateState(currentUid, 3);
                                }
                                handleStatusCode(statusCode, R.string.comment_black);
                            } else {
                                handleStatusCode(statusCode, 0);
                            }
                            BaseActivity.activityStack.remove(ChatActivity.this);
                        }
                        finish();
                    } catch (Exception e) {
                    }
                    break;
                case 123456789:
                    messageAdapter.notifyDataSetChanged();
                    break;
                case 145443789:
                    // Chain step of the voice download queue: it pops and fetches the next voice,
                    // then tries the next queued send.
                    processVoiceQueue("receive");
                    sendNextQueued();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Set from the "isFromOtherPhoto" extra; when true, the back key does not clear the app's
     * my-uid value.
     */
    private boolean fromOtherPhoto = false;
    /**
     * True while the camera or gallery picker is open; onPause then skips flagging a new message,
     * and onResume clears the flag.
     */
    public boolean photoPicking = false;
    /**
     * Raised by the timer task when the microphone seems silent; ACTION_UP then returns without
     * sending.
     */
    boolean permission = false;
    /**
     * Result of the last updateAmplitude poll. It is false after a negative volume reading, and
     * ACTION_UP sends only when it is true.
     */
    boolean canRecord = true;

    // Polls the recorder volume every 300 ms while recording.
    private Runnable voiceRateTimer = new Runnable() {
        @Override
        public void run() {
            double dVoice = VoiceRecorder.currentVolume;
            canRecord = updateAmplitude(dVoice);
            handler.postDelayed(voiceRateTimer, 300);
        }
    };

    private int lastAmplitude = 0;
    /**
     * Every amplitude polled since the current press. The timer task sums it to detect a silent
     * microphone, and startVoiceRecording clears it.
     */
    ArrayList<Integer> amplitudeList = new ArrayList<Integer>();

    /**
     * Despite its name, this deletes the stored draft for the (own uid, other uid) pair on a pool
     * thread. It does nothing when either uid is empty.
     */
    private void saveDraft() {
        try {
            if (!TextUtils.isEmpty(currentUid) && !TextUtils.isEmpty(app.getUid())) {
                app.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        DraftDao dao = new DraftDao(getApplicationContext());
                        ChatDraft draft = new ChatDraft();
                        draft.setMyUid(app.getUid());
                        draft.setOtherUid(currentUid);
                        dao.deleteChatDraft(draft);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openRegisterThird() {
        Intent i = new Intent(this, RegisterThird.class);
        startActivity(i);
    }

    private void openLogin() {
        Intent i = new Intent(this, LoginActivity.class);
        i.putExtra("type", "1");
        startActivity(i);
    }

    /**
     * Called when a popped voice row has no media URL; it moves on to the next entry on the stack.
     */
    private void handleNoStartContent() {
        processVoiceQueue("no start content");
    }

    /**
     * Must run after onCreate has set currentUid and created messageList, because the adapter and
     * the first history request below use them.
     */
    @SuppressLint("NewApi")
    private void initViews() {
        headLayout = (RelativeLayout) findViewById(R.id.chat_head);
        emotionPanel = findViewById(R.id.rlemo);
        loadingBar = (ProgressBar) findViewById(R.id.progress);
        chatButtonLayout = (LinearLayout) findViewById(R.id.chat_button);
        nicknameView = (TextView) findViewById(R.id.nickname_temps);

        secondLineView = (TextView) findViewById(R.id.card_second_line);
        secondLineView.setVisibility(View.GONE);
        worksView = (TextView) findViewById(R.id.works_temps);
        worksView.setVisibility(View.GONE);

        authorView = (TextView) findViewById(R.id.author_temps);

        qtrzView = (TextView) findViewById(R.id.qtrz);
        qtrzView.setOnClickListener(this);
        sayHelloView = (TextView) findViewById(R.id.sayhello);
        sayHelloView.setText(getString(R.string.qtrz_kjy));
        sayHelloView.setBackgroundResource(R.drawable.kjy_card_selecter);
        sayHelloView.setTextColor(getResources().getColor(R.color.kjy_color));
        sayHelloView.setOnClickListener(this);
        lookPhotoView = (TextView) findViewById(R.id.look_photo);
        lookPhotoView.setVisibility(View.VISIBLE);
        lookPhotoView.setText(getString(R.string.xiang_chat_hint));
        lookPhotoView.setBackgroundResource(R.drawable.kjy_card_selecter);
        lookPhotoView.setTextColor(getResources().getColor(R.color.kjy_color));
        lookPhotoView.setOnClickListener(this);

        photosButton = (Button) findViewById(R.id.base_photos);
        photosButton.setVisibility(View.GONE);
        photosButton.setBackgroundResource(R.drawable.photo_album_button);

        chatListView = (ListView) findViewById(R.id.chat_listview);

        if (Build.VERSION.SDK_INT > 9) {
            chatListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        heightView = (TextView) findViewById(R.id.new_height_tv);
        emotionButton = (ImageView) findViewById(R.id.chat_emotion);
        messageInput = (EditText) findViewById(R.id.chat_msg);
        sendButton = (Button) findViewById(R.id.chat_send);
        emotionGrid = (GridView) findViewById(R.id.grid_view_emou);
        // closeActivity only binds flowerImage, which playFlowerAnimation needs.
        closeActivity();

        messageInput.setOnClickListener(this);

        photosButton.setOnClickListener(this);
        emotionButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        layoutFirst = (RelativeLayout) findViewById(R.id.relative_first);
        layoutSecond = (RelativeLayout) findViewById(R.id.relative_sencode);
        layoutThird = (RelativeLayout) findViewById(R.id.relative_third);
        layoutFourth = (RelativeLayout) findViewById(R.id.relative_four);

        sendCodeView = (TextView) findViewById(R.id.sendcode_base_image_view_new);
        thirdImageView = (TextView) findViewById(R.id.third_base_image_view_new);
        authorBadge = (ImageView) findViewById(R.id.renzheng_card);

        RelativeLayout layoutFirth = (RelativeLayout) findViewById(R.id.relative_firth);
        firthImageView = (TextView) findViewById(R.id.firth_base_image_view_new);
        layoutFirth.setOnClickListener(this);

        popupButton = (ImageView) findViewById(R.id.iv_popup);
        moreButton = (ImageView) findViewById(R.id.more_view);
        audioButton = (TextView) findViewById(R.id.start_audio_chat_msg);
        toolGrid = (GridView) findViewById(R.id.grid_view_max);
        recordPopupLayout = (LinearLayout) findViewById(R.id.rc_chat_popup);
        volumeImage = (ImageView) findViewById(R.id.volume);

        popupButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        audioButton.setOnClickListener(this);
        toolItems = new ArrayList<ChatToolItem>();
        // The order of these four items is the index the tool grid listener below dispatches on: 0
        // emoji, 1 photo, 2 certification photo, 3 block/report.
        for (int i = 0; i < 4; i++) {
            ChatToolItem chatToolItem = new ChatToolItem();
            if (i == 0) {
                chatToolItem.setIcon(getResources().getDrawable(R.drawable.chat_button_emoj));
                chatToolItem.setName("表情");
            } else if (i == 1) {
                chatToolItem.setIcon(getResources().getDrawable(R.drawable.chat_button_photo));
                chatToolItem.setName("照片");
            } else if (i == 2) {
                chatToolItem.setIcon(getResources().getDrawable(R.drawable.chat_button_jhmp));
                chatToolItem.setName("发送认证照");
            } else {
                chatToolItem.setIcon(getResources().getDrawable(R.drawable.chat_black_button));
                chatToolItem.setName("拉黑／举报");
            }
            toolItems.add(chatToolItem);
        }

        toolAdapter = new PlateListAdapter(getApplicationContext(), toolItems);

        toolGrid.setAdapter(toolAdapter);
        layoutFirst.setOnClickListener(this);
        layoutSecond.setOnClickListener(this);
        layoutThird.setOnClickListener(this);
        layoutFourth.setOnClickListener(this);
        cardTitleLayout = (RelativeLayout) findViewById(R.id.card_bg_title);
        cardTitleLayout.setOnClickListener(this);
        new Random().nextInt(ServerConfig.RANDOM_BOUND);

        cancelHintImage = (TextView) findViewById(R.id.sc_img1);
        delLayout = (LinearLayout) findViewById(R.id.del_re);
        recordingHintLayout = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
        loadingHintLayout = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
        tooShortHintLayout = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
        recordingLayout = (LinearLayout) findViewById(R.id.recod_ing_ll);
        hintText = (TextView) findViewById(R.id.img1);

        // Needs messageInput bound, because the pool task compares the stored draft with the text
        // already typed.
        restoreDraft(app.getUid(), currentUid);

        // Returns false so the EditText still handles the touch itself after the keyboard is
        // forced up and the tool grid is hidden.
        messageInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                messageInput.setCursorVisible(true);             // 再次点击显示光标
                inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED); // 显示输入法
                if (toolGrid != null && toolGrid.getVisibility() == View.VISIBLE) {
                    toolGrid.setVisibility(View.GONE);
                }
                return false;
            }
        });

        emotionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private String emouText;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignored until the profile is loaded. The clicked position indexes
                // EmojiHelper.TEXTS and IMAGES, which share the order used to build emotionItems
                // below.
                if (profileLoaded) {
                    emouText = EmojiHelper.TEXTS[position];
                    SpannableString spannable = EmojiHelper.getEmojiSpannable(ChatActivity.this,
                            position, EmojiHelper.IMAGES,
                            EmojiHelper.TEXTS);
                    int selection = messageInput.getSelectionStart();
                    messageInput.getText().insert(selection, spannable);
                }
            }
        });
        toolGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                if (index == 0) {
                    toolGrid.setVisibility(View.GONE);
                    emotionPanel.setVisibility(View.VISIBLE);
                    emotionGrid.setVisibility(View.VISIBLE);
                } else if (index == 1) {
                    showPhotoPicker();
                } else if (index == 2) {
                    // A user whose app.getSincere() is not "1" gets the author dialog instead;
                    // otherwise a confirmation is shown before sendCertPhoto queues the photo.
                    if (!"1".equals(app.getSincere())) {
                        showAuthorDialog();
                    } else {
                        blackDialog = new AlertDialog.Builder(ChatActivity.this).setTitle(R.string.no_card_title).setMessage(R.string.your_send_image).setPositiveButton(R.string.trues, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendCertPhoto(currentUid);
                            }
                        }).setNegativeButton(R.string.falses, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                    }
                } else {
                    openBlackList();
                }
            }
        });

        // setOnClickListener above made the button clickable, and this makes it non-clickable
        // again; recording is driven by AudioTouchListener.
        audioButton.setClickable(false);
        audioButton.setOnTouchListener(new AudioTouchListener());

        final View refView = findViewById(R.id.reference_view);
        refView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The first pass stores the baseline. On later passes, a view at or below it shows
                // the bottom button row; a higher view hides the row and scrolls to the last
                // message.
                if (firstLayoutPass) {
                    int[] location = new int[2];
                    refView.getLocationOnScreen(location);
                    referenceTop = location[1];
                    firstLayoutPass = false;
                } else {
                    int[] location = new int[2];
                    refView.getLocationOnScreen(location);
                    // The reference view moves up when the soft keyboard opens.
                    if (location[1] >= referenceTop) {
                        chatButtonLayout.setVisibility(View.VISIBLE);
                    } else {
                        chatButtonLayout.setVisibility(View.GONE);
                        showDeviceError(5);
                    }
                }
            }
        });

        hideHead();

        // The adapter gets the same list, handler, avatar map and voice stack objects, so changes
        // made here show after notifyDataSetChanged.
        messageAdapter = new ChatMessageAdapter(this, messageList, handler, currentUid, userNames, voiceStack, photoPicking);
        chatListView.setAdapter(messageAdapter);

        appContext2 = getApplicationContext();
        pageNo = 1;
        requesting = false;

        // requesting was cleared just above, so entering the screen always requests page 1 with
        // lastid "0".
        if (!requesting) {
            lastMsgId = "0";
            loadMessages(true, currentUid, pageNo, true, lastMsgId);
        }

        // 获取InputMethodManager，隐藏软键盘
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The window opens with the keyboard hidden; touching the input opens it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        emotionItems = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < EmojiHelper.IMAGES.length; i++) {
            emotionItem = new HashMap<String, Object>();
            emotionItem.put("image", EmojiHelper.IMAGES[i]);
            emotionItems.add(emotionItem);
        }
        emotionIds = new HashMap();
        // Keyed by the image resource, not by the grid position.
        for (int i = 0; i < EmojiHelper.IMAGES.length; i++) {
            emotionIds.put(EmojiHelper.IMAGES[i], EmojiHelper.CODES[i]);
        }

        SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(),
                emotionItems,
                R.layout.menuitem_emotion,
                new String[]{"image"},
                new int[]{R.id.menuImage});
        // 配置适配器
        emotionGrid.setAdapter(adapter);

        chatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Row 0 being visible sets listAtTop to 0, which the check for a stopped scroll
                // below reads.
                if (firstVisibleItem == 0) {
                    listAtTop = 0;
                } else {
                    listAtTop = 1;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        // Dragging sets the adapter's loadedImageCount to 6; handleMessageUpdate
                        // sets it to 0 when a new image arrives.
                        messageAdapter.loadedImageCount = 6;
                        break;
                    default:
                        break;
                }

                // Loads an older page when scrolling stops at the top with a network, at most once
                // per 1000 ms. It never loads while another load is running or after history has
                // ended. Example: stops at 5000 ms and 5400 ms give one request, since the second
                // falls inside the window. An empty list restarts at page 1 with lastid "0";
                // otherwise a placeholder row is added and page pageNo + 1 is requested after
                // lastMsgId.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && listAtTop == 0) {
                    if (!RegionHelper.isNetworkConnected(getApplicationContext())) {
                        Toast.makeText(getApplicationContext(), getText(R.string.net_val), Toast.LENGTH_SHORT).show();
                    } else {
                        long now = System.currentTimeMillis();
                        if (now - lastLoadTime >= 1000 && !loadingMore) {
                            lastLoadTime = now;
                            if (pendingMessages != null) {
                                pendingMessages.clear();
                            }
                            loadingMore = true;
                            if (messageList.size() == 0) {
                                if (!requesting && !noMoreHistory) {
                                    pageNo = 0;
                                    loadMessages(false, currentUid, ++pageNo, true, "0");
                                }
                            } else if (!requesting && !noMoreHistory) {
                                addLoadingItem();
                                if (needReload) {
                                    needReload = false;
                                    pageNo = 0;
                                    loadMessages(false, currentUid, ++pageNo, true, lastMsgId);
                                } else {
                                    loadMessages(false, currentUid, ++pageNo, true, lastMsgId);
                                }
                            }
                        }
                    }
                }
            }
        });

        chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Tapping a row only hides the keyboard, which is all openAuthorPage does.
                openAuthorPage();
            }
        });

        app.setNewMessage(false);

        // topTabLayout is hidden again on every onResume.
        topTabLayout = (RelativeLayout) findViewById(R.id.tab_top_relative);
    }

    /**
     * Clears the recording flags and releases the screen wake lock taken on press, so the next
     * press can start.
     */
    private void resetRecording() {
        try {
            audioFinished = false;
            audioRecording = false;
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the block/report screen with request code 200. When it returns result 201,
     * onActivityResult asks for confirmation and calls submitSexInfo.
     */
    private void openBlackList() {
        Intent intent1 = new Intent(this, FirstBlackUtils.class);
        intent1.putExtra("malili", currentUid);
        startActivityForResult(intent1, 200);
    }

    /**
     * 认证作者
     */
    private void showAuthorDialog() {
        final FlowerDialog dialog = new FlowerDialog(this, R.style.flowerdialog);
        dialog.show();

        Button dialog_button_ok = (Button) dialog.findViewById(R.id.dialog_button_ok);
        ((Button) dialog.findViewById(R.id.dialog_button_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog_button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(appContext2, GetAuthorActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ChatActivity.this.startActivity(intent);
                dialog.dismiss();
            }
        });
    }

    /**
     * 从相机和相册获取图片
     */
    private void showPhotoPicker() {
        // Needs external storage, and a dialog already showing is not opened twice. Camera output
        // goes to CHAT_FILE_DIR/<uid>/<millis>.jpg under request 1. The gallery uses request 2 and
        // leaves cameraFileName empty, because onActivityResult names the copy itself.
        if (!Environment.getExternalStorageDirectory().exists()) {
            Toast.makeText(this, "请插入SD卡", Toast.LENGTH_SHORT).show();
        } else if (photoDialog == null || !photoDialog.isShowing()) {
            photoDialog = new PhotoChooseDialog(this, R.style.Bottom_Dialog, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.photo_utis: {
                            //照相
                            photoDialog.dismiss();
                            cancelRecordTimer();
                            photoPicking = true;
                            cameraFileName = "";
                            String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                            cameraFileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
                            // The camera starts only when storage is mounted; otherwise the toast
                            // below is shown and the name chosen above goes unused.
                            if (isExternalStorageMounted()) {
                                // 启动系统相机
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(absolutePath + File.separator + ServerConfig.CHAT_FILE_DIR + currentUid + File.separator + cameraFileName)));
                                startActivityForResult(intent, 1);
                                break;
                            }
                            Toast.makeText(getApplicationContext(), getText(R.string.sd_noexist).toString(), Toast.LENGTH_SHORT).show();
                            break;
                        }
                        case R.id.camer_utils: {
                            //从相册选择
                            photoDialog.dismiss();
                            photoPicking = true;
                            cameraFileName = "";
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                            startActivityForResult(intent, 2);
                            break;
                        }
                        case R.id.cancel_utils:
                            photoDialog.dismiss();
                            photoPicking = false;
                            break;
                        default:
                            break;
                    }
                }
            });
            photoDialog.show();
        }
    }

    /**
     * 初始化音频录制相关类
     */
    private void initRecordTimer() {
        // Builds a fresh Timer and task for one press; scheduleRecordTimer then runs the task
        // every second, starting 1 s after the press. Each run first checks for a silent
        // microphone, then posts the last-seconds countdown.
        longAudio = false;
        recordTimer = new Timer();
        recordTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (lastAmplitude == 0) {
                    // A silent microphone means recording permission is missing.
                    try {
                        ArrayList<Integer> cVoice = amplitudeList;
                        Logger.info("tag", "cVoice" + cVoice.toString());
                        // No samples yet means the 300 ms poll has not run; this run returns early
                        // and skips the elapsed-time check until the next second.
                        if (cVoice.size() == 0) {
                            return;
                        }
                        StringBuffer stringBuffer = new StringBuffer();
                        int total = 0;
                        for (int i = 0; i < cVoice.size(); i++) {
                            if (cVoice.get(i) > 0) {
                                total = cVoice.get(i) + total;
                                stringBuffer.append(cVoice.get(i)).append(" ");
                            }
                        }
                        // Silence test, applied only after more than 6 samples: the positive
                        // samples must add up to more than half the sample count, rounded down.
                        // Example: 8 samples summing to 3 give 3 <= 4, so the press is flagged as
                        // lacking permission and 112 is posted. For 9 samples the limit is (9 - 1)
                        // / 2 = 4.
                        if (cVoice.size() > 6) {
                            if (cVoice.size() % 2 == 0) {
                                if (total <= cVoice.size() / 2) {
                                    permission = true;
                                    cancelRecordTimer();
                                    sendAudioResult = false;
                                    handler.removeMessages(112);
                                    handler.sendEmptyMessage(112);
                                    audioRecording = false;
                                    return;
                                }
                            } else if (total <= (cVoice.size() - 1) / 2) {
                                permission = true;
                                cancelRecordTimer();
                                sendAudioResult = false;
                                handler.removeMessages(112);
                                handler.sendEmptyMessage(112);
                                audioRecording = false;
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.e("tag", "recorder error");
                }

                recordEndTime = System.currentTimeMillis();
                // Whole seconds since the press, truncated: 54.9 s counts as 54.
                elapsedSeconds = (int) ((recordEndTime - recordStartTime) / 1000);
                Logger.info("tag", "isAudioOver" + audioRecording);
                Logger.info("tag", "longAudio" + longAudio);
                // Stops ticking once the press has ended or the 60-second mark has already been
                // handled.
                if (!audioRecording) {
                    cancelRecordTimer();
                } else if (longAudio) {
                    longAudio = true;
                    cancelRecordTimer();
                } else if (elapsedSeconds >= 1) {
                    // 最后五秒倒计时
                    if (elapsedSeconds == countdown55) {
                        if (!longAudio) {
                            handler.removeMessages(2345678);
                            Message m = new Message();
                            m.what = 2345678;
                            m.obj = 55;
                            handler.sendMessage(m);
                        }
                    } else if (elapsedSeconds == countdown56) {
                        if (!longAudio) {
                            handler.removeMessages(2345678);
                            Message m = new Message();
                            m.what = 2345678;
                            m.obj = 56;
                            handler.sendMessage(m);
                        }
                    } else if (elapsedSeconds == countdown57) {
                        if (!longAudio) {
                            handler.removeMessages(2345678);
                            Message m = new Message();
                            m.what = 2345678;
                            m.obj = 57;
                            handler.sendMessage(m);
                        }
                    } else if (elapsedSeconds == countdown58) {
                        if (!longAudio) {
                            handler.removeMessages(2345678);
                            Message m = new Message();
                            m.what = 2345678;
                            m.obj = 58;
                            handler.sendMessage(m);
                        }
                    } else if (elapsedSeconds == countdown59) {
                        if (!longAudio) {
                            handler.removeMessages(2345678);
                            Message m = new Message();
                            m.what = 2345678;
                            m.obj = 59;
                            handler.sendMessage(m);
                        }
                    } else if (elapsedSeconds == countdown60 && !longAudio) {
                        longAudio = true;
                        handler.removeMessages(2345678);
                        Message m = new Message();
                        m.what = 2345678;
                        m.obj = 60;
                        handler.sendMessage(m);
                        cancelRecordTimer();
                    }
                }
            }
        };
    }

    /**
     * 显示输入语音时要开启麦克风的提示
     */
    private void showRecordError() {
        try {
            // The countdown is cancelled and the recording state reset before the dialog appears,
            // so no timer tick runs while it is up.
            if (alertDialog == null || !alertDialog.isShowing()) {
                Logger.warn("wzzn", "recodererror");
                if (recordTimer != null) {
                    recordTimer.cancel();
                }
                resetRecording();
                alertDialog = new AlertDialog.Builder(this).setTitle(getText(R.string.ti_shi)).setCancelable(false).setMessage("麦克风没有声音，请在手机应用授权管理中打开单身在线的录音权限").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        alertDialog.dismiss();
                    }
                }).create();
                alertDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * recordTimerTask must be a fresh task from initRecordTimer; java.util.Timer refuses to
     * schedule a task twice or to schedule on a cancelled timer.
     */
    private void scheduleRecordTimer() {
        recordTimer.schedule(recordTimerTask, 1000, 1000);
    }

    /**
     * 停止录音
     */
    private void stopRecording() {
        // Ends capture in the recorder thread, stops the 300 ms volume poll and resets the meter
        // image; the caller decides what happens to the file.
        voiceRecorder.setRecording(false);
        handler.removeCallbacks(voiceRateTimer);
        volumeImage.setImageResource(R.drawable.amp1);
    }

    /**
     * 取消定时器
     */
    private void cancelRecordTimer() {
        // timer.cancel() already stops the task; nulling both references lets initRecordTimer
        // build new ones.
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        if (recordTimerTask != null) {
            recordTimerTask = null;
            recordTimerTask = null;
        }
    }

    /**
     * 移除“正在加载”
     */
    private synchronized void resetLoadingItem() {
        // Turns every "3" placeholder into a blank "4" row instead of removing it, so the row
        // count does not change. It then clears headerMessage and loadingMore. Nothing happens
        // when pendingMessages is null.
        if (pendingMessages != null) {
            pendingMessages.clear();
            ChatMessage cm = new ChatMessage();
            cm.setSenderType("4");
            cm.setMsgId("");
            cm.setUid(app.getUid());
            cm.setChatterId("");
            cm.setChatter("");
            cm.setContent("");
            cm.setChannel("");
            cm.setType("0");
            cm.setTime("");
            pendingMessages.add(cm);
            for (int i = 0; i < messageList.size(); i++) {
                if ("3".equals(messageList.get(i).getSenderType())) {
                    messageList.set(i, cm);
                }
            }
            headerMessage = null;
            messageAdapter.notifyDataSetChanged();
            loadingMore = false;
        }
    }

    /**
     * 添加“正在加载”布局
     */
    private synchronized void addLoadingItem() {
        // Callers clear pendingMessages first, so only this placeholder is inserted at index 0 and
        // remembered in headerMessage.
        ChatMessage cm = new ChatMessage();
        cm.setSenderType("3");
        cm.setMsgId("");
        cm.setUid(app.getUid());
        cm.setChatterId("");
        cm.setChatter("");
        cm.setContent("");
        cm.setChannel("");
        cm.setType("0");
        cm.setTime("");
        pendingMessages.add(cm);
        messageList.addAll(0, pendingMessages);
        headerMessage = messageList.get(0);
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * Takes at most one task per call from the shared BaseActivity.pendingTasks queue, on a pool
     * thread, and dispatches on sendKind. "1" is a voice upload, "2" a photo upload, "3" text, "6"
     * the "FLOWERS||" text and "12" a certification request. The completion handlers (999999,
     * 1234567, 342678, 444444, 145443789) call it again, which drains the queue one task at a
     * time.
     */
    private void sendNextQueued() {
        app.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                if (BaseActivity.pendingTasks.size() > 0) {
                    ChatMessage oCMValue = BaseActivity.pendingTasks.poll();
                    if ("1".equals(oCMValue.getSendKind())) {
                        sendIdle = false;
                        // An upload task missing any of its fields is dropped and the slot freed.
                        if (!TextUtils.isEmpty(oCMValue.getTimes()) && !TextUtils.isEmpty(oCMValue.getTargetUid()) && oCMValue != null && !TextUtils.isEmpty(oCMValue.getFileName())) {
                            uploadVoice(oCMValue.getTimes(), oCMValue.getTargetUid(), oCMValue, oCMValue.getFileName());
                        } else {
                            sendIdle = true;
                        }
                    } else if ("2".equals(oCMValue.getSendKind())) {
                        sendIdle = false;
                        if (!TextUtils.isEmpty(oCMValue.getFilePath()) && !TextUtils.isEmpty(oCMValue.getTargetUid()) && oCMValue != null && !TextUtils.isEmpty(oCMValue.getFileName())) {
                            uploadFileMessage(oCMValue.getFilePath(), oCMValue.getTargetUid(), oCMValue, oCMValue.getFileName());
                        } else {
                            sendIdle = true;
                        }
                    } else if ("3".equals(oCMValue.getSendKind())) {
                        String content = oCMValue.getContent().trim();
                        // URLEncoder encodes spaces as "+"; they are switched to "%20" before the
                        // socket send.
                        sendChatMessage(URLEncoder.encode(content).replace("+", "%20"), oCMValue);
                    } else if ("6".equals(oCMValue.getSendKind())) {
                        sendChatMessage("FLOWERS||", oCMValue);
                    } else if ("12".equals(oCMValue.getSendKind())) {
                        sendTypedRequest(currentUid, "1", oCMValue);
                    } else {
                        sendIdle = true;
                    }
                } else {
                    sendIdle = true;
                }
            }
        });
    }

    /**
     * On confirm, the failed row moves to the end with state 0 and a new timestamp, and photo
     * ("6") and voice ("7") rows show their upload progress again. Text and flower rows send at
     * once; uploads start only if no other upload is running.
     */
    private void retryMessage(final ChatMessage cm) {
        try {
            AlertDialog.Builder prompt = new AlertDialog.Builder(this);
            prompt.setTitle("重新发送");
            prompt.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    messageList.remove(cm);
                    ChatMessage cmRetry = cm;
                    cmRetry.setSendState(0);
                    cmRetry.setCreateTime(System.currentTimeMillis());
                    if ("1".equals(cmRetry.getSenderType()) && "6".equals(cmRetry.getType())) {
                        cm.setUploading(true);
                        cm.setProgress(0);
                    }
                    if ("1".equals(cmRetry.getSenderType()) && "7".equals(cmRetry.getType())) {
                        cm.setUploading(true);
                    }
                    messageList.add(cmRetry);
                    BaseActivity.pendingTasks.offer(cm);
                    showDeviceError(4);
                    if ("3".equals(cm.getSendKind()) || "6".equals(cm.getSendKind())) {
                        sendNextQueued();
                    } else if (sendIdle) {
                        sendNextQueued();
                    }
                }
            });
            prompt.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });
            prompt.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 语音文件已缓存，继续处理下一条待下载的语音
     *
     * @param added 是否把文件路径写入消息
     * @param path  语音文件
     */
    private void onVoiceCached(ChatMessage cMsg, File path, boolean added) {
        // added=true points the row at the cached file. Then this pops the next stack entry
        // directly and also posts 145443789, which pops one more.
        if (added) {
            cMsg.setMediaUrl(path.toString());
        }
        processVoiceQueue("cache");
        handler.removeMessages(145443789);
        handler.sendEmptyMessage(145443789);
    }

    /**
     * 将输入流拷贝为输出流
     */
    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        // Copies in 1 KB chunks and closes both streams, so callers must not use them afterwards.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        out.close();
    }

    /**
     * 语音文件本地缓存
     *
     * @param urlPath  下载路径
     * @param filename 下载文件名
     */
    private synchronized void downloadVoice(final String urlPath, final String filename, final ChatMessage cMsgs) {
        // Runs on its own thread. The local name keeps the file name when its extension contains
        // "spx" and drops the extension otherwise: "v12.spx" stays "v12.spx", while "v12.amr"
        // becomes "v12". A zero-length leftover is deleted first, and connect and read each time
        // out after 10 s.
        new Thread(new Runnable() {
            private HttpURLConnection urlConnection;
            private FileOutputStream fos;
            private InputStream is;
            private boolean failed;

            @Override
            public void run() {
                try {
                    boolean isIm = filename.substring(filename.lastIndexOf(".") + 1, filename.length()).contains("spx");
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ServerConfig.CHAT_FILE_DIR + currentUid + File.separator + (isIm ? filename : filename.substring(0, filename.lastIndexOf("."))));
                    if (file.exists() && file.length() == 0) {
                        file.delete();
                    }

                    urlConnection = (HttpURLConnection) (new URL(urlPath)).openConnection();
                    urlConnection.setDoInput(true);
                    urlConnection.setConnectTimeout(10000);
                    urlConnection.setReadTimeout(10000);
                    urlConnection.connect();

                    fos = new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ServerConfig.CHAT_FILE_DIR + currentUid + File.separator + (isIm ? filename : filename.substring(0, filename.lastIndexOf("."))));
                    // The output file is opened before the status check, so a non-200 reply leaves
                    // an empty file; processVoiceQueue and the next download attempt delete such
                    // empty files.
                    if (urlConnection.getResponseCode() == 200) {
                        byte[] bytes = new byte[1024];
                        int read;
                        is = urlConnection.getInputStream();
                        while ((read = urlConnection.getInputStream().read(bytes)) != -1) {
                            fos.write(bytes, 0, read);
                        }

                        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ServerConfig.CHAT_FILE_DIR + currentUid + File.separator + (isIm ? filename : filename.substring(0, filename.lastIndexOf(".")));
                        Logger.debug("======tag path========", path);

                        // Only a .spx URL switches the row's media URL to the local file.
                        if (urlPath.contains(".spx")) {
                            cMsgs.setMediaUrl(path);
                        }

                        for (int i = 0; i < messageList.size(); i++) {
                            if (messageList.get(i) == cMsgs) {
                                messageList.set(i, cMsgs);
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failed download goes back on the voice stack for another attempt.
                    e.printStackTrace();
                    failed = true;
                    if (voiceStack != null) {
                        voiceStack.push(cMsgs);
                    }
                    e.printStackTrace();
                } finally {
                    try {
                        Logger.debug("Tag", "======downingAudio=========" + cMsgs.isDownloadingAudio());

                        // A row flagged as downloading is refreshed and scrolled to. Otherwise,
                        // unless the download failed, the chain moves on to the next queued voice.
                        if (cMsgs.isDownloadingAudio()) {
                            handler.removeMessages(1234567);
                            handler.sendEmptyMessage(1234567);
                        } else if (!failed) {
                            handler.removeMessages(145443789);
                            handler.sendEmptyMessage(145443789);
                        }

                        urlConnection.disconnect();

                        if (is != null) {
                            is.close();
                            is = null;
                        }

                        if (fos != null) {
                            fos.close();
                            is = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    //上传语音
    private synchronized void uploadVoice(final String times, final String uid, final ChatMessage oCmValue, final String suffix) {
        // Runs on the thread pool and waits one second before building the request. The signature
        // is made from the sorted "times", "uid" and "atime" parameters before "sign" is added, so
        // "sign" does not cover itself.
        app.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    String suff = suffix;
                    final String AUDIO_PREX = ".spx";
                    Map<String, String> params = new HashMap<>();
                    params.put("times", times);
                    params.put("uid", uid);
                    params.put("atime", String.valueOf(System.currentTimeMillis()));
                    String md5Url = GetEncryptionKey.getCustomKey(1);
                    String api_code = CryptoUtil.sortParams(params);
                    String key = CryptoUtil.signParams(md5Url, api_code);
                    params.put("sign", key);
                    Map<String, Uri> files = new HashMap<>();

                    // The recording is read from CHAT_FILE_DIR/<currentUid>/<suffix>.spx, the name
                    // chosen at press time.
                    File source = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ServerConfig.CHAT_FILE_DIR + currentUid + File.separator + suff + AUDIO_PREX);

                    files.put("path", Uri.fromFile(source));
                    String result;
                    HttpURLConnection conn = null;
                    DataOutputStream outStream = null;
                    InputStream fileIn = null;
                    try {
                        String session = getSharedPreferences("userinformation", Context.MODE_APPEND).getString("sessionid", "");

                        // A random UUID boundary separates the parts. Each text field is written
                        // as "--<boundary>", its headers, a blank line and the value; then comes
                        // the file part, and "--<boundary>--" closes the body.
                        String BOUNDARY = UUID.randomUUID().toString(); // 边界标识   随机生成
                        String PREFIX = "--", LINE_END = "\r\n";
                        String CONTENT_TYPE = "multipart/form-data"; // 内容类型
                        String CHARSET = "UTF-8";
                        // This system property switches off HTTP keep-alive for every
                        // HttpURLConnection in the process, not just this request.
                        System.setProperty("http.keepAlive", "false");
                        conn = (HttpURLConnection) new URL(ServerConfig.UPLOAD_URL).openConnection();
                        conn.setConnectTimeout(40 * 1000);
                        conn.setReadTimeout(40 * 1000);
                        conn.setDoInput(true); // 允许输入流
                        conn.setDoOutput(true); // 允许输出流
                        conn.setUseCaches(false); // 不允许使用缓存
                        conn.setRequestMethod("POST"); // 请求方式
                        String uuid = PrefsManager.open("userinformation").getString("uuid", "");
                        // DEVICE and MARKET headers are sent only when the stored values are
                        // non-empty; the session id from prefs goes in as the Cookie.
                        if (!TextUtils.isEmpty(uuid)) {
                            conn.setRequestProperty("DEVICE", uuid);
                        }
                        String market = PrefsManager.open("userinformation").getString("channle", "");
                        if (!TextUtils.isEmpty(market)) {
                            conn.setRequestProperty("MARKET", market);
                        }

                        conn.setRequestProperty(SessionJsonRequest.isNewHeader, "1");
                        conn.setRequestProperty("Connection", "Close");
                        conn.setRequestProperty("Cookie", session);
                        conn.setRequestProperty("Charsert", "UTF-8");
                        conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);

                        StringBuilder sb = new StringBuilder();
                        for (Map.Entry<String, String> entry : params.entrySet()) {
                            sb.append(PREFIX);
                            sb.append(BOUNDARY);
                            sb.append(LINE_END);
                            sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                            sb.append("Content-Type: text/plain; charset=" + CHARSET + LINE_END);
                            sb.append("Content-Transfer-Encoding: 8bit" + LINE_END);
                            sb.append(LINE_END);
                            sb.append(entry.getValue());
                            sb.append(LINE_END);
                        }

                        outStream = new DataOutputStream(conn.getOutputStream());
                        outStream.write(sb.toString().getBytes());

                        if (files != null) {
                            for (Map.Entry<String, Uri> file : files.entrySet()) {
                                String disposition = "Content-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\"" + suff + AUDIO_PREX + "\"" + LINE_END;
                                outStream.write((PREFIX + BOUNDARY + LINE_END + disposition + "Content-Type: application/octet-stream; charset=" + CHARSET + LINE_END + LINE_END).getBytes());

                                fileIn = getContentResolver().openInputStream(file.getValue());
                                byte[] buffer = new byte[1024];
                                int len;
                                while ((len = fileIn.read(buffer)) != -1) {
                                    Logger.debug("tag", "==============语音发送中================");
                                    outStream.write(buffer, 0, len);
                                }
                                fileIn.close();
                                fileIn = null;
                                outStream.write(LINE_END.getBytes());
                            }
                        }
                        // 请求结束标志
                        outStream.write((PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes());
                        outStream.flush();

                        int res = conn.getResponseCode();
                        InputStream is = null;
                        StringBuilder resultStr = new StringBuilder();
                        if (res == 200) {
                            is = conn.getInputStream();
                            int ch;
                            while ((ch = is.read()) != -1) {
                                resultStr.append((char) ch);
                            }
                        }
                        // result stays null for any status other than 200. The JSON parse below
                        // then throws, and the outer catch marks the row failed.
                        result = is == null ? null : resultStr.toString().trim();
                        conn.disconnect();
                    } catch (SocketTimeoutException e) {
                        // Timeouts and other failures become marker strings, which are handled
                        // right after the finally block.
                        result = "timeout";
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = "error";
                    } finally {
                        try {
                            if (outStream != null) {
                                outStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (fileIn != null) {
                                fileIn.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }

                    // Marks the row failed with one more attempt and asks the handler to refresh
                    // and continue the queue; a row no longer in the list is left alone.
                    if ("timeout".equals(result) || "error".equals(result)) {
                        for (int i = 0; i < messageList.size(); i++) {
                            if (messageList.get(i) == oCmValue) {
                                oCmValue.setSendState(2);
                                oCmValue.setUploading(false);
                                oCmValue.setSendCount(oCmValue.getSendCount() + 1);
                                messageList.set(i, oCmValue);
                                handler.removeMessages(1234567);
                                handler.sendEmptyMessage(1234567);
                                sendIdle = true;
                                return;
                            }
                        }
                        return;
                    }

                    JSONObject jObject = new JSONObject(result);
                    String isFalse = jObject.getString("isfalse");
                    String _minPicName = jObject.getString("path");
                    _minPicName.substring(_minPicName.lastIndexOf("/") + 1, _minPicName.length());

                    // isfalse "0" means the upload succeeded, and the row is marked sent.
                    if ("0".equals(isFalse)) {
                        //上传语音成功
                        for (int i = 0; i < messageList.size(); i++) {
                            if (messageList.get(i) == oCmValue) {
                                oCmValue.setSendState(1);
                                oCmValue.setUploading(false);
                                messageList.set(i, oCmValue);
                                handler.removeMessages(1234567);
                                handler.sendEmptyMessage(1234567);
                                sendIdle = true;
                                return;
                            }
                        }
                        return;
                    }

                    // Any other isfalse: a file of 1000 bytes or more counts as a failure and the
                    // row is marked failed; a smaller file is removed from the list through
                    // handler code 0.
                    for (int i = 0; i < messageList.size(); i++) {
                        if (messageList.get(i) == oCmValue) {
                            long length = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ServerConfig.CHAT_FILE_DIR + currentUid + File.separator + oCmValue.getFileName() + ".spx").length();
                            if (length >= 1000L) {
                                oCmValue.setSendState(2);
                                oCmValue.setUploading(false);
                                oCmValue.setSendCount(oCmValue.getSendCount() + 1);
                                messageList.set(i, oCmValue);
                                handler.removeMessages(1234567);
                                handler.sendEmptyMessage(1234567);
                                sendIdle = true;
                                return;
                            }
                            // Too short to be a valid recording: drop it from the list.
                            Message messageError = new Message();
                            messageError.what = 0;
                            messageError.obj = oCmValue;
                            handler.removeMessages(0);
                            handler.sendMessage(messageError);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    for (int i = 0; i < messageList.size(); i++) {
                        if (messageList.get(i) == oCmValue) {
                            oCmValue.setSendState(2);
                            oCmValue.setUploading(false);
                            oCmValue.setSendCount(oCmValue.getSendCount() + 1);
                            messageList.set(i, oCmValue);
                            handler.removeMessages(1234567);
                            handler.sendEmptyMessage(1234567);
                            sendIdle = true;
                            return;
                        }
                    }
                    return;
                } finally {
                    // The upload slot is freed on every path, including the early returns.
                    sendIdle = true;
                }
            }
        });
    }

    /**
     * 添加本地图片消息并加入发送队列
     */
    private synchronized void addLocalVoice(String absolutePath, String fileNameMax, String fileName, String suffix) {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ServerConfig.CHAT_FILE_DIR + currentUid + File.separator + suffix);
        if (file.exists() && !handleStatusCode(resultCode, R.string.comment_black)) {
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setThumbUrl(absolutePath);
            chatMessage.setSenderType("1");
            chatMessage.setMsgId("");
            chatMessage.setUid(app.getUid());
            chatMessage.setChatterId(currentUid);
            chatMessage.setChatter("");
            chatMessage.setSendCount(1);
            chatMessage.setCreateTime(System.currentTimeMillis());
            chatMessage.setSincere("1");
            chatMessage.setTimes("");
            chatMessage.setFileName(suffix);
            chatMessage.setFilePath(file.toString());
            chatMessage.setSendKind("2");
            chatMessage.setRetryFlag("0");
            chatMessage.setContent(fileNameMax);
            chatMessage.setUploading(true);
            chatMessage.setProgress(0);
            // This second setContent replaces fileNameMax, so the row's content is the local
            // full-size path.
            chatMessage.setContent(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ServerConfig.CHAT_FILE_DIR + currentUid + File.separator + suffix);
            Date date = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
            String time = simpleDateFormat.format(date);
            chatMessage.setTime(time);
            chatMessage.setDuration("");
            chatMessage.setChannel("");
            chatMessage.setType("6");
            pendingMessages.clear();
            pendingMessages.add(chatMessage);

            messageList.addAll(messageList.size(), pendingMessages);
            notifyListChanged("1");
            //缓存任务
            BaseActivity.pendingTasks.offer(chatMessage);
            if (sendIdle) {
                sendNextQueued();
            }
            // Half a second later, 4677 scrolls to the end and then hides the tool grid.
            Message message = new Message();
            message.what = 4677;
            handler.removeMessages(4677);
            handler.sendMessageDelayed(message, 500);
        }
    }

    /**
     * 加载聊天内容
     *
     * @param isFirstLogin 是否为进入这个页面加载的内容
     */
    private void loadMessages(boolean isFirstLogin, String otheruid, int pageno, boolean isPositive, String lastId) {
        // isFirstLogin only controls the spinner. The per-user chat folder is created here,
        // because voice and photo files are written into it later.
        if (isFirstLogin) {
            loadingBar.setVisibility(View.VISIBLE);
        }
        File cacheFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ServerConfig.CHAT_FILE_DIR + currentUid);
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }

        requesting = true;
        HashMap<String, String> params = new HashMap<String, String>();

        // An empty or "0" uid falls back to the "uid" value in the "other_uid" prefs, and
        // currentUid is replaced by it.
        if (!TextUtils.isEmpty(otheruid) && !"0".equals(otheruid)) {
            params.put("sid", otheruid);
        } else {
            currentUid = getSharedPreferences("other_uid", Context.MODE_APPEND).getString("uid", "");
            params.put("sid", currentUid);
        }
        params.put("page", String.valueOf(pageno));
        params.put("lastid", lastId);
        params.put("fversion", PrefsManager.open("userinformation").getString("fversion", ""));

        // The endpoint is chosen by the pageNo field, not by the pageno argument.
        if (1 == pageNo) {
            RequestManager.getInstance().sendRequest(this, true, params, Boolean.valueOf(false), ServerConfig.CHAT_FIRST_PAGE_PATH, ServerConfig.CHAT_BASE, this, false);
        } else {
            RequestManager.getInstance().sendRequest(this, true, params, Boolean.valueOf(false), ServerConfig.CHAT_PAGE_PATH, ServerConfig.CHAT_PAGE_BASE, this, false);
        }
    }

    /**
     * Status check run from onResume: it always asks for page 1 and adds lastid only when
     * isPositive is true. The reply lands in the CHAT_STATUS_PATH branch of onSuccess, which
     * updates resultCode and the badge counters.
     */
    private void fetchRecentMessages(boolean isFirstLogin, String otheruid, int pageno, boolean isPositive, String lastId, String isloadHead) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", otheruid);
        params.put("page", String.valueOf(1));
        if (isPositive) {
            params.put("lastid", lastId);
        }
        RequestManager.getInstance().sendRequest(getApplicationContext(), true, params, Boolean.valueOf(false), ServerConfig.CHAT_STATUS_PATH, ServerConfig.CHAT_BASE, this, true);
    }

    /**
     * Stores every reading, including negatives, for the silence test, and returns false for a
     * negative volume. Otherwise it maps the volume to seven meter images with bounds 20, 30, 35,
     * 40, 50 and 60: 33 shows amp3 and 75 shows amp7.
     */
    private boolean updateAmplitude(double dVoice) {
        int volume = (int) dVoice;
        lastAmplitude = volume;
        amplitudeList.add(Integer.valueOf(lastAmplitude));
        Logger.warn("wzzn", "record size = " + volume);

        if (volume < 0) {
            return false;
        }

        if (volume < 20) {
            volumeImage.setImageResource(R.drawable.amp1);
        } else if (volume < 30) {
            volumeImage.setImageResource(R.drawable.amp2);
        } else if (volume < 35) {
            volumeImage.setImageResource(R.drawable.amp3);
        } else if (volume < 40) {
            volumeImage.setImageResource(R.drawable.amp4);
        } else if (volume < 50) {
            volumeImage.setImageResource(R.drawable.amp5);
        } else if (volume < 60) {
            volumeImage.setImageResource(R.drawable.amp6);
        } else {
            volumeImage.setImageResource(R.drawable.amp7);
        }
        return true;
    }

    /**
     * Returns true when flag is 7, 8 or 9, which callers treat as a blocked conversation. For 8,
     * the value picks the reaction: comment_black opens the block-member screen, the other two
     * string ids show a toast, and anything else does nothing. 7 and 9 always open the
     * block-member screen with its flag set to true. Every other flag returns false with no side
     * effects.
     */
    private boolean handleStatusCode(int flag, int value) {
        boolean handled;
        if (8 == flag) {
            switch (value) {
                case R.string.comment_black:
                    openBlackMember(otherNickname, "1".equals(otherIsSincere), otherAge, otherEducation, otherPlace + "  |  职业:" + otherVocation, otherFaceUrl, currentUid, newComments, leftMessageNew, otherStatus == 1, false, 0, otherHeight, otherSex);
                    break;
                case R.string.comment_blakced:
                    Toast.makeText(this, R.string.comment_blakced, Toast.LENGTH_SHORT).show();
                    break;
                case R.string.mutual_black:
                    Toast.makeText(this, R.string.mutual_black, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            handled = true;
        } else if (7 != flag && 9 != flag) {
            handled = false;
        } else {
            openBlackMember(otherNickname, "1".equals(otherIsSincere), otherAge, otherEducation, otherPlace + "  |  职业:" + otherVocation, otherFaceUrl, currentUid, newComments, leftMessageNew, otherStatus == 1, true, 0, otherHeight, otherSex);
            handled = true;
        }
        return handled;
    }

    /**
     * 实际发送聊天信息
     *
     * @param content 发送的聊天信息
     * @param oCm     信息实体类
     */
    private synchronized void sendChatMessage(final String content, final ChatMessage oCm) {
        // Text and flowers do not hold the upload slot, so sendIdle is set true before and after.
        // The signature covers uid, chatterid, channel and isletter, but not the content or the
        // nicknames.
        sendIdle = true;
        app.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (app == null) {
                        app = (MyApplication) getApplication();
                    }

                    Map<String, String> args = new HashMap<>();
                    args.put("uid", currentUid);
                    args.put("chatterid", app.getUid());
                    args.put("channel", ServerConfig.CHANNEL + "0");
                    args.put("isletter", oCm.getType());

                    JSONObject jo = new JSONObject();
                    jo.put("uid", currentUid);
                    jo.put("nickname", URLEncoder.encode(otherNickname).replace("+", "%20"));
                    jo.put("chatter", URLEncoder.encode(app.getNickname()).replace("+", "%20"));
                    jo.put("chatterid", app.getUid());
                    jo.put("content", content);
                    jo.put("channel", ServerConfig.CHANNEL + "0");
                    jo.put("isletter", oCm.getType());
                    jo.put("sign", CryptoUtil.signParams(GetEncryptionKey.getCustomKey(1), CryptoUtil.sortParams(args)));
                    // With a socket and a live connection, the message is emitted with an ack.
                    // With a socket that is not connected, the row is marked failed (999999, arg1
                    // 2). With no socket at all, PushServer is started and the same row is retried
                    // after 5 s through 7840.
                    socketClient = app.getUserInfo();
                    if (app != null && app.getUserInfo() != null) {
                        if (PushServer.socketConnected) {
                            // The uid is registered on the socket only while the "socketuid" pref
                            // is false.
                            if (!PrefsManager.open("userinformation").getBoolean("socketuid", false)) {
                                registerSocketUid(myUid);
                            }
                            socketClient.emit("message", jo, new MessageSendCallback(oCm));
                        } else {
                            Message msg = new Message();
                            msg.obj = oCm;
                            msg.arg1 = 2;
                            msg.what = 999999;
                            handler.removeMessages(999999);
                            handler.sendMessage(msg);
                        }
                    } else {
                        // No socket yet: start the push service and retry later.
                        appContext2.startService(new Intent(getApplicationContext(), PushServer.class));
                        handler.removeMessages(7840);
                        Message message = new Message();
                        message.what = 7840;
                        message.obj = oCm;
                        handler.sendMessageDelayed(message, 5000);
                    }
                } catch (Exception e) {
                    // 发送失败
                    e.printStackTrace();
                } finally {
                    sendIdle = true;
                }
            }
        });
    }

    /**
     * 带参数发送请求
     *
     * @param uid   用户id
     * @param value 类型
     */
    private void sendTypedRequest(String uid, String value, ChatMessage oCMValue) {
        // The row is passed as the request payload so that onError2 can mark that exact row
        // failed.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("type", value);
        RequestManager.getInstance().sendRequest(this, true, params, oCMValue, ServerConfig.CERT_PHOTO_PATH, ServerConfig.CERT_PHOTO_BASE, this, false);
    }

    //上传图片
    private synchronized void uploadFileMessage(final String webUrl, final String uid, final ChatMessage cMsgs, final String suffix) {
        // The photo goes to UploadManager together with this screen's handler; handler case 342678
        // reads progress and the final reply off the same ChatMessage. times is "0" for photos.
        HashMap<String, String> params = new HashMap<>();
        params.put("times", "0");
        params.put("uid", uid);
        params.put("atime", String.valueOf(System.currentTimeMillis()));
        String session = getSharedPreferences("userinformation", Context.MODE_APPEND).getString("sessionid", "");
        String uuid = PrefsManager.open("userinformation").getString("uuid", "");
        String market = PrefsManager.open("userinformation").getString("channle", "");
        UploadManager.getInstance().upload(handler, getApplicationContext(), ServerConfig.UPLOAD_URL, params, session, uuid, market, 0, cMsgs, new File(webUrl));
    }

    /**
     * Looks up the stored draft on a pool thread. It posts 53321 only when the draft is non-empty
     * and differs from the text already in the box, so matching text is not set again.
     */
    private void restoreDraft(final String uid, final String currentUid) {
        try {
            if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(currentUid)) {
                final String msg = messageInput.getText().toString().trim();
                app.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        ChatDraft draft = new ChatDraft();
                        draft.setMyUid(uid);
                        draft.setOtherUid(currentUid);
                        ChatDraft loadDraft = new DraftDao(getApplicationContext()).findChatDraft(draft);
                        if (loadDraft != null && !TextUtils.isEmpty(loadDraft.getContent()) && !loadDraft.getContent().equals(msg)) {
                            Message message = new Message();
                            message.obj = loadDraft;
                            message.what = 53321;
                            handler.removeMessages(53321);
                            handler.sendMessage(message);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从已经缓存的语音文件中获取文件
     */
    private synchronized void processVoiceQueue(String tag) {
        // Pops one voice row. If its local file is missing and the URL ends with "spx", the file
        // is downloaded. An existing .spx file is downloaded again when empty and otherwise used
        // as cached. A missing file with another URL, or an existing file without ".spx" in its
        // name, ends the chain until something posts 145443789 again.
        try {
            if (!voiceStack.isEmpty()) {
                ChatMessage chatMessage = voiceStack.pop();
                if (chatMessage.getMediaUrl() != null) {
                    String msgUrl = chatMessage.getMediaUrl();
                    final String prefix = msgUrl.substring(msgUrl.lastIndexOf("/") + 1, msgUrl.length());
                    boolean isIm = prefix.substring(prefix.lastIndexOf(".") + 1, prefix.length()).contains("spx");
                    File cachedFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ServerConfig.CHAT_FILE_DIR + currentUid + File.separator + (isIm ? prefix : prefix.substring(0, prefix.lastIndexOf("."))));
                    if (!cachedFile.exists()) {
                        if ("spx".equals(msgUrl.subSequence(msgUrl.length() - 3, msgUrl.length()))) {
                            downloadVoice(msgUrl, prefix, chatMessage);
                        }
                    } else if (prefix.contains(".spx")) {
                        if (cachedFile.length() == 0) {
                            cachedFile.delete();
                            downloadVoice(msgUrl, prefix, chatMessage);
                        } else {
                            onVoiceCached(chatMessage, cachedFile, true);
                        }
                    }
                } else {
                    handleNoStartContent();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送语音：把语音添加到发送队列
     */
    private synchronized void addRecordedVoice(final String times, String fileName) {
        // Adds an outgoing voice row (type "7", send kind "1") for
        // CHAT_FILE_DIR/<uid>/<fileName>.spx and queues it. The duration is times plus a double
        // quote, e.g. 12" for a 12-second clip. Nothing happens if the file is missing or the
        // conversation is blocked.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ServerConfig.CHAT_FILE_DIR + currentUid + File.separator + fileName + ".spx");

        if (file.exists() && !handleStatusCode(resultCode, R.string.comment_black)) {
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.setSenderType("1");
            chatMessage.setMsgId("");
            chatMessage.setUid(app.getUid());
            chatMessage.setChatterId(currentUid);
            chatMessage.setChatter("");
            chatMessage.setTimes(times);
            chatMessage.setFileName(fileName);
            chatMessage.setFilePath(file.toString());
            chatMessage.setSendKind("1");
            chatMessage.setRetryFlag("0");
            chatMessage.setSendCount(1);
            chatMessage.setUploading(true);
            chatMessage.setCreateTime(System.currentTimeMillis());
            chatMessage.setSincere("1");
            chatMessage.setContent(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ServerConfig.CHAT_FILE_DIR + currentUid + File.separator + fileName + ".spx");

            Date date = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
            String time = simpleDateFormat.format(date);
            chatMessage.setTime(time);
            chatMessage.setDuration(times + "\"");
            chatMessage.setMediaUrl(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ServerConfig.CHAT_FILE_DIR + currentUid + File.separator + fileName + ".spx");
            chatMessage.setChannel("");
            chatMessage.setType("7");

            pendingMessages.clear();
            pendingMessages.add(chatMessage);
            messageList.addAll(messageList.size(), pendingMessages);
            notifyListChanged("1");
            // 缓存任务
            BaseActivity.pendingTasks.offer(chatMessage);
            // An upload that is already running picks this task up through the queue when it
            // finishes.
            if (sendIdle) {
                sendNextQueued();
            }
            Message message = new Message();
            message.what = 4784;
            handler.removeMessages(4784);
            handler.sendMessageDelayed(message, 500);
        }
    }

    /**
     * The state argument is not read: every call refreshes the list and scrolls to its last row.
     */
    private void showDeviceError(int state) {
        messageAdapter.notifyDataSetChanged();
        chatListView.setSelection(chatListView.getAdapter().getCount() - 1);
    }

    /**
     * 发送认证照
     *
     * @param uid2 用户id
     */
    private void sendCertPhoto(String uid2) {
        // Needs a loaded profile and an unblocked conversation. Without an own face flag of "1",
        // promptUploadFace is called; without own sincerity "1", the author dialog opens.
        // Otherwise a type "12" row, already marked sent, is queued for sendTypedRequest.
        if (profileLoaded && !handleStatusCode(resultCode, R.string.comment_black)) {
            if (!"1".equals(app.getFaceFlag())) {
                promptUploadFace(true);
            } else if ("1".equals(app.getSincere())) {
                toolGrid.setVisibility(View.GONE);

                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setSenderType("1");
                chatMessage.setMsgId("");
                chatMessage.setUid(app.getUid());
                chatMessage.setChatterId(uid2);
                chatMessage.setSendCount(1);
                chatMessage.setCreateTime(System.currentTimeMillis());
                chatMessage.setChatter("");
                chatMessage.setContent("我的认证照");
                chatMessage.setSendState(1);
                chatMessage.setSendKind("12");
                chatMessage.setChannel("");
                chatMessage.setSincere(isincere);
                chatMessage.setCertified(otherCertified);
                chatMessage.setType("12");
                Date date = new Date();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
                String time = simpleDateFormat.format(date);
                chatMessage.setTime(time);
                pendingMessages.clear();
                pendingMessages.add(chatMessage);
                messageList.addAll(messageList.size(), pendingMessages);
                // 缓存任务
                BaseActivity.pendingTasks.offer(chatMessage);
                if (sendIdle) {
                    sendNextQueued();
                }
                Message message = new Message();
                message.what = 4784;
                handler.removeMessages(4784);
                handler.sendMessage(message);
            } else {
                showAuthorDialog();
            }
        }
    }

    /**
     * true toggles the keyboard rather than forcing it open, so a keyboard that is already shown
     * closes.
     */
    private void toggleKeyboard(boolean show) {
        if (show) {
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            inputMethodManager.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
        }
    }

    /**
     * Reacts to first-page codes. 11 closes the screen and selects tab 1 with a CommentEvent, 1
     * reloads the page, and 2 closes the screen. 12 and 6 mark the friend-list entry state 2 and
     * open RestrickActivity with isfalse 4 or 5.
     */
    private void handleNavigation(int type) {
        try {
            if (11 == type) {
                finish();
                selectTab(1);
                EventBus.getDefault().post(new CommentEvent(1, currentUid));
            } else if (1 == type) {
                loadMessages(true, currentUid, pageNo, true, lastMsgId);
            } else if (2 == type) {
                finish();
            } else if (12 == type) {
                if (app.getChatFriendList() != null) {
                    app.getChatFriendList().updateState(currentUid, 2);
                }
                Intent intent = new Intent(this, RestrickActivity.class);
                intent.putExtra("isOther", true);
                intent.putExtra("isfalse", 4);
                startActivity(intent);
                finish();
            } else if (6 == type) {
                if (app.getChatFriendList() != null) {
                    app.getChatFriendList().updateState(currentUid, 2);
                }
                Intent intent = new Intent(this, RestrickActivity.class);
                intent.putExtra("isOther", true);
                intent.putExtra("isfalse", 5);
                startActivity(intent);
                BaseActivity.activityStack.remove(this);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始录音
     */
    private void startVoiceRecording(String filename) {
        // Order matters: the samples and canRecord are reset before the recorder thread and the
        // 300 ms volume poll start. The file is CHAT_FILE_DIR/<uid>/<filename>.spx, the same name
        // the caller put on audioNameQueue.
        if (amplitudeList != null) {
            amplitudeList.clear();
        }
        canRecord = true;
        String audioPath = Environment.getExternalStorageDirectory() + File.separator + ServerConfig.CHAT_FILE_DIR;
        File cacheFile = new File(audioPath + currentUid + "/");
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }

        audioPath = cacheFile + File.separator + filename + ".spx";

        voiceRecorder = new VoiceRecorder(audioPath, handler);
        new Thread(voiceRecorder).start();
        voiceRecorder.setRecording(true);
        handler.postDelayed(voiceRateTimer, 300);
    }

    /**
     * Waits 100 ms, then posts 454334 with "1" or "0" for the handler to show or hide the
     * keyboard.
     */
    private void postKeyboardState(final boolean show) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.removeMessages(454334);
                Message message = new Message();
                message.what = 454334;
                if (show) {
                    message.obj = "1";
                } else {
                    message.obj = "0";
                }
                handler.sendMessage(message);
            }
        }, 100);
    }

    /**
     * Both branches refresh the adapter the same way.
     */
    private void notifyListChanged(String type) {
        if ("1".equals(type)) {
            messageAdapter.notifyDataSetChanged();
        } else {
            messageAdapter.notifyDataSetChanged();
        }
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * On page 1 with an error code other than 0 or 3, nothing is shown; code 2 also clears the
     * face flag and opens RegisterThird. Otherwise page 1 replaces the list and binds the card,
     * and every page inserts its batch at the top.
     */
    private void applyLoadedMessages() {
        try {
            if (resultCode != 0 && pageNo == 1 && resultCode != 3) {
                if (resultCode == 2) {
                    app.setFaceFlag("0");
                    openRegisterThird();
                    finish();
                }
            } else {
                showHead();

                if (app == null) {
                    app = (MyApplication) getApplication();
                }
                if (app.getFace50() != null && pageNo == 1) {
                    userNames.put("1", app.getFace50());
                }
                if (!TextUtils.isEmpty(otherFaceUrl) && pageNo == 1) {
                    userNames.put("2", otherFaceUrl);
                }

                // The batch size is read before the batch is inserted; it is the index the scroll
                // position is restored to.
                int chatLength = pendingMessages.size();

                if (pageNo == 1) {
                    bindProfile();
                    messageList.clear();
                }

                messageList.addAll(0, pendingMessages);

                messageAdapter.notifyDataSetChanged();

                // Selecting index chatLength keeps the row that was on top before the insert in
                // view. Example: 20 older rows inserted put the old first row at index 20.
                if (loadingMore) {
                    resetLoadingItem();
                    chatListView.setSelection(chatLength);
                } else if (pageNo == 1) {
                    showDeviceError(3);
                } else {
                    chatListView.setSelection(chatLength);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onNoMoreMessages() {
        // Same error handling as applyLoadedMessages, without the face-flag step. Otherwise it
        // shows the header, fills the avatar map on page 1, clears any placeholder and binds the
        // card.
        if (resultCode != 0 && pageNo == 1 && resultCode != 3) {
            if (resultCode == 2) {
                openRegisterThird();
                finish();
            }
        } else {
            showHead();

            if (app.getFace50() != null && pageNo == 1) {
                userNames.put("1", app.getFace50());
            }
            if (!TextUtils.isEmpty(otherFaceUrl) && pageNo == 1) {
                userNames.put("2", otherFaceUrl);
            }
            if (headerMessage != null) {
                resetLoadingItem();
            }
            if (pageNo == 1) {
                bindProfile();
            }
        }
    }

    /**
     * Clears a pending placeholder so the user can pull again.
     */
    private void showLoadError() {
        if (loadingMore) {
            resetLoadingItem();
        }
        Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Fills the profile card from the first-page fields. The age text is shown without its last
     * character, so an empty age string makes subSequence throw.
     */
    private void bindProfile() {
        setLeftMsg(leftMessageNew);
        setNewComments(newComments);
        setBadgeVisibility(thirdImageView, sendCodeView, newComments, leftMessageNew, firthImageView, getMessageCount());

        if (otherStatus == 1) {
            nicknameView.setTextColor(getResources().getColor(R.color.online_textred));
            nicknameView.setText(otherNickname);
        } else {
            nicknameView.setTextColor(getResources().getColor(R.color.unonline_text_color));
            nicknameView.setText(otherNickname);
        }

        // 认证
        sayHelloView.setVisibility(View.VISIBLE);
        authorView.setTextColor(getResources().getColor(R.color.new_coffer_color));
        authorBadge.setVisibility(View.VISIBLE);

        // For a non-sincere other user, the qtrz link is also hidden.
        if ("1".equals(otherIsSincere)) {
            authorBadge.setBackgroundResource(R.drawable.renzheng);
            authorView.setText(getText(R.string.author_member));
        } else {
            qtrzView.setVisibility(View.GONE);
            authorBadge.setBackgroundResource(R.drawable.jingshi);
            authorView.setText(getText(R.string.author_nomember_two));
        }

        secondLineView.setVisibility(View.VISIBLE);
        secondLineView.setText(otherPlace + "  |  职业:" + otherVocation);
        heightView.setVisibility(View.VISIBLE);
        heightView.setText(otherSex + "  |  " + otherAge.subSequence(0, otherAge.length() - 1) + "岁  |  " + otherHeight + "  |  " + otherEducation);
    }

    @Override
    public void onError2(String url, VolleyError error,
                         Map<String, String> params, boolean hintEnabled, Object payload) {
        // Certification requests mark their row failed, and history requests free the request flag
        // and the placeholder. LOADING_PATH only hides the spinner, and every other URL shows the
        // error toast. super.onError2 runs in every case.
        if (ServerConfig.CERT_PHOTO_PATH.equals(url)) {
            markMessageFailed(params.get("uid"), (ChatMessage) payload);
        } else if (url.equals(ServerConfig.CHAT_FIRST_PAGE_PATH) || url.equals(ServerConfig.CHAT_PAGE_PATH)) {
            loadingBar.setVisibility(View.GONE);
            requesting = false;
            if (loadingMore) {
                resetLoadingItem();
            }
        } else if (url.equals(ServerConfig.LOADING_PATH)) {
            loadingBar.setVisibility(View.GONE);
        } else {
            showLoadError();
        }

        super.onError2(url, error, params, hintEnabled, payload);
    }

    /**
     * Matches the row by identity, marks it failed with one more attempt and posts 1234567 so the
     * queue continues. The uid argument is not read, and a row not in the list posts nothing.
     */
    public void markMessageFailed(String uid, ChatMessage oCm) {
        int i = 0;
        while (i < messageList.size()) {
            if (messageList.get(i) != oCm) {
                sendIdle = true;
                i++;
                continue;
            }
            oCm.setSendState(2);
            oCm.setSendCount(oCm.getSendCount() + 1);
            messageList.set(i, oCm);
            handler.removeMessages(1234567);
            handler.sendEmptyMessage(1234567);
            break;
        }
    }

    /**
     * 有时需要主动向自己的聊天界面插入信息
     *
     * @param str  需要插入的字符串
     * @param type 插入的字符串格式
     */
    public synchronized void addSimpleMessage(String str, String type) {
        // Adds a row that shows as already sent and is never queued. Type "1" makes a senderType
        // "2" row of type "4". "9", "12" and "10" keep their type with senderType "1", and "12"
        // also carries isincere. Anything else becomes type "0".
        pendingMessages.clear();
        ChatMessage msg = new ChatMessage();
        if ("1".equals(type)) {
            msg.setSenderType("2");
            msg.setType("4");
            msg.setChatterId(currentUid);
        } else if ("9".equals(type)) {
            msg.setSenderType("1");
            msg.setType(type);
        } else if ("12".equals(type)) {
            msg.setSenderType("1");
            msg.setType(type);
            msg.setSincere(isincere);
        } else if ("10".equals(type)) {
            msg.setSenderType("1");
            msg.setType(type);
        } else {
            msg.setSenderType("1");
            msg.setType("0");
        }

        msg.setMsgId("");
        msg.setUid(myUid);
        msg.setChatter("");
        msg.setContent(str);
        msg.setChannel("");
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
        String time = simpleDateFormat.format(date);
        msg.setTime(time);
        msg.setSendState(1);
        pendingMessages.add(msg);
        messageList.addAll(messageList.size(), pendingMessages);
        showDeviceError(11);
    }

    /**
     * 添加聊天信息
     *
     * @param content   聊天信息
     * @param type      聊天信息类型
     * @param otherType 发送方式
     * @param isEmail   是否清空输入框
     */
    public void addOutgoingMessage(String content, String type, String otherType, boolean isEmail) {
        // Adds a row with state 0 (sending) and the given type and send kind, scrolls, and clears
        // the input when isEmail is true. It always calls sendNextQueued, even while an upload
        // holds the slot.
        ChatMessage oCm = new ChatMessage();

        oCm.setSenderType("1");
        oCm.setMsgId("");
        oCm.setSincere(isincere);
        oCm.setUid(app.getUid());
        oCm.setChatterId("");
        oCm.setChatter("");
        oCm.setContent(content);
        oCm.setChannel("");

        oCm.setChatterId(currentUid);
        oCm.setChatter(otherNickname);
        oCm.setSendKind(otherType);
        oCm.setTimes("");
        oCm.setSendCount(1);
        oCm.setCreateTime(System.currentTimeMillis());
        // This later setSincere("1") replaces the isincere value set above.
        oCm.setSincere("1");
        oCm.setType(type);
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
        String time = simpleDateFormat.format(date);
        oCm.setTime(time);
        oCm.setSendState(0);
        pendingMessages.clear();
        pendingMessages.add(oCm);

        messageList.addAll(messageList.size(), pendingMessages);
        notifyListChanged("1");
        // 清空对话框信息
        if (isEmail) {
            messageInput.setText("");
        }
        Message message2 = new Message();
        message2.what = 4784;
        handler.removeMessages(4784);
        handler.sendMessage(message2);

        BaseActivity.pendingTasks.offer(oCm);
        sendNextQueued();
    }

    @Override
    public void onResultWithCode(String url, JSONObject jObject, String optionStr,
                                 Map<String, String> params, boolean hintEnabled, Object payload) {
        // super runs first; the spinner is hidden for both history endpoints.
        super.onResultWithCode(url, jObject, optionStr, params, hintEnabled, payload);

        if (url.equals(ServerConfig.CHAT_FIRST_PAGE_PATH) || url.equals(ServerConfig.CHAT_PAGE_PATH)) {
            loadingBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccess(String url, JSONObject jObject, Map<String, String> params, boolean hintEnabled, Object payload) {
        try {
            // Non-history replies. A status check updates counters and closes the screen for code
            // 13 when the own sincerity is "0". A block reply shows a toast and finishes on 0 or
            // on any unknown code, and sends the user to login on 1 or RegisterThird on 2.
            if (!url.equals(ServerConfig.CHAT_FIRST_PAGE_PATH) && !url.equals(ServerConfig.CHAT_PAGE_PATH)) {
                if (ServerConfig.CHAT_STATUS_PATH.equals(url)) {
                    resultCode = jObject.getInt("isfalse");
                    newComments = jObject.getBoolean("newcmts");
                    leftMessageNew = jObject.getString("leftmsgnew");
                    setLeftMsg(leftMessageNew);
                    setNewComments(newComments);
                    if (handler != null) {
                        handler.removeMessages(54632);
                        handler.sendEmptyMessage(54632);
                    }
                    if (app.getSincere().equals("0") && 13 == resultCode) {
                        handler.removeMessages(9876543);
                        Message message = new Message();
                        message.what = 9876543;
                        message.arg1 = resultCode;
                        handler.sendMessageDelayed(message, 200);
                    }
                } else if (ServerConfig.BLACK_PATH.equals(url)) {
                    int isFalse = jObject.getInt("isfalse");
                    if (isFalse == 0) {
                        Toast.makeText(getApplicationContext(), "拉黑成功", Toast.LENGTH_SHORT).show();
                        handleStatusCode(7, 0);
                        if (app.getChatFriendList() != null) {
                            app.getChatFriendList().updateState(currentUid, 1);
                        }
                        finish();
                    } else if (1 == isFalse) {
                        openLogin();
                    } else if (2 == isFalse) {
                        openRegisterThird();
                    } else {
                        Toast.makeText(getApplicationContext(), "连接错误", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            } else {
                loadingBar.setVisibility(View.GONE);

                resultCode = jObject.getInt("isfalse");
                // Any code other than 13 marks the friend-list entry state 0.
                if (resultCode != 13 && app.getChatFriendList() != null) {
                    app.getChatFriendList().updateState(currentUid, 0);
                }

                if (resultCode == 2) {
                    applyLoadedMessages();
                    return;
                }
                if (11 == resultCode) {
                    handleNavigation(11);
                    return;
                }
                if (12 == resultCode) {
                    handleNavigation(12);
                    return;
                }
                // Code 10 on page 1 reloads once with lastid "0"; a second code 10 closes the
                // screen.
                if (10 == resultCode && !retriedLogin && pageNo == 1) {
                    lastMsgId = "0";
                    pageNo = 1;
                    retriedLogin = true;
                    handleNavigation(1);
                    return;
                }
                if (10 == resultCode && retriedLogin && pageNo == 1) {
                    handleNavigation(2);
                    return;
                }
                retriedLogin = false;
                if (resultCode == 6) {
                    handleNavigation(6);
                    return;
                }

                newComments = jObject.getBoolean("newcmts");
                leftMessageNew = jObject.getString("leftmsgnew");

                // Only page 1 carries the profile fields, the own flags and the quick-reply list.
                // "fasterchat" and its "fversion" are stored only when the list is non-empty, and
                // loadMessages sends the stored fversion with later requests.
                if (pageNo == 1) {
                    String isfee = jObject.getString("isfee");
                    app.setLastInfo(isfee);
                    app.setFace50(jObject.getString("face50"));
                    otherNickname = jObject.getString("snickname").trim();
                    otherSex = jObject.getString("ssex");
                    otherAge = jObject.getString("sage");
                    otherCertified = jObject.getInt("siscert");
                    otherEducation = jObject.getString("seducation");
                    otherSalary = jObject.getString("ssalary");
                    otherPlace = jObject.getString("splace");
                    otherFaceUrl = jObject.getString("sface50");
                    otherIsSincere = jObject.getString("sissincere");
                    currentUid = jObject.getString("sid");
                    app.setAge(jObject.getString("sid"));
                    isincere = jObject.getString("isincere");
                    app.setSincere(isincere);
                    otherStatus = jObject.getInt("sstatus");
                    otherVocation = jObject.getString("svocation");
                    otherHeight = jObject.getString("sheight");
                    faceId = jObject.getString("faceid");
                    sFaceId = jObject.getString("sfaceid");
                    profileLoaded = true;

                    JSONArray fasterChat = jObject.getJSONArray("fasterchat");
                    if (fasterChat.length() > 0) {
                        String fversion = jObject.getString("fversion");
                        PrefsManager.open("userinformation").putString("fversion", fversion);
                        PrefsManager.open("userinformation").putString("fasterchat", fasterChat.toString());
                    }
                }
                // Blocked codes close the screen through 9876543 after 200 ms, and the rows are
                // not parsed.
                if (resultCode == 7 || resultCode == 9 || resultCode == 8) {
                    handler.removeMessages(9876543);
                    Message mas = new Message();
                    mas.what = 9876543;
                    mas.arg1 = resultCode;
                    handler.sendMessageDelayed(mas, 200);
                    return;
                }

                // Unlike the codes above, 13 for a non-sincere user still parses the page, and the
                // screen closes 100 ms later.
                if (1 == pageNo && app.getSincere().equals("0") && 13 == resultCode) {
                    handler.removeMessages(9876543);
                    Message msr = new Message();
                    msr.what = 9876543;
                    msr.arg1 = resultCode;
                    handler.sendMessageDelayed(msr, 100);
                }

                if (messageList == null) {
                    messageList = new ArrayList<ChatMessage>();
                }
                if (pendingMessages == null) {
                    pendingMessages = new ArrayList<ChatMessage>();
                }

                JSONArray jaList = new JSONArray(jObject.getString("list"));

                // An empty list ends paging for good.
                if (jaList.length() == 0) {
                    noMoreHistory = true;
                    onNoMoreMessages();
                    return;
                }

                pendingMessages.clear();
                int totalCount = jaList.length();
                for (int i = 0; i < jaList.length(); i++) {
                    ChatMessage msg = new ChatMessage();
                    JSONObject jo = (JSONObject) jaList.get(i);
                    // Rows with "type" "1" get senderType "2" and the own face50; all others get
                    // senderType "1" and the other user's face. Voice content is
                    // "seconds|extra|url": "12|x|v.spx" gives duration 12", extra "x" and media
                    // "v.spx". Photo content is "url|content|extra", and only type "1" rows read
                    // the third field. For other rows, "<br />" becomes "\r" and isflower "1"
                    // forces type "1".
                    if ("1".equals(jo.getString("type"))) {
                        msg.setFaceUrl(app.getFace50());
                        msg.setSenderType("2");

                        if ("7".equals(jo.getString("ctype"))) {
                            msg.setType(jo.getString("ctype"));
                            String[] chatContent = jo.getString("content").split("\\|");
                            msg.setDuration(chatContent[0] + "\"");
                            msg.setExtra(chatContent[1]);
                            msg.setContent(chatContent[2]);
                            msg.setMediaUrl(chatContent[2]);
                        } else if ("6".equals(jo.getString("ctype"))) {
                            msg.setType(jo.getString("ctype"));
                            String[] content = jo.getString("content").split("\\|");
                            msg.setContent(content[1]);
                            msg.setMediaUrl(content[0]);
                            msg.setExtra(content[2]);
                            msg.setThumbUrl(content[0]);
                        } else {
                            if ("12".equals(jo.getString("ctype"))) {
                                msg.setSincere(otherIsSincere);
                                msg.setCertified(otherCertified);
                            }
                            msg.setMediaUrl(null);
                            if ("1".equals(jo.getString("isflower"))) {
                                msg.setType("1");
                            } else {
                                msg.setType(jo.getString("ctype"));
                            }
                            msg.setContent(jo.getString("content").replace("<br />", "\r"));
                        }
                    } else {
                        msg.setOtherFaceUrl(otherFaceUrl);
                        msg.setSenderType("1");

                        String msgType = jo.getString("ctype");

                        if ("7".equals(msgType)) {
                            msg.setType(jo.getString("ctype"));
                            String[] chatContent = jo.getString("content").split("\\|");
                            msg.setDuration(chatContent[0] + "\"");
                            msg.setExtra(chatContent[1]);
                            msg.setContent(chatContent[2]);
                            msg.setMediaUrl(chatContent[2]);
                        } else if ("6".equals(msgType)) {
                            String[] content = jo.getString("content").split("\\|");
                            msg.setContent(content[1]);
                            msg.setType(jo.getString("ctype"));
                            msg.setMediaUrl(content[0]);
                            msg.setThumbUrl(content[0]);
                        } else {
                            if ("12".equals(jo.getString("ctype"))) {
                                msg.setSincere(app.getSincere());
                                msg.setCertified(otherCertified);
                            }
                            msg.setContent(jo.getString("content").replace("<br />", "\r"));
                            if ("1".equals(jo.getString("isflower"))) {
                                msg.setType("1");
                            } else {
                                msg.setType(jo.getString("ctype"));
                            }
                            msg.setMediaUrl(null);
                        }
                    }

                    // Only the last row of page 1 sets lastMsgId, which later pages send as their
                    // anchor.
                    if (i == totalCount - 1 && pageNo == 1) {
                        lastMsgId = jo.getString("msgid");
                    }

                    msg.setMsgId(jo.getString("msgid"));
                    msg.setUid(jo.getString("uid"));
                    msg.setChatterId(jo.getString("chatterid"));
                    msg.setChatter(jo.getString("chatter"));
                    msg.setChannel(jo.getString("channel"));
                    msg.setTime(jo.getString("atime"));
                    msg.setSendState(1);

                    // Voice rows go on the download stack, and processVoiceQueue below starts
                    // fetching them one by one.
                    if ("7".equals(msg.getType())) {
                        voiceStack.push(msg);
                    }

                    pendingMessages.add(msg);
                }

                processVoiceQueue("start");
                applyLoadedMessages();
            }
        } catch (Exception e) {
            // 加载数据失败
            showLoadError();
            e.printStackTrace();
        } finally {
            requesting = false;
            loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * 处理黑名单信息
     *
     * @param msgMap 接收到的黑名单信息
     */
    public synchronized void handleBlackEvent(ArrayList<String> msgMap) {
        // Socket block notice: the first element is the blocking uid, and the last element must be
        // "black". For this chat it posts a sticky BlackListEvent("1"), closes the screen and
        // opens the block-member screen.
        try {
            String blackUid = msgMap.get(0);
            if (currentUid.equals(blackUid) && "black".equals((String) msgMap.get(msgMap.size() - 1))) {
                EventBus.getDefault().postSticky(new BlackListEvent("1"));
                finish();
                openBlackMember(otherNickname, otherIsSincere.equals("1"), otherAge, otherEducation, otherPlace + "  |  职业:" + otherVocation, otherFaceUrl, currentUid, newComments, leftMessageNew, otherStatus == 1, false, 0, otherHeight, otherSex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 接收消息
     *
     * @param hintEnabled 为 false 时只更新已有消息
     */
    public synchronized void handleMessageUpdate(ArrayList<String> socketMsg, boolean hintEnabled) {
        // With hintEnabled false, the list holds [old msgid, new value]; the matching row's msgId
        // is replaced and nothing else changes. Otherwise a new senderType "2" row is built from
        // positions 0 (msgid), 1 (content), 3 (chatterid), 5 (type) and 6 (channel).
        if (pendingMessages != null) {
            if (!hintEnabled) {
                String msgId = socketMsg.get(0);
                String content = socketMsg.get(1);
                for (int i = 0; i < messageList.size(); i++) {
                    if (msgId.equals(messageList.get(i).getMsgId())) {
                        ChatMessage cMsg = messageList.get(i);
                        cMsg.setMsgId(content);
                        messageList.set(i, cMsg);
                        return;
                    }
                }
                return;
            }
            pendingMessages.clear();
            ChatMessage msg = new ChatMessage();
            msg.setRemark("");
            msg.setSenderType("2");
            msg.setMsgId(socketMsg.get(0));
            msg.setUid(myUid);
            msg.setChatterId(socketMsg.get(3));
            msg.setChatter("");
            msg.setType(socketMsg.get(5));

            if ("7".equals(socketMsg.get(5))) {
                String[] chatContent = socketMsg.get(1).split("\\|");
                msg.setDuration(chatContent[0] + "\"");
                msg.setExtra(chatContent[1]);
                msg.setContent(chatContent[2]);
                msg.setMediaUrl(chatContent[2]);
                msg.setUnread(true);
            } else if ("6".equals(socketMsg.get(5))) {
                messageAdapter.loadedImageCount = 0;
                String[] content = socketMsg.get(1).split("\\|");
                msg.setContent(content[1]);
                msg.setMediaUrl(content[0]);
                msg.setExtra(content[2]);
                msg.setUnread(true);
                msg.setThumbUrl(content[0]);
            } else if ("12".equals(socketMsg.get(5))) {
                // A type "12" message marks the other user as certified on the card straight away.
                authorBadge.setVisibility(View.VISIBLE);
                authorView.setText(getText(R.string.author_member));
                qtrzView.setVisibility(View.GONE);
                otherCertified = 1;
                otherIsSincere = "1";
                msg.setSincere(otherIsSincere);
                msg.setCertified(otherCertified);
            } else if ("FLOWERS||".equals(socketMsg.get(1))) {
                // "FLOWERS||" is the content sendNextQueued sends for kind "6". It is shown as a
                // fixed flower text of type "1", and the animation plays.
                msg.setContent("送你99朵[鲜花]，希望你喜欢。");
                msg.setType("1");
                playFlowerAnimation();
            } else {
                msg.setContent(socketMsg.get(1).replace("<br />", "\r"));
            }

            msg.setChannel(socketMsg.get(6));
            Date date = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
            String time = simpleDateFormat.format(date);
            msg.setTime(time);
            pendingMessages.add(msg);
            messageList.addAll(messageList.size(), pendingMessages);

            if ("7".equals(socketMsg.get(5))) {
                // A voice message is pushed and processed at once, so its download starts while
                // the row is shown.
                voiceStack.push(msg);
                processVoiceQueue("receive");
                showDeviceError(10);
            } else {
                showDeviceError(10);
            }
        }
    }

    /**
     * Sends text as a text-kind ("3") row whose type is the page number as a string. Nothing is
     * sent when other is true, and the input is not cleared.
     */
    public void appendPageMarker(boolean other, String text, int pageNumber) {
        if (!other) {
            addOutgoingMessage(text, "" + pageNumber, "3", false);
        }
    }

    /**
     * Posts a block request to BLACK_PATH with the other uid, type "1", and sex "1" when the given
     * text equals the man_val string or "0" otherwise; onSuccess handles the reply.
     */
    public void submitSexInfo(String otheruid, String sex) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", otheruid);
        if (appContext2.getResources().getText(R.string.man_val).equals(sex)) {
            params.put("sex", "1");
        } else {
            params.put("sex", "0");
        }
        params.put("type", "1");
        RequestManager.getInstance().sendRequest(appContext2, true, params, Boolean.valueOf(false), ServerConfig.BLACK_PATH, ServerConfig.BLACK_BASE, this, true);
    }

    /**
     * 隐藏软键盘
     */
    public void openAuthorPage() {
        // Only hides the soft keyboard; any exception from it is caught and logged.
        try {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closeActivity() {
        flowerImage = (ImageView) findViewById(R.id.ShiningFlower);
    }

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Inside this method, resultCode is the activity result parameter, which hides the field
        // of the same name. RESULT_OK handles the camera (1) and gallery (2) replies; 201 comes
        // from the block screen and 202 from ImagePreview.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Camera result. The full file is checked by scaling, then copied to an MD5-named
                // small file in GarmeMexCache and checked again. Both paths then go to
                // ImagePreview, which answers with result 202.
                case 1: //照相后结果
                {
                    photoPicking = true;
                    try {
                        processingPhoto = true;
                        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                        // 取得sdcard文件路径
                        File file = new File(rootPath + File.separator + ServerConfig.CHAT_FILE_DIR + currentUid + File.separator + cameraFileName);
                        Uri dataUri = Uri.fromFile(file);
                        if (dataUri != null) {
                            String uploadPath = rootPath + File.separator + ServerConfig.CHAT_FILE_DIR + currentUid + File.separator + cameraFileName;
                            String minPicName = "min" + cameraFileName;
                            Md5FileNameGenerator md5 = new Md5FileNameGenerator();
                            String picPath = md5.generate(minPicName);
                            String prefix = "file://////";
                            String fileName = prefix + rootPath + File.separator + "GarmeMexCache/" + picPath;
                            String suffixMin = rootPath + File.separator + "GarmeMexCache/" + picPath;
                            File fileMin = new File(suffixMin);
                            if (!fileMin.exists()) {
                                fileMin.createNewFile();
                            }
                            // uploadCount is set to the photo's EXIF rotation before the full-size
                            // check and back to 0 before the small one.
                            RegistFour.uploadCount = BitmapUtil.getExifRotation(uploadPath);
                            // A null bitmap from the 640x640 check means the photo is rejected: a
                            // toast is shown and ImagePreview is not opened.
                            Bitmap initByFileMax = RegistFour.saveScaledBitmap(160, uploadPath, 640, 640);
                            if (initByFileMax == null) {
                                Toast.makeText(getApplicationContext(), getText(R.string.photo_small_hint), Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                initByFileMax.recycle();
                            }
                            // The thumbnail file starts as a byte copy of the full photo, and an
                            // empty copy aborts.
                            InputStream inputStream = new FileInputStream(uploadPath);
                            OutputStream copyMinPicToLocal = new FileOutputStream(suffixMin);
                            copyStream(inputStream, copyMinPicToLocal);

                            if (new File(suffixMin).length() == 0) {
                                Toast.makeText(getApplicationContext(), getText(R.string.photo_small_hint), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            RegistFour.uploadCount = 0;
                            Bitmap initByFileMin = RegistFour.saveScaledBitmap(160, suffixMin, 240, 240);
                            if (initByFileMin == null) {
                                Toast.makeText(getApplicationContext(), getText(R.string.photo_small_hint), Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                initByFileMin.recycle();
                            }
                            Intent imagePreviewIntent = new Intent(getApplicationContext(), ImagePreview.class);
                            imagePreviewIntent.putExtra("fileName", new File(suffixMin).toString());
                            imagePreviewIntent.putExtra("pathMax", uploadPath);
                            imagePreviewIntent.putExtra("pathFile", fileName);
                            imagePreviewIntent.putExtra("pathMin", suffixMin);
                            imagePreviewIntent.putExtra("camerFileName", cameraFileName);
                            // ImagePreview replies with result 202 and these same extras, which
                            // end in addLocalVoice.
                            startActivityForResult(imagePreviewIntent, 200);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The flags are cleared on every path, including the early returns.
                        processingPhoto = false;
                        photoPicking = false;
                    }
                    break;
                }

                case 2: {
                    //从相册获取
                    try {
                        processingPhoto = true;
                        photoPicking = true;
                        if (data == null) {
                            return;
                        }
                        Uri dataUri = data.getData();
                        if (dataUri == null) {
                            return;
                        }
                        Cursor imageCursor = managedQuery(dataUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                        File srcFile = null;
                        if (imageCursor == null) {
                            if (dataUri.toString().startsWith("file:")) {
                                srcFile = new File(dataUri.toString().substring(7, dataUri.toString().length()));
                            }
                        } else {
                            int column_index = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            imageCursor.moveToFirst();
                            String path = imageCursor.getString(column_index);
                            if (path == null) {
                                InputStream stream = getContentResolver().openInputStream(dataUri);
                                srcFile = new File(FileHelper.getTempPhotoFile().toString());
                                FileOutputStream dst = new FileOutputStream(srcFile);
                                byte[] buffer = new byte[1024];
                                int read;
                                while ((read = stream.read(buffer)) != -1) {
                                    dst.write(buffer, 0, read);
                                }
                                dst.flush();
                                stream.close();
                                dst.close();
                            } else {
                                srcFile = new File(path);
                            }
                        }
                        // The pick is copied into the chat folder under a new millisecond name,
                        // and the upload reads that copy rather than the picked original.
                        cameraFileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
                        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();

                        String clogoName = rootPath + File.separator + ServerConfig.CHAT_FILE_DIR + currentUid + File.separator + cameraFileName;

                        String minPicName = "min" + cameraFileName;

                        Md5FileNameGenerator md5 = new Md5FileNameGenerator();
                        String picPath = md5.generate(minPicName);

                        String prefix = "file://////";
                        String fileName = prefix + rootPath + File.separator + "GarmeMexCache/" + picPath;
                        String suffix = rootPath + File.separator + "GarmeMexCache/" + picPath;

                        File dstFileMin = new File(suffix);
                        if (!dstFileMin.exists()) {
                            dstFileMin.createNewFile();
                        }

                        File dstFile = new File(clogoName);

                        InputStream inputStream = new FileInputStream(srcFile);
                        OutputStream outputStream = new FileOutputStream(dstFile);
                        copyStream(inputStream, outputStream);

                        RegistFour.uploadCount = BitmapUtil.getExifRotation(clogoName);

                        Bitmap initByFileMax = RegistFour.saveScaledBitmap(160, clogoName, 640, 640);
                        if (initByFileMax == null) {
                            Toast.makeText(getApplicationContext(), getText(R.string.photo_small_hint), Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            initByFileMax.recycle();
                        }
                        InputStream stream = new FileInputStream(clogoName);
                        FileOutputStream copyMinPicToLocal = new FileOutputStream(suffix);
                        copyStream(stream, copyMinPicToLocal);

                        Bitmap initByFileMin = RegistFour.saveScaledBitmap(160, suffix, 240, 240);
                        if (initByFileMin == null) {
                            Toast.makeText(getApplicationContext(), getText(R.string.photo_small_hint), Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            initByFileMin.recycle();
                        }

                        if (new File(suffix).length() == 0) {
                            Toast.makeText(getApplicationContext(), getText(R.string.photo_small_hint), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        Intent imagePreviewIntent = new Intent(getApplicationContext(), ImagePreview.class);
                        imagePreviewIntent.putExtra("fileName", new File(suffix).toString());
                        imagePreviewIntent.putExtra("pathMax", clogoName);
                        imagePreviewIntent.putExtra("pathFile", fileName);
                        imagePreviewIntent.putExtra("pathMin", suffix);
                        imagePreviewIntent.putExtra("camerFileName", cameraFileName);
                        startActivityForResult(imagePreviewIntent, 200);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        processingPhoto = false;
                        photoPicking = false;
                    }
                    break;
                }
                default:
                    break;
            }
        } else if (201 == resultCode) {
            // Confirmation before the block request; only the positive button sends it.
            new AlertDialog.Builder(this).setTitle("你确定拉黑TA吗？").setMessage(getResources().getString(R.string.black_content_tishi)).setPositiveButton(getText(R.string.trues), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    submitSexInfo(currentUid, otherSex);
                }
            }).setNegativeButton(getText(R.string.falses), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).create().show();
        } else if (202 == resultCode && data != null) {
            data.getExtras().getString("fileName");
            String fileNameMax = data.getExtras().getString("pathMax");
            String fileName = data.getExtras().getString("pathMin");
            String suffix = data.getExtras().getString("camerFileName");
            addLocalVoice(data.getExtras().getString("pathFile"), fileNameMax, fileName, suffix);
        }
    }

    /**
     * 对按钮进行监听
     */
    @Override
    public void onClick(View v) {
        // Every control except the input and the send button hides the keyboard first.
        if (v.getId() != R.id.chat_msg && v.getId() != R.id.chat_send) {
            openAuthorPage();
        }

        switch (v.getId()) {
            // The five tab layouts, first to fifth, map to selectTab indexes 0, 1, 3, 2 and 4.
            case R.id.relative_first:
                selectTab(0);
                break;
            case R.id.relative_sencode:
                selectTab(1);
                break;
            case R.id.relative_third:
                selectTab(3);
                break;
            case R.id.relative_four:
                selectTab(2);
                break;
            case R.id.relative_firth:
                selectTab(4);
                break;
            case R.id.card_bg_title:
                openAuthorPage();
                break;
            case R.id.qtrz:
                openAuthorPage();
                // Playback is stopped when ChatMessageAdapter.sLockPlayback is set. The author
                // page opens only for a loaded profile, an unblocked conversation and another user
                // who is sincere "1" and certified 1.
                if (ChatMessageAdapter.sLockPlayback) {
                    app.getChatSession().stopPlayback();
                }
                if (profileLoaded && !handleStatusCode(resultCode, R.string.comment_black) && "1".equals(otherIsSincere) && 1 == otherCertified) {
                    Intent intent = new Intent(this, MyAuthorPageActivity.class);
                    intent.putExtra("uid", currentUid);
                    startActivity(intent);
                }
                break;
            case R.id.look_photo:
                if (profileLoaded) {
                    if (ChatMessageAdapter.sLockPlayback) {
                        app.getChatSession().stopPlayback();
                    }
                    Intent intent = new Intent(this, OtherPersonPhotoNew.class);
                    intent.putExtra("photoid", sFaceId);
                    intent.putExtra("uid", currentUid);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                break;
            case R.id.sayhello: {
                // Quick replies come from the "fasterchat" JSON stored from the first page. The
                // dialog is a single instance and is not reopened while showing.
                String fast = PrefsManager.open("userinformation").getString("fasterchat", "");
                if (!TextUtils.isEmpty(fast)) {
                    if (!ChatReplyDialog.getInstance().isShowing()) {
                        ChatReplyDialog.getInstance().show(this, fast, otherIsSincere, otherCertified);
                    }
                    break;
                }
                Toast.makeText(this, "无法获取快捷语", Toast.LENGTH_SHORT).show();
                break;
            }
            case R.id.iv_popup:
                // Switches between voice and text mode after cancelling any record timer; a
                // blocked conversation leaves the bar as it is.
                if (profileLoaded) {
                    cancelRecordTimer();
                    if (!handleStatusCode(resultCode, R.string.comment_black)) {
                        if (toolGrid.getVisibility() == View.VISIBLE) {
                            toolGrid.setVisibility(View.GONE);
                        }
                        if (audioButton.getVisibility() == View.VISIBLE) {
                            sendButton.setVisibility(View.VISIBLE);
                            audioButton.setVisibility(View.GONE);
                            messageInput.setVisibility(View.VISIBLE);
                            messageInput.setFocusable(true);
                            messageInput.setFocusableInTouchMode(true);
                            messageInput.requestFocus();

                            postKeyboardState(messageInput.isFocused());

                            popupButton.setImageDrawable(getResources().getDrawable(R.drawable.chatting_setmode_msg_btn));

                            if (recordTimer != null) {
                                recordTimer.cancel();
                                recordTimer = null;
                            }
                            if (recordTimerTask != null) {
                                recordTimerTask.cancel();
                                recordTimer = null;
                            }
                            break;
                        }
                        emotionPanel.setVisibility(View.GONE);
                        emotionGrid.setVisibility(View.GONE);
                        // Making the input non-focusable drops its focus, so isFocused() is false
                        // and the posted state hides the keyboard.
                        messageInput.setFocusable(false);
                        //隐藏软键盘
                        postKeyboardState(messageInput.isFocused());
                        sendButton.setVisibility(View.GONE);
                        messageInput.setVisibility(View.GONE);
                        audioButton.setVisibility(View.VISIBLE);
                        popupButton.setImageDrawable(getResources().getDrawable(R.drawable.chatting_setkey_board_btn));
                    }
                }
                break;
            case R.id.more_view:
                // Always leaves voice mode for text mode, then toggles the tool grid.
                if (profileLoaded) {
                    cancelRecordTimer();
                    if (!handleStatusCode(resultCode, R.string.comment_black)) {
                        sendButton.setVisibility(View.VISIBLE);
                        if (emotionGrid.getVisibility() == View.VISIBLE) {
                            emotionPanel.setVisibility(View.GONE);
                            emotionGrid.setVisibility(View.GONE);
                        }
                        if (audioButton.getVisibility() == View.VISIBLE) {
                            audioButton.setVisibility(View.GONE);
                            messageInput.setVisibility(View.VISIBLE);
                        }
                        if (toolGrid.getVisibility() == View.VISIBLE) {
                            toolGrid.setVisibility(View.GONE);
                        } else {
                            toolGrid.setVisibility(View.VISIBLE);
                        }
                        messageInput.setFocusable(true);
                        messageInput.setFocusableInTouchMode(true);
                        messageInput.requestFocus();
                        popupButton.setImageDrawable(getResources().getDrawable(R.drawable.chatting_setmode_msg_btn));
                    }
                }
                break;
            case R.id.chat_emotion:
                // Toggles the emoji panel and hides the keyboard, so the two are not shown
                // together.
                if (profileLoaded && !handleStatusCode(resultCode, R.string.comment_black)) {
                    if (emotionGrid.getVisibility() == View.VISIBLE) {
                        emotionPanel.setVisibility(View.GONE);
                        emotionGrid.setVisibility(View.GONE);
                    } else {
                        emotionPanel.setVisibility(View.VISIBLE);
                        emotionGrid.setVisibility(View.VISIBLE);
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(emotionButton.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;
            case R.id.chat_msg:
                if (profileLoaded && !handleStatusCode(resultCode, R.string.comment_black)) {
                    showDeviceError(8);
                }
                break;
            case R.id.chat_send:
                // Validation runs in this order: empty text, no network, text empty after
                // TextCleaner.stripInvalidChars (given the text with a leading space), text empty
                // after removing every "<", then the emoji codes, then the length.
                if (profileLoaded) {
                    String contentStr = messageInput.getText().toString().trim();

                    if (TextUtils.isEmpty(contentStr)) {
                        MessageToast.showMessage(this, "请输入内容").show();
                        break;
                    }

                    if (!RegionHelper.isNetworkConnected(this)) {
                        Toast.makeText(getApplicationContext(), "网络连接不可用，请稍后重试", Toast.LENGTH_SHORT).show();
                        break;
                    }

                    socketClient = app.getUserInfo();
                    contentStr = TextCleaner.stripInvalidChars(" " + contentStr);
                    // 检测输入内容是否为空
                    if (TextUtils.isEmpty(contentStr.trim())) {
                        Toast.makeText(getApplicationContext(), R.string.emoj_name, Toast.LENGTH_SHORT).show();
                        break;
                    }

                    contentStr = contentStr.replace("<", "");

                    if (TextUtils.isEmpty(contentStr.trim())) {
                        Toast.makeText(getApplicationContext(), R.string.emoj_name, Toast.LENGTH_SHORT).show();
                        break;
                    }

                    pendingMessages.clear();

                    // Replace emoji image indexes by their codes.
                    Matcher m = Pattern.compile("http://res.chatsite.example/image/lovealbum/images/\"(\\d+)\">").matcher(contentStr);
                    while (m.find()) {
                        String contentTemp = m.group(1);
                        int emouIndex = Integer.valueOf(contentTemp);
                        contentStr = contentStr.replaceAll(contentTemp, emotionIds.get(emouIndex).toString());
                    }

                    // The 150-character limit is checked after all replacements, on the text that
                    // is actually sent.
                    if (contentStr.length() > 150) {
                        Toast.makeText(getApplicationContext(), getString(R.string.send_msg_large), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // 发送聊天信息
                    addOutgoingMessage(contentStr, "1", "3", true);
                    toolGrid.setVisibility(View.GONE);
                    emotionPanel.setVisibility(View.GONE);
                    openAuthorPage();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity_main);

        // Saved state supplies the uid only when the intent has no extras. The restored uid and
        // camera file name are also written to "chat_clash_property" prefs with a timestamp.
        try {
            if (savedInstanceState != null) {
                currentUid = savedInstanceState.getString("uid");
                cameraFileName = savedInstanceState.getString("camerFileName");
                PrefsManager.open("chat_clash_property").putString("uid", currentUid);
                PrefsManager.open("chat_clash_property").putString("camerFileName", cameraFileName);
                PrefsManager.open("chat_clash_property").putLong("timer", System.currentTimeMillis());
            }
            chatDestroyed = false;
            chatFinished = false;
            myUid = app.getUid();
            // Both lists must exist before initViews builds the adapter and loads page 1.
            messageList = new ArrayList<ChatMessage>();
            pendingMessages = new ArrayList<ChatMessage>();

            // Without extras, the uid comes from saved state or the "other_uid" prefs, and the
            // screen closes if none is found.
            if (getIntent().getExtras() == null) {
                if (TextUtils.isEmpty(currentUid) || "0".equals(currentUid)) {
                    currentUid = PrefsManager.open("other_uid").getString("other_uid", "");
                    if (TextUtils.isEmpty(currentUid)) {
                        finish();
                        return;
                    }
                }
            } else {
                currentUid = getIntent().getExtras().getString("uid");
            }
            // At the stack limit, the oldest activity is finished first.
            if (activityStack.size() >= ServerConfig.MAX_ACTIVITIES) {
                finishFirstActivity();
            }
            // Only one chat screen is kept open.
            if (activityStack.size() > 0) {
                for (int i = 0; i < activityStack.size(); i++) {
                    if (activityStack.get(i).toString().contains("Chat")) {
                        activityStack.get(i).finish();
                        activityStack.remove(i);
                        // i-- keeps the loop on the element that moved into the removed slot.
                        i--;
                    }
                }
            }
            activityStack.add(this);

            // Finishes and removes the later of two adjacent records that share a key, when the
            // later one's activity name contains OtherPersonPhotoNew.
            if (adList.size() > 0) {
                for (int i = 0; i < adList.size(); i++) {
                    ActivityRecord activityRecord = adList.get(i);
                    if (i + 1 >= adList.size()) {
                        break;
                    }
                    ActivityRecord activityRecord2 = adList.get(i + 1);
                    if (activityRecord.getKey().equals(activityRecord2.getKey())
                            && (activityRecord.getActivity().toString().contains("OtherPersonPhotoNew") && activityRecord2.getActivity().toString().contains("OtherPersonPhotoNew")
                            || activityRecord2.getActivity().toString().contains("OtherPersonPhoto") && activityRecord2.getActivity().toString().contains("OtherPersonPhotoNew"))) {
                        adList.get(i + 1).getActivity().finish();
                        adList.remove(i + 1);
                    }
                }
            }

            fromOtherPhoto = getIntent().getBooleanExtra("isFromOtherPhoto", false);

            initViews();

            clearTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown order: upload progress stops, queued tasks are flagged, timers and playback
        // stop, and lists are cleared; only then does flushPendingTasks run. voiceStack and
        // userNames are set to null here, so any later read of them sees null.
        super.onDestroy();

        try {
            UploadManager.getInstance().stopProgress();
            if (handler != null) {
                handler.removeMessages(888888);
                handler.removeMessages(666666);
            }

            if (ChatImagePopup.getInstance().isShowing()) {
                ChatImagePopup.getInstance().dismiss();
            }

            // Mark unsent messages so they are not retried by this screen.
            if (pendingTasks != null && pendingTasks.size() > 0) {
                // A queued task is marked the first time a chat screen is destroyed. Every task
                // is offered back, so none is dropped.
                int queued = pendingTasks.size();
                // The loop runs exactly the starting size of the queue, so each task is polled and
                // offered back once and the order is kept.
                for (int i = 0; i < queued; i++) {
                    ChatMessage pendingMsg = pendingTasks.poll();
                    if (!"1".equals(pendingMsg.getRetryFlag())) {
                        pendingMsg.setRetryFlag("1");
                    }
                    pendingTasks.offer(pendingMsg);
                }
            }

            if (sendCodeView != null) {
                sendCodeView.setVisibility(View.GONE);
            }

            chatDestroyed = true;
            chatFinished = true;
            app.setInMainPage(false);
            app.setNewMessage(false);
            if (recordTimer != null) {
                recordTimer.cancel();
                recordTimer = null;
            }
            if (recordTimerTask != null) {
                recordTimerTask.cancel();
                recordTimerTask = null;
            }

            BaseActivity.finishActivity(this);
            if (ChatMessageAdapter.sLockPlayback) {
                app.getChatSession().stopPlayback();
            }
            if (messageList != null && !messageList.isEmpty()) {
                messageList.clear();
            }
            if (pendingMessages != null && !pendingMessages.isEmpty()) {
                pendingMessages.clear();
            }
            if (voiceStack != null && !voiceStack.isEmpty()) {
                voiceStack.clear();
                voiceStack = null;
            }
            if (audioNameQueue != null && !audioNameQueue.isEmpty()) {
                audioNameQueue.clear();
            }
            if (userNames != null) {
                userNames.clear();
                userNames = null;
            }

            voiceRateTimer = null;
            System.gc();
            flushPendingTasks();
            chatDestroyed = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the image popup is showing, any key only closes it and is consumed. Otherwise back
        // clears the app's age value, turns auto refresh on and auto login off, and finishes the
        // last activity. It clears the my-uid value unless the screen came from the photo page,
        // and the key always reaches super.
        if (ChatImagePopup.getInstance().isShowing()) {
            ChatImagePopup.getInstance().dismiss();
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                app.setAge("");
                app.setAutoRefresh(true);
                app.setAutoLogin(false);
                BaseActivity.finishLastActivity();
                if (!fromOtherPhoto) {
                    app.setMyUid("");
                }
            }
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        setBadgeVisibility(thirdImageView, sendCodeView, app.isOnline(), app.getMyChatFriend(), firthImageView, app.getUnreadCount());
        openAuthorPage();

        if (ChatReplyDialog.getInstance().isShowing()) {
            ChatReplyDialog.getInstance().dismiss();
        }

        // Leaving for the camera or gallery does not raise the new-message flag.
        if (!photoPicking) {
            app.setNewMessage(true);
        }
        try {
            if (photoDialog != null && photoDialog.isShowing()) {
                photoDialog.dismiss();
            }
            if (blackDialog != null && blackDialog.isShowing()) {
                blackDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        uploadingPhoto = false;

        // The draft is saved on a pool thread only when the input is non-empty and both uids are
        // known; nothing is stored for an empty input.
        try {
            // 保存草稿
            final String msg = messageInput.getText().toString().trim();
            if (!TextUtils.isEmpty(msg) && !TextUtils.isEmpty(app.getUid()) && !TextUtils.isEmpty(currentUid)) {
                app.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        DraftDao dao = new DraftDao(getApplicationContext());
                        ChatDraft draft = new ChatDraft();
                        draft.setContent(msg);
                        draft.setMyUid(app.getUid());
                        draft.setOtherUid(currentUid);
                        dao.saveChatDraft(draft);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the same keys that onSaveInstanceState writes.
        currentUid = savedInstanceState.getString("uid");
        cameraFileName = savedInstanceState.getString("camerFileName");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        if (messageAdapter != null) {
            messageAdapter.notifyDataSetChanged();
        }

        if (topTabLayout != null) {
            topTabLayout.setVisibility(View.GONE);
        }

        setBadgeVisibility(thirdImageView, sendCodeView, app.isOnline(), app.getMyChatFriend(), firthImageView, app.getUnreadCount());
        // The status check runs on every resume unless a history load is in flight, and it
        // refreshes resultCode and the badges.
        if (!requesting) {
            fetchRecentMessages(true, currentUid, pageNo, true, "0", "0");
        }

        chatListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent arg1) {
                openAuthorPage();
                return false;
            }
        });

        if (app.isNewMessage()) {
            app.setNewMessage(false);
        }

        // Notifications are cleared only when the push service's current chatter id equals this
        // screen's uid.
        if (app.getNotificationManager() != null && !TextUtils.isEmpty(PushServer.currentChatterId) && PushServer.currentChatterId.equals(currentUid)) {
            clearTimer();
        }

        app.setSyncing(false);
        // Hands this screen and its uid to the application through setMainActivity, setAge and
        // setMyUid; onKeyDown clears the age and my-uid values again on back.
        app.setMainActivity(this);
        app.setAge(currentUid);
        app.setMyUid(currentUid);

        photoPicking = false;

        if (!uploadingPhoto) {
            myUid = app.getUid();
            if (app.getNotificationManager() != null && !TextUtils.isEmpty(PushServer.currentChatterId) && PushServer.currentChatterId.equals(currentUid)) {
                app.getNotificationManager().cancel(ServerConfig.magicHeader);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // cameraFileName must survive a process restart while the camera is open, because case 1
        // of onActivityResult rebuilds the photo path from it.
        outState.putString("uid", currentUid);
        outState.putString("camerFileName", cameraFileName);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSensorChanged(SensorEvent arg0) {
    }

    @Override
    protected void onStop() {
        // Stops the record countdown once the screen is no longer visible.
        super.onStop();
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        if (recordTimerTask != null) {
            recordTimerTask.cancel();
            recordTimerTask = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes any touch that reaches the activity.
        return true;
    }

    /**
     * 鲜花开启动画
     */
    public void playFlowerAnimation() {
        // Shows the flower frames in a square as wide as the screen, centred. The 1.0-to-1.0
        // AlphaAnimation changes nothing visible; it acts as a 3000 ms timer that starts the
        // looping frames and hides the view when it ends.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                (int) app.getScreenWidth(),
                (int) app.getScreenWidth());
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        flowerImage.setLayoutParams(layoutParams);
        flowerImage.setBackgroundResource(R.drawable.flower_frames);

        final AnimationDrawable frames = (AnimationDrawable) flowerImage.getBackground();
        AlphaAnimation animationStart = new AlphaAnimation(1.0f, 1.0f);
        animationStart.setDuration(3000);
        flowerImage.startAnimation(animationStart);

        animationStart.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                frames.setOneShot(false);
                frames.start();
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                flowerImage.setVisibility(View.GONE);
            }
        });
    }

    public void showHead() {
        headLayout.setVisibility(View.VISIBLE);
    }

    public void hideHead() {
        headLayout.setVisibility(View.INVISIBLE);
    }

    public void showSendCodeBadge() {
        handler.removeMessages(65457);
        handler.sendEmptyMessage(65457);
    }

    /**
     * Clickable text span drawn in a fixed colour with an underline; tapping it replays the flower
     * animation.
     */
    public class FlowerSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            playFlowerAnimation();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(0xFFFA6B88);
            ds.setUnderlineText(true);
        }
    }

    /**
     * socket.io acknowledgement for one emitted message. A reply of "1", "2" or "3" marks the row
     * sent, and anything else marks it failed, both through handler code 999999. A call without
     * arguments throws inside the try and posts nothing, so the row stays in the sending state.
     */
    class MessageSendCallback implements com.github.nkzawa.socketio.client.Ack {
        ChatMessage message = null;

        public MessageSendCallback(ChatMessage msg) {
            message = msg;
        }

        @Override
        public void call(Object... argv) {
            try {
                Logger.debug("tag", "发送消息返回值:" + argv[0].toString());
                sendIdle = true;
                if ("1".equals(argv[0].toString()) || "3".equals(argv[0].toString()) || "2".equals(argv[0].toString())) {
                    Message msg = new Message();
                    msg.obj = message;
                    msg.arg1 = 1;
                    msg.what = 999999;
                    handler.removeMessages(999999);
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.obj = message;
                    msg.arg1 = 2;
                    msg.what = 999999;
                    handler.removeMessages(999999);
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hold-to-talk gesture: ACTION_DOWN starts a recording, ACTION_MOVE toggles slide-up cancel,
     * ACTION_UP sends, discards or ignores the clip, and ACTION_CANCEL discards it. A file name is
     * queued on audioNameQueue at press and polled at release, so each press uses its own name.
     */
    class AudioTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean handled;
            try {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // No network or no storage refuses the press before anything starts.
                        if (!RegionHelper.isNetworkConnected(getApplication())) {
                            MessageToast.showMessage(getApplicationContext(), getText(R.string.netstate_notavaible)).show();
                            handled = false;
                            break;
                        }
                        if (!Environment.getExternalStorageDirectory().exists()) {
                            MessageToast.showMessage(getApplicationContext(), "请插入SD卡").show();
                            handled = false;
                            break;
                        }
                        try {
                            com.jude.swipbackhelper.SwipeBackHelper.setSwipeBackEnable(ChatActivity.this, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            long now = System.currentTimeMillis();
                            // A press within 1000 ms of the last accepted one, or while a clip is
                            // still open, is refused.
                            if (now - lastTouchTime < 1000 || audioRecording) {
                                handled = false;
                                break;
                            }
                            Logger.info("tag", "========ACTION_DOWN========");
                            lastTouchTime = now;
                            touching = true;
                            permission = false;
                            cancelRecordTimer();
                            if (ChatMessageAdapter.sLockPlayback) {
                                app.getChatSession().stopPlayback();
                            }
                            if (powerManager != null) {
                                powerManager = null;
                            }
                            if (wakeLock != null) {
                                wakeLock.release();
                                wakeLock = null;
                            }
                            powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                            // A bright-screen wake lock keeps the display on during recording, and
                            // resetRecording releases it.
                            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getCanonicalName());
                            wakeLock.acquire();
                            audioButton.setBackgroundResource(R.drawable.voice_rcd_btn_pressed);
                            recordPopupLayout.setVisibility(View.VISIBLE);
                            recordingHintLayout.setVisibility(View.GONE);
                            hintText.setVisibility(View.VISIBLE);
                            hintText.setText(getText(R.string.canle_send_no));
                            delLayout.setVisibility(View.GONE);
                            recordingHintLayout.setVisibility(View.VISIBLE);
                            recordingLayout.setVisibility(View.VISIBLE);
                            showDeviceError(6);
                            audioButton.setText(getText(R.string.unpress_end));

                            if (!audioRecording) {
                                audioRecording = true;
                                // The millisecond time is the file name. recordStartTime is taken
                                // right after the recorder starts and drives both the countdown
                                // and the length sent.
                                String fileNameStr = String.valueOf(System.currentTimeMillis());
                                Logger.info("tag", "========ACTION_DOWN========" + recordStartTime + "time" + fileNameStr);
                                audioNameQueue.offer(fileNameStr);
                                startVoiceRecording(fileNameStr);
                                recordStartTime = System.currentTimeMillis();
                                initRecordTimer();
                                scheduleRecordTimer();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        handled = true;
                        break;
                    case MotionEvent.ACTION_UP: {
                        try {
                            com.jude.swipbackhelper.SwipeBackHelper.setSwipeBackEnable(ChatActivity.this, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        touching = false;
                        Logger.debug("tag", "=======ACTION_UP======" + sendAudioResult);
                        audioButton.setText(getText(R.string.press_txt));
                        audioButton.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
                        cancelRecordTimer();
                        recordPopupLayout.setVisibility(View.GONE);
                        recordingLayout.setVisibility(View.GONE);
                        recordEndTime = System.currentTimeMillis();
                        Logger.debug("tag", "=======ACTION_UP======" + recordEndTime);

                        // Truncated whole seconds: 0.8 s gives 0 and is rejected as too short, and
                        // 12.7 s is sent as "12".
                        int elapsedS = (int) ((recordEndTime - recordStartTime) / 1000);

                        countdownShowing = false;
                        if (elapsedS < 1) {
                            // 时间太短
                            recordingHintLayout.setVisibility(View.GONE);
                            stopRecording();
                            String fileName = audioNameQueue.poll();
                            if (!"".equals(fileName)) {
                                File deleteFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ServerConfig.CHAT_FILE_DIR + currentUid + File.separator + fileName + ".spx");
                                if (deleteFile.exists()) {
                                    deleteFile.delete();
                                }
                            }
                            Toast.makeText(getApplicationContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
                            sendAudioResult = true;
                            resetRecording();
                            Logger.info("tag", "=====录音时间太短=======");
                        } else {
                            Logger.debug("tag", "=======ACTION_UP====>1== sendAudioResult = " + sendAudioResult + " permission = " + permission + " isCanRecord = " + canRecord + " longAudio = " + longAudio);
                            stopRecording();
                            final String mp3FilaName = audioNameQueue.poll();
                            // Slide-up cancel: the file is deleted and nothing is sent.
                            if (!sendAudioResult) {
                                // 上滑取消
                                if (!"".equals(mp3FilaName)) {
                                    File deleteFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ServerConfig.CHAT_FILE_DIR + currentUid + File.separator + mp3FilaName + ".spx");
                                    if (deleteFile.exists()) {
                                        deleteFile.delete();
                                    }
                                }
                                sendAudioResult = true;
                                resetRecording();
                                handled = false;
                                break;
                            }
                            // The silence dialog has already handled this press, so the clip is
                            // neither sent nor deleted.
                            if (permission) {
                                handled = false;
                                break;
                            }
                            if (canRecord) {
                                audioTooLong = false;
                                if (!longAudio) {
                                    // A clip longer than 60 seconds is capped at "60". If the
                                    // countdown has already sent the clip, longAudio is only
                                    // lowered.
                                    if (elapsedS > 60) {
                                        addRecordedVoice("60", mp3FilaName);
                                    } else {
                                        addRecordedVoice(String.valueOf(elapsedS), mp3FilaName);
                                    }
                                    Logger.info("tag", "localMessageSendToServer");
                                    showDeviceError(7);
                                } else {
                                    longAudio = false;
                                }
                            }
                            resetRecording();
                        }
                        handled = true;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:
                        if (!longAudio) {
                            // event.getY() is relative to the button's top, so a finger more than
                            // 50 px above it enters cancel mode and the release discards the clip.
                            // Back inside, the recording view returns unless the last-seconds
                            // countdown is showing.
                            if (event.getY() < -50) {
                                hintText.setVisibility(View.VISIBLE);
                                delLayout.setVisibility(View.VISIBLE);
                                recordingLayout.setVisibility(View.GONE);
                                cancelHintImage.setVisibility(View.VISIBLE);
                                cancelHintImage.setText(getString(R.string.canle_send_text));
                                delLayout.setBackgroundResource(R.drawable.voice_rcd_hint_bg);
                                sendAudioResult = false;
                                audioButton.setText(getText(R.string.press_txt));
                            } else {
                                if (countdownShowing) {
                                    handled = true;
                                    break;
                                }
                                recordingLayout.setVisibility(View.VISIBLE);
                                hintText.setVisibility(View.VISIBLE);
                                delLayout.setVisibility(View.GONE);
                                delLayout.setBackgroundResource(0);
                                audioButton.setText(getText(R.string.unpress_end));
                                sendAudioResult = true;
                            }
                        }
                        handled = true;
                        break;
                    case MotionEvent.ACTION_CANCEL: {
                        try {
                            com.jude.swipbackhelper.SwipeBackHelper.setSwipeBackEnable(ChatActivity.this, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Logger.debug("tag", "=======ACTION_CANCEL====>1==");
                        touching = false;
                        audioButton.setText(getText(R.string.press_txt));
                        audioButton.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
                        recordPopupLayout.setVisibility(View.GONE);
                        recordingLayout.setVisibility(View.GONE);
                        stopRecording();
                        // A cancelled gesture deletes the clip's file when it exists and resets
                        // the recording state.
                        String fileStr = audioNameQueue.poll();
                        if (!"".equals(fileStr)) {
                            File deleteFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ServerConfig.CHAT_FILE_DIR + currentUid + File.separator + fileStr + ".spx");
                            if (deleteFile.exists()) {
                                deleteFile.delete();
                            }
                        }
                        resetRecording();
                        cancelRecordTimer();
                        handled = false;
                        break;
                    }
                    default:
                        handled = false;
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An exception anywhere in the gesture consumes the event.
                handled = true;
            }
            return handled;
        }
    }
}
