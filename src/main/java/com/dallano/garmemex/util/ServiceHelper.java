package com.dallano.garmemex.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public class ServiceHelper {
  /**
   * True only when a service with short name ".server.PushServer" in package com.dallano.garmemex
   * is among the first 300 running services. Since Android 8 this list holds only the caller's own
   * services.
   */
  public static boolean isServiceRunning(Context context){
    boolean isExsit = false;
    ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningServiceInfo> runningService = manager.getRunningServices(300);
    for(int i=0;i<runningService.size();i++){
        int pid = runningService.get(i).pid;
        int uid = runningService.get(i).uid;
        String process = runningService.get(i).process;
        long activeSince = runningService.get(i).activeSince;
        int clientCount = runningService.get(i).clientCount;
        ComponentName className = runningService.get(i).service;
        className.getShortClassName();
        String pakgeName = className.getPackageName();
        String runningName = runningService.get(i).service.getShortClassName().toString();
        if(runningName.equals(".server.PushServer") && "com.dallano.garmemex".equals(pakgeName)){
          isExsit = true;
          break;
        }
    }
    return isExsit;
  }
}
