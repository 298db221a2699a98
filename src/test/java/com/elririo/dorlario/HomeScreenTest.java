/*
 * Robolectric tests of the home screen for two kinds of account: the security-and-care account,
 * which opens HomeScrn, and the security-and-cameras account, which opens MonitorHomeScrn. Each
 * test logs in through open, which idles until loaded reports the alert line filled and Arm
 * enabled. It then presses buttons and checks the drawable and enabled state of the three mode
 * buttons through assertButtons. After a command the buttons stay disabled through the panel wait,
 * so tests wait with idleUntil(60, ...) on Arm becoming enabled before asserting.
 * standInPanelStatus then confirms the stored status through FactoryClass's shared instance.
 */
package com.elririo.dorlario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorlario.model.FactoryClass;

public class HomeScreenTest extends AppTest {

	/** Logs in and keeps the home screen's controller, so a test can leave and come back to it. */
	private static ActivityController<? extends Activity> open(String[] account) throws Exception {
		// Keeping the controller rather than only the activity lets the navigation test drive
		// pause, stop, restart and resume on the same screen.
		ActivityController<? extends Activity> home = loginController(account);
		// Without this wait, the first assertions would run before the panel and alarm reads had
		// filled the screen.
		idleUntil(() -> loaded(home.get()));
		return home;
	}

	/** The panel and the active alarm are read: the alert line is set and the buttons enabled. */
	private static boolean loaded(Activity home) {
		// An empty alert line or a disabled Arm button both count as not loaded; tests reuse this
		// to wait for the reload after a dialog is closed.
		return text(home, R.id.tvAlert).length() > 0 && button(home, R.id.btnArmed).isEnabled();
	}

	private static Button button(Activity home, int id) {
		return (Button) home.findViewById(id);
	}

	/** Asserts the drawables of Arm, Home and Disarm, and whether they can be pressed. */
	private static void assertButtons(Activity home, boolean enabled, int arm, int homeMode, int disarm) {
		// ids and drawables are parallel arrays, index 0 Arm, 1 Home, 2 Disarm, so callers must
		// pass arm, homeMode and disarm in that order.
		int[] ids = { R.id.btnArmed, R.id.btnHome, R.id.btnDisarm };
		int[] drawables = { arm, homeMode, disarm };
		for (int i = 0; i < ids.length; i++) {
			Button b = button(home, ids[i]);
			assertEquals(b.getText() + " enabled", enabled, b.isEnabled());
			// Compares resource entry names rather than ids so a failure names the drawable, such
			// as btn_greenn; background, from AppTest, yields a resource id as
			// getResourceEntryName needs.
			assertEquals(b.getText() + " background", home.getResources().getResourceEntryName(drawables[i]),
					home.getResources().getResourceEntryName(background(home, ids[i])));
		}
	}

	private static String dialogText(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static int standInPanelStatus() {
		try {
			// Calls getAlarmPanel(true) on the shared instance, the same read ServiceTest checks
			// after PutAlarm, so the result is what the last command stored.
			return FactoryClass.getInstance().getAlarmPanel(true).PanelStatus;
		} catch (Exception e) {
			// Wrapping the checked exception lets this be called inside idleUntil lambdas and
			// plain assertions.
			throw new AssertionError(e);
		}
	}

	private static String startedScreen() {
		// Idling first lets a startActivity posted by a click handler run; the result is null when
		// nothing was started, else the started class name.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void openingShowsThePanelStateAndTheAlarm() throws Exception {
		// The security-and-care account opens Disarmed: Arm and Home black, Disarm red, and no
		// active alarm.
		Activity hilda = open(SECURITY_CARE).get();
		assertTrue(hilda instanceof HomeScrn);
		assertButtons(hilda, true, R.drawable.btn_blackn, R.drawable.btn_blackn, R.drawable.btn_redn);
		assertEquals(hilda.getString(R.string.NoActiveAlarm), text(hilda, R.id.tvAlert));

		// The security-and-cameras account opens armed with an active alarm, so its Arm button is
		// green.
		Activity tom = open(SECURITY_CAMERAS).get();
		assertTrue(tom instanceof MonitorHomeScrn);
		assertButtons(tom, true, R.drawable.btn_greenn, R.drawable.btn_blackn, R.drawable.btn_blackn);
		assertEquals("Active alert: Location-Hall motion", text(tom, R.id.tvAlert));
	}

	@Test
	public void armHomeAndDisarmShowTheNewStateAfterThePanelWait() throws Exception {
		Activity home = open(SECURITY_CARE).get();
		// Each row holds the button id, the expected panel status, then the Arm, Home and Disarm
		// drawables: Arm gives 1 with Arm green, Home gives 2 with Home orange, Disarm gives 0
		// with Disarm red.
		int[][] steps = { { R.id.btnArmed, 1, R.drawable.btn_greenn, R.drawable.btn_blackn, R.drawable.btn_blackn },
				{ R.id.btnHome, 2, R.drawable.btn_blackn, R.drawable.btn_orangen, R.drawable.btn_blackn },
				{ R.id.btnDisarm, 0, R.drawable.btn_blackn, R.drawable.btn_blackn, R.drawable.btn_redn } };
		for (int[] step : steps) {
			button(home, step[0]).performClick();
			// Right after the click all three buttons are greyed and disabled, before any panel
			// read, so a second press cannot be sent.
			assertButtons(home, false, R.drawable.btndisable, R.drawable.btndisable, R.drawable.btndisable);
			idleUntil(60, () -> button(home, R.id.btnArmed).isEnabled());
			assertButtons(home, true, step[2], step[3], step[4]);
			// Checks the command reached the panel, not only the drawables.
			assertEquals(step[1], standInPanelStatus());
		}
		// after those three, Arm that the panel does not follow (set back to Disarmed as a keypad
		// would, before the 10 s read) ends with the dialog after three reads
		button(home, R.id.btnArmed).performClick();
		// Waiting for status 1 makes sure the reset below lands after the Arm was stored, not
		// before it.
		idleUntil(() -> standInPanelStatus() == 1);
		FactoryClass.getInstance().PutAlarm(true, 0, true);
		idleUntil(60, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog refused = dialog();
		assertEquals(home.getString(R.string.ReqstCantProcss), dialogText(refused, android.R.id.message));
		// Closing the refusal reloads the screen, which then shows the panel as the keypad left
		// it, Disarmed.
		press(refused, DialogInterface.BUTTON_POSITIVE);
		idleUntil(() -> loaded(home));
		assertButtons(home, true, R.drawable.btn_blackn, R.drawable.btn_blackn, R.drawable.btn_redn);

		Activity tom = open(SECURITY_CAMERAS).get();
		button(tom, R.id.btnHome).performClick();
		idleUntil(60, () -> button(tom, R.id.btnArmed).isEnabled());
		// On MonitorHomeScrn the active Home mode is shown by a green Home button instead of
		// orange, while the stored status is 2 as on HomeScrn.
		assertButtons(tom, true, R.drawable.btn_blackn, R.drawable.btn_greenn, R.drawable.btn_blackn);
		assertEquals(2, standInPanelStatus());
	}

	@Test
	public void aRefusedCommandShowsTheDialogWhoseCloseReenablesTheButtons() throws Exception {
		Activity home = open(SECURITY_CARE).get();
		// the stand-in answers the next alarm panel call 503, as in an outage
		failNext("/devices/alarmpanel");
		button(home, R.id.btnArmed).performClick();
		// The refusal shows while the buttons are still greyed; they come back only after the
		// dialog is closed and the screen has reloaded.
		AlertDialog refused = dialog();
		assertEquals(home.getString(R.string.ReqstCantProcss), dialogText(refused, android.R.id.message));
		assertButtons(home, false, R.drawable.btndisable, R.drawable.btndisable, R.drawable.btndisable);
		press(refused, DialogInterface.BUTTON_POSITIVE);
		assertFalse(refused.isShowing());
		idleUntil(() -> loaded(home));
		assertButtons(home, true, R.drawable.btn_blackn, R.drawable.btn_blackn, R.drawable.btn_redn);
		// Status 0 shows the failed Arm left the panel Disarmed.
		assertEquals(0, standInPanelStatus());
	}

	@Test
	public void disarmDuringAnAlarmAnswersItAndTheNextCommandStillCompletes() throws Exception {
		Activity tom = open(SECURITY_CAMERAS).get();
		button(tom, R.id.btnDisarm).performClick();
		// Both conditions are awaited because Disarm during an alarm also answers it, so the alert
		// line must change to NoActiveAlarm before the new state is read.
		idleUntil(60, () -> loaded(tom) && text(tom, R.id.tvAlert).equals(tom.getString(R.string.NoActiveAlarm)));
		// MonitorHomeScrn marks the active mode green for each mode, here Disarm.
		assertButtons(tom, true, R.drawable.btn_blackn, R.drawable.btn_blackn, R.drawable.btn_greenn);
		assertEquals(0, standInPanelStatus());
		// The follow-up Home command shows that answering the alarm did not leave the screen
		// blocked.
		button(tom, R.id.btnHome).performClick();
		idleUntil(60, () -> button(tom, R.id.btnArmed).isEnabled());
		assertButtons(tom, true, R.drawable.btn_blackn, R.drawable.btn_greenn, R.drawable.btn_blackn);
		assertEquals(2, standInPanelStatus());
	}

	@Test
	public void aRefusedDisarmOrAFailedAnswerDuringAnAlarmLeavesTheNextCommandConfirmed() throws Exception {
		Activity tom = open(SECURITY_CAMERAS).get();
		failNext("/devices/alarmpanel");
		button(tom, R.id.btnDisarm).performClick();
		AlertDialog refused = dialog();
		// The spinner layout is already hidden while the refusal dialog is up.
		assertEquals(View.GONE, tom.findViewById(R.id.LayoutSpinner).getVisibility());
		press(refused, DialogInterface.BUTTON_POSITIVE);
		idleUntil(() -> loaded(tom));
		// the disarm is taken, but the answer to the alarm fails
		failNext("/respondtoalarm/");
		button(tom, R.id.btnDisarm).performClick();
		// The spinner hiding marks the end of the disarm together with its failed answer.
		idleUntil(60, () -> tom.findViewById(R.id.LayoutSpinner).getVisibility() == View.GONE);
		idleUntil(() -> loaded(tom));
		button(tom, R.id.btnHome).performClick();
		idleUntil(60, () -> button(tom, R.id.btnArmed).isEnabled());
		// Status 2 shows the failed answer did not block the next command, and the back press
		// after it still reaches the exit prompt.
		assertEquals(2, standInPanelStatus());
		assertTrue(back(tom));
		assertEquals(tom.getString(R.string.DoYouWantExit), dialogText(dialog(), android.R.id.message));
	}

	@Test
	public void navigationButtonsAndMenuOpenTheirScreens() throws Exception {
		ActivityController<? extends Activity> hilda = open(SECURITY_CARE);
		// Each pair is a navigation button and the screen class it must start from HomeScrn.
		Object[][] targets = { { R.id.tvSecurity, AlarmScrn.class }, { R.id.tvCamera, CameraScrn.class },
				{ R.id.tvCare, CareScrn.class }, { R.id.tvHistory, HistoryScrn.class } };
		for (Object[] target : targets) {
			Button b = button(hilda.get(), (Integer) target[0]);
			assertTrue(b.isEnabled());
			b.performClick();
			assertEquals(((Class<?>) target[1]).getName(), startedScreen());
			// The pressed button stays disabled after starting its screen; the lifecycle round
			// trip below is what re-enables it before the next row asserts it enabled.
			assertFalse(b.isEnabled());
			hilda.pause().stop().restart().start().resume();
		}
		hilda.get().onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
		assertEquals(SettingsScrn.class.getName(), startedScreen());

		Activity tom = open(SECURITY_CAMERAS).get();
		button(tom, R.id.tvHistory).performClick();
		// The cameras account's History button opens MonitorHistoryScrn rather than HistoryScrn.
		assertEquals(MonitorHistoryScrn.class.getName(), startedScreen());
		tom.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
		assertEquals(SettingsScrn.class.getName(), startedScreen());
	}

	@Test
	public void backAsksToExitAndYesEndsTheSession() throws Exception {
		for (String[] account : new String[][] { SECURITY_CARE, SECURITY_CAMERAS }) {
			Activity home = open(account).get();
			assertTrue(back(home));
			AlertDialog exit = dialog();
			assertEquals(home.getString(R.string.DoYouWantExit), dialogText(exit, android.R.id.message));
			// Back alone only shows the prompt; the screen finishes only after Yes.
			assertFalse(home.isFinishing());
			press(exit, DialogInterface.BUTTON_POSITIVE);
			assertTrue(home.isFinishing());
			// Yes also clears the session: the FactoryClass instance becomes null, and the
			// selected property id and name become empty strings.
			assertNull(FactoryClass.getInstance());
			assertEquals("", FactoryClass.WhichPropertySelected);
			assertEquals("", FactoryClass.propertyName);
		}
	}
}
