package com.elririo.dorlario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dorlario.model.FactoryClass;

public class SettingsTest extends AppTest {

	@Test
	public void signInAutomaticallyKeepsThePasswordOnlyWhenOn() {
		SettingsScrn settings = openSettings(login(CARE_CAMERAS));
		ToggleButton auto = (ToggleButton) settings.findViewById(R.id.btnONOFF);
		assertFalse(auto.isChecked());
		auto.performClick();
		assertTrue(auto.isChecked());
		// the next start logs in by itself
		start();
		Activity home = next();
		assertTrue(home instanceof SeniorHomeScrn);

		settings = openSettings(home);
		auto = (ToggleButton) settings.findViewById(R.id.btnONOFF);
		assertTrue(auto.isChecked());
		auto.performClick();
		assertFalse(auto.isChecked());
		// now only the user name is kept, and the start waits for the password
		LoginScreen login = start();
		assertEquals(CARE_CAMERAS[0], text(login, R.id.txtUserName));
		assertEquals("", text(login, R.id.txtPassword));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aboutShowsItsPageAndBackReturns() {
		SettingsScrn settings = openSettings(login(CARE_CAMERAS));
		settings.findViewById(R.id.txtAboutApp).performClick();
		assertNotNull(settings.findViewById(R.id.tvVersionName));
		assertNull(settings.findViewById(R.id.btnONOFF));
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNotNull(settings.findViewById(R.id.btnONOFF));
		assertFalse(settings.isFinishing());
	}

	@Test
	public void logoutEndsTheSessionAndClosesTheScreensBelow() {
		typeLogin(start(), CARE_CAMERAS[0], CARE_CAMERAS[1]);
		ActivityController<SeniorHomeScrn> home = nextController();
		home.get().findViewById(R.id.tvCare).performClick();
		ActivityController<CareScrn> care = nextController();
		home.pause().stop();
		care.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
		SettingsScrn settings = next();
		care.pause().stop();

		settings.findViewById(R.id.btnLogout).performClick();
		assertTrue(settings.isFinishing());
		assertNull(FactoryClass.getInstance());
		care.restart().start().resume();
		assertTrue(care.get().isFinishing());
		home.restart().start().resume();
		assertTrue(home.get().isFinishing());
	}

	private static SettingsScrn openSettings(Activity home) {
		home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
		return next();
	}

	/** As next(), but returns the controller of the screen the app started. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> ActivityController<T> nextController() {
		Intent[] started = new Intent[1];
		idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		try {
			Class<T> screen = (Class<T>) Class.forName(started[0].getComponent().getClassName());
			return Robolectric.buildActivity(screen, started[0]).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
