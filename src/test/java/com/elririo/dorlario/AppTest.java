package com.elririo.dorlario;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import com.dorlario.model.FactoryClass;

/**
 * Runs the app from SplashScreen against the stand-in service (stubs/server.py), which it starts
 * when it is not already listening, and resets to its data file before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** The stand-in's accounts (stubs/data.json), user name and password. */
	static final String[] SECURITY_CARE = { "hilda.morgan", "Willow-2024" },
			SECURITY_CAMERAS = { "tom.okafor", "Harbour#77" },
			CARE_CAMERAS = { "grace.lindqvist", "RoseLodge!5" },
			CAMERAS = { "sam.patel", "Maple-Flat9" };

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

	@Before
	public void resetStandIn() throws Exception {
		FactoryClass.getInstance("reset", "", "", RuntimeEnvironment.getApplication())
				.execute("https://api.alarmhub.example/stand-in/reset");
	}

	/** Idles the main looper until the condition holds, for at most 15 s. */
	static void idleUntil(BooleanSupplier condition) {
		for (int i = 0; i < 300; i++) {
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

	/** The next screen that the app started, waited for and created as the app would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next() {
		Intent[] started = new Intent[1];
		idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		try {
			Class<T> screen = (Class<T>) Class.forName(started[0].getComponent().getClassName());
			return Robolectric.buildActivity(screen, started[0]).setup().get();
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
		typeLogin(start(), account[0], account[1]);
		T home = next();
		assertNotNull(home);
		return home;
	}
}
