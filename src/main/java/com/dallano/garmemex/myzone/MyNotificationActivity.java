/*
 * Shows the user's notifications as a paged list and lets a row be deleted after a confirm dialog.
 * onCreate builds the views and asks for the first page. notifySuccess answers both the page
 * request and the delete request: it turns each page's JSON rows into UserDetail objects in the
 * notifications list, which is the list given to NotificationAdapter, so each change to it is
 * followed by notifyDataSetChanged. loadedPage, nextPage and listState carry the paging state
 * between loadPage, notifySuccess and removeDeletedNotification. isRequesting is cleared while a
 * request is out and set again by either callback. openLink handles an app link inside a notice by
 * launching, installing or downloading the app.
 */
package com.dallano.garmemex.myzone;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.garmemex.BaseActivity;
import com.garmemex.LoginActivity;
import com.garmemex.R;
import com.garmemex.RegisterThird;
import com.dallano.garmemex.adapter.NotificationAdapter;
import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.bean.ChatMessage;
import com.dallano.garmemex.model.UserBase;
import com.dallano.garmemex.model.UserDetail;
import com.dallano.garmemex.network.FileDownloader;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ResponseCallback;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.userdefind.view.LoadingDialog;
import com.dallano.garmemex.userdefind.view.XListViewFooter;
import com.dallano.garmemex.util.ActionClickSpan;
import com.dallano.garmemex.util.ActivityResolver;
import com.dallano.garmemex.util.ApiConstants;
import com.dallano.garmemex.util.FileUtil;
import com.dallano.garmemex.util.PublicAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyNotificationActivity extends BaseActivity implements View.OnClickListener, ResponseCallback {

    private Button backButton;
    private TextView titleView;
    private LinearLayout loadingView;
    LinearLayout headerLayout;
    private ListView listView;
    XListViewFooter footerView;
    /**
     * Filled from "newcmts" and "leftmsgnew" on every page response and passed straight to
     * setNewCmts and setLeftMsg, whatever the isfalse code turns out to be.
     */
    private boolean hasNewComments;
    private String leftMessage;
    /** 已加载的页面 */
    private int loadedPage = 1;
    /** 下次加载的页面 */
    private int nextPage = 1;
    List<UserDetail> notifications = new ArrayList<UserDetail>();
    /**
     * Drawable ids handed to the NotificationAdapter when it is built.
     */
    private Integer[] emoticonIcons = { R.drawable.emo01, R.drawable.emo02,
            R.drawable.emo03, R.drawable.emo04, R.drawable.emo05, R.drawable.emo06,
            R.drawable.emo07, R.drawable.emo08, R.drawable.emo09, };
    NotificationAdapter notificationAdapter;
    private TextView sendCodeNewBadge;
    private TextView thirdNewBadge;
    private TextView firthNewBadge;
    /**
     * True when no request is out. loadPage and deleteNotification clear it, and notifySuccess and
     * notifyError set it again. deleteNotification only sends while it is true, so a second delete
     * tap during a pending request does nothing.
     */
    boolean isRequesting = true;
    /** 1: more pages may follow, 3: all pages loaded */
    int listState = 1;

    /**
     * Used when a page response cannot be parsed. It hides the loading view, puts the footer in
     * state 4, shows the message only when it is non-empty, and redraws the rows already held.
     */
    private void showLoadFailure(String error) {
        loadingView.setVisibility(View.GONE);
        footerView.setState(4);
        if (!TextUtils.isEmpty(error)) {
            Toast.makeText(appContext, error, Toast.LENGTH_SHORT).show();
        }
        notificationAdapter.notifyDataSetChanged();
    }

    /**
     * Index removed by removeDeletedNotification once the server confirms. Each confirmDelete overwrites
     * it, so only the latest chosen row is tracked.
     */
    int deletePosition = 0;

    /**
     * The position is stored before the dialog opens because the delete callback removes the row
     * by deletePosition, not by nid. The OK button is given the dialog and the nid; the cancel
     * button is given only the dialog.
     */
    public void confirmDelete(final int position, final String nid) {
        deletePosition = position;
        PublicAlertDialog dialog = new PublicAlertDialog(this, R.style.flowerdialog);
        dialog.show();
        dialog.setTitleText("提示");
        dialog.setMessageText("你确定要删除该通知吗？");
        dialog.setPositiveText("确定");
        dialog.setNegativeText("取消");
        Button buttonDlgConfigLinear = (Button) dialog.findViewById(R.id.public_dialog_button_ok);
        Button buttonCancel = (Button) dialog.findViewById(R.id.public_dialog_button_cancel);

        buttonDlgConfigLinear.setOnClickListener(new NotificationConfirmListener(this, dialog, nid));
        buttonCancel.setOnClickListener(new NotificationDismissListener(this, dialog));
    }

    /**
     * Sends the id as "cids" and shows a loading dialog, which the delete branch of notifySuccess
     * dismisses.
     */
    void deleteNotification(String nid) {
        if (isRequesting) {
            isRequesting = false;
            LoadingDialog.show(this);
            Map params = new HashMap();
            params.put("cids",nid );
            RequestManager.getInstance().sendRequest(appContext, true, params, false, ApiConstants.deleteNotificationAction,
                    ApiConstants.deleteZoneUrl, this, true);
        }
    }

    final void loadPage(String url) {
        // The page follows the last page loaded, so deleted rows do not cause a page to be
        // fetched again.
        nextPage = notifications.isEmpty() ? 1 : loadedPage + 1;
        Map params = new HashMap();
        // With loadedPage 2 and rows still shown, page 3 is asked for; after the last row is
        // deleted the list is empty and page 1 is asked for again. loadedPage only moves in
        // notifySuccess, so a failed request is retried with the same page.
        params.put("page", String.valueOf(nextPage));
        params.put("channel", ServerConfig.platformId);
        // Marks a request as out, so deleteNotification waits until this page's response arrives.
        isRequesting = false;
        RequestManager.getInstance().sendRequest(appContext, true, params, false, ApiConstants.newsAction,
                ApiConstants.newZoneUrl, this, false);
    }

    private void removeDeletedNotification() {
    	// Removes the row at the index saved by confirmDelete. If that empties the list while
    	// listState is 1, the next page is requested so the screen is refilled; with listState 3
    	// the empty list stays.
    	notifications.remove(deletePosition);
    	 if (notifications.size() == 0&&listState == 1) {
    		 loadPage(ApiConstants.newZoneUrl);
    	 }
    	notificationAdapter.notifyDataSetChanged();
    }

    @SuppressLint("NewApi")
	private void initViews() {
        backButton = (Button) findViewById(R.id.tab_top_left_button);
        backButton.setVisibility(View.VISIBLE);
        backButton.setBackgroundResource(R.drawable.return_button_item);
        titleView = (TextView) findViewById(R.id.tab_title);
        titleView.setText("通知");
        headerLayout = (LinearLayout) findViewById(R.id.tt_notification_textview);
        loadingView = (LinearLayout) findViewById(R.id.ll_pb);
        listView = (ListView) findViewById(R.id.notification_listview);
        listView.setFadingEdgeLength(0);
        listView.setCacheColorHint(0);
        footerView = new XListViewFooter(this);
        // The footer is added as not selectable (null data, false). It shows the paging states set
        // by onPageLoaded and showLoadFailure.
        listView.addFooterView(footerView,null,false);
        // Build.VERSION.SDK holds the API level as a string; over-scrolling is turned off only
        // when it parses above 9.
        if (Integer.parseInt(Build.VERSION.SDK) > 9){
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
        backButton.setOnClickListener(this);
        // The adapter is given the notifications list itself, and every later change to that list
        // in this class is followed by notifyDataSetChanged.
        notificationAdapter = new NotificationAdapter(this, notifications, emoticonIcons);
        listView.setAdapter(notificationAdapter);
        titleView.setText("通知");
        // Bottom tab bar; each layout reaches switchTab through onClick.
        firstLayout = (RelativeLayout) findViewById(R.id.relative_first);
        secondLayout = (RelativeLayout) findViewById(R.id.relative_sencode);
        thirdLayout = (RelativeLayout) findViewById(R.id.relative_third);
        fourthLayout = (RelativeLayout) findViewById(R.id.relative_four);
        RelativeLayout firthLayout = (RelativeLayout) findViewById(R.id.relative_firth);
        sendCodeNewBadge = (TextView) findViewById(R.id.sendcode_base_image_view_new);
        thirdNewBadge = (TextView) findViewById(R.id.third_base_image_view_new);
        firthNewBadge = (TextView) findViewById(R.id.firth_base_image_view_new);
        firthLayout.setOnClickListener(this);
        firstLayout.setOnClickListener(this);
        secondLayout.setOnClickListener(this);
        thirdLayout.setOnClickListener(this);
        fourthLayout.setOnClickListener(this);
        RelativeLayout mynotificationMainLl = (RelativeLayout) findViewById(R.id.my_notification_main);
        mynotificationMainLl.setBackgroundColor(getResources().getColor(R.color.white));
        TextView tv = (TextView)findViewById(R.id.head_notification);
        // The header text is read as HTML and the whole of it becomes one clickable
        // ActionClickSpan. LinkMovementMethod is what lets the TextView pass touches to that span.
        Spanned text = Html.fromHtml(tv.getText().toString().trim());
        SpannableString sp = new SpannableString(text);
        ChatMessage msg = new ChatMessage();
        sp.setSpan(new ActionClickSpan(MyNotificationActivity.this,"12","1","1", "", msg), 0, tv.getText().toString().trim().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(sp);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void notifyError(String action, VolleyError volleyError, Map params,  boolean hideLoading, Object data) {
        // Only reopens isRequesting after the base class handles the error; the list and footer
        // are left as they were.
        super.notifyError(action, volleyError, params, hideLoading, data);
        isRequesting = true;
    }

    @Override
    public void notifySuccess(String action, JSONObject json, Map params, boolean hideLoading, Object data) {
        // Reset first, so a response to either action allows the next request even if the parsing
        // below throws.
        isRequesting = true;
         if (action.equals(ApiConstants.newsAction)) {
            try {
                // isfalse chooses the outcome: 1 opens login with type "1" and finishes, 2 opens
                // RegisterThird and finishes, and any other value is a page of rows. The comment
                // flag and message are applied before this check in every case.
                int isFalse = json.getInt("isfalse");
                hasNewComments = json.getBoolean("newcmts");

                setNewCmts(hasNewComments);

                leftMessage = json.getString("leftmsgnew");
                setLeftMsg(leftMessage);

                if (isFalse == 1) {

                    Intent intent = new Intent(MyNotificationActivity.this, LoginActivity.class);
                    intent.putExtra("type", "1");
                    startActivity(intent);
                    finish();
                } else if (isFalse == 2) {
                    startActivity(new Intent(this, RegisterThird.class));
                    finish();
                } else {

                    // Only a successful page moves loadedPage, so the next loadPage continues from
                    // it.
                    loadedPage = nextPage;
                    JSONArray dataList = new JSONArray(json.getString("list"));
                    // A page with fewer than 10 rows is taken as the last: 7 rows sets listState 3
                    // and the footer shows the end state. Exactly 10 rows keeps listState 1, so
                    // another page is allowed even if it comes back empty.
                    if (dataList.length() < 10) {
                        listState = 3;
                    } else {
                        listState = 1;
                    }
                    for (int i = 0; i < dataList.length(); i++) {
                        // Each key is stored under the setter shown, whatever its name; for
                        // example, "content" goes to setWorkplace and "cid" to setWorkCompany.
                        UserDetail msg = new UserDetail();
                        JSONObject jobj = (JSONObject) dataList.get(i);
                        msg.setRealName(jobj.getString("photosrc"));
                        msg.setSignature(jobj.getString("sid"));
                        msg.setAddress(jobj.getString("ctype"));
                        String agreementId = jobj.getString("content");
                        // setHasCar is true only when istop is above 0 and the content is not the
                        // fixed deleted-content text. A deleted notice never gets it, even with
                        // istop set.
                        if (jobj.getInt("istop") > 0&&!agreementId.equals("内容已删除")) {
                            msg.setHasCar(true);
                        } else {
                            msg.setHasCar(false);
                        }
                        msg.setEducation(jobj.getString("isprivate"));
                        msg.setWorkplace(agreementId);
                        msg.setIncome(jobj.getString("sendtime"));
                        msg.setIndustry(jobj.getString("sids"));
                        msg.setSalary(jobj.getString("nickname"));
                        msg.setHobby(jobj.getString("isread"));
                        msg.setNation(jobj.getString("content_q"));
                        msg.setBirthday(jobj.getString("atime"));
                        msg.setHometown(jobj.getString("sex"));
                        msg.setWorkCompany(jobj.getString("cid"));
                        msg.setSchool(jobj.getString("content_c"));
                        msg.setSmoking(jobj.getString("mysex"));
                        msg.setDrinking(jobj.getString("photoid"));
                        msg.setAge(jobj.getInt("status"));
                        // issincere 1 gives true; any other number gives false.
                        msg.setMarried(1 == jobj.getInt("issincere") ? true : false);
                        // The link of a notice that offers an app: its text, APK url, package and md5.
                        msg.setWorkType(jobj.getString("keyname"));
                        msg.setPosition(jobj.getString("keyurl"));
                        msg.setWorkEarning(jobj.getString("package"));
                        msg.setWorkPost(jobj.getString("md5apk"));
                        notifications.add(msg);
                    }
                    onPageLoaded();
                }
            } catch (Exception e) {
                e.printStackTrace();
                showLoadFailure(appContext.getResources().getString(R.string.error));
            }
        } else if (action.equals(ApiConstants.deleteNotificationAction)){
        	// The delete response always dismisses the loading dialog. Only isfalse 0 removes the
        	// row; a non-zero code or a parse failure leaves the list as it is and shows the same
        	// failure toast.
        	LoadingDialog.dismiss();
        	try{
        		if(json.getInt("isfalse")==0){
        			removeDeletedNotification();
        		}else{
        			Toast.makeText(getApplicationContext(), "删除通知失败，请稍后再试！", Toast.LENGTH_SHORT).show();
        		}
        	}catch(Exception e){
        		e.printStackTrace();
        		Toast.makeText(getApplicationContext(), "删除通知失败，请稍后再试！", Toast.LENGTH_SHORT).show();
        	}
        }
    }

    /**
     * The footer state follows listState: 3 when all pages are loaded, 2 when more may follow.
     * Then the tab badges are refreshed from app state and the list is redrawn.
     */
    public void onPageLoaded() {
        loadingView.setVisibility(View.GONE);
        if(listState==3){
            footerView.setState(3);
        }else if (listState == 1) {
            footerView.setState(2);
        }
        updateHeaderViews(thirdNewBadge, sendCodeNewBadge, app.isLocked(), app.getNewChatFriend(), firthNewBadge,
              getCurrentTab());
        notificationAdapter.notifyDataSetChanged();
    }

    /**
     * Link in a system notice (ported from the V2 ad click, download target only): opens the app
     * when installed, installs an APK already downloaded with the right md5, else downloads it.
     */
    public void openLink(UserBase info, boolean installed) {
        try {
            if (installed) {
                Intent intent = new Intent();
                // getSchool() is used as the package name, and its launch activity is looked up.
                // NEW_TASK is set because the activity belongs to another app.
                intent.setComponent(new ComponentName(info.getSchool(), ActivityResolver.getLaunchActivityName(this, info.getSchool())));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return;
            }
            // The local file name is the last path segment of getName(): for ".../files/app.apk"
            // it is "app.apk".
            String fileName = info.getName().substring(info.getName().lastIndexOf("/") + 1);
            File file = new File(FileDownloader.downloadDir, fileName);
            // "-1" stands for no file on disk and cannot equal a real md5 hex string, so a missing
            // file never passes the md5 test.
            String md5 = "-1";
            if (file.exists()) {
                md5 = FileDownloader.getFileMd5(file);
            }
            int status = 0;
            // A download id kept in app.pendingReplies under the package name gives the download
            // status; with no id the status stays 0.
            Long id = app.pendingReplies.get(info.getSchool());
            if (id != null) {
                status = FileUtil.getDownloadStatus(this, id);
            }
            // Installs when the file exists with status 5 and getHeight() gives no expected md5,
            // or when the file's md5 equals getHeight() whatever the status.
            if ((file.exists() && status == 5 && TextUtils.isEmpty(info.getHeight())) || md5.equalsIgnoreCase(info.getHeight())) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                appContext.startActivity(intent);
                return;
            }
            // Statuses 2, 3 and 4 count as a download still running, so no second download starts.
            if (status == 2 || status == 3 || status == 4) {
                Toast.makeText(this, "文件正在下载中，请耐心等待！", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(getApplicationContext(), "下载中", Toast.LENGTH_SHORT).show();
            if (!new File(FileDownloader.downloadDir).exists()) {
                new File(FileDownloader.downloadDir).mkdir();
            }
            // Any old file of the same name is deleted before FileDownloader starts a fresh
            // download into downloadDir.
            file.delete();
            new FileDownloader(this).download(info);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Tab indexes do not follow the layout order: relative_third goes to 3 and relative_four
        // to 2.
        switch (v.getId()) {
            case R.id.relative_first:
                switchTab(0);
                break;
            case R.id.relative_sencode:
                switchTab(1);
                break;
            case R.id.relative_third:
                switchTab(3);
                break;
            case R.id.relative_four:
                switchTab(2);
                break;
                case R.id.relative_firth:
                      switchTab(4);
                      break;
            case R.id.tab_top_left_button:
                this.finish();
                this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mynotification_main);
        initViews();
        // Added to the inherited secondaryActivities list before the first request is sent.
        secondaryActivities.add(this);
        loadPage(ApiConstants.newZoneUrl);
        listView.setOnScrollListener(new MyNotificationScrollListener(this));
        listView.setOnItemLongClickListener(new NotificationItemLongClickListener(this));
        notificationAdapter.registerDataSetObserver(new NotificationEmptyObserver(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RequestManager.getInstance().saveUuid(ApiConstants.newsAction);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The badges are read again from app state each time the screen returns, so they reflect
        // changes made while it was hidden.
        StatService.onResume(this);
        app.setNetworkType(3);
        Logger.info("TAG", MyNotificationActivity.class.getName() + "" + "  ：  " + app.getNewChatFriend());
        updateHeaderViews(thirdNewBadge, sendCodeNewBadge, app.isLocked(), app.getNewChatFriend(), firthNewBadge,
             getCurrentTab());
    }

}
