/*
 * Tracks an xUtils file download of one ad and, on success, opens the saved APK in the system
 * package installer. Progress goes into the "userinformation" preferences under the ad's aid key:
 * 1 when the download starts, 2 when it succeeds and 0 when it fails.
 */
package com.dallano.garmemex.free;

import android.content.Intent;
import android.net.Uri;

import com.lidroid.xutils.http.ResponseInfo;
import com.dallano.garmemex.bean.UserBrief;
import com.dallano.garmemex.preferences.NamedPrefs;

import java.io.File;

class DownloadCallback extends com.lidroid.xutils.http.callback.RequestCallBack<File> {
    final FreeActivity activity;
    private final UserBrief adItem;
    private final File file;

    DownloadCallback(FreeActivity activity, UserBrief adItem, File file) {
        this.activity = activity;
        this.adItem = adItem;
        this.file = file;
    }

    @Override
    public void onLoading(long paramLong1, long paramLong2,
                         boolean paramBooleanType) {
    }

    @Override
    public void onFailure(com.lidroid.xutils.exception.HttpException arg1, String paramNetErrorType) {
        NamedPrefs.getInstance("userinformation").putInt(
                adItem.getIncome(), 0);
    }

    @Override
    public void onSuccess(ResponseInfo<File> info) {
        NamedPrefs.getInstance("userinformation").putInt(
                adItem.getIncome(), 2);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the install intent is started from the application context,
        // not from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        FreeActivity.appContext.startActivity(intent);
    }

    @Override
    public void onStart() {
        NamedPrefs.getInstance("userinformation").putInt(
                adItem.getIncome(), 1);
    }
}
