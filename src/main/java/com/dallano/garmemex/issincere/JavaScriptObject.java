/*
 * Bridge object that GetAuthorActivity adds to its WebView. Every method marked
 * @JavascriptInterface first asks callback.isOwnPage() and forwards to the matching JsActions
 * method only when that returns true. Otherwise a void call does nothing and apkInstall returns
 * "0", the same answer as for an app that is not installed. setCallback must run before the page
 * calls in, because callback starts null.
 */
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

    /**
     * Implemented by GetAuthorActivity; each method is the action behind one bridge call.
     */
    public interface JsActions {
        public void downloadApk(String url, String md5, String filename);

        public String isAppInstalled(String appPackageName);

        public void openApp(String packageName);

        public void reloadUrl(String url);

        public void callPhone2(String phoneNum);

        public void openAuthorPage();

        public void closeActivity();

        public void goLogin2();

        /** Whether the page now shown has the scheme, host and port of the page the app loaded. */
        public boolean isOwnPage();

    }

    @JavascriptInterface
    public void downloadapk(String url, String md5, String filename) {
        if (callback.isOwnPage()) callback.downloadApk(url, md5, filename);

    }

    @JavascriptInterface
    public String apkInstall(String packageName) {
        // Returns "0" for pages on another site, so such pages cannot learn which packages are
        // installed.
        return callback.isOwnPage() ? callback.isAppInstalled(packageName) : "0";

    }

    @JavascriptInterface
    public void openapk(String packageName) {
        if (callback.isOwnPage()) callback.openApp(packageName);

    }

    @JavascriptInterface
    public void reloadurl(String url) {
        if (callback.isOwnPage()) callback.reloadUrl(url);

    }

    @JavascriptInterface
    public void callPhone(String phoneNum) {
        if (callback.isOwnPage()) callback.callPhone2(phoneNum);

    }

    @JavascriptInterface
    public void goAuthenticationSuccessPage() {
        if (callback.isOwnPage()) callback.openAuthorPage();

    }

    @JavascriptInterface
    public void close() {
        if (callback.isOwnPage()) callback.closeActivity();

    }

    @JavascriptInterface
    public void goLogin() {
        if (callback.isOwnPage()) callback.goLogin2();

    }

}
