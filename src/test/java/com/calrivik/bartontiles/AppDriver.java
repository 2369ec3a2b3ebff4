package com.calrivik.bartontiles;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.calrivik.bartontiles.server.WebServiceStandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.time.Duration;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays the host's part for the start command and the tests: starts the web service stand-in and points the
 * JVM's proxy at it, launches the app from its launcher intent, follows started activities and waits for
 * background work.
 */
public final class AppDriver {
	private static WebServiceStandIn server;
	private static final Map<Activity, ActivityController<? extends Activity>> controllers = new WeakHashMap<>();

	private AppDriver() {
	}

	public static WebServiceStandIn server() {
		if (server == null) {
			try {
				server = WebServiceStandIn.start(0);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
		// Each Robolectric sandbox (e.g. one for native graphics) has its own server: point the app at this one.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	/** Starts the activity the manifest names as launcher, as Android does, and lets the splash pass. */
	public static Activity launch() {
		server();
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity splash = start(intent);
		idleFor(2000);
		return next(splash);
	}

	/** Creates the account at the stand-in, launches the app and logs in; returns the students screen. */
	public static Activity signedIn(String userName) {
		String password = registerAtService(userName, "1");
		return logIn(launch(), userName, password);
	}

	/** Signs in on the login screen and returns the screen it opens. */
	public static Activity logIn(Activity login, String userName, String password) {
		type(login, R.id.etUsername, userName);
		type(login, R.id.etPassword, password);
		click(login, R.id.btnLogin);
		waitFor(login::isFinishing);
		return next(login);
	}

	/**
	 * Creates an account at the stand-in as its Registration request does, with the levels ticked (e.g. "1-3"),
	 * and returns the mailed password.
	 */
	public static String registerAtService(String userName, String levels) {
		int port = server().port();
		return mailedPassword(() -> {
			try {
				URL url = new URL("http://127.0.0.1:" + port + "/Service/UserAuthentication.php?Method=Registration&Username="
						+ userName + "&Name=Tutor&Email=" + userName + "@example.com&Level=" + levels);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
				if (connection.getResponseCode() != 200) {
					throw new AssertionError("Registration answered " + connection.getResponseCode());
				}
				connection.getInputStream().close();
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** Runs the action while catching stdout, where the stand-in prints the "mail", and returns the password. */
	public static String mailedPassword(Runnable action) {
		PrintStream out = System.out;
		ByteArrayOutputStream caught = new ByteArrayOutputStream();
		System.setOut(new PrintStream(caught, true));
		try {
			action.run();
		} finally {
			System.setOut(out);
		}
		Matcher m = Pattern.compile("MAIL to \\S+: user \\S+ password (\\S+)").matcher(caught.toString());
		if (!m.find()) {
			throw new AssertionError("no password mailed: " + caught);
		}
		return m.group(1);
	}

	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			controllers.put(controller.get(), controller);
			idle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The activity that {@code from} started last, created and resumed; {@code from} if it started none. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? from : start(intent);
	}

	/** Creates the activity again, as a configuration change does, and returns the new one. */
	public static Activity recreate(Activity activity) {
		ActivityController<? extends Activity> controller = controllers.remove(activity);
		controller.recreate();
		controllers.put(controller.get(), controller);
		idle();
		return controller.get();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper as if the given time passed (frames, animations, delayed taps). */
	public static void idleFor(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the condition holds (background tasks run on real threads). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			idle();
		}
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** A finger's tap at (x, y) of the view's window: the window hands it to whatever lies on top there. */
	public static void tapAt(View inWindow, float x, float y) {
		View root = inWindow.getRootView();
		long now = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idleFor(200); // lists click after the pressed state
	}

	/** A finger's tap on the middle of the view, as its window delivers it. */
	public static void tapOn(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		tapAt(view, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
	}

	/** The message of the app's latest alert (common.Alert puts it into txtMessage), or null. */
	public static String alertText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
			return null;
		}
		TextView text = dialog.findViewById(R.id.txtMessage);
		return text == null ? null : text.getText().toString();
	}

	/** Waits for a showing alert with a message and returns that message. */
	public static String awaitAlert() {
		waitFor(() -> alertText() != null);
		return alertText();
	}

	/** Taps the positive button of the latest alert. */
	public static void confirmAlert() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
		idle();
	}

	public static void dismissAlert() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null) {
			dialog.dismiss();
		}
		idle();
	}

	/** Draws the activity's window into a PNG file. */
	public static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target", name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
