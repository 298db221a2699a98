/*
 * Robolectric tests that log in with the accounts inherited from AppTest and drive the home,
 * camera, live stream, player, history and help screens through clicks, Back presses and lifecycle
 * calls. They check what each screen shows against the backend's data. Each test logs in and uses
 * idleUntil to wait for background loads before it asserts. failNext makes the next call on a path
 * fail once, which reaches the error paths. The private helpers at the end open the camera screen,
 * wait for the home screen, and read rows, times and the backend's camera state back for
 * comparison.
 */
package com.elririo.dorlario;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.VideoView;

import com.dorlario.model.FactoryClass;

public class CameraTest extends AppTest {

	@Test
	public void homeArmAndDisarmSetTheCameras() throws Exception {
		// ready waits until home has loaded, so the first check sees the loaded armed state and
		// not the layout's default drawables.
		ViewHomeScreen home = ready(login(CAMERAS));
		assertArmed(home, true);

		click(home, R.id.btnDisarm);
		ready(home);
		assertArmed(home, false);
		// The drawables alone do not prove a request was made, so the property's CamerasArmed and
		// camera 41's motion detection are also read back from the backend.
		assertFalse(camerasArmed());
		assertFalse(motionDetection(41));

		click(home, R.id.btnArmed);
		ready(home);
		assertArmed(home, true);
		assertTrue(camerasArmed());
		assertTrue(motionDetection(41));

		// The arm request and the property read both fail once, so the disarm cannot go through.
		// The error dialog must appear, and after OK and a reload both the buttons and the backend
		// must still say armed.
		failNext("armdisarm");
		failNext("/properties/54001");
		click(home, R.id.btnDisarm);
		AlertDialog refused = dialog();
		assertEquals(text(R.string.ReqstCantProcss), shadowOf(refused).getMessage().toString());
		press(refused, DialogInterface.BUTTON_POSITIVE);
		ready(home);
		assertArmed(home, true);
		assertTrue(camerasArmed());
	}

	@Test
	public void homeNavigationMenuBackAndExit() {
		// The controller is kept so home can be paused and resumed between launches, as happens
		// when a started screen covers it and is closed again.
		ActivityController<ViewHomeScreen> controller = loginController(CAMERAS);
		ViewHomeScreen home = ready(controller.get());

		click(home, R.id.tvCamera);
		assertEquals(CameraScrn.class.getName(), started().getComponent().getClassName());
		controller.pause().resume();
		click(home, R.id.tvHistory);
		assertEquals(ViewHistoryScrn.class.getName(), started().getComponent().getClassName());
		controller.pause().resume();
		// Settings is reached through the options menu, so the menu item is passed straight to
		// onOptionsItemSelected.
		home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
		assertEquals(SettingsScrn.class.getName(), started().getComponent().getClassName());

		ready(home);
		// Back on home asks for confirmation: No leaves the activity running and Yes finishes it.
		back(home);
		AlertDialog exit = dialog();
		assertEquals(text(R.string.DoYouWantExit), shadowOf(exit).getMessage().toString());
		press(exit, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(home.isFinishing());
		back(home);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
		// Leaving through the exit dialog must also leave FactoryClass without an instance.
		assertNull(FactoryClass.getInstance());
	}

	@Test
	public void cameraShowsItsLatestRecordingsAndAnotherCameraCanBeChosen() {
		CameraScrn cam = cameras(CAMERAS, "Porch");
		assertEquals("Porch", text(cam, R.id.tvCameraName));
		assertEquals(text(R.string.RecentRecordings), text(cam, R.id.tvRescentRecordings));
		// Porch's three recordings, newest first, are about 45, 380 and 1020 minutes old. Each row
		// may differ from these by under two minutes.
		assertRecordings(cam, "Porch", 45, 380, 1020);

		// The camera list takes over the same ListActivity adapter, so the wait is on a count of
		// 2, and the check box marks the camera shown now.
		click(cam, R.id.btnCameraList);
		idleUntil(() -> cam.getListAdapter().getCount() == 2);
		assertEquals("Porch", text(row(cam, 0), R.id.txtPropertyName));
		assertTrue(((CheckBox) row(cam, 0).findViewById(R.id.chkWeekend)).isChecked());
		assertEquals("Driveway", text(row(cam, 1), R.id.txtPropertyName));
		// Tapping Driveway must move the check to row 1 while the list still holds both cameras.
		row(cam, 1).performClick();
		idleUntil(() -> cam.getListAdapter().getCount() == 2
				&& ((CheckBox) row(cam, 1).findViewById(R.id.chkWeekend)).isChecked());

		// Back from the camera list returns to the recordings, now for Driveway at about 15, 520
		// and 1330 minutes.
		back(cam);
		idleUntil(() -> cam.getListAdapter() != null && cam.getListAdapter().getCount() == 3
				&& text(row(cam, 0), R.id.tvCameraName).equals("Driveway"));
		assertEquals("Driveway", text(cam, R.id.tvCameraName));
		assertRecordings(cam, "Driveway", 15, 520, 1330);
	}

	@Test
	public void recordCapturesThirtySecondsAndListsTheNewRecording() {
		CameraScrn cam = cameras(CAMERAS, "Porch");
		TextView record = cam.findViewById(R.id.btnRecord);
		// Record changes the button's label and shows the timeline while the capture runs.
		record.performClick();
		assertEquals(text(R.string.recording), record.getText().toString());
		assertEquals(View.VISIBLE, cam.findViewById(R.id.timeline).getVisibility());

		// The first argument lengthens the wait to cover the thirty-second capture. The label
		// returning to Record marks its end.
		idleUntil(60, () -> text(R.string.Record).equals(record.getText().toString()));
		assertEquals(View.INVISIBLE, cam.findViewById(R.id.timeline).getVisibility());
		// The new recording goes to the top, under two minutes old. With three rows shown, the
		// 1020-minute one drops off, leaving 0, 45 and 380.
		idleUntil(() -> minutesAgo(row(cam, 0)) < 2);
		assertRecordings(cam, "Porch", 0, 45, 380);
	}

	@Test
	public void cameraScreenWithoutTheCameraServiceSaysSo() {
		// SECURITY_CARE has no camera service, so the camera screen shows the NoViewService dialog
		// instead of recordings. After OK, layout1 stays visible and Back finishes the screen.
		Activity home = login(SECURITY_CARE);
		click(home, R.id.tvCamera);
		CameraScrn cam = next();
		AlertDialog noService = dialog();
		assertEquals(text(R.string.NoViewService), shadowOf(noService).getMessage().toString());
		press(noService, DialogInterface.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, cam.findViewById(R.id.layout1).getVisibility());
		back(cam);
		assertTrue(cam.isFinishing());
	}

	@Test
	public void userNotPermittedGetsTheMessageInsteadOfPlaybackOrLiveView() {
		CameraScrn cam = cameras(CARE_CAMERAS, "Living Room");
		// For this user the rows hide tvImage, and both live view and playback answer with a toast
		// instead.
		assertEquals(View.GONE, row(cam, 0).findViewById(R.id.tvImage).getVisibility());

		click(cam, R.id.btnView);
		assertEquals(text(R.string.CannotInitiateRecording), ShadowToast.getTextOfLatestToast());
		cam.getListView().performItemClick(row(cam, 0), 0, 0);
		assertEquals(text(R.string.CannotPlayVideo), ShadowToast.getTextOfLatestToast());
		// The main looper is drained before checking that nothing was started, so a launch posted
		// after the toast would still be caught.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void liveViewNeedsFlashThenLoadsTheStreamPage() {
		CameraScrn cam = cameras(CAMERAS, "Porch");
		// No player package is installed yet, so live view first asks to install one. Yes opens a
		// browser VIEW intent at the installer page.
		click(cam, R.id.btnView);
		AlertDialog install = dialog();
		assertEquals(text(R.string.DoYouWantToInstallFlashPlayer), shadowOf(install).getMessage().toString());
		press(install, DialogInterface.BUTTON_POSITIVE);
		Intent browser = started();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().startsWith("https://download.macromedia.com/pub/flashplayer/installers/"));

		PackageInfo flash = new PackageInfo();
		flash.packageName = "com.adobe.flashplayer";
		flash.applicationInfo = new ApplicationInfo();
		flash.applicationInfo.packageName = flash.packageName;
		// Registering a package under that name makes the second click start LiveStream directly.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(flash);
		click(cam, R.id.btnView);
		ActivityController<LiveStream> stream = nextController();
		LiveStream live = stream.get();
		WebView web = live.findViewById(R.id.WVwvHistory);
		String page = shadowOf(web).getLastLoadedUrl();
		// The page address must carry a 32-character lowercase hex token in AT and, in SN,
		// property 54001 joined to camera 41.
		assertTrue(page, page.matches("https://connect\\.vendor\\.example/android/default\\.aspx\\?"
				+ "SSA=stream\\.vendor\\.example&AT=[0-9a-f]{32}&SN=54001-cam41&.*"));

		// the page's video goes fullscreen; the app is left and come back to
		ViewGroup decor = (ViewGroup) live.getWindow().getDecorView();
		// The decor's child count and the requested orientation are saved so the test can check
		// that leaving the app undoes the fullscreen view.
		int views = decor.getChildCount();
		int orientation = live.getRequestedOrientation();
		boolean[] hidden = new boolean[1];
		// The callback only records that the app asked the page to leave fullscreen.
		shadowOf(web).getWebChromeClient().onShowCustomView(new View(live), orientation, () -> hidden[0] = true);
		// Entering fullscreen adds the video view to the decor as one more child and forces
		// landscape.
		assertEquals(views + 1, decor.getChildCount());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, live.getRequestedOrientation());
		// A full stop and restart must hide the custom view: the callback runs, the decor returns
		// to its count, the orientation is restored and FLAG_FULLSCREEN is cleared.
		stream.pause().stop().restart().start().resume();
		assertTrue(hidden[0]);
		assertEquals(views, decor.getChildCount());
		assertEquals(orientation, live.getRequestedOrientation());
		assertEquals(0, live.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Test
	public void cameraScreenLeftWhileLoadingRefreshesAgainOnReturn() {
		Activity home = login(CAMERAS);
		click(home, R.id.tvCamera);
		ActivityController<CameraScrn> screen = nextController();
		// Pausing right after launch lets the load finish while the screen is in the background.
		// After resume the spinner must be gone and three recordings shown.
		CameraScrn cam = screen.pause().get();
		idleUntil(() -> cam.getListAdapter() != null && cam.getListAdapter().getCount() == 3);
		screen.resume();
		idleUntil(() -> cam.findViewById(R.id.LayoutSpinner).getVisibility() == View.GONE && cam.getListAdapter().getCount() == 3);
		// the screen's refresh (about every 23 s) builds it again
		View shown = cam.findViewById(R.id.tvCameraName);
		// Comparing view identity rather than text detects the rebuild even though the content is
		// unchanged.
		idleUntil(45, () -> cam.findViewById(R.id.tvCameraName) != shown);
	}

	@Test
	public void playbackGivesTheRecordingsAddressToThePlayerAndDownloadsWhatItCannotStream() throws Exception {
		CameraScrn cam = cameras(CAMERAS, "Porch");
		// Row 0 is recording 9504. The wait allows for its address to be set on the VideoView
		// after the click returns.
		cam.getListView().performItemClick(row(cam, 0), 0, 0);
		MediaPlayerView player = next();
		VideoView video = player.findViewById(R.id.VideoView);
		idleUntil(() -> shadowOf(video).getVideoURIString() != null);
		assertEquals("https://api.vendor.example/media/9504.mp4", shadowOf(video).getVideoURIString());
		// the device's player reports that it cannot stream the recording: Download, then play the file
		shadowOf(video).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		AlertDialog offer = dialog();
		assertEquals(text(R.string.WantToTryDownloadingAndPlayThisVideo), shadowOf(offer).getMessage().toString());
		// Accepting the offer downloads the recording to mediafile.3gp on external storage and
		// plays that file. Its bytes must equal stubs/recording.mp4, and the offer dialog must be
		// closed.
		press(offer, DialogInterface.BUTTON_POSITIVE);
		File media = new File(Environment.getExternalStorageDirectory(), "mediafile.3gp");
		idleUntil(() -> media.getPath().equals(shadowOf(video).getVideoPath()));
		assertTrue(video.isPlaying());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/recording.mp4")), Files.readAllBytes(media.toPath()));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// Failing the fetch of recording 9503 once makes the player opened for row 1 finish by
		// itself with the CheckConnection toast.
		failNext("/devices/41/recordedmedia/9503");
		cam.getListView().performItemClick(row(cam, 1), 1, 1);
		MediaPlayerView failed = next();
		idleUntil(failed::isFinishing);
		assertEquals(text(R.string.CheckConnection), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void historyListsTheAccountsEventsNewestFirst() {
		Activity home = ready(login(CAMERAS));
		click(home, R.id.tvHistory);
		ViewHistoryScrn history = next();
		// The wait is for all five events. The two arrays give each row's zone and event type,
		// newest first.
		idleUntil(() -> history.getListAdapter() != null && history.getListAdapter().getCount() == 5);
		String[] zones = { "Driveway", "Porch", "Porch", "Driveway", "Porch" };
		int[] events = { R.string.MotionCapture, R.string.Manualrecord, R.string.MotionDetectionOff,
				R.string.MotionCapture, R.string.MotionCapture };
		for (int i = 0; i < 5; i++) {
			assertEquals(zones[i], text(row(history, i), R.id.txtHistoryPos));
			assertEquals(text(events[i]), text(row(history, i), R.id.txtHistoryAlamType));
		}
	}

	@Test
	public void helpTabsOpenTheirPagesFromEveryPage() {
		CameraScrn cam = cameras(CAMERAS, "Porch");
		click(cam, R.id.btnInfo);
		HCameraSrn help = next();
		int[] tabs = { R.id.tvCamera, R.id.tvCameraLst, R.id.tvRecord, R.id.tvView, R.id.tvViewPrevious };
		String[] pages = { "The camera you are looking at.", "Choose another camera from the list.",
				"Record takes new pictures with the camera.", "Live view shows what the camera sees now.",
				"Tap a recording in the list to play it." };
		// Every ordered pair of the five tabs is tried, a tab twice included, 25 pairs in all.
		// Each tab must still open its own page from any other page.
		for (int from = 0; from < tabs.length; from++) {
			for (int to = 0; to < tabs.length; to++) {
				click(help, tabs[from]);
				click(help, tabs[to]);
				assertEquals(pages[to], text(help, R.id.textView1));
			}
		}
	}

	/** Logs in, opens CameraScrn from the home screen and waits for the camera's recordings. */
	private CameraScrn cameras(String[] account, String camera) {
		Activity home = login(account);
		click(home, R.id.tvCamera);
		CameraScrn cam = next();
		// The count alone does not tell whose recordings are listed, so row 0's camera name is
		// checked as well.
		idleUntil(() -> cam.getListAdapter() != null && cam.getListAdapter().getCount() == 3
				&& text(row(cam, 0), R.id.tvCameraName).equals(camera));
		return cam;
	}

	/** Waits until the home screen has loaded and its Arm and Disarm buttons are enabled. */
	private static <T extends Activity> T ready(T home) {
		// Returns its argument, so a call can wrap login(...) or controller.get() and keep the
		// caller's activity type.
		idleUntil(() -> home.findViewById(R.id.btnArmed).isEnabled()
				&& home.findViewById(R.id.pbhome).getVisibility() != View.VISIBLE);
		return home;
	}

	private static void assertArmed(Activity home, boolean armed) {
		// The button for the current state is green and the other black, so armed = true expects
		// Arm green and Disarm black.
		assertEquals(armed ? R.drawable.btn_greenn : R.drawable.btn_blackn, background(home, R.id.btnArmed));
		assertEquals(armed ? R.drawable.btn_blackn : R.drawable.btn_greenn, background(home, R.id.btnDisarm));
	}

	/** The rows show the camera and, newest first, when each recording was made. */
	private static void assertRecordings(CameraScrn cam, String camera, int... minutesAgo) {
		// The count check means the list must hold exactly the expected recordings, not merely
		// begin with them.
		assertEquals(minutesAgo.length, cam.getListAdapter().getCount());
		for (int i = 0; i < minutesAgo.length; i++) {
			assertEquals(camera, text(row(cam, i), R.id.tvCameraName));
			// Row times are truncated to whole minutes, so a difference under two absorbs the
			// truncation and the time the test takes.
			assertTrue("row " + i, Math.abs(minutesAgo(row(cam, i)) - minutesAgo[i]) < 2);
		}
	}

	/** How long ago, in minutes, the recording of a row was made, read from its date and time. */
	private static long minutesAgo(View row) {
		// Only the date text is trimmed, so spacing around it does not break the pattern.
		LocalDateTime when = LocalDateTime.parse(text(row, R.id.tvRecordDate).trim() + " " + text(row, R.id.tvRecordTime),
				DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss"));
		// The row's wall-clock time is read as London time. Example: a row 45 min 30 s old gives
		// 2730 s, which integer division turns into 45.
		return (Instant.now().getEpochSecond() - when.atZone(ZoneId.of("Europe/London")).toEpochSecond()) / 60;
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The property's CamerasArmed, read back from the stand-in. */
	private static boolean camerasArmed() throws Exception {
		// Reads the model's properties with true passed and takes the first property's flag.
		return FactoryClass.getInstance().getProperties(true).propertiesElementsList.get(0).CamerasArmed;
	}

	/** Whether the stand-in's camera has motion detection on. */
	private static boolean motionDetection(int deviceSeq) throws Exception {
		// Asks for the selected property's cameras in JSON directly through the model, bypassing
		// the screens.
		JSONArray cameras = FactoryClass.getInstance().executeRequest("https://api.alarmhub.example/service.svc/users/"
				+ FactoryClass.getUserName() + "/properties/" + FactoryClass.WhichPropertySelected + "/devices/cameras",
				new BasicNameValuePair("format", "json")).jsonArray;
		for (int i = 0; i < cameras.length(); i++) {
			if (cameras.getJSONObject(i).getInt("DeviceSeq") == deviceSeq) {
				return cameras.getJSONObject(i).getBoolean("MotionDetectionEnabled");
			}
		}
		// A missing camera fails the test instead of reading as motion detection off.
		throw new AssertionError("no camera " + deviceSeq);
	}
}
