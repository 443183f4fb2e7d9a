/*
 * Answers every download the WebView starts by opening one fixed web page through ACTION_VIEW. The
 * URL, type and size passed in are ignored.
 */
package com.dallano.garmemex.jsfind;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

public class PluginDownloadListener implements DownloadListener{

    private Context context;

    public PluginDownloadListener(Context context){
        this.context=context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Uri uri = Uri.parse("http://mobile.unionpay.com/getclient?platform=android&type=securepayplugin");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // No FLAG_ACTIVITY_NEW_TASK is added, so the context must be an Activity, as FindActivity
        // passes.
        context.startActivity(intent);
    }
}
