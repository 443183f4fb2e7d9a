/*
 * Handles exceptions that reach the default uncaught-exception handler. It resets notification and
 * login-related preferences and builds a report from the version string, the fields of Build and
 * the stack trace. It prints the report and appends it to GarmeMexCache/log/log.txt. Creating an
 * instance installs it as the default handler and remembers the previous one. After recording a
 * crash it asks BaseActivity to finish its activities and exit.
 */
package com.dallano.garmemex.log;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.dallano.garmemex.R;
import com.dallano.garmemex.base.BaseActivity;
import com.dallano.garmemex.base.MyApplication;
import com.dallano.garmemex.network.ServerConfig;
import com.dallano.garmemex.util.PrefsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;

/**
 * 异常捕获类,当程序出现异常是捕获异常并记录信息
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * The application context must be a MyApplication, since handleCrash casts it.
     */
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private String lastStackTrace;

    public CrashHandler(Context context) {
        this.context = context;
        // Saved before being replaced, so uncaughtException can fall back to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    private boolean handleCrash(Throwable ex) {

        MyApplication myApplication = (MyApplication) context.getApplicationContext();
        if (myApplication.getNotificationManager() != null) {
            myApplication.getNotificationManager().cancel(ServerConfig.magicHeader);
            PrefsManager.open("other_uid").putBoolean("existnotification", true);
            PrefsManager.open("other_uid").putLong("currentTimer", 0L);
        }
        myApplication.setAge("");
        myApplication.onTerminate();
        PrefsManager.open("userinformation").putBoolean("socketuid", false);
        StringBuilder sb = new StringBuilder();
        sb.append(context.getResources().getString(R.string.version));
        // field.get(null) reads static values. Any field that throws, such as one holding null, is
        // caught on its own, so the rest of the report still builds.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                sb.append(field.getName() + "=" + field.get(null).toString()
                        + "\n");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        lastStackTrace = writer.toString();
        sb.append(lastStackTrace);
        sb.append("================" + getClass());
        System.out.println("===" + sb.toString());

        try {
            long timestamp = System.currentTimeMillis();
            String time = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss")
                    .format(Long.valueOf(timestamp));

            File sdxf = Environment.getExternalStorageDirectory();
            File dir = null;
            // createNewFile makes only the file. If GarmeMexCache/log is missing, the exception
            // goes to the empty catch and the report appears only on stdout.
            dir = new File(sdxf.getAbsolutePath() + File.separator + "GarmeMexCache/log/log.txt");
            if (!dir.exists()) {
                dir.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(dir, true);
            // Each record is the time, seven spaces, a label, the report and a CRLF, encoded with
            // the platform default charset.
            out.write(time.getBytes());
            out.write("       ".getBytes());
            out.write("错误日志".getBytes());
            out.write(sb.toString().getBytes());
            out.write("\r\n".getBytes());
            out.flush();
            out.close();
        } catch (Exception e) {

        }
        ((MyApplication) context.getApplicationContext()).cancelNotifications();
        // Activities are finished only after the log write has been attempted.
        BaseActivity.finishMainActivities();
        BaseActivity.finishSubActivities();
        BaseActivity.finishOtherActivities();
        BaseActivity.exitApp(true);
        return true;
    }



    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The saved handler runs only when handleCrash returns false.
        if (!handleCrash(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }

    }

}
