/*
 * Robolectric tests of SettingsScrn, which openSettings reaches from a home screen's options menu:
 * the sign-in-automatically toggle, the about page and logout. The toggle's effect is checked by
 * starting LoginScreen afresh and seeing whether it logs in by itself. The logout test keeps
 * controllers for home, care and settings stacked, then shows that the screens below settings
 * finish once resumed after logout.
 */
package com.elririo.dorlario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import android.app.Activity;
import android.widget.ToggleButton;

import com.dorlario.model.FactoryClass;

public class SettingsTest extends AppTest {

	@Test
	public void signInAutomaticallyKeepsThePasswordOnlyWhenOn() {
		SettingsScrn settings = openSettings(login(CARE_CAMERAS));
		ToggleButton auto = (ToggleButton) settings.findViewById(R.id.btnONOFF);
		// The toggle is off after an ordinary login.
		assertFalse(auto.isChecked());
		auto.performClick();
		assertTrue(auto.isChecked());
		// the next start logs in by itself
		start();
		Activity home = next();
		// With the toggle on, the fresh LoginScreen logged in by itself and opened the
		// care-and-cameras home screen.
		assertTrue(home instanceof SeniorHomeScrn);

		settings = openSettings(home);
		auto = (ToggleButton) settings.findViewById(R.id.btnONOFF);
		// Opened again from the automatically started home screen, the toggle still reads on.
		assertTrue(auto.isChecked());
		auto.performClick();
		assertFalse(auto.isChecked());
		// now only the user name is kept, and the start waits for the password
		LoginScreen login = start();
		assertEquals(CARE_CAMERAS[0], text(login, R.id.txtUserName));
		assertEquals("", text(login, R.id.txtPassword));
		// No screen is started, so turning the toggle off removed the stored password.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aboutShowsItsPageAndBackReturns() {
		SettingsScrn settings = openSettings(login(CARE_CAMERAS));
		// The about page replaces the settings content in the same activity, so the toggle view is
		// gone while the version view is present.
		settings.findViewById(R.id.txtAboutApp).performClick();
		assertNotNull(settings.findViewById(R.id.tvVersionName));
		assertNull(settings.findViewById(R.id.btnONOFF));
		back(settings);
		assertNotNull(settings.findViewById(R.id.btnONOFF));
		// Back from the about page restores the toggle view rather than finishing the activity.
		assertFalse(settings.isFinishing());
	}

	@Test
	public void logoutEndsTheSessionAndClosesTheScreensBelow() {
		ActivityController<SeniorHomeScrn> home = loginController(CARE_CAMERAS);
		home.get().findViewById(R.id.tvCare).performClick();
		ActivityController<CareScrn> care = nextController();
		// Each lower screen is paused and stopped as it would be when another opens over it, so
		// restarting it later runs its resume path.
		home.pause().stop();
		care.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
		SettingsScrn settings = next();
		care.pause().stop();

		settings.findViewById(R.id.btnLogout).performClick();
		assertTrue(settings.isFinishing());
		// Logout clears the shared FactoryClass instance.
		assertNull(FactoryClass.getInstance());
		care.restart().start().resume();
		// Each lower screen finishes once it is restarted and resumed with the session gone.
		assertTrue(care.get().isFinishing());
		home.restart().start().resume();
		assertTrue(home.get().isFinishing());
	}

	private static SettingsScrn openSettings(Activity home) {
		// Sends the settings menu item as a RoboMenuItem; next returns the SettingsScrn it starts.
		home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
		return next();
	}
}
