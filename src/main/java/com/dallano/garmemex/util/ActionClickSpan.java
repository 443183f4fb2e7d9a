/*
 * Makes a tappable span in chat text whose click action and look are chosen by a string action
 * code. onClick dispatches on the code. Some codes open author, photo or main screens, some close
 * activity stacks through BaseActivity, and some post a fixed reply through the ChatActivity that
 * MyApplication reports as previous. Codes 33, 37 and 39 send a request to
 * ServerConfig.procCertUrl, sharing the sending flag and type field with the ResponseCallback
 * methods. handleResponse combines type with the server's isfalse code to add a system message,
 * open login or registration, show a toast or show a dialog.
 */
package com.dallano.garmemex.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dallano.garmemex.R;
import com.dallano.garmemex.adapter.ChatMessageAdapter;
import com.garmemex.BaseActivity;
import com.garmemex.MainActivityGroup;
import com.garmemex.MyApplication;
import com.dallano.garmemex.issincere.GetAuthorActivity;
import com.dallano.garmemex.issincere.MyAuthorPageActivity;
import com.dallano.garmemex.bean.ChatMessage;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ResponseCallback;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.chat.ChatActivity;
import com.garmemex.LoginActivity;
import com.dallano.garmemex.onlinemember.OtherPersonPhotoNew;
import com.garmemex.RegisterThird;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActionClickSpan extends ClickableSpan implements ResponseCallback{
	private Context context;
	private String actionCode;
	private String uid;
	private String label;
	private String extra;
	/**
	 * True while a request is pending, so sendRequest drops further taps; the callbacks below
	 * clear it, and being public it can also be read or reset from outside.
	 */
	public boolean sending;
	private ChatMessage item;
	private MyApplication app;
	/**
	 * Chooses which system message handleResponse adds on success; onClick sets only 1, 3 or 5.
	 */
	private int type;
	private String state = "1";
	public ActionClickSpan(Context context,String actionCode,String uid,String extra,String label,ChatMessage item){
		this.uid=uid;
		this.extra = extra;
		this.context = context;
		this.actionCode = actionCode;
		this.label = label;
		this.item = item;
		// Cached for the sincerity, uid, voice recorder and previous-activity lookups below; the
		// cast requires the application object to be a MyApplication.
		app = (MyApplication)context.getApplicationContext();
	}
  /**
   * Chooses between opening MyAuthorPageActivity for uid, opening GetAuthorActivity, or showing a
   * toast, based on the message's direction, certified and sincere values. Direction "2" needs
   * certified 1 and the app's own sincerity "1". Any other direction walks the sincere/certified
   * cases in order, and a combination matching none of them does nothing.
   */
  private void checkAuthorStatus(String uid, ChatMessage item) {
    if ("2".equals(item.getDirection())) {
      // String.valueOf lets the comparison work whatever type getCertified returns.
      if ("1".equals(String.valueOf(item.getCertified()))) {
        if ("1".equals(app.getSincerity())) {
          // Voice playback is stopped before leaving the chat whenever
          // ChatMessageAdapter.sLockPlayback is set.
          if(ChatMessageAdapter.sLockPlayback){
            app.getVoiceRecorder().stop();
          }
          Intent i = new Intent(context, MyAuthorPageActivity.class);
          i.putExtra("uid", uid);
          context.startActivity(i);
        } else {
          Toast.makeText(context, context.getResources().getString(R.string.certification_qualification_cancle), Toast.LENGTH_SHORT).show();
        }
      } else {
        Toast.makeText(context, context.getResources().getString(R.string.certification_qualification_cancle), Toast.LENGTH_SHORT).show();
      }
    } else {
      // Example: sincere "1", direction "1", certified 2 opens the author page; sincere "0" with
      // certified 1 skips the first two branches and opens GetAuthorActivity.
      if ("1".equals(item.getSincere()) && "1".equals(item.getDirection()) && "2".equals(String.valueOf(item.getCertified()))) {
        if(ChatMessageAdapter.sLockPlayback){
          app.getVoiceRecorder().stop();
        }
        Intent i = new Intent(context, MyAuthorPageActivity.class);
        i.putExtra("uid", uid);
        context.startActivity(i);
      } else if ("0".equals(item.getSincere()) && "2".equals(String.valueOf(item.getCertified()))) {
        Toast.makeText(context, context.getResources().getString(R.string.certification_qualification_cancle), Toast.LENGTH_SHORT).show();
      } else if (item.getSincere().equals("0") && "1".equals(String.valueOf(item.getCertified()))) {
        Intent i = new Intent(context, GetAuthorActivity.class);
        context.startActivity(i);
      } else if ("1".equals(String.valueOf(item.getCertified()))) {
        if(ChatMessageAdapter.sLockPlayback){
          app.getVoiceRecorder().stop();
        }
        Intent i = new Intent(context, MyAuthorPageActivity.class);
        i.putExtra("uid", uid);
        context.startActivity(i);
      }
    }
  }
	/**
	 * Codes that only affect colour in updateDrawState, such as 1, 9 or 25, do nothing when
	 * tapped.
	 */
	@Override
	public void onClick(View widget) {
	  if("3".equals(actionCode)){
        // Code 3 opens the current user's own author page when their sincerity is "1", otherwise
        // GetAuthorActivity.
        if (app.getSincerity().equals("1")) {
          Intent intent;
          intent = new Intent(context, MyAuthorPageActivity.class);
          intent.putExtra("uid", app.getUid());
          context.startActivity(intent);
        }else{
          Intent i = new Intent(context, GetAuthorActivity.class);
          context.startActivity(i);
        }
	  }else if("5".equals(actionCode)){
		  app = (MyApplication)context.getApplicationContext();
		  // The previous activity must be a ChatActivity, or the cast throws.
		  ChatActivity chat = (ChatActivity)app.getPreviousActivity();
		  chat.sendNewMessage("先聊聊吧", "1", "3", true);
	  }else if("4".equals(actionCode)){
		  Intent intent = new Intent(context, OtherPersonPhotoNew.class);
		  intent.putExtra("uid", uid);
		  intent.putExtra("photoid", "0");
		  context.startActivity(intent);
	  }else if("8".equals(actionCode)){
          BaseActivity.finishTertiaryActivities();
	  }else if("12".equals(actionCode)){
		  // Codes 12 and 23 both reset the network type to 0 and return to MainActivityGroup; 12
		  // starts it before closing the three stacks, 23 closes them first.
		  app.setNetworkType(0);
		  Intent intent = new Intent(context, MainActivityGroup.class);
		  context.startActivity(intent);
          BaseActivity.finishTertiaryActivities();
          BaseActivity.finishSecondaryActivities();
          BaseActivity.finishMainActivities();
	  }else if("23".equals(actionCode)){
		  app.setNetworkType(0);
          BaseActivity.finishTertiaryActivities();
          BaseActivity.finishSecondaryActivities();
          BaseActivity.finishMainActivities();
		  Intent intent = new Intent(context, MainActivityGroup.class);
		  context.startActivity(intent);
	  }else if("31".equals(actionCode)){
		  app = (MyApplication)context.getApplicationContext();
		  ChatActivity chat = (ChatActivity)app.getPreviousActivity();
		  chat.sendNewMessage("谢谢。", "1", "3", true);
	  }else if("29".equals(actionCode)){
		  app = (MyApplication)context.getApplicationContext();
		  ChatActivity chat = (ChatActivity)app.getPreviousActivity();
		  chat.sendNewMessage("抱歉，我们不合适。", "1", "3", true);
	  }else if("33".equals(actionCode)){
		  // The request carries the span's uid and the code's type number, and the type field
		  // records which reply handleResponse adds later.
		  sendRequest(uid,"1");
		  type = 1;
	  }else if("35".equals(actionCode)){
      // Code 35 checks with the current user's uid, 36 with the span's uid; both read the same
      // message.
      checkAuthorStatus(app.getUid(), item);
	  }else if("36".equals(actionCode)){
      checkAuthorStatus(uid, item);
	  }else if("37".equals(actionCode)){
		  type = 3;
		  sendRequest(uid,"3");
	  }else if("39".equals(actionCode)){
		  type = 5;
		  sendRequest(uid,"5");
	  }
	}
  @Override
  public void updateDrawState(TextPaint ds) {
    // These three codes lose the underline. Every other code keeps ClickableSpan's default
    // underline, but the colour chosen below always replaces the default link colour.
    if ("35".equals(actionCode) || "36".equals(actionCode) || "33".equals(actionCode)) {
      ds.setUnderlineText(false);
    } else {
      super.updateDrawState(ds);
    }

    if ("25".equals(actionCode)) {
      ds.setColor(context.getResources().getColor(R.color.li_xian_message));
    } else if ("1".equals(actionCode)) {
      ds.setColor(context.getResources().getColor(R.color.online_textred));
    } else if ("2".equals(actionCode)) {
      ds.setColor(context.getResources().getColor(R.color.online_textred));
    } else if ("30".equals(actionCode)) {
      ds.setColor(context.getResources().getColor(R.color.qtrz_new_textcolor));
    } else if ("28".equals(actionCode)) {
      ds.setColor(context.getResources().getColor(R.color.chat_mashang));
    } else if ("12".equals(actionCode)) {
      // Removes the underline that super.updateDrawState just set.
      ds.setUnderlineText(false);
      ds.setColor(context.getResources().getColor(R.color.red));
    } else if ("18".equals(actionCode)) {
      ds.setColor(context.getResources().getColor(R.color.title_color));
    } else if ("9".equals(actionCode)) {
      ds.setColor(context.getResources().getColor(R.color.title_color));
    } else if ("8".equals(actionCode)) {
      ds.setColor(context.getResources().getColor(R.color.red));
    } else {
      // Any code not listed, such as 3, 33 or 35, is drawn orange.
      ds.setColor(context.getResources().getColor(R.color.orange));
    }
  }
	private void sendRequest(String uid,String type){
		if (!sending) {
			   sending = true;
		       HashMap<String, String> params = new HashMap<String, String>();
		       params.put("uid", uid);
		       params.put("type", type);
			   // This span is passed as the callback, so the reply arrives at notifySuccess,
			   // notifySuccessWithCode or notifyError.
			   RequestManager.getInstance().sendRequest(context, true,  params, false, ServerConfig.procCertAction, ServerConfig.procCertUrl, this, false);
		}
	}
	@Override
	public void notifyError(String methodName, com.android.volley.VolleyError error,
			Map<String, String> params, boolean isFormData, Object exParam) {
		sending = false;
	}

	@Override
	public void notifySuccessWithCode(String requestMethod, JSONObject result,
			String code, Map<String, String> params, boolean isFormData,
			Object exParam) {
		sending = false;
	}
	@Override
	public void notifySuccess(String requestMethod, JSONObject result,
			Map<String, String> params, boolean isFormData, Object exParam) {
		 // Only procCertAction replies are handled; for any other method name the sending flag
		 // stays set.
		 if(requestMethod.equals(ServerConfig.procCertAction)){
			 handleResponse(result);
			 sending = false;
		 }
	}
	/**
	 * Reads the integer isfalse. 0 adds the reply chosen by type to the previous ChatActivity, 1
	 * opens login, 2 opens registration, 3 and 4 show toasts and 5 shows the dialog; any other
	 * value does nothing. A missing key or a failed cast is caught and only printed.
	 */
	private void handleResponse(JSONObject data){
		try{
			int code = data.getInt("isfalse");
			if(code==0){
				 app = (MyApplication)context.getApplicationContext();
				 if(1==type){
					 ChatActivity chat = (ChatActivity)app.getPreviousActivity();
					   chat.addSystemMessage("我的认证照", "12");
				 }else if(2==type){
					 ChatActivity chat = (ChatActivity)app.getPreviousActivity();
					 chat.addSystemMessage("先让我看看你的认证照吧。", "10");
				 }else if(3==type){
					 ChatActivity chat = (ChatActivity)app.getPreviousActivity();
					 chat.addSystemMessage("先聊聊吧。", "2");
				 }else if(4==type){
					 ChatActivity chat = (ChatActivity)app.getPreviousActivity();
					 chat.addSystemMessage("好啊，先聊聊。", "4");
				 }else if(5==type){
					 ChatActivity chat = (ChatActivity)app.getPreviousActivity();
					 chat.addSystemMessage("对不起，正忙。", "4");
				 }
			}else if(1==code){
				 openLogin();
		    }else if(2==code){
		    	openRegister();
		    }else if(3==code){
		    	Toast.makeText(context, "参数不完整", Toast.LENGTH_SHORT).show();
		    }else if(4==code){
		    	Toast.makeText(context, "不能发送给自己信息", Toast.LENGTH_SHORT).show();
		    }else if(5==code){
		    	showFlowerDialog();
		    }
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Cancel only dismisses the dialog; OK opens GetAuthorActivity and then dismisses it.
	 */
	private void showFlowerDialog(){
        final FlowerDialog flowerDialog=new FlowerDialog(context, R.style.flowerdialog);
 	   flowerDialog.show();
 	   Button ok=(Button) flowerDialog.findViewById(R.id.dialog_button_ok);
 	   Button cancle=(Button) flowerDialog.findViewById(R.id.dialog_button_cancel);
 	   cancle.setOnClickListener(new View.OnClickListener() {
 		
 		@Override
 		public void onClick(View v) {
 			flowerDialog.dismiss();
 			
 		}
 	   });
 	   ok.setOnClickListener(new View.OnClickListener() {
 		
 		@Override
 		public void onClick(View v) {
 			Intent intent=new Intent(context, GetAuthorActivity.class);
 			context.startActivity(intent);
 			flowerDialog.dismiss();
 			
 		}
 	   });
	}
	public void openLogin() {
		Intent intent;
		intent = new Intent(context, LoginActivity.class);
		intent.putExtra("type", "1");
		context.startActivity(intent);
	}
	public void openRegister(){
    Intent intent;
    intent = new Intent(context, RegisterThird.class);
    context.startActivity(intent);
	}
}
