/*
 * Shows another user's photos in a swipeable pager under a profile card, and routes the comment,
 * chat, report and author-page actions from that card. loadPhotoPage takes the person from one of
 * three sources: the app's per-user response cache, a prefetched next-person entry under two
 * minutes old, or a lookPhotoAction network request. Each source ends in handlePersonResponse,
 * which parses the profile and photo list; showPhotoView then rebuilds the pager through
 * openAuthorPage and fills the card. A fresh network result also prefetches the next person
 * through preloadNextPerson and asks for badge counts through requestPendingStatus. The page
 * listener keeps currentPhotoPosition current, and the click handlers use it to pick the photo id
 * they hand to other screens through the app object.
 */
package com.dallano.garmemex.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dallano.garmemex.R;
import com.dallano.garmemex.event.CommentCountEvent;
import com.dallano.garmemex.model.ActivityRecord;
import com.dallano.garmemex.model.CachedPersonInfo;
import com.dallano.garmemex.model.PhotoItem;
import com.dallano.garmemex.base.BaseActivity;
import com.dallano.garmemex.chat.ChatRequestHelper;
import com.dallano.garmemex.comment.PhotoCommentActivity;
import com.dallano.garmemex.log.Logger;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.util.ImageLoaderUtil;
import com.dallano.garmemex.util.PrefsManager;
import com.dallano.garmemex.util.RegionHelper;
import com.dallano.garmemex.userdefind.view.CustomImageView;
import com.dallano.garmemex.userdefind.view.SecondBlackUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OtherPersonPhoto extends BaseActivity implements OnClickListener {
    private TextView descriptionView;
    private ViewPager photoPager;
    private TextView commentCountView;
    private LinearLayout commentButtonLayout;
    /**
     * Holds a photo id from the "position" intent extra, not an index; showPhotoView matches it
     * against each photo's id to choose the starting page.
     */
    private String initialPosition;
    /**
     * Filled by handlePersonResponse and read by the pager adapter, the page listener and the
     * click handlers; cleared whenever a new person response is parsed.
     */
    private List<PhotoItem> photos = new ArrayList<PhotoItem>();
    private boolean initialized = false;
    /**
     * Index into photos of the page on screen, written by onPageSelected and reset to 0 each time
     * a person is loaded; the comment, chat and save-state paths read
     * photos.get(currentPhotoPosition).
     */
    private int currentPhotoPosition = 0;
    private int pageOffset = 0;
    /**
     * Reset to 1 on each load, then set to photos.size() in showPhotoView.
     */
    private int pageNumber = 1;
    private PhotoPagerAdapter pagerAdapter;
    private int photoCount;
    private ImageView photoImageView;
    private String nickname, age, place, education, vocation, salary, height,
            workPlace;
    private String sex, sexLabel;
    private TextView nicknameView, authorView, heightView, sayHelloView,
            authButtonView, secondLineView, educationView;
    private TextView worksView;
    private RelativeLayout commentLayout;
    /**
     * The "issincere" value as a string; "1" enables the author-page action and the member label,
     * and "0" selects the jingshi badge.
     */
    private String isSincere;

    private String leftMsgNew;
    private boolean hasNewComments;
    /**
     * The ActivityRecord this screen keeps in the inherited adList; registerPhotoRequest replaces
     * it and onDestroy removes it.
     */
    private ActivityRecord photoRequest;
    private Button chatButton;

    /**
     * The "sincerecmt" flag; when it is "1" and the viewer's sincere status is not "1", comment
     * actions show a dialog instead of opening a screen.
     */
    private String sincereCommentFlag;
    /**
     * The "sinceremsg" flag, checked the same way before chat.
     */
    private String sincereMsgFlag;
    /**
     * The "ischat" flag; "0" starts chat through ChatRequestHelper, and any other value opens
     * ChatActivity directly.
     */
    private String chatFlag;
    /**
     * Uid of the person shown; set from the "uid" intent extra in onCreate, then overwritten by
     * each parsed response and used as the cache key in app.cachePerson.
     */
    private String sid;
    private String face160Url;
    /**
     * Online status from the response; 1 makes the nickname use the online colour.
     */
    private int status;
    TextView reportButton;
    private int currentPageIndex;
    ProgressBar progressBar;
    private int certFlag;
    private ImageView certBadgeView;
    private ImageView shareButtonView;
    /**
     * The "isblack" relation code passed to handleBlockStatus, where 1, 2 and 3 block the comment
     * and chat actions.
     */
    private int isBlack;
    /**
     * Remembers the fromCache argument of the latest loadPhotoPage call, so that the later
     * lookPhotoAction reply passes the same value to handlePersonResponse.
     */
    boolean fromCache;
    private int leftMsgCount;
    /**
     * While false, the adapter loads only page 0's image; set true by the first scroll-state
     * change, or directly on the cache path, after which notifyDataSetChanged rebuilds the pages
     * with their images.
     */
    boolean photosReady;
    /**
     * Set true only after a non-empty photo list is parsed and reset on result code 7; the action
     * cases other than report do nothing while it is false.
     */
    private boolean dataLoaded;
    /**
     * Photo id of the page on screen, passed to PhotoCommentActivity.
     */
    private String currentPhotoId = "";
    /**
     * 为true时跳过下一次refreshPersonInfo调用
     */
    private boolean skipNextRefresh;
    /**
     * The last "isfalse" value read from any response, including the badge reply; showPhotoView
     * sends the user to RestrickActivity when it is 3 or 4.
     */
    private int errorCode;
    LinearLayout noInfoLayout;
    RelativeLayout infoLayout;
    private View headCardView;

    /**
     * Applies one person response: on result code 7 it empties the pager, otherwise it copies the
     * profile fields, rebuilds photos and calls showPhotoView. A missing key throws inside the
     * try, so fields assigned before it keep their new values while dataLoaded keeps its old one.
     */
    private void handlePersonResponse(int resultCode, boolean cached,
            JSONObject object) {
        progressBar.setVisibility(View.GONE);
        try {
            // Code 7 clears the photo list and position counters, then still calls showPhotoView,
            // so the pager is rebuilt with no pages.
            if (resultCode == 7) {
                photos.clear();
                dataLoaded = false;
                currentPhotoPosition = 0;
                pageOffset = 0;
                pageNumber = 1;
                showPhotoView();
            } else {
                // Only a response that did not come from the cache triggers the prefetch of the
                // next person, so replaying a cached person does not queue another request.
                if (!cached) {
                    preloadNextPerson();
                }
                // The list is read as a string and re-parsed, so a missing "list" key throws
                // before any profile field is touched.
                JSONArray array = new JSONArray(object.getString("list"));
                // An empty list swaps in the no-information layout and leaves dataLoaded and the
                // old fields as they were.
                if (array.length() == 0) {
                    noInfoLayout.setVisibility(View.VISIBLE);
                    infoLayout.setVisibility(View.GONE);
                } else {
                    face160Url = object.getString("face_160");
                    nickname = object.getString("nickname");
                    sex = object.getString("sex");
                    sexLabel = sex;
                    sid = object.getString("sid");
                    age = object.getString("age");
                    place = object.getString("place");
                    education = object.getString("education");
                    salary = object.getString("salary");
                    certFlag = object.getInt("iscert");
                    isSincere = object.getString("issincere");
                    hasNewComments = object.getBoolean("newcmts");
                    leftMsgNew = object.getString("leftmsgnew");
                    // The badge values are pushed to the base activity before the card is drawn,
                    // using the values that loadPhotoPage may have overwritten from the app.
                    setNewComments(hasNewComments);
                    setLeftMsg(leftMsgNew);
                    setAppPosition(object.getInt("answer"));
                    setExtension(object.getInt("extension"));
                    height = object.getString("height");
                    status = object.getInt("status");
                    workPlace = object.getString("place");
                    vocation = object.getString("vocation");
                    isBlack = object.getInt("isblack");
                    chatFlag = object.getString("ischat");
                    sincereCommentFlag = object.getString("sincerecmt");
                    sincereMsgFlag = object.getString("sinceremsg");
                    // The position counters are reset here so that a new person never keeps a page
                    // index from the previous one.
                    photos.clear();
                    currentPhotoPosition = 0;
                    pageOffset = 0;
                    pageNumber = 1;
                    // Stores the whole response under sid, which is where a later
                    // loadPhotoPage(sid, ..., true) call looks it up.
                    app.cachePerson(sid, object);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject photoObject = array.getJSONObject(i);
                        PhotoItem item = new PhotoItem();
                        item.setPath(photoObject.getString("pathsrc"));
                        item.setDescription(photoObject.getString("imgDescrip"));
                        item.setComments(photoObject.getInt("comments"));
                        item.setPhotoId(photoObject.getString("photoid"));
                        photos.add(item);
                    }
                    // dataLoaded is set to true only after a non-empty list is parsed. Most
                    // click actions are ignored until then.
                    dataLoaded = true;
                    showPhotoView();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the next person with an empty uid; onResult queues the reply with a timestamp and
     * prefetches its first image.
     */
    private void preloadNextPerson() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", "");
        RequestManager.getInstance().sendRequest(this, true, params, false,
                ServerConfig.lookTwoPhotoAction, ServerConfig.zoneIndexUrl,
                this, false);
    }

    /**
     * Loads a person from the cache or the network. With fromCache true it looks nullStr up in
     * app.getCachedPersons(); otherwise it uses a fresh prefetched entry when nullStr is empty, or
     * sends lookPhotoAction with nullStr as the uid.
     */
    public void loadPhotoPage(String nullStr, String postUrl, boolean fromCache) {
        this.fromCache = fromCache;
        // Hides the card widgets and shows the spinner; handlePersonResponse or onError2 hides the
        // spinner again.
        commentLayout.setVisibility(View.INVISIBLE);
        descriptionView.setVisibility(View.GONE);
        chatButton.setVisibility(View.GONE);
        secondLineView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        currentPhotoPosition = 0;
        currentPageIndex = 0;
        photosReady = false;
        // Clears the pager's child views so that pages of the previous person are not shown while
        // the new data loads.
        if (photoPager != null) {
            photoPager.removeAllViews();
        }
        if (fromCache) {
            try {
                // Cached data is shown at once, so every page may load its image without waiting
                // for a swipe.
                photosReady = true;
                JSONObject object = (JSONObject) app.getCachedPersons().get(nullStr);
                // A cache miss clears both caches and restarts through clearCacheAndLoad, which
                // falls through to the network branch because the next-person queue is then empty.
                if (object == null) {
                    clearCacheAndLoad();
                } else {
                    // Overwrites the stored badge values with the app's current ones, so a
                    // replayed response does not show stale counts.
                    object.put("leftmsgnew", app.getLeftMsgNew());
                    object.put("newcmts", app.getNewComments());
                    errorCode = object.getInt("isfalse");
                    // An "isfalse" of 1 drops the queued next person and reloads through
                    // refreshPersonInfo(null), which is skipped once if skipNextRefresh is still
                    // set.
                    if (errorCode == 1) {
                        app.cacheNextPerson(null);
                        refreshPersonInfo(null);
                    } else {
                        handlePersonResponse(errorCode, fromCache, object);
                        Logger.logInfo("tag", "更新冒泡");
                        requestPendingStatus();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ArrayList<CachedPersonInfo> cacheObject = app.getNextPersonList();
            System.out.println("NextList.size = "
                    + app.getNextPersonList().size() + " cacheObject = "
                    + cacheObject.size());
            // The queued person is used only when no specific uid was asked for; a named uid
            // always goes to the network branch.
            if (cacheObject.size() > 0 && TextUtils.isEmpty(nullStr)) {
                try {
                    CachedPersonInfo info = cacheObject.get(0);
                    long time = System.currentTimeMillis();
                    // The head entry is removed before its age is checked, so a stale entry is
                    // dropped and never retried.
                    cacheObject.remove(0);
                    // 2 * 60 * 1000 is 120000 ms: an entry stamped at T is used until T+120000; at
                    // T+130000 the code takes clearCacheAndLoad and fetches from the network.
                    if (info != null && time - info.getTime() <= 2 * 60 * 1000) {
                        JSONObject object = info.getData();
                        object.put("leftmsgnew", app.getLeftMsgNew());
                        object.put("newcmts", app.getNewComments());
                        errorCode = object.getInt("isfalse");
                        // Discards any other queued entries once one has been accepted.
                        cacheObject.clear();
                        if (errorCode == 1) {
                            app.cacheNextPerson(null);
                            refreshPersonInfo(null);
                        } else {
                            handlePersonResponse(errorCode, fromCache, object);
                            Logger.logInfo("tag", "更新冒泡");
                            requestPendingStatus();
                        }
                    } else {
                        Logger.logWarning("photo", "超过2分钟");
                        clearCacheAndLoad();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Frees decoded images before a fresh network load.
                ImageLoader.getInstance().clearMemoryCache();
                Map<String, String> param = new HashMap<String, String>();
                param.put("uid", nullStr);
                RequestManager.getInstance().sendRequest(this, true, param,
                        false, ServerConfig.lookPhotoAction, postUrl, this,
                        true);
            }
        }
    }

    @Override
    public void onError2(String action, VolleyError error,
            Map<String, String> params, boolean cache, Object tag) {
        super.onError2(action, error, params, cache, tag);
        // Only the main photo request hides the spinner on failure; errors for the prefetch or
        // badge requests leave the view unchanged.
        if (action.equals(ServerConfig.lookPhotoAction)) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResultWithUrl(String action, JSONObject object, String url,
            Map<String, String> params, boolean cache, Object tag) {
        super.onResultWithUrl(action, object, url, params, cache, tag);
    }

    @Override
    public void onResult(String action, JSONObject object,
            Map<String, String> params, boolean cache, Object tag) {
        // Dispatches on the action string: bubbleAction updates badges, lookTwoPhotoAction queues
        // the prefetched next person, and lookPhotoAction renders the requested person.
        super.onResult(action, object, params, cache, tag);

        if (action.equals(ServerConfig.bubbleAction)) {
            try {
                // Writes the shared errorCode field, so this badge reply also changes the value
                // that showPhotoView checks later.
                errorCode = object.getInt("isfalse");
                System.out.println("===冒泡===" + object);
                // Badge values are applied only when "isfalse" is 0; any other value leaves the
                // current badges unchanged.
                if (errorCode == 0) {
                    hasNewComments = object.getBoolean("newcmts");
                    leftMsgNew = object.getString("leftmsgnew");
                    setLeftMsg(object.getString("leftmsgnew"));
                    setNewComments(object.getBoolean("newcmts"));
                    setAppPosition(object.getInt("answer"));
                    refreshBadges(app.getUserId(), app.getSessionId(),
                            hasNewComments, leftMsgNew, app.getStatusKey(),
                            getMessageCount());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (action.equals(ServerConfig.lookTwoPhotoAction)) {
            String nullStr = params.get("uid");
            try {
                // Stamps the reply with the current time; loadPhotoPage uses this stamp for the
                // two-minute freshness check.
                CachedPersonInfo info = new CachedPersonInfo();
                info.setData(object);
                info.setTime(System.currentTimeMillis());
                app.cacheNextPerson(info);
                JSONArray photos = new JSONArray(object.getString("list"));
                // Fetches the first image now so it is already in the image loader's cache when
                // this person is shown.
                loadFirstPhoto(photos);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (action.equals(ServerConfig.lookPhotoAction)) {
            try {
                progressBar.setVisibility(View.GONE);
                errorCode = object.getInt("isfalse");
                // "isfalse" 1 opens LoginActivity with type "kongjian" and does not render the
                // person.
                if (errorCode == 1) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("type", "kongjian");
                    startActivity(intent);
                } else {
                    handlePersonResponse(errorCode, fromCache, object);
                    requestPendingStatus();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), R.string.error,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Has three branches: a pending skip is consumed once; a non-null uid loads that person from
     * the network; null clears the card text, re-registers this activity as the app's listener and
     * loads the next person.
     */
    public void refreshPersonInfo(String nullString) {
        try {
            // onCreate sets the flag after starting its own load, so the first refresh request
            // that arrives after creation is ignored and does not load a second time.
            if (skipNextRefresh) {
                skipNextRefresh = false;
            } else if (nullString != null) {
                loadPhotoPage(nullString, ServerConfig.zoneIndexUrl, false);
            } else {
                currentPhotoPosition = 0;
                nicknameView.setText("");
                educationView.setText("");
                worksView.setText("");
                authorView.setText("");
                secondLineView.setVisibility(View.GONE);
                heightView.setVisibility(View.GONE);
                if (certBadgeView != null) {
                    certBadgeView.setVisibility(View.GONE);
                }
                if (authButtonView != null) {
                    authButtonView.setVisibility(View.GONE);
                }
                app.setListenerActive(true);
                app.addListener(this);
                loadPhotoPage("", ServerConfig.zoneIndexUrl, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only changes chatFlag when uid matches the person shown; "1" makes the chat action open
     * ChatActivity directly. sid must not be null here.
     */
    public void markChatAllowed(String uid) {
        if (sid.equals(uid)) {
            chatFlag = "1";
        }
    }

    /**
     * Rebuilds the adapter and page listener on the pager each time new person data is shown, then
     * selects currentPhotoPosition.
     */
    public void openAuthorPage() {
        try {
            if (pagerAdapter != null) {
                pagerAdapter = null;
            }
            if (photoPager != null) {
                photoPager = null;
            }
            photoPager = (ViewPager) findViewById(R.id.otherPhoto);
            pagerAdapter = new PhotoPagerAdapter();
            photoPager.setAdapter(pagerAdapter);
            PhotoPageChangeListener pageChangeListener = new PhotoPageChangeListener();
            photoPager.setOnPageChangeListener(pageChangeListener);
            // For page 0 the listener is called by hand, because setCurrentItem does not report a
            // selection of the page already shown, and the comment count and description would
            // otherwise stay empty.
            if (currentPhotoPosition == 0) {
                pageChangeListener.onPageSelected(0);
            } else {
                photoPager.setCurrentItem(currentPhotoPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the person and photo id in the app and opens LoginActivity with type "1"; it does not
     * finish this activity.
     */
    public void closeActivity() {
        app.setNextUid(sid);
        app.setNextPhotoId(photos.get(currentPhotoPosition).getPhotoId()
                .trim());
        Intent intent = new Intent(OtherPersonPhoto.this, LoginActivity.class);
        intent.putExtra("type", "1");
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 201 carries a "position" extra that moves the pager to that page and
        // refreshes its views.
        switch (resultCode) {
        case 201:
            try {
                if (data != null) {
                    Bundle extra = data.getExtras();
                    int position = extra.getInt("position");
                    photoPager.setCurrentItem(position);
                    pagerAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;

        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        // Read once and used by the comment cases; the qtrz, jubao and chat cases ask the app
        // again.
        boolean isLoggedin = app.isLoggedIn();
        switch (v.getId()) {
        case R.id.qtrz:
            // The author page opens only for a loaded person whose isSincere is "1" and whose
            // iscert is 1; a guest is sent to login with the person saved.
            if (dataLoaded) {
                if ("1".equals(isSincere) && certFlag == 1) {
                    if (!app.isLoggedIn()) {
                        closeActivity();
                        break;
                    } else if ("1".equals(isSincere)) {
                        resetNextPersonKey();
                        saveCurrentPersonState();
                        ChatRequestHelper.openAuthorPage(this, sid, sexLabel,
                                app);
                        return;
                    } else {
                        Toast.makeText(getApplicationContext(),
                                getText(R.string.not_author_hint),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                }
            }

            break;
        case R.id.jubao:
            if (app.isLoggedIn()) {
                // Disabled to stop repeated taps from opening several screens; onResume makes it
                // clickable again.
                reportButton.setClickable(false);
                // Viewers whose cert status is not "1" go to RegisterThird instead of the report
                // screen.
                if (!"1".equals(app.getCertStatus())) {
                    Intent intent = new Intent(this, RegisterThird.class);
                    startActivity(intent);
                    break;
                }
                Intent intent = new Intent(getApplicationContext(),
                        SecondBlackUtils.class);
                intent.putExtra("malili", sid);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("type", "1");
                startActivity(intent);
            }
            break;
        case R.id.send_photo_photo_pinglun:
            if (dataLoaded) {
                if (!isLoggedin) {
                    // Guests are sent to login with the person saved in the app and the
                    // next_person key reset.
                    resetNextPersonKey();
                    saveCurrentPersonState();
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("type", "1");
                    startActivity(intent);
                    return;
                } else if (!TextUtils.isEmpty(app.getMySid())
                        && !TextUtils.isEmpty(sid)
                        && app.getMySid().equals(sid)) {
                    Toast.makeText(getApplicationContext(), "不能评论自己的照片哦",
                            Toast.LENGTH_SHORT).show();
                    return;
                } else if ("0".equals(app.getGenderFlag())) {
                }

                // handleBlockStatus shows its own toast and returns true when the relation code
                // blocks the action.
                if (!handleBlockStatus(isBlack, R.string.comment_black)) {
                    if ("1".equals(sincereCommentFlag)
                            && !"1".equals(app.getSincereStatus())) {
                        showCommentDialog(2);
                    } else {
                        app.setCommentAllowed(false);
                        resetNextPersonKey();
                        saveCurrentPersonState();
                        Intent intent = new Intent(this,
                                CommentSendActivity.class);
                        Bundle bundle = new Bundle();
                        // The receiver reads this list by position: 0 the person's sid, 1 the
                        // photo id, 2 the viewer's sid, 3 the source screen name.
                        ArrayList<String> list = new ArrayList<String>();
                        list.add(0, sid);
                        list.add(1, photos.get(currentPhotoPosition)
                                .getPhotoId());
                        list.add(2, app.getMySid());
                        list.add(3, "OtherPersonPhoto");
                        bundle.putStringArrayList("data", list);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
            break;
        case R.id.other_person_siliao:
            if (dataLoaded) {
                // The network check comes before the statistics event, so offline taps are not
                // counted.
                if (!RegionHelper.isNetworkConnected(this)) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.netstate_notavaible),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                StatService.onEvent(this, "next_photo_click_chat", "pass", 1);
                if (!app.isLoggedIn()) {
                    resetNextPersonKey();
                    app.setNextUid(sid);
                    app.setNextPhotoId(photos.get(currentPhotoPosition)
                            .getPhotoId().trim());
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("type", "1");
                    startActivity(intent);
                    break;
                }
                // Logged-in viewers whose cert status is not "1" go to RegisterThird with the
                // person saved.
                if (!"1".equals(app.getCertStatus())) {
                    app.setNextUid(sid);
                    app.setNextPhotoId(photos.get(currentPhotoPosition)
                            .getPhotoId().trim());
                    Intent intent = new Intent(this, RegisterThird.class);
                    startActivity(intent);
                    return;
                }
                // The viewer's gender flag "0" maps to 女, anything else to 男; if that equals the
                // shown person's sexLabel, chat is refused with the sex_tishi toast.
                String sexStr = "0".equals(app.getGenderFlag()) ? "女" : "男";
                if (sexStr.equals(sexLabel)) {
                    Toast.makeText(this,
                            getResources().getString(R.string.sex_tishi),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!handleBlockStatus(isBlack, R.string.comment_black)) {
                    if ("1".equals(sincereMsgFlag)
                            && !"1".equals(app.getSincereStatus())) {
                        showCommentDialog(1);
                        return;
                    }
                    // The chat path depends on chatFlag, which markChatAllowed can set to "1" for
                    // this sid.
                    if ("0".equals(chatFlag)) {
                        ChatRequestHelper.getInstance().startChat(this, app,
                                sid, nickname, sexLabel, status,
                                photos.get(currentPhotoPosition).getPhotoId()
                                        .trim());
                    } else {
                        resetNextPersonKey();
                        app.setNextUid(sid);
                        app.setNextPhotoId(photos.get(currentPhotoPosition)
                                .getPhotoId().trim());
                        Intent intent = new Intent(this, ChatActivity.class);
                        intent.putExtra("uid", sid);
                        intent.putExtra("isFromOtherPhoto", true);
                        startActivity(intent);
                    }
                }
            }
            break;
        // The three comment widgets share one handler, which either opens the send-comment screen
        // or the comment list depending on the label shown.
        case R.id.photo_photo_pinglun_ll:
            openCommentScreen(isLoggedin);
            break;
        case R.id.sha_fa_iv:
            openCommentScreen(isLoggedin);
            break;
        case R.id.photo_photo_pinglun:
            openCommentScreen(isLoggedin);
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otherperson_photo_main);
        // Finishes the activities the base class tracks before this screen registers itself.
        finishAllActivities();
        try {
            // A stored "close" flag in the userinformation preferences shuts the app down instead
            // of building the screen.
            boolean isClose = PrefsManager.open("userinformation").getBoolean(
                    "close", false);
            if (isClose) {
                finishOtherActivities();
                finishSubActivities();
                finishMainActivities();
                exitApp(false);
                return;
            }
            // Removes earlier entries whose toString has the same first 48 characters as this
            // activity's; strings shorter than 48 characters are skipped so substring cannot
            // throw.
            for (int i = 0; i < mainActivities.size(); i++) {
                String activityToString = mainActivities.get(i).toString();
                if (activityToString.length() < 48) {
                    continue;
                }
                if (activityToString.substring(0, 48).equals(
                        this.toString().substring(0, 48))) {
                    mainActivities.remove(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Registered after the cleanup loop, so that loop cannot remove this instance.
        mainActivities.add(this);
        app.addListener(this);
        app.setListenerActive(true);
        Bundle extras = getIntent().getExtras();
        // Both extras are read from the launching intent; "position" is a photo id and "uid" the
        // person's id.
        initialPosition = extras.getString("position");
        sid = getIntent().getExtras().getString("uid");
        initViews();
        // The tab layouts come from the base class and receive this activity as their click
        // listener once initViews has assigned them.
        this.firstLayout.setOnClickListener(this);
        this.secondLayout.setOnClickListener(this);
        this.thirdLayout.setOnClickListener(this);
        this.fourthLayout.setOnClickListener(this);
        if (RegionHelper.isNetworkConnected(this)) {
            app.setNeedReload(false);
            app.setNextUid("");
            // Set because this call already loads the next person, so the first refreshPersonInfo
            // request after creation is skipped.
            skipNextRefresh = true;
            loadPhotoPage("", ServerConfig.zoneIndexUrl, false);
        } else {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.netstate_notavaible), Toast.LENGTH_SHORT)
                    .show();
        }
        // Registers updateCommentsNum by name with the EventBus for CommentCountEvent, so
        // comment-count changes from other screens update the current photo.
        EventBus.getDefault().register(this, "updateCommentsNum", CommentCountEvent.class);
    }

    /**
     * Clears both app caches before loading, so the reload cannot be served from cached data and
     * goes to the network.
     */
    private void clearCacheAndLoad() {
        app.getCachedPersons().clear();
        app.getNextPersonList().clear();
        loadPhotoPage("", ServerConfig.zoneIndexUrl, false);
    }

    /**
     * Displays the first photo of a prefetched person into photoImageView so the image loader has
     * it cached; an empty array does nothing.
     */
    private void loadFirstPhoto(JSONArray photos) {
        try {
            if (photos.length() > 0) {
                JSONObject photoObject = photos.getJSONObject(0);
                DisplayImageOptions options = ImageLoaderUtil
                        .buildDisplayOptions(1);
                ImageLoader.getInstance().displayImage(
                        photoObject.getString("pathsrc"), photoImageView,
                        options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri,
                                    android.view.View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view,
                                        loadedImage);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri,
                                    android.view.View view,
                                    com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                                super.onLoadingFailed(imageUri, view, failReason);
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the relation code to a toast: 1 and 3 show comment_black, 2 shows comment_blakced; a
     * true return tells the caller to stop, and any other code returns false.
     */
    private boolean handleBlockStatus(int relationFlag, int strResId) {
        if (1 == relationFlag) {
            Toast.makeText(this, R.string.comment_black, Toast.LENGTH_SHORT)
                    .show();
            return true;
        } else if (2 == relationFlag) {
            Toast.makeText(this, R.string.comment_blakced, Toast.LENGTH_SHORT)
                    .show();
            return true;
        } else if (3 == relationFlag) {
            Toast.makeText(this, R.string.comment_black, Toast.LENGTH_SHORT)
                    .show();
            return true;
        }
        return false;
    }

    /**
     * Runs only after data is loaded; the sincere gate shows dialog 3, otherwise the comment label
     * decides the screen.
     */
    private void openCommentScreen(boolean loggedIn) {
        if (dataLoaded) {
            if ("1".equals(sincereCommentFlag)
                    && !"1".equals(app.getSincereStatus())) {
                showCommentDialog(3);
            } else {
                // The label equals the photo_q_s_f text only when the current photo has zero
                // comments, as set by onPageSelected or updateCommentsNum; that case opens the
                // send-comment screen.
                if (getText(R.string.photo_q_s_f).toString().trim()
                        .equals(commentCountView.getText().toString().trim())) {
                    if (!TextUtils.isEmpty(app.getMySid())
                            && !TextUtils.isEmpty(sid)
                            && app.getMySid().equals(sid)) {
                        Toast.makeText(getApplicationContext(), "不能评论自己的照片哦",
                                Toast.LENGTH_SHORT).show();
                        return;
                    } else if ("0".equals(app.getGenderFlag())) {
                    }
                    if (handleBlockStatus(isBlack, R.string.comment_black)) {
                        return;
                    }
                    resetNextPersonKey();
                    saveCurrentPersonState();
                    app.setCommentAllowed(false);
                    Intent intent = new Intent(this, CommentSendActivity.class);
                    Bundle bundle = new Bundle();
                    ArrayList<String> list = new ArrayList<String>();
                    list.add(0, sid);
                    list.add(1, photos.get(currentPhotoPosition).getPhotoId());
                    list.add(2, app.getMySid());
                    list.add(3, "OtherPersonPhoto");
                    bundle.putStringArrayList("data", list);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    resetNextPersonKey();
                    saveCurrentPersonState();
                    Intent intent = new Intent(this, PhotoCommentActivity.class);
                    intent.putExtra("sid", sid);
                    // The position is 1-based; the third page (index 2) is sent as "3".
                    intent.putExtra("position", String.valueOf(currentPhotoPosition + 1));
                    intent.putExtra("photoid", currentPhotoId);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Writing "0" makes the next showPhotoView restart the olduid/newuid rotation in the
     * next_person preferences.
     */
    private void resetNextPersonKey() {
        PrefsManager.open("next_person").putString("key", "0");
    }

    /**
     * Stores the person and current photo id in the app before another screen opens; the size
     * check keeps an empty list from being indexed.
     */
    private void saveCurrentPersonState() {
        app.setNextUid(sid);
        if (photos.size() > 0) {
            app.setNextPhotoId(photos.get(currentPhotoPosition).getPhotoId()
                    .trim());
        }
    }

    /**
     * Builds one page per photo; getItemPosition returns POSITION_NONE so that
     * notifyDataSetChanged re-creates every page, which is how deferred images are loaded once
     * photosReady turns true.
     */
    private class PhotoPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;

        PhotoPagerAdapter() {
            this.layoutInflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            // Reads the outer photos list directly, so the page count follows that list and
            // changes reach the pager through notifyDataSetChanged.
            return photos != null ? photos.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            View imageLayout = layoutInflater.inflate(
                    R.layout.item_pager_image, view, false);
            try {
                // Positions beyond the list return the inflated layout without adding it to the
                // container.
                if (photos.size() != 0 && position < photos.size()) {
                    final CustomImageView imageView = (CustomImageView) imageLayout
                            .findViewById(R.id.image);
                    final ProgressBar loading = (ProgressBar) imageLayout
                            .findViewById(R.id.loading);
                    if (photos.size() != 0 && position < photos.size()) {
                        // 其余页面等滑动停止后再加载
                        if (position == 0 || photosReady) {
                            DisplayImageOptions options = ImageLoaderUtil
                                    .buildDisplayOptions(1);
                            System.out.println("nickName2" + nickname + "size"
                                    + initialPosition.length());
                            ImageLoader.getInstance().displayImage(photos.get(position).getPath(),
                                    imageView, options, new SimpleImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(String imageUri,
                                                View view) {
                                            loading.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri,
                                                View view, FailReason failReason) {
                                            System.out.println("failReason"
                                                    + failReason.toString());
                                            loading.setVisibility(View.GONE);
                                            // A failed load also frees the image memory cache.
                                            ImageLoader.getInstance().clearMemoryCache();
                                        }

                                        @Override
                                        public void onLoadingComplete(String imageUri,
                                                View view, Bitmap loadedImage) {
                                            loading.setVisibility(View.GONE);
                                            // The tap listener is attached only after the image
                                            // has loaded, so taps on a page still loading do
                                            // nothing.
                                            imageView
                                                    .setOnClickListener(new OnClickListener() {

                                                        @Override
                                                        public void onClick(View v) {
                                                            try {
                                                                // Re-checks the bounds at tap time, because photos
                                                                // may have been cleared or replaced since this page
                                                                // was built.
                                                                if (photos.size() == 0
                                                                        || position >= photos
                                                                                .size()) {
                                                                    return;
                                                                }
                                                                View contentView = LayoutInflater
                                                                        .from(OtherPersonPhoto.this)
                                                                        .inflate(
                                                                                R.layout.image_show_main,
                                                                                null);
                                                                // Shows the full-size preview only when no preview
                                                                // is open, so repeated taps do not stack popups.
                                                                if (!ImagePreviewPopup
                                                                        .getInstance()
                                                                        .isShowing()) {
                                                                    ImagePreviewPopup
                                                                            .getInstance()
                                                                            .show3(
                                                                                    app,
                                                                                    contentView,
                                                                                    photos.get(
                                                                                            position)
                                                                                            .getPath(),
                                                                                    false);
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });

                                        }
                                    });
                        }
                        // Adds the page at child index 0 of the pager.
                        view.addView(imageLayout, 0);
                    } else {
                        imageLayout = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ImageLoader.getInstance().clearMemoryCache();
            }
            return imageLayout;
        }

        @Override
        public int getItemPosition(Object object) {
            // Forces every page to be destroyed and rebuilt on each notifyDataSetChanged.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    /**
     * Binds the views and sets their initial visibility; it must run before any method that uses
     * these fields, because most of them are dereferenced without a null check.
     */
    private void initViews() {
        this.headCardView = findViewById(R.id.other_head_card);
        this.descriptionView = (TextView) findViewById(R.id.photo_desiption);
        // Alpha 125 of 255 makes the description background about half transparent.
        this.descriptionView.getBackground().setAlpha(125);
        this.commentCountView = (TextView) findViewById(R.id.photo_photo_pinglun);
        this.commentCountView.setOnClickListener(this);
        this.commentCountView.setVisibility(View.INVISIBLE);
        this.commentLayout = (RelativeLayout) findViewById(R.id.ll_pinglun);
        LinearLayout commentLayout = (LinearLayout) findViewById(R.id.send_photo_photo_pinglun);
        commentLayout.setOnClickListener(this);
        this.commentButtonLayout = (LinearLayout) findViewById(R.id.photo_photo_pinglun_ll);
        this.commentButtonLayout.setOnClickListener(this);
        // Registers the comment count listener a second time; it is the same listener as above.
        this.commentCountView.setOnClickListener(this);
        this.firstLayout = (RelativeLayout) findViewById(R.id.relative_first);
        this.secondLayout = (RelativeLayout) findViewById(R.id.relative_sencode);
        this.thirdLayout = (RelativeLayout) findViewById(R.id.relative_third);
        this.fourthLayout = (RelativeLayout) findViewById(R.id.relative_four);
        this.titleText = (TextView) findViewById(R.id.sendcode_base_image_view_new);
        this.badgeView = (TextView) findViewById(R.id.third_base_image_view_new);
        this.firstLayout.setOnClickListener(this);
        this.secondLayout.setOnClickListener(this);
        this.thirdLayout.setOnClickListener(this);
        this.fourthLayout.setOnClickListener(this);
        this.nicknameView = (TextView) findViewById(R.id.nickname_temps);
        this.educationView = (TextView) findViewById(R.id.tv_educational);
        this.secondLineView = (TextView) findViewById(R.id.card_second_line);
        this.heightView = (TextView) findViewById(R.id.new_height_tv);
        this.authorView = (TextView) findViewById(R.id.author_temps);
        this.authButtonView = (TextView) findViewById(R.id.qtrz);
        this.authButtonView.setOnClickListener(this);
        this.sayHelloView = (TextView) findViewById(R.id.sayhello);
        this.sayHelloView.setOnClickListener(this);
        this.sayHelloView.setVisibility(View.GONE);

        this.chatButton = (Button) findViewById(R.id.other_person_siliao);
        this.chatButton.setOnClickListener(this);

        this.worksView = (TextView) findViewById(R.id.works_temps);
        this.worksView.setVisibility(View.GONE);

        this.certBadgeView = (ImageView) findViewById(R.id.renzheng_card);
        this.photoImageView = (ImageView) findViewById(R.id.image_loader);
        this.progressBar = (ProgressBar) findViewById(R.id.progress);
        this.reportButton = (TextView) findViewById(R.id.jubao);
        this.reportButton.setOnClickListener(this);

        this.shareButtonView = (ImageView) findViewById(R.id.sha_fa_iv);
        this.shareButtonView.setOnClickListener(this);

        noInfoLayout = (LinearLayout) findViewById(R.id.ll_no_person_information);
        infoLayout = (RelativeLayout) findViewById(R.id.rl_person_information);

        this.secondLineView.setVisibility(View.GONE);
        this.heightView.setVisibility(View.GONE);
        RelativeLayout relTop = (RelativeLayout) findViewById(R.id.tab_top_relative);
        // Hides the top tab bar for this screen.
        relTop.setVisibility(View.GONE);
        // Runs after certBadgeView is assigned, since hideCertBadge dereferences it.
        hideCertBadge();
    }

    /**
     * Replaces this screen's previous ActivityRecord in adList with a new one holding the current
     * sid.
     */
    private void registerPhotoRequest() {
        adList.remove(photoRequest);
        photoRequest = new ActivityRecord();
        photoRequest.setSid(sid);
        photoRequest.setActivity(this);
        adList.add(photoRequest);
    }

    /**
     * Sends the app's version string from resources to promptUrl under bubbleAction; onResult
     * applies the reply to the badges.
     */
    private void requestPendingStatus() {
        Map<String, String> params = new HashMap<String, String>();
        String version = getText(R.string.version).toString().trim();
        params.put("version", version);
        RequestManager.getInstance().sendRequest(OtherPersonPhoto.this, true,
                params, false, ServerConfig.bubbleAction, ServerConfig.promptUrl,
                OtherPersonPhoto.this, false);
    }

    private void showPhotoView() {
        try {
            // Error codes 3 and 4 hand off to RestrickActivity with the code and close this screen
            // without rendering.
            if (errorCode == 3 || errorCode == 4) {
                Intent intent = new Intent(OtherPersonPhoto.this,
                        RestrickActivity.class);
                intent.putExtra("isOther", true);
                intent.putExtra("isfalse", errorCode);
                startActivity(intent);
                finish();
                return;
            }
            this.noInfoLayout.setVisibility(View.GONE);
            this.infoLayout.setVisibility(View.VISIBLE);
            this.chatButton.setVisibility(View.VISIBLE);

            this.descriptionView.setVisibility(View.VISIBLE);
            this.commentLayout.setVisibility(View.VISIBLE);

            openAuthorPage();
            // Each showPhotoView call replaces this screen's ActivityRecord in adList, and onDestroy
            // removes it.
            registerPhotoRequest();
            // Both counts come from the freshly parsed list; a count of 0 only shows a toast and
            // still renders the card.
            this.pageNumber = photos.size();
            this.photoCount = photos.size();
            this.initialized = true;
            if (photoCount == 0) {
                Toast.makeText(
                        getApplicationContext(),
                        OtherPersonPhoto.this.getText(R.string.user_zero_photo)
                                .toString(), Toast.LENGTH_SHORT).show();
            }
            headCardView.setVisibility(View.VISIBLE);

            // Finds the page whose photo id equals initialPosition; with ids [p10, p42] and
            // initialPosition "p42" the pager opens on index 1, and with no match it stays on
            // index 0.
            for (int i = 0; i < photos.size(); i++) {
                if (initialPosition.equals(photos.get(i).getPhotoId())) {
                    currentPhotoPosition = i;
                    break;
                }
            }
            photoPager.setCurrentItem(currentPhotoPosition);
            this.commentCountView.setVisibility(View.VISIBLE);
            if (1 == status) {
                this.nicknameView.setTextColor(this.getResources().getColor(
                        R.color.online_textred));
                this.nicknameView.setText(nickname);
            } else {
                this.nicknameView.setTextColor(this.getResources().getColor(
                        R.color.unonline_text_color));
                this.nicknameView.setText(nickname);
            }
            this.secondLineView.setVisibility(View.VISIBLE);
            this.heightView.setVisibility(View.VISIBLE);
            this.secondLineView.setText(workPlace + "  |  " + "职业:" + vocation);
            this.worksView.setVisibility(View.GONE);
            // Drops the last character of the age string before appending 岁; an empty age makes
            // subSequence throw, and the catch skips the rest of the card setup.
            this.heightView.setText(sex + "  |  "
                    + age.subSequence(0, age.length() - 1) + "岁" + "  |  "
                    + height + "  |  " + education);

            authorView.setTextColor(getResources().getColor(
                    R.color.new_coffer_color));
            // Non-members get the non-member label and the auth button is hidden; members keep the
            // button's current visibility.
            if ("1".equals(isSincere)) {
                this.authorView.setText(R.string.author_member);
            } else {
                this.authorView.setText(R.string.author_nomember);
                this.authButtonView.setVisibility(View.GONE);
            }

            // Badges are refreshed here only when leftMsgCount is already non-zero and new
            // comments exist.
            if (leftMsgCount != 0 && hasNewComments) {
                leftMsgCount = Integer.valueOf(leftMsgNew);
                refreshBadges(app.getUserId(), app.getSessionId(),
                        hasNewComments, leftMsgNew, app.getStatusKey(),
                        getMessageCount());
            }
            // Rotates the last two viewed uids in the next_person preferences: key "0" stores sid
            // as both; any other key becomes "2" and shifts newuid into olduid. Viewing A, then B,
            // then C gives old=A new=A, then old=A new=B, then old=B new=C.
            String nextPersonKey = PrefsManager.open("next_person").getString(
                    "key", "0");

            if ("0".equals(nextPersonKey)) {
                PrefsManager.open("next_person").putString("key", "1");
                PrefsManager.open("next_person").putString("olduid", sid);
                PrefsManager.open("next_person").putString("newuid", sid);
            } else if ("1".equals(nextPersonKey)) {
                PrefsManager.open("next_person").putString("key", "2");
                PrefsManager.open("next_person").putString("olduid",
                        PrefsManager.open("next_person").getString("newuid", ""));
                PrefsManager.open("next_person").putString("newuid", sid);
            } else {
                PrefsManager.open("next_person").putString("key", "2");
                PrefsManager.open("next_person").putString("olduid",
                        PrefsManager.open("next_person").getString("newuid", ""));
                PrefsManager.open("next_person").putString("newuid", sid);
            }

            this.certBadgeView.setVisibility(View.VISIBLE);
            // isSincere "0" gets the jingshi badge and any other value the renzheng badge.
            if (isSincere.equals("0")) {
                this.certBadgeView.setBackgroundResource(R.drawable.jingshi);
            } else {
                this.certBadgeView.setBackgroundResource(R.drawable.renzheng);
            }
            app.setUiState(2);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Keeps the card in step with the pager: the first scroll change allows all images to load,
     * and each selection updates the comment label, description and current ids.
     */
    private class PhotoPageChangeListener implements OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            try {
                if (null != photos && photos.size() != 0) {
                    // The switch has only a default branch, so any state change on a non-empty
                    // list sets photosReady once and rebuilds the pages.
                    switch (state) {
                    default:
                        if (photos != null && photos.size() != 0
                                && !photosReady && photos.size() > 0) {
                            photosReady = true;
                            pagerAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(final int position) {
            try {
                if (photos.size() > 0) {
                    currentPhotoPosition = position;
                    // A zero count shows the photo_q_s_f text and the shafa drawable;
                    // openCommentScreen compares against that text to choose its screen.
                    if (photos.get(currentPhotoPosition).getComments() == 0) {
                        commentCountView.setText(getText(R.string.photo_q_s_f));
                        shareButtonView
                                .setBackgroundResource(R.drawable.shafa);
                    } else {
                        commentCountView.setText(photos
                                .get(currentPhotoPosition).getComments() + "");
                        shareButtonView
                                .setBackgroundResource(R.drawable.pinglunnum);
                    }
                    currentPhotoId = photos.get(currentPhotoPosition).getPhotoId();
                    if (photos.size() > 0) {
                        // With five photos on index 1 the text reads "(2/5)  " followed by that
                        // photo's description.
                        descriptionView.setText("("
                                + (currentPhotoPosition + 1) + "/"
                                + photos.size() + ")  "
                                + photos.get(currentPhotoPosition)
                                        .getDescription());
                    }
                    StatService.onEvent(OtherPersonPhoto.this,
                            "next_person_photo", "pass", 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this screen's record from adList, matching registerPhotoRequest.
        adList.remove(photoRequest);
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // An open preview popup takes the key press and is dismissed; other presses return false
        // without calling the superclass handler.
        if (ImagePreviewPopup.getInstance().isShowing()) {
            ImagePreviewPopup.getInstance().dismiss();
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the preview so it does not stay open after the screen is paused.
        if (ImagePreviewPopup.getInstance().isShowing()) {
            ImagePreviewPopup.getInstance().dismiss();
        }
        StatService.onPause(this);
        refreshBadges(app.getUserId(), app.getSessionId(),
                app.getNewComments(), app.getLeftMsgNew(), app.getStatusKey(),
                getMessageCount());
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        // Re-enables the report button that the report click disabled.
        if (this.reportButton != null) {
            this.reportButton.setClickable(true);
        }
        refreshBadges(app.getUserId(), app.getSessionId(),
                app.getNewComments(), app.getLeftMsgNew(), app.getStatusKey(),
                getMessageCount());
        finishSubActivities();
        finishOtherActivities();
    }

    public void hideCertBadge() {
        certBadgeView.setVisibility(View.GONE);
    }

    /**
     * EventBus handler registered in onCreate; it writes the new count into the current photo and
     * updates the label so openCommentScreen's comparison stays correct. A count of "3" shows "3"
     * with pinglunnum, "0" shows the photo_q_s_f text with shafa, and a non-numeric count throws
     * and is caught.
     */
    public void updateCommentsNum(CommentCountEvent event) {
        try {
            if (Integer.parseInt(event.getCount()) > 0) {
                photos.get(currentPhotoPosition).setComments(
                        Integer.parseInt(event.getCount()));
                commentCountView.setText(event.getCount() + "");
                shareButtonView.setBackgroundResource(R.drawable.pinglunnum);
            } else {
                photos.get(currentPhotoPosition).setComments(
                        Integer.parseInt(event.getCount()));
                commentCountView.setText(getText(R.string.photo_q_s_f));
                shareButtonView.setBackgroundResource(R.drawable.shafa);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
