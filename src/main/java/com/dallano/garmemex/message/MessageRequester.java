/*
 * Sends a greeting or chat request to another user and reacts to the server's result code.
 * requestChat checks login, sex, self-id and face flag, then throttles through one record kept in
 * preferences. When the socket is connected it emits the message; the acknowledgement goes through
 * SendCallback and ResponseHandler to handleResponse. Otherwise it sends an HTTP request, whose
 * reply reaches handleResponse through notifySuccess. The static context is set by requestChat and
 * used later when results arrive, so it must still be valid then.
 */
package com.dallano.garmemex.message;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.garmemex.BaseActivity;
import com.garmemex.LoginActivity;
import com.garmemex.MyApplication;
import com.garmemex.R;
import com.garmemex.RegisterThird;
import com.dallano.garmemex.chat.CustomToast;
import com.dallano.garmemex.issincere.MyAuthorPageActivity;
import com.dallano.garmemex.myzone.RestrickActivity;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ResponseCallback;
import com.dallano.garmemex.preferences.NamedPrefs;
import com.dallano.garmemex.receiver.ActivityNavigator;
import com.dallano.garmemex.server.PushServer;
import com.dallano.garmemex.crypto.ParamSigner;
import com.dallano.garmemex.speex.encode.GetEncryptionKey;
import com.dallano.garmemex.util.ApiConstants;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MessageRequester implements ResponseCallback {
	static MessageRequester instance;
	/**
	 * The last Context passed to requestChat or openAuthorPage; handleResponse shows toasts and
	 * starts activities with it.
	 */
	public static Context context;
	private static MyApplication application;
	/**
	 * A Handler built with no Looper argument binds to the thread that creates this singleton, so
	 * getInstance must first run on a thread that has a Looper.
	 */
	Handler handler = new ResponseHandler(this);
 

	public static MessageRequester getInstance() {
		if (instance == null) {
			instance = new MessageRequester();
		}

		return instance;
	}

	
	public static void openAuthorPage(Context context,String uid,String nickname,MyApplication application){
	 MessageRequester.context = context;
	 // Only a face flag of "1" opens the author page; any other value sends the user to
	 // RegisterThird.
	 if(!application.getFaceFlag().equals("1")){
		 Intent intent = new Intent(context, RegisterThird.class);
			 context.startActivity(intent);
	 }else{
		 Intent intent = new Intent(context, MyAuthorPageActivity.class);
		 intent.putExtra("uid", uid);
		 context.startActivity(intent);
	 }
	}
	
	/**
	 * 发送一条消息
	 * 
	 * @param uid
	 *            接收者id
	 * @param application
	 * @param nickname
	 */
	private void sendMessage(String uid, MyApplication application,
			String nickname) {
		try {
			// Only uid, chatterid, channel and isletter are signed; nickname, chatter and content
			// travel in the payload outside the signature.
			Map<String, String> sortMap = new HashMap<String, String>();
			sortMap.put("uid", uid);
			sortMap.put("chatterid", application.getUid());
			String channel = "16";
			String isletter = "30";

			sortMap.put("channel", channel);
			sortMap.put("isletter", isletter);
			JSONObject paramsHola = new JSONObject();
			paramsHola.put("uid", uid);
			// URLEncoder turns spaces into "+", so the replace turns "Ann Lee" into "Ann%20Lee".
			paramsHola.put("nickname",
					URLEncoder.encode(nickname).replace("+", "%20"));
			paramsHola.put("chatter",
					URLEncoder.encode(application.getNickname()).replace("+",
							"%20"));
			paramsHola.put("chatterid", application.getUid());
			paramsHola.put("content", "1");
			paramsHola.put("channel", channel);
			paramsHola.put("isletter", isletter);

			Map sortparams = ParamSigner.sortParams(sortMap);
			String sign = ParamSigner.sign(
					GetEncryptionKey.getCustomKey(1),
					sortparams);
			paramsHola.put("sign", sign);

			// The acknowledgement is delivered to SendCallback, which carries this uid so the
			// response can be tied to it.
			application.getSocket().emit("message", paramsHola, new SendCallback(this, uid));

		} catch (Exception e) {
			// If building or emitting fails, no response arrives, so the send record stays pending
			// and the same uid is blocked until its 3000 ms window passes.
			e.printStackTrace();
		}
	}

 	/**
	 * 处理聊天的请求响应
	 * 
	 * @param response
	 */
	void handleResponse(JSONObject response) {
 		String uid = null;
		try {
 			// The record is emptied before parsing. A success then re-saves it as answered, while
 			// every other code leaves it empty, so the next request to that uid is allowed at
 			// once.
 			clearSendRecord();
 			int error = response.getInt("isfalse");
			uid = response.getString("uid");

			// Codes 0, 8 and 10 all count as a successful send.
			if (error == 0 || 8 == error || 10 == error) {
				try {
					CustomToast.getInstance(context,
							R.string.request_send_succes).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				saveSendRecord(uid, true);
			} else if (1 == error) {
				// 没登陆
				Intent intent = new Intent(context, LoginActivity.class);
				intent.putExtra("type", "1");
				context.startActivity(intent);
			} else if (2 == error||-3 == error) {
				Intent intent = new Intent(context, RegisterThird.class);
				context.startActivity(intent);
			} else if (3 == error||-5 == error) {
				Toast.makeText(context, context.getText(R.string.request_send_my),
						Toast.LENGTH_SHORT).show();
			} else if (4 == error||-4 == error) {
				Toast.makeText(context,
						context.getText(R.string.request_send_samp_sex),
						Toast.LENGTH_SHORT).show();
			} else if (5 == error||-7 == error) {
				Toast.makeText(context, context.getText(R.string.comment_black),
						Toast.LENGTH_SHORT).show();
			} else if (6 == error) {
				Toast.makeText(context,
						context.getText(R.string.comment_blakced),
						Toast.LENGTH_SHORT).show();
			} else if (7 == error) {
				Toast.makeText(context, context.getText(R.string.mutual_black),
						Toast.LENGTH_SHORT).show();
			} else if (9 == error||-12 == error) {
				Toast.makeText(context,
						context.getText(R.string.request_send_fast),
						Toast.LENGTH_SHORT).show();
			} else if (14 == error||-6 == error) {
				Intent intent = new Intent(context,
						RestrickActivity.class);
				intent.putExtra("isOther", true);
				// The real code is forwarded here, while the branch below always passes 4.
				intent.putExtra("isfalse", error);
				context.startActivity(intent);
			} else if (15 == error||-16 == error) {
				Intent intent = new Intent(context,
						RestrickActivity.class);
				intent.putExtra("isOther", true);
				intent.putExtra("isfalse", 4);
				context.startActivity(intent);
			} else if (-11 == error) {
				// The stored context must be a BaseActivity; otherwise the cast throws and the
				// outer catch only prints it.
				BaseActivity.class.cast(context).showCommentDialog(true);
			}else if(17 == error || -15 ==error){
				ActivityNavigator.startRestrictActivity();
			}
			else {
				Toast.makeText(context, "未知错误",
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打招呼和发送传情的请求
	 * 
	 * @param sid
	 */
	private void sendSidRequest(String sid) {
		// 发送打招呼的请求
		Map<String, String> greet = new HashMap<String, String>();
		// notifySuccess reads this "sid" parameter back and copies it into the response as "uid".
		greet.put("sid", sid);

		// Passing this as the callback routes the reply to notifySuccess.
		RequestManager.getInstance().sendRequest(context, true, greet, false,
				ApiConstants.sayHelloAction, ApiConstants.sayHelloUrl, this,
				true);
	}

	/**
	 * 检查发送的间隔
	 * 
	 * @param sid
	 *            将要发送的用户id
	 * @return 2表示可以正常发送 1表示 上次请求的结果已经拿到 0表示 已经发送了请求 但是请求的结果没有拿到
	 */
	public int checkSendInterval(String sid) {
		// 发送记录的刷新间隔 3秒
		long nextTime = 3000;
		// The record has the form sid|millis|answered, the layout written by saveSendRecord. Only
		// one uid is tracked, so a request to another uid replaces it.
		NamedPrefs preferences = NamedPrefs.getInstance("next_person");
		String siliaoInfo = preferences.getString("siliaoinfo", "");
		if (siliaoInfo.length() > 0) {
			// The bar is escaped because split takes a regular expression in which a bare | means
			// alternation.
			String values[] = siliaoInfo.split("\\|");
			long time = Long.parseLong(values[1]);
			boolean isCalled = Boolean.valueOf(values[2]);
			long now = System.currentTimeMillis();
			if (sid.equals(values[0])) {
				if (isCalled) {
					// 说明已经拿到请求结果
					return 1;
				} else {
					// After more than 3000 ms the timestamp is rewritten and the send is allowed
					// again, e.g. a record 5000 ms old. Within 3000 ms the result is 0, so the uid
					// stays pending.
					if ((now - time) > nextTime) {
						// 已经过了3秒 刷新记录的时间
						saveSendRecord(sid, isCalled);
						return 2;
					}
					return 0;
				}
			} else {
				// 说明是重新请求传情或打招呼
				saveSendRecord(sid, false);
				return 2;
			}
		}
		// No record, or an empty one, allows the send and stores a new pending record for this
		// sid.
		saveSendRecord(sid, false);
		return 2;
	}

	/**
	 * 请求与用户聊天
	 * 
	 * @param context
	 * @param application
	 * @param uid
	 * @param nickname
	 * @param xb
	 * @param source
	 *            聊天的来源
	 */
	public void requestChat(Context context, MyApplication application,
			String uid, String nickname, String xb, int bound, String source) {
		boolean islogin = application.isLoggedIn();
		MessageRequester.context = context;
		MessageRequester.application = application;
		if (!islogin) {
			// 没登陆
			Intent intent = new Intent(context, LoginActivity.class);
			intent.putExtra("type", "1");
			context.startActivity(intent);
		} else if (("男".equals(xb) ? "1" : "0").equals(application.getSex())) {
			// 对方的性别和我的性别一致
			Toast.makeText(context,
					context.getText(R.string.request_send_samp_sex),
					Toast.LENGTH_SHORT).show();
		} else if (uid.equals(application.getUid())) {
			// 对方的id和我的id一致
			Toast.makeText(context, context.getText(R.string.request_send_my),
					Toast.LENGTH_SHORT).show();
		} else {

			application.getOccupation();
			if (!"1".equals(application.getFaceFlag())) {
				// 认证头像
				Intent intent = new Intent(context, RegisterThird.class);
				context.startActivity(intent);
			} else {
				// A result of 0, meaning a request is still pending within 3000 ms, falls through
				// with no feedback.
				int isInterval = checkSendInterval(uid);
				if (isInterval == 2) {
					// With no socket, or when PushServer reports it disconnected, the HTTP
					// greeting path is used instead of the socket.
					if (application == null || application.getSocket() == null
							|| !PushServer.socketConnected) {
						sendSidRequest(uid);
					} else {
						sendMessage(uid, application, nickname);
					}
				} else if (isInterval == 1) {
					try {
						CustomToast
								.getInstance(context, R.string.request_send_succes).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}
	}

	/**
	 * HTTP failures are ignored, so the pending record remains and the uid stays blocked until
	 * 3000 ms have passed.
	 */
	@Override
	public void notifyError(String requestAction, VolleyError error,
			Map requestParams, boolean isquickRequest, Object tag) {
	}

	@Override
	public void notifySuccessWithCode(String requestAction,
			JSONObject response, String responseCode, Map requestParams,
			boolean isquickRequest, Object tag) {
	}

	@Override
	public void notifySuccess(String requestAction, JSONObject response,
			Map requestParams, boolean isquickRequest, Object tag) {
		// Only the greeting action is handled; replies to other actions are dropped.
		if (ApiConstants.sayHelloAction.equals(requestAction)) {
			// 打招呼的接口
			try {
				response.put("uid", (String) requestParams.get("sid"));
				handleResponse(response);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Overwrites the single record; for example, sid "42" at time 1000 with false is stored as
	 * "42|1000|false".
	 */
	public void saveSendRecord(String sid, boolean isCalled) {
		StringBuilder recordBuilder = new StringBuilder();
		recordBuilder.append(sid).append("|");
		recordBuilder.append(System.currentTimeMillis()).append("|");
		recordBuilder.append(isCalled);
		NamedPrefs preferences = NamedPrefs.getInstance("next_person");
		preferences.putString("siliaoinfo", recordBuilder.toString());
	}

	public void clearSendRecord() {
		NamedPrefs preferences = NamedPrefs.getInstance("next_person");
		// An empty string makes checkSendInterval treat the state as having no record.
		preferences.putString("siliaoinfo", "");
	}
}
