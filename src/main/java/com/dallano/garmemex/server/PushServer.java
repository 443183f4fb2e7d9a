/*
 * A long-running Android service that holds a partial wake lock and keeps one socket.io connection
 * to a push node, whose URL comes from the application object or from stored preferences. A
 * throttled service start, or a FlagPriority event on EventBus, calls connectSocket. On a worker
 * thread, connectSocket closes any previous socket, builds a new one with immediate reconnection,
 * registers handlers for connection-state and server events, then connects. On connect the socket
 * is tagged with the user id and app version and a periodic heartbeat timer starts. Server events
 * become in-package broadcasts with action "com.dallano.garmemex", calls on activities the
 * application holds, preference writes and status-bar notifications; the socket, heartbeat timer
 * and several flags are static and shared with other code.
 */
package com.dallano.garmemex.server;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Socket;
import com.baidu.mobstat.StatService;
import com.dallano.garmemex.R;
import com.dallano.garmemex.bean.value.CountLabel;
import com.dallano.garmemex.bean.value.FlagPriority;
import com.dallano.garmemex.bean.SettingsFlags;
import com.dallano.garmemex.model.ConfigManager;
import com.garmemex.BaseActivity;
import com.garmemex.MainActivityGroup;
import com.garmemex.MyApplication;
import com.dallano.garmemex.log.CacheFiles;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.util.FileNameUtils;
import com.dallano.garmemex.util.RegionHelper;
import com.dallano.garmemex.preferences.PrefsHelper;
import com.dallano.garmemex.util.PrefsManager;
import com.dallano.garmemex.util.PreferenceStore;
import com.dallano.garmemex.chat.ChatActivity;
import com.dallano.garmemex.onlinemember.OtherPersonPhoto;
import com.dallano.garmemex.onlinemember.OtherPersonPhotoNew;
import com.dallano.garmemex.myzone.PushActivity;
import com.garmemex.SplashActivity;
import com.dallano.garmemex.logs.Logger;

import de.greenrobot.event.EventBus;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works as both a started and a bound service. Connection state sits partly in static fields, so
 * other code can reach PushServer.socket, socketConnected and cancelHeartbeat without an instance,
 * and a new instance in the same process still sees the socket left by the previous one.
 */
public class PushServer extends Service {
    /**
     * Acquired in onCreate with no timeout and released only in onDestroy; while held, the CPU
     * keeps running with the screen off, so socket callbacks and the heartbeat timer keep firing.
     */
    private PowerManager.WakeLock wakeLock;
    //自己账号的id
    String userId = "";
    /**
     * Cached in onCreate and read by nearly every handler for login state, uid, the shared socket
     * and the activity references it holds; the connect handler fetches it again if it is null.
     */
    MyApplication application;
    /**保存当前聊友的id(两人聊天的时候用）*/
    public static String currentChatUid;
    /**最近处理过的消息标识(消息id+uid)，防止重复处理*/
    static String lastIdentify;
    /**
     * Static, so the 3-second start throttle in onStart spans service instances within one
     * process, not just one object.
     */
    public static long lastStartTime;
    /**
     * Static so the static stopHeartbeat and cancelHeartbeat can reach it; startHeartbeat always
     * stops the previous timer before making a new one, so at most one timer and task pair exists.
     */
    private static Timer heartbeatTimer;
    /**
     * The task scheduled on heartbeatTimer; cancelled and cleared together with the timer in
     * stopHeartbeat.
     */
    private static TimerTask heartbeatTask;
    /**
     * Set true by the connect handler and false by the reconnecting, disconnect, error and
     * connect_timeout handlers; serviceBeanConnection reads it to decide whether to throw away the
     * current socket.
     */
    public static boolean socketConnected;
    /**
     * The live socket; handlers registered in connectSocket refer to this field rather than a
     * local, so they always use whichever socket is current when the event arrives. closeSocket
     * sets it to null.
     */
    public static Socket socket;
    /**
     * Instance flag that stops onStart from starting a second connection; set before and during
     * connectSocket and cleared when the connect handler finishes, when the URL is invalid, or
     * when onStart fails.
     */
    public boolean connecting;

    /**
     * Each bind gets a new PushBinder. Binding alone opens no connection, because onCreate only
     * takes the wake lock and connecting starts in onStart or serviceBeanConnection.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return new PushBinder();
    }

    /**
     * Takes the wake lock once, without a timeout; it stays held until onDestroy releases it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        application = (MyApplication) getApplication();
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag");
        wakeLock.acquire();
    }

    /**
     * The inherited implementation forwards each start to onStart below, which is where the
     * connection is started, and returns the platform's default restart mode.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
    /**
     * 判断应用进程的importance是否为后台
     * @param context
     * @return
     */
    public boolean isAppInForeground(Context context) {
        // Only the entry whose process name equals this package's name is consulted; the loop
        // returns on the first such match.
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                // Returns true only when the process importance is exactly IMPORTANCE_BACKGROUND;
                // foreground, visible, service or any other importance gives false.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        // Reached when no running process carries this package's name, which gives false.
        return false;
    }
    /**
     * Teardown runs in two stages. The try block removes handlers and disconnects. The finally
     * block then releases the wake lock, stops the heartbeat and unregisters the FlagPriority
     * subscription, and it runs even when the try block throws.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
        	//注销Socket事件监听
        	removeSocketListeners(socket);
            // Both sockets are disconnected and their references cleared only while the network
            // reports as connected; offline, the references stay as they are.
            if (RegionHelper.isNetworkConnected(getApplicationContext())) {
                // The application's socket and the static field are usually the same object, set
                // together by the connect handler, so both are disconnected and cleared.
                if(application != null && application.getSocket() != null) {
                    application.getSocket().disconnect();
                    application.setSocket(null);
                }
                if (socket != null) {
                    socket.disconnect();
                    socket.close();
                    socket = null;
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The null check plus the reset to null keep the lock from being released twice if
            // this path runs again.
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
            stopHeartbeat();
            EventBus.getDefault().unregister(this, FlagPriority.class);
        }
    }
    /**
     * 3秒内重复启动或正在连接时不再重复连接
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        try {
            // The throttle compares against the last accepted start. With lastStartTime 10000, a
            // start at 12500 differs by 2500 and does nothing. A start at 13500 differs by 3500,
            // so it is accepted: lastStartTime becomes 13500 and a connection begins unless one is
            // under way.
            long thisTime = System.currentTimeMillis();
            if (thisTime - lastStartTime > 3000) {
                lastStartTime = thisTime;
                // An accepted start during a pending connection still moves lastStartTime forward,
                // so further starts within 3 s of it are dropped as well.
                if(connecting){
                    return;
                }else {
                    connecting = true;
                    connectSocket();
                }
            }
        } catch (Exception e) {
        	// Clearing the flag after a failure lets a later start try again instead of being
        	// blocked forever.
        	connecting = false;
            e.printStackTrace();
        }
    }
    /**连接socket服务器*/
    private synchronized void connectSocket(){
       // 注册连接事件
        try {
            // Subscribes this service's serviceBeanConnection method to FlagPriority events. Any
            // exception from registering is swallowed, so the connection attempt below goes ahead
            // regardless.
            EventBus.getDefault().register(this,"serviceBeanConnection", FlagPriority.class);
        }catch (Exception e){
        }
        // The synchronized lock covers only the registration and the start of this thread. All
        // socket work runs on the new thread, so the lock does not serialise the socket setup
        // itself.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    connecting = true;

                    // The URL held by the application wins; the stored node_url is read only when
                    // that one is empty. Whichever value is used is written back to the
                    // application, so later reads agree.
                    String url = application.getNodeUrl();
                    if(TextUtils.isEmpty(url)){
                        url = PreferenceStore.getInstance().getString("node_url" ,getApplicationContext());
                    }
                    application.setNodeUrl(url);

                    // A URL failing FileNameUtils.isValid means no socket is made and connecting
                    // is cleared, so a later start can try again.
                    if (!FileNameUtils.isValid(url)) {
                        connecting = false;
                    } else {

                            Logger.debug("tag", "===========连接一次===============" + PrefsHelper.get(getApplicationContext(), "connecting", Integer.class));
                            com.github.nkzawa.socketio.client.IO.Options opts = new com.github.nkzawa.socketio.client.IO.Options();
                            // forceNew gives this socket its own manager instead of one cached for
                            // the same URL. reconnection with both delays set to 0 retries at once
                            // after each drop, with no growing back-off.
                            opts.forceNew = true;
                            opts.reconnection = true;
                            opts.reconnectionDelay = 0;
                            opts.reconnectionDelayMax = 0;
                            //	连接服务器
                            closeSocket(socket);
                            socket = com.github.nkzawa.socketio.client.IO.socket(url,opts);
                            // Runs when the connection opens: the socket is published to the
                            // application, marked connected and, for a logged-in user, tagged on
                            // the server, after which the heartbeat begins.
                            socket.on("connect", new Emitter.Listener() {  //建立连接
                                @Override
                                public void call(Object... obj) {
                                    try {

                                        PrefsHelper.put(getApplicationContext(),"connecting",2);
                                        Logger.debug("tag", "===========连接成功===============");

                                        application.setSocket(socket);
                                        socketConnected = true;
                                        // Prefers the uid held by the application. When that is
                                        // empty or null, uid is read from the userinformation
                                        // preferences in multi-process mode, defaulting to an
                                        // empty string.
                                        if (application != null && !"".equals(application.getUid())
                                                && application.getUid() != null) {
                                            if (application == null)
                                                application = (MyApplication) getApplication();
                                            userId = application.getUid();
                                        } else {
                                            //connect连接以后缓存中还没有相关的id,此时必须重新取一次
                                            SharedPreferences user = getSharedPreferences("userinformation", Context.MODE_MULTI_PROCESS);
                                            userId = user.getString("uid", "");
                                            if (application == null)
                                                application = (MyApplication) getApplication();
                                        }

                                        // pushTemp defaults to true here, so tagging goes ahead
                                        // unless false was stored explicitly; the pushm handler
                                        // reads the same key with a default of false.
                                        boolean pushTemp = PrefsManager.open("userinformation").getBoolean("pushTemp", true);
                                        // Tagging and the heartbeat need three things: login,
                                        // pushTemp and a non-empty userId. Without them the socket
                                        // stays connected but untagged, and no heartbeat runs.
                                        if (application.isLoggedIn() && pushTemp && !TextUtils.isEmpty(userId)) {
                                            final String version = application.getText(R.string.version).toString();
                                            // The tag payload joins id and version with a pipe;
                                            // userId "42" and version "3.1" give "42|3.1".
                                            socket.emit("tag", new String(userId + "|" + version), new com.github.nkzawa.socketio.client.Ack() {
                                                @Override
                                                public void call(Object... arg0) {
                                                    //服务器返回标签情况，1为设置成功，其他为设置失败
                                                    if (TextUtils.isEmpty(arg0[0].toString()) || !"1".equals(arg0[0].toString())) {
                                                        PrefsManager.open("userinformation").putBoolean("socketuid", false);
                                                    } else {
                                                        PrefsManager.open("userinformation").putBoolean("socketuid", true);
                                                    }
                                                }
                                            });
                                            // Starts right after the tag is emitted, without
                                            // waiting for the acknowledgement, so the heartbeat
                                            // runs even if tagging later fails.
                                            startHeartbeat(getApplicationContext());
                                        }
                                        if (ServerConfig.defaultEnabled) {
                                            CacheFiles.getInstance().appendLog("Socket.EVENT_CONNECT", "server.txt");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        if (ServerConfig.defaultEnabled) {
                                            CacheFiles.getInstance().appendLog("Socket.EVENT_CONNECT" + e.toString(), "server.txt");
                                        }
                                    }finally {
                                        // Cleared in finally so that an exception inside this
                                        // handler still lets a later start reconnect.
                                        connecting = false;
                                    }
                                }
                            });

                            // reconnecting, disconnect, error and connect_timeout all set
                            // socketConnected false. That flag is what lets serviceBeanConnection
                            // discard a socket that is still trying to reconnect.
                            socket.on("reconnecting", new Emitter.Listener() {
                                @Override
                                public void call(Object... obj) {
                                    PrefsHelper.put(getApplicationContext(),"connecting",2);
                                    socketConnected = false;
                                    if (ServerConfig.defaultEnabled) {
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                                        String timer = simpleDateFormat.format(new Date());
                                        System.out.println("====Socket.EVENT_RECONNECTING:======" + "timer" + timer + "  ==  " + obj.toString());
                                        CacheFiles.getInstance().appendLog("Socket.EVENT_RECONNECTING" + obj.toString(), "server.txt");
                                    }
                                }
                            });

                            socket.on("disconnect", new Emitter.Listener() {
                                @Override
                                public void call(Object... obj) {
                                    PrefsHelper.put(getApplicationContext(),"connecting",2);
                                    socketConnected = false;
                                    if (ServerConfig.defaultEnabled) {
                                        System.out.println("====Socket.EVENT_DISCONNECT:======" + obj[0].toString());
                                        CacheFiles.getInstance().appendLog("Socket.EVENT_DISCONNECT" + obj[0].toString(), "server.txt");
                                    }
                                }
                            });
                            socket.on("error", new Emitter.Listener() {
                                @Override
                                public void call(Object... obj) {
                                    socketConnected = false;
                                    PrefsHelper.put(getApplicationContext(),"connecting",2);
                                    if (ServerConfig.defaultEnabled) {
                                        System.out.println("====Socket.EVENT_ERROR:======" + obj[0].toString());
                                        CacheFiles.getInstance().appendLog("Socket.EVENT_ERROR" + obj[0].toString(), "server.txt");
                                    }
                                }

                            });
                            socket.on("connect_timeout", new Emitter.Listener() {
                                @Override
                                public void call(Object... obj) {
                                    PrefsHelper.put(getApplicationContext(),"connecting",2);
                                    socketConnected = false;
                                    if (ServerConfig.defaultEnabled) {
                                        System.out.println("====Socket.EVENT_CONNECT_TIMEOUT:======" + obj[0].toString());
                                        CacheFiles.getInstance().appendLog("Socket.EVENT_CONNECT_TIMEOUT" + obj[0].toString(), "server.txt");
                                    }
                                }
                            });
                            // Unlike the handlers above, reconnect and connect_error leave
                            // socketConnected untouched; they only write the connecting key and
                            // log.
                            socket.on("reconnect", new Emitter.Listener() {
                                @Override
                                public void call(Object... obj) {
                                    PrefsHelper.put(getApplicationContext(),"connecting",2);
                                    if (ServerConfig.defaultEnabled) {
                                        System.out.println("====Socket.EVENT_RECONNECT_FAILED:======" + obj[0].toString());
                                        CacheFiles.getInstance().appendLog("Socket.EVENT_RECONNECT_FAILED" + obj[0].toString(), "server.txt");
                                    }
                                }
                            });
                            socket.on("connect_error", new Emitter.Listener() {
                                @Override
                                public void call(Object... obj) {
                                    PrefsHelper.put(getApplicationContext(),"connecting",2);
                                    if (ServerConfig.defaultEnabled) {
                                        System.out.println("====Socket.EVENT_CONNECT_ERROR:======" + obj[0].toString() + " ++ " + PreferenceStore.getInstance().getString("node_url", getApplicationContext()));
                                        CacheFiles.getInstance().appendLog("Socket.EVENT_CONNECT_ERROR" + obj[0].toString(), "server.txt");
                                    }
                                }
                            });
                            // Generic message events are only logged; no data from them reaches
                            // the rest of the app.
                            socket.on("message", new Emitter.Listener() {
                                @Override
                                public void call(Object... obj) {
                                    PrefsHelper.put(getApplicationContext(),"connecting",2);
                                    if (ServerConfig.defaultEnabled) {
                                        System.out.println("EVENT_MESSAGE" + obj[0].toString());
                                        CacheFiles.getInstance().appendLog("Socket.EVENT_MESSAGE" + obj[0].toString(), "server.txt");
                                    }
                                }
                            });
                            // The first argument carries the reconnection attempt number. After a
                            // successful parse it is stored as connectCount, then overwritten
                            // below, so the stored value always ends as 0 or 1.
                            socket.on("reconnect_attempt", new Emitter.Listener() {
                                @Override
                                public void call(Object... obj) {
                                    PrefsHelper.put(getApplicationContext(),"connecting",2);
                                    if (ServerConfig.defaultEnabled) {
                                        System.out.println("EVENT_RECONNECT_ATTEMPT" + obj[0].toString());
                                        CacheFiles.getInstance().appendLog("Socket.EVENT_RECONNECT_ERROR" + obj[0].toString(), "server.txt");
                                    }
                                    try {

                                        String count = obj[0].toString();
                                        // A non-numeric attempt value throws NumberFormatException
                                        // here, which the catch below prints, and connectCount is
                                        // left unwritten.
                                        int connectCount = Integer.valueOf(count);
                                        PrefsHelper.put(getApplicationContext(),"connectCount",Integer.decode(count));
                                /*
                                 * 当重连次数不小于6时，判断当前程序是否后台
                                 * true 清除connectCount 并调用关闭socket
                                 * false 设置connectCount为1
                                 * */
                                        if(connectCount >=6){
                                            // From the sixth attempt on, isAppInForeground
                                            // decides. If it returns true, which happens when the
                                            // process importance is background, connectCount
                                            // becomes 0 and the socket is closed. Closing removes
                                            // every handler and ends reconnection until the next
                                            // start. Otherwise connectCount becomes 1 and retries
                                            // go on. Attempt 6 in the background closes the
                                            // socket; attempt 3 always stores 1.
                                            if (isAppInForeground(getApplicationContext())) {
                                                PrefsHelper.put(getApplicationContext(),"connectCount",Integer.decode("0"));
                                                closeSocket(socket);
                                            }else {
                                                PrefsHelper.put(getApplicationContext(),"connectCount",Integer.decode("1"));
                                            }
                                        }else {
                                            PrefsHelper.put(getApplicationContext(),"connectCount",Integer.decode("1"));
                                        }
                                        System.out.println("======service====="+PrefsHelper.get(getApplicationContext(),"connectCount",Integer.class));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            socket.on("reconnect_error", new Emitter.Listener() {
                                @Override
                                public void call(Object... obj) {
                                    PrefsHelper.put(getApplicationContext(),"connecting",2);
                                    if (ServerConfig.defaultEnabled) {
                                        System.out.println("EVENT_RECONNECT_ERROR" + obj[0].toString());
                                        CacheFiles.getInstance().appendLog("Socket.EVENT_RECONNECT_ERROR" + obj[0].toString(), "server.txt");
                                    }
                                }
                            });
                            socket.on("reconnect_failed", new Emitter.Listener() {
                                @Override
                                public void call(Object... obj) {
                                    PrefsHelper.put(getApplicationContext(),"connecting",2);
                                    if (ServerConfig.defaultEnabled) {
                                        System.out.println("EVENT_RECONNECT_FAILED" + obj[0].toString());
                                        CacheFiles.getInstance().appendLog("Socket.EVENT_RECONNECT_FAILED" + obj[0].toString(), "server.txt");
                                    }
                                }
                            });
                            // Handles one incoming chat message. Any failure, such as bad JSON, a
                            // missing field or a cast error, ends in the outer catch, and the rest
                            // of the handling for that message is skipped without notice.
                            socket.on("pushm", new Emitter.Listener() {
                                @Override
                                public void call(Object... obj) {
                                    try {
                                        PrefsHelper.put(getApplicationContext(),"connecting",2);
                                        if (ServerConfig.defaultEnabled) {
                                            CacheFiles.getInstance().appendLog("接受到新消息", "server.txt");
                                            Logger.info("wzzn", "接受到新消息 = " + obj[0].toString());
                                        }
                                        // A logged-out user gets a "leave" emit and the message is
                                        // dropped. Past this test the user is logged in, so the
                                        // next condition reduces to !isScreenOn(). While the
                                        // application reports resumed, the message is ignored
                                        // entirely and no pushmback is sent.
                                        if (!application.isLoggedIn()) {
                                            // The leave payload is the application's uid as a
                                            // plain string; the acknowledgement is only logged,
                                            // and the message is not acknowledged with pushmback.
                                            try {
                                                socket.emit("leave", new String(application.getUid()), new com.github.nkzawa.socketio.client.Ack() {
                                                    @Override
                                                    public void call(Object... arg0) {
                                                        Logger.debug("tag", "tag  === " + arg0.toString());
                                                    }
                                                });
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else if (!application.isScreenOn() || !application.isLoggedIn()) {
                                            JSONObject object;
                                            // Every key read below must be present, because
                                            // getString throws on a missing key. A payload lacking
                                            // any of them is dropped before the pushmback receipt
                                            // is sent.
                                            object = new JSONObject(obj[0].toString());
                                            object.getString("newid");//缺少newid时抛出异常
                                            // Each field is URL-decoded as UTF-8, so "a%20b" and
                                            // "a+b" both become "a b".
                                            String id = URLDecoder.decode(object.getString("id"), "utf-8");//消息id
                                            String content = URLDecoder.decode(object.getString("content"), "utf-8");//消息内容
                                            String uid = URLDecoder.decode(object.getString("uid"), "utf-8");
                                            String chatterid = URLDecoder.decode(object.getString("chatterid"), "utf-8");
                                            String nickname = URLDecoder.decode(object.getString("nickname"), "utf-8");
                                            String isletter = URLDecoder.decode(object.getString("isletter"), "utf-8");
                                            String chatter = URLDecoder.decode(object.getString("chatter"), "utf-8");
                                            String channel = URLDecoder.decode(object.getString("channel"), "utf-8");
                                            //收到消息后即刻反馈回去
                                            try {
                                                // The receipt carries the decoded id and uid. It is
                                                // sent before any branch below, so the server gets
                                                // it even when the message is later treated as a
                                                // repeat.
                                                JSONObject reObj = new JSONObject();
                                                reObj.put("id", id);
                                                reObj.put("uid", uid);
                                                socket.emit("pushmback", reObj);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            // Receivers of the "com.dallano.garmemex" broadcast
                                            // tell list shapes apart by their last entry. Chat
                                            // messages are nine entries ending in "nocallback".
                                            // processmsg sends three ending in "callback". black
                                            // and delchatterback send two, ending in their own
                                            // name.
                                            ArrayList<String> listmsg = new ArrayList<String>();
                                            listmsg.add(id);// 0
                                            listmsg.add(content);// 1
                                            listmsg.add(uid);// 2
                                            listmsg.add(chatterid);// 3
                                            listmsg.add(nickname);// 4
                                            listmsg.add(isletter);// 5
                                            listmsg.add(chatter);// 6
                                            listmsg.add(channel);// 7
                                            listmsg.add("nocallback");//8

                                            // The repeat key is the message id followed by the
                                            // sender uid: id "15" and uid "7" give "157".
                                            // lastIdentify holds only the latest key, so only a
                                            // repeat of the message just handled is caught.
                                            String tempIdenfity = id + uid;
                                            // The "exit" flag in userinformation picks the first
                                            // branch before any repeat check. In that state every
                                            // message, repeated or not, raises a notification that
                                            // opens SplashActivity.
                                            boolean isExist = getSharedPreferences("userinformation",
                                                    Context.MODE_MULTI_PROCESS).getBoolean("exit", false);
                                            // Read with a default of false and only written to the
                                            // log.
                                            boolean pushTemp = PrefsManager.open("userinformation").getBoolean("pushTemp", false);
                                            if (isExist) {
                                                Logger.debug("tag", "=================推送消息 用户推出程序==================" + pushTemp);
                                                PrefsManager.open("userinformation_push").putBoolean("exit", true);
                                                lastIdentify = tempIdenfity;
                                                showChatNotification(chatterid, true);
                                            } else if (!"".equals(chatterid)
                                                    && chatterid.equals(application.getAge())) {
                                                // This branch takes a chatterid that equals
                                                // application.getAge(); an empty chatterid never
                                                // enters it.
                                                Logger.info("wzzn", "tempIdenfity = " + tempIdenfity + " identify = " + lastIdentify);
                                                if (!tempIdenfity.equals(lastIdentify)) {//防止广播重复处理同一条消息
                                                    // With no login activity held, this branch
                                                    // broadcasts and shows nothing and leaves
                                                    // lastIdentify unchanged, so a repeat of the message
                                                    // is handled again later. The background path below
                                                    // also leaves lastIdentify unchanged; only the other
                                                    // path records it.
                                                    BaseActivity preActivity = (BaseActivity) application
                                                            .getLoginActivity();
                                                    if (preActivity != null
                                                            && preActivity.isAppInBackground(getApplicationContext())) {
                                                        // In the background the nine-entry list is broadcast
                                                        // inside this package, followed by a rate-limited
                                                        // chat notification, with no vibrate-only notice.
                                                        Intent it = new Intent();
                                                        it.setAction("com.dallano.garmemex");
                                                        it.setPackage(getPackageName());
                                                        it.putStringArrayListExtra("key", listmsg);
                                                        sendBroadcast(it);
                                                        showChatNotification(chatterid, false);
                                                        updateMsgStatus();
                                                    } else {
                                                        Logger.debug("wzzn",
                                                                "=============显示当前消息===========");
                                                        NotificationManager mNotificManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                                        // This vibrate-only notification is posted
                                                        // under the same id as chat notifications, so it
                                                        // replaces whatever chat notification was showing.
                                                        Notification msgSound = new Notification();
                                                        msgSound.icon = R.drawable.notifition_icon;
                                                        msgSound.defaults = Notification.DEFAULT_VIBRATE;
                                                        mNotificManager.notify(ServerConfig.magicHeader,
                                                                msgSound);
                                                        Intent it = new Intent();
                                                        it.setAction("com.dallano.garmemex");
                                                        it.setPackage(getPackageName());
                                                        it.putStringArrayListExtra("key", listmsg);
                                                        sendBroadcast(it);

                                                        JSONObject readmessageobj = new JSONObject();
                                                        // readmsg goes out only while
                                                        // application.isNewMessage() is false. returnid is
                                                        // "1" when isletter is "6" or "7" and "0" otherwise,
                                                        // so isletter "6" sends {returnid:"1", id, uid,
                                                        // chatterid}. It is emitted through the
                                                        // application's socket, not the static field.
                                                        if (!application.isNewMessage()) {
                                                            if ("6".equals(isletter)
                                                                    || "7".equals(isletter)) {
                                                                readmessageobj.put("returnid", "1");
                                                            } else {
                                                                readmessageobj.put("returnid", "0");
                                                            }
                                                            readmessageobj.put("id", id);
                                                            readmessageobj.put("uid", uid);
                                                            readmessageobj.put("chatterid", chatterid);
                                                            currentChatUid = chatterid;

                                                            application.getSocket().emit(
                                                                    "readmsg",
                                                                    readmessageobj);

                                                        }
                                                        // Written after the broadcast and readmsg, so an
                                                        // exception above leaves the key unrecorded and a
                                                        // resent message is handled again.
                                                        lastIdentify = tempIdenfity;
                                                        // With isNewMessage true, the held screens are
                                                        // refreshed and a full notification is posted.
                                                        // updateMsgStatus may run several times here, but
                                                        // after the first call the value is one it no longer
                                                        // changes, so the repeats have no effect.
                                                        if (application.isNewMessage()) {
                                                            if (application.getPreviousActivity() != null && !chatterid.equals(application.getAge())) {
                                                                updateMsgStatus();
                                                                ((ChatActivity) application.getPreviousActivity())
                                                                        .notifyRefresh();
                                                            }
                                                            if (application.getLoginActivity() != null) {
                                                                updateMsgStatus();
                                                                ((BaseActivity) application
                                                                        .getLoginActivity()).scheduleRefresh();

                                                            }
                                                            // The PendingIntent uses request code 0 with
                                                            // FLAG_UPDATE_CURRENT. Extras are not part of intent
                                                            // matching, so each new one overwrites the previous
                                                            // extras, and a tap opens ChatActivity for the most
                                                            // recent chatterid. other_uid stores the same id.
                                                            Intent mIntent = new Intent(application
                                                                    .getApplicationContext(),
                                                                    ChatActivity.class);
                                                            mIntent.putExtra("uid", chatterid);
                                                            PrefsManager.open("other_uid").putString("other_uid", chatterid);
                                                            Logger.debug("tag", "chatterid:" + chatterid);
                                                            PendingIntent pendingIntent = PendingIntent
                                                                    .getActivity(application
                                                                                    .getApplicationContext(),
                                                                            0,
                                                                            mIntent,
                                                                            PendingIntent.FLAG_UPDATE_CURRENT);
                                                            // 创建一个Notication对象
                                                            Notification msg = new Notification();
                                                            // Lights, auto-cancel on tap, and DEFAULT_ALL for
                                                            // sound, vibration and default lights make this a
                                                            // fully alerting notification.
                                                            msg.flags |= Notification.FLAG_SHOW_LIGHTS;
                                                            msg.flags |= Notification.FLAG_AUTO_CANCEL;

                                                            msg.defaults = Notification.DEFAULT_ALL;
                                                            msg.icon = R.drawable.notifition_icon;
                                                            msg.when = System.currentTimeMillis();
                                                            msg.setLatestEventInfo(
                                                                    application
                                                                            .getApplicationContext(),
                                                                    getText(R.string.push_notification_title),
                                                                    getText(R.string.push_notification_content),
                                                                    pendingIntent);
                                                            // 填充通知栏
                                                            mNotificManager.notify(ServerConfig.magicHeader,
                                                                    msg);
                                                            updateMsgStatus();
                                                            // The manager is handed to the application; a
                                                            // caution of type 2 checks for it before resetting
                                                            // timers and notifications.
                                                            application
                                                                    .setNotificationManager(mNotificManager);
                                                        }
                                                    }
                                                }
                                            } else {
                                                // Here the repeat check guards only the refresh
                                                // calls. lastIdentify is written, and the
                                                // notification code below runs, even for a repeated
                                                // message.
                                                if (!tempIdenfity.equals(lastIdentify)) {//防止广播重复处理同一条消息

                                                    // Refreshes the login activity and moves
                                                    // newChatFriend through updateMsgStatus before the
                                                    // photo screens are told about the sender.
                                                    if (application.getLoginActivity() != null) {
                                                        updateMsgStatus();
                                                        ((BaseActivity) application
                                                                .getLoginActivity()).scheduleRefresh();
                                                    }

                                                    // Either photo screen, if it is the held login
                                                    // activity, is told which chatter sent the message.
                                                    if (application.getLoginActivity() != null) {
                                                        if (application.getLoginActivity() instanceof OtherPersonPhoto) {
                                                            ((OtherPersonPhoto) application
                                                                    .getLoginActivity()).onNewMessage(chatterid);
                                                        }

                                                        if (application.getLoginActivity() instanceof OtherPersonPhotoNew) {
                                                            ((OtherPersonPhotoNew) application
                                                                    .getLoginActivity()).onNewMessage(chatterid);
                                                        }
                                                    }

                                                    // getPreviousActivity is cast to ChatActivity and
                                                    // getMainActivity to MainActivityGroup. An object of
                                                    // another type throws ClassCastException, and the
                                                    // outer catch drops the rest of the handling.
                                                    if (application.getPreviousActivity() != null) {
                                                        updateMsgStatus();
                                                        ((ChatActivity) application.getPreviousActivity())
                                                                .notifyRefresh();
                                                    }
                                                    if (application.getMainActivity() != null) {

                                                        ((MainActivityGroup)application.getMainActivity()).postRefresh(true);
                                                    }

                                                    Logger.debug("tag 更新二级导航", chatterid + "");
                                                    updateMsgStatus();
                                                }

                                                lastIdentify = tempIdenfity;
                                                // How the notification is chosen: if the login
                                                // activity reports the app in the background, the
                                                // rate-limited chat notification; if it reports
                                                // foreground, existing notifications are cleared and
                                                // a full alert is posted at once; with no login
                                                // activity, the rate-limited one again.
                                                BaseActivity preActivity = (BaseActivity) application
                                                        .getLoginActivity();
                                                if (preActivity != null) {
                                                    boolean isba = preActivity
                                                            .isAppInBackground(getApplicationContext());
                                                    Logger.debug("tag", "==========程序是否在前台===========" + isba + "   " + chatterid);
                                                    if (isba) {
                                                        showChatNotification(chatterid, false);
                                                    } else {
                                                        // Clearing happens before the new notification is
                                                        // built, so the alert below is posted after any
                                                        // earlier ones are removed.
                                                        application.clearNotifications();
                                                        NotificationManager mNotificManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                                        Notification msg = new Notification();
                                                        application
                                                                .setNotificationManager(mNotificManager);
                                                        msg.flags |= Notification.FLAG_SHOW_LIGHTS;
                                                        msg.flags |= Notification.FLAG_AUTO_CANCEL;

                                                        msg.defaults = Notification.DEFAULT_ALL;
                                                        msg.icon = R.drawable.notifition_icon;
                                                        msg.when = System.currentTimeMillis();
                                                        Intent mIntent = new Intent(
                                                                application
                                                                        .getApplicationContext(),
                                                                ChatActivity.class);
                                                        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        mIntent.putExtra("uid", chatterid);
                                                        PrefsManager.open("other_uid").putString("other_uid", chatterid);
                                                        PendingIntent pendingIntent = PendingIntent
                                                                .getActivity(
                                                                        application
                                                                                .getApplicationContext(),
                                                                        0,
                                                                        mIntent,
                                                                        PendingIntent.FLAG_UPDATE_CURRENT);
                                                        // 填充通知栏
                                                        msg.setLatestEventInfo(
                                                                application
                                                                        .getApplicationContext(),
                                                                getText(R.string.push_notification_title),
                                                                getText(R.string.push_notification_content),
                                                                pendingIntent);
                                                        // Records this sender as the current chat partner,
                                                        // as showChatNotification does on its non-exit path.
                                                        currentChatUid = chatterid;

                                                        mNotificManager.notify(
                                                                ServerConfig.magicHeader, msg);
                                                    }
                                                } else {
                                                    showChatNotification(chatterid, false);
                                                }
                                                // Marks ConfigManager dirty only in this third
                                                // branch; the exit and getAge branches leave it as
                                                // it is.
                                                ConfigManager.getInstance().setDirty(true);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // Reports that a media message's id has changed. The broadcast list is
                            // [oldid, newid, "callback"], decoded with the single-argument
                            // URLDecoder.decode, which uses the platform default charset. A null
                            // first argument sends nothing.
                            socket.on("processmsg", new Emitter.Listener() {
                                @Override
                                public void call(Object... obj) {
                                    try {
                                        PrefsHelper.put(getApplicationContext(),"connecting",2);
                                        if (ServerConfig.defaultEnabled) {
                                            CacheFiles.getInstance().appendLog("图片语音回调", "server.txt");
                                        }
                                        if (obj[0] != null) {
                                            JSONObject idChange = new JSONObject(obj[0].toString());
                                            ArrayList<String> list = new ArrayList<String>();
                                            String oldid = URLDecoder.decode(idChange
                                                    .getString("oldid"));
                                            String newid = URLDecoder.decode(idChange
                                                    .getString("newid"));
                                            list.add(oldid);
                                            list.add(newid);
                                            list.add("callback");
                                            Intent it = new Intent();
                                            it.setAction("com.dallano.garmemex");
                                            it.setPackage(getPackageName());
                                            it.putStringArrayListExtra("key", list);
                                            sendBroadcast(it);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // Forwarded only while application.getAge() is non-empty; the
                            // broadcast list is [chatterid, "black"].
                            socket.on("black", new Emitter.Listener() {
                                @Override
                                public void call(Object... obj) {
                                    try {
                                        PrefsHelper.put(getApplicationContext(),"connecting",2);
                                        if (!TextUtils.isEmpty(application.getAge())) {
                                            JSONObject jsonObject = new JSONObject(obj[0].toString());
                                            String chatterid = URLDecoder.decode(jsonObject.getString("chatterid"));
                                            // 发送广播
                                            ArrayList<String> list = new ArrayList<String>();

                                            list.add(chatterid);
                                            list.add("black");
                                            Intent it = new Intent();
                                            it.setAction("com.dallano.garmemex");
                                            it.setPackage(getPackageName());
                                            it.putStringArrayListExtra("key", list);
                                            sendBroadcast(it);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            socket.on("delchatterback", new Emitter.Listener() {
                                @Override
                                public void call(Object... obj) {
                                    // This event's argument is the bare uid string, not JSON; it
                                    // is read before the try block.
                                    String uid = obj[0].toString();
                                    System.out.println("删除聊友推送 uid= " + uid);
                                    try {
                                        PrefsHelper.put(getApplicationContext(),"connecting",2);
                                        // Forwarded only when both the uid and
                                        // application.getAge() are non-empty, as the list [decoded
                                        // uid, "delchatterback"].
                                        if (!TextUtils.isEmpty(application.getAge()) && !TextUtils.isEmpty(uid)) {

                                            String chatterid = URLDecoder.decode(uid);
                                            // 发送广播
                                            ArrayList<String> list = new ArrayList<String>();

                                            list.add(chatterid);
                                            list.add("delchatterback");
                                            Intent it = new Intent();
                                            it.setAction("com.dallano.garmemex");
                                            it.setPackage(getPackageName());
                                            it.putStringArrayListExtra("key", list);
                                            sendBroadcast(it);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });


                            socket.on("caution", new Emitter.Listener() {
                                @Override
                                public void call(Object... obj) {
                                    // A null first argument returns before anything else,
                                    // including the connecting key write the other handlers make
                                    // first.
                                    if (obj[0] == null)
                                        return;
                                    try {
                                        PrefsHelper.put(getApplicationContext(),"connecting",2);
                                        BaseActivity preActivity = (BaseActivity) application.getLoginActivity();
                                        JSONObject jsonObject = new JSONObject(obj[0].toString());
                                        // getInt also accepts a numeric string, so "2" works like
                                        // 2. Only 1, 2, 3, 40, 41, 42 and 999 trigger anything;
                                        // any other type does nothing beyond the key write.
                                        int type = jsonObject.getInt("type");
                                        if (1 == type) {
                                            if (preActivity != null) {
                                                preActivity.postMessage("1");
                                            }
                                        } else if (2 == type) {
                                            // Forced logout runs in this order. First leave is
                                            // emitted while the application still has the uid.
                                            // Timers and notifications are reset only when a
                                            // manager is held. Then login=false is stored. Then
                                            // either the whole app is finished or the activity
                                            // gets "2". The heartbeat stops last.
                                            sendLeaveEvent();
                                            if (application.getNotificationManager() != null && preActivity != null) {
                                                preActivity.resetTimerAndNotification();
                                            }
                                            // 强制下线
                                            Map<String, String> stringMap = new HashMap<String, String>();
                                            // stringMap stays empty, so the only stored change is
                                            // the boolean login=false in userinformation.
                                            Map<String, Boolean> booleanMap = new HashMap<String, Boolean>();
                                            booleanMap.put("login", false);
                                            application.setLoggedIn(false);
                                            PreferenceStore.getInstance().putValues(stringMap, "userinformation", getApplicationContext(), booleanMap);
                                            // With no login activity held, no screen is closed and
                                            // no message is posted, but the heartbeat is still
                                            // stopped below.
                                            if (preActivity != null)
                                                if (preActivity.isAppInBackground(getApplicationContext())) {
                                                    BaseActivity.finishTertiaryActivities();
                                                    BaseActivity.finishSecondaryActivities();
                                                    BaseActivity.finishMainActivities();
                                                    BaseActivity.exitApp(true);
                                                } else {
                                                    preActivity.postMessage("2");
                                                }
                                            stopHeartbeat();

                                        } else if (40 == type) {
                                            // Types 40 and 41 differ only in sex, "0" versus "1".
                                            // Both store issincere "1" in preferences and in the
                                            // application and set the same two SettingsFlags.
                                            Map<String, String> stringMap = new HashMap<String, String>();
                                            stringMap.put("sex", "0");
                                            stringMap.put("issincere", "1");
                                            Map<String, Boolean> booleanMap = new HashMap<String, Boolean>();
                                            PreferenceStore.getInstance().putValues(stringMap,
                                                    "userinformation",
                                                    getApplicationContext(),
                                                    booleanMap);
                                            application.setSex("0");
                                            application.setSincerity("1");

                                            SettingsFlags.getInstance().setAutoPlay(true);
                                            SettingsFlags.getInstance().setShowAvatar(true);

                                        } else if (41 == type) {
                                            Map<String, String> stringMap = new HashMap<String, String>();
                                            stringMap.put("sex", "1");
                                            stringMap.put("issincere", "1");
                                            Map<String, Boolean> booleanMap = new HashMap<String, Boolean>();
                                            PreferenceStore.getInstance().putValues(stringMap,
                                                    "userinformation",
                                                    getApplicationContext(),
                                                    booleanMap);
                                            application.setSex("1");
                                            application.setSincerity("1");
                                            SettingsFlags.getInstance().setAutoPlay(true);
                                            SettingsFlags.getInstance().setShowAvatar(true);
                                        } else if (42 == type) {

                                            // Type 42 changes only issincere. Unlike 40 and 41, it
                                            // sets no SettingsFlags reload flags.
                                            Map<String, String> stringMap = new HashMap<String, String>();
                                            stringMap.put("issincere", "0");
                                            Map<String, Boolean> booleanMap = new HashMap<String, Boolean>();
                                            PreferenceStore.getInstance().putValues(stringMap,
                                                    "userinformation",
                                                    getApplicationContext(),
                                                    booleanMap);
                                            application.setSincerity("0");
                                        } else if (3 == type) {
                                            //屏蔽形象照
                                            Map<String, String> stringMap = new HashMap<String, String>();
                                            // Type 3 stores face_flag "0" in preferences and the
                                            // application, then posts "3" to the login activity if
                                            // one is held.
                                            stringMap.put("face_flag", "0");
                                            Map<String, Boolean> booleanMap = new HashMap<String, Boolean>();
                                            PreferenceStore.getInstance().putValues(stringMap,
                                                    "userinformation",
                                                    getApplicationContext(),
                                                    booleanMap);
                                            application.setFaceFlag("0");
                                            if (preActivity != null)
                                                preActivity.postMessage("3");
                                            Logger.debug("TAG", PushServer.class.getName() + "  ：  形象照被屏蔽。。。。");
                                        } else if (999 == type) {

                                            // Type 999 changes no state; it only posts "999" to
                                            // the login activity if one is held.
                                            if (preActivity != null)
                                                preActivity.postMessage("999");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            socket.on("pushmsg", new Emitter.Listener() {
                                @Override
                                public void call(Object... obj) {
                                    PrefsHelper.put(getApplicationContext(),"connecting",2);
                                    try {
                                        if (obj != null) {
                                            // newChatFriend moves from "0" to "2" and from "1" to
                                            // "3". updateMsgStatus moves "0" to "1" and "2" to
                                            // "3", so the value reaches "3" once both kinds of
                                            // event have arrived, in either order.
                                            if ("0".equals(application.getNewChatFriend())) {
                                                application.setNewChatFriend("2");
                                            } else if ("1".equals(application
                                                    .getNewChatFriend())) {
                                                application.setNewChatFriend("3");
                                            }
                                            // Posts a CountLabel(0, null) to EventBus subscribers,
                                            // then refreshes the main and login screens that the
                                            // application holds.
                                            EventBus.getDefault().post(new CountLabel(0, null));
                                            if (application.getMainActivity() != null){
                                                ((MainActivityGroup)application.getMainActivity()).postRefresh(true);
                                            }
                                            if (application.getLoginActivity() != null) {
                                                ((BaseActivity) application
                                                        .getLoginActivity()).scheduleRefresh();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            socket.on("pushall", new Emitter.Listener() {
                                @Override
                                public void call(Object... obj) {
                                    PrefsHelper.put(getApplicationContext(),"connecting",2);
                                    try {
                                        // The pushallback receipt is sent before the payload is
                                        // parsed, so an unreadable payload is still acknowledged.
                                        // It carries the user's uid when logged in and "0"
                                        // otherwise.
                                        JSONObject jsonObject = new JSONObject();
                                        if (application != null && application.isLoggedIn()) {
                                            jsonObject.put("uid", application.getUid());
                                        } else {
                                            jsonObject.put("uid", "0");
                                        }
                                        socket.emit("pushallback", jsonObject);
                                    } catch (Exception e) {
                                        try {
                                            e.printStackTrace();
                                        } catch (Exception e1) {
                                        }
                                    }
                                    // Each parse of content uses the single-argument
                                    // URLDecoder.decode, with the platform default charset.
                                    if (obj != null) {
                                        try {
                                        	if (ServerConfig.defaultEnabled) {
    											CacheFiles.getInstance().appendLog("pullall", "server.txt");
    										}
                                            System.out.println("arg0" + obj[0].toString());
                                            JSONObject push = new JSONObject(obj[0].toString());
                                            System.out.println("===" + URLDecoder.decode(push.getString("content")));
                                            boolean isExist = getSharedPreferences("userinformation", Context.MODE_MULTI_PROCESS).getBoolean("exit", false);
                                            // Counts one push_member event per broadcast push that
                                            // parses as JSON with a content field, before the
                                            // notification is built.
                                            StatService.onEvent(application, "push_member", "eventLabel", 1);
                                            if (isExist) {
                                                showPushNotification(URLDecoder.decode(push.getString("content")), true);
                                            } else {
                                                showPushNotification(URLDecoder.decode(push.getString("content")), false);
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }
                            });
						// 开始连接
						socket.connect();
                        }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).start();
    }

    // 注销socket事件监听
    private void removeSocketListeners(Socket s) {
        // After the final off(), no handler registered in connectSocket remains on s; the socket
        // is disconnected but, unlike closeSocket, not closed.
        s.off("pushm");
        s.off("processmsg");
        s.off("black");
        s.off("caution");
        s.off("pushmsg");
        s.off("connect");
        s.disconnect();
        s.off();
    }

    // 关闭socket
    private void closeSocket(Socket s) {
        // Does nothing for null. Besides closing s, it stops the heartbeat and clears both the
        // static socket and the application's socket, whatever s was, so callers pass the current
        // socket.
        if (s != null) {
            try {
                s.off();
                s.disconnect();
                s.close();
                stopHeartbeat();
                socket = null;
                application.setSocket(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static entry point, so other code can stop the heartbeat without a service instance; on an
     * exception it calls stopHeartbeat a second time.
     */
    public static void cancelHeartbeat() {
        try {
            stopHeartbeat();
        } catch (Exception e) {
            stopHeartbeat();
            e.printStackTrace();
        }
    }

    /**
     * 发送离开事件
     */
    public void sendLeaveEvent() {
        // socketuid is cleared before the emit, so the stored flag reads as untagged even if the
        // emit throws. When the application holds no socket, the exception is only printed. The
        // acknowledgement goes to a LogCallback built with this service.
        try {
            PrefsManager.open("userinformation").putBoolean("socketuid", false);
            application.getSocket().emit("leave", new String(
                    application.getUid()), new LogCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any running heartbeat, since the old timer is stopped first. While the network is
     * connected, HandshakeTask runs 150000 ms (2.5 min) after scheduling and then every 300000 ms
     * (5 min). Offline, nothing is scheduled and the earlier heartbeat stays stopped.
     */
    public synchronized void startHeartbeat(final Context context) {
        try {
            stopHeartbeat();
            if (RegionHelper.isNetworkConnected(getApplicationContext())) {
                heartbeatTimer = new Timer();
                heartbeatTask = new HandshakeTask(this, context);
                heartbeatTimer.schedule(heartbeatTask, 150000, 300000);
            }
        } catch (Exception e) {
            stopHeartbeat();
            e.printStackTrace();
        }

    }

    /**
     * Cancelling the timer discards its scheduled runs and ends its thread; with neither task nor
     * timer present this does nothing, so it can be called repeatedly.
     */
    private static void stopHeartbeat() {
        if (heartbeatTask != null) {
            heartbeatTask.cancel();
            heartbeatTask = null;
        }
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
    }

    /**
     * Posts a broadcast push under ServerConfig.magicTrailer, not the ServerConfig.magicHeader id
     * that chat notifications use. A push and a chat notification can therefore show together,
     * while a newer push replaces the older one.
     */
    private void showPushNotification(String content, boolean exit) {
        try {
            NotificationManager mNotificManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification msg = new Notification();
            msg.flags |= Notification.FLAG_SHOW_LIGHTS;
            msg.flags |= Notification.FLAG_AUTO_CANCEL;

            msg.defaults = Notification.DEFAULT_ALL;
            msg.icon = R.drawable.notifition_icon;
            msg.when = System.currentTimeMillis();
            Intent mIntent = null;
            // pull_member is stored as true before the notification is built, so it is set even if
            // posting later fails.
            PrefsManager.open("userinformation").putBoolean("pull_member", true);
            // exit true opens SplashActivity with no extras. Otherwise PushActivity opens with
            // extra push="push" on a new or cleared task.
            if (exit) {
                mIntent = new Intent(
                        application
                                .getApplicationContext(),
                        SplashActivity.class);
            } else {
                mIntent = new Intent(
                        application
                                .getApplicationContext(),
                        PushActivity.class);
                mIntent.putExtra("push", "push");
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.author_notification_view);
            contentView.setTextViewText(R.id.custom_notification_content, content);
            msg.contentView = contentView;
            // A random request code from UUID.randomUUID().hashCode() makes each push's
            // PendingIntent distinct from earlier ones, so FLAG_UPDATE_CURRENT does not rewrite
            // the intent of an older push.
            PendingIntent pendingIntent = PendingIntent
                    .getActivity(
                            application
                                    .getApplicationContext(),
                            UUID.randomUUID().hashCode(),
                            mIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

            // 填充通知栏
            msg.setLatestEventInfo(
                    application
                            .getApplicationContext(),
                    getText(R.string.app_name),
                    content,
                    pendingIntent);
            msg.when = System.currentTimeMillis();
            msg.icon = R.drawable.notifition_icon;
            mNotificManager.notify(
                    ServerConfig.magicTrailer, msg);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With exit true the tap opens SplashActivity with no uid extra, and currentChatUid and
     * other_uid are left unchanged.
     */
    private void showChatNotification(String chatterid, boolean exit) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("HH");
            Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
            String hour = formatter.format(curDate);
            // Hour of day in 24-hour form: 23:15 gives 23 and 07:59 gives 7, both quiet; 08:00
            // gives 8 and 22:59 gives 22, neither quiet.
            Integer notifitime = Integer.valueOf(hour);
            //判断当前时间是否在 23点到早上八点之间
            boolean isRes = (notifitime >= 23 || notifitime < 8);
            NotificationManager mNotificManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // A fresh Notification has no defaults set, so it is silent unless a branch below sets
            // DEFAULT_ALL.
            Notification msg = new Notification();
            msg.flags |= Notification.FLAG_AUTO_CANCEL;
            msg.when = System.currentTimeMillis();
            msg.icon = R.drawable.notifition_icon;
            Intent mIntent = null;
            if (exit) {
                mIntent = new Intent(application
                        .getApplicationContext(),
                        SplashActivity.class);
            } else {
                mIntent = new Intent(application
                        .getApplicationContext(),
                        ChatActivity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.putExtra("uid", chatterid);
                PrefsManager.open("other_uid").putString("other_uid", chatterid);
                currentChatUid = chatterid;
            }

            // Request code 0 with FLAG_UPDATE_CURRENT means the latest call's intent and extras
            // replace those of any earlier chat PendingIntent.
            PendingIntent pendingIntent = PendingIntent
                    .getActivity(
                            application
                                    .getApplicationContext(),
                            0,
                            mIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
            // 填充通知栏
            msg.setLatestEventInfo(
                    application
                            .getApplicationContext(),
                    getText(R.string.push_notification_title),
                    getText(R.string.push_notification_content),
                    pendingIntent);

            // In quiet hours the notification is posted with no defaults or lights, so it makes no
            // sound. userinformation_push exit is set, and the other_uid timing keys are left
            // unchanged.
            if (isRes) {
                Logger.debug("tag", "===============免打扰============");
                msg.when = System.currentTimeMillis();
                msg.icon = R.drawable.notifition_icon;
                mNotificManager.notify(
                        ServerConfig.magicHeader, msg);
                PrefsManager.open("userinformation_push").putBoolean("exit", true);
            } else {

                // Outside quiet hours, existnotification in other_uid decides. When false, this
                // counts as the first alert: uid, time and flag are stored and the alert sounds.
                // This class only ever stores true there.
                if (!PrefsManager.open("other_uid").getBoolean("existnotification", false)) {
                    PrefsManager.open("other_uid").putString("uid", chatterid);
                    PrefsManager.open("other_uid").putLong("currentTimer", System.currentTimeMillis());
                    PrefsManager.open("other_uid").putBoolean("existnotification", true);
                    Logger.debug("tag", "===============通知栏没有新消息============");
                    msg.defaults = Notification.DEFAULT_ALL;
                    msg.flags |= Notification.FLAG_SHOW_LIGHTS;
                    msg.icon = R.drawable.notifition_icon;
                    msg.when = System.currentTimeMillis();
                    PrefsManager.open("other_uid").putString("uid", chatterid);
                    PrefsManager.open("other_uid").putLong("currentTimer", System.currentTimeMillis());
                    PrefsManager.open("other_uid").putBoolean("existnotification", true);
                    mNotificManager.notify(
                            ServerConfig.magicHeader, msg);
                } else {
                    long currentTimer = PrefsManager
                            .open("other_uid").getLong(
                                    "currentTimer", 0L);

                    // A stored time of 0 while the flag is set is handled like a first alert: it
                    // sounds and stores the current time.
                    if (currentTimer == 0l) {
                        msg.defaults = Notification.DEFAULT_ALL;
                        msg.flags |= Notification.FLAG_SHOW_LIGHTS;
                        msg.when = System.currentTimeMillis();
                        msg.icon = R.drawable.notifition_icon;
                        PrefsManager.open("other_uid").putString("uid", chatterid);
                        PrefsManager.open("other_uid").putLong("currentTimer", System.currentTimeMillis());
                        PrefsManager.open("other_uid").putBoolean("existnotification", true);
                        mNotificManager.notify(
                                ServerConfig.magicHeader, msg);
                    } else {
                        // Minutes since the last sounding alert are truncated. 61 minutes 30 s
                        // gives 61, which is over 60, so the alert sounds and the time resets.
                        // Exactly 60 minutes gives 60 and stays silent. Silent posts leave
                        // currentTimer unchanged, so the hour always counts from the last sounding
                        // alert.
                        long mdifferenceTime = System.currentTimeMillis() - currentTimer;
                        // 距上次提醒超过60分钟时再次响铃提醒
                        boolean timerflag = (int) (mdifferenceTime / 1000 / 60) > 60;
                        if (timerflag) {
                            Logger.debug("tag", "===============本条消息大于五分钟============");
                            msg.defaults = Notification.DEFAULT_ALL;
                            msg.flags |= Notification.FLAG_SHOW_LIGHTS;
                            msg.when = System.currentTimeMillis();
                            msg.icon = R.drawable.notifition_icon;
                            PrefsManager.open("other_uid").putString("uid", chatterid);
                            PrefsManager.open("other_uid").putLong("currentTimer", System.currentTimeMillis());
                            PrefsManager.open("other_uid").putBoolean("existnotification", true);
                            mNotificManager.notify(
                                    ServerConfig.magicHeader, msg);
                        } else {
                            // Re-posting under the same id silently replaces the showing chat
                            // notification's time and tap intent without sound or lights.
                            msg.when = System.currentTimeMillis();
                            msg.icon = R.drawable.notifition_icon;
                            Logger.debug("tag", "===============本条消息小于五分钟============");
                            mNotificManager.notify(
                                    ServerConfig.magicHeader, msg);
                        }
                    }

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes newChatFriend as follows: "0", the string "null" or null become "1", and "2" becomes
     * "3". "1", "3" and any other value are kept, so every call after the first leaves it
     * unchanged.
     */
    public void updateMsgStatus() {
        if ("0".equals(application.getNewChatFriend())
                || "null".equals(application.getNewChatFriend())
                || application.getNewChatFriend() == null) {
            application.setNewChatFriend("1");
        } else if ("2".equals(application
                .getNewChatFriend())) {
            application.setNewChatFriend("3");
        }
    }

    /**
     * Only delegates to the inherited implementation.
     */
    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
    }

    /**
     * EventBus subscriber for FlagPriority, registered by name in connectSocket. A socket that is
     * not connected is closed. Even a connected socket is replaced, because connectSocket closes
     * the current socket before making a new one, unless the connecting key already reads 1.
     */
    public synchronized void serviceBeanConnection(FlagPriority event){
        try {
            // socket未连接时丢弃旧实例
            if(socket != null && !socketConnected){
                // closeSocket already clears the static field, so the field is null from here on.
                closeSocket(socket);
                socket = null;
            }

        }catch (Exception e){
            e.printStackTrace();
        } finally {
            // Unsubscribed before connectSocket, which subscribes this method again, so the
            // subscription is renewed for the next FlagPriority event.
            EventBus.getDefault().unregister(this, FlagPriority.class);
            // "connecting" in PrefsHelper is 1 only between this point and the next socket event,
            // because every handler writes 2. Setting 1 before connectSocket stops a second
            // FlagPriority from starting another connection while this one is pending.
            if (((Integer) PrefsHelper.get(getApplicationContext(), "connecting", Integer.class)).intValue() != 1) {
                PrefsHelper.put(getApplicationContext(), "connecting", 1);
                connectSocket();
            }
        }
    }
}
