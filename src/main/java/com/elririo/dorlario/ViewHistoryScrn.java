/*
 * Shows a screen of past events, newest first, and can switch the same ListActivity to a device
 * list when the shared static FactoryClass.mHistoryBackFlag is 1. onCreate builds a main-thread
 * Handler and then calls resumeActivity. In mode 0, resumeActivity inflates the history layout and
 * loadHistoryList fetches the history on a background thread. That thread posts message 0, and the
 * Handler then runs loadDisplayList (copy and sort) and loadListView (attach a new
 * HistoryAdaptor). The adapter reads mDisplayList or mAlarmDevices live, chosen by the same static
 * flag on every call. Pull-to-refresh, the refresh menu item and the back key fetch again. Static
 * flags on FactoryClass also tell onResume whether the user came back from another screen, which
 * decides whether the list is rebuilt.
 */
package com.elririo.dorlario;

import android.annotation.TargetApi;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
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

public class ViewHistoryScrn  extends ListActivity {

	/**
	 * Sorted copy of mHistoryList.history that mode-0 rows and list clicks index into; replaced
	 * with a new list on every loadDisplayList call.
	 */
	public  List<HistoryElement> mDisplayList;	
	HistoryAdaptor mHistoryAdaptor;
	Context 		mContext;
	/**
	 * Latest fetched history; it is written from background threads and replaced only when a fetch
	 * returns non-null, so a null result keeps the previous list on screen.
	 */
	HistoryList 	mHistoryList;
	/**
	 * Row source when mHistoryBackFlag is 1, read by getCount, getView and loadCorrespondingMedia.
	 */
	AlarmDevices 	mAlarmDevices;
	FactoryClass 	mFactory;
	TextView 		mhistoryHeader, mtvCameraChangeHdr,mtvSelectMedia, mEventHistory;
	Button	mbtnInfo ;
	RelativeLayout 	mrvSpinnerLayout;
	/**
	 * mErrorFlag is 10 after a failed thread fetch and 0 otherwise. mResumeFlag becomes 10 on the
	 * first onResume, so only later resumes rebuild the list.
	 */
	int 			mErrorFlag = 0, mResumeFlag;
	String 			mEventSeq;
	/**
	 * Built in onCreate on the main thread, so background code can post to it to touch views.
	 * Codes: 0 rebuilds the list, 1 re-runs resumeActivity, 98 and 99 hide the spinner and show an
	 * error toast.
	 */
	Handler 		mMessage;

	/**
	 * Sent as the "Mode" extra to MediaPlayerView from both kinds of list click.
	 */
	private static final	int HISTORY_MODE = 1;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before any content view is set. Older platforms get no
		// title bar, newer ones get a styled action bar without title or up arrow.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else {
			requestWindowFeature(Window.FEATURE_ACTION_BAR);
			getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar));
			getActionBar().setDisplayHomeAsUpEnabled(false);
			getActionBar().setDisplayShowTitleEnabled(false);
		}
		super.onCreate(savedInstanceState);
		// Installed as the default handler for every thread, so it also covers the fetch thread in
		// loadHistoryList.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(ViewHistoryScrn.this));
		try {
			// Forces mode 0 so that resumeActivity takes the history branch and starts a fetch.
			FactoryClass.mHistoryBackFlag = 0;
			// Must exist before resumeActivity runs, because the fetch thread started there posts
			// its results to this handler.
			mMessage = new Handler(new Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					if (msg.what == 0) {
						// A nonzero mErrorFlag, set when a fetch throws and cleared when the next
						// one starts, makes this message skip the rebuild. The spinner and
						// buttons then stay as they were.
						if(mErrorFlag == 0){
							try {
								loadDisplayList();
								loadListView();
								enableButtons();
								mrvSpinnerLayout.setVisibility(View.GONE);
							} catch (Exception e) {
								// A failure during the rebuild becomes a connectivity toast,
								// delivered as a later message rather than inline.
								mMessage.sendEmptyMessage(99);
							}
						}
					} else if (msg.what == 1) {
						resumeActivity();	
						enableButtons();
					} else if(msg.what == 98){
						mrvSpinnerLayout.setVisibility(View.GONE);
						UIControls.showToast(getResources().getString(R.string.ReqstCantProcss), mContext);
					} else if(msg.what == 99){
						mrvSpinnerLayout.setVisibility(View.GONE);
						UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);
					}
					// Returning false lets the Handler also run its own handleMessage after this
					// callback.
					return false;
				}
			});
			resumeActivity();

			// Pull to Refresh
			PullToRefreshList listView = (PullToRefreshList) this.getListView();
			// A refresh starts only when some network is active; GetDataTask then fetches and
			// rebuilds the list on completion.
			listView.setOnRefreshListener(new PullToRefreshList.OnRefreshListener() {
				@Override
				public void onRefresh() {
					if(isNetworkAvailable()){
						new GetDataTask().execute();
					}
				}
			});
		} catch (Exception e) {
			mrvSpinnerLayout.setVisibility(View.GONE);
			UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);
		}
	}

	/**
	 * The first resume after onCreate only sets mResumeFlag, because onCreate has already started
	 * a fetch. Later resumes test the flags in order. A return from the media, help or spinner
	 * screens clears that flag and leaves the list as it is. Any other resume resets to mode 0 and
	 * sends message 0, which rebuilds from the cached mHistoryList without fetching again.
	 */
	protected void onResume() {
		super.onResume();
		mFactory = FactoryClass.getInstance();
		// With no FactoryClass instance there is nothing to show, so the screen closes.
		if (mFactory == null) {
			finish();
		} else {
			if(FactoryClass.mMediaFlag == 1 && mDisplayList != null){
				FactoryClass.mMediaFlag = 0;
			}else if(FactoryClass.mHelpFlag == 1){
				// The info button disabled itself before opening help, so coming back re-enables
				// it here.
				mbtnInfo.setEnabled(true);
				FactoryClass.mHelpFlag = 0;
			}else if(FactoryClass.mSpinnerFlag == 10){
				FactoryClass.mSpinnerFlag = 0;
			} else if (mResumeFlag == 10) {
				FactoryClass.mHistoryBackFlag = 0;
				if (FactoryClass.mHppButtonFlag == 0){
					FactoryClass.mHCareFlag = 0;
					FactoryClass.mHSecurityFlag = 1;
					FactoryClass.mHVideoFlag = 0;
				} else{
					FactoryClass.mHppButtonFlag = 0;
				}
				mMessage.sendEmptyMessage(0);
			} else {
				mResumeFlag = 10;
			}
		}
	}
	/**
	 * Pull-to-refresh is turned off at the start and turned back on only when the result has at
	 * least one row. For example, an empty or null history leaves an empty list with refresh
	 * disabled. Any exception is reported through message 99.
	 */
	protected void loadDisplayList() {
		try{
			mDisplayList = new ArrayList<HistoryElement>();
			PullToRefreshList.disableRefreshView();
			if (mHistoryList != null && mHistoryList.history.size()>0) {
				for (int i = 0; i < mHistoryList.history.size(); i++) {
					mDisplayList.add(mHistoryList.history.get(i));
				}
				// Newest first: the comparator compares object2's timestamp with object1's. With
				// timestamps 100 and 200, compare(element at 100, element at 200) is positive, so
				// the element at 200 sorts ahead.
				Collections.sort(mDisplayList, new Comparator<HistoryElement>() {
					public int compare(HistoryElement object1, HistoryElement object2) {
						return Long.compare(FactoryClass.extractTimeStamp(object2.EventDateTime), FactoryClass.extractTimeStamp(object1.EventDateTime));
					}
				});
			} 
			// mDisplayList was just assigned, so in practice the row count is what decides whether
			// refresh is enabled.
			if(mDisplayList != null){
				if(mDisplayList.size() > 0) {
					PullToRefreshList.enableRefreshView();
				} else {
					PullToRefreshList.disableRefreshView();
				}
			} else {
				PullToRefreshList.disableRefreshView();
			}
		} catch(Exception e){
			mMessage.sendEmptyMessage(99);
		}
	}
	/**
	 * Rebuilds the screen for the current mode. The mode-0 branch leaves the flag unchanged, so at
	 * most one of the two blocks runs per call.
	 */
	private void resumeActivity() {
		FactoryClass.ManualMainActivityAccess = 0;
		FactoryClass.WhichSubscriptionID = 0;
		mContext = this;
		// The H flags are reset unless mHppButtonFlag is set. The back key sets mHppButtonFlag
		// before calling here, and in that case the flag is only cleared.
		if (FactoryClass.mHistoryBackFlag == 0) {
			if (FactoryClass.mHppButtonFlag == 0){
				FactoryClass.mHCareFlag = 0;
				FactoryClass.mHSecurityFlag = 1;
				FactoryClass.mHVideoFlag = 0;
			} else{
				FactoryClass.mHppButtonFlag = 0;
			}
			// Inflating the layout replaces all earlier views, so the widgets are found again. The
			// spinner stays visible until message 0, 98 or 99 hides it.
			setContentView(R.layout.viewhistoryscreen);
			mrvSpinnerLayout = (RelativeLayout) findViewById(R.id.LayoutSpinner);
			mrvSpinnerLayout.setVisibility(View.VISIBLE);
			initActivity();
			loadHistoryList();
		}
		// Mode 1 uses the camera-select layout and fills it straight from mAlarmDevices, with no
		// fetch.
		if (FactoryClass.mHistoryBackFlag == 1) {
			setContentView(R.layout.pircameraselect);
			mtvCameraChangeHdr = (TextView) findViewById(R.id.cameraChangeHdr);
			mtvSelectMedia = (TextView) findViewById(R.id.tvSelectMedia);
			loadListView();
		}
	}
	/**
	 * The fetch runs on its own thread to keep it off the main thread. mErrorFlag is cleared first
	 * so that a stale failure does not block the rebuild.
	 */
	private void loadHistoryList() {
		mFactory = FactoryClass.getInstance();
		mErrorFlag = 0;
		Thread ti = new Thread() {
			public void run() {
				try {
					HistoryList mtempHistoryList = mFactory.getHistoryList(true, "");
					if (mtempHistoryList != null) {
						mHistoryList = mtempHistoryList;
					}
				} catch (Exception e) {
					// On failure, message 99 is queued before the message 0 below. Because
					// mErrorFlag is now 10, the handler skips that rebuild.
					mErrorFlag =10;
					mMessage.sendEmptyMessage(99);
				}
				// Sent after both success and failure. On success with a null result, the list is
				// rebuilt from the earlier mHistoryList.
				mMessage.sendEmptyMessage(0);
			}
		};
		ti.start();
	}

	/**
	 * The info button starts disabled and is enabled by the first successful rebuild in the
	 * message-0 handler.
	 */
	private void initActivity() {
		mbtnInfo = (Button) findViewById(R.id.btnInfo);
		mhistoryHeader = (TextView) findViewById(R.id.historyHeader);
		mEventHistory = (TextView) findViewById(R.id.tvEventHistory);
		disableButtons();
		mbtnInfo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Tells onResume that the help screen is what the user returns from, so the button
				// is re-enabled there.
				FactoryClass.mHelpFlag = 1;
				mbtnInfo.setEnabled(false);
				Intent intent = new Intent(mContext, HHistorySrn.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * In mode 0, position 0 is ignored and position n opens mDisplayList entry n-1. For example,
	 * tapping position 3 opens the element at index 2. In mode 1 the position indexes the device
	 * list directly. Errors become a connectivity toast, and super runs in every case.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		try{
			if(FactoryClass.mHistoryBackFlag == 0){
				if(position>0){
					// Only rows whose HasPictures is exactly the string "true" react to a tap.
					if (mDisplayList.get(position-1).HasPictures.equals("true")){
						if(FactoryClass.mIsPermittedToViewCameras){
							try{
								Intent intent = new Intent(mContext, MediaPlayerView.class);
								intent.putExtra("position", position-1);
								intent.putExtra("Mode", HISTORY_MODE);
								intent.putExtra("DeviceSeq", mDisplayList.get(position-1).DeviceSeq);
								intent.putExtra("ImageNo", mDisplayList.get(position-1).ImageNo);
								startActivity(intent);
							}catch(Exception e){
								Log.d("ListClick",e.getMessage());
							}
						}else{
							// The row has media, but the user lacks camera permission, so a toast
							// replaces playback.
							UIControls.showToast(getResources().getString(R.string.CannotPlayVideo), mContext);
						}
					}
				}
			}	else	if(FactoryClass.mHistoryBackFlag == 1){
				loadCorrespondingMedia(position);
			}
		} catch(Exception e){
			UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);
		}
		super.onListItemClick(l, v, position, id);
	}
	/**
	 * Sends the same extras as a mode-0 click, but takes them from the device list: DeviceID goes
	 * in as DeviceSeq and RecordedImageNo as ImageNo.
	 */
	private void loadCorrespondingMedia(int pos) {
		Intent intent = new Intent(mContext, MediaPlayerView.class);
		intent.putExtra("position", pos);
		intent.putExtra("Mode", HISTORY_MODE);
		intent.putExtra("DeviceSeq", mAlarmDevices.alarmDeviceListList.get(pos).DeviceID);
		intent.putExtra("ImageNo", mAlarmDevices.alarmDeviceListList.get(pos).RecordedImageNo);
		startActivity(intent);
	}

	/**
	 * Any active network info counts as available. Its connected state is not checked.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}
	/**
	 * A new adapter is made each time. It reads the activity's fields on every call, so attaching
	 * it shows their current contents.
	 */
	private void loadListView() {
		mHistoryAdaptor = new HistoryAdaptor(this);
		setListAdapter(mHistoryAdaptor);
	}

	/**
	 * Back in mode 1 returns to the history list in place. It sets mHppButtonFlag so that
	 * resumeActivity keeps the H flags, then switches to mode 0, which inflates the history layout
	 * and fetches again. Back in mode 0 closes the screen. The key is reported as handled even
	 * when the flag holds any other value, and non-back keys go to the superclass.
	 */
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean handled = true;
		if (keycode == KeyEvent.KEYCODE_BACK) {
			if (FactoryClass.mHistoryBackFlag == 1) {
				FactoryClass.mHppButtonFlag = 1;
				FactoryClass.mHistoryBackFlag = 0;
				resumeActivity();
				handled = true;
			} else if (FactoryClass.mHistoryBackFlag == 0) {
				finish();
				handled = true;
			}
		} else
			handled = super.onKeyDown(keycode, event);
		return handled;
	}

	public void disableButtons() {
		mbtnInfo.setEnabled(false);
		mbtnInfo.setClickable(false);
	}

	public void enableButtons() {
		mbtnInfo.setEnabled(true);
		mbtnInfo.setClickable(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_activity_history, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		// Starts the same thread fetch as at startup. The result arrives through message 0, which
		// rebuilds the list and hides the spinner.
		case R.id.menu_refresh:
			UIControls.showToast(getResources().getString(R.string.RefreshingList), mContext);
			loadHistoryList();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	/**
	 * Reads rows from the enclosing activity's fields, chosen by the static mode flag at the time
	 * of each call. getItem and getItemId return fixed placeholders, so callers must not depend on
	 * them.
	 */
	public class HistoryAdaptor extends BaseAdapter {
		Context mContext;

		public HistoryAdaptor(Context history) {
			mContext = history;
			try {
				int mHistoryBackFlag = FactoryClass.mHistoryBackFlag;
			} catch (Exception e) {
				UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);
			}
		}

		public int getCount() {
			int listSize = 0;
			// Mode 0 counts display rows, giving 0 when the list is null or empty. Any other flag
			// value counts the device list.
			switch (FactoryClass.mHistoryBackFlag) {
			case 0:
				if (mDisplayList != null) {
					if (mDisplayList.size() > 0) {
						listSize = mDisplayList.size();
					}
				}
				break;
			default:
				if (mAlarmDevices.alarmDeviceListList != null)
					listSize = mAlarmDevices.alarmDeviceListList.size();
				break;
			}
			return listSize;
		}
		public Object getItem(int position) {
			return null;
		}
		public long getItemId(int position) {
			return 0;
		}
		/**
		 * Inflates a new row on every call and does not reuse convertView. An exception shows a
		 * toast and returns the row as far as it was filled.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				switch (FactoryClass.mHistoryBackFlag) {
				case 0:
						convertView = View.inflate(mContext, R.layout.historyraw, null);
						TextView mtxtAlarmZone = (TextView) convertView.findViewById(R.id.txtHistoryPos);
						TextView mtxtDescrption = (TextView) convertView.findViewById(R.id.txtHistoryAlamType);
						TextView mtxtDateNTime = (TextView) convertView.findViewById(R.id.txtHistoryTime);
						TextView mtvVideo = (TextView) convertView.findViewById(R.id.txtHistoryVideo);
						// The zone cell shows AlarmUserDescription only when the zone is "No
						// Location", the event is not "Auto Test", and the user text is neither
						// the literal "null" nor empty. For example, zone "No Location" with user
						// text "Alice" shows "Alice". With user text "null", the localised "No
						// Location" is shown instead.
						if (mDisplayList.get(position).AlarmZoneDescription.equals("No Location") && !mDisplayList.get(position).SiaDescription.equals("Auto Test") && !mDisplayList.get(position).AlarmUserDescription.equals("null") && !mDisplayList.get(position).AlarmUserDescription.equals("")) {
							mtxtAlarmZone.setText(mDisplayList.get(position).AlarmUserDescription);
						} else {
							mtxtAlarmZone.setText(getLocalisedString(mDisplayList.get(position).AlarmZoneDescription));
						}
						mtxtDescrption.setText(getLocalisedString(mDisplayList.get(position).SiaDescription));
						// Builds the date, the localised "at" word and the time, all from the same
						// EventDateTime value.
						mtxtDateNTime.setText(FactoryClass.getdateFromTS(mDisplayList.get(position).EventDateTime) + " " + getResources().getString(R.string.at) + " " + FactoryClass.getTimefromStamp(mDisplayList.get(position).EventDateTime));
					// The video marker appears only when the user may view cameras and the event's
					// HasPictures is "true".
					if(FactoryClass.mIsPermittedToViewCameras){
						if (mDisplayList.get(position).HasPictures.equals("true")) {
							mtvVideo.setVisibility(View.VISIBLE);
						} else {
							mtvVideo.setVisibility(View.GONE);
						}
					}else{
						mtvVideo.setVisibility(View.GONE);
					}
					break;
				case 1:
					// Mode 1 rows show only the device's DevicePosition.
					convertView = View.inflate(mContext, R.layout.pirchangeraw, null);
					TextView tvcameraName = (TextView) convertView.findViewById(R.id.txtPropertyName);
					tvcameraName.setText(mAlarmDevices.alarmDeviceListList.get(position).DevicePosition);
					break;
				}
			} catch (Exception e) {
				UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);
			}
			return convertView;
		}
	}

	/**
	 * Maps English event names and two-letter codes to localised string resources by testing them
	 * in order; the first matching branch wins. For example, "Check Sensor" is answered by its
	 * first branch with CheckSensor, and any later branch with the same text is never reached.
	 * Text that matches no branch is returned unchanged. A null argument throws
	 * NullPointerException, which getView's catch turns into a toast.
	 */
	public CharSequence getLocalisedString(String mAlarmType) {
		if (mAlarmType.equals("Alarm")) {
			mAlarmType = getResources().getString(R.string.Alarm);
		}else if (mAlarmType.equals("Alarm ON Home")) {
			mAlarmType = getResources().getString(R.string.AlarmONHome);
		}else if (mAlarmType.equals("Alarm on Home")) {
			mAlarmType = getResources().getString(R.string.AlarmONHome);
		} else if (mAlarmType.equals("Bypass")) {
			mAlarmType = getResources().getString(R.string.ZoneBypass);
		} else if (mAlarmType.equals("Unlocked")) {
			mAlarmType = getResources().getString(R.string.Unlocked);
		} else if (mAlarmType.equals("Locked")) {
			mAlarmType = getResources().getString(R.string.Locked);
		}else if (mAlarmType.equals("Burglary Restoral")) {
			mAlarmType = getResources().getString(R.string.BurglaryRestoral);
		}else if (mAlarmType.equals("Burglary Unbypass")) {
			mAlarmType = getResources().getString(R.string.BurglaryUnbypass);
		}else if (mAlarmType.equals("Burglary Verified")) {
			mAlarmType = getResources().getString(R.string.BurglaryVerified);
		}else if (mAlarmType.equals("Check Sensor")) {
			mAlarmType = getResources().getString(R.string.CheckSensor);
		}else if (mAlarmType.equals("Camera Disabled")) {
			mAlarmType = getResources().getString(R.string.MotionDetectionOff);
		}else if (mAlarmType.equals("CO2 Alarm")) {
			mAlarmType = getResources().getString(R.string.CO2Alarm);
		}else if (mAlarmType.equals("CO2 Restore")) {
			mAlarmType = getResources().getString(R.string.CO2Restore);
		}else if (mAlarmType.equals("Alert - Alarm Off")) {
			mAlarmType = getResources().getString(R.string.AlertAlarmOff);
		}else if (mAlarmType.equals("Alert - Alarm On")) {
			mAlarmType = getResources().getString(R.string.AlertAlarmArmed);
		}else if (mAlarmType.equals("Fire Alarm Restore")) {
			mAlarmType = getResources().getString(R.string.FireAlarmRestore);
		}else if (mAlarmType.equals("Holdup Alarm")) {
			mAlarmType = getResources().getString(R.string.HoldupAlarm);
		}else if (mAlarmType.equals("Inactivity Alarm")) {
			mAlarmType = getResources().getString(R.string.InactivityAlarm);
		}else if (mAlarmType.equals("Motion Detected")) {
			mAlarmType = getResources().getString(R.string.MotionCapture);
		}else if (mAlarmType.equals("Local Program")) {
			mAlarmType = getResources().getString(R.string.LocalProgram);
		}else if (mAlarmType.equals("Phone Line Restoral")) {
			mAlarmType = getResources().getString(R.string.PhoneLineRestoral);
		}else if (mAlarmType.equals("Local Program Success")) {
			mAlarmType = getResources().getString(R.string.LocalProgramSuccess);
		}else if (mAlarmType.equals("Phone Line Trouble")) {
			mAlarmType = getResources().getString(R.string.PhoneLineTrouble);
		}else if (mAlarmType.equals("Local Programming Ended")) {
			mAlarmType = getResources().getString(R.string.LocalProgrammingEnded);
		}else if (mAlarmType.equals("Monitoring Disabled")) {
			mAlarmType = getResources().getString(R.string.MonitoringDisabled);
		}else if (mAlarmType.equals("Motion Detected")) {
			mAlarmType = getResources().getString(R.string.MotionDetected);
		}else if (mAlarmType.equals("No Motion Detected")) {
			mAlarmType = getResources().getString(R.string.MotionNotDetected);
		}else if (mAlarmType.equals("Alarm Not On")) {
			mAlarmType = getResources().getString(R.string.AlarmNotArmed);
		}else if (mAlarmType.equals("Alarm Not Off")) {
			mAlarmType = getResources().getString(R.string.AlarmNotDisarmed);
		}else if (mAlarmType.equals("Help Alarm")) {
			mAlarmType = getResources().getString(R.string.HlpAlarm);
		}else if (mAlarmType.equals("Automatic Test")) {
			mAlarmType = getResources().getString(R.string.AutomaticTest);
		}else if (mAlarmType.equals("Manual Test")) {
			mAlarmType = getResources().getString(R.string.ManualTest);
		}else if (mAlarmType.equals("System Failure")) {
			mAlarmType = getResources().getString(R.string.SystemFailure);
		}else if (mAlarmType.equals("Device Not Opened")) {
			mAlarmType = getResources().getString(R.string.DeviceNotOpened);
		}else if (mAlarmType.equals("Thermostat On")) {
			mAlarmType = getResources().getString(R.string.ThermostatOn);
		}else if (mAlarmType.equals("Tamper Restoral")) {
			mAlarmType = getResources().getString(R.string.TamperRestoral);
		}else if (mAlarmType.equals("Tamper")) {
			mAlarmType = getResources().getString(R.string.Tamper);
		}else if (mAlarmType.equals("Technical Alarm")) {
			mAlarmType = getResources().getString(R.string.TechnicalAlarm);
		}else if (mAlarmType.equals("Technical Restoral")) {
			mAlarmType = getResources().getString(R.string.TechnicalRestoral);
		}else if (mAlarmType.equals("Communications Problem")) {
			mAlarmType = getResources().getString(R.string.CommunicationsFail);
		}else if (mAlarmType.equals("Communications Restoral")) {
			mAlarmType = getResources().getString(R.string.CommunicationsRestoral);
		}else if (mAlarmType.equals("Battery Check")) {
			mAlarmType = getResources().getString(R.string.BatteryCheck);
		}else if (mAlarmType.equals("Alarm OFF")) {
			mAlarmType = getResources().getString(R.string.AlarmOFF);
		}else if (mAlarmType.equals("Alarm ON")) {
			mAlarmType = getResources().getString(R.string.AlarmON);
		} else if(mAlarmType.equals("No Location")){
			mAlarmType = getResources().getString(R.string.NoLocation);
		} else if (mAlarmType.equals("Door Contact")) {
			mAlarmType = getResources().getString(R.string.DoorContact);
		}else if(mAlarmType.equals("Contact Response")){
			mAlarmType = getResources().getString(R.string.ContactResponse);
		}else if (mAlarmType.equals("Auto Test")) {
			mAlarmType = getResources().getString(R.string.AutoTest);
		}else if (mAlarmType.equals("Broadband Restored")) {
			mAlarmType = getResources().getString(R.string.BroadbandRestored);
		}else if (mAlarmType.equals("Power Restored")) {
			mAlarmType = getResources().getString(R.string.PowerRestored);
		}else if (mAlarmType.equals("Power Failure")) {
			mAlarmType = getResources().getString(R.string.PowerFailure);
		}else if (mAlarmType.equals("Burglar Cancel")) {
			mAlarmType = getResources().getString(R.string.BurglarCancel);
		}else if (mAlarmType.equals("Signal Blocked")) {
			mAlarmType = getResources().getString(R.string.SignalBlockd);
		} else if (mAlarmType.equals("Check Sensor")) {
			mAlarmType = getResources().getString(R.string.AlarmOn);
		}else if (mAlarmType.equals("Alarm ON")) {
			mAlarmType = getResources().getString(R.string.PowerFailure);
		}else if (mAlarmType.equals("Fire Alarm")) {
			mAlarmType = getResources().getString(R.string.FireAlarm);
		}else if(mAlarmType.equals("Broadband Failure")){
			mAlarmType = getResources().getString(R.string.BroadBndFailr);
		}else if (mAlarmType.equals("Interference")) {
			mAlarmType = getResources().getString(R.string.Interference);
		} else if(mAlarmType.equals("Contact Test")){
			mAlarmType = getResources().getString(R.string.ContactTest);
		}else if (mAlarmType.equals("Medical Alarm")) {
			mAlarmType = getResources().getString(R.string.MedicalAlarm);
		}else if (mAlarmType.equals("Interference Stopped")) {
			mAlarmType = getResources().getString(R.string.IntrfrnceStped);
		}else if (mAlarmType.equals("Alarm OFF")) {
			mAlarmType = getResources().getString(R.string.AlarmOffH);
		}else if (mAlarmType.equals("Emergency Alarm")) {
			mAlarmType = getResources().getString(R.string.EmrgncyAlarm);
		} else if (mAlarmType.equals("Panel Test")) {
			mAlarmType = getResources().getString(R.string.PanelTest);
		}else if (mAlarmType.equals("Signal Restored")) {
			mAlarmType = getResources().getString(R.string.SignalRstrd);
		}else if (mAlarmType.equals("Sensor Check Restoral")) {
			mAlarmType = getResources().getString(R.string.SensrChkRstoral);
		}else if (mAlarmType.equals("Sensor Check Failure")) {
			mAlarmType = getResources().getString(R.string.SensrChkFlre);
		}else if (mAlarmType.equals("Panel Case Open")) {
			mAlarmType = getResources().getString(R.string.PanelCaseOpen);
		}else if (mAlarmType.equals("Water Alarm")) {
			mAlarmType = getResources().getString(R.string.WaterAlarm);
		}else if (mAlarmType.equals("Water Restoral")) {
			mAlarmType = getResources().getString(R.string.WaterRestoral);
		}else if (mAlarmType.equals("Sensor Battery OK")) {
			mAlarmType = getResources().getString(R.string.SensorBateryOK);
		}else if (mAlarmType.equals("Sensor Battery Check")) {
			mAlarmType = getResources().getString(R.string.SensorBateryChk);
		}else if (mAlarmType.equals("Panel Battery OK")) {
			mAlarmType = getResources().getString(R.string.PanelBatryOK);
		}else if (mAlarmType.equals("Panel Battery Check")) {
			mAlarmType = getResources().getString(R.string.PanelBatryChk);
		}else if (mAlarmType.equals("Closed")) {
			mAlarmType = getResources().getString(R.string.Closed);
		}
		else if (mAlarmType.equals("Manual record")) {
			mAlarmType = getResources().getString(R.string.Manualrecord);
		}else if (mAlarmType.equals("Open")) {
			mAlarmType = getResources().getString(R.string.Open);
		}else if (mAlarmType.equals("Burgular")) {
			mAlarmType = getResources().getString(R.string.Burgular);
		}else if (mAlarmType.equals("Burglar Alarm")) {
			mAlarmType = getResources().getString(R.string.Burgular);
		}else if (mAlarmType.equals("Burglar")) {
			mAlarmType = getResources().getString(R.string.Burgular);
		}else if (mAlarmType.equals("Burgular Alarm")) {
			mAlarmType = getResources().getString(R.string.Burgular);
		}else if (mAlarmType.equals("*A")) {
			mAlarmType = getResources().getString(R.string.Alarm);
		} else if (mAlarmType.equals("AH")) {
			mAlarmType = getResources().getString(R.string.AlarmONHome);
		} else if (mAlarmType.equals("AR")) {
			mAlarmType = getResources().getString(R.string.PowerRestored);
		}else if (mAlarmType.equals("AT")) {
			mAlarmType = getResources().getString(R.string.PowerFailure);
		}else if (mAlarmType.equals("BA")) {
			mAlarmType = getResources().getString(R.string.Burgular);
		}else if (mAlarmType.equals("BB")) {
			mAlarmType = getResources().getString(R.string.ZoneBypass);
		}else if (mAlarmType.equals("BC")) {
			mAlarmType = getResources().getString(R.string.BurglarCancel);
		}else if (mAlarmType.equals("BD")) {
			mAlarmType = getResources().getString(R.string.Unlocked);
		}else if (mAlarmType.equals("BE")) {
			mAlarmType = getResources().getString(R.string.Locked);
		}else if (mAlarmType.equals("BR")) {
			mAlarmType = getResources().getString(R.string.BurglaryRestoral);
		}else if (mAlarmType.equals("BT")) {
			mAlarmType = getResources().getString(R.string.SignalBlockd);
		}else if (mAlarmType.equals("BU")) {
			mAlarmType = getResources().getString(R.string.BurglaryUnbypass);
		}else if (mAlarmType.equals("BV")) {
			mAlarmType = getResources().getString(R.string.BurglaryVerified);
		}else if (mAlarmType.equals("BZ")) {
			mAlarmType = getResources().getString(R.string.CheckSensor);
		}else if (mAlarmType.equals("CB")) {
			mAlarmType = getResources().getString(R.string.AlarmON);
		}else if (mAlarmType.equals("CD")) {
			mAlarmType = getResources().getString(R.string.MotionDetectionOff);
		}else if (mAlarmType.equals("CL")) {
			mAlarmType = getResources().getString(R.string.AlarmON);
		}else if (mAlarmType.equals("CO")) {
			mAlarmType = getResources().getString(R.string.CO2Alarm);
		}else if (mAlarmType.equals("CU")) {
			mAlarmType = getResources().getString(R.string.CO2Restore);
		}else if (mAlarmType.equals("DE")) {
			mAlarmType = getResources().getString(R.string.AlertAlarmOff);
		}else if (mAlarmType.equals("DG")) {
			mAlarmType = getResources().getString(R.string.AlertAlarmArmed);
		}else if (mAlarmType.equals("DN")) {
			mAlarmType = getResources().getString(R.string.Closed);
		}else if (mAlarmType.equals("DO")) {
			mAlarmType = getResources().getString(R.string.Open);
		}else if (mAlarmType.equals("EN")) {
			mAlarmType = getResources().getString(R.string.ContactResponse);
		}else if (mAlarmType.equals("FA")) {
			mAlarmType = getResources().getString(R.string.FireAlarm);
		}else if (mAlarmType.equals("FH")) {
			mAlarmType = getResources().getString(R.string.FireAlarmRestore);
		}else if (mAlarmType.equals("HA")) {
			mAlarmType = getResources().getString(R.string.HoldupAlarm);
		}else if (mAlarmType.equals("IF")) {
			mAlarmType = getResources().getString(R.string.Interference);
		}else if (mAlarmType.equals("IN")) {
			mAlarmType = getResources().getString(R.string.InactivityAlarm);
		}else if (mAlarmType.equals("IS")) {
			mAlarmType = getResources().getString(R.string.MotionCapture);
		}else if (mAlarmType.equals("IT")) {
			mAlarmType = getResources().getString(R.string.ContactTest);
		}else if (mAlarmType.equals("LB")) {
			mAlarmType = getResources().getString(R.string.LocalProgram);
		}else if (mAlarmType.equals("LR")) {
			mAlarmType = getResources().getString(R.string.PhoneLineRestoral);
		}else if (mAlarmType.equals("LS")) {
			mAlarmType = getResources().getString(R.string.LocalProgramSuccess);
		}else if (mAlarmType.equals("LT")) {
			mAlarmType = getResources().getString(R.string.PhoneLineTrouble);
		}else if (mAlarmType.equals("LX")) {
			mAlarmType = getResources().getString(R.string.LocalProgrammingEnded);
		}else if (mAlarmType.equals("MA")) {
			mAlarmType = getResources().getString(R.string.MedicalAlarm);
		}else if (mAlarmType.equals("MD")) {
			mAlarmType = getResources().getString(R.string.MonitoringDisabled);
		}else if (mAlarmType.equals("ME")) {
			mAlarmType = getResources().getString(R.string.MotionDetected);
		}else if (mAlarmType.equals("MN")) {
			mAlarmType = getResources().getString(R.string.MotionNotDetected);
		}else if (mAlarmType.equals("ND")) {
			mAlarmType = getResources().getString(R.string.AlarmNotArmed);
		}else if (mAlarmType.equals("NG")) {
			mAlarmType = getResources().getString(R.string.AlarmNotDisarmed);
		}else if (mAlarmType.equals("NI")) {
			mAlarmType = getResources().getString(R.string.IntrfrnceStped);
		}else if (mAlarmType.equals("OP")) {
			mAlarmType = getResources().getString(R.string.AlarmOFF);
		}else if (mAlarmType.equals("PA")) {
			mAlarmType = getResources().getString(R.string.EmrgncyAlarm);
		}else if (mAlarmType.equals("QA")) {
			mAlarmType = getResources().getString(R.string.HlpAlarm);
		}else if (mAlarmType.equals("RP")) {
			mAlarmType = getResources().getString(R.string.AutomaticTest);
		}else if (mAlarmType.equals("RX")) {
			mAlarmType = getResources().getString(R.string.ManualTest);
		}else if (mAlarmType.equals("SD")) {
			mAlarmType = getResources().getString(R.string.MotionDetected);
		}else if (mAlarmType.equals("SF")) {
			mAlarmType = getResources().getString(R.string.SystemFailure);
		}else if (mAlarmType.equals("SK")) {
			mAlarmType = getResources().getString(R.string.SensrChkRstoral);
		}else if (mAlarmType.equals("SN")) {
			mAlarmType = getResources().getString(R.string.DeviceNotOpened);
		}else if (mAlarmType.equals("SP")) {
			mAlarmType = getResources().getString(R.string.SensrChkFlre);
		}else if (mAlarmType.equals("TA")) {
			mAlarmType = getResources().getString(R.string.PanelCaseOpen);
		}else if (mAlarmType.equals("TN")) {
			mAlarmType = getResources().getString(R.string.ThermostatOn);
		}else if (mAlarmType.equals("TR")) {
			mAlarmType = getResources().getString(R.string.PanelCaseClosed);
		}else if (mAlarmType.equals("TS")) {
			mAlarmType = getResources().getString(R.string.AutoTest);
		}else if (mAlarmType.equals("TY")) {
			mAlarmType = getResources().getString(R.string.TamperRestoral);
		}else if (mAlarmType.equals("TZ")) {
			mAlarmType = getResources().getString(R.string.Tamper);
		}else if (mAlarmType.equals("UA")) {
			mAlarmType = getResources().getString(R.string.TechnicalAlarm);
		}else if (mAlarmType.equals("UR")) {
			mAlarmType = getResources().getString(R.string.TechnicalRestoral);
		}else if (mAlarmType.equals("WA")) {
			mAlarmType = getResources().getString(R.string.WaterAlarm);
		}else if (mAlarmType.equals("WR")) {
			mAlarmType = getResources().getString(R.string.WaterRestoral);
		}else if (mAlarmType.equals("XR")) {
			mAlarmType = getResources().getString(R.string.SensorBateryOK);
		}else if (mAlarmType.equals("XT")) {
			mAlarmType = getResources().getString(R.string.SensorBateryChk);
		}else if (mAlarmType.equals("YC")) {
			mAlarmType = getResources().getString(R.string.CommunicationsFail);
		}else if (mAlarmType.equals("YK")) {
			mAlarmType = getResources().getString(R.string.CommunicationsRestoral);
		}else if (mAlarmType.equals("YL")) {
			mAlarmType = getResources().getString(R.string.BatteryCheck);
		}else if (mAlarmType.equals("YR")) {
			mAlarmType = getResources().getString(R.string.PanelBatryOK);
		}else if (mAlarmType.equals("YT")) {
			mAlarmType = getResources().getString(R.string.PanelBatryChk);
		}
		// The result is either a resolved resource string or the original text.
		return mAlarmType;
	}
	
	/**
	 * A pull-to-refresh fetch that runs on an AsyncTask instead of a plain thread, so that its
	 * completion step runs on the main thread and can update the list.
	 */
	@SuppressWarnings("rawtypes")
	private class GetDataTask extends AsyncTask<Void,Void, List> {
		@Override
		protected List doInBackground(Void... params) {
			// The returned list is not used to build the screen. onPostExecute rebuilds from the
			// fields, so both branches simply return the current mDisplayList.
			if(isNetworkAvailable()){
				try {
					FactoryClass.WhichSubscriptionID = 0;
					// Clears a failure left by an earlier thread fetch. A failure here does not
					// set the flag, so the rebuild still runs with the previous history.
					mErrorFlag = 0;
					HistoryList mtempHistoryList = mFactory.getHistoryList(true, "");
					if (mtempHistoryList != null) {
						mHistoryList = mtempHistoryList;
					}
				} catch (Exception e) {
					UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);
				}
				return mDisplayList;
			}else{
				return mDisplayList;
			}
		}
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(List result) {
			// The rebuild comes before onRefreshComplete, so the refresh indicator is dismissed
			// only once the new rows are attached.
			loadDisplayList();
			loadListView();
			PullToRefreshList listView = (PullToRefreshList) getListView();
			listView.onRefreshComplete();
			enableButtons();
			super.onPostExecute(result);
		}

	}
}
