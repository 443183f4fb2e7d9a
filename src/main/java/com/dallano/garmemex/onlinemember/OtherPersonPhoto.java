/*
 * Shows another member's photos in a swipeable pager above a profile card, and offers comment,
 * chat, report and author actions for the photo on screen. A person's data comes from one of three
 * sources, chosen in showPerson: a reply cached per uid, a prefetched reply queued as a
 * TimedPayload, or a lookPhotoAction network request. applyPhotoData parses any of these into
 * fields and photoList, then showPhotoData fills the card and rebuilds the pager. A reply that did
 * not come from the cache starts a prefetch of the next person, and most loads also request the
 * header badges. Views must be bound by bindViews before showPerson runs, because showPerson and
 * the network callbacks write to them.
 */
package com.dallano.garmemex.onlinemember;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garmemex.BaseActivity;
import com.garmemex.LoginActivity;
import com.garmemex.R;
import com.garmemex.RegisterThird;
import com.dallano.garmemex.chat.ChatActivity;
import com.dallano.garmemex.comment.PhotoCommentActivity;
import com.dallano.garmemex.message.MessageRequester;
import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.bean.ActivityTarget;
import com.dallano.garmemex.bean.AddressInfo;
import com.dallano.garmemex.bean.TimedPayload;
import com.dallano.garmemex.bean.value.CodeValue;
import com.dallano.garmemex.myzone.RestrickActivity;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.preferences.NamedPrefs;
import com.dallano.garmemex.userdefind.view.InfinitePagerAdapter;
import com.dallano.garmemex.userdefind.view.InfiniteViewPager;
import com.dallano.garmemex.userdefind.view.SecondBlackUtils;
import com.dallano.garmemex.util.ApiConstants;
import com.dallano.garmemex.util.ImageLoaderUtil;
import com.dallano.garmemex.util.RegionHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One onClick handles every view this activity registers, and network replies arrive through the
 * notifySuccess and notifyError overrides of BaseActivity.
 */
public class OtherPersonPhoto extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the flag of the last showPerson call. The lookPhotoAction reply passes it to
     * applyPhotoData as fromCache.
     */
    boolean refreshFlag;
    /**
     * Photo id taken from the "position" intent extra. showPhotoData starts the pager on the photo
     * with this id and otherwise leaves it on index 0.
     */
    String initialPosition;
    private RelativeLayout commentContainer;
    RelativeLayout infoLayout;
    LinearLayout noInfoLayout;
    ProgressBar progressBar;
    TextView reportView;
    ImageView shareButton;
    private LinearLayout commentEntry;
    private InfiniteViewPager photoPager;
    private Button chatButton;
    TextView commentCountView;
    TextView descriptionView;
    private TextView secondLineView;
    private TextView heightView;
    private TextView worksView;
    private TextView educationView;
    private TextView authorView;
    private ImageView certBadge;
    private ImageView headImage;
    private TextView nicknameView;
    private ActivityTarget activityTarget;
    private String avatarUrl;
    String nickname;
    private String sex;
    private String age;
    private String residence;
    private String educationText;
    private String salaryText;
    /**
     * Value of "iscert". The qtrz click acts only when this is 1.
     */
    private int certFlag;
    private String sincereFlag;
    private boolean hasNewComments;
    private String leftMsgNew;
    private String heightText;
    private int onlineStatus;
    private String location;
    private String occupation;
    /**
     * Value of "isblack", passed to checkBlocked before commenting or chatting.
     */
    private int blackFlag;
    /**
     * Value of "ischat". "0" makes a chat tap go through MessageRequester.requestChat, any other
     * value opens ChatActivity directly. onNewMessage sets it to "1".
     */
    private String isChatFlag;
    private String sincereCmtFlag;
    private String sincereMsgFlag;
    private PhotoPagerAdapter photoAdapter;
    private TextView qualifyView;
    /**
     * Becomes true only after applyPhotoData has filled photoList from a non-empty list. Until
     * then the comment, chat and qtrz handlers ignore taps, so they never index an empty list.
     */
    private boolean dataLoaded;
    private TextView sayHelloView;
    boolean pendingLoad;
    /**
     * Makes the next loadNextPerson call do nothing.
     */
    private boolean skipNextLoad;
    /**
     * Last "isfalse" code read from any reply, including bubble replies. showPhotoData reads it to
     * choose between the card and RestrickActivity.
     */
    private int statusCode;
    private String gender;
    /**
     * One AddressInfo per photo, filled in applyPhotoData: city holds the image path, district the
     * description, distance the comment count, and address the photo id.
     */
    List<AddressInfo> photoList = new ArrayList<AddressInfo>();
    PagerAdapter pagerAdapter;
    private int pagerIndex;
    private String targetUid;
    private boolean photoReady = false;
    private int totalPhotos;
    private View headCard;
    private int leftMsgCount;
    /**
     * Index into photoList of the photo on screen. Every action that needs the current photo reads
     * photoList.get(currentIndex).
     */
    int currentIndex = 0;
    private int pageOffset = 0;
    private int listSize = 1;
    /**
     * Photo id sent to PhotoCommentActivity. It is updated in showPhotoData only when photoList is
     * not empty.
     */
    String currentPhotoId = "";

    /**
     * Status 7 empties photoList and shows an empty result. Any other status parses the reply into
     * the profile fields and photoList, then shows it. If a key is missing, getString or getInt
     * throws and the exception is caught here, so the fields may be only partly updated and only
     * the progress bar has changed.
     */
    private void applyPhotoData(int status, boolean fromCache, JSONObject jsonObject) {
        progressBar.setVisibility(View.GONE);
        try {
            if (status == 7) {
                photoList.clear();
                dataLoaded = false;
                currentIndex = 0;
                pageOffset = 0;
                listSize = 1;
                showPhotoData();
            } else {
                // The prefetch is sent before the reply is parsed, so it goes out even if parsing
                // fails. A reply that came from the cache does not start one.
                if (!fromCache) {
                    requestPhotoList();
                }
                // Android's getString coerces the value to text, so "list" is accepted whether the
                // server sends an array or its JSON text.
                JSONArray photos = new JSONArray(jsonObject.getString("list"));
                if (photos.length() != 0) {
                    avatarUrl = jsonObject.getString("face_160");
                    nickname = jsonObject.getString("nickname");
                    sex = jsonObject.getString("sex");
                    gender = sex;
                    targetUid = jsonObject.getString("sid");
                    age = jsonObject.getString("age");
                    residence = jsonObject.getString("place");
                    educationText = jsonObject.getString("education");
                    salaryText = jsonObject.getString("salary");
                    certFlag = jsonObject.getInt("iscert");
                    sincereFlag = jsonObject.getString("issincere");
                    hasNewComments = jsonObject.getBoolean("newcmts");
                    leftMsgNew = jsonObject.getString("leftmsgnew");
                    // The badge values are pushed to the base class before the card is drawn, so
                    // showPhotoData can use them when it refreshes the header.
                    setNewCmts(hasNewComments);
                    setLeftMsg(leftMsgNew);
                    setCurrentTab(jsonObject.getInt("answer"));
                    setPosition(jsonObject.getInt("extension"));
                    heightText = jsonObject.getString("height");
                    onlineStatus = jsonObject.getInt("status");
                    // location and residence are both read from "place".
                    location = jsonObject.getString("place");
                    occupation = jsonObject.getString("vocation");
                    blackFlag = jsonObject.getInt("isblack");
                    isChatFlag = jsonObject.getString("ischat");
                    sincereCmtFlag = jsonObject.getString("sincerecmt");
                    sincereMsgFlag = jsonObject.getString("sinceremsg");
                    jsonObject.getInt("islogin");
                    // The list and pager counters are reset before the new photos are added, so
                    // entries from the previous person never mix in.
                    photoList.clear();
                    currentIndex = 0;
                    pageOffset = 0;
                    listSize = 1;
                    // The reply is cached under the target uid, which is the key showPerson
                    // looks up when called with flag true.
                    app.cacheRecentUser(targetUid, jsonObject);
                    // The list order is kept, so the pager's position i maps to photoList.get(i).
                    // "comments" must be an int, or the whole reply is dropped by the catch.
                    for (int i = 0; i < photos.length(); i++) {
                        JSONObject photoJson = photos.getJSONObject(i);
                        AddressInfo photo = new AddressInfo();
                        photo.setCity(photoJson.getString("pathsrc"));
                        photo.setDistrict(photoJson.getString("imgDescrip"));
                        photo.setDistance(photoJson.getInt("comments"));
                        photo.setAddress(photoJson.getString("photoid"));
                        photoList.add(photo);
                    }
                    // Set before showPhotoData so the click handlers are live as soon as the card
                    // appears.
                    dataLoaded = true;
                    showPhotoData();
                    return;
                }
                // A reply with an empty list shows the "no information" layout instead of the
                // card.
                noInfoLayout.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the prefetch reply calls this, so headImage shows the first photo of the person queued
     * next, not of the person on screen. An empty list leaves the image unchanged.
     */
    private void loadAvatar(JSONArray photos) {
        try {
            if (photos.length() > 0) {
                String path = photos.getJSONObject(0).getString("pathsrc");
                ImageLoader.getInstance().displayImage(path, headImage, ImageLoaderUtil.buildDisplayOptions(1), new PhotoLoadingListener(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true and shows a toast for flags 1, 2 and 3, where flag 2 uses its own string
     * resource. Any other value, including 0, returns false and lets the caller go on.
     */
    private boolean checkBlocked(int flag, int messageRes) {
        boolean blocked = true;
        if (1 == flag) {
            Toast.makeText(this, R.string.comment_black, 0).show();
        } else if (2 == flag) {
            Toast.makeText(this, R.string.comment_blakced, 0).show();
        } else if (3 == flag) {
            Toast.makeText(this, R.string.comment_black, 0).show();
        } else {
            blocked = false;
        }
        return blocked;
    }

    /**
     * The counter, the comment entry and the sofa icon all end up here. The counter text decides
     * between writing a first comment and opening the comment list. In the second case the
     * position is 1-based: currentIndex 2 is sent as "3".
     */
    private void openComment(boolean loggedIn) {
        if (dataLoaded) {
            // With no comments yet the counter shows the "first comment" text, which leads to writing one
            if (getText(R.string.photo_q_s_f).toString().trim().equals(commentCountView.getText().toString().trim())) {
                // A guest is sent to LoginActivity with type "1" after the next-person key is
                // reset and the target uid and photo id are saved on app.
                if (!loggedIn) {
                    clearNextPerson();
                    saveCurrentPerson();
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("type", "1");
                    startActivity(intent);
                } else if (!TextUtils.isEmpty(app.getUid()) && !TextUtils.isEmpty(targetUid) && app.getUid().equals(targetUid)) {
                    Toast.makeText(getApplicationContext(), "不能评论自己的照片哦", 0).show();
                } else {
                    if ("0".equals(app.getSex())) {
                    }
                    if (!checkBlocked(blackFlag, R.string.comment_black)) {
                        // When the target sets "sincerecmt" to "1", only viewers whose own
                        // sincerity is "1" go straight to the comment screen. Everyone else gets
                        // showCommentDialog(false).
                        if ("1".equals(sincereCmtFlag) && !"1".equals(app.getSincerity())) {
                            showCommentDialog(false);
                        } else {
                            clearNextPerson();
                            saveCurrentPerson();
                            app.setCommentPending(false);
                            Intent intent = new Intent(this, CommentSendActivity.class);
                            Bundle bundle = new Bundle();
                            // The extras list has a fixed order: target uid, photo id, viewer uid,
                            // then the source tag "OtherPersonPhoto".
                            ArrayList<String> arr = new ArrayList<String>();
                            arr.add(0, targetUid);
                            arr.add(1, ((AddressInfo) photoList.get(currentIndex)).getAddress());
                            arr.add(2, app.getUid());
                            arr.add(3, "OtherPersonPhoto");
                            bundle.putStringArrayList("data", arr);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                }
            } else {
                clearNextPerson();
                saveCurrentPerson();
                Intent intent = new Intent(this, PhotoCommentActivity.class);
                intent.putExtra("sid", targetUid);
                intent.putExtra("position", String.valueOf(currentIndex + 1));
                intent.putExtra("photoid", currentPhotoId);
                startActivity(intent);
            }
        }
    }

    /**
     * Swaps this activity's entry in activityTargets for one keyed by the current target uid, so
     * the list holds a single entry for this screen even after several people have been shown.
     * onDestroy removes it.
     */
    private void registerActivityTarget() {
        activityTargets.remove(activityTarget);
        activityTarget = new ActivityTarget();
        activityTarget.setKey(targetUid);
        activityTarget.setActivity(this);
        activityTargets.add(activityTarget);
    }

    /**
     * Sends the app version to the prompt URL. The reply is handled under bubbleAction in
     * notifySuccess, where it refreshes the header badges.
     */
    private void requestBubble() {
        Map requestMap = new HashMap();
        requestMap.put("version", getText(R.string.version).toString().trim());
        RequestManager.getInstance().sendRequest(this, true, requestMap, Boolean.valueOf(false), ApiConstants.bubbleAction, ApiConstants.promptUrl, this, false);
    }

    /**
     * Drops every cached user and queued payload. With the queue empty, the showPerson call that
     * follows always falls through to a network request.
     */
    private void resetAndLoad() {
        app.getRecentUsers().clear();
        app.getTempList().clear();
        showPerson("", ApiConstants.zoneIndexUrl, false);
    }

    /**
     * If statusCode is 3 or 4, opens RestrickActivity with that code and finishes. Otherwise it
     * fills the card from the fields and from photoList.get(currentIndex), rebuilds the pager, and
     * updates the olduid/newuid pair.
     */
    private void showPhotoData() {
        try {
            if (statusCode != 3 && statusCode != 4) {
                noInfoLayout.setVisibility(View.GONE);
                infoLayout.setVisibility(View.VISIBLE);
                chatButton.setVisibility(View.VISIBLE);
                descriptionView.setVisibility(View.VISIBLE);
                commentContainer.setVisibility(View.VISIBLE);
                registerActivityTarget();
                listSize = photoList.size();
                totalPhotos = photoList.size();
                photoReady = true;
                if (totalPhotos == 0) {
                    Toast.makeText(getApplicationContext(), getText(R.string.user_zero_photo).toString(), 0).show();
                }
                headCard.setVisibility(View.VISIBLE);
                // Searches for the photo whose id equals initialPosition. For example, if it
                // matches the third photo, currentIndex becomes 2. Without a match the index stays
                // as the caller left it.
                for (int i = 0; i < photoList.size(); i++) {
                    if (initialPosition.equals(((AddressInfo) photoList.get(i)).getAddress())) {
                        currentIndex = i;
                        break;
                    }
                }
                // The pager is rebuilt after the loop above, so it starts at the chosen photo.
                showUpgradeDialog();
                // With currentIndex 2, five photos and the description " sunset ", this gives
                // "(3/5)  sunset".
                String description = "(" + (currentIndex + 1) + "/" + totalPhotos + ")  " + ((AddressInfo) photoList.get(currentIndex)).getDistrict().trim();
                descriptionView.setText(description);
                commentCountView.setVisibility(View.VISIBLE);
                // A comment count of zero shows the "first comment" text. openComment compares
                // against that same text to choose the write-a-comment path.
                if (((AddressInfo) photoList.get(currentIndex)).getDistance() == 0) {
                    commentCountView.setText(getText(R.string.photo_q_s_f));
                    shareButton.setBackgroundResource(R.drawable.shafa);
                } else {
                    shareButton.setBackgroundResource(R.drawable.pinglunnum);
                    commentCountView.setText(new StringBuilder(String.valueOf(((AddressInfo) photoList.get(currentIndex)).getDistance())).toString());
                }
                if (photoList.size() > 0) {
                    currentPhotoId = ((AddressInfo) photoList.get(currentIndex)).getAddress();
                }
                if (1 == onlineStatus) {
                    nicknameView.setTextColor(getResources().getColor(R.color.online_textred));
                    nicknameView.setText(nickname);
                } else {
                    nicknameView.setTextColor(getResources().getColor(R.color.unonline_text_color));
                    nicknameView.setText(nickname);
                }
                secondLineView.setVisibility(View.VISIBLE);
                heightView.setVisibility(View.VISIBLE);
                secondLineView.setText(new StringBuilder(String.valueOf(location)).append("  |  ").append("职业:").append(occupation).toString());
                worksView.setVisibility(View.GONE);
                // The last character of age is dropped before 岁 is appended. An empty age makes
                // subSequence throw, and the rest of the card is skipped through the catch.
                heightView.setText(new StringBuilder(String.valueOf(sex)).append("  |  ")
                        .append(age.subSequence(0, age.length() - 1)).append("岁").append("  |  ").append(heightText)
                        .append("  |  ").append(educationText).toString());
                authorView.setTextColor(getResources().getColor(R.color.new_coffer_color));
                // Only sincereFlag "1" shows the member text. Any other value also hides
                // qualifyView.
                if ("1".equals(sincereFlag)) {
                    authorView.setText(R.string.author_member);
                } else {
                    authorView.setText(R.string.author_nomember);
                    qualifyView.setVisibility(View.GONE);
                }
                if (leftMsgCount != 0 && hasNewComments) {
                    leftMsgCount = Integer.valueOf(leftMsgNew);
                    updateHeaderViews(app.getThirdTabBadge(), app.getSecondTabBadge(), hasNewComments, leftMsgNew, app.getUnreadBadge(), getCurrentTab());
                }
                // Keep the previously viewed and the current uid for the "next person" flow
                String nextKey = NamedPrefs.getInstance("next_person").getString("key", "0");
                // The key works as a small state machine. "0" starts a pair with both uids set to
                // the current person, and "1" or "2" moves the stored newuid to olduid. For
                // example, viewing A after a reset gives key 1, old A, new A; then viewing B gives
                // key 2, old A, new B.
                if ("0".equals(nextKey)) {
                    NamedPrefs.getInstance("next_person").putString("key", "1");
                    NamedPrefs.getInstance("next_person").putString("olduid", targetUid);
                    NamedPrefs.getInstance("next_person").putString("newuid", targetUid);
                } else if ("1".equals(nextKey)) {
                    NamedPrefs.getInstance("next_person").putString("key", "2");
                    NamedPrefs.getInstance("next_person").putString("olduid", NamedPrefs.getInstance("next_person").getString("newuid", ""));
                    NamedPrefs.getInstance("next_person").putString("newuid", targetUid);
                } else {
                    NamedPrefs.getInstance("next_person").putString("key", "2");
                    NamedPrefs.getInstance("next_person").putString("olduid", NamedPrefs.getInstance("next_person").getString("newuid", ""));
                    NamedPrefs.getInstance("next_person").putString("newuid", targetUid);
                }
                certBadge.setVisibility(View.VISIBLE);
                // Only "0" selects the jingshi drawable; every other value selects renzheng.
                if (sincereFlag.equals("0")) {
                    certBadge.setBackgroundResource(R.drawable.jingshi);
                } else {
                    certBadge.setBackgroundResource(R.drawable.renzheng);
                }
                app.setPageState(2);
                return;
            }
            // Codes 3 and 4 end this screen: RestrickActivity receives the code as "isfalse", and
            // this activity finishes.
            Intent intent = new Intent(this, RestrickActivity.class);
            intent.putExtra("isOther", true);
            intent.putExtra("isfalse", statusCode);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefetches the next person with an empty uid. notifySuccess stores the reply in the temp
     * list as a timestamped payload, and showPerson uses it on the next load.
     */
    private void requestPhotoList() {
        Map requestMap = new HashMap();
        requestMap.put("uid", "");
        RequestManager.getInstance().sendRequest(this, true, requestMap, Boolean.valueOf(false), ApiConstants.twoLookPhotoAction, ApiConstants.zoneIndexUrl, this, true);
    }

    /**
     * Binds views and registers click listeners, including the four tab layouts held by
     * BaseActivity. The card lines stay hidden until data arrives. This must run before any call
     * that writes to these views.
     */
    private void bindViews() {
        headCard = findViewById(R.id.other_head_card);
        descriptionView = (TextView) findViewById(R.id.photo_desiption);
        // An alpha of 125 out of 255 makes the description background about half transparent.
        descriptionView.getBackground().setAlpha(125);
        commentCountView = (TextView) findViewById(R.id.photo_photo_pinglun);
        commentCountView.setOnClickListener(this);
        commentCountView.setVisibility(View.INVISIBLE);
        commentContainer = (RelativeLayout) findViewById(R.id.ll_pinglun);
        ((LinearLayout) findViewById(R.id.send_photo_photo_pinglun)).setOnClickListener(this);
        commentEntry = (LinearLayout) findViewById(R.id.photo_photo_pinglun_ll);
        commentEntry.setOnClickListener(this);
        commentCountView.setOnClickListener(this);
        firstLayout = (RelativeLayout) findViewById(R.id.relative_first);
        secondLayout = (RelativeLayout) findViewById(R.id.relative_sencode);
        thirdLayout = (RelativeLayout) findViewById(R.id.relative_third);
        fourthLayout = (RelativeLayout) findViewById(R.id.relative_four);
        secondTabBadge = (TextView) findViewById(R.id.sendcode_base_image_view_new);
        thirdTabBadge = (TextView) findViewById(R.id.third_base_image_view_new);
        firstLayout.setOnClickListener(this);
        secondLayout.setOnClickListener(this);
        thirdLayout.setOnClickListener(this);
        fourthLayout.setOnClickListener(this);
        nicknameView = (TextView) findViewById(R.id.nickname_temps);
        educationView = (TextView) findViewById(R.id.tv_educational);
        secondLineView = (TextView) findViewById(R.id.card_second_line);
        heightView = (TextView) findViewById(R.id.new_height_tv);
        authorView = (TextView) findViewById(R.id.author_temps);
        qualifyView = (TextView) findViewById(R.id.qtrz);
        qualifyView.setOnClickListener(this);
        sayHelloView = (TextView) findViewById(R.id.sayhello);
        sayHelloView.setOnClickListener(this);
        sayHelloView.setVisibility(View.GONE);
        chatButton = (Button) findViewById(R.id.other_person_siliao);
        chatButton.setOnClickListener(this);
        worksView = (TextView) findViewById(R.id.works_temps);
        worksView.setVisibility(View.GONE);
        certBadge = (ImageView) findViewById(R.id.renzheng_card);
        headImage = (ImageView) findViewById(R.id.image_loader);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        reportView = (TextView) findViewById(R.id.jubao);
        reportView.setOnClickListener(this);
        shareButton = (ImageView) findViewById(R.id.sha_fa_iv);
        shareButton.setOnClickListener(this);
        noInfoLayout = (LinearLayout) findViewById(R.id.ll_no_person_information);
        infoLayout = (RelativeLayout) findViewById(R.id.rl_person_information);
        secondLineView.setVisibility(View.GONE);
        heightView.setVisibility(View.GONE);
        ((RelativeLayout) findViewById(R.id.tab_top_relative)).setVisibility(View.GONE);
        hideCertBadge();
    }

    /**
     * Setting the key to "0" makes the next showPhotoData start a fresh olduid/newuid pair.
     */
    private void clearNextPerson() {
        NamedPrefs.getInstance("next_person").putString("key", "0");
    }

    /**
     * Saves the target uid and current photo id on app before leaving the screen. The photo id is
     * skipped when the list is empty.
     */
    private void saveCurrentPerson() {
        app.setCurrentChatId(targetUid);
        if (photoList.size() > 0) {
            app.setLastPhotoId(((AddressInfo) photoList.get(currentIndex)).getAddress().trim());
        }
    }

    /**
     * Only a failed lookPhotoAction hides the progress bar here; other actions rely on the base
     * class handling alone.
     */
    @Override
    public void notifyError(String action, VolleyError volleyError, Map args, boolean flag, Object obj) {
        super.notifyError(action, volleyError, args, flag, obj);
        if (action.equals(ApiConstants.lookPhotoAction)) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * With flag true, the reply comes from the per-uid cache, and a cache miss falls back to
     * resetAndLoad. With flag false, the head of the prefetch queue is used if it is under 120000
     * ms old. A stale or null head triggers resetAndLoad, and an empty queue sends lookPhotoAction
     * with the given uid and url.
     */
    public void showPerson(String uid, String url, boolean flag) {
        JSONObject jsonObject = null;
        refreshFlag = flag;
        // The card parts are hidden and the progress bar shown until applyPhotoData or
        // showPhotoData displays the result.
        commentContainer.setVisibility(View.INVISIBLE);
        descriptionView.setVisibility(View.GONE);
        chatButton.setVisibility(View.GONE);
        secondLineView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        currentIndex = 0;
        pagerIndex = 0;
        pendingLoad = false;
        if (photoPager != null) {
            photoPager.removeAllViews();
        }
        if (flag) {
            try {
                pendingLoad = true;
                jsonObject = (JSONObject) app.getRecentUsers().get(uid);
                if (jsonObject == null) {
                    resetAndLoad();
                } else {
                    // The badge fields stored with the reply are overwritten with the app's
                    // current values, so applyPhotoData does not show old counts.
                    jsonObject.put("leftmsgnew", app.getNewChatFriend());
                    jsonObject.put("newcmts", app.isLocked());
                    statusCode = jsonObject.getInt("isfalse");
                    // On isfalse 1, the next payload is dropped and the page reloads through
                    // loadNextPerson(null). The network path instead sends the user to LoginActivity
                    // for the same code.
                    if (statusCode == 1) {
                        app.addToTempList((TimedPayload) null);
                        loadNextPerson(null);
                    } else {
                        applyPhotoData(statusCode, flag, jsonObject);
                        Logger.info("tag", "更新冒泡");
                        requestBubble();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ArrayList nextQueue = app.getTempList();
            System.out.println("NextList.size = " + app.getTempList().size());
            if (nextQueue.size() > 0) {
                try {
                    // The head entry is removed before its age is checked, so a stale entry is
                    // thrown away either way.
                    TimedPayload timedPayload = (TimedPayload) nextQueue.get(0);
                    long currentTimeMillis = System.currentTimeMillis();
                    nextQueue.remove(0);
                    System.out.println("NextList.size 2  = " + app.getTempList().size());
                    // For example, a payload stamped at time t is used until t+120000. At
                    // t+130000, resetAndLoad clears everything and fetches again.
                    if (timedPayload != null && currentTimeMillis - timedPayload.getTimestamp() <= 120000L) {
                        jsonObject = timedPayload.getPayload();
                        jsonObject.put("leftmsgnew", app.getNewChatFriend());
                        jsonObject.put("newcmts", app.isLocked());
                        statusCode = jsonObject.getInt("isfalse");
                        // Once a fresh payload is taken, any other queued entries are dropped, so
                        // the queue only ever feeds the person shown next.
                        nextQueue.clear();
                        if (statusCode == 1) {
                            app.addToTempList((TimedPayload) null);
                            loadNextPerson(null);
                        } else {
                            // flag is false here, so applyPhotoData sends another prefetch. Each
                            // person shown this way queues the next one.
                            applyPhotoData(statusCode, flag, jsonObject);
                            Logger.info("tag", "更新冒泡");
                            requestBubble();
                        }
                    } else {
                        resetAndLoad();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The image loader's memory cache is cleared before a network load.
                ImageLoader.getInstance().clearMemoryCache();
                Map requestMap = new HashMap();
                requestMap.put("uid", uid);
                RequestManager.getInstance().sendRequest(this, true, requestMap, Boolean.valueOf(false), ApiConstants.lookPhotoAction, url, this, true);
            }
        }
    }

    @Override
    public void notifySuccessWithCode(String action, JSONObject jsonObject, String statusCode, Map args, boolean flag, Object obj) {
        super.notifySuccessWithCode(action, jsonObject, statusCode, args, flag, obj);
    }

    /**
     * Handles three actions: bubble replies refresh the badges, prefetch replies go into the temp
     * list, and lookPhotoAction replies are shown.
     */
    @Override
    public void notifySuccess(String action, JSONObject jsonObject, Map args, boolean flag, Object obj) {
        super.notifySuccess(action, jsonObject, args, flag, obj);
        if (action.equals(ApiConstants.bubbleAction)) {
            try {
                statusCode = jsonObject.getInt("isfalse");
                System.out.println("===冒泡===" + jsonObject);
                // Codes 1 and 2 leave the badges unchanged, and code 0 refreshes them. The reply's
                // code still overwrites statusCode.
                if (1 == statusCode || 2 == statusCode) {
                    return;
                }
                if (statusCode == 0) {
                    hasNewComments = jsonObject.getBoolean("newcmts");
                    leftMsgNew = jsonObject.getString("leftmsgnew");
                    setLeftMsg(jsonObject.getString("leftmsgnew"));
                    setNewCmts(jsonObject.getBoolean("newcmts"));
                    setCurrentTab(jsonObject.getInt("answer"));
                    updateHeaderViews(app.getThirdTabBadge(), app.getSecondTabBadge(), hasNewComments, leftMsgNew, app.getUnreadBadge(), getCurrentTab());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (action.equals(ApiConstants.twoLookPhotoAction)) {
            String uid = (String) args.get("uid");
            try {
                // showPerson compares this timestamp with the current time to discard payloads
                // older than 120000 ms.
                TimedPayload timedPayload = new TimedPayload();
                timedPayload.setPayload(jsonObject);
                timedPayload.setTimestamp(System.currentTimeMillis());
                app.addToTempList(timedPayload);
                loadAvatar(new JSONArray(jsonObject.getString("list")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (action.equals(ApiConstants.lookPhotoAction)) {
            try {
                statusCode = jsonObject.getInt("isfalse");
                // Code 1 from a direct load opens LoginActivity with type "kongjian" instead of
                // showing the person.
                if (statusCode == 1) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("type", "kongjian");
                    startActivity(intent);
                } else {
                    applyPhotoData(statusCode, refreshFlag, jsonObject);
                    requestBubble();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // A reply that cannot be parsed shows the generic error toast.
                Toast.makeText(getApplicationContext(), R.string.error, 0).show();
            }
        }
    }

    /**
     * A null uid clears the card text and loads the next person from the queue or the network. A
     * non-null uid is passed to showPerson with flag false. If the queue is not empty, the queued
     * payload is shown and that uid is not used.
     */
    public void loadNextPerson(String uid) {
        try {
            // onCreate sets this flag just before starting its own load, so the first loadNextPerson
            // call after creation does nothing and the flag is cleared.
            if (skipNextLoad) {
                skipNextLoad = false;
            } else if (uid == null) {
                currentIndex = 0;
                nicknameView.setText("");
                educationView.setText("");
                worksView.setText("");
                authorView.setText("");
                secondLineView.setVisibility(View.GONE);
                heightView.setVisibility(View.GONE);
                if (certBadge != null) {
                    certBadge.setVisibility(View.GONE);
                }
                if (qualifyView != null) {
                    qualifyView.setVisibility(View.GONE);
                }
                app.setPhotoPageActive(true);
                app.setCurrentActivity(this);
                showPerson("", ApiConstants.zoneIndexUrl, false);
            } else {
                showPerson(uid, ApiConstants.zoneIndexUrl, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the chat with the shown person as started when the message comes from them, so the
     * next chat tap opens ChatActivity directly.
     */
    public void onNewMessage(String uid) {
        if (targetUid.equals(uid)) {
            isChatFlag = "1";
        }
    }

    /**
     * Creates a new PhotoPagerAdapter wrapped in an InfinitePagerAdapter, attaches it with a new
     * page listener, and moves to currentIndex. currentIndex must be chosen before this call.
     */
    public void showUpgradeDialog() {
        try {
            if (photoAdapter != null) {
                photoAdapter = null;
            }
            if (pagerAdapter != null) {
                pagerAdapter = null;
            }
            if (photoPager != null) {
                photoPager = null;
            }
            photoPager = (InfiniteViewPager) findViewById(R.id.otherPhoto);
            photoAdapter = new PhotoPagerAdapter(this);
            pagerAdapter = new InfinitePagerAdapter(photoAdapter);
            photoPager.setAdapter(pagerAdapter);
            photoPager.setOnPageChangeListener(new PhotoPageChangeListener(this));
            photoPager.setCurrentItem(currentIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the target uid and current photo id, then opens LoginActivity with type "1". Unlike
     * saveCurrentPerson it does not check the list size, so photoList must not be empty. Its only
     * caller, the qtrz click, requires dataLoaded.
     */
    public void startPushIfNeeded() {
        app.setCurrentChatId(targetUid);
        app.setLastPhotoId(((AddressInfo) photoList.get(currentIndex)).getAddress().trim());
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("type", "1");
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 201 with a "position" extra moves the pager; every other result is
        // ignored.
        switch (resultCode) {
            case 201:
                if (data != null) {
                    try {
                        int intExtra = data.getExtras().getInt("position");
                        photoPager.setCurrentItem(intExtra);
                        pagerAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // The login state is read once and passed to openComment. The other branches query app
        // again.
        boolean loggedIn = app.isLoggedIn();
        switch (view.getId()) {
            case R.id.qtrz:
                // The author page needs loaded data, sincereFlag "1" and certFlag 1. A guest is
                // sent to login first.
                if (dataLoaded && "1".equals(sincereFlag) && 1 == certFlag) {
                    if (!app.isLoggedIn()) {
                        startPushIfNeeded();
                        break;
                    }
                    if (!"1".equals(sincereFlag)) {
                        Toast.makeText(getApplicationContext(), getText(R.string.not_author_hint), 0).show();
                        break;
                    }
                    clearNextPerson();
                    saveCurrentPerson();
                    MessageRequester.openAuthorPage(this, targetUid, gender, app);
                }
                break;
            case R.id.jubao:
                if (app.isLoggedIn()) {
                    // The report view stays unclickable until onResume enables it again, which
                    // blocks a second launch while the next screen opens.
                    reportView.setClickable(false);
                    // A face flag other than "1" sends the viewer to RegisterThird instead of the
                    // report screen.
                    if (!"1".equals(app.getFaceFlag())) {
                        startActivity(new Intent(this, RegisterThird.class));
                        break;
                    } else {
                        Intent intent = new Intent(getApplicationContext(), SecondBlackUtils.class);
                        intent.putExtra("malili", targetUid);
                        startActivity(intent);
                        break;
                    }
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("type", "1");
                    startActivity(intent);
                    break;
                }
            // Applies the same checks as openComment's first-comment path, but does not look at
            // the counter text. A blocked target ends the click with a toast.
            case R.id.send_photo_photo_pinglun:
                if (dataLoaded) {
                    if (!loggedIn) {
                        clearNextPerson();
                        saveCurrentPerson();
                        Intent intent = new Intent(this, LoginActivity.class);
                        intent.putExtra("type", "1");
                        startActivity(intent);
                        break;
                    } else {
                        if (!TextUtils.isEmpty(app.getUid()) && !TextUtils.isEmpty(targetUid) && app.getUid().equals(targetUid)) {
                            Toast.makeText(getApplicationContext(), "不能评论自己的照片哦", 0).show();
                            break;
                        }
                        if ("0".equals(app.getSex())) {
                        }
                        if (checkBlocked(blackFlag, R.string.comment_black)) {
                            return;
                        } else if ("1".equals(sincereCmtFlag) && !"1".equals(app.getSincerity())) {
                            showCommentDialog(false);
                            break;
                        } else {
                            app.setCommentPending(false);
                            clearNextPerson();
                            saveCurrentPerson();
                            Intent intent = new Intent(this, CommentSendActivity.class);
                            Bundle bundle = new Bundle();
                            ArrayList<String> arr = new ArrayList<String>();
                            arr.add(0, targetUid);
                            arr.add(1, ((AddressInfo) photoList.get(currentIndex)).getAddress());
                            arr.add(2, app.getUid());
                            arr.add(3, "OtherPersonPhoto");
                            bundle.putStringArrayList("data", arr);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                }
                break;
            case R.id.other_person_siliao:
                if (dataLoaded) {
                    // The stats event is logged on every chat tap once data is loaded, before the
                    // login and face checks.
                    StatService.onEvent(this, "next_photo_click_chat", "pass", 1);
                    if (!app.isLoggedIn()) {
                        clearNextPerson();
                        app.setCurrentChatId(targetUid);
                        app.setLastPhotoId(((AddressInfo) photoList.get(currentIndex)).getAddress().trim());
                        Intent intent = new Intent(this, LoginActivity.class);
                        intent.putExtra("type", "1");
                        startActivity(intent);
                        break;
                    } else {
                        if (!"1".equals(app.getFaceFlag())) {
                            app.setCurrentChatId(targetUid);
                            app.setLastPhotoId(((AddressInfo) photoList.get(currentIndex)).getAddress().trim());
                            Intent intent = new Intent(this, RegisterThird.class);
                            startActivity(intent);
                            break;
                        } else {
                            // App sex "0" maps to 女 and anything else to 男. For example, a 女
                            // viewer may chat with a 男 target, while a same-gender target gets the
                            // sex_tishi toast.
                            String ownSexLabel = "0".equals(app.getSex()) ? "女" : "男";
                            if (!ownSexLabel.equals(gender)) {
                                if (checkBlocked(blackFlag, R.string.comment_black)) {
                                    return;
                                } else if ("1".equals(sincereMsgFlag) && !"1".equals(app.getSincerity())) {
                                    // When the target sets "sinceremsg" to "1", only viewers with
                                    // sincerity "1" get past this point. Everyone else gets
                                    // showCommentDialog(true).
                                    showCommentDialog(true);
                                    break;
                                } else if ("0".equals(isChatFlag)) {
                                    MessageRequester.getInstance().requestChat(this, app, targetUid, nickname, gender, onlineStatus, ((AddressInfo) photoList.get(currentIndex)).getAddress().trim());
                                    break;
                                } else {
                                    clearNextPerson();
                                    app.setCurrentChatId(targetUid);
                                    app.setLastPhotoId(((AddressInfo) photoList.get(currentIndex)).getAddress().trim());
                                    Intent intent = new Intent(this, ChatActivity.class);
                                    intent.putExtra("uid", targetUid);
                                    intent.putExtra("isFromOtherPhoto", true);
                                    startActivity(intent);
                                    break;
                                }
                            } else {
                                Toast.makeText(this, getResources().getString(R.string.sex_tishi), 0).show();
                                break;
                            }
                        }
                    }
                }
                break;
            // The comment entry, the sofa icon and the counter share one handler, openComment.
            case R.id.photo_photo_pinglun_ll:
                openComment(loggedIn);
                break;
            case R.id.sha_fa_iv:
                openComment(loggedIn);
                break;
            case R.id.photo_photo_pinglun:
                openComment(loggedIn);
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the activity lists, reads the "uid" and "position" extras, binds views and starts
     * the first load. The intent must carry extras, or getExtras() returns null and the read
     * throws.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.otherperson_photo_main);
        finishAllActivities();
        try {
            // When the "close" preference is set, every tracked activity is finished and the app
            // exits before this screen registers or loads anything.
            if (NamedPrefs.getInstance("userinformation").getBoolean("close", false)) {
                finishTertiaryActivities();
                finishSecondaryActivities();
                finishMainActivities();
                exitApp(false);
                return;
            }
            // Drop an older instance of this activity from the stack list
            for (int i = 0; i < mainActivities.size(); i++) {
                // Activity.toString starts with the class name, which here is 50 characters long.
                // Comparing the first 48 characters therefore matches any instance of this class.
                if (((Activity) mainActivities.get(i)).toString().length() >= 48
                        && ((Activity) mainActivities.get(i)).toString().substring(0, 48).equals(toString().substring(0, 48))) {
                    mainActivities.remove(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mainActivities.add(this);
        app.setCurrentActivity(this);
        app.setPhotoPageActive(true);
        initialPosition = getIntent().getExtras().getString("position");
        targetUid = getIntent().getExtras().getString("uid");
        bindViews();
        firstLayout.setOnClickListener(this);
        secondLayout.setOnClickListener(this);
        thirdLayout.setOnClickListener(this);
        fourthLayout.setOnClickListener(this);
        // Without a network connection no load is started, and the card stays hidden.
        if (RegionHelper.isNetworkConnected(this)) {
            app.setNotificationShown(false);
            app.setCurrentChatId("");
            // Set before the load starts, so the first loadNextPerson call after creation does not
            // start a second one.
            skipNextLoad = true;
            showPerson("", ApiConstants.zoneIndexUrl, false);
        }
        // EventBus calls updateCommentsNum with each CodeValue event.
        EventBus.getDefault().register(this, "updateCommentsNum", CodeValue.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this screen's entry so activityTargets does not keep a reference to a destroyed
        // activity.
        activityTargets.remove(activityTarget);
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is consumed only when an image preview is showing, and the only effect is
        // closing the preview.
        if (ImagePreviewManager.getInstance().isShowing()) {
            ImagePreviewManager.getInstance().dismiss();
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // An open preview is closed before the screen leaves the foreground, then the header
        // badges are refreshed from the app's current values.
        if (ImagePreviewManager.getInstance().isShowing()) {
            ImagePreviewManager.getInstance().dismiss();
        }
        StatService.onPause(this);
        updateHeaderViews(app.getThirdTabBadge(), app.getSecondTabBadge(), app.isLocked(), app.getNewChatFriend(), app.getUnreadBadge(), getCurrentTab());
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        if (reportView != null) {
            // Makes the report view clickable again after the onClick report branch disabled it.
            reportView.setClickable(true);
        }
        updateHeaderViews(app.getThirdTabBadge(), app.getSecondTabBadge(), app.isLocked(), app.getNewChatFriend(), app.getUnreadBadge(), getCurrentTab());
        // Any secondary or tertiary activities still open are finished whenever this screen comes
        // back to the foreground.
        BaseActivity.finishSecondaryActivities();
        BaseActivity.finishTertiaryActivities();
    }

    /**
     * Needs certBadge to be bound. bindViews calls it last.
     */
    public void hideCertBadge() {
        certBadge.setVisibility(View.GONE);
    }

    /**
     * Parses the event code as an int and stores it as the current photo's comment count, so a
     * later showPhotoData shows the same number. For example, "4" shows "4" with the pinglunnum
     * icon, while "0" shows the first-comment text with the sofa. Non-numeric text is caught and
     * changes nothing.
     */
    public void updateCommentsNum(CodeValue codeValue) {
        try {
            if (Integer.parseInt(codeValue.getCode()) > 0) {
                ((AddressInfo) photoList.get(currentIndex)).setDistance(Integer.parseInt(codeValue.getCode()));
                commentCountView.setText(new StringBuilder(String.valueOf(codeValue.getCode())).toString());
                shareButton.setBackgroundResource(R.drawable.pinglunnum);
            } else {
                ((AddressInfo) photoList.get(currentIndex)).setDistance(Integer.parseInt(codeValue.getCode()));
                commentCountView.setText(getText(R.string.photo_q_s_f));
                shareButton.setBackgroundResource(R.drawable.shafa);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
