package com.garmemex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.dallano.garmemex.network.RequestManager;
import com.garmemex.backend.Backend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a person would under Robolectric, against the replacement server: starts the server once per
 * test JVM (the garmemex.server setting points the app at it), runs the main looper while replies arrive, follows
 * the screens the app opens and tells what each one shows.
 */
public final class AppDriver {

	private static Backend backend;

	private AppDriver() {
	}

	/** The replacement server, started once; the setting must be in place before the app's URL tables load. */
	public static synchronized Backend server() {
		if (backend == null) {
			String given = System.getProperty("garmemex.server");
			backend = Backend.start(0, 0);
			if (given == null) {
				System.setProperty("garmemex.server", backend.baseUrl());
			}
		}
		return backend;
	}

	/**
	 * The phone as the app expects it: an SD card mounted and the phone-state permission granted. Robolectric's
	 * ActivityThread cannot answer the SDK-sandbox check that SDK 35 makes when an ActivityGroup starts its tabs:
	 * that check is turned off, as on a phone without the SDK sandbox. The app's Volley queue is static and would
	 * outlive the test that started it, while Robolectric drops the replies it had queued on that test's looper:
	 * a request whose reply is dropped never finishes, and Volley holds back every later request to its URL behind
	 * it. So each start gets a new queue, as a new process would; the old one's requests are cancelled unanswered.
	 */
	public static void prepareDevice() {
		if (RequestManager.requestQueue != null) {
			RequestManager.requestQueue.cancelAll(request -> true);
			RequestManager.getInstance().release();
		}
		FeatureFlags defaults = ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS");
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(defaults);
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	/** Runs the main looper, its clock keeping pace with real time, until the condition holds. */
	public static boolean waitFor(BooleanSupplier condition, int seconds) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return condition.getAsBoolean();
	}

	/** The next screen the app asked to open, waiting for it; null if none came. */
	public static Intent nextScreen(int seconds) {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
				seconds);
		return next[0];
	}

	/** Opens the screen an intent names, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Every text the screen shows, in view order. */
	public static String texts(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				sb.append(text).append(" | ");
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}

	/** Prints what a screen shows, for the start command. */
	public static void show(Activity activity) {
		System.out.println("[" + activity.getClass().getSimpleName() + "] " + texts(activity));
	}

	/** Logs in as the program does at start: Splash's auto-login with the prefs LoginActivity writes; the main group. */
	public static ActivityGroup logIn(String mobile, String password) {
		prepareDevice();
		RuntimeEnvironment.getApplication().getSharedPreferences("userinformation", Context.MODE_PRIVATE).edit()
				.putString("username", mobile).putString("password", password).putBoolean("autologin", true).commit();
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent next = nextScreen(20);
		if (next == null || !MainActivityGroup.class.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("the splash opens the main group, not " + next);
		}
		return open(next);
	}

	/** Another account logs in from its own phone; its session cookie. */
	public static String apiLogin(String mobile, String password) throws IOException {
		HttpURLConnection c = post(null, "/v160/index/mlogin/", "mobile", mobile, "passwd", password);
		String cookie = c.getHeaderField("Set-Cookie");
		c.getInputStream().readAllBytes();
		return cookie.substring(0, cookie.indexOf(';'));
	}

	/** Another account's own client: a form POST to the replacement server, with that account's session cookie. */
	public static String api(String session, String path, String... fields) throws IOException {
		return new String(post(session, path, fields).getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	public static HttpURLConnection post(String session, String path, String... fields) throws IOException {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		if (session != null) {
			c.setRequestProperty("Cookie", session);
		}
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		return c;
	}
}
