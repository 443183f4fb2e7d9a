/*
 * Starts a chat request to another user and reports the server's answer. startChat checks login,
 * gender, self and the face flag, then asks checkChatStatus, a one-record throttle kept in
 * preferences. If allowed, it either emits a signed "message" over the application's socket or
 * sends an HTTP say-hello request. Both paths end in handleResponse: the socket ack is posted
 * through handler, and the HTTP reply arrives via notifySuccess. handleResponse clears the
 * throttle record, maps the integer isfalse to a toast or screen, and on success saves the target
 * as already sent, always using the static appContext last set by startChat or openAuthorPage.
 */
package com.dallano.garmemex.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dallano.garmemex.R;
import com.garmemex.BaseActivity;
import com.garmemex.MyApplication;
import com.dallano.garmemex.crypto.CryptoUtil;
import com.dallano.garmemex.issincere.MyAuthorPageActivity;
import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ResponseCallback;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.receiver.ActivityLauncher;
import com.dallano.garmemex.server.PushServer;
import com.dallano.garmemex.speex.encode.GetEncryptionKey;
import com.garmemex.LoginActivity;
import com.garmemex.RegisterThird;
import com.dallano.garmemex.myzone.RestrickActivity;
import com.dallano.garmemex.userdefind.view.CenterToast;
import com.dallano.garmemex.util.PrefsManager;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChatRequestHelper implements ResponseCallback {

    /**
     * Shared by all calls; handleResponse shows toasts and starts activities with whichever
     * context was set last, so a reply arriving after another startChat uses the newer context.
     */
    public static Context appContext;
    private static MyApplication application;
    static ChatRequestHelper instance;


    /**
     * Created on first call and reused afterwards, so the Handler field is built on the thread
     * that first calls this, and socket acks are delivered to that thread.
     */
    public static ChatRequestHelper getInstance() {
        if (instance == null) {
            instance = new ChatRequestHelper();
        }
        return instance;
    }

    /**
     * Goes to RegisterThird unless the face flag is "1"; otherwise opens MyAuthorPageActivity with
     * the distance argument passed as the "uid" extra. Also replaces the shared appContext.
     */
    public static void openAuthorPage(final Context context, final String distance, String gender, final MyApplication application) {
        ChatRequestHelper.appContext = context;
        if (!application.getFaceFlag().equals("1")) {
            Intent intent = new Intent(context, RegisterThird.class);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, MyAuthorPageActivity.class);
            intent.putExtra("uid", distance);
            context.startActivity(intent);
        }
    }

    /**
     * 发送聊天消息
     *
     * @param uid
     * @param application
     */
    private void sendChatMessage(final String uid, MyApplication application, String type) {
        try {
            // Only these four fields feed the signature; nickname, chatter and content travel
            // unsigned in the JSON.
            Map<String, String> maps = new HashMap<String, String>();
            maps.put("uid", uid);
            maps.put("chatterid", application.getUid());
            maps.put("channel", ServerConfig.platformId + "0");
            maps.put("isletter", "30");

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", uid);
            // URLEncoder turns spaces into '+', so they are rewritten as %20; the value encoded
            // here is the third argument, which startChat fills with its distance argument.
            jsonObject.put("nickname", URLEncoder.encode(type).replace("+", "%20"));
            jsonObject.put("chatter", URLEncoder.encode(application.getNickname()).replace("+", "%20"));
            jsonObject.put("chatterid", application.getUid());
            jsonObject.put("content", "1");
            jsonObject.put("channel", ServerConfig.platformId + "0");
            jsonObject.put("isletter", "30");
            // Parameters are sorted before signing with key 1 from GetEncryptionKey, so map
            // insertion order does not matter.
            jsonObject.put("sign", CryptoUtil.signParams(GetEncryptionKey.getCustomKey(1), CryptoUtil.sortParams(maps)));

            application.getSocket().emit("message", jsonObject, new com.github.nkzawa.socketio.client.Ack() {
                @Override
                public void call(Object... arg0) {
                    Logger.debug("tag", "argo = " + arg0[0].toString());
                    String reply = arg0[0].toString();
                    // A bare "1" means success and becomes isfalse 0; any other reply is expected
                    // as text with the code after the first '|', e.g. "0|9" gives 9. Without that
                    // part, or with a non-number there, parsing throws, the catch prints it and no
                    // message is posted, so nothing is shown.
                    if ("1".equals(reply)) {
                        try {
                            JSONObject object = new JSONObject();
                            object.put("isfalse", 0);
                            object.put("uid", uid);
                            Message msg = new Message();
                            msg.what = 666666;
                            msg.obj = object;
                            // The ack arrives on the socket's thread; posting to handler moves
                            // handleResponse onto the handler's thread before toasts or activities
                            // are touched.
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            String[] replyParts = reply.split("\\|");
                            JSONObject object = new JSONObject();
                            object.put("isfalse", Integer.parseInt(replyParts[1]));
                            object.put("uid", uid);
                            Message msg = new Message();
                            msg.what = 666666;
                            msg.obj = object;
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleResponse(JSONObject jsonObject) {
        try {
            clearNextPersonInfo();//清除聊天信息，（无论用户点击过一次后回来，再点击，都能发送）
            int isfalse = jsonObject.getInt("isfalse");
            String uid = jsonObject.getString("uid");
            // isfalse为服务器返回的状态码，0、8、10表示发送成功
            if (0 == isfalse || 8 == isfalse || 10 == isfalse) {
                try {
                    CenterToast.getInstance(appContext, R.string.request_send_succes).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Re-saved as sent after the clear above, so checkChatStatus returns 1 for this
                // uid until the record is cleared or replaced by another user's; every other code
                // leaves the store empty.
                saveNextPersonInfo(uid, true);
            } else if (1 == isfalse) {
                Intent intent = new Intent(appContext, LoginActivity.class);
                intent.putExtra("type", "1");
                appContext.startActivity(intent);
            } else if (2 == isfalse || -3 == isfalse) {
                Intent intent = new Intent(appContext, RegisterThird.class);
                appContext.startActivity(intent);
            } else if (3 == isfalse || -5 == isfalse) {
                Toast.makeText(appContext, appContext.getText(R.string.request_send_my), Toast.LENGTH_SHORT).show();
            } else if (4 == isfalse || -4 == isfalse) {
                Toast.makeText(appContext, appContext.getText(R.string.request_send_samp_sex), Toast.LENGTH_SHORT).show();
            } else if (5 == isfalse || -7 == isfalse) {
                Toast.makeText(appContext, appContext.getText(R.string.comment_black), Toast.LENGTH_SHORT).show();
            } else if (6 == isfalse) {
                Toast.makeText(appContext, appContext.getText(R.string.comment_blakced), Toast.LENGTH_SHORT).show();
            } else if (7 == isfalse) {
                Toast.makeText(appContext, appContext.getText(R.string.mutual_black), Toast.LENGTH_SHORT).show();
            } else if (9 == isfalse || -12 == isfalse) {
                Toast.makeText(appContext, appContext.getText(R.string.request_send_fast), Toast.LENGTH_SHORT).show();
            } else if (14 == isfalse || -6 == isfalse) {
                Intent intent = new Intent(appContext, RestrickActivity.class);
                intent.putExtra("isOther", true);
                intent.putExtra("isfalse", isfalse);
                appContext.startActivity(intent);
            } else if (15 == isfalse || -16 == isfalse) {
                Intent intent = new Intent(appContext, RestrickActivity.class);
                intent.putExtra("isOther", true);
                // Codes 15 and -16 also open RestrickActivity but always pass 4 as isfalse, not
                // the received code, unlike the branch above.
                intent.putExtra("isfalse", 4);
                appContext.startActivity(intent);
            } else if (-11 == isfalse) {
                ((BaseActivity) appContext).showCommentDialog(1);
            } else if (17 == isfalse || -15 == isfalse) {
                ActivityLauncher.openRestrictPage();
            } else if (-2 == isfalse) {
                ActivityLauncher.openShieldPage();
            } else {
                // Codes not listed above, including 11, 12, 13 and 16, fall here.
                Toast.makeText(appContext, "未知错误", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Bound to the looper of the thread that constructs the helper; only what 666666, the value
     * the socket ack posts, is handled and other messages are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 666666://socket请求回来
                    try {
                        JSONObject obj = (JSONObject) msg.obj;
                        handleResponse(obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * HTTP failures for say-hello produce no message, and the throttle record stays as
     * checkChatStatus left it.
     */
    @Override
    public void notifyError(String action, VolleyError volleyError, Map<String, String> params, boolean isUseMd5, Object tag) {
    }

    @Override
    public void notifySuccessWithCode(String action, JSONObject jsonObject, String successCode, Map<String, String> params, boolean isUseMd5, Object tag) {

    }


    @Override
    public void notifySuccess(String action, JSONObject jsonObject, Map<String, String> params, boolean isUseMd5, Object tag) {
        // Only the say-hello action is handled; the reply is expected to carry isfalse itself, and
        // the sid sent by requestBySid is copied in as uid so handleResponse gets the same shape
        // as the socket path.
        if (ServerConfig.sayHelloAction.equals(action)) {
            try {
                jsonObject.put("uid", params.get("sid"));
                handleResponse(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 开始聊天
     */
    public void startChat(Context context, MyApplication application, String sid, String distance, String gender, int sincere, String defaultPhoto) {
        boolean isLoggedin = application.isLoggedIn();
        appContext = context;
        ChatRequestHelper.application = application;
        // Maps "男" to "1" and anything else, including null, to "0"; if that equals the user's own
        // sex code the request is refused locally.
        String genderCode = "男".equals(gender) ? "1" : "0";
        if (!isLoggedin) {//未登录
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("type", "1");
            context.startActivity(intent);
        } else if (genderCode.equals(application.getSex())) {//同性
            Toast.makeText(context, appContext.getText(R.string.request_send_samp_sex), Toast.LENGTH_SHORT).show();
        } else if (sid.equals(application.getUid())) {//自己
            Toast.makeText(context, appContext.getText(R.string.request_send_my), Toast.LENGTH_SHORT).show();
        } else {
            application.getSincerity();
            String facestatus = application.getFaceFlag();
            if (!"1".equals(facestatus)) {
                Intent intent = new Intent(context, RegisterThird.class);
                context.startActivity(intent);
            } else {
                // A status of 0 (same user tapped again within 3 seconds) matches neither branch
                // below, so the tap is silently dropped.
                int status = checkChatStatus(sid);
                if (status == 2) {//超出规定时间，可发送
                    if (application != null && application.getSocket() != null) {
                        // The socket is used only when the uploader exists and PushServer reports a
                        // connection. Otherwise the HTTP request answers through onResult.
                        if (PushServer.socketConnected) {
                            sendChatMessage(sid, application, distance);
                        } else {
                            requestBySid(sid);
                        }
                    } else {
                        requestBySid(sid);
                    }

                } else if (status == 1) {//无需发送
                    // Status 1 only repeats the success toast without contacting the server.
                    try {
                        CenterToast.getInstance(appContext, R.string.request_send_succes).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


        }
    }

    private void requestBySid(String sid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("sid", sid);
        // Passes this as the callback, so the reply returns through notifySuccess, where the sid
        // here becomes the uid.
        RequestManager.getInstance().sendRequest(appContext, true, params, false, ServerConfig.sayHelloAction, ServerConfig.sayHelloUrl, this, true);
    }

    /**
     * 检测对此用户的聊天状态：2=可以发送，1=已经发送过，0=3秒内重复点击，不能发送
     */
    public int checkChatStatus(String uid) {
        // The record is one string "uid|millis|sent" for the last tapped user, so only one user is
        // tracked at a time.
        String info = PrefsManager.open("next_person").getString("siliaoinfo", "");
        int result = 2;
        // Example: stored "42|1000|false"; tapping 42 at 2500 gives 1500 ms, not over 3000, so 0;
        // at 4500 it gives 3500, the time is rewritten and 2 returned; with "true" stored the
        // result is 1 regardless of time; another uid overwrites the record and gets 2.
        if (info.length() > 0) {
            String[] paras = info.split("\\|");
            String safeUid = paras[0];
            long time = Long.parseLong(paras[1]);
            boolean sended = Boolean.valueOf(paras[2]);
            long currentTime = System.currentTimeMillis();
            if (!uid.equals(safeUid)) {//当前查看用户与上次点击用户不是同一个
                saveNextPersonInfo(uid, false);//新用户相当于没有点过信，保存当前用户
            } else {
                if (sended) {//已经发送过信
                    result = 1;
                } else {
                    if (currentTime - time > 3000) {//已超过3秒，可以发送
                        saveNextPersonInfo(uid, sended);
                    } else {//没超过3秒，不能发送
                        result = 0;
                    }
                }
            }
        } else {
            saveNextPersonInfo(uid, false);
        }
        return result;
    }

    /**
     * 保存最近点击聊天的用户uid，和时间，用于超过3秒冻结
     *
     * @param safeUid 点击聊天用户的uid
     */
    public void saveNextPersonInfo(String safeUid, boolean sended) {
        // The timestamp is taken now, so each save restarts the 3-second window counted by
        // checkChatStatus.
        String info = safeUid + "|" + System.currentTimeMillis()
                + "|" + sended;
        PrefsManager.open("next_person").putString("siliaoinfo", info);
    }

    /**
     * 清除保存的聊天用户信息，确保下次点击能发送信
     */
    public void clearNextPersonInfo() {
        // An empty string is what checkChatStatus reads as no record, giving status 2 on the next
        // tap.
        PrefsManager.open("next_person").putString("siliaoinfo", "");
    }

}
