/*
 * Drives the alarm panel and smart plug screens through real clicks and waits, then checks both
 * what each screen shows and, through FactoryClass, what the server stored, so each pair of
 * assertions confirms the server took the command. Every test starts from a new login made by
 * openAlarm or openPlugs; command() and settle() pace the clicks against the screens' locked
 * controls, and failNext() sets up one refused call to exercise the error dialogs. The help()
 * helper walks every tab pair of a help screen and returns through Back.
 */
package com.elririo.dorlario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ToggleButton;

import com.dorlario.model.ActiveAlarms;
import com.dorlario.model.AlarmPanel;
import com.dorlario.model.FactoryClass;
import com.dorlario.model.ZoneElement;

/**
 * Issue 4 "Security": AlarmScrn, SmartPlugScrn and their help screens, from the app's start
 * against the stand-in. The screens' 100 ms ticks (and so the 10 s panel wait) are waits on
 * their own threads, so settle() idles the main looper in a short loop until the screen shows
 * the result.
 */
public class AlarmTest extends AppTest {

	@Test
	public void panelShowsStateAndArmHomeDisarmAreConfirmedByThePanel() {
		// This account has one plug, so the panel shows the single Smart plug toggle; openPlugs
		// uses an account with three, where that toggle is gone and the label opens a list.
		AlarmScrn alarm = openAlarm(SECURITY_CARE);
		assertEquals("Willow Cottage", text(alarm, R.id.tvPropertyName));
		assertEquals("No incident", text(alarm, R.id.tvAlert));
		assertLit(alarm, R.id.btnDisarm, R.drawable.btn_redn);
		assertFalse(toggle(alarm, R.id.btnSiren).isChecked());
		assertEquals("Smart plug", text(alarm, R.id.tvSmartPlug));
		assertEquals(View.VISIBLE, alarm.findViewById(R.id.btnSmartPlug).getVisibility());

		// Each step checks the lit button and then the stored PanelStatus: 1 after Arm, 2 after
		// Home, 0 after Disarm.
		command(alarm, R.id.btnArmed);
		assertLit(alarm, R.id.btnArmed, R.drawable.btn_greenn);
		assertEquals(1, panel().PanelStatus);
		command(alarm, R.id.btnHome);
		assertLit(alarm, R.id.btnHome, R.drawable.btn_orangen);
		assertEquals(2, panel().PanelStatus);
		command(alarm, R.id.btnDisarm);
		assertLit(alarm, R.id.btnDisarm, R.drawable.btn_redn);
		assertEquals(0, panel().PanelStatus);
	}

	@Test
	public void sirenToggleSetsSirenAlarmLengthConfirmedByThePanel() {
		AlarmScrn alarm = openAlarm(SECURITY_CARE);
		command(alarm, R.id.btnSiren);
		assertTrue(toggle(alarm, R.id.btnSiren).isChecked());
		// SirenAlarmLength is stored as a string: "3" with the siren on, "0" with it off.
		assertEquals("3", panel().SirenAlarmLength);
		command(alarm, R.id.btnSiren);
		assertFalse(toggle(alarm, R.id.btnSiren).isChecked());
		assertEquals("0", panel().SirenAlarmLength);
	}

	@Test
	public void singlePlugToggleSwitchesThePlug() {
		AlarmScrn alarm = openAlarm(SECURITY_CARE);
		assertFalse(toggle(alarm, R.id.btnSmartPlug).isChecked());
		command(alarm, R.id.btnSmartPlug);
		assertTrue(toggle(alarm, R.id.btnSmartPlug).isChecked());
		assertEquals("true", plug("5").PowerStatus);
	}

	@Test
	public void refusedSinglePlugSwitchTriedAgainSendsTheSettingAsked() {
		AlarmScrn alarm = openAlarm(SECURITY_CARE);
		failNext("/channels/5/");
		// Clicked directly rather than through command(), since the refusal brings a dialog; the
		// 503 is sent only once, so the retry after OK goes through.
		alarm.findViewById(R.id.btnSmartPlug).performClick();
		settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20);
		// The refused switch leaves the toggle unchecked while the dialog is up.
		assertFalse(toggle(alarm, R.id.btnSmartPlug).isChecked());
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		command(alarm, R.id.btnSmartPlug);
		assertTrue(toggle(alarm, R.id.btnSmartPlug).isChecked());
		assertEquals("true", plug("5").PowerStatus);
	}

	@Test
	public void aRefusedCommandsDialogClosedWithBackLeavesTheControlsUsable() {
		AlarmScrn alarm = openAlarm(SECURITY_CARE);
		failNext("/devices/alarmpanel");
		alarm.findViewById(R.id.btnArmed).performClick();
		settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20);
		// cancel() closes the dialog as Back would, without a button; the controls must still come
		// back enabled.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		settle(() -> alarm.findViewById(R.id.btnArmed).isEnabled(), 5);
		command(alarm, R.id.btnArmed);
		assertEquals(1, panel().PanelStatus);
	}

	@Test
	public void activeAlarmShowsIncidentAndRespondEndsIt() {
		AlarmScrn alarm = openAlarm(SECURITY_CAMERAS);
		ActiveAlarms active = activeAlarm();
		// The 13 characters from index 6 of EventDateTime are read as epoch milliseconds and shown
		// in London time; the date pattern's trailing space matches the screen's own text.
		ZonedDateTime at = Instant.ofEpochMilli(Long.parseLong(active.EventDateTime.substring(6, 19)))
				.atZone(ZoneId.of("Europe/London"));
		assertEquals(at.format(DateTimeFormatter.ofPattern("dd MMMM yyyy ", Locale.ENGLISH)), text(alarm, R.id.tvDate));
		assertEquals(at.format(DateTimeFormatter.ofPattern("HH:mm:ss")), text(alarm, R.id.tvTime));
		assertEquals("Burglar Alarm", text(alarm, R.id.tvType));
		assertEquals("Hall motion", text(alarm, R.id.tvLocation));

		alarm.findViewById(R.id.btnViewIncident).performClick();
		// the response holds the screen for 30 s before it reloads
		settle(() -> alarm.findViewById(R.id.btnViewIncident) == null
				&& "No incident".equals(text(alarm, R.id.tvAlert)), 60);
		// After the reload the property name and the lit Arm button show the panel's current
		// state, and the stored AlarmLength is 0.
		assertEquals("Harbour House", text(alarm, R.id.tvPropertyName));
		assertLit(alarm, R.id.btnArmed, R.drawable.btn_greenn);
		assertEquals(0, activeAlarm().AlarmLength);
	}

	@Test
	public void disarmDuringAnAlarmAnswersItAndTheNextCommandIsConfirmed() {
		AlarmScrn alarm = openAlarm(SECURITY_CAMERAS);
		// Disarm while an incident is shown also answers it: the incident view clears as with
		// Respond, and the panel still accepts Arm afterwards.
		alarm.findViewById(R.id.btnDisarm).performClick();
		settle(() -> alarm.findViewById(R.id.btnViewIncident) == null
				&& "No incident".equals(text(alarm, R.id.tvAlert)), 60);
		assertLit(alarm, R.id.btnDisarm, R.drawable.btn_redn);
		assertEquals(0, panel().PanelStatus);
		assertEquals(0, activeAlarm().AlarmLength);
		command(alarm, R.id.btnArmed);
		assertLit(alarm, R.id.btnArmed, R.drawable.btn_greenn);
		assertEquals(1, panel().PanelStatus);
	}

	@Test
	public void smartPlugScreenListsPlugsAndSwitchesOne() {
		SmartPlugScrn plugs = openPlugs();
		String[][] rows = { { "Living room lamp", "Living room", "true" }, { "Heater", "Study", "false" },
				{ "Garage lights", "Garage", "false" } };
		// Rows are read by child index, so rows[i] must list the plugs in the screen's order; row
		// 1 is zone 7.
		assertEquals(rows.length, plugs.getListView().getChildCount());
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i][0], rowText(plugs, i, R.id.tvName));
			assertEquals(rows[i][1], rowText(plugs, i, R.id.tvLocation));
			assertEquals(Boolean.parseBoolean(rows[i][2]), rowToggle(plugs, i).isChecked());
		}

		rowToggle(plugs, 1).performClick();
		// The row toggle is disabled while its switch is in flight; once it is enabled again, zone
		// 7 must be stored as on.
		settle(() -> rowToggle(plugs, 1).isEnabled(), 20);
		assertTrue(rowToggle(plugs, 1).isChecked());
		assertEquals("true", plug("7").PowerStatus);
	}

	@Test
	public void refusedPlugSwitchIsTurnedBackWithTheDialog() {
		SmartPlugScrn plugs = openPlugs();
		// the stand-in answers the next switch of plug 8 with 503, as in an outage
		failNext("/channels/8/");
		rowToggle(plugs, 2).performClick();
		// The toggle turns on at once, before the server answers.
		assertTrue(rowToggle(plugs, 2).isChecked());
		settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Your request cannot be processed at the moment.", shadowOf(dialog).getMessage().toString());
		// OK turns the toggle back off and enables it again; the server kept zone 8 off.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(() -> !rowToggle(plugs, 2).isChecked() && rowToggle(plugs, 2).isEnabled(), 5);
		assertEquals("false", plug("8").PowerStatus);
	}

	@Test
	public void smartPlugScreenMadeAnewUnderHelpLoadsAndOneLeftShowsNoDialog() {
		ActivityController<?> plugs = controllerOf(openPlugs());
		plugs.get().findViewById(R.id.btnInfo).performClick();
		assertTrue(next() instanceof HSmartPlugScrn);
		// recreate() rebuilds the plugs screen while its help screen is open; the new instance
		// must load its three rows by itself.
		plugs.recreate();
		SmartPlugScrn anew = (SmartPlugScrn) plugs.get();
		settle(() -> anew.getListView().getChildCount() == 3, 20);
		// a switch refused after the screen was left
		failNext("/channels/8/");
		rowToggle(anew, 2).performClick();
		// The screen is finished and destroyed right after the switch that will be refused is
		// clicked.
		anew.finish();
		plugs.pause().stop().destroy();
		long end = System.currentTimeMillis() + 3000;
		// Runs the main looper for 3 s of wall time, within settle's 5 s limit, so a late refusal
		// has time to post a dialog if the left screen still shows one.
		settle(() -> System.currentTimeMillis() > end, 5);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void infoOpensEachHelpScreenAndEveryTabOpensItsPage() {
		AlarmScrn panel = openAlarm(SECURITY_CARE);
		// Tabs and pages are paired by index, so both arrays must keep the same order and length.
		help(panel, HAlarmSrn.class, new int[] { R.id.tvProperty, R.id.tvArmed, R.id.tvHome, R.id.tvOff, R.id.tvSiren,
				R.id.tvSmartPlug }, "The property whose alarm panel", "Arm sets the alarm", "Home arms the alarm",
				"Disarm switches", "Switch the siren", "Open the smart plugs");

		AlarmScrn incident = openAlarm(SECURITY_CAMERAS);
		help(incident, HViewIncidentSrn.class, new int[] { R.id.tvProperty, R.id.tvEvent, R.id.tvArmed, R.id.tvHome,
				R.id.tvOff, R.id.tvSiren, R.id.tvViewIncident, R.id.tvSmartPlug }, "The property where the incident",
				"Date, time, type", "Arm sets the alarm", "Home arms the alarm", "Disarm switches", "Switch the siren",
				"Respond to the incident", "Open the smart plugs");

		// The incident screen's label opens the plug list too, whose help has a single tab.
		incident.findViewById(R.id.tvSmartPlug).performClick();
		SmartPlugScrn plugs = next();
		settle(() -> plugs.getListView().getChildCount() == 3, 20);
		help(plugs, HSmartPlugScrn.class, new int[] { R.id.tvControlbtn }, "Each plug has a button");
	}

	// ---- helpers ----

	/**
	 * Info opens the help screen; on each tab's page every tab opens its own page (the help text
	 * below the tabs is that page's); Back returns to the screen with Info usable again.
	 */
	private static void help(Activity screen, Class<?> helpScreen, int[] tabs, String... pages) {
		// Looked up before Info is clicked, since the original screen is paused and resumed after
		// Back.
		ActivityController<?> from = controllerOf(screen);
		screen.findViewById(R.id.btnInfo).performClick();
		// Info is disabled while help is open and enabled again only after the screen resumes.
		assertFalse(screen.findViewById(R.id.btnInfo).isEnabled());
		Activity help = next();
		assertEquals(helpScreen, help.getClass());
		assertTrue(text(help, R.id.textView1).startsWith("Tap a topic"));
		// Every ordered pair of tabs, a tab with itself included, is tapped in turn: six tabs give
		// 36 pairs and 72 taps, checking that each page can replace every other.
		for (int p = 0; p < tabs.length; p++) {
			for (int q = 0; q < tabs.length; q++) {
				help.findViewById(tabs[p]).performClick();
				// The current text is the failure message, so a failed check shows which page was
				// open.
				assertTrue(text(help, R.id.textView1), text(help, R.id.textView1).startsWith(pages[p]));
				help.findViewById(tabs[q]).performClick();
				assertTrue(text(help, R.id.textView1), text(help, R.id.textView1).startsWith(pages[q]));
			}
		}
		help.onBackPressed();
		assertTrue(help.isFinishing());
		// Returning to the screen is played as pause then resume, after which Info must be
		// enabled.
		from.pause().resume();
		assertTrue(screen.findViewById(R.id.btnInfo).isEnabled());
	}

	/** Logs in as tom.okafor (3 plugs) and opens SmartPlugScrn with AlarmScrn's "smart plugs" label. */
	private static SmartPlugScrn openPlugs() {
		AlarmScrn alarm = openAlarm(SECURITY_CAMERAS);
		assertEquals("Smart plugs", text(alarm, R.id.tvSmartPlug));
		// With three plugs the single toggle is hidden and the label itself opens the list.
		assertEquals(View.GONE, alarm.findViewById(R.id.btnSmartPlug).getVisibility());
		alarm.findViewById(R.id.tvSmartPlug).performClick();
		SmartPlugScrn plugs = next();
		settle(() -> plugs.findViewById(R.id.LayoutSpinner).getVisibility() == View.GONE
				&& plugs.getListView().getChildCount() == 3, 20);
		return plugs;
	}

	private static ToggleButton rowToggle(SmartPlugScrn plugs, int row) {
		// getChildAt counts laid-out views, so the index equals the list position only while the
		// list is at its top.
		return (ToggleButton) plugs.getListView().getChildAt(row).findViewById(R.id.btnSmartPlug);
	}

	private static String rowText(SmartPlugScrn plugs, int row, int id) {
		return text(plugs.getListView().getChildAt(row), id);
	}

	private static ActiveAlarms activeAlarm() {
		try {
			// Any failure becomes an AssertionError, so callers need no throws clause and the test
			// fails at the read.
			return FactoryClass.getInstance().getActiveAlarm(true, 0);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Logs in as the app does and opens AlarmScrn with the home screen's security button. */
	private static AlarmScrn openAlarm(String[] account) {
		Activity home = login(account);
		// The security button waits for the home screen to enable it; the alarm screen counts as
		// ready once its spinner is gone and Info is enabled.
		settle(() -> home.findViewById(R.id.tvSecurity).isEnabled(), 20);
		home.findViewById(R.id.tvSecurity).performClick();
		AlarmScrn alarm = next();
		settle(() -> alarm.findViewById(R.id.LayoutSpinner).getVisibility() == View.GONE
				&& alarm.findViewById(R.id.btnInfo).isEnabled(), 20);
		return alarm;
	}

	/** Clicks a control and waits until the screen unlocks its controls again after the panel wait. */
	private static void command(AlarmScrn alarm, int id) {
		View control = alarm.findViewById(id);
		// The control must be enabled before the click and disabled right after it, which shows
		// the screen locked it; 40 s leaves room for the panel wait.
		assertTrue(control.isEnabled());
		control.performClick();
		assertFalse(control.isEnabled());
		settle(() -> control.isEnabled(), 40);
	}

	private static void assertLit(AlarmScrn alarm, int lit, int drawable) {
		for (int id : new int[] { R.id.btnArmed, R.id.btnHome, R.id.btnDisarm }) {
			assertEquals(id == lit ? drawable : R.drawable.btn_blackn, background(alarm, id));
		}
	}

	/** The stand-in's panel, read through the app's model. */
	private static AlarmPanel panel() {
		try {
			return FactoryClass.getInstance().getAlarmPanel(true);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The stand-in's smart plug with that zone number, read through the app's model. */
	private static ZoneElement plug(String zoneNo) {
		try {
			// Zones are matched by their string number with equals; when none matches, the test
			// fails with the number asked for.
			for (ZoneElement zone : FactoryClass.getInstance().getPropertyZones(true, "1", true).Zones) {
				if (zone.PropertyZoneNo.equals(zoneNo)) {
					return zone;
				}
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("no plug " + zoneNo);
	}

	private static ActivityController<?> controllerOf(Activity screen) {
		// Matched by identity against the controllers that nextController recorded for this test;
		// a screen built any other way fails.
		for (ActivityController<?> controller : opened) {
			if (controller.get() == screen) {
				return controller;
			}
		}
		throw new AssertionError("not opened here: " + screen);
	}

	private static ToggleButton toggle(Activity screen, int id) {
		return (ToggleButton) screen.findViewById(id);
	}

	/**
	 * Runs the main looper's messages one at a time, waiting briefly whenever none is due, until
	 * the condition holds, for at most the given seconds. One at a time, a test acts on the first
	 * message that makes the condition hold, as a user would.
	 */
	private static void settle(BooleanSupplier condition, int seconds) {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// The deadline is in long milliseconds and is checked only while the condition is false,
		// so a condition that already holds returns at once.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// One task per pass lets the condition be checked after each message; when nothing is
			// due, a 5 ms sleep gives the screens' own threads time to post more.
			if (!main.isIdle()) {
				main.runOneTask();
			} else {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
	}
}
