package com.elririo.dorlario;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlario.model.FactoryClass;

/**
 * Runs the app from SplashScreen against the stand-in service (stubs/server.py), which it starts
 * when it is not already listening, and resets to its data file before each test. Before each test
 * the app's static fields are set back as a new process has them, and after it the screens that it
 * opened are paused, which stops their tick loops.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** The stand-in's accounts (stubs/data.json), user name and password. */
	static final String[] SECURITY_CARE = { "hilda.morgan", "Willow-2024" },
			SECURITY_CAMERAS = { "tom.okafor", "Harbour#77" },
			CARE_CAMERAS = { "grace.lindqvist", "RoseLodge!5" },
			CAMERAS = { "sam.patel", "Maple-Flat9" };

	/**
	 * The static fields of the app's classes with their values at the first test, as a new process
	 * has them (primitives, strings and nulls), which Robolectric's classes, loaded once, keep
	 * between tests.
	 */
	private static Map<Field, Object> newProcess;

	/** The controllers of the screens that the test opened. */
	static final List<ActivityController<?>> opened = new ArrayList<>();

	@BeforeClass
	public static void startStandIn() throws Exception {
		if (listening()) {
			return;
		}
		final Process server = new ProcessBuilder("python3", "stubs/server.py").inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		for (int i = 0; i < 100 && !listening(); i++) {
			Thread.sleep(100);
		}
	}

	private static boolean listening() {
		try (Socket s = new Socket("127.0.0.1", 443)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Sets the app's static fields back as a new process has them, then resets the stand-in (which
	 * makes a FactoryClass).
	 */
	@Before
	public void newProcessAndStandIn() throws Exception {
		if (newProcess == null) {
			newProcess = staticFields();
		} else {
			for (Map.Entry<Field, Object> field : newProcess.entrySet()) {
				field.getKey().set(null, field.getValue());
			}
		}
		FactoryClass.getInstance("reset", "", "", RuntimeEnvironment.getApplication())
				.execute("https://api.alarmhub.example/stand-in/reset");
	}

	/** The static non-final fields of FactoryClass, PullToRefreshList and the app's activities. */
	private static Map<Field, Object> staticFields() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		List<Class<?>> classes = new ArrayList<>(List.of(FactoryClass.class, PullToRefreshList.class));
		for (ActivityInfo activity : app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_ACTIVITIES).activities) {
			classes.add(Class.forName(activity.name));
		}
		Map<Field, Object> fields = new LinkedHashMap<>();
		for (Class<?> type : classes) {
			for (Field field : type.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.isSynthetic()) {
					field.setAccessible(true);
					fields.put(field, field.get(null));
				}
			}
		}
		return fields;
	}

	/** Pauses the screens still resumed, which stops their tick loops as leaving them would. */
	@After
	public void leaveScreens() {
		for (ActivityController<?> screen : opened) {
			if (screen.get().isResumed()) {
				screen.pause();
			}
		}
		opened.clear();
	}

	/** Idles the main looper until the condition holds, for at most 15 s. */
	static void idleUntil(BooleanSupplier condition) {
		idleUntil(15, condition);
	}

	/** Idles the main looper in a short loop until the condition holds, for at most the given seconds. */
	static void idleUntil(int seconds, BooleanSupplier condition) {
		for (int i = 0; i < seconds * 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	/** The Intent of the next screen that the app started, waited for. */
	static Intent started() {
		Intent[] started = new Intent[1];
		idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return started[0];
	}

	/** The next screen that the app started, waited for and created as the app would. */
	static <T extends Activity> T next() {
		return AppTest.<T>nextController().get();
	}

	/** As next(), returning the screen's controller, to pause and resume it; the test keeps it. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> nextController() {
		Intent intent = started();
		try {
			Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
			opened.add(controller);
			return controller;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the app and waits for LoginScreen, a touch ending the splash. */
	static LoginScreen start() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		return next();
	}

	/** Types the user name and password and presses Enter on the password, as a user logs in. */
	static void typeLogin(LoginScreen login, String user, String password) {
		((EditText) login.findViewById(R.id.txtUserName)).setText(user);
		EditText pass = (EditText) login.findViewById(R.id.txtPassword);
		pass.setText(password);
		pass.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/** Starts the app, logs in and returns the home screen it opens. */
	static <T extends Activity> T login(String[] account) {
		T home = AppTest.<T>loginController(account).get();
		assertNotNull(home);
		return home;
	}

	/** As login(), returning the home screen's controller. */
	static <T extends Activity> ActivityController<T> loginController(String[] account) {
		typeLogin(start(), account[0], account[1]);
		return nextController();
	}

	/** Clicks a control and runs what the click posted. */
	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses Back on a screen; whether the screen handled it. */
	static boolean back(Activity screen) {
		return screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** The dialog that the app shows, waited for. */
	static AlertDialog dialog() {
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a dialog's button; its listener runs from the main looper. */
	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The drawable resource a control's background was made from. */
	static int background(Activity screen, int id) {
		return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** The row a list shows at a position, made by its adapter. */
	static View row(ListActivity list, int position) {
		return list.getListAdapter().getView(position, null, list.getListView());
	}

	/** The stand-in answers the next call whose path holds this part with 503, once, as in an outage. */
	static void failNext(String pathPart) {
		standIn("fail", pathPart);
	}

	/** The stand-in answers the next call whose path holds this part with an empty array, once. */
	static void emptyNext(String pathPart) {
		standIn("empty", pathPart);
	}

	private static void standIn(String call, String pathPart) {
		try {
			FactoryClass.getInstance().execute("https://api.alarmhub.example/stand-in/" + call,
					new BasicNameValuePair("path", pathPart));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
