package com.dallano.garmemex.issincere;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class JavaScriptObject {

    Context context;
    public JsActions callback;

    public void setCallback(JsActions callback) {
        this.callback = callback;
    }

    public JavaScriptObject(Context context) {
        this.context = context;
    }

    public interface JsActions {
        public void downloadApk(String url, String md5, String filename);

        public String isAppInstalled(String appPackageName);

        public void openApp(String packageName);

        public void reloadUrl(String url);

        public void callPhone2(String phoneNum);

        public void openAuthorPage();

        public void closeActivity();

        public void goLogin2();

    }

    @JavascriptInterface
    public void downloadapk(String url, String md5, String filename) {
        callback.downloadApk(url, md5, filename);

    }

    @JavascriptInterface
    public String apkInstall(String packageName) {
        return callback.isAppInstalled(packageName);

    }

    @JavascriptInterface
    public void openapk(String packageName) {
        callback.openApp(packageName);

    }

    @JavascriptInterface
    public void reloadurl(String url) {
        callback.reloadUrl(url);

    }

    @JavascriptInterface
    public void callPhone(String phoneNum) {
        callback.callPhone2(phoneNum);

    }

    @JavascriptInterface
    public void goAuthenticationSuccessPage() {
        callback.openAuthorPage();

    }

    @JavascriptInterface
    public void close() {
        callback.closeActivity();

    }

    @JavascriptInterface
    public void goLogin() {
        callback.goLogin2();

    }

}
