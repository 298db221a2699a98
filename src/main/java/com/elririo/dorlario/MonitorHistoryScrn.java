/*
 * Shows the monitoring event history as a pull-to-refresh list and, in a second mode, a list of
 * cameras to pick from. The mode is the static FactoryClass.mHistoryBackFlag (0 for history, 1 for
 * camera selection), which layout setup, click handling, the back key and the adapter all read.
 * Event data is fetched off the UI thread by loadHistoryList or GetDataTask into mHistoryList, and
 * the result reaches the UI thread through the mMessage Handler. loadDisplayList then filters
 * mHistoryList into mDisplayList by the Security and Video toggles, held in static FactoryClass
 * flags, and sorts it newest first. loadListView installs a fresh HistoryAdaptor, which renders
 * each row and passes event codes and names through getLocalisedString. onResume reads further
 * FactoryClass flags, set here or by the screens this one starts, to decide whether to keep the
 * list, re-filter it or leave it alone.
 */
package com.elririo.dorlario;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlario.model.AlarmDevices;
import com.dorlario.model.FactoryClass;
import com.dorlario.model.HistoryElement;
import com.dorlario.model.HistoryList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This class will be used to show the list of events happen
 * in the system ever after user subscribed to the services
 *
 */
public class MonitorHistoryScrn extends ListActivity {

	/**
	 * Events from mHistoryList that pass the current Security/Video filter, sorted newest first;
	 * rebuilt from scratch by each loadDisplayList call and indexed directly by the adapter in
	 * history mode.
	 */
	public List<HistoryElement> mDisplayList;
	Button mbtnSecurity, mbtnVideo,mbtnInfo;
	/**
	 * 0 while a fetch is pending or has succeeded, 10 after a fetch threw; reset to 0 by
	 * loadHistoryList and GetDataTask before they fetch.
	 */
	int mErrorFlag = 0;
	/**
	 * Replaced by a new instance on each loadListView call, so the list re-reads getCount and
	 * getView for whichever mode is current.
	 */
	HistoryAdaptor mHistoryAdaptor;
	/**
	 * Read only in camera selection mode, by getCount, getView and loadCorrespondingMedia; it must
	 * hold a non-null alarmDeviceListList before that mode's list is shown.
	 */
	AlarmDevices mAlarmDevices;
	/**
	 * Last successful server result; a failed or null fetch leaves the previous value, so the list
	 * keeps showing old data rather than going empty.
	 */
	HistoryList mHistoryList;
	FactoryClass mFactory;
	/**
	 * Posts work from background threads and click listeners back onto the UI thread; the what
	 * codes are 0 to rebuild the list, 1 to redo the layout, and 98 and 99 to show an error toast.
	 */
	Handler mMessage;
	/**
	 * Sent as the "Mode" extra to MediaPlayerView from both history rows and camera rows.
	 */
	private static final int HISTORY_MODE = 1;
	/**
	 * Set to this activity in resumeActivity and used as the Context for toasts, intents and
	 * adapters; it is null until resumeActivity first runs.
	 */
	Context mContext;
	TextView mEventHistory, mhistoryHeader;
	/**
	 * Spinner overlay shown while a fetch is in progress; message 0 hides it on success and
	 * messages 98 and 99 hide it on failure.
	 */
	RelativeLayout mrvSpinnerLayout;
	RelativeLayout mrlvButtons;
	TextView mtvShow, mtvCameraChangeHdr, mtvSelectMedia;
	String mEventSeq;
	/**
	 * 0 after construction; the first onResume sets it to 10 and returns early, so only later
	 * resumes reload the list.
	 */
	int mResumeFlag;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content view is set, which is why this
		// runs ahead of super.onCreate and the setContentView call inside resumeActivity.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		else {
			requestWindowFeature(Window.FEATURE_ACTION_BAR);
			getActionBar().setBackgroundDrawable(
					getResources().getDrawable(R.drawable.actionbar));
			getActionBar().setDisplayHomeAsUpEnabled(false);
			getActionBar().setDisplayShowTitleEnabled(false);
		}
		super.onCreate(savedInstanceState);
		// Every uncaught exception on any thread of the process goes to ExceptionHandler from here
		// on, not only those raised by this screen.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		try {
			// Forces history mode, so resumeActivity below builds the event list layout rather
			// than the camera list.
			FactoryClass.mHistoryBackFlag = 0;
			// Built on the UI thread, so the Handler is bound to the main looper and its callback
			// always runs on the UI thread, even when a background thread sends the message.
			mMessage = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {

					// Rebuild path: filter and sort mHistoryList, install a fresh adapter, unlock
					// the toggle buttons and hide the spinner; any exception along the way is
					// turned into a 99 connectivity toast.
					if (msg.what == 0) {
						// mErrorFlag becomes 10 when a fetch throws and is cleared when the next
						// fetch starts. Until then a 0 message leaves the list untouched, which
						// drops the 0 that loadHistoryList sends after its 99.
						if (mErrorFlag == 0) {
							try {

								loadDisplayList();

								loadListView();

								enableButtons();
								mrvSpinnerLayout.setVisibility(View.GONE);
							} catch (Exception e) {
								mMessage.sendEmptyMessage(99);
							}
						}

					} else if (msg.what == 1) {
						// Repeats the whole layout setup for the current mode, which in history
						// mode also starts a new fetch.
						resumeActivity();
						enableButtons();
					}

					else if (msg.what == 98) {
						// Generic "request can't be processed" failure; it hides the spinner but
						// leaves the buttons as they are.
						mrvSpinnerLayout.setVisibility(View.GONE);
						UIControls.showToast(
								getResources().getString(
										R.string.ReqstCantProcss), mContext);
					} else if (msg.what == 99) {

						mrvSpinnerLayout.setVisibility(View.GONE);
						UIControls.showToast(
								getResources().getString(
										R.string.ConnectivityFailed), mContext);
					}
					// Returning false lets Handler.handleMessage run after the callback; the plain
					// Handler used here does nothing there.
					return false;
				}
			});
			// Sets the layout, so the getListView cast below depends on this having run; the
			// layout's list has to be a PullToRefreshList or the cast throws into the catch below.
			resumeActivity();

			((PullToRefreshList) getListView())
					.setOnRefreshListener(new PullToRefreshList.OnRefreshListener() {
						@Override
						public void onRefresh() {
							// When there is no active network the pull is ignored and no
							// GetDataTask is started.
							if (isNetworkAvailable())
								// Do work to refresh the list here.
								new GetDataTask().execute();
						}
					});

		} catch (Exception e) {
			// Reached when setup throws; it hides the spinner and shows the connectivity toast.
			mrvSpinnerLayout.setVisibility(View.GONE);
			UIControls.showToast(
					getResources().getString(R.string.ConnectivityFailed),
					mContext);
		}
	}

	/**
	 * Called when activity get resume and initializing the variables as per the
	 * requirement
	 */
	@Override
	protected void onResume() {
		// Decides on return to this screen whether to leave the list, re-filter it, or do nothing;
		// each early return below consumes a one-shot flag set by another screen or by this one.
		super.onResume();
		// Without a FactoryClass instance nothing can be fetched, so the screen closes instead of
		// showing stale or empty data.
		mFactory = FactoryClass.getInstance();
		if (mFactory == null) {
			finish();
			return;
		}
		// Coming back from the media player with a list already built keeps the list exactly as it
		// was; if no list exists yet, control falls through to the normal resume handling.
		if (FactoryClass.mMediaFlag == 1) {
			if (mDisplayList == null) {
			} else {
				FactoryClass.mMediaFlag = 0;
				return;
			}

		}

		// Set by the info button before HHistorySrn opens; coming back only re-enables that
		// button, which the click disabled to stop it being tapped twice.
		if (FactoryClass.mHelpFlag == 1) {
			mbtnInfo.setEnabled(true);
			FactoryClass.mHelpFlag = 0;
			return;

		} else {

			// A spinner flag of 10 is cleared and this resume does nothing else.
			if (FactoryClass.mSpinnerFlag == 10) {
				FactoryClass.mSpinnerFlag = 0;
			} else {
				// From the second resume onward: go back to history mode, reset the filter to
				// Security only unless the back key set mHppButtonFlag, then rebuild the list from
				// the cached mHistoryList without fetching again.
				if (mResumeFlag == 10) {
					FactoryClass.mHistoryBackFlag = 0;
					// mHppButtonFlag is a one-shot marker: when it is set, the current toggle
					// states are kept and the flag is cleared; otherwise the filter goes back to
					// its default.
					if (FactoryClass.mHppButtonFlag == 0) {
						FactoryClass.mHCareFlag = 0;
						FactoryClass.mHSecurityFlag = 1;
						FactoryClass.mHVideoFlag = 0;
					} else {
						FactoryClass.mHppButtonFlag = 0;
					}

					// Button colours must match the flags just set before the list is rebuilt with
					// them.
					loadButtonStates();
					mMessage.sendEmptyMessage(0);

				} else {
					// The first resume follows straight on from onCreate, which has already
					// started a fetch, so it only records that the first resume has happened.
					mResumeFlag = 10;
					return;
				}

			}
		}
	}

	/**
	 * This method is Responsible for filling the data to the specified listView
	 * which is used to show the list
	 * 
	 * 
	 */
	protected void loadDisplayList() {
		// Runs on the UI thread from message 0 and from GetDataTask.onPostExecute; any exception
		// becomes a 99 connectivity toast.
		try {
			// A new list every time, so toggling a service off removes its events instead of
			// leaving old rows behind.
			mDisplayList = new ArrayList<HistoryElement>();
			// Pulling is turned off first and turned on again further down only when the rebuilt
			// list has rows; with a null mHistoryList it stays off.
			PullToRefreshList.disableRefreshView();
			if (mHistoryList != null) {
				if (mHistoryList.history.size() > 0) {

					// All ServiceID "1" events come first, then all ServiceID "3" events in a
					// second pass; the sort below then mixes them by time. With both toggles off
					// the list stays empty.
					for (int i = 0; i < mHistoryList.history.size(); i++) {
						if (FactoryClass.mHSecurityFlag == 1) {
							if (mHistoryList.history.get(i).ServiceID
									.equals("1")) {
								mDisplayList.add(mHistoryList.history.get(i));
							}
						}
					}
					for (int i = 0; i < mHistoryList.history.size(); i++) {
						if (FactoryClass.mHVideoFlag == 1) {
							if (mHistoryList.history.get(i).ServiceID
									.equals("3")) {
								mDisplayList.add(mHistoryList.history.get(i));
							}
						}
					}
					// Sorted newest first: the comparator compares object2's timestamp with
					// object1's, so a later event sorts ahead of an earlier one.
					Collections.sort(mDisplayList,
							new Comparator<HistoryElement>() {
								@Override
								public int compare(HistoryElement object1,
										HistoryElement object2) {
									// Long.compare avoids the overflow that subtracting two long
									// timestamps and narrowing the result to an int could cause.
									return Long.compare(FactoryClass
											.extractTimeStamp(object2.EventDateTime), 
											 FactoryClass
													.extractTimeStamp(object1.EventDateTime));
								}
							});
				}

				// Pull to refresh is enabled only when at least one event passed the filter, so an
				// empty filtered list cannot be pulled.
				if (mDisplayList != null) {

					if (mDisplayList.size() > 0) {
						PullToRefreshList.enableRefreshView();
					} else {
						PullToRefreshList.disableRefreshView();
					}

				} else {
					PullToRefreshList.disableRefreshView();
				}

			}

		} catch (Exception e) {
			mMessage.sendEmptyMessage(99);
		}
	}

	/**
	 * Sets up the layout for the current history mode and loads the data
	 * shown in it
	 */
	private void resumeActivity() {

		// Both shared FactoryClass fields are cleared on every layout setup, in either mode.
		FactoryClass.ManualMainActivityAccess = 0;
		FactoryClass.WhichSubscriptionID = 0;
		mContext = MonitorHistoryScrn.this;
		// History mode: pick the default filter, inflate the event layout, show the spinner, wire
		// up the views, then fetch. initActivity must come before loadHistoryList because the
		// fetch result ends in enableButtons and loadButtonStates, which use the button fields it
		// sets.
		if (FactoryClass.mHistoryBackFlag == 0) {
			// Same default-or-keep rule as in onResume: without the back-key marker the filter
			// resets to Security only.
			if (FactoryClass.mHppButtonFlag == 0) {
				FactoryClass.mHCareFlag = 0;
				FactoryClass.mHSecurityFlag = 1;
				FactoryClass.mHVideoFlag = 0;
			} else {
				FactoryClass.mHppButtonFlag = 0;
			}
			setContentView(R.layout.monitorhistoryscreen);
			mrvSpinnerLayout = (RelativeLayout) findViewById(R.id.LayoutSpinner);
			// Stays visible until the fetch result arrives as message 0 or 99.
			mrvSpinnerLayout.setVisibility(View.VISIBLE);
			initActivity();

			loadHistoryList();
		}

		// Checked separately rather than as an else: the history branch above never changes the
		// mode, so at most one of the two branches runs.
		if (FactoryClass.mHistoryBackFlag == 1) {
			setContentView(R.layout.pircameraselect);
			mtvCameraChangeHdr = (TextView) findViewById(R.id.cameraChangeHdr);
			mtvSelectMedia = (TextView) findViewById(R.id.tvSelectMedia);
			// Camera selection mode has no fetch here; the adapter reads mAlarmDevices as it
			// stands.
			loadListView();
		}

	}

	/**
	 * Loading history list from the server on a background thread
	 */
	private void loadHistoryList() {

		// Refreshed here because GetDataTask and the background thread below both call
		// getHistoryList on mFactory.
		mFactory = FactoryClass.getInstance();
		// Cleared before the thread starts so the 0 message that follows a successful fetch is not
		// dropped by the handler.
		mErrorFlag = 0;
		Thread ti = new Thread() {

			public void run() {
				try {

					// Runs off the UI thread; the result is only handed to the UI through the 0
					// message sent after it.
					HistoryList mtempHistoryList = mFactory.getHistoryList(
							true, "");
					// A null result keeps the previous mHistoryList, so the rebuild that follows
					// shows the old events again.
					if (mtempHistoryList != null) {
						mHistoryList = mtempHistoryList;
					}
				} catch (Exception e) {
					mErrorFlag = 10;
					mMessage.sendEmptyMessage(99);
				}

				// Sent in every case, success or failure, so the handler always gets a chance to
				// rebuild; after a failure it is ignored because mErrorFlag is 10.
				mMessage.sendEmptyMessage(0);
			}
		};
		ti.start();
	}

	/**
	 * Initializing the view references in the layout, sizing the service
	 * buttons to the screen width and wiring up the button click listeners
	 * 
	 */
	private void initActivity() {

		// Must run after setContentView(R.layout.monitorhistoryscreen), because these ids are
		// looked up in that layout.
		mbtnSecurity = (Button) findViewById(R.id.btnSecurity);
		mbtnVideo = (Button) findViewById(R.id.btnVideo);
		mbtnInfo = (Button) findViewById(R.id.btnInfo);
		mhistoryHeader = (TextView) findViewById(R.id.historyHeader);
		mrlvButtons = (RelativeLayout) findViewById(R.id.rlvButtons);
		mEventHistory = (TextView) findViewById(R.id.tvEventHistory);
		mtvShow = (TextView) findViewById(R.id.tvshow);
		// The toggles stay locked until a fetch result arrives and message 0 calls enableButtons.
		disableButtons();

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// On a 480-pixel-wide screen the layout sizes are kept; on any other width the button row
		// and both buttons are resized from the width.
		int Width = metrics.widthPixels;
		if (Width != 480) {
			ViewGroup.LayoutParams params = mrlvButtons.getLayoutParams();
			// Example at 720 px wide: 720 - 60 = 660, 660 / 8 = 82 in integer division, and 660 -
			// 82 + 25 = 603 px for the row.
			params.width = (Width - 60)
					- (((Width - 60)) / 8) + 25;
			mrlvButtons.setLayoutParams(params);

			params = mbtnSecurity.getLayoutParams();
			// Same 720 px example: (660 - 82) / 2 - 1 = 288 px per button, so the two buttons
			// together take 576 px of the 603 px row.
			params.width = (((Width - 60) - ((Width - 60) / 8)) / 2) - 1;
			mbtnSecurity.setLayoutParams(params);

			params = mbtnVideo.getLayoutParams();
			params.width = (((Width - 60) - ((Width - 60) / 8)) / 2) - 1;
			mbtnVideo.setLayoutParams(params);
		}

		mbtnInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag tells onResume, when the user comes back from help, to only re-enable
				// this button.
				FactoryClass.mHelpFlag = 1;
				mbtnInfo.setEnabled(false);
				Intent intent = new Intent(mContext, HHistorySrn.class);
				startActivity(intent);
			}
		});

		// Paints the buttons to match whatever filter flags resumeActivity chose before the first
		// list is built.
		loadButtonStates();

		mbtnSecurity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Flips the shared Security filter, repaints, then rebuilds from the cached
					// mHistoryList; no new fetch is made.
					if (FactoryClass.mHSecurityFlag == 1) {
						FactoryClass.mHSecurityFlag = 0;
					} else {
						FactoryClass.mHSecurityFlag = 1;
					}
					loadButtonStates();
					// While mErrorFlag is 10 after a failed fetch, this rebuild request is ignored
					// by the handler.
					mMessage.sendEmptyMessage(0);
				} catch (Exception e) {
					mMessage.sendEmptyMessage(99);
				}
			}
		});

		// Same toggle-and-rebuild path as the Security button, for the Video filter and ServiceID
		// "3" events.
		mbtnVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (FactoryClass.mHVideoFlag == 1) {
						FactoryClass.mHVideoFlag = 0;
					} else {
						FactoryClass.mHVideoFlag = 1;
					}
					loadButtonStates();
					mMessage.sendEmptyMessage(0);
				} catch (Exception e) {
					mMessage.sendEmptyMessage(99);
				}
			}
		});

	}

	/**
	 * Both buttons are painted black first, then each one whose flag is 1 is painted green, so a
	 * button is green exactly when its filter is on.
	 */
	private void loadButtonStates() {
		try {
			mbtnSecurity.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_blackn));
			mbtnVideo.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_blackn));

			if (FactoryClass.mHSecurityFlag == 1) {
				mbtnSecurity.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_greenn));
			}
			if (FactoryClass.mHVideoFlag == 1) {
				mbtnVideo.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_greenn));
			}
		} catch (Exception e) {
			mMessage.sendEmptyMessage(99);
		}
	}

	/**
	 * Adding click structure to the list for redirecting to each screen which
	 * is having pir info with the date and time information
	 * 
	 * 
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// Any exception in the lookups below, such as an index outside mDisplayList, ends in the
		// connectivity toast rather than a crash.
		try {

			if (FactoryClass.mHistoryBackFlag == 0) {
				// Row positions are offset by one from mDisplayList: position 0 opens nothing, and
				// position 3 opens the event at index 2.
				if (position > 0)
				{
					// Only events whose HasPictures is the exact string "true" open the player;
					// other rows do nothing when tapped.
					if (mDisplayList.get(position - 1).HasPictures
							.equals("true")) {
						// Without camera permission the player is not started and a toast says the
						// video can't be played.
						if (FactoryClass.mIsPermittedToViewCameras) {
						try {
							Intent intent = new Intent(mContext,
									MediaPlayerView.class);
							// The index into mDisplayList is sent, not the list row, together with
							// the event's device and image numbers.
							intent.putExtra("position", position - 1);
							intent.putExtra("Mode", HISTORY_MODE);
							intent.putExtra("DeviceSeq",
									mDisplayList.get(position - 1).DeviceSeq);
							intent.putExtra("ImageNo",
									mDisplayList.get(position - 1).ImageNo);

							startActivity(intent);
						} catch (Exception e) {
							Log.d("ListClick", e.getMessage());
						}
						}else{
							UIControls.showToast(getResources().getString(
									R.string.CannotPlayVideo), mContext);
						}
					}
				}
			} else if (FactoryClass.mHistoryBackFlag == 1) {
				// Camera selection mode uses the position unshifted as an index into the device
				// list.
				loadCorrespondingMedia(position);
			}
		} catch (Exception e) {
			// Also reached when mDisplayList is null, since get is then called on null.
			UIControls.showToast(
					getResources().getString(R.string.ConnectivityFailed),
					mContext);
		}
		// Runs after the handling above whether or not a screen was started.
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Loading the media player for the camera selected in the list
	 * 
	 * 
	 */
	private void loadCorrespondingMedia(int position) {

			// The tapped camera's DeviceID goes into the "DeviceSeq" extra and its RecordedImageNo
			// into "ImageNo", the same keys a history row uses for its event fields.
			Intent intent = new Intent(mContext, MediaPlayerView.class);
			intent.putExtra("position", position);
			intent.putExtra("Mode", HISTORY_MODE);
			intent.putExtra("DeviceSeq",
					mAlarmDevices.alarmDeviceListList.get(position).DeviceID);
			intent.putExtra("ImageNo",
					mAlarmDevices.alarmDeviceListList.get(position).RecordedImageNo);
			startActivity(intent);
		

	}

	/**
	 * Only checks that some network is active according to ConnectivityManager, not that it is
	 * connected or that the server can be reached.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	/**
	 * constructing data to the listview
	 * 
	 * 
	 */

	private void loadListView() {

		// The adapter keeps no copy of the data; it reads mDisplayList or mAlarmDevices at draw
		// time, so the fields it reads must be final before this runs.
		mHistoryAdaptor = new HistoryAdaptor(MonitorHistoryScrn.this);
		setListAdapter(mHistoryAdaptor);
	}

	/**
	 * Making some movements based on the user interaction with the application
	 * ,if click on the backbutton
	 * 
	 */
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		// The back key is always consumed here; other keys go to the default handling.
		boolean handled = true;
		if (keycode == KeyEvent.KEYCODE_BACK) {
			// Back from camera selection returns to the history layout with the current filter
			// kept (mHppButtonFlag = 1) and starts a new fetch through resumeActivity.
			if (FactoryClass.mHistoryBackFlag == 1) {
				FactoryClass.mHppButtonFlag = 1;
				FactoryClass.mHistoryBackFlag = 0;
				resumeActivity();
			} else if (FactoryClass.mHistoryBackFlag == 0) {
				// Back from the history list closes the screen.
				finish();
			}

		} else {
			handled = super.onKeyDown(keycode, event);
		}
		return handled;
	}

	/**
	 * disable buttons
	 * 
	 */

	public void disableButtons() {
		// The buttons are set by initActivity, so this needs it to have run at least once.
		mbtnSecurity.setEnabled(false);
		// Both toggle buttons and the info button lose both enabled and clickable state.
		mbtnVideo.setEnabled(false);
		mbtnSecurity.setClickable(false);
		mbtnVideo.setClickable(false);
		mbtnInfo.setClickable(false);
		mbtnInfo.setEnabled(false);
	}

	/**
	 * Enabling buttons
	 * 
	 */
	public void enableButtons() {
		// Undoes disableButtons; called after each successful rebuild, after GetDataTask finishes
		// and on message 1.
		mbtnSecurity.setEnabled(true);
		mbtnVideo.setEnabled(true);
		mbtnSecurity.setClickable(true);
		mbtnVideo.setClickable(true);
		mbtnInfo.setClickable(true);
		mbtnInfo.setEnabled(true);
	}
	
	/**
	 * Inflates the history action bar menu, which includes the refresh item handled below.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	// Inflate the menu items for use in the action bar
	MenuInflater inflater = getMenuInflater();
	inflater.inflate(R.menu.main_activity_history, menu);
	return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	// Handle presses on the action bar items
	switch (item.getItemId()) {
	// Refresh from the action bar refetches through loadHistoryList, leaving the spinner and
	// buttons as they are; rows change when the 0 message arrives.
	case R.id.menu_refresh:
	
	UIControls.showToast(getResources().getString(R.string.RefreshingList), mContext);
	loadHistoryList();
	return true;
	default:
	return super.onOptionsItemSelected(item);
	}
	}
	
	/**
	 * Checking the localisation of string for the parameter passed and if it is
	 * matched then storing the string corresponding to the local language if it
	 * is not matched then storing as same as input parameter
	 * 
	 */
	public CharSequence getLocalisedString(String mAlarmType) {

		// Compares the exact, case-sensitive text against a fixed chain of English names and
		// two-letter codes, top to bottom, and returns the localised resource string for the first
		// match. Text that matches nothing is returned unchanged, and a null argument throws
		// NullPointerException. Several names and codes lead to the same resource, so different
		// inputs can show the same text.
		if (mAlarmType.equals("Alarm")) {
			mAlarmType = getResources().getString(R.string.Alarm);
		} else if (mAlarmType.equals("Alarm ON Home")) {
			mAlarmType = getResources().getString(R.string.AlarmONHome);
		} else if (mAlarmType.equals("Alarm on Home")) {
			mAlarmType = getResources().getString(R.string.AlarmONHome);
		} else if (mAlarmType.equals("Bypass")) {
			mAlarmType = getResources().getString(R.string.ZoneBypass);
		} else if (mAlarmType.equals("Unlocked")) {
			mAlarmType = getResources().getString(R.string.Unlocked);
		} else if (mAlarmType.equals("Locked")) {
			mAlarmType = getResources().getString(R.string.Locked);
		} else if (mAlarmType.equals("Burglary Restoral")) {
			mAlarmType = getResources().getString(R.string.BurglaryRestoral);
		} else if (mAlarmType.equals("Burglary Unbypass")) {
			mAlarmType = getResources().getString(R.string.BurglaryUnbypass);
		} else if (mAlarmType.equals("Burglary Verified")) {
			mAlarmType = getResources().getString(R.string.BurglaryVerified);
		} else if (mAlarmType.equals("Check Sensor")) {
			mAlarmType = getResources().getString(R.string.CheckSensor);
		} else if (mAlarmType.equals("Camera Disabled")) {
			mAlarmType = getResources().getString(R.string.MotionDetectionOff);
		} else if (mAlarmType.equals("CO2 Alarm")) {
			mAlarmType = getResources().getString(R.string.CO2Alarm);
		} else if (mAlarmType.equals("CO2 Restore")) {
			mAlarmType = getResources().getString(R.string.CO2Restore);
		} else if (mAlarmType.equals("Alert - Alarm Off")) {
			mAlarmType = getResources().getString(R.string.AlertAlarmOff);
		} else if (mAlarmType.equals("Alert - Alarm On")) {
			mAlarmType = getResources().getString(R.string.AlertAlarmArmed);
		} else if (mAlarmType.equals("Fire Alarm Restore")) {
			mAlarmType = getResources().getString(R.string.FireAlarmRestore);
		} else if (mAlarmType.equals("Holdup Alarm")) {
			mAlarmType = getResources().getString(R.string.HoldupAlarm);
		} else if (mAlarmType.equals("Inactivity Alarm")) {
			mAlarmType = getResources().getString(R.string.InactivityAlarm);
		} else if (mAlarmType.equals("Motion Detected")) {
			mAlarmType = getResources().getString(R.string.MotionCapture);
		} else if (mAlarmType.equals("Local Program")) {
			mAlarmType = getResources().getString(R.string.LocalProgram);
		} else if (mAlarmType.equals("Phone Line Restoral")) {
			mAlarmType = getResources().getString(R.string.PhoneLineRestoral);
		} else if (mAlarmType.equals("Local Program Success")) {
			mAlarmType = getResources().getString(R.string.LocalProgramSuccess);
		} else if (mAlarmType.equals("Phone Line Trouble")) {
			mAlarmType = getResources().getString(R.string.PhoneLineTrouble);
		} else if (mAlarmType.equals("Local Programming Ended")) {
			mAlarmType = getResources().getString(R.string.LocalProgrammingEnded);
		} else if (mAlarmType.equals("Monitoring Disabled")) {
			mAlarmType = getResources().getString(R.string.MonitoringDisabled);
		} else if (mAlarmType.equals("Motion Detected")) {
			mAlarmType = getResources().getString(R.string.MotionDetected);
		} else if (mAlarmType.equals("No Motion Detected")) {
			mAlarmType = getResources().getString(R.string.MotionNotDetected);
		} else if (mAlarmType.equals("Alarm Not On")) {
			mAlarmType = getResources().getString(R.string.AlarmNotArmed);
		} else if (mAlarmType.equals("Alarm Not Off")) {
			mAlarmType = getResources().getString(R.string.AlarmNotDisarmed);
		} else if (mAlarmType.equals("Help Alarm")) {
			mAlarmType = getResources().getString(R.string.HlpAlarm);
		} else if (mAlarmType.equals("Automatic Test")) {
			mAlarmType = getResources().getString(R.string.AutomaticTest);
		} else if (mAlarmType.equals("Manual Test")) {
			mAlarmType = getResources().getString(R.string.ManualTest);
		} else if (mAlarmType.equals("System Failure")) {
			mAlarmType = getResources().getString(R.string.SystemFailure);
		} else if (mAlarmType.equals("Device Not Opened")) {
			mAlarmType = getResources().getString(R.string.DeviceNotOpened);
		} else if (mAlarmType.equals("Thermostat On")) {
			mAlarmType = getResources().getString(R.string.ThermostatOn);
		} else if (mAlarmType.equals("Tamper Restoral")) {
			mAlarmType = getResources().getString(R.string.TamperRestoral);
		} else if (mAlarmType.equals("Tamper")) {
			mAlarmType = getResources().getString(R.string.Tamper);
		} else if (mAlarmType.equals("Technical Alarm")) {
			mAlarmType = getResources().getString(R.string.TechnicalAlarm);
		} else if (mAlarmType.equals("Technical Restoral")) {
			mAlarmType = getResources().getString(R.string.TechnicalRestoral);
		} else if (mAlarmType.equals("Communications Problem")) {
			mAlarmType = getResources().getString(R.string.CommunicationsFail);
		} else if (mAlarmType.equals("Communications Restoral")) {
			mAlarmType = getResources().getString(R.string.CommunicationsRestoral);
		} else if (mAlarmType.equals("Battery Check")) {
			mAlarmType = getResources().getString(R.string.BatteryCheck);
		} else if (mAlarmType.equals("Alarm OFF")) {
			mAlarmType = getResources().getString(R.string.AlarmOFF);
		} else if (mAlarmType.equals("Alarm ON")) {
			mAlarmType = getResources().getString(R.string.AlarmON);
		} else if (mAlarmType.equals("No Location")) {
			mAlarmType = getResources().getString(R.string.NoLocation);
		} else if (mAlarmType.equals("Door Contact")) {
			mAlarmType = getResources().getString(R.string.DoorContact);
		} else if (mAlarmType.equals("Contact Response")) {
			mAlarmType = getResources().getString(R.string.ContactResponse);
		} else if (mAlarmType.equals("Auto Test")) {
			mAlarmType = getResources().getString(R.string.AutoTest);
		} else if (mAlarmType.equals("Broadband Restored")) {
			mAlarmType = getResources().getString(R.string.BroadbandRestored);
		} else if (mAlarmType.equals("Power Restored")) {
			mAlarmType = getResources().getString(R.string.PowerRestored);
		} else if (mAlarmType.equals("Power Failure")) {
			mAlarmType = getResources().getString(R.string.PowerFailure);
		} else if (mAlarmType.equals("Burglar Cancel")) {
			mAlarmType = getResources().getString(R.string.BurglarCancel);
		} else if (mAlarmType.equals("Signal Blocked")) {
			mAlarmType = getResources().getString(R.string.SignalBlockd);
		} else if (mAlarmType.equals("Check Sensor")) {
			mAlarmType = getResources().getString(R.string.AlarmOn);
		} else if (mAlarmType.equals("Alarm ON")) {
			mAlarmType = getResources().getString(R.string.PowerFailure);
		} else if (mAlarmType.equals("Fire Alarm")) {
			mAlarmType = getResources().getString(R.string.FireAlarm);
		} else if (mAlarmType.equals("Broadband Failure")) {
			mAlarmType = getResources().getString(R.string.BroadBndFailr);
		} else if (mAlarmType.equals("Interference")) {
			mAlarmType = getResources().getString(R.string.Interference);
		} else if (mAlarmType.equals("Contact Test")) {
			mAlarmType = getResources().getString(R.string.ContactTest);
		} else if (mAlarmType.equals("Medical Alarm")) {
			mAlarmType = getResources().getString(R.string.MedicalAlarm);
		} else if (mAlarmType.equals("Interference Stopped")) {
			mAlarmType = getResources().getString(R.string.IntrfrnceStped);
		} else if (mAlarmType.equals("Alarm OFF")) {
			mAlarmType = getResources().getString(R.string.AlarmOffH);
		} else if (mAlarmType.equals("Emergency Alarm")) {
			mAlarmType = getResources().getString(R.string.EmrgncyAlarm);
		} else if (mAlarmType.equals("Panel Test")) {
			mAlarmType = getResources().getString(R.string.PanelTest);
		} else if (mAlarmType.equals("Signal Restored")) {
			mAlarmType = getResources().getString(R.string.SignalRstrd);
		} else if (mAlarmType.equals("Sensor Check Restoral")) {
			mAlarmType = getResources().getString(R.string.SensrChkRstoral);
		} else if (mAlarmType.equals("Sensor Check Failure")) {
			mAlarmType = getResources().getString(R.string.SensrChkFlre);
		} else if (mAlarmType.equals("Panel Case Open")) {
			mAlarmType = getResources().getString(R.string.PanelCaseOpen);
		} else if (mAlarmType.equals("Water Alarm")) {
			mAlarmType = getResources().getString(R.string.WaterAlarm);
		} else if (mAlarmType.equals("Water Restoral")) {
			mAlarmType = getResources().getString(R.string.WaterRestoral);
		} else if (mAlarmType.equals("Sensor Battery OK")) {
			mAlarmType = getResources().getString(R.string.SensorBateryOK);
		} else if (mAlarmType.equals("Sensor Battery Check")) {
			mAlarmType = getResources().getString(R.string.SensorBateryChk);
		} else if (mAlarmType.equals("Panel Battery OK")) {
			mAlarmType = getResources().getString(R.string.PanelBatryOK);
		} else if (mAlarmType.equals("Panel Battery Check")) {
			mAlarmType = getResources().getString(R.string.PanelBatryChk);
		}
		
		else if (mAlarmType.equals("Closed")) {
			mAlarmType = getResources().getString(R.string.Closed);

		} else if (mAlarmType.equals("Manual record")) {
			mAlarmType = getResources().getString(R.string.Manualrecord);

		}

		else if (mAlarmType.equals("Open")) {
			mAlarmType = getResources().getString(R.string.Open);
		} else if (mAlarmType.equals("Burgular")
				|| mAlarmType.equals("Burglar Alarm")
				|| mAlarmType.equals("Burglar")
				|| mAlarmType.equals("Burgular Alarm")) {
			mAlarmType = getResources().getString(R.string.Burgular);
		} else if (mAlarmType.equals("*A")) {
			// From here the inputs are two-letter codes rather than English names, mapped to the
			// same set of string resources used above.
			mAlarmType = getResources().getString(R.string.Alarm);
		} else if (mAlarmType.equals("AH")) {
			mAlarmType = getResources().getString(R.string.AlarmONHome);
		} else if (mAlarmType.equals("AR")) {
			mAlarmType = getResources().getString(R.string.PowerRestored);
		} else if (mAlarmType.equals("AT")) {
			mAlarmType = getResources().getString(R.string.PowerFailure);
		} else if (mAlarmType.equals("BA")) {
			mAlarmType = getResources().getString(R.string.Burgular);
		} else if (mAlarmType.equals("BB")) {
			mAlarmType = getResources().getString(R.string.ZoneBypass);
		} else if (mAlarmType.equals("BC")) {
			mAlarmType = getResources().getString(R.string.BurglarCancel);
		} else if (mAlarmType.equals("BD")) {
			mAlarmType = getResources().getString(R.string.Unlocked);
		} else if (mAlarmType.equals("BE")) {
			mAlarmType = getResources().getString(R.string.Locked);
		} else if (mAlarmType.equals("BR")) {
			mAlarmType = getResources().getString(R.string.BurglaryRestoral);
		} else if (mAlarmType.equals("BT")) {
			mAlarmType = getResources().getString(R.string.SignalBlockd);
		} else if (mAlarmType.equals("BU")) {
			mAlarmType = getResources().getString(R.string.BurglaryUnbypass);
		} else if (mAlarmType.equals("BV")) {
			mAlarmType = getResources().getString(R.string.BurglaryVerified);
		} else if (mAlarmType.equals("BZ")) {
			mAlarmType = getResources().getString(R.string.CheckSensor);
		} else if (mAlarmType.equals("CB")) {
			mAlarmType = getResources().getString(R.string.AlarmON);
		} else if (mAlarmType.equals("CD")) {
			mAlarmType = getResources().getString(R.string.MotionDetectionOff);
		} else if (mAlarmType.equals("CL")) {
			mAlarmType = getResources().getString(R.string.AlarmON);
		} else if (mAlarmType.equals("CO")) {
			mAlarmType = getResources().getString(R.string.CO2Alarm);
		} else if (mAlarmType.equals("CU")) {
			mAlarmType = getResources().getString(R.string.CO2Restore);
		} else if (mAlarmType.equals("DE")) {
			mAlarmType = getResources().getString(R.string.AlertAlarmOff);
		} else if (mAlarmType.equals("DG")) {
			mAlarmType = getResources().getString(R.string.AlertAlarmArmed);
		} else if (mAlarmType.equals("DN")) {
			mAlarmType = getResources().getString(R.string.Closed);
		} else if (mAlarmType.equals("DO")) {
			mAlarmType = getResources().getString(R.string.Open);
		} else if (mAlarmType.equals("EN")) {

			mAlarmType = getResources().getString(R.string.ContactResponse);
		} else if (mAlarmType.equals("FA")) {
			mAlarmType = getResources().getString(R.string.FireAlarm);
		} else if (mAlarmType.equals("FH")) {
			mAlarmType = getResources().getString(R.string.FireAlarmRestore);
		} else if (mAlarmType.equals("HA")) {
			mAlarmType = getResources().getString(R.string.HoldupAlarm);
		} else if (mAlarmType.equals("IF")) {
			mAlarmType = getResources().getString(R.string.Interference);
		} else if (mAlarmType.equals("IN")) {
			mAlarmType = getResources().getString(R.string.InactivityAlarm);
		} else if (mAlarmType.equals("IS")) {
			mAlarmType = getResources().getString(R.string.MotionCapture);
		} else if (mAlarmType.equals("IT")) {
			mAlarmType = getResources().getString(R.string.ContactTest);
		} else if (mAlarmType.equals("LB")) {
			mAlarmType = getResources().getString(R.string.LocalProgram);
		} else if (mAlarmType.equals("LR")) {

			mAlarmType = getResources().getString(R.string.PhoneLineRestoral);
		} else if (mAlarmType.equals("LS")) {
			mAlarmType = getResources().getString(R.string.LocalProgramSuccess);
		} else if (mAlarmType.equals("LT")) {
			mAlarmType = getResources().getString(R.string.PhoneLineTrouble);
		} else if (mAlarmType.equals("LX")) {
			mAlarmType = getResources().getString(R.string.LocalProgrammingEnded);
		} else if (mAlarmType.equals("MA")) {
			mAlarmType = getResources().getString(R.string.MedicalAlarm);
		} else if (mAlarmType.equals("MD")) {
			mAlarmType = getResources().getString(R.string.MonitoringDisabled);
		} else if (mAlarmType.equals("ME")) {
			mAlarmType = getResources().getString(R.string.MotionDetected);
		} else if (mAlarmType.equals("MN")) {
			mAlarmType = getResources().getString(R.string.MotionNotDetected);
		} else if (mAlarmType.equals("ND")) {
			mAlarmType = getResources().getString(R.string.AlarmNotArmed);
		} else if (mAlarmType.equals("NG")) {
			mAlarmType = getResources().getString(R.string.AlarmNotDisarmed);
		} else if (mAlarmType.equals("NI")) {
			mAlarmType = getResources().getString(R.string.IntrfrnceStped);
		} else if (mAlarmType.equals("OP")) {
			mAlarmType = getResources().getString(R.string.AlarmOFF);
		} else if (mAlarmType.equals("PA")) {
			mAlarmType = getResources().getString(R.string.EmrgncyAlarm);
		} else if (mAlarmType.equals("QA")) {
			mAlarmType = getResources().getString(R.string.HlpAlarm);
		} else if (mAlarmType.equals("RP")) {
			mAlarmType = getResources().getString(R.string.AutomaticTest);
		} else if (mAlarmType.equals("RX")) {
			mAlarmType = getResources().getString(R.string.ManualTest);
		} else if (mAlarmType.equals("SD")) {
			mAlarmType = getResources().getString(R.string.MotionDetected);
		} else if (mAlarmType.equals("SF")) {
			mAlarmType = getResources().getString(R.string.SystemFailure);
		} else if (mAlarmType.equals("SK")) {
			mAlarmType = getResources().getString(R.string.SensrChkRstoral);
		} else if (mAlarmType.equals("SN")) {
			mAlarmType = getResources().getString(R.string.DeviceNotOpened);
		} else if (mAlarmType.equals("SP")) {
			mAlarmType = getResources().getString(R.string.SensrChkFlre);
		} else if (mAlarmType.equals("TA")) {
			mAlarmType = getResources().getString(R.string.PanelCaseOpen);
		} else if (mAlarmType.equals("TN")) {
			mAlarmType = getResources().getString(R.string.ThermostatOn);
		} else if (mAlarmType.equals("TR")) {
			mAlarmType = getResources().getString(R.string.PanelCaseClosed);
		} else if (mAlarmType.equals("TS")) {
			mAlarmType = getResources().getString(R.string.AutoTest);
		} else if (mAlarmType.equals("TY")) {
			mAlarmType = getResources().getString(R.string.TamperRestoral);
		} else if (mAlarmType.equals("TZ")) {
			mAlarmType = getResources().getString(R.string.Tamper);
		} else if (mAlarmType.equals("UA")) {
			mAlarmType = getResources().getString(R.string.TechnicalAlarm);
		} else if (mAlarmType.equals("UR")) {
			mAlarmType = getResources().getString(R.string.TechnicalRestoral);
		} else if (mAlarmType.equals("WA")) {

			mAlarmType = getResources().getString(R.string.WaterAlarm);
		} else if (mAlarmType.equals("WR")) {
			mAlarmType = getResources().getString(R.string.WaterRestoral);
		} else if (mAlarmType.equals("XR")) {
			mAlarmType = getResources().getString(R.string.SensorBateryOK);
		} else if (mAlarmType.equals("XT")) {
			mAlarmType = getResources().getString(R.string.SensorBateryChk);
		} else if (mAlarmType.equals("YC")) {
			mAlarmType = getResources().getString(R.string.CommunicationsFail);
		} else if (mAlarmType.equals("YK")) {

			mAlarmType = getResources().getString(R.string.CommunicationsRestoral);
		} else if (mAlarmType.equals("YL")) {
			mAlarmType = getResources().getString(R.string.BatteryCheck);
		} else if (mAlarmType.equals("YR")) {
			mAlarmType = getResources().getString(R.string.PanelBatryOK);
		}

		else if (mAlarmType.equals("YT")) {
			mAlarmType = getResources().getString(R.string.PanelBatryChk);
		}
		// The parameter itself is reassigned on each match, so the same variable carries either
		// the translated text or the untouched input.
		return mAlarmType;
	}

	/**
	 * This class is doing the tasked of loading the information in pull up and
	 * pull down refresh layout
	 * 
	 */
	private class GetDataTask extends
			AsyncTask<Void, Void, List<HistoryElement>> {
		/**
		 * Pull-to-refresh fetch. The list it returns is not used by onPostExecute, which rebuilds
		 * from mHistoryList itself.
		 */
		@Override
		protected List<HistoryElement> doInBackground(Void... params) {
			// Without a network no fetch is made and onPostExecute still rebuilds from the old
			// mHistoryList and ends the pull animation.
			if (isNetworkAvailable()) {
				try {
					// Cleared here as resumeActivity does before a fetch, and mErrorFlag is reset
					// so a later 0 message is not dropped after an earlier failure.
					FactoryClass.WhichSubscriptionID = 0;
					mErrorFlag = 0;
					// A null result keeps the previous mHistoryList, as in loadHistoryList.
					HistoryList mtempHistoryList = mFactory.getHistoryList(
							true, "");
					if (mtempHistoryList != null) {
						mHistoryList = mtempHistoryList;
					}
				} catch (Exception e) {
					UIControls.showToast(
							getResources().getString(
									R.string.ConnectivityFailed), mContext);
				}
				return mDisplayList;
			} else {
				return mDisplayList;
			}
		}

		/**
		 * Runs on the UI thread after doInBackground, whatever the fetch result, so the pull
		 * animation always finishes.
		 */
		@Override
		protected void onPostExecute(List<HistoryElement> mDisplayList) {
			// Rebuilds with the current filter flags and then replaces the adapter so the list
			// shows the new rows.
			loadDisplayList();
			loadListView();
			((PullToRefreshList) getListView()).onRefreshComplete();
			enableButtons();
			super.onPostExecute(mDisplayList);
		}
	}

	/**
	 * This is custom adaptor that is used to format the history list rows
	 * 
	 */
	public class HistoryAdaptor extends BaseAdapter {
		/**
		 * Shadows the activity's mContext for use inside the adapter; set once from the
		 * constructor argument.
		 */
		Context mContext;

		/**
		 * The constructor only stores the context; the try block reads the shared mode flag
		 * without keeping it.
		 */
		public HistoryAdaptor(Context history) {
			mContext = history;
			try {
				int mHistoryBackFlag = FactoryClass.mHistoryBackFlag;
			} catch (Exception e) {
				UIControls.showToast(
						getResources().getString(R.string.ConnectivityFailed),
						mContext);
			}

		}

		@Override
		public int getCount() {
			int count = 0;
			// History mode counts mDisplayList, treating null as zero rows; camera mode counts
			// alarmDeviceListList, with no null check on mAlarmDevices itself.
			if (FactoryClass.mHistoryBackFlag == 0) {
				if (mDisplayList != null) {
					if (mDisplayList.size() > 0) {
						count = mDisplayList.size();
					}
				}
			} else {
				if (mAlarmDevices.alarmDeviceListList != null) {
					count = mAlarmDevices.alarmDeviceListList.size();
				}
			}
			return count;
		}

		/**
		 * Always null; clicks are resolved by position in onListItemClick, not through this
		 * method.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		/**
		 * Every row reports id 0; nothing in this class or in onListItemClick reads the id.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Builds the row view for the current mode: an event row in history
		 * mode, or a camera name row in camera selection mode
		 * 
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The mode is read again on every call, so rows drawn after a mode change follow the
			// new mode without a new adapter.
			try {
				if (FactoryClass.mHistoryBackFlag == 0) {
					// A new row view is inflated on every call; the passed convertView is not
					// reused.
					convertView = View.inflate(mContext, R.layout.historyraw,
							null);
					TextView mtxtAlarmZone = (TextView) convertView
							.findViewById(R.id.txtHistoryPos);
					TextView mtxtDescrption = (TextView) convertView
							.findViewById(R.id.txtHistoryAlamType);
					TextView mtxtDateNTime = (TextView) convertView
							.findViewById(R.id.txtHistoryTime);
					TextView mtvVideo = (TextView) convertView
							.findViewById(R.id.txtHistoryVideo);

					// The zone column shows the user description only when the zone is "No
					// Location", the event is not "Auto Test", and the user description is neither
					// the text "null" nor empty. Example: zone "No Location", event "Alarm", user
					// "Front door" shows "Front door"; with event "Auto Test" it shows the
					// localised "No Location" instead.
					if (mDisplayList.get(position).AlarmZoneDescription
							.equals("No Location")
							&& !(mDisplayList.get(position).SiaDescription
									.equals("Auto Test"))
							&& (!mDisplayList.get(position).AlarmUserDescription
									.equals("null"))
							&& (!mDisplayList.get(position).AlarmUserDescription
									.equals(""))) {

						mtxtAlarmZone
								.setText(mDisplayList.get(position).AlarmUserDescription);
					} else {
						mtxtAlarmZone.setText(getLocalisedString(mDisplayList
								.get(position).AlarmZoneDescription));
					}
					// Event codes and names go through getLocalisedString, so unknown values
					// appear as they came from the server.
					mtxtDescrption.setText(getLocalisedString(mDisplayList.get(
							position).SiaDescription));
					// Builds "<date> <at> <time>" from one EventDateTime value, with the word
					// between them taken from the localised R.string.at resource.
					mtxtDateNTime.setText(FactoryClass.getdateFromTS((mDisplayList.get(position).EventDateTime))
							+ " "
							+ getResources().getString(R.string.at)
							+ " "
							+ FactoryClass
									.getTimefromStamp(mDisplayList
											.get(position).EventDateTime));

					// The video marker needs both camera permission and HasPictures equal to
					// "true"; in every other case it is hidden.
					if (FactoryClass.mIsPermittedToViewCameras) {
						if (mDisplayList.get(position).HasPictures
								.equals("true")) {
							mtvVideo.setVisibility(View.VISIBLE);
						} else {
							mtvVideo.setVisibility(View.GONE);
						}
					}else{
						mtvVideo.setVisibility(View.GONE);
					}

				} else if (FactoryClass.mHistoryBackFlag == 1) {
					// Camera selection rows show only the device's DevicePosition text.
					convertView = View
							.inflate(mContext, R.layout.pirchangeraw, null);

					TextView tvcameraName = (TextView) convertView
							.findViewById(R.id.txtPropertyName);

					tvcameraName
							.setText(mAlarmDevices.alarmDeviceListList.get(
									position).DevicePosition);

				}
			} catch (Exception e) {
				// On any exception while filling a row, the toast is shown and the view built so
				// far is still returned.
				UIControls
						.showToast(
								getResources().getString(
										R.string.ConnectivityFailed), mContext);
			}
			// In a mode other than 0 or 1 nothing is inflated, and the passed convertView is
			// returned as it came.
			return convertView;
		}

	}

}
