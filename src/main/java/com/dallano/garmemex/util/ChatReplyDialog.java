/*
 * Shows a bottom dialog of up to sixteen canned replies parsed from a JSON array and passes the
 * chosen reply back to the ChatActivity that opened it. A single shared instance from getInstance
 * is reused across calls. show builds a new Dialog and view, bindOptions refills the options list
 * and the text slots, and onClick maps the tapped slot back to its index in options. The context
 * given to show must be a ChatActivity, because onClick casts it.
 */
package com.dallano.garmemex.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dallano.garmemex.R;
import com.garmemex.MyApplication;
import com.dallano.garmemex.draft.model.ChatOption;
import com.dallano.garmemex.chat.ChatActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatReplyDialog implements View.OnClickListener{

	  /**
	   * Created lazily and never reset, so dialog, options and context always belong to the latest
	   * show call.
	   */
	  static ChatReplyDialog instance;
	  Dialog dialog;
	  List<TextView> textViews = new ArrayList<TextView>();
	  private List<ChatOption> options = new ArrayList<ChatOption>();
	  /**
	   * Set by bindOptions when the JSON cannot be parsed; show then returns the dialog without
	   * content and without showing it.
	   */
	  private boolean parseFailed;
	  Context context;
	  public static ChatReplyDialog getInstance(){
		  if(instance==null){
			  instance = new ChatReplyDialog();
		  }
		  return instance;
	  }
	  /**
	   * type and chatWithType only filter the options. After show(), the width is set to the app's
	   * reported pixel width and the height to wrap content.
	   */
	  public Dialog show(Context context,String content,String type,int chatWithType){
		  this.context = context;
		  dialog = new Dialog(context,R.style.Bottom_Dialog);
		  LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  View view = inflater.inflate(R.layout.kjy_dialog_layout, null);
		  bindOptions(view,content,type,chatWithType);
		  if(parseFailed){
			  return dialog;
		  }
		  dialog.setContentView(view);
		  dialog.show();
		 WindowManager.LayoutParams pams = dialog.getWindow().getAttributes();
		  pams.width = (int)MyApplication.getInstance().getWidthPixels();
		  pams.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		  dialog.getWindow().setAttributes(pams);
		  return dialog;
	  }
	  public void bindOptions(View view,String content,String type,int chatWithType){
		  
		  // Clearing first makes each show start from an empty list instead of appending to the
		  // previous one.
		  options.clear();
		  parseFailed = false;
		  try{
			  JSONArray jsonArray = new JSONArray(content);
			  for(int i=0;i<jsonArray.length();i++){
				  JSONObject jsonObject = (JSONObject)jsonArray.get(i);
				  ChatOption option = new ChatOption();
				  option.setContent(jsonObject.getString("fcontent"));
				  int fisletter = Integer.parseInt(jsonObject.getString("fisletter"));
				  option.setLetterType(fisletter);
				  // Type "0" keeps every option regardless of chat type, and chat types other than
				  // 0 and 1 also keep all. Example: type "1", chatWithType 0 and fisletter 26 is
				  // skipped.
				  if("0".equals(type)){
					  options.add(option);
				  }else if(0 == chatWithType || 1 == chatWithType){
					  // letter types 26 and 27 are left out for these chat types
					  if(fisletter!=26 && fisletter!=27){
						  options.add(option);
					  }
				  }else{
					  options.add(option);
				  }
			  }
		  }catch(JSONException e){
			  e.printStackTrace();
			  parseFailed = true;
			  dialog.dismiss();
		  }
		  ((TextView)view.findViewById(R.id.exit)).setOnClickListener(this);
		  TextView text1 = (TextView)view.findViewById(R.id.text1);
		  TextView text2 = (TextView)view.findViewById(R.id.text2);
		  TextView text3 = (TextView)view.findViewById(R.id.text3);
		  TextView text4 = (TextView)view.findViewById(R.id.text4);
		  TextView text5 = (TextView)view.findViewById(R.id.text5);
		  TextView text6 = (TextView)view.findViewById(R.id.text6);
		  TextView text7 = (TextView)view.findViewById(R.id.text7);
		  TextView text8 = (TextView)view.findViewById(R.id.text8);
		  TextView text9 = (TextView)view.findViewById(R.id.text9);
		  TextView text10 = (TextView)view.findViewById(R.id.text10);
		  TextView text11 = (TextView)view.findViewById(R.id.text11);
		  TextView text12 = (TextView)view.findViewById(R.id.text12);
		  TextView text13 = (TextView)view.findViewById(R.id.text13);
		  TextView text14 = (TextView)view.findViewById(R.id.text14);
		  TextView text15 = (TextView)view.findViewById(R.id.text15);
		  TextView text16 = (TextView)view.findViewById(R.id.text16);
		  textViews.clear();
		  textViews.add(text1);
		  textViews.add(text2);
		  textViews.add(text3);
		  textViews.add(text4);
		  textViews.add(text5);
		  textViews.add(text6);
		  textViews.add(text7);
		  textViews.add(text8);
		  textViews.add(text9);
		  textViews.add(text10);
		  textViews.add(text11);
		  textViews.add(text12);
		  textViews.add(text13);
		  textViews.add(text14);
		  textViews.add(text15);
		  textViews.add(text16);
		  // Every slot gets the listener, including the ones hidden below.
		  for(int i=0;i<textViews.size();i++){
			  textViews.get(i).setOnClickListener(this);
		  }
		  // Option i fills slot i with its content minus the last character. Example: "abc."
		  // displays as "abc", while onClick sends the full "abc.".
		  for(int i=0;i<options.size();i++){
			  ChatOption option = options.get(i);
			  textViews.get(i).setVisibility(View.VISIBLE);
			  textViews.get(i).setText(option.getContent().substring(0, option.getContent().length()-1));
		  }
		  // Hides the unused slots; with 5 options, slots 5 to 15 are set to GONE.
		  int dlete = textViews.size() - options.size();
		  for(int i=0;i<dlete;i++){
			  textViews.get(options.size()+i).setVisibility(View.GONE);
		  }

	  }
	  

	public boolean isShowing(){
		return dialog==null?false:dialog.isShowing();
	}
	public void dismiss(){
		if(dialog!=null){
			dialog.dismiss();
			
		}
	}


	@Override
	public void onClick(View v) {
		
		 int position = 0;
		 // Relies on show having been given a ChatActivity.
		 ChatActivity main = (ChatActivity)context;
		  switch(v.getId()){
		  // Exit closes the dialog and reports true with no content and letter type 0.
		  case R.id.exit:
			  dialog.dismiss();
			  dialog.cancel();
			  main.sendMessageWithType(true,null,0);
			  return;
		  case R.id.text1:
			  position = 0;
			  break;
		  case R.id.text2:
			  position = 1;
			  break;
		  case R.id.text3:
			  position = 2;
			  break;
		  case R.id.text4:
			  position = 3;
			  break;
		  case R.id.text5:
			  position = 4;
			  break;
		  case R.id.text6:
			  position = 5;
			  break;
		  case R.id.text7:
			  position = 6;
			  break;
		  case R.id.text8:
			  position = 7;
			  break;
		  case R.id.text9:
			  position = 8;
			  break;
		  case R.id.text10:
			  position = 9;
			  break;
		  case R.id.text11:
			  position = 10;
			  break;
		  case R.id.text12:
			  position = 11;
			  break;
		  case R.id.text13:
			  position = 12;
			  break;
		  case R.id.text14:
			  position = 13;
			  break;
		  case R.id.text15:
			  position = 14;
			  break;
		  case R.id.text16:
			  position = 15;
			  break;
		  }
		  // position indexes options directly in slot order; hidden slots cannot be tapped, so
		  // only filled slots reach here.
		  main.sendMessageWithType(false,options.get(position).getContent(),options.get(position).getLetterType());
		  dialog.dismiss();
		  dialog.cancel();
		  
	}
}
