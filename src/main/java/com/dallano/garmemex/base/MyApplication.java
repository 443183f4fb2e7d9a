/*
 * Process-wide singleton holding the signed-in user's session flags, profile fields, screen
 * metrics, activity and view references, and shared helpers; other code reaches it through
 * getInstance once onCreate has run. onCreate builds a ten-thread scheduled pool, publishes the
 * static instance, configures the image loader with memory and disk caches on external storage,
 * and installs a crash handler. Many getters lazily fill an empty or sentinel field from
 * PreferenceStore or PrefsManager. Some setters, such as setLatitude, write the value back to
 * storage, while others, such as setUid, change memory only. The fields are public and
 * unsynchronized, so every activity and thread that touches them shares the same copy.
 */
package com.dallano.garmemex.base;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.dallano.garmemex.model.CachedPersonInfo;
import com.dallano.garmemex.chatfriendmember.ChatFriendList;
import com.dallano.garmemex.log.CacheFiles;
import com.dallano.garmemex.log.CrashHandler;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.audio.AudioEncoder;
import com.dallano.garmemex.util.DistanceUtil;
import com.dallano.garmemex.util.PrefsManager;
import com.dallano.garmemex.util.PreferenceStore;

import java.io.File;
import java.lang.ref.SoftReference;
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
	 * Assigned in onCreate, so getInstance returns null to any static caller that runs before the
	 * application object is created.
	 */
	public static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    public String uid;
    public boolean loggedIn;
	public boolean faceVerified;
	public boolean tempLogin;
	public boolean autoLogin;
	public boolean profileComplete;
	public boolean vipFlag;

	public boolean photoPublic;
	public boolean onlineFlag = false;
	public String sessionId;
	public boolean verified;
	public boolean registeredThird;
	public AudioEncoder chatSession;

	public float screenWidth;
	public float screenHeight;
	public int statusHeight;

	public boolean videoOn;

	public Activity topActivity;
	public String nodeUrl;
	public Activity getTopActivity() {
		return topActivity;
	}

	public void setTopActivity(Activity topActivity) {
		this.topActivity = topActivity;
	}

	public boolean pushEnabled;
	public boolean soundEnabled;
	public boolean vibrateEnabled;
	public boolean loginRequested;
	public boolean hasPhoto;
	public boolean chatEnabled;
	public boolean notifyEnabled;
	public ExecutorService threadPool;

	public LinearLayout navLayout;
	public boolean offline;
	public boolean mapReady;
	public boolean syncing;

	public String phone;
	public String nickname;
	public String face50;
	public String age;
	public String zone;
	public String sex;
	public String height;
	/**
	 * Starts at "0", which getSincere treats as unset, so the first read always goes to storage.
	 */
	public String sincere = "0";
	/**
	 * Starts at "0", so getFaceFlag reads storage until the value becomes "1".
	 */
	public String faceFlag = "0";

	public String mobileSize;
	public String latitude;
	public String longitude;
	public String myUid;
	/**
	 * "0" acts as the not-yet-loaded marker that getMyChatFriend checks before reading storage.
	 */
	public String myChatFriend = "0";
	public int unreadCount;
	public int unreadNotify;
	public TextView titleView;
	public TextView tipView;
	public TextView hintView;
	public boolean loadingVisible;
	private boolean resumed;
	public boolean inChatPage;
	public boolean inMainPage;
	public int currentTab = -1;
	public boolean firstRun = true;
	private boolean paused;
	public Activity activeActivity;
	public Activity previousActivity;
	public Activity mainActivity;
	private int networkType;
	public String nickName;
    public String currentUrl;
	public boolean showTab;
	public boolean autoRefresh;
	public boolean inBackground;
	public boolean imageLoaded;
	public boolean newMessage;
	public ChatFriendList chatFriendList;
	public NotificationManager notificationManager;
	private int pageSize = 1;

	public String getMyUid() {
		return myUid;
	}

	public void setMyUid(String myUid) {
		this.myUid = myUid;
	}

	/**
	 * Reads "myChatfriendNew" from the "myposition" store, with fallback "0", while the field is
	 * "0". A stored "0", or no entry at all, therefore sends every call back to storage.
	 */
	public String getMyChatFriend() {
		if("0".equals(myChatFriend))
		{
			myChatFriend = PrefsManager.open("myposition").getString("myChatfriendNew", "0");
		}
		return myChatFriend;
	}

	/**
	 * Memory and the "myposition" store are updated together, under the same key that
	 * getMyChatFriend reads.
	 */
	public void setMyChatFriend(String myChatFriend) {
		this.myChatFriend = myChatFriend;
		PrefsManager.open("myposition").putString("myChatfriendNew", this.myChatFriend);
	}

	/**
	 * 最多保留三条,超出时先移除最早放入的一条
	 */
	public Map<String, JSONObject> jsonCache = new LinkedHashMap<String, JSONObject>();

	public ArrayList<CachedPersonInfo> pointList = new ArrayList<CachedPersonInfo>();

	/**
	 * Values are soft references, so the garbage collector may clear a Drawable under memory
	 * pressure, and get() on an entry can then return null.
	 */
	public HashMap<String, SoftReference<Drawable>> drawableCache = new HashMap<String, SoftReference<Drawable>>();
	public HashMap<String, Long> lastTimeMap = new HashMap<String, Long>();
	public int loadCount;
	public boolean loaded;
	public Socket userInfo = null;

    /**
     * Returns the formatted distance between this device's position and the given one, or null in
     * several cases: a coordinate is empty, the target is "0", this side is "0.0", or parsing
     * fails. This side comes through getLatitude and getLongitude, so it falls back to the
     * "myposition" store. For example, tolat "0" returns null at once, while "abc" passes the
     * checks and then yields null through the swallowed NumberFormatException.
     */
    public String calculateDistance(String tolat,String tolong){
		String distance =null;
		if(!TextUtils.isEmpty(MyApplication.getInstance().getLatitude())&&!TextUtils.isEmpty(MyApplication.getInstance().getLongitude())&&
				!TextUtils.isEmpty(tolat)&&!TextUtils.isEmpty(tolong)  && !"0".equals(tolat) && !"0".equals(tolong) && !"0.0".equals(MyApplication.getInstance().getLatitude()) &&!"0.0".equals(MyApplication.getInstance().getLongitude())){
			try{
				String fromlat = getLatitude();
				String fromlong = getLongitude();
				double flat = Double.parseDouble(fromlat);
				double flong = Double.parseDouble(fromlong);
				// DistanceUtil receives the target coordinates first and this device's coordinates
				// second.
				float dis = DistanceUtil.calculateDistance(Double.parseDouble(tolat), Double.parseDouble(tolong), flat, flong);
				distance = DistanceUtil.formatDistance(Float.valueOf(String.valueOf(dis)));
			}catch (Exception e){

			}
		}
		return distance;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// Created before instance is published, so once getInstance is non-null, getThreadPool is
		// too.
		threadPool = Executors.newScheduledThreadPool(10);
		instance = this;
		// Reset on every process start; callers change it only through setLoadCount.
		loadCount = 0;
		try {
			String imgPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "GarmeMexCache" + "/list";
			// mkdir creates only the last directory. If "GarmeMexCache" itself is absent,
			// mkdir returns false without throwing and the loader still gets the path.
			if(!new File(imgPath).exists())
			{
				new File(imgPath).mkdir();
			}
			initImageLoader(getApplicationContext(), new File(imgPath));
			// Shares the try with the image loader setup, so if initImageLoader throws, this
			// handler is never installed and the platform default stays in effect.
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this.getApplicationContext()));
		} catch (Exception e) {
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

	public void setProfileComplete(boolean profileComplete) {
		this.profileComplete = profileComplete;
	}
	
	public AudioEncoder getChatSession() {
		return chatSession;
	}

	public void setChatSession(AudioEncoder chatSession) {
		this.chatSession = chatSession;
	}

    /**
     * Evicts the oldest entry before inserting. With a, b, c held, caching d removes a and leaves
     * b, c, d, because insertion order makes the iterator's first entry the oldest. An existing
     * key still triggers eviction: re-caching b into a, b, c leaves b, c, with b updated in its
     * old place.
     */
    public void cacheJson(String key, JSONObject jsonUser) {
        try {
            if (jsonCache != null) {
                // The check runs before put, so "size > 2" means exactly three entries are held.
                if (jsonCache.size() > 2) {
                    Iterator iter = jsonCache.entrySet().iterator();
                    if (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        String name = (String) entry.getKey();
                        jsonCache.remove(name);
                    }
                }

            }
            jsonCache.put(key, jsonUser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	
	/**
	 * The "login" entry is re-read only while the field is false. Once the field is true it stays
	 * true in memory until setLoggedIn(false).
	 */
	public boolean isLoggedIn() {
		if(!loggedIn) {
			loggedIn = PreferenceStore.getInstance().getBoolean("login", getApplicationContext());
		}
		return loggedIn;
	}

	/**
	 * Writes through to the same "login" entry that isLoggedIn reads.
	 */
	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
        PreferenceStore.getInstance().putBoolean("login", this.loggedIn, getApplicationContext());
	}

	public void setNewMessage(boolean newMessage) {
		this.newMessage = newMessage;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	/**
	 * Looks up the system service on first use and caches it. Passing null to
	 * setNotificationManager makes the next call look it up again.
	 */
	public NotificationManager getNotificationManager() {
		if(notificationManager == null)
		{
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}
		return notificationManager;
	}

	public void setNotificationManager(NotificationManager notificationManager) {
		this.notificationManager = notificationManager;
	}

	/**
	 * Cancels only the notification whose id is ServerConfig.magicHeader. It then sets
	 * "existnotification" to true and "currentTimer" to 0 in the "other_uid" store. The else
	 * branch instead cancels all of this app's notifications.
	 */
	public void cancelNotifications() {
		if(getNotificationManager() != null)
		{
			getNotificationManager().cancel(ServerConfig.magicHeader); 
			PrefsManager.open("other_uid").putBoolean("existnotification", true);
			PrefsManager.open("other_uid").putLong("currentTimer",0L);
		}
		else
		{
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
		}
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public void setVipFlag(boolean vipFlag) {
		this.vipFlag = vipFlag;
	}

	public boolean isPushEnabled() {
		return pushEnabled;
	}

	public void setPushEnabled(boolean pushEnabled) {
		this.pushEnabled = pushEnabled;
	}

	public boolean isSoundEnabled() {
		return soundEnabled;
	}

	public void setSoundEnabled(boolean soundEnabled) {
		this.soundEnabled = soundEnabled;
	}

	public boolean isVibrateEnabled() {
		return vibrateEnabled;
	}

	public void setVibrateEnabled(boolean vibrateEnabled) {
		this.vibrateEnabled = vibrateEnabled;
	}

	public void setVideoOn(boolean videoOn) {
		this.videoOn = videoOn;
	}

	public void setNotifyEnabled(boolean notifyEnabled) {
		this.notifyEnabled = notifyEnabled;
	}

	public void setChatEnabled(boolean chatEnabled) {
		this.chatEnabled = chatEnabled;
	}


	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}
	
	public LinearLayout getNavLayout() {
		return navLayout;
	}
	
	public void setNavLayout(LinearLayout navLayout) {
		this.navLayout = navLayout;
	}

	public void setLoginRequested(boolean loginRequested) {
		this.loginRequested = loginRequested;
	}

	public void setPhotoPresent(boolean hasPhoto) {
		this.hasPhoto = hasPhoto;
	}

	/**
	 * Same lazy pattern as isLoggedIn: a false field re-reads "isRegisterThird" from the
	 * "register" store (default false), and a true field is returned as it is.
	 */
	public boolean isRegisteredThird() {
		if(!registeredThird){
			boolean isFlag = PrefsManager.open("register").getBoolean("isRegisterThird", false);
			registeredThird =  isFlag;
		}
		return registeredThird;
	}

	/**
	 * Storage is written before the field, so both hold the same value once the method returns.
	 */
	public void setRegisteredThird(boolean registeredThird) {
		PrefsManager.open("register").putBoolean("isRegisterThird", registeredThird);
		this.registeredThird = registeredThird;
	}
	
	public ExecutorService getThreadPool() {
		return threadPool;
	}
	
	public ChatFriendList getChatFriendList() {
		return chatFriendList;
	}

	public void setChatFriendList(ChatFriendList chatFriendList) {
		this.chatFriendList = chatFriendList;
	}

	/**
	 * Returns the live map, so entries that callers put directly are not held to the three-entry
	 * limit that cacheJson keeps.
	 */
	public Map<String, JSONObject> getJsonCache() {
		return jsonCache;
	}

	/**
	 * Returns the live, unsynchronized list that addPoint appends to.
	 */
	public ArrayList<CachedPersonInfo> getPointList() {
		return pointList;
	}

	public void addPoint(CachedPersonInfo point) {
		pointList.add(point);
	}

	public void setOffline(boolean offline) {
		this.offline = offline;
	}

	public void setMapReady(boolean mapReady) {
		this.mapReady = mapReady;
	}

	public void setSyncing(boolean syncing) {
		this.syncing = syncing;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * Falls back to the stored "nickname" while the field is empty. setNickname changes memory
	 * only.
	 */
	public String getNickname() {
		if(TextUtils.isEmpty(this.nickname))
		{
			this.nickname = PreferenceStore.getInstance().getString("nickname", getApplicationContext());
		}
		return this.nickname;
	}

	/**
	 * Sets nickName, a separate field from nickname, which getNickname never reads.
	 */
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setAge(String age) {
		this.age = age;
	}
	public String getAge() {
		return age;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	/**
	 * Falls back to the stored "sex" while the field is empty. setSex does not persist.
	 */
	public String getSex() {
		if(TextUtils.isEmpty(this.sex))
		{
			this.sex = PreferenceStore.getInstance().getString("sex", getApplicationContext());
		}
		return this.sex;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public boolean isTempLogin() {
		return tempLogin;
	}

	public void setTempLogin(boolean tempLogin) {
		this.tempLogin = tempLogin;
	}

	/**
	 * 返回自己的uid,内存中为空或为0时从存储中读取
	 * @return
	 */
	public String getUid() {
		if(!TextUtils.isEmpty(this.uid) && !"0".equals(this.uid))
		{
			return this.uid;
		}
		else
		{
			// setUid does not write this entry, so the fallback returns only what other code has
			// stored under "uid". A stored empty value or "0" keeps every later call reading
			// storage.
			this.uid = PreferenceStore.getInstance().getString("uid", getApplicationContext());
			return this.uid;
		}
	}

	/**
	 * 设置自己的uid
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * Persists to "issincere" on every call, but writes to the http.txt log only when
	 * ServerConfig.defaultEnabled is set.
	 */
	public void setSincere(String myisser) {
		sincere =  myisser;
		if(ServerConfig.defaultEnabled){
			CacheFiles.getInstance().appendLog("setMyisser myisser = " +myisser,"http.txt");
		}
		PreferenceStore.getInstance().putString("issincere", sincere, getApplicationContext());
	}

	/**
	 * 取sincere字段,内存中为空或为0时从存储中读取
	 * @return
	 */
	public String getSincere() {
		// Logs every read to http.txt whatever defaultEnabled is set to, using a different label
		// for the memory path and the storage path.
		if(!TextUtils.isEmpty(this.sincere) && !"0".equals(this.sincere))
		{
			CacheFiles.getInstance().appendLog("\u7f13\u5b58\u53d6 = " + this.sincere, "http.txt");
			return this.sincere;
		}
		else
		{
			this.sincere = PreferenceStore.getInstance().getString("issincere", getApplicationContext());
			CacheFiles.getInstance().appendLog("\u6587\u4ef6\u53d6 = " + this.sincere,"http.txt");
			return this.sincere;
		}
	}

	/**
	 * Re-reads "face_flag" from PreferenceStore on every call unless the field is "1", so only "1"
	 * is ever kept between calls. setFaceFlag writes through PrefsManager's "userinformation"
	 * store.
	 */
	public String getFaceFlag() {
		if(!"1".equals(faceFlag) || TextUtils.isEmpty(faceFlag))
		{
			faceFlag = PreferenceStore.getInstance().getString("face_flag", getApplicationContext());
		}
		return faceFlag;
	}

	public void setFaceFlag(String faceFlag) {
		this.faceFlag = faceFlag;
		PrefsManager.open("userinformation").putString("face_flag",faceFlag);
	}

	/**
	 * Returns the in-memory value only and never reads the "node_url" entry that setNodeUrl
	 * writes.
	 */
	public String getNodeUrl() {
		return nodeUrl;
	}

	public void setNodeUrl(String nodeUrl) {
		this.nodeUrl = nodeUrl;
		PrefsManager.open("userinformation").putString("node_url",this.nodeUrl);
	}

	/**
	 * Falls back to PreferenceStore's "face50" while the field is empty. setFace50 writes to the
	 * "userinformation" store.
	 */
	public String getFace50() {
		if(TextUtils.isEmpty(face50))
		{
			this.face50 = PreferenceStore.getInstance().getString("face50", getApplicationContext());
		}
		return face50;
	}

	public void setFace50(String face50) {
		this.face50 = face50;
		PrefsManager.open("userinformation").putString("face50",this.face50);
	}

	public void setFaceVerified(boolean faceVerified) {
		this.faceVerified = faceVerified;
	}

	public void setMobileSize(String mobileSize) {
		this.mobileSize = mobileSize;
		PrefsManager.open("userinformation").putString("mobileSize",this.mobileSize);
	}

	/**
	 * Falls back to PreferenceStore's "mobileSize" while the field is empty. setMobileSize writes
	 * to the "userinformation" store.
	 */
	public String getMobileSize() {
		if(TextUtils.isEmpty(mobileSize)){
			mobileSize = PreferenceStore.getInstance().getString("mobileSize", getApplicationContext());
		}
		return mobileSize;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	/**
	 * While the field is empty, reloads "lat" from "myposition" with "" as the fallback.
	 * setLatitude writes the same key.
	 */
	public String getLatitude() {
		if(TextUtils.isEmpty(latitude))
		{
			latitude = PrefsManager.open("myposition").getString("lat", "");
		}
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
		PrefsManager.open("myposition").putString("lat", this.latitude);
	}

	/**
	 * Mirrors getLatitude, using the "long" key.
	 */
	public String getLongitude() {
		if(TextUtils.isEmpty(longitude))
		{
			longitude = PrefsManager.open("myposition").getString("long", "");
		}
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
		PrefsManager.open("myposition").putString("long", this.longitude);
	}

	public void setOnline(boolean onlineFlag) {
		this.onlineFlag = onlineFlag;
	}

	public boolean isOnline() {
		return onlineFlag;
	}

	public void setUserInfo(Socket userInfo) {
		this.userInfo = userInfo;
	}

	public Socket getUserInfo() {
		return userInfo;
	}
	public TextView getTitleView() {
		return titleView;
	}

	public void setTitleView(TextView titleView) {
		this.titleView = titleView;
	}

	public TextView getTipView() {
		return tipView;
	}

	public void setTipView(TextView tipView) {
		this.tipView = tipView;
	}

	public TextView getHintView() {
		return hintView;
	}

	public void setHintView(TextView hintView) {
		this.hintView = hintView;
	}

	public void setLoadingVisible(boolean loadingVisible) {
		this.loadingVisible = loadingVisible;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	/**
	 * Reads "widthPixels" only while the field is 0. Because the return sits in finally, any parse
	 * failure is printed and the current value comes back. For example, a stored "1080" yields
	 * 1080.0 and is cached, while "" throws NumberFormatException, returns 0, and is retried on
	 * the next call.
	 */
	public float getScreenWidth() {
		try {
			if (screenWidth == 0) {
				screenWidth = Float.valueOf(PreferenceStore.getInstance().getString("widthPixels", getApplicationContext()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			return screenWidth;
		}
	}

	public void setScreenWidth(float screenWidth) {
		this.screenWidth = screenWidth;
	}

	/**
	 * Same pattern as getScreenWidth, using "heightPixels".
	 */
	public float getScreenHeight() {
		try {
			if (screenHeight == 0) {
				screenHeight = Float.valueOf(PreferenceStore.getInstance().getString("heightPixels", getApplicationContext()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			return screenHeight;
		}
	}

	public void setScreenHeight(float screenHeight) {
		this.screenHeight = screenHeight;
	}

	public void setStatusHeight(int statusHeight) {
		this.statusHeight = statusHeight;
	}

	public boolean isResumed() {
		return resumed;
	}
	public void setResumed(boolean resumed) {
		this.resumed = resumed;
	}
	public boolean isInMainPage() {
		return inMainPage;
	}

	public void setInMainPage(boolean inMainPage) {
		this.inMainPage = inMainPage;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}
	public Activity getActiveActivity() {
		return activeActivity;
	}

	public void setActiveActivity(Activity activeActivity) {
		this.activeActivity = activeActivity;
	}

	public Activity getPreviousActivity() {
		return previousActivity;
	}
	public int getLoadCount() {
		return loadCount;
	}
	public void setLoadCount(int loadCount) {
		this.loadCount = loadCount;
	}

	public void setPreviousActivity(Activity previousActivity) {
		this.previousActivity = previousActivity;
	}

	public Activity getMainActivity() {
		return mainActivity;
	}

	public void setMainActivity(Activity mainActivity) {
		this.mainActivity = mainActivity;
	}

	public int getNetworkType() {
		return networkType;
	}

	public void setNetworkType(int networkType) {
		this.networkType = networkType;
	}

	public void setCurrentUrl(String currentUrl) {
		this.currentUrl = currentUrl;
	}

	public String getCurrentUrl() {
		return currentUrl;
	}

	public void setShowTab(boolean showTab) {
		this.showTab = showTab;
	}

	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}

	public void setInBackground(boolean inBackground) {
		this.inBackground = inBackground;
	}

	public boolean isInBackground() {
		return inBackground;
	}

	public void setImageLoaded(boolean imageLoaded) {
		this.imageLoaded = imageLoaded;
	}
	public boolean isInChatPage() {
		return inChatPage;
	}

	public void setInChatPage(boolean inChatPage) {
		this.inChatPage = inChatPage;
	}
	public int getUnreadNotify() {
		return unreadNotify;
	}
	public void setUnreadNotify(int unreadNotify) {
		this.unreadNotify = unreadNotify;
	}
	public int getPageSize() {
		return pageSize;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setPhotoPublic(boolean photoPublic) {
		this.photoPublic = photoPublic;
	}

	/**
	 * Must run before ImageLoader is used, because the loader refuses display calls until it is
	 * initialized. onCreate passes the GarmeMexCache/list directory.
	 */
	public void initImageLoader(Context context, File cacheDir) {
		// Every display request defaults to memory and disk caching, with images decoded down to
		// the target view size.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY)
				.cacheOnDisk(true).build();
		// Sets up three loader threads at priority NORM_PRIORITY - 2 (5 - 2 = 3), with the newest
		// request served first (LIFO). The memory cache is LRU, capped at 6 * 1024 * 1024 =
		// 6291456 bytes, and keeps only one size per image. The disk cache is unlimited, lives in
		// cacheDir, and uses MD5-hashed file names.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.memoryCache(new LruMemoryCache(6 * 1024 * 1024))
				.diskCacheFileCount(10000)
				.defaultDisplayImageOptions(defaultOptions)

				.diskCache(new UnlimitedDiscCache(cacheDir, null, new Md5FileNameGenerator()))
				.build();
		ImageLoader.getInstance().init(config);
	}


}
