/*
 * Processes an incoming chat-message push. A logged-out user triggers a "leave" emit instead, and
 * while the application reports the screen on the message is ignored. Otherwise the JSON fields
 * are decoded, acknowledged with "pushmback", and routed down one of three paths: the "exit"
 * preference set, the chatter id equal to the application's getAge() value, or any other chatter.
 * The paths compare the key msgId + uid with the static PushServer.unusedTag to skip part of the
 * work for a message already seen. Each path ends in an in-package broadcast plus
 * handleChatMessage, or in a status-bar notification that opens ChatActivity.
 */
package com.dallano.garmemex.server;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;

import com.garmemex.BaseActivity;
import com.garmemex.MainActivityGroup;
import com.garmemex.R;
import com.dallano.garmemex.chat.ChatActivity;
import com.dallano.garmemex.bean.SettingsFlags;
import com.dallano.garmemex.logs.DeviceIdStore;
import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.onlinemember.OtherPersonPhoto;
import com.dallano.garmemex.onlinemember.OtherPersonPhotoNew;
import com.dallano.garmemex.preferences.NamedPrefs;
import com.dallano.garmemex.preferences.PrefsHelper;
import com.dallano.garmemex.util.ApiConstants;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONObject;

class NewMessageHandler implements com.github.nkzawa.emitter.Emitter.Listener {
    final ConnectTask owner;

    NewMessageHandler(ConnectTask task) {
        this.owner = task;
    }

    public void call(Object... args) {
        try {
            PrefsHelper.put(this.owner.server.getApplicationContext(), "connecting", Integer.valueOf(2));
            if (ApiConstants.debugMode) {
                DeviceIdStore.getInstance().appendLogAsync("接受到新消息", "server.txt");
            }

            // A logged-out session does no message work. The uid is sent with "leave" and the
            // method returns before parsing, so no "pushmback" acknowledgement goes out.
            if (!this.owner.server.application.isLoggedIn()) {
                try {
                    // The emit has its own try, so a socket failure still reaches the return
                    // below.
                    PushServer.socket.emit("leave", new String(this.owner.server.application.getUid()), new LeaveResponseCallback(this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            // Messages are handled only while isScreenOn() reports false. With the screen on, the
            // method returns without acknowledging or broadcasting.
            if (this.owner.server.application.isScreenOn() && this.owner.server.application.isLoggedIn()){
                return;
            }

            // Every listed key must be present, or getString throws and the outer catch abandons
            // the message. All fields except "newid" are URL-decoded as UTF-8.
            JSONObject json = new JSONObject(args[0].toString());
            String newId = json.getString("newid");
            String msgId = URLDecoder.decode(json.getString("id"), "utf-8");
            String content = URLDecoder.decode(json.getString("content"), "utf-8");
            String uid = URLDecoder.decode(json.getString("uid"), "utf-8");
            String chatterId = URLDecoder.decode(json.getString("chatterid"), "utf-8");
            String nickname = URLDecoder.decode(json.getString("nickname"), "utf-8");
            String isLetter = URLDecoder.decode(json.getString("isletter"), "utf-8");
            String chatter = URLDecoder.decode(json.getString("chatter"), "utf-8");
            String channel = URLDecoder.decode(json.getString("channel"), "utf-8");

            // Wrapped separately so that a failed acknowledgement still lets the message be
            // dispatched below.
            try {
                JSONObject ack = new JSONObject();
                ack.put("id", msgId);
                ack.put("uid", uid);
                PushServer.socket.emit("pushmback", ack);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Nine entries in this fixed order, ending with "nocallback", which sets this
            // broadcast apart from IdChangeHandler's "callback" list on the same action.
            ArrayList values = new ArrayList();
            values.add(msgId);
            values.add(content);
            values.add(uid);
            values.add(chatterId);
            values.add(nickname);
            values.add(isLetter);
            values.add(chatter);
            values.add(channel);
            values.add("nocallback");
            // Duplicate key built by plain concatenation: msgId "15" and uid "7" give "157". It is
            // compared with PushServer.unusedTag, the key stored by the last path that recorded
            // one.
            String messageKey = msgId + uid;
            SharedPreferences prefs = this.owner.server.getSharedPreferences("userinformation", 32768);
            boolean exited = prefs.getBoolean("exit", false);
            // Exit path: sets "exit" in the "userinformation_push" store, records the key, and
            // calls handleChatMessage with true. This path has no duplicate check.
            if (exited) {
                Logger.info("tag", "=================推送消息 用户推出程序==================");
                NamedPrefs.getInstance("userinformation_push").putBoolean("exit", true);
                PushServer.unusedTag = messageKey;
                this.owner.server.handleChatMessage(chatterId, true);
            } else {
                // An empty chatter id never takes this branch and falls through to the general
                // path below.
                if (!"".equals(chatterId) && chatterId.equals(this.owner.server.application.getAge())) {
                    BaseActivity activity;
                    NotificationManager manager;
                    Notification notification;
                    // A key equal to unusedTag skips this whole branch, so a repeated push for the
                    // same message does nothing here.
                    if (!messageKey.equals(PushServer.unusedTag)) {
                        activity = (BaseActivity) this.owner.server.application.getCurrentActivity();
                        boolean inForeground;
                        // No current activity counts as background.
                        if (activity == null) {
                            inForeground = false;
                        } else {
                            inForeground = activity.isAppOnForeground(this.owner.server.getApplicationContext());
                        }

                        // Foreground: broadcast the fields, then let the server handle the chat
                        // and refresh the unread count. unusedTag is not updated on this path.
                        if (inForeground) {
                            Intent pendingIntent = new Intent();
                            pendingIntent.setAction("com.dallano.garmemex");
                            pendingIntent.setPackage(this.owner.server.getPackageName());
                            pendingIntent.putStringArrayListExtra("key", values);
                            this.owner.server.sendBroadcast(pendingIntent);
                            this.owner.server.handleChatMessage(chatterId, false);
                            this.owner.server.refreshUnreadCount();
                        } else {
                            Logger.info("wzzn", "=============显示当前消息===========");
                            manager = (NotificationManager) this.owner.server.getSystemService("notification");
                            notification = new Notification();
                            notification.icon = R.drawable.notifition_icon;
                            // Defaults 2 is DEFAULT_VIBRATE, so this first notification only
                            // vibrates. When isNewMessage() holds, the chat notification later
                            // posted under the same ApiConstants.magicSeed id replaces it.
                            notification.defaults = 2;
                            manager.notify(ApiConstants.magicSeed, notification);
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.dallano.garmemex");
                            broadcast.setPackage(this.owner.server.getPackageName());
                            broadcast.putStringArrayListExtra("key", values);
                            this.owner.server.sendBroadcast(broadcast);
                            JSONObject readMsg = new JSONObject();
                            // A read receipt is sent only when isNewMessage() is false. isletter
                            // "6" or "7" sends returnid "1"; anything else sends "0" (for example,
                            // "2" gives "0").
                            if (!this.owner.server.application.isNewMessage()) {
                                if ("6".equals(isLetter) || "7".equals(isLetter)) {
                                    readMsg.put("returnid", "1");
                                } else {
                                    readMsg.put("returnid", "0");
                                }

                                readMsg.put("id", msgId);
                                readMsg.put("uid", uid);
                                readMsg.put("chatterid", chatterId);
                                PushServer.currentChatUid = chatterId;
                                // Emitted on the application's socket rather than
                                // PushServer.socket, after currentChatUid is set to this chatter.
                                this.owner.server.application.getSocket().emit("readmsg", readMsg);
                            }

                            // Recorded after the broadcast and receipt, so a repeat of this
                            // message skips the branch next time.
                            PushServer.unusedTag = messageKey;
                            if (this.owner.server.application.isNewMessage()) {
                                if (this.owner.server.application.getPreviousActivity() != null && !chatterId.equals(this.owner.server.application.getAge())) {
                                    this.owner.server.refreshUnreadCount();
                                    ((ChatActivity) this.owner.server.application.getPreviousActivity()).requestRefresh();
                                }

                                if (this.owner.server.application.getCurrentActivity() != null) {
                                    this.owner.server.refreshUnreadCount();
                                    ((BaseActivity) this.owner.server.application.getCurrentActivity()).scheduleRefresh();
                                }

                                Intent chatIntent = new Intent(this.owner.server.application.getApplicationContext(), ChatActivity.class);
                                chatIntent.putExtra("uid", chatterId);
                                NamedPrefs.getInstance("other_uid").putString("other_uid", chatterId);
                                Logger.info("tag", "chatterid:" + chatterId);
                                // 134217728 is PendingIntent.FLAG_UPDATE_CURRENT, so an existing
                                // pending intent with request code 0 takes this chatter's extras.
                                PendingIntent contentIntent = PendingIntent.getActivity(this.owner.server.application.getApplicationContext(), 0, chatIntent, 134217728);
                                Notification chatNotification = new Notification();
                                // Flags 1 and 16 are FLAG_SHOW_LIGHTS and FLAG_AUTO_CANCEL;
                                // defaults -1 is DEFAULT_ALL.
                                chatNotification.flags |= 1;
                                chatNotification.flags |= 16;
                                chatNotification.defaults = -1;
                                chatNotification.icon = R.drawable.notifition_icon;
                                chatNotification.when = System.currentTimeMillis();
                                chatNotification.setLatestEventInfo(this.owner.server.application.getApplicationContext(), this.owner.server.getText(R.string.push_notification_title), this.owner.server.getText(R.string.push_notification_content), contentIntent);
                                manager.notify(ApiConstants.magicSeed, chatNotification);
                                this.owner.server.refreshUnreadCount();
                                // The manager is stored on the application; PushTypeHandler checks
                                // getNotificationManager() before resetting the activity's timer
                                // and notification.
                                this.owner.server.application.setNotificationManager(manager);
                            }
                        }
                    }
                } else {
                    // General path: the screen refreshes run only for a new key. The key is still
                    // recorded, and the notification or handleChatMessage step below runs, even
                    // for a repeated one.
                    if (!messageKey.equals(PushServer.unusedTag)) {
                        if (this.owner.server.application.getCurrentActivity() != null) {
                            this.owner.server.refreshUnreadCount();
                            ((BaseActivity) this.owner.server.application.getCurrentActivity()).scheduleRefresh();
                        }

                        if (this.owner.server.application.getCurrentActivity() != null) {
                            // Both photo screen types get markChatEnabled with the chatter id; an
                            // activity of any other type is left alone.
                            if (this.owner.server.application.getCurrentActivity() instanceof OtherPersonPhoto) {
                                ((OtherPersonPhoto) this.owner.server.application.getCurrentActivity()).markChatEnabled(chatterId);
                            }

                            if (this.owner.server.application.getCurrentActivity() instanceof OtherPersonPhotoNew) {
                                ((OtherPersonPhotoNew) this.owner.server.application.getCurrentActivity()).markChatEnabled(chatterId);
                            }
                        }

                        if (this.owner.server.application.getPreviousActivity() != null) {
                            this.owner.server.refreshUnreadCount();
                            ((ChatActivity) this.owner.server.application.getPreviousActivity()).requestRefresh();
                        }

                        if (this.owner.server.application.getMainActivity() != null) {
                            ((MainActivityGroup) this.owner.server.application.getMainActivity()).postRefresh(true);
                        }

                        Logger.info("tag 更新二级导航", "" + chatterId);
                        this.owner.server.refreshUnreadCount();
                    }

                    PushServer.unusedTag = messageKey;
                    // Unlike the getAge() path, a null current activity here goes straight to
                    // handleChatMessage instead of counting as background.
                    BaseActivity currentActivity = (BaseActivity) this.owner.server.application.getCurrentActivity();
                    if (currentActivity != null) {
                        boolean foreground = currentActivity.isAppOnForeground(this.owner.server.getApplicationContext());
                        Logger.info("tag", "==========程序是否在前台===========" + foreground + "   " + chatterId);
                        if (foreground) {
                            this.owner.server.handleChatMessage(chatterId, false);
                        } else {
                            // Earlier notifications are cleared first, then a single chat
                            // notification is posted under the magicSeed id.
                            this.owner.server.application.clearNotifications();
                            NotificationManager notificationManager = (NotificationManager) this.owner.server.getSystemService("notification");
                            Notification messageNotification = new Notification();
                            this.owner.server.application.setNotificationManager(notificationManager);
                            messageNotification.flags |= 1;
                            messageNotification.flags |= 16;
                            messageNotification.defaults = -1;
                            messageNotification.icon = R.drawable.notifition_icon;
                            messageNotification.when = System.currentTimeMillis();
                            Intent intent = new Intent(this.owner.server.application.getApplicationContext(), ChatActivity.class);
                            // 335544320 is FLAG_ACTIVITY_NEW_TASK combined with
                            // FLAG_ACTIVITY_CLEAR_TOP.
                            intent.setFlags(335544320);
                            intent.putExtra("uid", chatterId);
                            NamedPrefs.getInstance("other_uid").putString("other_uid", chatterId);
                            PendingIntent pending = PendingIntent.getActivity(this.owner.server.application.getApplicationContext(), 0, intent, 134217728);
                            messageNotification.setLatestEventInfo(this.owner.server.application.getApplicationContext(), this.owner.server.getText(R.string.push_notification_title), this.owner.server.getText(R.string.push_notification_content), pending);
                            PushServer.currentChatUid = chatterId;
                            notificationManager.notify(ApiConstants.magicSeed, messageNotification);
                        }
                    } else {
                        this.owner.server.handleChatMessage(chatterId, false);
                    }

                    // Set at the end of the general path whichever branch ran above; the exit and
                    // getAge() paths leave SettingsFlags alone.
                    SettingsFlags.getInstance().setNotifyOn(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
