package com.elririo.dorlario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlario.model.FactoryClass;
import com.dorlario.model.HistoryList;

public class HistoryTest extends AppTest {

	@Test
	public void securityAndCareHistoryListsNewestFirstFiltersAndRefreshes() {
		ListActivity history = openHistory(SECURITY_CARE).get();
		assertTrue(history instanceof HistoryScrn);
		// Security alone, the default: the panel's events, newest first
		assertEquals(Arrays.asList("Alarm Off | Hilda (keypad)", "Alarm On | Hilda (keypad)",
				"Panel Battery Check | Hall cupboard"), rows(history));
		assertEquals(R.drawable.btnbluesml, background(history, R.id.btnSecurity));
		assertEquals(R.drawable.btnwhitesml, background(history, R.id.btnCare));
		// Care without Security: the care events and, of the panel's, only Alarm On and Off
		click(history, R.id.btnSecurity);
		click(history, R.id.btnCare);
		assertEquals(Arrays.asList("Motion Capture | Lounge", "Help Alarm | Pendant - Hilda",
				"Alarm Off | Hilda (keypad)", "Door Contact | Hall", "Alarm On | Hilda (keypad)",
				"Auto Test | No Location", "Inactivity Alarm | Lounge"), rows(history));
		assertEquals(R.drawable.btnwhitesml, background(history, R.id.btnSecurity));
		// Both: each event once
		click(history, R.id.btnSecurity);
		assertEquals(8, rows(history).size());
		assertRefreshes(history);
	}

	@Test
	public void securityHistoryFiltersRefreshesAndOpensAnEventsRecording() {
		ListActivity history = openHistory(SECURITY_CAMERAS).get();
		assertTrue(history instanceof MonitorHistoryScrn);
		assertEquals(Arrays.asList("Burglar Alarm | Hall motion | Video", "Burglar Alarm | Front door | Video",
				"Alarm On | Tom (app)", "Alarm Off | Tom (keypad)", "Panel Case Open | Utility room",
				"Auto Test | No Location"), rows(history));
		// Video adds the cameras' events in their place; Security off leaves only those
		click(history, R.id.btnVideo);
		assertEquals(R.drawable.btn_greenn, background(history, R.id.btnVideo));
		assertEquals(9, rows(history).size());
		assertEquals("Motion Capture | Back Garden | Video", rows(history).get(3));
		click(history, R.id.btnSecurity);
		assertEquals(Arrays.asList("Motion Capture | Back Garden | Video", "Manual Recording | Front Door | Video",
				"Motion Capture | Front Door | Video"), rows(history));
		click(history, R.id.btnSecurity);
		assertRefreshes(history);
		// The newest burglar alarm's pictures: camera 22's recording 9306
		tap(history, 0);
		Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MediaPlayerView.class.getName(), player.getComponent().getClassName());
		assertEquals("22", player.getStringExtra("DeviceSeq"));
		assertEquals("9306", player.getStringExtra("ImageNo"));
	}

	@Test
	public void careHistoryFiltersRefreshesAndRefusesVideoWithoutPermission() {
		ListActivity history = openHistory(CARE_CAMERAS).get();
		assertTrue(history instanceof SeniorHistoryScrn);
		// Care alone, the default; no Video marks without leave to view cameras
		assertEquals(Arrays.asList("Door Contact | Front door", "Motion Capture | Kitchen",
				"Inactivity Alarm | Living Room", "Help Alarm | Pendant - Grace",
				"No Motion Detected | Kitchen", "Auto Test | No Location"), rows(history));
		assertEquals(R.drawable.btn_greenn, background(history, R.id.btnCare));
		click(history, R.id.btnCare);
		click(history, R.id.btnVideo);
		assertEquals(Arrays.asList("Motion Capture | Living Room", "Manual Recording | Kitchen"), rows(history));
		click(history, R.id.btnCare);
		assertEquals(8, rows(history).size());
		click(history, R.id.btnVideo);
		assertRefreshes(history);
		// The inactivity alarm has pictures, which this user may not view
		tap(history, 2);
		assertEquals(history.getString(R.string.CannotPlayVideo), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void historyScreensRecoverFromAFailedFetch() {
		for (String[] account : Arrays.asList(SECURITY_CARE, SECURITY_CAMERAS, CARE_CAMERAS, CAMERAS)) {
			// The stand-in fails the screen's first fetch (the last three days' history) once
			ListActivity history = openHistory(account, "/services/0/history").get();
			assertEquals(history.getString(R.string.ConnectivityFailed), ShadowToast.getTextOfLatestToast());
			assertTrue(rows(history).isEmpty());
			assertFalse(history.findViewById(R.id.btnInfo).isEnabled());
			// A good fetch from the menu brings the list and Info back
			history.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
			idleUntil(() -> !rows(history).isEmpty());
			assertTrue(history.findViewById(R.id.btnInfo).isEnabled());
			// A failed refresh from the menu, then a good pull: the filters work again
			failNext("/services/0/history");
			history.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
			idleUntil(() -> history.getString(R.string.ConnectivityFailed).equals(ShadowToast.getTextOfLatestToast()));
			pull(history);
			View filter = history.findViewById(R.id.btnSecurity) != null ? history.findViewById(R.id.btnSecurity)
					: history.findViewById(R.id.btnCare);
			if (filter != null) {
				// the filter on by default, turned off, leaves nothing to show
				click(history, filter.getId());
				assertTrue(account[0], rows(history).isEmpty());
			}
		}
	}

	@Test
	public void historyHelpTabOpensItsPageAndStillWorksThere() {
		ActivityController<HistoryScrn> history = openHistory(SECURITY_CARE);
		history.get().findViewById(R.id.btnInfo).performClick();
		assertFalse(history.get().findViewById(R.id.btnInfo).isEnabled());
		history.pause();
		HHistorySrn help = next();
		assertEquals("Tap a topic to learn about the history screen.", text(help, R.id.textView1));
		help.findViewById(R.id.tvHistoryView).performClick();
		String videoPage = "Events marked Video have pictures; tap one to see them.";
		assertEquals(videoPage, text(help, R.id.textView1));
		// the tab is bound again on its own page
		help.findViewById(R.id.tvHistoryView).performClick();
		assertEquals(videoPage, text(help, R.id.textView1));
		// Back returns to the history screen with Info usable again
		help.onBackPressed();
		assertTrue(help.isFinishing());
		history.resume();
		assertTrue(history.get().findViewById(R.id.btnInfo).isEnabled());
	}

	/** Logs in, opens History from the home screen and waits for the list's first fetch. */
	private static <T extends ListActivity> ActivityController<T> openHistory(String[] account) {
		return openHistory(account, null);
	}

	/** As above; a path part given makes the stand-in fail the next call on it once. */
	private static <T extends ListActivity> ActivityController<T> openHistory(String[] account, String failing) {
		Activity home = login(account);
		Button button = (Button) home.findViewById(R.id.tvHistory);
		idleUntil(button::isEnabled);
		if (failing != null) {
			failNext(failing);
		}
		button.performClick();
		ActivityController<T> history = nextController();
		idleUntil(() -> history.get().findViewById(R.id.LayoutSpinner).getVisibility() == View.GONE);
		shadowOf(Looper.getMainLooper()).idle();
		return history;
	}

	/** The events the list shows: "type | place", and "| Video" where the row is marked so. */
	private static List<String> rows(ListActivity screen) {
		ListAdapter adapter = screen.getListAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = row(screen, i);
			rows.add(text(row, R.id.txtHistoryAlamType) + " | " + text(row, R.id.txtHistoryPos)
					+ (row.findViewById(R.id.txtHistoryVideo).getVisibility() == View.VISIBLE ? " | Video" : ""));
		}
		return rows;
	}

	/** Taps the event at index, below the list's pull header. */
	private static void tap(ListActivity screen, int index) {
		ListView list = screen.getListView();
		list.performItemClick(row(screen, index), index + 1, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A pull on the list, then the menu's Refresh: each fetches the history again, and the list
	 * is built again with the same events.
	 */
	private static void assertRefreshes(ListActivity screen) {
		List<String> shown = rows(screen);
		HistoryList fetched = lastFetch();
		ListAdapter adapter = screen.getListAdapter();
		pull(screen);
		assertNotSame(fetched, lastFetch());
		assertNotSame(adapter, screen.getListAdapter());
		assertEquals(shown, rows(screen));

		HistoryList pulled = lastFetch();
		ListAdapter afterPull = screen.getListAdapter();
		assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh)));
		assertEquals(screen.getString(R.string.RefreshingList), ShadowToast.getTextOfLatestToast());
		idleUntil(() -> screen.getListAdapter() != afterPull);
		assertNotSame(pulled, lastFetch());
		assertEquals(shown, rows(screen));
	}

	/** Pulls the list down from its top and waits for the refresh to end. */
	private static void pull(ListActivity screen) {
		ListView list = screen.getListView();
		TextView header = (TextView) list.getAdapter().getView(0, null, list);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 20, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 20, 400, 0));
		assertEquals("Refreshing...", header.getText().toString());
		idleUntil(() -> header.getText().toString().equals("Pull to refresh"));
	}

	/** The history the app fetched last, as its model keeps it (no new request). */
	private static HistoryList lastFetch() {
		try {
			return FactoryClass.getInstance().getHistoryList(false, "");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
