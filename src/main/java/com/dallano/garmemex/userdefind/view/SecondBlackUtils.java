/*
 * Activity window, sized to full width and content height, that lets the user report another user
 * by picking one of up to five reasons. The reasons come from a JSON array stored under "report"
 * in the "userinformation" preferences, and the target user id comes from the "malili" intent
 * extra. Tapping a reason button opens a confirmation dialog; confirming sends the reason and id
 * through RequestManager, and notifySuccess maps the server's "isfalse" code to a toast or a
 * follow-up screen. The activity then finishes, and it also finishes whenever it is paused.
 */
package com.dallano.garmemex.userdefind.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dallano.garmemex.R;
import com.garmemex.BaseActivity;
import com.garmemex.MyApplication;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.util.PrefsManager;
import com.garmemex.LoginActivity;
import com.garmemex.RegisterThird;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SecondBlackUtils extends BaseActivity implements View.OnClickListener {
	private MyApplication myApplication;
	/**
	 * Filled in onCreate before initReasonButtons runs. The reason at index i is the one shown on
	 * button i and sent when that button is confirmed.
	 */
	private ArrayList<String> reportReasons = new ArrayList<String>();
	private String userId;
	
	/**
	 * Holds the buttons text1 to text5 in order, so a button's position equals the reason index
	 * that onClick passes on.
	 */
	List<Button> reasonButtons = new ArrayList<Button>();
	
	private void initReasonButtons() 
	{
		((Button) findViewById(R.id.exit)).setOnClickListener(this);
		try
		{
			Button button1 = (Button) findViewById(R.id.text1);
			Button button2 = (Button) findViewById(R.id.text2);
			Button button3 = (Button) findViewById(R.id.text3);
			Button button4 = (Button) findViewById(R.id.text4);
			Button button5 = (Button) findViewById(R.id.text5);
			reasonButtons.clear();
			reasonButtons.add(button1);
			reasonButtons.add(button2);
			reasonButtons.add(button3);
			reasonButtons.add(button4);
			reasonButtons.add(button5);
			for (int i = 0; i < reasonButtons.size(); i++) {
				reasonButtons.get(i).setOnClickListener(this);
			}
			TextView title = ((TextView) findViewById(R.id.text_title));
			
			title.setText("举  报");
			// Shows one button per stored reason, with that reason's text. For example, three
			// reasons fill text1 to text3.
			for (int i = 0;i<reportReasons.size(); i++) {
				reasonButtons.get(i).setVisibility(View.VISIBLE);
				reasonButtons.get(i).setText(reportReasons.get(i));
			}
			// Hides the buttons that have no reason. With three reasons j is 2, so text4 and text5
			// become GONE.
			int j = reasonButtons.size() - reportReasons.size();
			for (int i = 0; i < j; i++) {
				reasonButtons.get(reportReasons.size()+i).setVisibility(View.GONE);
			}
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void notifySuccess(String url, JSONObject json,
			Map requestParames, boolean hasNewData, Object tag) {
		super.notifySuccess(url, json, requestParames, hasNewData, tag);
		// Only complaint responses are handled here; other URLs reach the base class alone.
		if (url.equals(ServerConfig.complaintAction)) {
			try {
				int isfalse = json.getInt("isfalse");
				showDeviceError(isfalse);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),
						getText(R.string.error), Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * The id is the reason index as a string, supplied by onClick. Cancelling the dialog does
	 * nothing and leaves the choices open.
	 */
	private void showReportDialog(final String id)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(this)
		.setTitle("举报请慎重!")
		.setMessage("请确保你举报的内容真实，否则可能涉嫌侵犯对方的名誉权、隐私权或其它合法权益。恶意举报他人将被限制使用举报功能，情节严重者将被屏蔽帐号。")
		.setPositiveButton("提交举报", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// Turns the id back into an index and looks up the reason text. A failed parse
					// or an index with no stored reason closes the activity without sending
					// anything.
					int i =Integer.valueOf(id);
					submitReport(reportReasons.get(i));
				}
				catch (Exception e) {
					finish();
				}
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
			
		dialog.show();
	}
	
	/**
	 * Code 0 confirms submission, 1 opens LoginActivity with type "1", 2 opens RegisterThird, 3 to
	 * 6 show their own messages, and any other value shows a failure toast.
	 */
	private void showDeviceError(int isfalse) 
	{
		if (isfalse == 0) 
		{
			Toast.makeText(getApplicationContext(),
					"举报已提交", Toast.LENGTH_SHORT).show();
		}
		else if(isfalse==1)
		{
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("type", "1");
			startActivity(intent);
		}
		else if(isfalse==2)
		{
			Intent intent = new Intent(this, RegisterThird.class);
			startActivity(intent);
		}
		else if(isfalse==3)
		{
			Toast.makeText(getApplicationContext(),
					 "参数不全，请再来一次",
					Toast.LENGTH_SHORT).show();
		}
		else if(isfalse==4)
		{
			Toast.makeText(getApplicationContext(),
					 getString(R.string.second_black_utils_jubao_error),
					Toast.LENGTH_SHORT).show();	
		}
		else if(isfalse==5)
		{
			Toast.makeText(getApplicationContext(),
					 getString(R.string.second_black_utils_jubao_num),
					Toast.LENGTH_SHORT).show();
		}
		else if(isfalse==6)
		{
			Toast.makeText(getApplicationContext(),
					 getString(R.string.second_black_utils_jubao_more),
					Toast.LENGTH_SHORT).show();		
		}
		else
			Toast.makeText(getApplicationContext(),
					"举报提交失败", Toast.LENGTH_SHORT).show();
		// Every branch reaches this call, so the screen closes after any handled response.
		finish();
	}

	/**
	 * Sends the chosen reason text and the target user's id. The response returns to notifySuccess
	 * keyed by complaintAction, because this activity is passed as the callback.
	 */
	private void submitReport(String reson)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("reason", reson);
		params.put("uid", userId);
		RequestManager reqManager = RequestManager.getInstance();
		reqManager.sendRequest(this, true, params, false,
				ServerConfig.complaintAction, ServerConfig.sendComplaintUrl, this,
				true);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	public void onClick(View v) {
		// Maps each reason button to its index string, "0" to "5"; the exit button just closes.
		switch (v.getId()) 
		{
		case R.id.text1:
			showReportDialog("0");
			break;
		case R.id.text2:
			showReportDialog("1");
			break;
		case R.id.text3:
			showReportDialog("2");
			break;
		case R.id.text4:
			showReportDialog("3");
			break;
		case R.id.text5:
			showReportDialog("4");
			break;
		case R.id.text6:
			showReportDialog("5");
			break;

		case R.id.exit:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.second_black_utils);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
		mainActivities.add(this);
		myApplication = ((MyApplication)getApplication());
		// If nothing is stored, or the text is not a JSON array, parsing fails, the list stays
		// empty, and all five buttons end up hidden.
		String reportsStr = PrefsManager.open("userinformation").getString("report", "");
		try {
			JSONArray reports = new JSONArray(reportsStr);
			for (int i = 0; i < reports.length(); i++) {
				reportReasons.add(reports.getString(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Bundle data = getIntent().getExtras();
		// The id of the user being reported, sent later as "uid".
		userId = data.getString("malili");
		initReasonButtons();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any pause, such as leaving the app or opening a follow-up screen, closes this activity.
		finish();
	}
}
