/*
 * Robolectric tests for care accounts, covering the senior home screen's latest event and active
 * alert, the care screen's incident and last events, answering an incident, and the care help
 * page. Each test logs in and uses idleUntil to follow the screens' background loads. Where a
 * screen must reload on return, the test pauses and resumes its ActivityController. failNext and
 * emptyNext make one backend call fail or come back empty, to reach the error and empty paths.
 */
package com.elririo.dorlario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;

public class CareTest extends AppTest {

	@Test
	public void seniorHomeShowsLatestCareEventAndAlertAndOpensItsScreens() {
		ActivityController<SeniorHomeScrn> home = loginController(CARE_CAMERAS);
		SeniorHomeScrn screen = home.get();
		// Both texts are waited on so that neither is read while still empty.
		idleUntil(() -> text(screen, R.id.tvType).length() > 0 && text(screen, R.id.tvAlert).length() > 0);
		// the newest care (ServiceID 9) event, 20 minutes old, shown in London time
		assertEquals("Last care event", text(screen, R.id.tvGateWayStatus));
		assertEquals("Door Contact", text(screen, R.id.tvType));
		assertEquals("Front door", text(screen, R.id.tvLocation));
		LocalDateTime shown = LocalDateTime.parse(text(screen, R.id.tvRecordDate).trim() + " " + text(screen, R.id.tvRecordTime),
				DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss"));
		// The shown time and now are compared in London wall-clock time. The 19 to 25 window lets
		// the 20-minute-old event pass despite truncation and the test's run time.
		long minutes = Duration.between(shown, LocalDateTime.now(ZoneId.of("Europe/London"))).toMinutes();
		assertTrue("event " + minutes + " minutes ago", minutes >= 19 && minutes <= 25);
		assertEquals("Active alert: Location-Living Room", text(screen, R.id.tvAlert));

		// Each tile starts its own screen. Pausing and resuming home between clicks brings it back
		// to the front, as closing the started screen would.
		screen.findViewById(R.id.tvCare).performClick();
		assertTrue(next() instanceof CareScrn);
		home.pause().resume();
		screen.findViewById(R.id.tvCamera).performClick();
		assertTrue(next() instanceof CameraScrn);
		home.pause().resume();
		screen.findViewById(R.id.tvHistory).performClick();
		assertTrue(next() instanceof SeniorHistoryScrn);
	}

	@Test
	public void careScreenShowsIncidentAndLastEventsAndViewIncidentAnswersIt() {
		ActivityController<SeniorHomeScrn> home = loginController(CARE_CAMERAS);
		home.get().findViewById(R.id.tvCare).performClick();
		CareScrn care = next();
		// The wait covers both the event list and the incident text before either is read.
		idleUntil(() -> care.getListAdapter() != null && text(care, R.id.tvnoincidents).length() > 0);
		assertEquals("Rose Lodge", text(care, R.id.tvPropertyname));
		assertEquals("Incident in progress", text(care, R.id.tvnoincidents));
		assertEquals("Last 3 events", text(care, R.id.tvLast3Events));
		ListAdapter rows = care.getListAdapter();
		// The three rows, newest first, start with the same Front door contact the senior home
		// screen shows.
		assertEquals(3, rows.getCount());
		// the newest three care events; the app shows "Motion Detected" as "Motion Capture"
		String[][] expected = { { "Door Contact", "Front door" }, { "Motion Capture", "Kitchen" },
				{ "Inactivity Alarm", "Living Room" } };
		for (int i = 0; i < 3; i++) {
			View row = row(care, i);
			assertEquals(expected[i][0], text(row, R.id.tvType));
			assertEquals(expected[i][1], text(row, R.id.tvLocation));
		}

		View viewIncident = care.findViewById(R.id.btnViewIncident);
		assertEquals(View.VISIBLE, viewIncident.getVisibility());
		// The click disables the button at once. After the reload the incident is gone and the
		// button is hidden.
		viewIncident.performClick();
		assertFalse(viewIncident.isEnabled());
		// the app waits 30 s after answering before it reloads
		idleUntil(45, () -> "No incident".equals(text(care, R.id.tvnoincidents)));
		assertEquals(View.GONE, care.findViewById(R.id.btnViewIncident).getVisibility());
		// the stand-in no longer has the alarm: the home screen reloads without it
		care.finish();
		home.pause().resume();
		idleUntil(() -> "No active alarm".equals(text(home.get(), R.id.tvAlert)));
	}

	@Test
	public void seniorHomeShowsTheLatestEventAgainAfterALoadWithNone() {
		// the stand-in answers the home screen's first history read with no events
		emptyNext("/history");
		ActivityController<SeniorHomeScrn> home = loginController(CARE_CAMERAS);
		SeniorHomeScrn screen = home.get();
		// With no events, the status shows NoEvents and the detail fields are hidden.
		idleUntil(() -> screen.getString(R.string.NoEvents).equals(text(screen, R.id.tvGateWayStatus)));
		assertEquals(View.GONE, screen.findViewById(R.id.tvType).getVisibility());
		// Resuming home loads the history again, now with events, and every field hidden for the
		// empty load must be visible once more.
		home.pause().resume();
		idleUntil(() -> "Door Contact".equals(text(screen, R.id.tvType)));
		for (int id : new int[] { R.id.tvRecordTime, R.id.tvRecordDate, R.id.tvType, R.id.tvLocation, R.id.tvDateTime,
				R.id.tvon, R.id.tvTypeHd, R.id.tvLocationHd }) {
			assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
		}
	}

	@Test
	public void aFailedAnswerToTheIncidentLeavesTheCareScreenRefreshing() {
		login(CARE_CAMERAS).findViewById(R.id.tvCare).performClick();
		CareScrn care = next();
		idleUntil(() -> care.getListAdapter() != null && text(care, R.id.tvnoincidents).length() > 0);
		// Only the answer to the incident fails, once, and the longer bound waits for its toast.
		failNext("/respondtoalarm/");
		care.findViewById(R.id.btnViewIncident).performClick();
		idleUntil(45, () -> care.getString(R.string.ConnectivityFailed).equals(ShadowToast.getTextOfLatestToast()));
		// the screen's poll reloads it (about every 25 s), with the incident still open
		View shown = care.findViewById(R.id.tvnoincidents);
		// A new view instance under tvnoincidents marks the poll's rebuild. Afterwards the
		// incident is still open and the button is enabled, so it can be answered again.
		idleUntil(45, () -> care.findViewById(R.id.tvnoincidents) != shown);
		idleUntil(() -> "Incident in progress".equals(text(care, R.id.tvnoincidents)));
		assertTrue(care.findViewById(R.id.btnViewIncident).isEnabled());
	}

	@Test
	public void careHelpOpensItsPageAndReturnsToCare() {
		// SECURITY_CARE also reaches the care screen. Info is disabled on click and must be
		// enabled again once care resumes after help closes.
		Activity home = login(SECURITY_CARE);
		home.findViewById(R.id.tvCare).performClick();
		ActivityController<CareScrn> care = nextController();
		idleUntil(() -> care.get().getListAdapter() != null);
		View info = care.get().findViewById(R.id.btnInfo);
		info.performClick();
		assertFalse(info.isEnabled());
		HCareSrn help = next();
		// The help page opens on its intro text. Each tab replaces textView1, and tapping the open
		// tab again keeps the same page.
		assertEquals("Tap a topic to learn about the care screen.", text(help, R.id.textView1));
		help.findViewById(R.id.tvLastActivity).performClick();
		assertEquals("The most recent events of the sensors.", text(help, R.id.textView1));
		// the tab of the page it opened still answers
		help.findViewById(R.id.tvLastActivity).performClick();
		assertEquals("The most recent events of the sensors.", text(help, R.id.textView1));

		// Back finishes the help page. Resuming care is what must enable Info again.
		help.onBackPressed();
		assertTrue(help.isFinishing());
		care.pause().resume();
		assertTrue(care.get().findViewById(R.id.btnInfo).isEnabled());
	}
}
