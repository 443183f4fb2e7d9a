/*
 * Password screen: shows the stored username and password, and toggles one button between a view
 * mode and an edit mode. In edit mode a press validates the new password and sends the old and new
 * values through RequestManager. The reply comes back to notifySuccess/notifyError tagged with
 * alterPasswordAction. notifySuccess reads the integer "isfalse" and showDeviceErrorDialog turns
 * it into UI: 0 saves the new password and returns to view mode, 1 and 2 move to other activities,
 * and 3–5 show toasts. The same onClick also handles the back button, the logout row and the five
 * bottom tabs.
 */
package com.dallano.garmemex.password;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.garmemex.BaseActivity;
import com.garmemex.LoginActivity;
import com.garmemex.R;
import com.garmemex.RegisterThird;
import com.dallano.garmemex.myzone.ZhuXiaoActivity;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.util.ApiConstants;
import com.dallano.garmemex.util.UserPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

//密码管理的页面，实现事件相应
public    class   PasswordManager   extends   BaseActivity  implements View.OnClickListener{
    private     Button      backButton  ;         //返回按钮
	private     EditText    passwordEdit ;        //显示密码所用的Edittext
	private     TextView    passwordText ;       //修改之前，显示密码的TextView
	private     TextView    pwText ;              //显示密码的基本文本TextView 
	private     Button      passwordButton ;     //修改密码的Button
    /**
     * false means the next button press enters edit mode; true means it validates and submits. It
     * is set to false while a request is in flight and back to true when any reply for this action
     * arrives.
     */
    private     boolean     isEditing;         //是否正在进行修改的按钮
    private     TextView    displayMobiles ;  //显示手机的文本
    private     RelativeLayout   thirdTab ,fourthTab,firstTab,secondTab;
	private     TextView         firthBaseText;
	private     TextView         sendCodeText ;
	private     TextView        thirdBaseText ;   
    /**
     * Visible from changePassword until either notify callback hides it.
     */
    private  ProgressBar  progressBar;
	/*
	 * 将取得的前一个和修改后的密码提交
	 */
	private   void   changePassword(String  oldPwd ,String  newPwd)
	{
		progressBar.setVisibility(View.VISIBLE);
		 // "oldpwd" and "newpwd" are the request parameter names sent to updatePasswordUrl.
		 Map   params  = new HashMap() ;
		 params.put("oldpwd", oldPwd) ;
		 params.put("newpwd",  newPwd) ;
		 // Passing this as the listener routes the reply to notifySuccess/notifyError, with
		 // alterPasswordAction as the action that those methods check.
		 RequestManager.getInstance().sendRequest(appContext, true, params,  Boolean.valueOf(false),
					ApiConstants.alterPasswordAction,  ApiConstants.updatePasswordUrl, this,false) ;
	}
	/*
	 * 根据传回来的参数做相应的事件处理
	 */
	private    void  showDeviceErrorDialog(  int  whichError)
	{
		  // Code 0 is the success path: the button returns to "修改" and the edit box is swapped
		  // back for the text view.
		  if(0 ==  whichError)
		  {
			  isEditing = false;
			  passwordButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.passmanager_button_item)) ;
			  passwordButton.setText("修改");
			  passwordEdit.setVisibility(View.GONE) ;
			  passwordText.setVisibility(View.VISIBLE) ;
			  // passwordText and pwText are bound to the same view id, text_pw_tv, so this also
			  // replaces the text that onCreate set.
			  passwordText.setText(passwordEdit.getText().toString().trim()) ;
			  this.hideKeyboard() ;
              // Stores the new password under "password" in "userinformation" with an empty extra
              // map. Later edits read this value to prefill the box, and changePassword reads it
              // as the old password.
              Map params = new  HashMap() ;
		      params.put("password",passwordEdit.getText().toString().trim());
		      HashMap  map=new  HashMap() ;
		      UserPreferences userSession= UserPreferences.getInstance() ;
		      userSession.saveValues(params, "userinformation",getApplicationContext(), map) ;
				
			  
			  	Toast.makeText(getApplicationContext(), "密码修改成功", Toast.LENGTH_SHORT).show() ;
		  }else if(  1 == whichError )
		  {
			  // Code 1 opens LoginActivity with extra type "1" and closes this page.
			  Intent   intent = new Intent(this, LoginActivity.class) ;
		      intent.putExtra("type", "1") ;
		      startActivity(intent) ;
		      finish() ;
		      
			
		  }else if(2 ==  whichError){
			  // Code 2 opens RegisterThird and closes this page.
			  startActivity(new Intent(this, RegisterThird.class)) ;
			  finish() ;	  
		  }else if( 3 ==  whichError)
		  {
			  // Codes 3 and 4 show the same toast. Any code outside 0–5 does nothing, which leaves
			  // isEditing true.
			  Toast.makeText(getApplicationContext(), "参数不完整，请重新提交", Toast.LENGTH_SHORT).show() ;
			  
			  
		  }else if(4 ==  whichError)
		  {
			  Toast.makeText(getApplicationContext(), "参数不完整，请重新提交", Toast.LENGTH_SHORT).show() ;			 	  
		  }else if( 5 ==  whichError)
		  {
			  Toast.makeText(getApplicationContext(), "修改失败，请重新提交", Toast.LENGTH_SHORT).show() ;
		  }
	}
	@Override
	public  void notifyError(String action, VolleyError error,
			Map requestParams, boolean noCache, Object extra) {
		super.notifyError(action, error, requestParams, noCache, extra);
		// Any error hides the progress bar, but isEditing is reset only for the password action.
		// The edit box stays visible, so the next press submits again.
		progressBar.setVisibility(View.GONE);
		if(action.equals(ApiConstants.alterPasswordAction))
			isEditing = true;
	}
	@Override
	public void notifySuccess(String action, JSONObject data,
			Map requestParams, boolean noCache, Object extra) {
		   super.notifySuccess(action, data, requestParams, noCache, extra);
		   progressBar.setVisibility(View.GONE);
		   if(action.equals(ApiConstants.alterPasswordAction))
		   {
			   // Set before parsing, so for any non-zero code, or if getInt throws because
			   // "isfalse" is missing or not a number, the page stays in edit mode. Only code 0
			   // switches back to false, inside showDeviceErrorDialog.
			   isEditing = true;
			   try {
				     int  whichError  =  data.getInt("isfalse")   ;
				     showDeviceErrorDialog(whichError) ;
			    } catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), getText(R.string.error), Toast.LENGTH_SHORT).show() ;				   
			   } 
		   }	
	}
/*
 * 判断密码是否合法
 */
	 public  boolean isValidPassword(String str){
	 	// matches() needs the whole string to be ASCII letters or digits, with at least one
	 	// character. For example, "abc123" passes, while "abc 12" and "" fail.
	 	Pattern pattern = Pattern.compile("[0-9a-zA-Z]+");
	 	Matcher matcher = pattern.matcher(str);
		                  if(matcher.matches()) {
		                	 return matcher.matches();						 
						}
		                return false ;						
	}
	//弹出软键盘供用户输入密码
	  public void showKeyboard() {
		  // Makes the box focusable and focused before showSoftInput, so the keyboard has a
		  // focused target.
		  passwordEdit.setFocusable( true);
		  passwordEdit.setFocusableInTouchMode(true);
		  passwordEdit.requestFocus();
		  InputMethodManager  imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		  imm.showSoftInput(passwordEdit, 0);
	  }
     //隐藏软键盘
	   public void    hideKeyboard(){  
	  	 InputMethodManager  imm =  (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		 // Uses the edit box's window token, which still works after code 0 has set the box to
		 // GONE.
		 imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0 );
	    };
	    
	@Override
	public void onClick(View v) {   //根据不同的事件做不同的处理
		// Base click handling runs first for every click.
		super.onClick(v);
		switch(v.getId())
		{
		   case  R.id.zhuxiao:           //注销之后跳到具体页面
			    startActivity(new Intent(this, ZhuXiaoActivity.class));
		    	break ;
		   case   R.id.tab_top_left_button:
		        	       // Closes only this page, unlike AboutActivity's back button, which
		        	       // calls finishSecondaryActivities.
		        	       finish() ;		           
		        	       break ;
		    case R.id.relative_first:
            switchTab(0);
	        break ;

          case R.id.relative_sencode:
            switchTab(1);
	         break ;
           case R.id.relative_third:
             switchTab(3);
	        break ;
            case R.id.relative_four:
                switchTab(2);
	                break ;
            case   R.id.relative_firth:
            	switchTab(4)	;
            	break ;
            //点击修改密码的按钮
		  case   R.id.buttom_pw:
			           	  // Checks run in order: not empty, letters/digits only, length at least
			           	  // 6, length at most 12. The first failure shows a toast and sends
			           	  // nothing; for example, "abc12" passes the character check and then
			           	  // fails with the too-short toast.
			           	  if(isEditing)    //如果已经在修改的过程中
			        	  {
			        		  if (!"".equals(passwordEdit.getText().toString().trim()) &&  passwordEdit.getText().toString().trim()!= null)  {
			      										if(this.isValidPassword(passwordEdit.getText().toString().trim())) {
                                                            if (passwordEdit.getText().toString().trim().length() >= 6) {
                                                                 if (passwordEdit.getText().toString().trim().length() <= 12) {
                                                                     // Cleared before sending, so a second press while
                                                                     // the request is in flight takes the else branch and
                                                                     // re-enters edit mode instead of submitting twice.
                                                                     isEditing = false;
                                                                     // The old password comes from the stored preference,
                                                                     // not from anything the user typed.
                                                                     changePassword(UserPreferences.getInstance().getString("password", getApplicationContext()), passwordEdit.getText().toString().trim());
                                                                } else {
                                                                Toast.makeText(getApplicationContext(), "密码不能超过12位", Toast.LENGTH_SHORT).show();
                                                                 }
                                                             } else {
                                                                 Toast.makeText(getApplicationContext(), "密码不能小于6位", Toast.LENGTH_SHORT).show();
                                                              }
																				   								
				                                                }   else {
										                                          Toast.makeText(	getApplicationContext(),
										                	                      "密码只能是字母、数字或字母与数字的组合", Toast.LENGTH_SHORT).show();			
						    	                                        }
									}  else   {
										      Toast.makeText(
											  getApplicationContext(),
										  	"密码不能为空", Toast.LENGTH_SHORT)
												 .show();
					                  }		                    						  
						    }  else   {  //如果还没有修改，则启动修改的页面服务
						    	        isEditing = true;	
							        	passwordButton.setText("保存");
							        	passwordButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_button_item)) ;
							        	// Prefills the box with the stored password so the user
							        	// edits it in place.
							        	passwordEdit.setText(UserPreferences.getInstance().getString("password", getApplicationContext())) ;
							        	passwordEdit.setVisibility(View.VISIBLE);
							        	passwordText.setVisibility(View.GONE);	
							        	showKeyboard();
							        	try {
													// Moves the cursor to the end of the prefilled text.
													// If getString returns null, length() throws and the
													// empty catch leaves the cursor where setText put
													// it.
													passwordEdit.setSelection(UserPreferences
															.getInstance().getString("password", getApplicationContext()).length());
												} catch (Exception e) {
												}
							        	                
								         
								       
								      }		  			    	
		}
		
	}
	 @Override
	    protected  void  onCreate(Bundle savedInstanceState)
	  {
		  super.onCreate(savedInstanceState);	  
		  setContentView(R.layout.password_manager) ;
		  // Registers this page in the inherited secondaryActivities list, as the other pages in
		  // this package do.
		  secondaryActivities.add(this);   
		  
		  
		  passwordButton  = (Button) findViewById(R.id.buttom_pw);
		  passwordButton.setOnClickListener(this) ;
		  passwordText    = (TextView) findViewById(R.id.text_pw_tv) ;
		  passwordEdit    = (EditText) findViewById(R.id.password_edittext);
		  RelativeLayout  zhuxiaoLayout     = (RelativeLayout) findViewById(R.id.zhuxiao);
		  firstTab  =   (RelativeLayout)findViewById(R.id.relative_first);
		  secondTab =   (RelativeLayout)findViewById(R.id.relative_sencode);
		  thirdTab  =   (RelativeLayout)findViewById(R.id.relative_third);
		  fourthTab =   (RelativeLayout)findViewById(R.id.relative_four);	
		  RelativeLayout  firthLayout =   (RelativeLayout)findViewById(R.id.relative_firth);
		  firthBaseText       =   (TextView) findViewById(R.id.firth_base_image_view_new) ;
		  firthLayout.setOnClickListener(this);
		  zhuxiaoLayout.setOnClickListener(this);
		  firstTab.setOnClickListener(this);
		  secondTab.setOnClickListener(this);
		  thirdTab.setOnClickListener(this);
		  fourthTab.setOnClickListener(this);
		  sendCodeText       =   (TextView) findViewById(R.id.sendcode_base_image_view_new) ; 
          thirdBaseText    =   (TextView) findViewById(R.id.third_base_image_view_new);
		  displayMobiles   =   (TextView) findViewById(R.id.display_mobiles);
		  displayMobiles.setText(UserPreferences.getInstance().getString("username", getApplicationContext()));
		  // The same view as passwordText; it is filled with the stored password for view mode.
		  pwText        = (TextView) findViewById(R.id.text_pw_tv)  ;
		  pwText.setText(UserPreferences.getInstance().getString("password", getApplicationContext()))  ;
		  backButton  = (Button) findViewById(R.id.tab_top_left_button);
		  backButton.setVisibility(View.VISIBLE) ;
		  
		  backButton.setBackgroundResource(R.drawable.return_button_item);
		  backButton.setOnClickListener(this);
		  
		  TextView   title_name    = (TextView )findViewById(R.id.tab_title);
		  title_name.setText(getText(R.string.login_manager_pw));
		  progressBar = (ProgressBar)findViewById(R.id.progress);
		  // Hidden until changePassword shows it.
		  progressBar.setVisibility(View.GONE);
	  }
	   @Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	 @Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Refreshes the badges with this page's own badge fields, using the same app state that
		// AboutActivity uses.
		updateHeaderViews(thirdBaseText, sendCodeText , app.isLocked() , app.getNewChatFriend(), firthBaseText, this.getCurrentTab());
	     }
}
