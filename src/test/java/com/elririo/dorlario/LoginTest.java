/*
 * Robolectric tests of the way into the app: SplashScreen's timed hand-off to LoginScreen,
 * LoginScreen's input checks and stored credentials, the forgotten-password link and the default
 * uncaught exception handler. Screens are started and followed through AppTest helpers such as
 * start, next, login and typeLogin. Started intents are read from the application shadow after
 * idling the main looper. Tests that reopen LoginScreen rely on an earlier login in the same test
 * having stored the user name in shared preferences.
 */
package com.elririo.dorlario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.security.Permission;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class LoginTest extends AppTest {

	@Test
	public void splashOpensLoginAfterTwoSecondsOrAtOnceOnATouch() throws Exception {
		long begin = System.currentTimeMillis();
		// The measured time spans setup and next, so it must reach 1900 ms, a 100 ms margin under
		// the two-second wait.
		Robolectric.buildActivity(SplashScreen.class).setup();
		assertTrue(next() instanceof LoginScreen);
		assertTrue(System.currentTimeMillis() - begin >= 1900);

		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// mSplashThread is read by reflection so the touch is sent only once that thread is in its
		// timed wait; an earlier touch would not show the wait being cut short.
		Field field = SplashScreen.class.getDeclaredField("mSplashThread");
		field.setAccessible(true);
		Thread wait = (Thread) field.get(splash);
		idleUntil(() -> wait.getState() == Thread.State.TIMED_WAITING);
		begin = System.currentTimeMillis();
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertTrue(next() instanceof LoginScreen);
		// Under 1500 ms shows the touch ended the wait rather than the full two seconds.
		assertTrue(System.currentTimeMillis() - begin < 1500);
	}

	@Test
	public void splashMadeAnewDuringItsWaitOpensLoginOnce() throws Exception {
		// recreate destroys the splash during its wait and builds a new one; the two instances
		// together must start LoginScreen only once.
		Robolectric.buildActivity(SplashScreen.class).setup().recreate();
		assertTrue(next() instanceof LoginScreen);
		// The sleep and second idle give a late duplicate start time to post before it is checked
		// for.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void emptyFieldsAskForBothAndWrongPasswordIsRefused() {
		LoginScreen login = start();
		TextView warning = (TextView) login.findViewById(R.id.tvWarning);
		// A user name of only spaces and an empty password get the same warning and leave the
		// progress bar invisible, so whitespace counts as empty.
		for (String[] typed : new String[][] { { "  ", SECURITY_CARE[1] }, { SECURITY_CARE[0], "" } }) {
			typeLogin(login, typed[0], typed[1]);
			assertEquals(login.getString(R.string.EnterUserNamePassword), warning.getText().toString());
			assertEquals(View.INVISIBLE, login.findViewById(R.id.progressbar1).getVisibility());
		}
		typeLogin(login, SECURITY_CARE[0], "wrong");
		// The invalid-user warning comes only after the server answer, hence the wait; after it,
		// no screen may have been started.
		idleUntil(() -> warning.getText().toString().equals(login.getString(R.string.InvalidUsername)));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void eachAccountReachesItsHomeScreen() {
		// Each row holds the account, its home screen class, and the user and property names that
		// screen must show.
		Object[][] expected = { { SECURITY_CARE, HomeScrn.class, "Hilda", "Willow Cottage" },
				{ SECURITY_CAMERAS, MonitorHomeScrn.class, "Tom", "Harbour House" },
				{ CARE_CAMERAS, SeniorHomeScrn.class, "Grace", "Rose Lodge" },
				{ CAMERAS, ViewHomeScreen.class, "Sam", "Maple Flat" } };
		for (Object[] account : expected) {
			Activity home = login((String[]) account[0]);
			assertEquals(account[1], home.getClass());
			assertEquals(account[2], text(home, R.id.tvUser));
			assertEquals(account[3], text(home, R.id.tvProperty));
		}
	}

	@Test
	public void storedUserNameIsFilledInAndStoredPasswordLogsIn() throws Exception {
		// The earlier login stores the user name, so a fresh LoginScreen fills it in, leaves the
		// password empty and does not start logging in.
		login(SECURITY_CARE);
		LoginScreen login = start();
		assertEquals(SECURITY_CARE[0], text(login, R.id.txtUserName));
		assertEquals("", text(login, R.id.txtPassword));
		assertEquals(View.INVISIBLE, login.findViewById(R.id.progressbar1).getVisibility());

		// what SettingsScrn's "sign in automatically" stores
		login.getSharedPreferences(LoginScreen.PREFS_NAME1, Context.MODE_PRIVATE).edit()
				.putString(LoginScreen.PREF_PASSWORD, SimpleCrypto.encrypt("YOUR_CRYPTO_SEED", SECURITY_CARE[1])).commit();
		// With an encrypted password stored as well, starting LoginScreen logs in by itself and
		// opens HomeScrn.
		start();
		assertTrue(next() instanceof HomeScrn);
	}

	@Test
	public void forgotPasswordOpensItsPageInTheBrowser() {
		start().findViewById(R.id.tvForgotPassword).performClick();
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("https://connect.vendor.example/forgotpassword/forgotpassword.aspx"), browser.getData());
	}

	@Test
	@SuppressWarnings("removal")
	public void uncaughtExceptionRestartsAtLoginScreen() {
		start();
		SecurityManager old = System.getSecurityManager();
		// This security manager allows every permission but turns System.exit into a
		// SecurityException, so the handler's exit returns control to the test.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// Calling the installed default handler directly, rather than throwing, keeps the test
			// thread alive.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("fault"));
			fail("the handler did not end the process");
		} catch (SecurityException e) {
			// System.exit(0), refused
		} finally {
			// Restored in finally so a different failure cannot leave the refusing manager
			// installed for later tests.
			System.setSecurityManager(old);
		}
		Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginScreen.class.getName(), restart.getComponent().getClassName());
		// The restart must open LoginScreen in a new task.
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
