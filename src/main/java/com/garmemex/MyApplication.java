/*
 * Holds process-wide session state for the app: the signed-in user's profile, location, activity
 * and view references, UI flags and shared services, reached through the static instance that
 * onCreate sets. onCreate builds a ten-thread executor, sets up the image loader with a disk cache
 * on external storage, and then installs a crash handler. Many getters lazily refill an empty or
 * default field from NamedPrefs or UserPreferences, and some setters write through to NamedPrefs.
 * Because of this, a value set in one process run can be read back in a later run. Reads and
 * writes on the plain public fields and collections are not synchronized.
 */
package com.garmemex;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.nkzawa.socketio.client.Socket;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.dallano.garmemex.bean.TimedPayload;
import com.dallano.garmemex.chatfriendmember.ChatFriendList;
import com.dallano.garmemex.voice.VoiceRecorder;
import com.dallano.garmemex.logs.CrashHandler;
import com.dallano.garmemex.preferences.NamedPrefs;
import com.dallano.garmemex.util.ApiConstants;
import com.dallano.garmemex.util.DistanceUtil;
import com.dallano.garmemex.util.UserPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class MyApplication extends Application {
    /**
     * Assigned in onCreate, so getInstance returns null for any caller that runs before the
     * Application has been created.
     */
    public static MyApplication instance;
    public String uid;
    public String nickname;
    public String avatarUrl;
    public String age;
    public String sex;
    public String occupation;
    public String beansText;
    /**
     * A LinkedHashMap keeps insertion order, and cacheRecentUser relies on that order to evict the
     * oldest entry first.
     */
    public Map recentUsers = new LinkedHashMap<String, JSONObject>();
    public boolean loggedIn;
    public boolean chatEnabled;
    public boolean live;
    public boolean vip;
    public boolean verified;
    public boolean hasPhoto;
    public boolean notifyEnabled;
    /**
     * Starts at "0", so the first getFaceFlag call falls through to the stored "face_flag" value.
     * Only "1" stays cached in memory.
     */
    public String faceFlag = "0";
    public int networkType;
    public Socket socket = null;
    public Activity currentActivity;
    private boolean active;
    public boolean blocked;
    public TextView secondTabBadge;
    public TextView thirdTabBadge;
    public LinearLayout loadingLayout;
    public boolean gpsEnabled;
    /**
     * Starts at "0", not empty, so getSincerity only reads the stored "issincere" value after
     * setSincerity has been given an empty string or null.
     */
    public String sincerity = "0";
    public String pendingTarget;
    public String points;

    @Override
    public void onCreate() {
        super.onCreate();

        // Ten threads is a fixed pool size. The pool is exposed through getExecutor, and the app
        // never shuts it down.
        executorService = Executors.newScheduledThreadPool(10);

        // Set before the image loader and crash handler are initialised, so code run from those
        // steps can already call getInstance.
        instance = this;
        networkType = 0;

        try {
            // The image disk cache lives under external storage at "GarmeMexCache/list". It is
            // built from getExternalStorageDirectory and does not depend on the app's own files
            // directory.
            String cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator
                    + "GarmeMexCache/list";
            File file = new File(cacheDir);
            // mkdir creates only the final "list" directory, and its result is ignored. If
            // "GarmeMexCache" does not exist yet, nothing is created here.
            if (!file.exists())
                new File(cacheDir).mkdir();

            // ImageLoader must be initialised before any image is displayed. Doing it here means
            // every activity can use it, because Application.onCreate runs before them.
            initImageLoader(getApplicationContext(), new File(cacheDir));

            // Installed after initImageLoader inside the same try block, so an exception while
            // setting up the loader skips this line and leaves the default handler in place.
            Thread.setDefaultUncaughtExceptionHandler(
                    new CrashHandler(getApplicationContext()));
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Returns the instance stored by onCreate and creates nothing itself.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * "0" is the sentinel that makes getNewChatFriend reload the stored value. Any other value is
     * returned as it is.
     */
    public String newChatFriend = "0";

    public String longitude;
    public String latitude;

    public String lastSearchKey;
    public ChatFriendList chatFriendList;
    public boolean initialized;
    public ExecutorService executorService;
    public float widthPixels;
    public float heightPixels;
    public boolean readOnly;
    public ArrayList tempList = new ArrayList<TimedPayload>();
    public int unreadCount;
    public NotificationManager notificationManager;
    public boolean notificationShown;
    public VoiceRecorder voiceRecorder;
    public boolean searching;
    public boolean uploading;
    public boolean mapReady;
    public boolean paused;
    /**
     * Cached copy of the "cleanAllMember" preference. Once true, it stays true in memory until
     * setClearMembers(false) is called.
     */
    public boolean clearMembers = false;
    public TextView unreadBadge;
    public String currentChatId;
    public boolean isLockedFlag = false;
    public boolean autoRefresh; //是否是自动刷新
    public Activity previousActivity;
    public Activity mainActivity;
    public Activity loginActivity;
    public String nodeUrl;
    public boolean needsRelogin;
    public HashMap<String, Long> pendingReplies = new HashMap<String, Long>();
    public HashMap pendingRequests = new HashMap<>();
    public String mobileSize;
    public boolean firstStart = true;
    public boolean firstRun;
    public boolean faceChecked;
    /**
     * Defaults to 1 until setPageSize changes it. It is not persisted.
     */
    private int pageSize = 1;
    public int pageIndex;
    public boolean isThirdRegistered;
    public String pendingCity;
    public int retryCount;
    public boolean loadingMore;
    private boolean screenOn;
    public boolean profileComplete;
    public boolean vipFlag;
    public boolean appVisible;
    public boolean guest;
    public boolean hasAvatar;
    public boolean videoOn;
    public boolean online;
    public int selectedIndex = -1;
    public String authorStatus;
    public String authorMode;
    public boolean newMessage;
    public boolean inMainPage;
    public boolean syncing;
    public boolean settingFlag;
    public boolean signedIn;
    public boolean readyFlag;
    public String pendingInfo;
    public boolean loggingOut;
    public boolean commentPending;
    public boolean commentSent;
    public String currentTag;
    public boolean returning;
    public boolean tabRefresh;
    public int pageState;
    public boolean photoPageActive;
    public boolean photoFlag;
    public boolean tabActive;
    public boolean photoLoaded;
    public boolean photosChanged;
    public boolean fromRegister;
    public boolean newUser;
    public boolean refreshHome;
    public boolean refreshNearby;
    public boolean refreshMessages;
    public boolean refreshVisitors;
    public boolean registerDone;
    public boolean pageActive;
    public boolean pageVisible;
    public boolean needReload;
    public String tip;
    public boolean pushEnabled;
    public boolean loginPageOpen;
    public boolean closeLogin;
    public String lastPhotoId;


    public void setFaceChecked(boolean b) {
        faceChecked = b;
    }

    public boolean isLocked() {
        return isLockedFlag;
    }

    /**
     * While the field is still "0", each call reads "myChatfriendNew" from the "myposition" store,
     * which also defaults to "0". After a non-zero value has been loaded or set, that value is
     * returned without touching storage.
     */
    public String getNewChatFriend() {
        if("0".equals(this.newChatFriend)) {
            this.newChatFriend = NamedPrefs.getInstance("myposition")
                      .getString("myChatfriendNew", "0");
        }

        return this.newChatFriend;
    }

    public void setSearching(boolean flag) {
        searching = flag;
    }

    public String getCurrentChatId() {
        return currentChatId;
    }

    public void setProfileComplete(boolean flag) {
        profileComplete = flag;
    }

    public VoiceRecorder getVoiceRecorder() {
        return voiceRecorder;
    }

    public void setGpsEnabled(boolean value) {
        gpsEnabled = value;
    }

    /**
     * Falls back to the "lat" key saved by setLatitude whenever the field is null or empty. The
     * fallback is empty, so a device that never stored a location returns "".
     */
    public String getLatitude() {
        if(TextUtils.isEmpty(latitude)) {
            latitude = NamedPrefs.getInstance("myposition").getString("lat", "");
        }

        return latitude;
    }

    public void setMapReady(boolean flag) {
        mapReady = flag;
    }

    /**
     * Mirrors getLatitude, using the "long" key written by setLongitude.
     */
    public String getLongitude() {
        if(TextUtils.isEmpty(longitude)) {
            longitude = NamedPrefs.getInstance("myposition").getString("long", "");
        }

        return longitude;
    }

    public void setActive(boolean b) {
        active = b;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setScreenOn(boolean on) {
        screenOn = on;
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    public boolean isNotificationShown() {
        return notificationShown;
    }

    public Activity getPreviousActivity() {
        return previousActivity;
    }

    public boolean isUploading() {
        return uploading;
    }

    /**
     * A false field triggers a read of "isRegisterThird" from the "register" store on every call.
     * Once true, the value is cached and storage is not read again.
     */
    public boolean isThirdRegistered() {
        if (!isThirdRegistered) {
            isThirdRegistered = NamedPrefs.getInstance("register").getBoolean(
                    "isRegisterThird", false);
        }
        return isThirdRegistered;
    }

    public boolean isFaceChecked() {
        return faceChecked;
    }

    public boolean isProfileComplete() {
        return profileComplete;
    }

    public Activity getMainActivity() {
        return mainActivity;
    }

    public Activity getLoginActivity() {
        return loginActivity;
    }

    public String getNodeUrl() {
        return nodeUrl;
    }

    public boolean isGpsEnabled() {
        return gpsEnabled;
    }

    public Map getRecentUsers() {
        return recentUsers;
    }

    public ArrayList getTempList() {
        return tempList;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public TextView getUnreadBadge() {
        return unreadBadge;
    }

    public ChatFriendList getChatFriendList() {
        return chatFriendList;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * With a NotificationManager set through setNotificationManager, only the one notification
     * with id ApiConstants.magicSeed is cancelled, and two flags are recorded. Without one, every
     * notification the app has posted is cancelled through the system service, and nothing is
     * written to the store.
     */
    public void clearNotifications() {
        if (getNotificationManager() != null) {
            getNotificationManager().cancel(ApiConstants.magicSeed);
            // Records in the "other_uid" store that a notification existed and resets
            // "currentTimer" to 0, so readers of these keys see the cleared state.
            NamedPrefs
                    .getInstance("other_uid")
                    .putBoolean("existnotification", true);
            NamedPrefs.getInstance("other_uid").putLong("currentTimer",
                    0L);
        } else {
            ((NotificationManager) getSystemService
                    (Context.NOTIFICATION_SERVICE)).cancelAll(); // 通知管理器为空时，清除掉所有的通知
        }
    }

    public boolean isScreenOn() {
        return screenOn;
    }

    /**
     * 返回两者之间的距离字符串
     */
    public String calculateDistance(String mLatitude, String mLongitude) {

        // Stays null unless every check passes and the parse and format calls succeed. Null is the
        // result that tells callers no distance can be shown.
        String juliString = null;

        // Both coordinate pairs must be non-empty. The target pair must not be "0", and the user's
        // own pair must not be "0.0". The getters may load the user's own position from the
        // "myposition" store, so a previously saved location counts.
        if (!TextUtils.isEmpty(MyApplication.getInstance().getLatitude())
                && !TextUtils.isEmpty(MyApplication.getInstance().getLongitude())
                && !TextUtils.isEmpty(mLatitude)
                && !TextUtils.isEmpty(mLongitude)
                && !"0".equals(mLatitude)
                && !"0".equals(mLongitude)
                && !"0.0".equals(MyApplication.getInstance().getLatitude())
                && !"0.0".equals(MyApplication.getInstance().getLongitude())
           ) {

            try {
                // Double.parseDouble throws on a non-numeric string such as "abc". The empty catch
                // below turns that into a null result.
                double latitude =Double.parseDouble(getLatitude());
                double longitude = Double.parseDouble(getLongitude());
                double meer = DistanceUtil.calculateDistance
                        (Double.parseDouble(mLatitude), Double.parseDouble(mLongitude), latitude, longitude);
                // The double result is passed through its string form into a Float, for example
                // 1523.7 becomes "1523.7" and then 1523.7f, before DistanceUtil.formatDistance
                // builds the display text.
                juliString = DistanceUtil.formatDistance(Float.valueOf(String.valueOf(meer)));

            }catch (Exception e) {

            }
        }
        return juliString;
    }

    public void setWidthPixels(float widthPixels) {
        this.widthPixels = widthPixels;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public void setNotificationManager(NotificationManager notificationManager) {
        this.notificationManager = notificationManager;
    }

    /**
     * Called once from onCreate with the external cache directory. ImageLoader.init keeps the
     * first configuration it is given, so calling this again does not replace it.
     */
    public void initImageLoader(Context context,File fileDir) {
        // These options become the default for every display call. Images are kept in both the
        // memory and disk caches and scaled to exactly the target view size.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
        		.cacheInMemory(true)							// 设置下载的图片是否缓存在内存中
                .imageScaleType(ImageScaleType.EXACTLY)			// 设置图片以如何的编码方式显示
                .cacheOnDisk(true)
                .build();

        // Three loader threads at lowered priority, with LIFO order so the most recently requested
        // image loads first. One bitmap size is kept per URI in memory, inside a 6 MB LRU, and the
        // disk cache is unlimited with MD5-named files in fileDir.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                                                    .threadPoolSize(3) // default
                                                    .threadPriority(Thread.NORM_PRIORITY - 2)
                                                    .denyCacheImageMultipleSizesInMemory()
                                                    .discCacheFileNameGenerator(new Md5FileNameGenerator())
                                                    .tasksProcessingOrder(QueueProcessingType.LIFO)//设置图片下载和显示的工作队列排序
                                                    .writeDebugLogs()
                                                    .memoryCache(new LruMemoryCache(6*1024*1024)) // 内存缓存大小为6MB
                                                    .diskCacheFileCount(10000)
                                                    .defaultDisplayImageOptions(options)
                                                    .diskCache(new UnlimitedDiscCache(fileDir,null, new Md5FileNameGenerator()))//自定义缓存路径
                                                    .build();
        ImageLoader.getInstance().init(config);

    }

    public void setLoadingLayout(LinearLayout layout) {
        loadingLayout = layout;
    }

    public void setSecondTabBadge(TextView textView) {
        this.secondTabBadge = textView;
    }

    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    public void addToTempList(TimedPayload payload) {
        tempList.add(payload);
    }

    public void setChatFriendList(ChatFriendList chatFriendList) {
        this.chatFriendList = chatFriendList;
    }

    public void setVoiceRecorder(VoiceRecorder recorder) {
        voiceRecorder = recorder;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Keeps a small most-recent cache of user JSON. Trace: with 3 entries A, B, C, adding D
     * removes A and leaves B, C, D. The map never holds more than three entries.
     */
    public void cacheRecentUser(String uid, JSONObject json) {
        try {
            // The eviction runs only when the map already has three or more entries. The loop
            // takes just the first entry, the oldest in insertion order, and the break stops
            // iteration before the removal could disturb the iterator.
            if (recentUsers != null && recentUsers.size() > 2) {
                for(Iterator iter = recentUsers.entrySet().iterator(); iter.hasNext(); ) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    recentUsers.remove(entry.getKey());
                    break;
                }
            }
            // Putting a key that already exists replaces its JSON but keeps its original insertion
            // position, so a refreshed user can still be the next one evicted.
            recentUsers.put(uid, json);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void setInitialized(boolean i) {
        initialized = i;
    }

    public ExecutorService getExecutor() {
        return executorService;
    }

    public void setHeightPixels(float heightPixels) {
        this.heightPixels = heightPixels;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public void setPreviousActivity(Activity previousActivity) {
        this.previousActivity = previousActivity;
    }

    public void setThirdTabBadge(TextView textView) {
        this.thirdTabBadge = textView;
    }

    public void setBeansText(String beansText) {
        this.beansText = beansText;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
        // Persisted so isLoggedIn can recover a true value after the process restarts.
        UserPreferences.getInstance().putBoolean("login", loggedIn, this.getApplicationContext());
    }

    public Socket getSocket() {
        return socket;
    }

    public void setMainActivity(Activity activity) {
        mainActivity = activity;
    }

    public void setPoints(String s) {
        points = s;
    }

    public void setUnreadBadge(TextView textView) {
        unreadBadge = textView;
    }

    public void setClearMembers(boolean flag) {
        clearMembers = flag;
        // Written to the "userinformation" store so isClearMembers can recover it in a later run.
        NamedPrefs.getInstance("userinformation").putBoolean("cleanAllMember", flag);
    }

    public void setUnreadCount(int count) {
        unreadCount = count;
    }

    /**
     * Uses the in-memory width when non-zero. Otherwise it parses the "widthPixels" preference, so
     * a value of 0 means "not yet known".
     */
    public float getWidthPixels() {
        try {
            try {
                if(0d == widthPixels || 0.0f == widthPixels) {
                    String tempString = UserPreferences.getInstance().getString("widthPixels", this
                            .getApplicationContext());
                    // Float.valueOf throws for a null or non-numeric string. The catch prints the
                    // error and the field stays 0.
                    widthPixels = Float.valueOf(tempString);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            // Returning inside finally means the method always returns the field, and any
            // exception escaping the inner block is discarded.
            return widthPixels;
        }
    }

    public void setLoginActivity(Activity activity) {
        loginActivity = activity;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setFirstRun(boolean firstRun) {
        this.firstRun = firstRun;
    }

    public void setRetryCount(int count) {
        retryCount = count;
    }

    /**
     * Same recovery as getWidthPixels, reading the "heightPixels" preference. It returns 0 if
     * nothing parseable is stored.
     */
    public float getHeightPixels() {
        try {
            try {
                if(0d == heightPixels || 0.0f == heightPixels) {
                    String tempString = UserPreferences.getInstance().getString("heightPixels", this
                            .getApplicationContext());

                    heightPixels = Float.valueOf(tempString);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            return heightPixels;
        }
    }

    public void setPageSize(int pagSize) {
        this.pageSize = pagSize;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
        // Stored under "face50" in the "userinformation" store. getAvatarUrl falls back to
        // UserPreferences under the same key name.
        NamedPrefs.getInstance("userinformation").putString("face50", avatarUrl);
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public TextView getSecondTabBadge() {
        return secondTabBadge;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setLive(boolean flag) {
        this.live = flag;
    }

    public TextView getThirdTabBadge() {
        return thirdTabBadge;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setVideoOn(boolean flag) {
        videoOn = flag;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public void setOnline(boolean flag) {
        online = flag;
    }

    /**
     * A false field triggers a read of the stored "login" flag on every call, so a true value
     * saved through setLoggedIn in an earlier run is picked up. A true field is returned without a
     * read.
     */
    public boolean isLoggedIn() {
        if(!loggedIn) {
            loggedIn = UserPreferences.getInstance().getBoolean("login",
                    getApplicationContext());
        }
        return loggedIn;
    }

    /**
     * "0" is treated like an empty uid and causes the stored "uid" preference to be read.
     */
    public String getUid() {
        if (TextUtils.isEmpty(uid) || "0".equals(uid)) {
            uid = UserPreferences.getInstance().getString("uid",
                    getApplicationContext());
        }
        return uid;
    }

    public void setSincerity(String sincerity) {
        this.sincerity = sincerity;
    }

    public void setAppVisible(boolean appVisible) {
        this.appVisible = appVisible;
    }

    public void setMobileSize(String mobileSize) {
        this.mobileSize = mobileSize;
        NamedPrefs.getInstance("userinformation").putString(
                "mobileSize", mobileSize);
    }

    public void setHasAvatar(boolean hasAvatar) {
        this.hasAvatar = hasAvatar;
    }

    /**
     * A false field triggers a read of "cleanAllMember" from the "userinformation" store,
     * defaulting to false, on every call.
     */
    public boolean isClearMembers() {
        if(!clearMembers) {
            clearMembers = NamedPrefs.getInstance("userinformation").getBoolean("cleanAllMember", false);
        }

        return clearMembers;
    }

    /**
     * An empty or null field is refilled from the "beans" preference on each call until a
     * non-empty value is found.
     */
    public String getBeansText() {
        if (TextUtils.isEmpty(beansText)) {
            beansText = UserPreferences.getInstance().getString(
                    "beans", getApplicationContext());
        }
        return beansText;
    }

    public void setFaceFlag(String faceFlag) {
        this.faceFlag = faceFlag;
        NamedPrefs.getInstance("userinformation").putString("face_flag",
                faceFlag);
    }

    public void setNeedsRelogin(boolean needsRelogin) {
        this.needsRelogin = needsRelogin;
    }

    public String getNickname() {
        if (TextUtils.isEmpty(nickname)) {
            nickname = UserPreferences.getInstance().getString("nickname",
                    getApplicationContext());
        }
        return nickname;
    }

    public void setPendingTarget(String pendingTarget) {
        this.pendingTarget = pendingTarget;
    }

    public void setChatEnabled(boolean chatEnabled) {
        this.chatEnabled = chatEnabled;
    }

    /**
     * Refills an empty or null URL from UserPreferences "face50". setAvatarUrl writes that key
     * name in the NamedPrefs "userinformation" store.
     */
    public String getAvatarUrl() {
        if (TextUtils.isEmpty(avatarUrl)) {
            avatarUrl = UserPreferences.getInstance().getString(
                    "face50", getApplicationContext());
        }
        return avatarUrl;
    }

    public void setPendingCity(String pendingCity) {
        this.pendingCity = pendingCity;
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    public String getAge() {
        return age;
    }

    /**
     * Written to the same "myposition" key that getNewChatFriend reads. Setting "0" makes the
     * getter consult storage again.
     */
    public void setNewChatFriend(String newChatfriend) {
        this.newChatFriend = newChatfriend;

        NamedPrefs.getInstance("myposition")
            .putString("myChatfriendNew", newChatfriend);
    }

    public void setVipFlag(boolean vipFlag) {
        this.vipFlag = vipFlag;
    }

    public String getSex() {
        if (TextUtils.isEmpty(sex)) {
            sex = UserPreferences.getInstance().getString("sex",
                    getApplicationContext());
        }
        return sex;
    }

    public void setCurrentChatId(String chatId) {
        currentChatId = chatId;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    /**
     * Reloads from "issincere" only when the field is empty or null. The null check after isEmpty
     * adds nothing, because TextUtils.isEmpty already returns true for null.
     */
    public String getSincerity() {
        if (TextUtils.isEmpty(sincerity) || sincerity == null) {
            sincerity = UserPreferences.getInstance().getString(
                    "issincere", getApplicationContext());
        }

        return sincerity;
    }

    public void setLastSearchKey(String resultString) {
        this.lastSearchKey = resultString;
    }

    public void setHasPhoto(boolean hasPhoto) {
        this.hasPhoto = hasPhoto;
    }

    public String getMobileSize() {
        if (TextUtils.isEmpty(mobileSize)) {
            mobileSize = UserPreferences.getInstance().getString(
                    "mobileSize", getApplicationContext());
        }
        return mobileSize;
    }

    /**
     * Written through to "myposition" so getLatitude and calculateDistance can use it after a
     * restart.
     */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
        NamedPrefs.getInstance("myposition").putString("lat", latitude);
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * Written through to "myposition" under "long", the key getLongitude falls back to.
     */
    public void setLongitude(String longitude) {
        this.longitude = longitude;
        NamedPrefs.getInstance("myposition").putString("long", longitude);
    }

    public void setBlocked(boolean flag) {
        blocked = flag;
    }

    /**
     * Any value other than "1", including the initial "0", causes the stored "face_flag" to be
     * read. For example, a field of "0" with a stored "1" returns "1" and caches it.
     */
    public String getFaceFlag() {
        if (!"1".equals(faceFlag) || TextUtils.isEmpty(faceFlag)) {
            faceFlag = UserPreferences.getInstance().getString(
                    "face_flag", getApplicationContext());
        }
        return faceFlag;
    }

    public void setNodeUrl(String nodeUrl) {
        // Persisted to the "userinformation" store under "node_url". getNodeUrl returns only the
        // in-memory field.
        this.nodeUrl = nodeUrl;
        NamedPrefs.getInstance("userinformation").putString("node_url", nodeUrl);
    }

    public void setLocked(boolean flag) {
        this.isLockedFlag = flag;
    }

    public int getNetworkType() {
        return networkType;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public LinearLayout getLoadingLayout() {
        return loadingLayout;
    }

    public void setPaused(boolean flag) {
        paused = flag;
    }

    public String getPendingTarget() {
        return pendingTarget;
    }

    public void setReadOnly(boolean flag) {
        readOnly = flag;
    }

    public boolean getHasAvatar() {
        return hasAvatar;
    }

    public void setNotificationShown(boolean shown) {
        notificationShown = shown;
    }

    public boolean isVipFlag() {
        return vipFlag;
    }

    public void setLoadingMore(boolean flag) {
        loadingMore = flag;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setUploading(boolean flag) {
        uploading = flag;
    }

    public boolean hasPhoto() {
        return hasPhoto;
    }

    /**
     * The store is written before the field, so isThirdRegistered returns true both now and after
     * a restart once this is called with true.
     */
    public void setThirdRegistered(boolean isRegisterThird) {
        NamedPrefs.getInstance("register").putBoolean(
                "isRegisterThird", isRegisterThird);
       this.isThirdRegistered = isRegisterThird;
    }

    public String getOccupation() {
        return occupation;
    }

    public boolean isFirstRun() {
        return firstRun;
    }

    public String getAuthorStatus() {
        return authorStatus;
    }

    public void setAuthorStatus(String authorStatus) {
        this.authorStatus = authorStatus;
    }

    public String getAuthorMode() {
        return authorMode;
    }

    public void setAuthorMode(String authorMode) {
        this.authorMode = authorMode;
    }

    public boolean isNewMessage() {
        return newMessage;
    }

    public void setNewMessage(boolean newMessage) {
        this.newMessage = newMessage;
    }

    public void setInMainPage(boolean inMainPage) {
        this.inMainPage = inMainPage;
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    public boolean isSettingFlag() {
        return settingFlag;
    }

    public void setSettingFlag(boolean flag) {
        settingFlag = flag;
    }

    public void setSignedIn(boolean signedIn) {
        this.signedIn = signedIn;
    }

    public void setReadyFlag(boolean flag) {
        readyFlag = flag;
    }

    public void setPendingInfo(String pendingInfo) {
        this.pendingInfo = pendingInfo;
    }

    public void setLoggingOut(boolean flag) {
        loggingOut = flag;
    }

    public void setCommentPending(boolean flag) {
        commentPending = flag;
    }

    public void setCommentSent(boolean flag) {
        commentSent = flag;
    }

    public void setCurrentTag(String tag) {
        currentTag = tag;
    }

    public void setReturning(boolean flag) {
        returning = flag;
    }

    public void setTabRefresh(boolean flag) {
        tabRefresh = flag;
    }

    public void setPageState(int state) {
        pageState = state;
    }

    public void setPhotoPageActive(boolean flag) {
        photoPageActive = flag;
    }

    public void setPhotoFlag(boolean flag) {
        photoFlag = flag;
    }

    public void setTabActive(boolean flag) {
        tabActive = flag;
    }

    public void setPhotoLoaded(boolean flag) {
        photoLoaded = flag;
    }

    public void setPhotosChanged(boolean flag) {
        photosChanged = flag;
    }

    public void setFromRegister(boolean flag) {
        fromRegister = flag;
    }

    public void setNewUser(boolean flag) {
        newUser = flag;
    }

    public void setRefreshHome(boolean flag) {
        refreshHome = flag;
    }

    public void setRefreshNearby(boolean flag) {
        refreshNearby = flag;
    }

    public void setRefreshMessages(boolean flag) {
        refreshMessages = flag;
    }

    public void setRefreshVisitors(boolean flag) {
        refreshVisitors = flag;
    }

    public void setRegisterDone(boolean flag) {
        registerDone = flag;
    }

    public void setPageActive(boolean flag) {
        pageActive = flag;
    }

    public void setPageVisible(boolean flag) {
        pageVisible = flag;
    }

    public void setNeedReload(boolean flag) {
        needReload = flag;
    }

    public void setPushEnabled(boolean flag) {
        pushEnabled = flag;
    }

    public void setLoginPageOpen(boolean flag) {
        loginPageOpen = flag;
    }

    public boolean shouldCloseLogin() {
        return closeLogin;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setLastPhotoId(String lastPhotoId) {
        this.lastPhotoId = lastPhotoId;
    }

}
