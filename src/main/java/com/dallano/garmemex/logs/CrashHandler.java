/*
 * Installs itself as the process-wide handler for uncaught exceptions. On a crash it resets
 * notification and session state in the app and in preferences, then builds a report from the
 * version string, each readable Build field and the stack trace. It appends that report with a
 * timestamp to GarmeMexCache/image/log.txt on external storage, then finishes the activity groups
 * and exits the app. Creating an instance is the whole registration; the handler installed before
 * it is kept but is only called when handleCrash reports false.
 */
package com.dallano.garmemex.logs;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.garmemex.BaseActivity;
import com.garmemex.MyApplication;
import com.garmemex.R;
import com.dallano.garmemex.preferences.NamedPrefs;
import com.dallano.garmemex.util.ApiConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private Context context;
	/**
	 * The handler that was in place before this one registered; it is null if none was set.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	/**
	 * Holds the printed stack trace of the latest crash handled by this instance.
	 */
	private String stackTrace;

	public CrashHandler(Context context) {
		this.context = context;
		/** 获取系统默认的UncaughtException处理器* */
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		/** 设置该CrashHandler为程序的默认处理器* */
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录错误日志.
	 *
	 * @param thread
	 *            发生错误的线程
	 * @param ex
	 *            出错的原因
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		boolean handler = handleCrash(ex);
		// handleCrash returns true whenever it returns, so the saved handler is reached only
		// through a false result.
		if (!handler && defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}

	}

	/**
	 * 自定义错误处理,收集错误信息,退出程序
	 *
	 * @param ex
	 * @return true:如果处理了该异常信息:否则返回false.
	 */
	private boolean handleCrash(Throwable ex) {
		// Assumes the application object is a MyApplication; any other type makes this cast throw
		// before cleanup or logging.
		MyApplication context = (MyApplication) this.context
				.getApplicationContext();
		if (context.getNotificationManager() != null) {
			context.getNotificationManager().cancel(ApiConstants.magicSeed);
			NamedPrefs.getInstance("other_uid").putBoolean(
					"existnotification", true);
			NamedPrefs.getInstance("other_uid").putLong(
					"currentTimer", 0L);
		}
		context.setAge("");
		context.onTerminate();
		NamedPrefs.getInstance("userinformation").putBoolean(
				"socketuid", false);
		StringBuilder sb = new StringBuilder();
		sb.append(this.context.getResources().getString(R.string.version));
		// Build's fields are read with get(null), which works for static fields. Any field whose
		// read or toString throws is printed and skipped, so the report holds only the fields that
		// succeed.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);

				String name = field.getName();
				String value = field.get(null).toString();
				sb.append(name + "=" + value + "\n");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		StringWriter info = new StringWriter();
		PrintWriter writer = new PrintWriter(info);
		ex.printStackTrace(writer);
		stackTrace = info.toString();
		sb.append(stackTrace);
		sb.append("================");
		sb.append(getClass());
		// 先简单打印一下
		System.out.println("===" + sb.toString());
		// 保存日志文件
		try {
			long timestamp = System.currentTimeMillis();
			String time = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss")
					.format(timestamp);
			// If the GarmeMexCache/image directory does not exist, createNewFile throws and the
			// empty catch below skips the write, while the exit steps still run.
			File f = Environment.getExternalStorageDirectory();
			File logFile = new File(f.getAbsolutePath() + File.separator
					+ "GarmeMexCache/image/log.txt");
			if (!logFile.exists())
				logFile.createNewFile();
			// The entry is appended once, so earlier crash entries are kept in the file.
			FileOutputStream outputStream = new FileOutputStream(logFile, true);
			// Entry layout: timestamp, seven spaces, the label, then the report with no separator,
			// ending in CRLF.
			outputStream.write(time.getBytes());
			outputStream.write("       ".getBytes());
			outputStream.write("错误日志".getBytes());
			outputStream.write(sb.toString().getBytes());
			outputStream.write("\r\n".getBytes());
			outputStream.flush();
			outputStream.close();
		} catch (Exception e) {
		}
		((MyApplication) this.context.getApplicationContext())
				.clearNotifications();

		BaseActivity.finishMainActivities();
		BaseActivity.finishSecondaryActivities();
		BaseActivity.finishTertiaryActivities();
		BaseActivity.exitApp(true);

		return true;
	}
}
