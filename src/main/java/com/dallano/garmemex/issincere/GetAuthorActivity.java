/*
 * Hosts a WebView for the certification page and exposes a JavaScriptObject to it under the name
 * "Garmemex"; the page's calls land in the JsActions methods here. The start URL comes from the
 * "url" extra, or, when that is empty, from the stored "htmlurl" preference with the current time
 * appended, in which case the title bar is hidden. pageUrl keeps the start URL and shownUrl
 * follows each page start, and isOwnPage compares the two so that bridge calls act only on
 * matching pages. downloadApk records a request, and startDownload either installs a matching file
 * already on disk or fetches it with HttpUtils or FileDownloader and then opens the package
 * installer.
 */
package com.dallano.garmemex.issincere;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.dallano.garmemex.R;
import com.garmemex.BaseActivity;
import com.garmemex.MyApplication;
import com.dallano.garmemex.jsfind.FindWebViewClient;
import com.dallano.garmemex.model.UserBase;
import com.dallano.garmemex.network.FileDownloader;
import com.garmemex.LoginActivity;
import com.dallano.garmemex.util.ActivityResolver;
import com.dallano.garmemex.util.FileUtil;
import com.dallano.garmemex.preferences.PrefsHelper;

import java.io.File;

@SuppressLint("NewApi")
public class GetAuthorActivity extends BaseActivity implements JavaScriptObject.JsActions {

    WebView webView;
    /**
     * Reused for every request: setName holds the URL, setHeight the expected MD5 and setJob the
     * file name.
     */
    UserBase downloadBean = null;
    /**
     * 0 is idle or finished, 1 is started and 2 is failed. Only 1 blocks a new download, so a
     * failed one can be retried.
     */
    int isDownloading = 0;
    /**
     * Application info of the system downloads provider; it stays null if the lookup throws.
     */
    ApplicationInfo dwInfo = null;
    String pageUrl;
    /**
     * Written by the WebViewClient on the UI thread and read by bridge calls, which WebView runs
     * on its own background thread; volatile makes the latest page start visible to them.
     */
    volatile String shownUrl;

    @Override
    public void downloadApk(String url, String md5, String filename) {
        try {
            // Both branches fill the same three fields, so later requests overwrite earlier ones.
            // startDownload reads the MD5 from downloadBean itself.
            if (downloadBean == null) {
                downloadBean = new UserBase();
                downloadBean.setName(url);
                downloadBean.setHeight(md5);
                downloadBean.setJob(filename);
                startDownload(downloadBean);

            } else {
                downloadBean.setName(url);
                downloadBean.setHeight(md5);
                downloadBean.setJob(filename);
                startDownload(downloadBean);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public String isAppInstalled(String appPackageName) {
        // Returns a string because the value goes back to JavaScript. getPackageInfo throws
        // NameNotFoundException for a package that is not installed, which gives "0".
        PackageManager pm = appContext.getPackageManager();
        String isAppInstalled = "0";
        try {
            pm.getPackageInfo(appPackageName,
                    PackageManager.GET_ACTIVITIES);
            isAppInstalled = "1";
        } catch (PackageManager.NameNotFoundException e) {
            isAppInstalled = "0";
        }

        return isAppInstalled;
    }

    @Override
    public void openApp(String packageName) {
        try {
            Intent intent = new Intent();
            // The launch activity name is resolved by ActivityResolver. NEW_TASK is set, and any
            // failure, such as no launchable activity, is printed and ignored.
            ComponentName componentName = new ComponentName(packageName, ActivityResolver.getLaunchActivityName(this, packageName));//包名+活动名
            intent.setComponent(componentName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reloadUrl(String url) {
        // The timestamp is appended with no separator, so the page must pass a URL that a number
        // can follow; for example, ".../page?t=" becomes ".../page?t=123456".
        webView.loadUrl(url + System.currentTimeMillis());
    }

    @Override
    public void callPhone2(String phoneNum) {
        // ACTION_CALL dials straight away rather than opening the dialer; a null or empty number
        // does nothing.
        if (!TextUtils.isEmpty(phoneNum)) {
            Intent intent = new Intent("android.intent.action.CALL", Uri
                    .parse("tel:" + phoneNum));
            startActivity(intent);
        }
    }

    @Override
    public void openAuthorPage() {
        Intent intent = new Intent(this, MyAuthorPageActivity.class);
        intent.putExtra("uid", app.getUid());
        startActivity(intent);
        finish();
    }

    @Override
    public void closeActivity() {
        this.finish();
    }

    @Override
    public boolean isOwnPage() {
        // String.valueOf turns a null shownUrl into the text "null" rather than passing null to
        // Uri.parse.
        return FindWebViewClient.isSameSite(pageUrl, Uri.parse(String.valueOf(shownUrl)));
    }

    private void startDownload(final UserBase user) {

        try {

            // mkdir creates only the last path level, so the parent directories must already
            // exist.
            if (!new File(FileDownloader.downloadDir).exists()) {
                new File(FileDownloader.downloadDir).mkdir();

            }
            String fileName = user.getName().substring(
                    user.getName().lastIndexOf("/") + 1);
            final File file = new File(FileDownloader.downloadDir, fileName);
            int status = 0;

            if (Build.VERSION.SDK_INT > 8) {


                // The download id is looked up in app.pendingReplies by the bean's school value,
                // and FileUtil reports its status. With an empty map or no entry, status stays 0
                // and the request goes ahead.
                if (app.pendingReplies.size() > 0) {
                    Long id = app.pendingReplies.get(user.getSchool());
                    if (id == null)
                        status = 0;
                    else
                        status = FileUtil.getDownloadStatus(this,
                                id);
                }

                // a download for this file is still in progress
                if (status == 2
                        || status == 3
                        || status == 4) {
                    Toast.makeText(this,
                            "文件正在下载中，请耐心等待！",
                            Toast.LENGTH_SHORT).show();
                    return;
                }


            }
            // Set to 1 in onStart, so a second request while HttpUtils is fetching shows the
            // in-progress toast.
            if (isDownloading != 1) {
                try {
                    dwInfo = this.getPackageManager().getApplicationInfo(
                            "com.android.providers.downloads", 0);
                } catch (Exception e) {

                    e.printStackTrace();
                }
                // A missing file also has length 0. It downloads when the file is missing or
                // empty, when no MD5 was given, or when the given MD5 differs from the file's;
                // only a matching file skips straight to install.
                if (file.length() == 0
                        || TextUtils.isEmpty(downloadBean.getHeight())
                        || !downloadBean.getHeight()
                        .equals(FileDownloader.getFileMd5(file))) {
                    if (Build.VERSION.SDK_INT > 8) {
                        // HttpUtils is used when the downloads provider is missing or disabled;
                        // otherwise FileDownloader takes the whole UserBase.
                        if (dwInfo == null || !dwInfo.enabled) {
                            // The stale file is removed first. The target path joins downloadDir
                            // and fileName with no separator, so it matches file only if
                            // downloadDir ends with one.
                            file.delete();
                            HttpUtils http = new HttpUtils();
                            http.download(user.getName(), FileDownloader.downloadDir
                                    + fileName, true, true, new RequestCallBack<File>() {
                                @Override
                                public void onStart() {
                                    isDownloading = 1;

                                }

                                @Override
                                public void onLoading(long total, long current,
                                                      boolean isUploading) {

                                }

                                @Override
                                public void onSuccess(ResponseInfo<File> responseInfo) {
                                    isDownloading = 0;
                                    Intent installIntent = new Intent(
                                            Intent.ACTION_VIEW);
                                    // appContext is not an activity context, so NEW_TASK is needed
                                    // to start the installer from it.
                                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    installIntent.setDataAndType(Uri
                                                    .fromFile(file),
                                            "application/vnd.android.package-archive");
                                    appContext
                                            .startActivity(installIntent);
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    isDownloading = 2;
                                }
                            });

                        } else {
                            FileDownloader fd = new FileDownloader(
                                    this);
                            fd.download(user);
                        }

                    } else {
                        // SDK 8 and lower always use HttpUtils, with the same callbacks as the
                        // branch above.
                        file.delete();
                        HttpUtils http = new HttpUtils();
                        http.download(user.getName(), FileDownloader.downloadDir
                                + fileName, true, true, new RequestCallBack<File>() {
                            @Override
                            public void onStart() {
                                isDownloading = 1;

                            }

                            @Override
                            public void onLoading(long total, long current,
                                                  boolean isUploading) {

                            }

                            @Override
                            public void onSuccess(ResponseInfo<File> responseInfo) {
                                isDownloading = 0;
                                Intent installIntent = new Intent(
                                        Intent.ACTION_VIEW);
                                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                installIntent.setDataAndType(Uri
                                                .fromFile(file),
                                        "application/vnd.android.package-archive");
                                appContext
                                        .startActivity(installIntent);
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                isDownloading = 2;
                            }
                        });

                    }

                } else {

                    // The file on disk matches the given MD5, so it is handed to the package
                    // installer without downloading.
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    installIntent.setDataAndType(Uri.fromFile(file),
                            "application/vnd.android.package-archive");
                    appContext.startActivity(installIntent);

                }

            } else {
                Toast.makeText(this, "文件正在下载中，请耐心等待！",
                        Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authormember_news);
        // Falls back to the application object when the base class left app unset, because onClick
        // handlers here read app.getUid().
        if (app == null) {
            app = ((MyApplication) getApplicationContext());
        }
        webView = (WebView) findViewById(R.id.webview);
        String htmlurl = null;
        View titleLayout = findViewById(R.id.head_title);

        try {
            htmlurl = getIntent().getStringExtra("url");

        } catch (Exception e) {

            e.printStackTrace();
        }

        // The timestamp is appended to the stored URL, presumably to make each load unique; the
        // bar is hidden because this entry has no caller page to go back to.
        if (TextUtils.isEmpty(htmlurl)) {
            htmlurl = (String) PrefsHelper.get(getApplicationContext(),
                    "htmlurl", String.class)
                    + System.currentTimeMillis();
            titleLayout.setVisibility(View.GONE);
        } else {
            Button backButton = (Button) findViewById(R.id.tab_top_left_button);
            backButton.setBackgroundResource(R.drawable.return_button_item);
            backButton.setVisibility(View.VISIBLE);
            TextView title = (TextView) findViewById(R.id.tab_title);
            title.setVisibility(View.GONE);

            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    finish();
                }
            });

        }
        // Both start on the same URL, so isOwnPage holds for the first page.
        pageUrl = shownUrl = htmlurl;
        webView.loadUrl(htmlurl);
        webView.getSettings().setJavaScriptEnabled(true);
        // Removes the interface the platform WebView registers on API 11 to 18.
        if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 19) {
            webView
                    .removeJavascriptInterface("searchBoxJavaBridge_");
        }
        Log.e("garmemex", "htmlurl " + htmlurl);
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {

            }

            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Updated at each page start, so navigation inside the WebView changes what
                // isOwnPage compares against pageUrl.
                shownUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load, so a page with a certificate problem is not
                // shown.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // WebView downloads go to whichever app handles ACTION_VIEW for the URL, not through
        // startDownload.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String content, String mimetype, long len) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // The callback is set before the page can call the bridge, because JavaScriptObject's
        // methods use it without a null check.
        JavaScriptObject object = new JavaScriptObject(this);
        object.setCallback(this);
        webView.addJavascriptInterface(object, "Garmemex");

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through WebView history and leaves the activity only when there is
        // none.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onResume() {
        super.onResume();
        hideAdContainer();
    }

    @Override
    public void goLogin2() {
        // Opens login with type "1" and closes this screen.
        startActivity(new Intent(this, LoginActivity.class).putExtra("type", "1"));
        finish();
    }
}
