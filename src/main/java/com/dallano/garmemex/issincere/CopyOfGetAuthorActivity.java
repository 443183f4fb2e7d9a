/*
 * Runs the identity-verification screen, where the user enters a real name and an ID card number,
 * adds a photo from the camera or gallery, and submits, while a share panel offers QQ, Qzone and
 * WeChat sharing. onCreate builds the views and calls loadAuthorStatus. Its reply arrives in
 * notifySuccess, which stores authStep, the badge counts and the profile text, then either shows
 * the share panel or lets refreshAuthorView fill the form or open another page. A chosen photo is
 * scaled, then uploadPhoto posts it from a background executor through uploadMultipart and turns
 * the JSON status into one message for messageHandler, which reacts on the main thread. photoUri
 * is the shared state linking photo loading, upload and submitAuthInfo, which refuses to submit
 * without it.
 */
package com.dallano.garmemex.issincere;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dallano.garmemex.R;
import com.garmemex.BaseActivity;
import com.dallano.garmemex.bean.ChatMessage;
import com.dallano.garmemex.logs.Logger;
import com.dallano.garmemex.network.RequestManager;
import com.dallano.garmemex.network.ResponseCallback;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.network.SessionJsonRequest;
import com.dallano.garmemex.util.ActionClickSpan;
import com.dallano.garmemex.util.ActivityResolver;
import com.dallano.garmemex.util.BitmapUtil;
import com.dallano.garmemex.util.FileHelper;
import com.dallano.garmemex.util.FileNameUtils;
import com.dallano.garmemex.util.PrefsManager;
import com.dallano.garmemex.myzone.AuthorXieYi;
import com.garmemex.LoginActivity;
import com.garmemex.RegistFour;
import com.garmemex.RegisterThird;
import com.dallano.garmemex.share.SharePage;
import com.dallano.garmemex.userdefind.view.UploadFaceDialog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Acts as the click listener for every tappable view wired in initViews. It also acts as the
 * ResponseCallback passed to RequestManager, so Volley replies to the status, field-edit and
 * submit requests come back through notifySuccess, notifySuccessWithCode and notifyError on this
 * instance.
 */
public class CopyOfGetAuthorActivity extends BaseActivity implements
        View.OnClickListener, ResponseCallback {
    private ImageView wxFriend;
    private ImageView wxFriendPyq;
    private ImageView qqFriend;
    private ImageView qqFriendPyq;
    private Button mobileButton;
    private Button albumButton;
    private ImageView authorImage;
    private Button submitButton;
    private TextView xieyiText;
    private Button photoButton;
    private TextView cardErrorText;
    private TextView sendCodeBadge;
    private TextView thirdBadge;
    private TextView firthBadge;
    /**
     * Count taken from leftmsgnew in the status reply. The value -1 or any positive value shows
     * sendCodeBadge in refreshAuthorView. The value 0 leaves that badge as it was.
     */
    private int leftMessageCount = 0;
    /**
     * Taken from newcmts in the status reply. It drives thirdBadge visibility and is also passed
     * to BaseActivity through setNewCmts.
     */
    private boolean hasNewComments;
    /**
     * Written on the upload worker thread from the isfalse field of the photo upload reply. It is
     * read by the LOAD_INFO_ON_CHUSHIHUA case of messageHandler, which the same worker posts right
     * after writing it.
     */
    private String verifyStatus;
    private ProgressBar progressBar;

    /**
     * Codes for messageHandler. Each value only needs to differ from the other codes handled in
     * the same switch.
     */
    private static final int LOAD_INFO_ON_RESULT = 555555;
    private static final int LOAD_INFO_ON_JUMP = 666666;

    /**
     * 弹出层，包括微信朋友圈等
     */
    private LinearLayout shareParentView;
    /**
     * Bottom area made visible for every status other than 5, and again after any share click
     * replaces the share panel.
     */
    private LinearLayout shareBottomView;
    private String displayName;
    private String displayIdCard;
    /**
     * Result of the last RegistFour.saveScaledBitmapAndRecycle call. The upload only starts when
     * it is true, and the handler reloads the status for verifyStatus "0" only while it is still
     * true.
     */
    private boolean photoScaled;
    /**
     * Status read from isfalse of the certInfoUrl reply. The value 5 shows the share panel. 0
     * fills the form, 1 and 2 open the login or registration page, and 4 opens the author page and
     * closes this one.
     */
    private int authStep;
    /**
     * True once the server reports a photo path or a local photo scales successfully. It decides
     * whether photoButton reads as add or replace, and whether the two hidden buttons are shown.
     */
    private  boolean hasPhoto;
    private static final int PHOTO_BUTTON_REFRESH = 6534;

    private final int LOAD_INFO_ON_CHUSHIHUA = 888888;
    private final int TOP_O_VERSION = 777777;
    private Button firstHiddenButton;
    private Button secondHiddenButton;
    /**
     * The raw upload reply split on '|'. It is filled only when the JSON status matched none of
     * the handled codes, and the LOAD_INFO_ON_JUMP case compares element 0 with "false" and
     * element 1 with a status code.
     */
    private String resultParts[];
    private static final int TIME_OUT = 111111;
    private static final int ERROR_EXCETION = 222222;
    private static final int LOAD_INFO_ON_SUCC = 333333;
    private static final int LOAD_INFO_OK = 454334;
    private static final int MAIN_TO_MYAUTORPAGE = 234567;
    /**
     * Static, so the rotation read from the last camera shot is shared by every instance. It is
     * copied into RegistFour.uploadCount before the photo is scaled.
     */
    private static int exifRotation;


    private Button topLeftButton;
    private TextView titleText;
    private TextView nameText;
    private TextView cardText;

    /**
     * Closes the StatService page session that onResume opened. It then redraws the header badges
     * from app-wide state, so counts changed elsewhere show up here too.
     */
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        updateHeaderViews(thirdBadge, sendCodeBadge, app.isLocked(), app.getNewChatFriend(), firthBadge, app.getUnreadCount());
    }

    /**
     * Opens the StatService page session that onPause closes. It refreshes the header badges from
     * app-wide values whenever the screen comes back to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        updateHeaderViews(thirdBadge, sendCodeBadge, app.isLocked(), app.getNewChatFriend(), firthBadge, app.getUnreadCount());
    }

    /**
     * Created with the no-argument constructor during field initialisation on the main thread, so
     * handleMessage runs on the UI thread. The upload worker therefore posts codes here instead of
     * touching views. Every message first hides progressBar, which ends the spinner that
     * uploadPhoto showed.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            progressBar.setVisibility(View.GONE);
            switch (msg.what) {
                // Same layout logic as refreshAuthorView, except that badges go through
                // setBadgeVisibility with getMessageCount. photoButton and the two hidden buttons
                // follow hasPhoto before the authStep dispatch.
                case LOAD_INFO_ON_SUCC:
                    setBadgeVisibility(thirdBadge, sendCodeBadge, hasNewComments, String.valueOf(leftMessageCount), firthBadge, getMessageCount());
                    photoButton.setVisibility(View.VISIBLE);
                    if (hasPhoto) {
                        photoButton.setText("更换认证照");
                        firstHiddenButton.setVisibility(View.GONE);
                        secondHiddenButton.setVisibility(View.GONE);
                    } else {
                        firstHiddenButton.setVisibility(View.VISIBLE);
                        secondHiddenButton.setVisibility(View.VISIBLE);
                        photoButton.setText(R.string.add_photo_text);
                    }
                    // For step 0, the server name and card number are copied into displayName and
                    // displayIdCard and into the two text fields. The stored photo is fetched only
                    // when a path exists.
                    if (authStep == 0) {
                        displayName = userName;
                        displayIdCard = idCard;
                        setBadgeVisibility(thirdBadge, sendCodeBadge, hasNewComments, String.valueOf(leftMessageCount),firthBadge,getMessageCount());
                        nameText.setText(userName);
                        cardText.setText(idCard);
                        if (!TextUtils.isEmpty(photoPath))
                            loadAuthorPhoto(authorImage, photoPath);
                    } else if (authStep == 1) {
                        Intent intent = new Intent(CopyOfGetAuthorActivity.this, LoginActivity.class);
                        intent.putExtra("type", "1");
                        startActivity(intent);
                    } else if (authStep == 2) {
                        Intent intent = new Intent(CopyOfGetAuthorActivity.this, RegisterThird.class);
                        startActivity(intent);
                    } else if (authStep == 4) {
                        Intent intent = new Intent(CopyOfGetAuthorActivity.this, MyAuthorPageActivity.class);
                        intent.putExtra("uid", app.getUid());
                        startActivity(intent);
                        finish();
                    } else {
                        photoButton.setVisibility(View.VISIBLE);
                        photoButton.setText(R.string.add_photo_text);
                        if (hasNewComments) {
                            thirdBadge.setVisibility(View.VISIBLE);
                        } else {
                            thirdBadge.setVisibility(View.GONE);
                        }
                        String nullMessage = String
                                .valueOf(leftMessageCount);
                        // Round-trips the int through a String, so intForString always equals
                        // leftMessageCount. For example, 3 becomes "3" and then 3 again, which
                        // shows sendCodeBadge. The value 0 shows nothing new here.
                        int intForString = Integer.valueOf(nullMessage);
                        if (-1 == intForString) {
                            sendCodeBadge.setVisibility(View.VISIBLE);
                        }
                        if (intForString > 0) {
                            sendCodeBadge.setVisibility(View.VISIBLE);
                        }
                        setBadgeVisibility(thirdBadge, sendCodeBadge, hasNewComments, String.valueOf(leftMessageCount),firthBadge,getMessageCount());
                    }
                    break;
                case PHOTO_BUTTON_REFRESH:
                    // ScrollView clamps scrollTo to its content height, so the large y value lands
                    // at the bottom of the form.
                    scrollView.scrollTo(0, 10000);
                    scrollView.invalidate();
                    break;
                case LOAD_INFO_ON_RESULT:
                    Intent intentTo = new Intent(CopyOfGetAuthorActivity.this,
                            LoginActivity.class);
                    intentTo.putExtra("type", "1");
                    startActivity(intentTo);
                    break;
                case LOAD_INFO_OK:
                    Toast.makeText(getApplicationContext(), "认证资料不完整", 0).show();
                    break;
                case TIME_OUT:
                    Toast.makeText(getApplicationContext(), R.string.timeout, 0)
                            .show();
                    break;
                // Reaction to a photo upload reply. sincereFlag "1" takes priority over every
                // verifyStatus value. Otherwise each status code leads to one page or toast, and
                // unknown codes show the upload-failure text. The surrounding catch discards any
                // exception so the handler keeps running.
                case LOAD_INFO_ON_CHUSHIHUA:
                    try {
                        if (authorImage == null) {
                            authorImage = (ImageView) findViewById(R.id.image_view_tijiaoauthor);
                        }

                        firstHiddenButton.setVisibility(View.GONE);
                        secondHiddenButton.setVisibility(View.GONE);
                        if ("1".equals(sincereFlag)) {
                            Intent intent = new Intent(
                                    CopyOfGetAuthorActivity.this,
                                    AuthormemberQuality.class);
                            startActivity(intent);
                            finish();
                        } else if ("0".equals(verifyStatus)) {
                            if (photoScaled)
                                loadAuthorStatus();
                        } else if ("1".equals(verifyStatus)) {
                            Intent intent = new Intent(
                                    CopyOfGetAuthorActivity.this,
                                    LoginActivity.class);
                            intent.putExtra("type", "1");
                            startActivity(intent);
                        } else if ("2".equals(verifyStatus)) {
                            Intent intent2 = new Intent(
                                    CopyOfGetAuthorActivity.this,
                                    RegisterThird.class);
                            startActivity(intent2);
                        } else if ("3".equals(verifyStatus)) {
                            Toast.makeText(getApplicationContext(),
                                    "图片格式错误，请重新换一张真实照片", Toast.LENGTH_SHORT)
                                    .show();
                        } else if ("4".equals(verifyStatus)) {
                            Toast.makeText(getApplicationContext(), "上传图片失败",
                                    Toast.LENGTH_SHORT).show();
                        } else if ("5".equals(verifyStatus)) {
                            Toast.makeText(getApplicationContext(), "认证资料提交失败",
                                    Toast.LENGTH_SHORT).show();
                        } else if ("6".equals(verifyStatus)) {
                            Toast.makeText(getApplicationContext(), "此身份证已认证过。",
                                    Toast.LENGTH_SHORT).show();
                        } else if ("7".equals(verifyStatus)) {
                            Toast.makeText(getApplicationContext(),
                                    "认证必须年满18周岁，请以后再提出认证申请", Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Toast.makeText(getApplicationContext(), "上传图片失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                    }
                    break;
                case TOP_O_VERSION:
                    Intent intentToRegister = new Intent(CopyOfGetAuthorActivity.this,
                            RegisterThird.class);
                    startActivity(intentToRegister);
                    break;
                case ERROR_EXCETION:
                    Toast.makeText(getApplicationContext(), R.string.error, 0)
                            .show();
                    break;
                // Used when the upload reply's status fell outside the handled codes. Both
                // conditions must hold: element 0 must be "false" and element 1 must be 2, 3, 4 or
                // 6, each of which gives a page or toast. Every other combination shows the
                // upload-failure toast.
                case LOAD_INFO_ON_JUMP:
                    if ("false".equals(resultParts[0]) && "2".equals(resultParts[1])) {
                        Intent intent = new Intent(
                                CopyOfGetAuthorActivity.this,
                                RegisterThird.class);
                        startActivity(intent);
                    } else if ("false".equals(resultParts[0])
                            && "3".equals(resultParts[1])) {
                        Toast.makeText(getApplicationContext(),
                                "图片格式错误，请重新换一张真实照片", Toast.LENGTH_SHORT).show();
                    } else if ("false".equals(resultParts[0])
                            && "4".equals(resultParts[1])) {
                        Toast.makeText(getApplicationContext(), "上传图片失败",
                                Toast.LENGTH_SHORT).show();
                    } else if ("false".equals(resultParts[0])
                            && "6".equals(resultParts[1])) {
                        Toast.makeText(getApplicationContext(), "此身份证已认证过。",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "上传图片失败",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Posted by uploadPhoto when isfalse is "5" and sincereFlag is neither "0" nor
                // "1". The uid from app is passed on, and finish() takes this screen off the back
                // stack.
                case MAIN_TO_MYAUTORPAGE:
                    Intent intentToMyAuthor = new Intent(
                            CopyOfGetAuthorActivity.this, MyAuthorPageActivity.class);
                    intentToMyAuthor.putExtra("uid", app.getUid());
                    startActivity(intentToMyAuthor);
                    finish();
                    break;
                // arg1 equal to 1 stores uid "1" in app, opens MyAuthorPageActivity and finishes
                // this screen. Any other value opens AuthormemberQuality and keeps this screen.
                // This is the same split that navigateAfterAuth makes.
                case 845934:
                    try {
                        int istrue = msg.arg1;
                        String msgSincereInfo = (String) msg.obj;
                        if (1 == istrue) {
                            app.setUid("1");
                            Intent intentToAuthormemberQuality = new Intent(
                                    CopyOfGetAuthorActivity.this,
                                    MyAuthorPageActivity.class);
                            intentToAuthormemberQuality.putExtra("uid",
                                    app.getUid());
                            startActivity(intentToAuthormemberQuality);
                            finish();
                        } else {
                            Intent intentToAuthormemberQuality = new Intent(
                                    CopyOfGetAuthorActivity.this,
                                    AuthormemberQuality.class);
                            startActivity(intentToAuthormemberQuality);
                        }
                    } catch (Exception e) {
                    }

                    break;

                default:
                    break;
            }
        }

    };
    /**
     * Sent as the cflag extra of the QQ friend share bundle.
     */
    private int qqCflag = 0;
    private Tencent tauthInstance;
    /**
     * req_type for the QQ friend share. The value 5 makes shareToQq leave out the title, link and
     * summary and place the image under imageLocalUrl.
     */
    private int shareReqType = 1;
    /**
     * req_type for the Qzone share built in the isShareWx branch of shareToQq.
     */
    private int qzoneReqType = 0;
    private ScrollView scrollView;
    private QQAuth tencentAuth = null;
    private QQShare qqShareApi = null;
    /**
     * Reused in three places: as the summary in QQ and Qzone shares, as the title of a WeChat
     * timeline post, and as the description of a WeChat chat message.
     */
    String shareSummary = "单身在线 - 完全免费的婚恋交友平台。在线单身都在这儿！";
    /**
     * 多文件上传，使用HttpURLConnection模拟浏览器post请求
     */
    @SuppressWarnings("unused")
    private String uploadMultipart(String actionUrl,
                                   Map<String, String> params, Map<String, Uri> files, String sessionid)
            throws IOException {
        // A random UUID makes it very unlikely that the boundary appears inside the file bytes,
        // where it would cut the body short on the server side.
        String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
        String PREFIX = "--", LINE_END = "\r\n";
        String CONTENT_TYPE = "multipart/form-data"; // 内容类型
        HttpURLConnection conn = null;
        StringBuilder sb = new StringBuilder();
        // The connection always targets ServerConfig.upCertPhotoUrl. The caller's session id goes
        // into the Cookie header below.
        URL url = new URL(ServerConfig.upCertPhotoUrl);
        conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(20000);
        conn.setDoInput(true);// 允许输入流
        conn.setDoOutput(true);// 允许输出流
        conn.setUseCaches(false);// 不允许使用缓存
        conn.setRequestMethod("POST");// 请求方式
        conn.setRequestProperty("connection", "keep-alive");
        conn.setRequestProperty("Cookie", sessionid);
        conn.setRequestProperty(SessionJsonRequest.isNewHeader, "1");
        // The DEVICE and MARKET headers are added only when the userinformation preferences hold
        // non-empty values, so a fresh install sends neither.
        String uuid = PrefsManager.open("userinformation").getString("uuid", "");
        if(!TextUtils.isEmpty(uuid))
            conn.setRequestProperty("DEVICE", uuid);
        String marketChannle = PrefsManager.open("userinformation").getString("channle", "");
        if(!TextUtils.isEmpty(marketChannle))
            conn.setRequestProperty("MARKET", marketChannle);
        String charset = "UTF-8";
        conn.setRequestProperty("Charsert", charset);
        conn.setRequestProperty("Content-Type", CONTENT_TYPE
                + ";boundary=" + BOUNDARY);

        // 首先组拼文本类型的参数
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(PREFIX);
            sb.append(BOUNDARY);
            sb.append(LINE_END);
            sb.append("Content-Disposition: form-data; name=\""
                    + entry.getKey() + "\"" + LINE_END);
            sb.append("Content-Type: text/plain; charset=" + charset
                    + LINE_END);
            sb.append("Content-Transfer-Encoding: 8bit" + LINE_END);
            sb.append(LINE_END);
            sb.append(entry.getValue());
            sb.append(LINE_END);
        }

        DataOutputStream outStream = null;
        InputStream in = null;
        try {
        outStream = new DataOutputStream(conn
                .getOutputStream());

        // All text parts are written before any file part, so on the wire the order is every
        // param, then every file.
        outStream.write(sb.toString().getBytes());
        // 发送文件数据
        if (files != null)
            for (Map.Entry<String, Uri> file : files.entrySet()) {
                StringBuilder sb1 = new StringBuilder();

                sb1.append(PREFIX);
                sb1.append(BOUNDARY);
                sb1.append(LINE_END);
                sb1.append("Content-Disposition: form-data; name=\""
                        + file.getKey() + "\"; filename=\"" + photoFileName + "\"" + LINE_END);
                sb1.append("Content-Type: application/octet-stream; charset="
                        + charset + LINE_END);
                sb1.append(LINE_END);
                outStream.write(sb1.toString().getBytes());
                InputStream is = null;
                try {
                is = getContentResolver()
                        .openInputStream(file.getValue());
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                } finally {
                    if (is != null)
                        is.close();
                }
                // The CRLF after the file bytes ends the part, so the next boundary line starts on
                // its own line.
                outStream.write(LINE_END.getBytes());
            }

        // 请求结束标志
        byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
        outStream.write(end_data);
        outStream.flush();
        // 得到响应码
        int res = conn.getResponseCode();
        StringBuilder res_sb = new StringBuilder();
        if (res == 200) {
            in = conn.getInputStream();
            int ch;
            // Appends one char per byte read. The collected text is trimmed before it is returned.
            while ((ch = in.read()) != -1) {
                res_sb.append((char) ch);
            }
        } else {
            messageHandler.removeMessages(ERROR_EXCETION);
            messageHandler.sendEmptyMessage(ERROR_EXCETION);
        }

        return in == null ? null : res_sb.toString().trim();
        } finally {
            if (in != null)
                in.close();
            if (outStream != null)
                outStream.close();
            conn.disconnect();
        }
    }

    /**
     * Starts a new AsyncTask on each call. The view and URL are passed as varargs and cast back in
     * loadBitmap, so their order must stay image view first, URL second.
     */
    private void loadAuthorPhoto(ImageView imageView,String imageUrl) {
        new ImageDownloadTask().execute(imageView,imageUrl);
    }

    /**
     * Written as the filename of every uploaded file part in uploadMultipart.
     */
    private String photoFileName;
    /**
     * The photo that uploadPhoto sends and that submitAuthInfo requires. It is set from the cached
     * server photo, the camera temp file or the copied gallery image. It is cleared when scaling
     * fails or the server photo cannot be shown.
     */
    private Uri photoUri;
    private String userName;
    private String idCard;
    private String photoPath;
    /**
     * Compared with "0" and "1" in uploadPhoto and in the LOAD_INFO_ON_CHUSHIHUA case. The value
     * "1" sends the user to AuthormemberQuality and closes this screen.
     */
    private String sincereFlag;
    /**
     * Copy of photoUri set each time loadBitmap finds or downloads the file. Unlike photoUri,
     * showBitmap does not clear it on failure.
     */
    private Uri cachedPhotoUri;

    /**
     * Loads the server's verification photo off the main thread. doInBackground delegates to
     * loadBitmap, which reads a cached copy in FileHelper.publicDir or downloads it first, and
     * onPostExecute hands the result to showBitmap. Because photoUri is set on the worker thread,
     * a loaded photo already counts as present for submitAuthInfo.
     */
    private final class ImageDownloadTask extends AsyncTask {

        ImageView imageView;
        String imageUrl;

        /**
         * Writes the body only on HTTP 200, so any other status leaves no file. An existing file
         * of the same name is deleted first. A failure during the copy deletes the partial file,
         * so the next load does not treat it as cached. Streams are closed in finally, while
         * errors opening the connection propagate to the caller.
         */
        private void downloadFile(String filePath, String saveDir,
                                  String formFileName) throws IOException {
            HttpURLConnection conn = (HttpURLConnection) new URL(filePath)
                    .openConnection();
            conn.setReadTimeout(30000);
            conn.setDoInput(true);
            if (conn.getResponseCode() == 200) {
                InputStream inputStream = null;
                OutputStream out = null;
                try {
                    inputStream = conn.getInputStream();
                    // Creates the cache directory, including missing parents, the first time a
                    // photo is saved.
                    if (!new File(FileHelper.publicDir + "").exists())
                        new File(FileHelper.publicDir + "").mkdirs();
                    File fileTemp = new File(FileHelper.publicDir, formFileName);
                    if (fileTemp.exists())
                        fileTemp.delete();
                    out = new FileOutputStream(fileTemp);
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = inputStream.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    Logger.log("TAG", CopyOfGetAuthorActivity.class.getName() + "  :  "
                            + fileTemp.getAbsolutePath() + "  :  "
                            + fileTemp.length());
                } catch (Exception e) {
                    e.printStackTrace();
                    new File(FileHelper.publicDir, formFileName).delete();
                } finally {
                    if (inputStream != null)
                        inputStream.close();
                    if (out != null)
                        out.close();
                }
            }
        }

        /**
         * The cache key is the file name taken from the URL, so two URLs ending in the same name
         * share one cached file. A non-empty cached file is decoded directly. A zero-length file
         * counts as missing and is downloaded again.
         */
        protected Bitmap loadBitmap(Object... args) {
            imageView = (ImageView) args[0];
            imageUrl  = (String) args[1];
            String fileName= FileNameUtils.getFileName(imageUrl);
            File file = new File(FileHelper.publicDir,
                    fileName);
            Bitmap bitmap = null;
            if (file.exists() && file.length()!=0){
                try {
                    Logger.log("tag", "cache local");
                    photoUri = Uri.fromFile(file);
                    cachedPhotoUri = photoUri;
                    // Decodes to a target width of the screen width minus 40 pixels, for example
                    // 1040 on a 1080-pixel screen, so the bitmap stays close to its display size.
                    bitmap = BitmapUtil
                            .decodeSampledBitmap(file.getAbsolutePath(),
                                    (int) app.getWidthPixels() - 40, 0);
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                    try {
                        downloadFile(imageUrl, FileHelper.publicDir
                                        + fileName, fileName);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            } else {
                try {
                    Logger.log("tag", "cache net");
                    // The downloaded file is decoded from the same path that the cached branch
                    // reads. An IOException from either the download or the decode leaves bitmap
                    // null.
                    downloadFile(imageUrl, FileHelper.publicDir
                                    + fileName, fileName);
                    File fileTemp = new File(FileHelper.publicDir,
                            fileName);
                    photoUri = Uri.fromFile(fileTemp);
                    cachedPhotoUri = photoUri;
                    Logger.log("TAG", CopyOfGetAuthorActivity.class.getName() + "  :  "
                            + fileTemp.getAbsolutePath() + "   ooo  "
                            + fileTemp.length());
                    bitmap = BitmapUtil
                            .decodeSampledBitmap(fileTemp.getAbsolutePath(),
                                    (int) app.getWidthPixels() - 40, 0);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        }

        /**
         * Runs on the main thread and always reveals photoButton. A null bitmap clears photoUri,
         * so submitAuthInfo asks for a new photo, and it shows the face_error drawable with a
         * toast.
         */
        protected void showBitmap(Bitmap result) {
            photoButton.setVisibility(View.VISIBLE);
            if (result == null) {
                photoUri = null;
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.face_error));
                Toast.makeText(CopyOfGetAuthorActivity.this, "获取认证照失败", Toast.LENGTH_SHORT).show();
            } else {
                imageView.setImageBitmap(result);
            }
        }

        @Override
        protected Object doInBackground(Object[] args) {
            return loadBitmap(args);
        }

        @Override
        protected void onPostExecute(Object result) {
            showBitmap((Bitmap) result);
        }
    }

    /**
     * Called with the issincere value of a successful certStepUrl reply. The value 1 stores uid
     * "1" in app, opens MyAuthorPageActivity with it and finishes. Any other value opens
     * AuthormemberQuality and leaves this screen on the back stack. Exceptions are only printed.
     */
    private void navigateAfterAuth(int status, String fee) {
        try {
            if (1 == status) {
                app.setUid("1");
                Intent intent = new Intent(CopyOfGetAuthorActivity.this, MyAuthorPageActivity.class);
                intent.putExtra("uid", app.getUid());
                startActivity(intent);
                finish();
            } else {
                Intent intentToAuthormemberQuality = new Intent(CopyOfGetAuthorActivity.this,
                        AuthormemberQuality.class);
                startActivity(intentToAuthormemberQuality);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过反射修改对话框的 mShowing 标志，"1" 时点击按钮后对话框不关闭
     */
    private void setDialogShowing(DialogInterface dialog,String flag) throws IllegalAccessException, NoSuchFieldException {
        Field field = dialog.getClass().getSuperclass()
                .getDeclaredField("mShowing");
        field.setAccessible(true);
        if ("1".equals(flag)){
            field.set(dialog, false);
        } else {
            field.set(dialog, true);
        }
    }
    /**
     * Flag "1" edits the real name, with input capped at 12 characters. Any other flag edits the
     * ID card number, capped at 18. currentStr seeds the field and is compared on confirm, so an
     * unchanged value sends no request.
     */
    private void showEditDialog(final String flag ,final String currentStr) {
        View od = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.information_edit, null);
        final EditText et = (EditText) od
                .findViewById(R.id.edit_contact_item);
        et.setText(currentStr);
        // Places the cursor after the seeded text. A failure here is ignored so the dialog still
        // opens.
        try {
            et.setSelection(currentStr.length());
        } catch (Exception e) {
        }
        if ("1".equals(flag)) {
            ((TextView) od.findViewById(R.id.dialog_title)).setText("请输入真实姓名");
            et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        } else {
            ((TextView) od.findViewById(R.id.dialog_title)).setText("请输入身份证号码");
            et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
        }
        // Hides the WeChat row of the shared layout and blanks tv. tv later shows the validation
        // hint whenever a confirm click keeps the dialog open.
        od.findViewById(R.id.edit_contact_weixin_item).setVisibility(View.GONE);
        final TextView tv = (TextView) od
                .findViewById(R.id.qq_wx_tishi);
        tv.setText("");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(od);
        builder.setPositiveButton(this.getText(R.string.trues),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        try {
                            if ("1".equals(flag)) {
                                // Surrounding spaces are trimmed before comparing with currentStr.
                                // Angle brackets are removed, and the cleaned text is written back
                                // into the field so the user sees exactly what will be sent.
                                String tex = et.getText().toString();
                                tex = tex.trim();
                                if (tex.equals(currentStr)) {
                                    return;
                                }
                                String textEt = tex;
                                textEt = textEt.replace("<", "");
                                textEt = textEt.replace(">", "");
                                et.setText(textEt);
                                int textLength = textEt.length();
                                // An empty name is still submitted, which clears the value on the
                                // server, and the dialog closes.
                                if (textEt == null || "".equals(textEt)) {
                                    setDialogShowing(dialog, "0");
                                    submitUserField("1",textEt);
                                    nameText.setText(textEt);
                                } else {
                                    if (textEt.contains("<")) {
                                        try {
                                            et.setSelection(textEt.length());
                                            setDialogShowing(dialog, "1");
                                            tv.setText(R.string.emoj_name);
                                            return;
                                        } catch (Exception e) {
                                        }
                                    }
                                    if (textEt.contains(">")) {
                                        try {
                                            et.setSelection(textEt.length());
                                            setDialogShowing(dialog,"1");
                                            tv.setText(R.string.emoj_name);
                                            return;
                                        } catch (Exception e) {
                                        }
                                    } else if (textLength > 12) {
                                        try {
                                            et.setSelection(textEt.length());
                                            setDialogShowing(dialog,"1");
                                            tv.setText(R.string.author_register_nick_dayu);
                                            return;
                                        } catch (Exception e) {
                                            return;
                                        }
                                    }
                                    // For a valid name, the dialog is allowed to close, the value
                                    // is sent through submitUserField, and it is shown at once
                                    // without waiting for the server reply.
                                    setDialogShowing(dialog,"0");
                                    submitUserField("1",textEt);
                                    nameText.setText(textEt);
                                }
                            } else {
                                String textEt = et.getText().toString();
                                textEt = textEt.trim();
                                if (textEt.equals(currentStr)) {
                                    return;
                                }
                                // An empty card number is submitted as well, and the card field is
                                // cleared on screen.
                                if (textEt == null || "".equals(textEt)) {
                                    setDialogShowing(dialog,"0");
                                    submitUserField("2", textEt);
                                    cardText.setText("");
                                } else {
                                    boolean match=true;
                                    // Every character must be a letter or a digit. The
                                    // one-character pattern is matched against each character in
                                    // turn, and any miss clears match.
                                    for (int i = 0; i < textEt.length(); i++) {
                                        Pattern p = Pattern.compile("^[A-Za-z0-9]");
                                        Matcher m = p.matcher("" + (textEt.charAt(i)));
                                        boolean result=m.matches();
                                        if (result==false) {
                                            match=false;
                                        }
                                    }
                                    if (match==false) {
                                        setDialogShowing(dialog,"1");
                                        tv.setText(getResources().getString(
                                                R.string.reanb_card));
                                    } else if (15 != textEt
                                            .length() && 18 != textEt
                                            .length()) {
                                        setDialogShowing(dialog,"1");
                                        tv.setText(getResources().getString(
                                                R.string.reanb_card));
                                    } else {
                                        setDialogShowing(dialog,"0");
                                        submitUserField("2",textEt);
                                        cardText.setText(textEt);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
        // Restores mShowing to true, so the cancel click dismisses the dialog even after a failed
        // confirm had set it to false.
        builder.setNegativeButton(this.getText(R.string.falses),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        try {
                            setDialogShowing(dialog,"2");
                        } catch (Exception e) {
                        }
                    }
                });
        AlertDialog dlg = builder.create();
        dlg.show();
    }
    /**
     * changeType "1" maps to the realname field and anything else to idcard. One field is posted
     * per request to addCertInfoUrl under autoStepTwoAction, and the reply is routed in
     * notifySuccess.
     */
    private void submitUserField(String changeType,String changeText) {
        HashMap<String, String> requestMap = new HashMap<String, String>();
        if ("1".equals(changeType)) {
            requestMap.put("field", "realname");
            requestMap.put("value", changeText);
        } else {
            requestMap.put("field", "idcard");
            requestMap.put("value", changeText);
        }
        RequestManager.getInstance().sendRequest(appContext,true,requestMap,false,ServerConfig.autoStepTwoAction,ServerConfig.addCertInfoUrl,this,false);
    }
    /**
     * 构造唯一的请求标识
     *
     * @param type
     *            分享的消息类型
     */
    private String createShareTag(String type) {
        String shareId = null;
        if (type == null) {
            shareId = String.valueOf(System.currentTimeMillis());
        } else {
            shareId = type + System.currentTimeMillis();
        }
        return shareId;
    }

    /**
     * isShareWx false shares to a QQ friend through QQShare. isShareWx true shares to Qzone
     * through a Tencent instance. The share report and the QQAuth and QQShare objects are created
     * on the caller's thread, while the bundle is built and the share is started on a new thread.
     * Exceptions on either thread are only printed.
     */
    private void shareToQq(final boolean isShareWx) {
        try {
            SharePage.reportShare(getApplicationContext(), "1",this);
            tencentAuth = QQAuth.createInstance("YOUR_QQ_APP_ID",
                    getApplicationContext());
            qqShareApi = new QQShare(this,
                    tencentAuth.getQQToken());

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Bundle params = new Bundle();
                        // With shareReqType 5, the title, link and summary are left out and the
                        // image goes under imageLocalUrl. Any other type puts it under imageUrl.
                        if (!isShareWx) {
                            if (shareReqType != 5) {
                                params.putString("title", "单身在线");
                                params.putString("targetUrl",
                                        "http://share.example/share/index");
                                params.putString("summary",
                                        shareSummary);
                            }
                            params.putString(
                                    "imageUrl",
                                    "http://images.example/image/mobile/logo1.jpg");
                            params.putString(
                                    shareReqType == 5 ? "imageLocalUrl"
                                            : "imageUrl",
                                    "http://images.example/image/mobile/logo1.jpg");
                            params.putString("appName",
                                    "单身在线");
                            params.putInt("req_type", shareReqType);
                            params.putInt("cflag", qqCflag);
                            qqShareApi.shareToQQ(
                                    CopyOfGetAuthorActivity.this, params,
                                    new BaseUiListener());
                        } else {
                            // The Qzone share takes its images as a string list under imageUrl,
                            // unlike the single string in the friend share.
                            tauthInstance = Tencent
                                    .createInstance("YOUR_QQ_APP_ID",
                                            getApplicationContext());
                            params.putInt("req_type",
                                    qzoneReqType);
                            params.putString("title", "单身在线");
                            params.putString("summary",
                                    shareSummary);
                            params.putString("targetUrl",
                                    "http://share.example/share/index");
                            final ArrayList<String> imageUrls = new ArrayList<String>();
                            imageUrls.add("http://images.example/image/mobile/logo1.jpg");
                            params.putStringArrayList("imageUrl",imageUrls);
                            tauthInstance.shareToQzone(CopyOfGetAuthorActivity.this,params, new BaseUiListener());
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
     * isShareCircle true posts to the WeChat timeline (scene 1) with the summary as the title.
     * false sends to a chat (scene 0) with the app name as title and the summary as description.
     * The launcher icon, converted to thumbnail bytes, is the preview, and the share is reported
     * after sendReq.
     */
    private void shareToWeChat(boolean isShareCircle) {
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        WXWebpageObject localWXWebpageObject = new WXWebpageObject();
        localWXWebpageObject.webpageUrl = "http://share.example/share/index";
        WXMediaMessage wxMediaMessage = new WXMediaMessage(localWXWebpageObject);
        if (isShareCircle) {
            wxMediaMessage.title = shareSummary;
        } else {
            wxMediaMessage.title = "单身在线";
            wxMediaMessage.description = shareSummary;
        }
        wxMediaMessage.thumbData = ActivityResolver.bitmapToThumb(
                BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_launcher), true);
        SendMessageToWX.Req localObject = new SendMessageToWX.Req();
        // A per-request transaction tag from createShareTag lets a WeChat response be matched to
        // this request.
        localObject.transaction = createShareTag("webpage");
        localObject.message = wxMediaMessage;
        localObject.scene = !isShareCircle ? 0 : 1;
        api.sendReq(localObject);
        SharePage.reportShare(getApplicationContext(), "1",this);
    }
    /**
     * Called from notifySuccess for every status other than 5. It sets the photo buttons from
     * hasPhoto, then dispatches on authStep the same way as the LOAD_INFO_ON_SUCC message. Badges
     * go through updateHeaderViews with getCurrentTab.
     */
    private void refreshAuthorView() {
        updateHeaderViews(thirdBadge, sendCodeBadge, hasNewComments, String.valueOf(leftMessageCount),firthBadge,getCurrentTab());
        photoButton.setVisibility(View.VISIBLE);
        if (hasPhoto) {
            photoButton.setText("更换认证照");
            firstHiddenButton.setVisibility(View.GONE);
            secondHiddenButton.setVisibility(View.GONE);
        } else {
            firstHiddenButton.setVisibility(View.VISIBLE);
            secondHiddenButton.setVisibility(View.VISIBLE);
            photoButton.setText(R.string.add_photo_text);
        }
        if (authStep == 0) {
            displayName = userName;
            displayIdCard = idCard;
            updateHeaderViews(thirdBadge, sendCodeBadge, hasNewComments, String.valueOf(leftMessageCount),firthBadge,getCurrentTab());
            nameText.setText(userName);
            cardText.setText(idCard);
            if (!TextUtils.isEmpty(photoPath))
                loadAuthorPhoto(authorImage, photoPath);
        } else if (authStep == 1) {
            Intent intent = new Intent(CopyOfGetAuthorActivity.this, LoginActivity.class);
            intent.putExtra("type", "1");
            startActivity(intent);
        } else if (authStep == 2) {
            Intent intent = new Intent(CopyOfGetAuthorActivity.this, RegisterThird.class);
            startActivity(intent);
        }else if (authStep == 4) {
            Intent intent = new Intent(CopyOfGetAuthorActivity.this, MyAuthorPageActivity.class);
            intent.putExtra("uid", app.getUid());
            startActivity(intent);
            finish();
        } else {
            photoButton.setVisibility(View.VISIBLE);
            photoButton.setText(R.string.add_photo_text);
            if (hasNewComments) {
                thirdBadge.setVisibility(View.VISIBLE);
            } else {
                thirdBadge.setVisibility(View.GONE);
            }
            String nullMessage = String
                    .valueOf(leftMessageCount);
            int intForString = Integer.valueOf(nullMessage);
            if (-1 == intForString) {
                sendCodeBadge.setVisibility(View.VISIBLE);
            }
            if (intForString > 0) {
                sendCodeBadge.setVisibility(View.VISIBLE);
            }
            updateHeaderViews(thirdBadge, sendCodeBadge, hasNewComments, String.valueOf(leftMessageCount),firthBadge,getCurrentTab());
        }
    }
    /**
     * Asks certInfoUrl for the current state with an empty parameter map. The spinner shown here
     * is hidden by whichever notify callback answers. The data itself is read in the
     * unlookAuthorAction branch of notifySuccess.
     */
    private void loadAuthorStatus() {

        progressBar.setVisibility(View.VISIBLE);

        final String requestType = ServerConfig.unlookAuthorAction;
        final HashMap<String, String> requestMap = new HashMap<String, String>();
        RequestManager.getInstance().sendRequest(appContext,true,requestMap,false,requestType,ServerConfig.certInfoUrl,this,true);
    }
    /**
     * Must run before any request is sent, since the reply handlers write into these views.
     * photoButton starts hidden and appears through refreshAuthorView, showBitmap, a share click
     * or a successful photo pick.
     */
    @SuppressLint("NewApi")
    private void initViews() {

        titleText = (TextView) findViewById(R.id.tab_title);
        topLeftButton = (Button)findViewById(R.id.tab_top_left_button);
        topLeftButton.setVisibility(View.VISIBLE);
        topLeftButton.setBackgroundResource(R.drawable.return_button_item);
        titleText.setText("免费认证");
        topLeftButton.setOnClickListener(this);

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Build.VERSION.SDK holds the API level as a string. Edge fading and overscroll are turned
        // off only above level 9.
        if (Integer.parseInt(android.os.Build.VERSION.SDK) > 9) {
            scrollView.setFadingEdgeLength(0);
            scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        // Dragging the scroll view hides the keyboard. Returning false lets the view still handle
        // the move and scroll.
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE)
                    hideKeyboard();
                return false;
            }
        });

        wxFriend = (ImageView) findViewById(R.id.wx_friend);
        wxFriendPyq = (ImageView) findViewById(R.id.wx_friend_pyq);
        qqFriend = (ImageView) findViewById(R.id.qq_friend);
        qqFriendPyq = (ImageView) findViewById(R.id.qq_friend_pyq);
        wxFriend.setOnClickListener(this);
        wxFriendPyq.setOnClickListener(this);
        qqFriend.setOnClickListener(this);
        qqFriendPyq.setOnClickListener(this);

        nameText = (TextView) findViewById(R.id.edit_text_name);
        cardText = (TextView) findViewById(R.id.edit_text_card);
        nameText.setOnClickListener(this);
        cardText.setOnClickListener(this);

        mobileButton = (Button) findViewById(R.id.button_shouji);
        albumButton = (Button) findViewById(R.id.button_xiangce);
        authorImage = (ImageView) findViewById(R.id.image_view_tijiaoauthor);
        submitButton = (Button) findViewById(R.id.button_xiangce_tijioa);
        cardErrorText = (TextView) findViewById(R.id.card_self_error_tishi);

        mobileButton.setOnClickListener(this);
        albumButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        nameText.setOnClickListener(this);
        cardText.setOnClickListener(this);

        firstLayout = (RelativeLayout) findViewById(R.id.relative_first);
        secondLayout = (RelativeLayout) findViewById(R.id.relative_sencode);
        thirdLayout = (RelativeLayout) findViewById(R.id.relative_third);
        fourthLayout = (RelativeLayout) findViewById(R.id.relative_four);

        sendCodeBadge = (TextView) findViewById(R.id.sendcode_base_image_view_new);
        thirdBadge = (TextView) findViewById(R.id.third_base_image_view_new);
        RelativeLayout relative_firth = (RelativeLayout) findViewById(R.id.relative_firth);
        firthBadge = (TextView) findViewById(R.id.firth_base_image_view_new);
        relative_firth.setOnClickListener(this);
        firstLayout.setOnClickListener(this);
        secondLayout.setOnClickListener(this);
        thirdLayout.setOnClickListener(this);
        fourthLayout.setOnClickListener(this);


        // The agreement text is parsed as HTML. One ActionClickSpan and a white background span
        // then cover the whole trimmed length, and LinkMovementMethod makes the span respond to
        // taps.
        xieyiText = (TextView) findViewById(R.id.register_authro_xieyi_end);
        Spanned spanned = Html.fromHtml(xieyiText.getText().toString().trim());
        SpannableString spannable = new SpannableString(spanned);
        spannable.setSpan(new ActionClickSpan(this, "9", "1", "1", "",
                        new ChatMessage()), 0, xieyiText.getText().toString().trim()
                        .length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new BackgroundColorSpan(Color.WHITE), 0, xieyiText
                        .getText().toString().trim().length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        xieyiText.setText(spannable);
        xieyiText.setMovementMethod(LinkMovementMethod.getInstance());
        xieyiText.setOnClickListener(this);

        photoButton = (Button) findViewById(R.id.public_photo_utils);
        photoButton.setOnClickListener(this);
        photoButton.setVisibility(View.GONE);

        RelativeLayout backRealtivelayout = (RelativeLayout) findViewById(R.id.get_author_main_id);
        backRealtivelayout.setBackgroundColor(getResources().getColor(
                R.color.white));

        firstHiddenButton = (Button) findViewById(R.id.gone_button_id);
        secondHiddenButton = (Button) findViewById(R.id.gone_button_id_se);
        TextView nameHint = (TextView) findViewById(R.id.textview_name_hint);
        TextView cardHint = (TextView) findViewById(R.id.textview_password_hint);
        SpannableStringBuilder nameBuilder = new SpannableStringBuilder(nameHint.getText()
                .toString());
        ForegroundColorSpan nameSpan = new ForegroundColorSpan(getResources()
                .getColor(R.color.online_textred));
        // Colours characters 4 to 7 of each hint red. The hint strings must be at least 8
        // characters long, or setSpan throws.
        nameBuilder.setSpan(nameSpan, 4, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameHint.setText(nameBuilder);
        SpannableStringBuilder cardBuilder = new SpannableStringBuilder(cardHint.getText()
                .toString());
        ForegroundColorSpan cardSpan = new ForegroundColorSpan(getResources()
                .getColor(R.color.online_textred));
        cardBuilder.setSpan(cardSpan, 4, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        cardHint.setText(cardBuilder);

        progressBar = (ProgressBar) findViewById(R.id.progress);
        shareParentView = (LinearLayout) findViewById(R.id.share_parent_view);
        shareBottomView = (LinearLayout) findViewById(R.id.share_buttom_view);
    }

    /**
     * Deletes the old temp file so the result reflects this capture, then asks the camera app to
     * write into it. The result returns with request code 1. When RegisterThird.openAuthorPage()
     * is false, only the storage-card toast shows.
     */
    private void openCamera() {
        if(RegisterThird.openAuthorPage()){
            if (FileHelper.getTempPhotoFile().exists())
                FileHelper.getTempPhotoFile().delete();
            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(FileHelper.getTempPhotoFile()));
            startActivityForResult(intent, 1);
        }else {
            Toast.makeText(getApplicationContext(), "SD卡不存在，请检查",
                    Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Uses request code 2. onActivityResult copies the picked content into the same temp file the
     * camera path uses, so both paths scale and upload a single file.
     */
    private void openGallery(){
        if (FileHelper.getTempPhotoFile().exists())
            FileHelper.getTempPhotoFile().delete();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 2);
    }
    /**
     * Checks in order that the name is not empty, the card number is not empty, and a photo
     * exists. The first failure shows a toast and stops, and the two text checks also scroll back
     * to the top. A passing form calls requestAuthorStep, which sends no fields, because the
     * values reach the server earlier through submitUserField and uploadPhoto.
     */
    private void submitAuthInfo() {
        String real_name = nameText.getText()
                .toString().trim();
        String card_no = cardText.getText()
                .toString().trim();
        try {
            // The GBK encoding is the only call in this block that can throw. Its catch shows a
            // toast but falls through to the photo check.
            byte[] nameBytes = real_name.getBytes("gbk");
            int textLength = nameBytes.length;
            if (TextUtils.isEmpty(real_name)) {
                Toast.makeText(this,
                        R.string.real_name, 0).show();
                scrollView.scrollTo(0, 0);
                scrollView.invalidate();
                return;
            }
            if (android.text.TextUtils.isEmpty(card_no)) {
                Toast.makeText(this, R.string.card_error_new,
                        0).show();
                scrollView.scrollTo(0, 0);
                scrollView.invalidate();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "请输入正确的姓名", Toast.LENGTH_SHORT)
                    .show();
        }
        if (photoUri == null || "".equals(photoUri)) {
            Toast.makeText(getApplicationContext(), "请添加认证照片", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        requestAuthorStep();
    }

    /**
     * The type extra "1" matches every other login redirect in this class.
     */
    private void openLoginPage() {
        Intent intentTo = new Intent(CopyOfGetAuthorActivity.this, LoginActivity.class);
        intentTo.putExtra("type", "1");
        startActivity(intentTo);
    }
    private void openRegisterPage() {
        Intent intentTo = new Intent(CopyOfGetAuthorActivity.this, RegisterThird.class);
        startActivity(intentTo);
    }
    /**
     * Passes the app uid and then finishes, so Back does not return to this screen.
     */
    private void openMyAuthorPage() {

        Intent intentTo = new Intent(CopyOfGetAuthorActivity.this, MyAuthorPageActivity.class);
        intentTo.putExtra("uid",app.getUid());
        startActivity(intentTo);
        finish();
    }
    /**
     * Sends an empty-parameter request to certStepUrl. The reply's isfalse, issincere and isfee
     * are read in the authorNextPhotoAction branch of notifySuccess.
     */
    private void requestAuthorStep() {
        progressBar.setVisibility(View.VISIBLE);
        final String requestType = ServerConfig.authorNextPhotoAction;
        final HashMap<String, String> requestMap = new HashMap<String, String>();
        RequestManager.getInstance().sendRequest(appContext,true,requestMap,false,requestType,
                ServerConfig.certStepUrl,this,true);
    }
    /**
     * Runs on the app executor because uploadMultipart blocks on the network. It reads the session
     * id saved in userinformation, sends photoUri under the part name path, and turns the isfalse
     * value of the JSON reply into exactly one message for messageHandler.
     */
    private void uploadPhoto() {
        progressBar.setVisibility(View.VISIBLE);
        app.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                SharedPreferences userInfo = getSharedPreferences("userinformation", MODE_APPEND);
                String uploadSessionid = userInfo.getString("sessionid", "");
                HashMap<String, String> params = new HashMap<String, String>();
                Map<String, Uri> files = new HashMap<String, Uri>();
                if (null != photoUri)
                    files.put("path", photoUri);
                try {
                    String authorResult = uploadMultipart(
                            ServerConfig.upCertPhotoUrl, params,
                            files, uploadSessionid);
                    org.json.JSONObject jsonObj = new org.json.JSONObject(authorResult);
                    verifyStatus = jsonObj.getString("isfalse");
                    // The handled codes 0 to 4, 6 and 7, or a sincereFlag of "0" or "1", go to
                    // LOAD_INFO_ON_CHUSHIHUA. "5" reaches the author page only when sincereFlag is
                    // neither of those. Anything else is split on '|' for LOAD_INFO_ON_JUMP.
                    if ("0".equals(verifyStatus) || "1".equals(verifyStatus)
                            || "2".equals(verifyStatus) || "3".equals(verifyStatus)
                            || "6".equals(verifyStatus) || "4".equals(verifyStatus) || "7".equals(verifyStatus)
                            || "0".equals(sincereFlag) || "1".equals(sincereFlag)) {
                        Message ma = new Message();
                        ma.what = LOAD_INFO_ON_CHUSHIHUA;
                        ma.obj = photoUri;
                        // Calling removeMessages first keeps at most one pending copy of each code
                        // in the queue.
                        messageHandler.removeMessages(LOAD_INFO_ON_CHUSHIHUA);
                        messageHandler.sendMessage(ma);
                    } else if ("5".equals(verifyStatus)) {
                        messageHandler.removeMessages(MAIN_TO_MYAUTORPAGE);
                        messageHandler.sendEmptyMessage(MAIN_TO_MYAUTORPAGE);
                    } else {
                        resultParts = authorResult.split("\\|");
                        messageHandler.removeMessages(LOAD_INFO_ON_JUMP);
                        messageHandler.sendEmptyMessage(LOAD_INFO_ON_JUMP);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    messageHandler.removeMessages(ERROR_EXCETION);
                    messageHandler.sendEmptyMessage(ERROR_EXCETION);

                }
            }
        });
    }
    /**
     * Called after each share click to reveal the photo controls that were hidden while the share
     * panel was up. Unlike refreshAuthorView, it shows the two hidden buttons even when a photo
     * exists.
     */
    private void showPhotoButtons() {
        firstHiddenButton.setVisibility(View.VISIBLE);
        secondHiddenButton.setVisibility(View.VISIBLE);
        photoButton.setVisibility(View.VISIBLE);
        if (hasPhoto)
            photoButton.setText("更换认证照");
        else
            photoButton.setText(R.string.add_photo_text);
    }
    /**
     * Each ResponseCallback override first defers to BaseActivity, then hides the spinner that
     * loadAuthorStatus or requestAuthorStep showed.
     */
    @Override
    public void notifyError(String requestType, VolleyError error,
                         Map<String, String> requestParams, boolean needCache, Object result) {
        super.notifyError(requestType, error, requestParams, needCache, result);
        progressBar.setVisibility(View.GONE);
    }
    @Override
    public void notifySuccessWithCode(String requestType, org.json.JSONObject response,
                                 String resultCode, Map<String, String> requestParams, boolean needCache,
                                 Object result) {
        super.notifySuccessWithCode(requestType, response, resultCode, requestParams, needCache, result);
        progressBar.setVisibility(View.GONE);
    }
    @Override
    public void notifySuccess(String requestType, org.json.JSONObject response,
                         Map<String, String> requestParams, boolean needCache, Object result) {
        super.notifySuccess(requestType, response, requestParams, needCache, result);
        progressBar.setVisibility(View.GONE);
        // For the status reply, isfalse, newcmts and leftmsgnew are parsed first. A missing key
        // throws JSONException, which shows the error toast without switching panels.
        if (ServerConfig.unlookAuthorAction.equals(requestType)){
            try {
                authStep = response.getInt("isfalse");
                hasNewComments = response.getBoolean("newcmts");
                leftMessageCount=response.getInt("leftmsgnew");
                setLeftMsg(String.valueOf(leftMessageCount));
                setNewCmts(hasNewComments);
                // Step 5 shows the share panel with the profile filled in. An idcard of "0" is
                // kept off the screen, and a non-empty path both loads the photo and sets
                // hasPhoto.
                if(authStep==5){
                    shareParentView.setVisibility(View.VISIBLE);
                    userName = response.getString("name");
                    idCard = response.getString("idcard");
                    photoPath = response.getString("path");
                    nameText.setText(userName);
                    if (!"0".equals(idCard))
                        cardText.setText(idCard);
                    if (!TextUtils.isEmpty(photoPath)){
                        loadAuthorPhoto(authorImage, photoPath);
                        hasPhoto = true;
                    }
                }else {
                    shareBottomView.setVisibility(View.VISIBLE);
                    submitButton.setVisibility(View.VISIBLE);
                    userName = response.getString("name");
                    idCard = response.getString("idcard");
                    photoPath = response.getString("path");
                    if(TextUtils.isEmpty(photoPath)){
                        hasPhoto = false;
                    }else {
                        hasPhoto=true;
                    }
                    refreshAuthorView();
                }
                updateHeaderViews(thirdBadge, sendCodeBadge, hasNewComments, String.valueOf(leftMessageCount),firthBadge,getCurrentTab());
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), R.string.error, 0)
                        .show();
            }
        } else if(ServerConfig.autoStepTwoAction.equals(requestType)) {
            try {
                int authStatus = response.getInt("isfalse");
                if (0 != authStatus) {
                    if (1 == authStatus) {
                        openLoginPage();
                    } else if (2 == authStatus) {
                        openRegisterPage();
                    } else if (4 == authStatus) {
                        openMyAuthorPage();
                    } else {
                        Toast.makeText(getApplicationContext(),R.string.error, 0) .show();
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        } else if(ServerConfig.authorNextPhotoAction.equals(requestType)) {
            try {
                int authStatus = response.getInt("isfalse");
                if (0 == authStatus) {
                    int issincere = response.getInt(("issincere"));
                    String isfee = response.getString("isfee");
                    navigateAfterAuth(issincere,isfee);
                } else if (1 == authStatus) {
                    openLoginPage();
                } else if (2 == authStatus) {
                    openRegisterPage();
                } else if (3 == authStatus) {
                    Toast.makeText(getApplicationContext(),"认证资料不完整", 0) .show();
                }
            }catch (Exception e) {
                Toast.makeText(getApplicationContext(),R.string.error, 0) .show();
            }
        }
    }

    /**
     * Any view attached to the window provides a valid token. cardText is used because initViews
     * always sets it before the scroll listener can call this method.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(cardText.getWindowToken(),0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 200 comes back from UploadFaceDialog with the tapped button's id, and that choice
        // starts the camera or the gallery. The same result then also reaches the RESULT_OK switch
        // below, where 200 matches no case.
        if(requestCode == 200) {
            if(data == null)
                return ;
            int btnId = data.getIntExtra("btnId", -1);
            switch (btnId) {
                case R.id.photo_utis: {
                    openCamera();
                }
                break;
                case R.id.camer_utils: {
                    openGallery();
                }
                break;
                default:
                    break;
            }
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    try {
                        // The rotation is read from the temp file before scaling and handed to
                        // RegistFour through uploadCount.
                        photoUri = Uri.fromFile(FileHelper.getTempPhotoFile());
                        exifRotation = BitmapUtil
                                .getExifRotation(FileHelper
                                        .getTempPhotoFile()
                                        .getAbsolutePath());
                        RegistFour.uploadCount=exifRotation;
                        // Success means the photo passed the scaling check, so it is marked
                        // present and uploaded at once. Failure clears photoUri so the rejected
                        // photo is neither uploaded nor submitted, and shows the too-small toast.
                        photoScaled = RegistFour.saveScaledBitmapAndRecycle(
                                300, FileHelper.getTempPhotoFile()
                                        .getAbsolutePath(),
                                (int) app.getWidthPixels() - 40, 640);
                        if (photoScaled) {
                            hasPhoto = true;
                            photoButton.setText("更换认证照");
                            photoButton.setVisibility(View.VISIBLE);
                            uploadPhoto();
                        } else {
                            photoUri = null;
                            if (!hasPhoto) {
                                photoButton
                                        .setText(R.string.add_photo_text);
                                Toast.makeText(this, "您上传的照片太小了，请重新上传。",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(this, "您上传的照片太小了，请重新上传。",
                                        Toast.LENGTH_SHORT).show();
                                System.gc();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(CopyOfGetAuthorActivity.this,
                                "请重新选择照片", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                case 2: {
                    if (data != null) {
                        try {
                            InputStream inputStream = null;
                            OutputStream outputStream = null;

                            // The picked content is copied byte for byte into the temp file, so
                            // scaling and upload work on a plain file path. Unlike the camera
                            // path, exifRotation is not read here.
                            Uri uri = data.getData();
                            try {
                            inputStream = getContentResolver().openInputStream(uri);
                            outputStream = new FileOutputStream(FileHelper.getTempPhotoFile());
                            byte[] buffer = new byte[1024];
                            int len = 0;
                            while ((len = inputStream.read(buffer)) != -1) {
                                outputStream.write(buffer, 0, len);
                            }
                            outputStream.flush();
                            } finally {
                                if (inputStream != null)
                                    inputStream.close();
                                if (outputStream != null)
                                    outputStream.close();
                            }

                            photoUri = Uri.fromFile(FileHelper
                                    .getTempPhotoFile());
                            photoScaled = RegistFour.saveScaledBitmapAndRecycle(
                                    300, FileHelper.getTempPhotoFile()
                                            .getAbsolutePath(),
                                    (int) app.getWidthPixels() - 40, 640);
                            if (photoScaled) {
                                hasPhoto = true;
                                photoButton.setText("更换认证照");
                                uploadPhoto();
                            } else {
                                photoUri = null;
                                if (!hasPhoto) {
                                    photoButton
                                            .setText(R.string.add_photo_text);
                                }
                                Toast.makeText(this, "您上传的照片太小了，请重新上传。",
                                        Toast.LENGTH_SHORT).show();
                                System.gc();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(CopyOfGetAuthorActivity.this,
                                    "请重新选择照片", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;

                default:
                    break;
            }
        }
    }
    @Override
    public void onClick(View v) {
        // Tab rows map to switchTab indexes. Note that the third row opens index 3 and the fourth
        // row opens index 2.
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
            // Each share click hides the share panel and shows the form. Sharing is therefore the
            // way out of the step-5 state, in which photo controls stay hidden.
            case R.id.qq_friend:
                // The QQ friend share and both WeChat shares check that the target app's package
                // is installed first. The Qzone share does not.
                if (!SharePage.isAppInstalled(this, "com.tencent.mobileqq")) {
                    Toast.makeText(this,
                            getString(R.string.no_install_qq),
                            0).show();
                } else {
                    shareToQq(false);
                    shareParentView.setVisibility(View.GONE);
                    shareBottomView.setVisibility(View.VISIBLE);
                    submitButton.setVisibility(View.VISIBLE);
                    showPhotoButtons();
                }
                break;
            case R.id.qq_friend_pyq:
                shareToQq(true);
                shareParentView.setVisibility(View.GONE);
                shareBottomView.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.VISIBLE);
                showPhotoButtons();
                 break;
            case R.id.wx_friend:
                if (!SharePage.isAppInstalled(this, "com.tencent.mm")) {
                    Toast.makeText(this,
                            getString(R.string.no_install_weixin),
                            0).show();
                } else {
                    // shareChannel is set to "12" here, and to "13" for the timeline, before
                    // shareToWeChat reports the share.
                    SharePage.shareChannel = "12";
                    shareToWeChat(false);
                    shareParentView.setVisibility(View.GONE);
                    shareBottomView.setVisibility(View.VISIBLE);
                    showPhotoButtons();
                }
                break;
            case R.id.wx_friend_pyq:

                if (!SharePage.isAppInstalled(this, "com.tencent.mm")) {
                    Toast.makeText(this,
                            getString(R.string.no_install_weixin),
                            0).show();
                } else {
                    SharePage.shareChannel = "13";
                    shareToWeChat(true);
                    shareParentView.setVisibility(View.GONE);
                    shareBottomView.setVisibility(View.VISIBLE);
                    submitButton.setVisibility(View.VISIBLE);
                    showPhotoButtons();
                }
                break;
            case R.id.edit_text_name:
                showEditDialog("1",nameText.getText().toString().trim());
                break;
            case R.id.edit_text_card:
                showEditDialog("2",cardText.getText().toString().trim());
                cardErrorText.setVisibility(View.GONE);
                break;
            // Opens the picker dialog. The user's choice comes back through onActivityResult with
            // request code 200.
            case R.id.public_photo_utils:
                startActivityForResult(new Intent(this, UploadFaceDialog.class), 200);
                break;
            // button_shouji opens the gallery and button_xiangce opens the camera.
            case R.id.button_shouji:
                openGallery();
                break;
            case R.id.button_xiangce:
                openCamera();
                break;
            case R.id.register_authro_xieyi_end:
                startActivity(new Intent(this, AuthorXieYi.class));
                break;
            case R.id.button_xiangce_tijioa:
                submitAuthInfo();
                break;
            case R.id.tab_top_left_button:
                finish();
                break;
            default:
                break;
        }
    }
    /**
     * initViews must run before loadAuthorStatus, because the reply writes into the views. The
     * activity is also added to the shared secondaryActivities list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_author_main);
        if(savedInstanceState!=null) {
            boolean saved = savedInstanceState.getBoolean("onsave");
            if (saved) {
            }
        }
        secondaryActivities.add(this);
        initViews();
        app.setPageVisible(false);
        loadAuthorStatus();
    }
    @Override
    protected void onDestroy() {
        // Clears the page-active flag in app once this screen is destroyed.
        super.onDestroy();
        app.setPageActive(false);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Marks the bundle so onCreate can tell a recreation apart from a fresh start.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("onsave", true);
        super.onSaveInstanceState(outState);
    }
    /**
     * Receives the QQ SDK's completion, cancel and error callbacks for both the friend and the
     * Qzone share. None of the callbacks changes activity state.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onCancel() {
            if (shareReqType != 5) {
            }
        }

        @Override
        public void onComplete(Object arg0) {
        }

        @Override
        public void onError(UiError arg0) {
        }

    }
}
