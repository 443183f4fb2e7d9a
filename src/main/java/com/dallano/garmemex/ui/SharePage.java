/*
 * Share screen that sends a fixed invitation link to QQ friends, QQ Zone, WeChat chats or WeChat
 * Moments, and also hosts the bottom tab bar. onCreate wires the four share icons, the back button
 * and the tab layouts to onClick, then asks the server for the bubble prompt. onClick checks that
 * the matching client app is installed for QQ friends and both WeChat targets, stores a code in
 * the static shareChannel, and calls shareToQq or shareToWeChat. Each share also sends a report
 * request. Its reply, like the prompt reply, comes back to this activity through onResult, where
 * the prompt reply refreshes the badge views.
 */
package com.dallano.garmemex.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dallano.garmemex.R;
import com.dallano.garmemex.base.BaseActivity;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ResponseCallback;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.util.ActivityResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SharePage extends BaseActivity implements View.OnClickListener {
    /**
     * Tab bar layouts, filled by findFourRelated and routed to navigateTo in onClick.
     */
    private RelativeLayout firstLayout4;
    private RelativeLayout secondLayout4;
    private RelativeLayout thirdLayout4;
    private RelativeLayout fourthLayout4;
    private RelativeLayout fifthLayout2;


    /**
     * Badge views passed to setBadgeVisibility; they stay null until findFourRelated runs in
     * onCreate.
     */
    private TextView sendCodeTextView;
    private TextView thirdTextView;
    private TextView firthTextView;

    private ImageView wxFriendIcon;//微信朋友
    private ImageView wxFriendPyqIcon;//朋友圈
    private ImageView qqFriendIcon;//QQ好友
    private ImageView qqFriendPyqIcon;//QQ空间

    /**
     * QQ share objects are rebuilt on every shareToQq call, so nothing here carries over between
     * shares.
     */
    private QQAuth qqShareApi = null;    // qq分享api
    /**
     * Sent as req_type for QQ friends; a value of 5 swaps the image key to imageLocalUrl and
     * leaves out title, link and summary.
     */
    private int reqType = 1;    // 分享类型
    private com.tencent.connect.share.QQShare qqShareHelper = null;    // qq分享助手(可处理回调)
    /**
     * Sent unchanged as the cflag entry of the QQ bundle.
     */
    private int qqCflag = 0;    // 分享可选按钮配置
    /**
     * Sent as req_type for QQ Zone shares, separate from reqType.
     */
    private int qzoneReqType = 0;
    private Tencent tencentApi = null;

    /**
     * Summary text used in every QQ and WeChat message built here.
     */
    String shareSummary = "完全免费的婚恋交友平台。在线单身都在这儿！";

    /**
     * Set by onClick to "10", "11", "12" or "13" for QQ friends, QQ Zone, WeChat chat or Moments
     * just before sharing; being static, the value outlives this activity.
     */
    public static String shareChannel = null;

    /**
     * Posts a share report with the fixed parameter type=1 through RequestManager; the reply
     * arrives at responseCallback under ServerConfig.shareAction, which onResult below only logs.
     */
    public static void reportShare(Context appContext, String shareChannel, ResponseCallback responseCallback) {
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("type", "1");
            RequestManager.getInstance().sendRequest(appContext, false, paramsMap, false, ServerConfig.shareAction, ServerConfig.shareUrl, responseCallback, true);
    }

    /**
     * Scans every installed package for an exact package-name match and stops at the first hit; a
     * null package list or no match gives false, so "com.tencent.mm" is true only when that exact
     * package is present.
     */
    public static boolean isAppInstalled(Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                if (uri.equals(packageInfo.packageName)) {
                    installed = true;
                    break;
                }
            }
        }
        return installed;
    }

    /**
     * Makes a per-send tag from the current millisecond count, e.g. tag "webpage" at 12345 gives
     * "webpage12345", and a null tag gives "12345".
     */
    private String createShareTag(String tag) {
        return tag == null ? String.valueOf(System.currentTimeMillis()) : tag + System.currentTimeMillis();
    }

    /**
     * The report is sent and the QQ auth and share helper are created on the calling thread; the
     * bundle is built and the SDK is called on a new worker thread, with isQzone choosing between
     * the QQ friend and QQ Zone formats.
     */
    private void shareToQq(final boolean isQzone) {
        try {
            // The report goes out before the share starts, whatever the share's outcome.
            reportShare(getApplicationContext(), "1", this);
            final String qqAppId = "YOUR_QQ_APP_ID";
            qqShareApi = QQAuth.createInstance(qqAppId, getApplicationContext());
            qqShareHelper = new com.tencent.connect.share.QQShare(this, qqShareApi.getQQToken());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bundle bundle = new Bundle();
                        if (!isQzone) {
                            // Any req_type other than 5 is a link share and needs title, target
                            // link and summary.
                            if (reqType != 5) {
                                bundle.putString("title", "单身在线");
                                bundle.putString("targetUrl", "http://app.dating-service.example/share/index");
                                bundle.putString("summary", shareSummary);
                            }
                            String rootImgUrl = "http://img.dating-service.example/image/mobile/logo1.jpg";
                            bundle.putString("imageUrl", rootImgUrl);
                            // With reqType 1 this rewrites the same imageUrl entry; with 5 it adds
                            // the image under imageLocalUrl instead.
                            bundle.putString(reqType == 5 ? "imageLocalUrl" : "imageUrl", rootImgUrl);
                            bundle.putString("appName", "单身在线");
                            bundle.putInt("req_type", reqType);
                            bundle.putInt("cflag", qqCflag);
                            qqShareHelper.shareToQQ(SharePage.this, bundle, new IUiListener() {
                                @Override
                                public void onComplete(Object ret) {
                                }

                                @Override
                                public void onError(UiError e) {
                                }

                                @Override
                                public void onCancel() {
                                    if (reqType != 5) {
                                    }
                                }
                            });
                        } else {
                            // QQ Zone uses a Tencent instance created with the same app id rather
                            // than the QQShare helper.
                            tencentApi = Tencent.createInstance(qqAppId, getApplicationContext());
                            bundle.putInt("req_type", qzoneReqType);
                            bundle.putString("title", "单身在线");
                            bundle.putString("summary", shareSummary);
                            bundle.putString("targetUrl", "http://app.dating-service.example/share/index");
                            ArrayList<String> imageList = new ArrayList<String>();
                            String rootImgUrl = "http://img.dating-service.example/image/mobile/logo1.jpg";
                            imageList.add(rootImgUrl);
                            // QQ Zone expects a list of image URLs under imageUrl, unlike the
                            // single string used for QQ friends.
                            bundle.putStringArrayList("imageUrl", imageList);
                            tencentApi.shareToQzone(SharePage.this, bundle, new IUiListener() {
                                @Override
                                public void onComplete(Object ret) {
                                }

                                @Override
                                public void onError(UiError e) {
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * shareToFriend true sends to scene 1 with the summary folded into the title, which onClick
     * uses for Moments; false sends to scene 0 with a separate title and description, used for a
     * WeChat chat.
     */
    private void shareToWeChat(boolean shareToFriend) {
        String wxAppId = "YOUR_WECHAT_APP_ID";
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this, wxAppId, true);
        wxApi.registerApp(wxAppId);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://app.dating-service.example/share/index";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        if(shareToFriend){
            msg.title = "单身在线 - " + shareSummary;
        }else{
            msg.title = "单身在线";
            msg.description = shareSummary;
        }
        // The thumbnail is decoded from the share_icon drawable and turned into the byte array the
        // WeChat message carries.
        msg.thumbData = ActivityResolver.bmpToByteArray(BitmapFactory.decodeResource(getResources(), R.drawable.share_icon), true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A time-based transaction tag keeps each request distinct, e.g. two sends a few
        // milliseconds apart get different tags.
        req.transaction = createShareTag("webpage");
        req.message = msg;
        req.scene = shareToFriend ? (1) : 0;
        wxApi.sendReq(req);

        // Unlike the QQ path, the report is sent after the request has been handed to WeChat.
        reportShare(getApplicationContext(), "1", this);
    }

    /**
     * Registers the WeChat app id on an API made from appContext with a null id; any exception is
     * printed so onCreate carries on.
     */
    private void openAuthorPage() {
        try {
            String woAppId = "YOUR_WECHAT_APP_ID";
            WXAPIFactory.createWXAPI(appContext, null).registerApp(woAppId);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 获取气泡提示
     */
    private void closeActivity() {
            // The trimmed version string resource is sent as "version"; the reply comes back to
            // onResult under ServerConfig.bubbleAction.
            Map<String, String> paramsMps = new HashMap<String, String>();
            paramsMps.put("version", this.getText(R.string.version).toString().trim());
            RequestManager.getInstance().sendRequest(SharePage.this, true, paramsMps, false, ServerConfig.bubbleAction, ServerConfig
                    .promptUrl, this, false);
    }

    @Override
    public void onError2(String action, VolleyError error, Map<String, String> params, boolean goOnThread, Object tag) {
        super.onError2(action, error, params, goOnThread, tag);
    }

    @Override
    public void onResultWithCode(String action, JSONObject jsonObject, String msgCode, Map<String, String> params, boolean success, Object tag) {
        super.onResultWithCode(action, jsonObject, msgCode, params, success, tag);
    }

    @Override
    public void onResult(String action, JSONObject jsonObject, Map<String, String> params, boolean success, Object tag) {
        super.onResult(action, jsonObject, params, success, tag);
        // The share report reply is only logged with its isfalse value; nothing on screen changes.
        if (action.equals(ServerConfig.shareAction)) {
            try {
                Log.d("wzzn", "type=" + params.get("type") + "  share QQ isfalse = " + jsonObject.getInt("isfalse"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (action.equals(ServerConfig.bubbleAction)) {
            try {
                int isfalse = jsonObject.getInt("isfalse");
                // Only isfalse 0 updates state; a missing newcmts or leftmsgnew key throws, is
                // printed, and leaves the badges as they were.
                if (isfalse == 0) {
                    boolean newcmt = jsonObject.getBoolean("newcmts");
                    String leftMsg = jsonObject.getString("leftmsgnew");
                    setNewComments(newcmt);
                    setLeftMsg(leftMsg);
                    // 设置小圆点
                    setBadgeVisibility(thirdTextView, sendCodeTextView, app.hasNewComments(), app.hasNewNotices(), firthTextView, getMessageCount());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Tab layouts map to navigateTo indexes 0, 1, 3, 2 and 4 in layout order, so the third and
        // fourth tabs pass 3 and 2.
        switch (v.getId()) {
            case R.id.tab_top_left_button:
                this.finish();
                break;
            case R.id.relative_first:
                navigateTo(0);
                break;
            case R.id.relative_sencode:
                navigateTo(1);
                break;
            case R.id.relative_third:
                navigateTo(3);
                break;
            case R.id.relative_four:
                navigateTo(2);
                break;
            case R.id.relative_firth:
                navigateTo(4);
                break;
            case R.id.qq_friend:
                // Any one of three QQ package names counts as QQ being installed.
                if (isAppInstalled(this, "com.tencent.mobileqq") || isAppInstalled(this, "com.tencent.minihd.qq") || isAppInstalled(this, "com.tencent.qq")) {
                    shareChannel = "10";
                    shareToQq(false);
                } else {
                    Toast.makeText(SharePage.this, getString(R.string.no_install_qq), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.qq_friend_pyq:
                // QQ Zone sharing starts without an install check.
                shareChannel = "11";
                shareToQq(true);
                break;
            case R.id.wx_friend:
                if (isAppInstalled(this, "com.tencent.mm")) {
                    shareChannel = "12";
                    shareToWeChat(false);
                } else {
                    Toast.makeText(SharePage.this, getString(R.string.no_install_weixin), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.wx_friend_pyq:
                if (isAppInstalled(this, "com.tencent.mm")) {
                    shareChannel = "13";
                    shareToWeChat(true);
                } else {
                    Toast.makeText(SharePage.this, getString(R.string.no_install_weixin), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_page);
        subActivities.add(this);
        openAuthorPage();
        Button leftButton = (Button) findViewById(R.id.tab_top_left_button);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setBackgroundResource(R.drawable.return_button_item);
        wxFriendIcon = (ImageView) findViewById(R.id.wx_friend);
        wxFriendPyqIcon = (ImageView) findViewById(R.id.wx_friend_pyq);
        qqFriendIcon = (ImageView) findViewById(R.id.qq_friend);
        qqFriendPyqIcon = (ImageView) findViewById(R.id.qq_friend_pyq);
        TextView titleTextView = (TextView) findViewById(R.id.tab_title);
        titleTextView.setText(getText(R.string.shared_title));
        leftButton.setOnClickListener(this);
        wxFriendIcon.setOnClickListener(this);
        wxFriendPyqIcon.setOnClickListener(this);
        qqFriendIcon.setOnClickListener(this);
        qqFriendPyqIcon.setOnClickListener(this);

        // Badge views must be found before the prompt request, since its reply passes them to
        // setBadgeVisibility.
        findFourRelated();//查找底部按钮的id
        closeActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(SharePage.this);
        //设置小圆点
        setBadgeVisibility(thirdTextView, sendCodeTextView, app.hasNewComments(), app.hasNewNotices(), firthTextView, app.getMessageCount());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 底部查找控件ID
     */
    private void findFourRelated() {
        firstLayout4 = (RelativeLayout) findViewById(R.id.relative_first);
        secondLayout4 = (RelativeLayout) findViewById(R.id.relative_sencode);
        thirdLayout4 = (RelativeLayout) findViewById(R.id.relative_third);
        fourthLayout4 = (RelativeLayout) findViewById(R.id.relative_four);
        sendCodeTextView = (TextView) findViewById(R.id.sendcode_base_image_view_new);
        thirdTextView = (TextView) findViewById(R.id.third_base_image_view_new);
        firthTextView = (TextView) findViewById(R.id.firth_base_image_view_new);
        fifthLayout2 = (RelativeLayout) findViewById(R.id.relative_firth);

        fifthLayout2.setOnClickListener(this);
        firstLayout4.setOnClickListener(this);
        secondLayout4.setOnClickListener(this);
        thirdLayout4.setOnClickListener(this);
        fourthLayout4.setOnClickListener(this);
    }
}
