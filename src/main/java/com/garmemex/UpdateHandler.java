/*
 * Main-thread handler that drives the update UI from message codes, using state held in the shared
 * UpdateManager. Code 555555 compares the built-in version with the server's and shows either a
 * dialog with a hidden progress bar or a two-button dialog. Codes 0 and 1 come from DownloadTask
 * and push progress to that bar, or to a ProgressDialog and a notification. Code 2 carries the
 * downloaded path and launches the installer; code 3 reports failure and resets the flag and byte
 * count. DownloadTask writes the same manager fields from a worker thread.
 */
package com.garmemex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dallano.garmemex.util.VersionUtil;

import java.io.File;
import java.lang.reflect.Field;

class UpdateHandler extends Handler {

    final UpdateManager manager;

    UpdateHandler(UpdateManager updateManager) {
        this.manager = updateManager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // progressBar is set only by the -1 branch of 555555. When it is null, as in the
                // path started by UpdateOkClickListener, the first message creates a
                // ProgressDialog and sets up the notification view.
                if (null != manager.progressBar) {
                    manager.progressBar.setMax(manager.progressMax);
                    manager.progressBar.setProgress(manager.downloadedBytes);
                } else {
                	// Only case 0 creates progressDialog, and case 1 uses it in the same branch.
                	// This depends on DownloadTask sending 0 before its read loop.
                	manager.createProgressDialog();
                	manager.progressDialog.show();
                    Toast.makeText(manager.context, manager.context.getString(R.string.begin_download), Toast.LENGTH_SHORT).show();
                    // updateNotification relies on the notification that DownloadTask builds
                    // through initNotification before it connects.
                    manager.updateNotification(manager.progressMax);
                }
                break;
            case 1:
                if (null != manager.progressBar) {
                    manager.progressBar.setMax(manager.progressMax);
                    manager.progressBar.setProgress(manager.downloadedBytes);
                } else {
                	manager.progressDialog.setMax(manager.progressMax);
                	manager.progressDialog.setProgress(manager.downloadedBytes);
                    // notificationView is the static RemoteViews created by updateNotification.
                    // Notifying with id 0 replaces the same notification that START_SERVICE
                    // posted.
                    UpdateManager.notificationView.setProgressBar(R.id.downloadPB, manager.progressMax, manager.downloadedBytes, false);
                    manager.notificationManager.notify(0, manager.notification);
                }
                break;
            case 2:
                try {
                	if (manager.progressDialog != null)
                		manager.progressDialog.dismiss();
                    String path = (String) msg.obj;
                    // Only paths ending in ".apk" continue. Paths from DownloadTask end in
                    // "singauto.apk".
                    if (path.endsWith(".apk")) {
                    	manager.contentLength = 0;
                        SharedPreferences userinfo = manager.context.getSharedPreferences("userinformation",
                                Context.MODE_APPEND);
                        SharedPreferences.Editor editor = userinfo.edit();
                        // Before the installer takes over, sets exit to true and sets autologin to
                        // match the current login state.
                        editor.putBoolean("exit", true);
                        if (manager.app.isLoggedIn()) {
                            editor.putBoolean("autologin", true);
                        } else {
                            editor.putBoolean("autologin", false);
                        }
                        editor.commit();
                        if (null != manager.notificationManager) {
                            manager.notificationManager.cancel(0);
                        }
                        // In the progress-bar dialog path, resets the counters and confirmed so
                        // another update can run. It also sets mShowing back to true, so dismiss
                        // really closes the dialog that the confirm click kept open.
                        if (null != manager.progressBar) {
                            try {
                                manager.progressMax = 0;
                                manager.downloadedBytes = 0;
                                manager.confirmed = false;
                                Field filed = manager.updateDialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                filed.setAccessible(true);
                                filed.set(manager.updateDialog, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                            	if (manager.updateDialog != null) {
                            		manager.updateDialog.dismiss();
                            	}
                            }
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
                        manager.context.startActivity(intent);
                        // The activity groups are finished after the installer intent is sent.
                        BaseActivity.finishTertiaryActivities();
                        BaseActivity.finishSecondaryActivities();
                        BaseActivity.finishMainActivities();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 555555:
                // A result of exactly -1 shows a non-cancelable dialog with only the update
                // button. A positive result shows a dialog with update and later buttons. Zero or
                // any other negative value shows nothing.
                int index = VersionUtil.compareVersions(manager.context.getString(R.string.version), manager.version);
                if (index == -1) {
                	manager.progressView = LayoutInflater.from(manager.app).inflate(R.layout.update_view, null);
                	manager.progressBar = (ProgressBar) manager.progressView.findViewById(R.id.progressBar1_new_version);
                    AlertDialog.Builder updateDialogB = new AlertDialog.Builder(manager.context).setTitle(manager.title);
                    updateDialogB.setMessage(manager.content);
                    updateDialogB.setCancelable(false);
                    updateDialogB.setIcon(R.drawable.ic_launcher);
                    updateDialogB.setView(manager.progressView);
                    updateDialogB.setPositiveButton(manager.context.getText(R.string.update_ture).toString(),
                            new UpdateConfirmClickListener(this));
                    // The bar stays hidden until UpdateConfirmClickListener shows it when the user
                    // confirms.
                    manager.progressBar.setVisibility(ProgressBar.GONE);
                    manager.updateDialog = updateDialogB.create();
                    manager.updateDialog.setCancelable(false);
                    manager.updateDialog.show();
                } else if (index > 0) {
                    new AlertDialog.Builder(this.manager.context).setTitle(manager.title).setMessage(manager.content)
                            .setPositiveButton(manager.context.getText(R.string.update_ture).toString(),
                                    new UpdateOkClickListener(this))
                            .setNeutralButton(manager.context.getText(R.string.next_button).toString(),
                                    new UpdateLaterClickListener(this)).show();
                }
                break;
            case 3:
                // Clears confirmed so the update button works again, and zeroes downloadedBytes so
                // the next attempt counts from zero.
                Toast.makeText(manager.context, manager.context.getString(R.string.fail_download), Toast.LENGTH_SHORT).show();
                manager.confirmed = false;
                manager.downloadedBytes = 0;
                break;
            default:
                break;
        }
    }
}
