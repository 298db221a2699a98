/*
 * Shows a list of recent alarm and media events downloaded from the server, plus a second mode
 * that lists alarm devices whose recorded media can be opened. onCreate calls resumeActivity,
 * which inflates the layout, binds the buttons and starts a worker thread that fetches a
 * HistoryList through FactoryClass and posts message 0 to the main-thread Handler. The handler
 * runs loadDisplayList, which filters the history by the static FactoryClass filter flags and
 * sorts it newest first, then installs a fresh HistoryAdaptor. Static flags on FactoryClass carry
 * state between this screen, its own lifecycle callbacks and the screens it starts;
 * mHistoryBackFlag chooses between history mode (0) and device mode (1) everywhere.
 * Pull-to-refresh, the refresh menu item and the filter buttons all feed back into the same
 * rebuild path.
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

/**************************************************************************

Retrieves the History of latest alarms and media from the server 

**************************************************************************/
public class SeniorHistoryScrn extends ListActivity {
	// UI elements
	Button mbtnVideo, mbtnCare, mbtnInfo;
	/**
	 * mrvSpinnerLayout is the loading overlay; resumeActivity shows it before a download, and the
	 * handler hides it on success (message 0) or on either error message.
	 */
	RelativeLayout mrlvButtons, mrvSpinnerLayout;
	/**
	 * mtvCameraChangeHdr and mtvSelectMedia are bound only when the device-mode layout is
	 * inflated, and the other text views only in history mode.
	 */
	TextView mtvCameraChangeHdr,mhistoryHeader,mtvSelectMedia,mEventHistory,mtvShow;

	// POJOs. Classes of other information
	FactoryClass mFactory;
	/**
	 * Last history downloaded. Worker code writes it only when a download returns non-null, so a
	 * null result or an exception keeps the previous list on screen.
	 */
	HistoryList mHistoryList;
	/**
	 * Rows for device mode (FactoryClass.mHistoryBackFlag 1); both getCount/getView and
	 * loadCorrespondingMedia index into its alarmDeviceListList.
	 */
	AlarmDevices mAlarmDevices;

	// Adaptors.
	HistoryAdaptor mHistoryAdaptor;
	/**
	 * Created in onCreate on the main thread, so messages posted by worker threads are handled
	 * there. Codes: 0 rebuilds the list, 1 reruns resumeActivity, 98 and 99 hide the spinner and
	 * show an error toast.
	 */
	Handler mMessage;

	// Other application level Attributes
	Context mContext;
	String mEventSeq;
	
	// Error flag and resume flag
	int mErrorFlag = 0, mResumeFlag;

	/**
	 * Filtered and sorted view of mHistoryList that the adapter draws in history mode. It stays
	 * null until the first loadDisplayList, and list positions are one higher than its indexes
	 * because of the refresh header.
	 */
	public List<HistoryElement> mDisplayList;

	// Constants
	private final static int HISTORY_MODE = 1;

	// Check network availability
	private boolean isNetworkAvailable() {
		// Any non-null active network entry counts as available; its connected state is not
		// consulted.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	/**
	 * Window features are requested before super.onCreate and before any setContentView, which
	 * requestWindowFeature requires.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Below Honeycomb there is no action bar API, so the title bar is removed; later versions
		// get a styled action bar with no title or up arrow.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {

			requestWindowFeature(Window.FEATURE_NO_TITLE);

		}
       else
       {
    	   requestWindowFeature(Window.FEATURE_ACTION_BAR);
    		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar));

    		
           getActionBar().setDisplayHomeAsUpEnabled(false);
           getActionBar().setDisplayShowTitleEnabled(false);
       }

		super.onCreate(savedInstanceState);
		// Sets the process-wide default handler, so it also covers the download thread started
		// below.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

		    try
		    {
		    	// Forces history mode so resumeActivity inflates the history layout and starts a
		    	// download rather than showing the device list.
		    	FactoryClass.mHistoryBackFlag=0;
		
		
		   mMessage = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				// Message 0 is posted after every download attempt and also by the filter buttons
				// and onResume, which only want the current mHistoryList refiltered.
				if (msg.what == 0) {
					// mErrorFlag becomes 10 when a download throws. Until the next download
					// starts and sets the flag back to 0, message 0 leaves the list as it is.
					if (mErrorFlag == 0) {
						try {
							loadDisplayList();
							loadListView();
							// Buttons were disabled in initActivity; they become usable only once
							// a list has been built.
							enableButtons();
							mrvSpinnerLayout.setVisibility(View.GONE);
						} catch (Exception e) {
							// Any failure while filtering or building the adapter is reported
							// through message 99 rather than thrown on the main thread.
							mMessage.sendEmptyMessage(99);
						}

					} 
				} else if (msg.what == 1) {
					// Message 1 rebuilds the whole screen through resumeActivity and then
					// re-enables the buttons.
					resumeActivity();
					enableButtons();
				} else if (msg.what == 98) {
					mrvSpinnerLayout.setVisibility(View.GONE);
					// Message 98 uses the "request can't be processed" text; message 99 below uses
					// the connectivity failure text.
					UIControls.showToast(
							getResources().getString(
									R.string.ReqstCantProcss),
							mContext);
				} else if (msg.what == 99) {
					mrvSpinnerLayout.setVisibility(View.GONE);
					UIControls.showToast(
							getResources().getString(
									R.string.ConnectivityFailed),
							mContext);
				}
				return false;
			}
		});
			    // Must run after mMessage exists, because the download thread it starts posts to
			    // mMessage.
			    resumeActivity();

			    ((PullToRefreshList) getListView())
				.setOnRefreshListener(new PullToRefreshList.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A refresh is only started when a network exists; GetDataTask checks
						// again on its own thread.
						if (isNetworkAvailable()==true)
						{
							new GetDataTask().execute();
						}
					}
				});
		
		    }
		
		    catch(Exception e)
		    {
		    	// Setup failures are shown as a connectivity toast instead of crashing onCreate.
		    	mrvSpinnerLayout.setVisibility(View.GONE);
		    	UIControls.showToast(
						getResources().getString(
								R.string.ConnectivityFailed),
						mContext);
		    	
		    }

	}

	/**
	 * onResume also runs right after onCreate; mResumeFlag, which is 0 until this method sets it
	 * to 10, lets that first call skip a second rebuild of the list onCreate is already loading.
	 * On later resumes a chain of FactoryClass flags decides what to restore: at most one branch
	 * runs.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mFactory = FactoryClass.getInstance();
		// Without the shared FactoryClass instance nothing on this screen can load, so the
		// activity closes.
		if (mFactory == null) {
			finish();
		} else {
			
			// With mMediaFlag 1 and a list already built, only the flag is cleared and the
			// existing rows stay.
			if(FactoryClass.mMediaFlag == 1 && mDisplayList!=null)
			{
				FactoryClass.mMediaFlag=0;
			}
			else if (FactoryClass.mHelpFlag == 1) {
				// mHelpFlag was set by the info button before starting HHistorySrn; this undoes
				// that click's setEnabled(false) on return.
				mbtnInfo.setEnabled(true);
				FactoryClass.mHelpFlag = 0;
			} 
			
			else if (FactoryClass.mSpinnerFlag == 10) {
				FactoryClass.mSpinnerFlag = 0;
			} else {
				// mResumeFlag is 10 for every resume after the first, so only those rebuild here.
				if (mResumeFlag == 10) {
					
					FactoryClass.mHistoryBackFlag=0;
					// mHppButtonFlag 0 restores the default filter (care on, security and video
					// off); 1, set by the back key in device mode, keeps the user's filters and is
					// consumed here.
					if (FactoryClass.mHppButtonFlag == 0) {
						FactoryClass.mHCareFlag = 1;
						FactoryClass.mHSecurityFlag = 0;
						FactoryClass.mHVideoFlag = 0;

					} else {
						FactoryClass.mHppButtonFlag = 0;

					}
					loadButtonStates();

					// Rebuilds from the already downloaded mHistoryList with the new filter; no
					// download is started.
					mMessage.sendEmptyMessage(0);
				} else {
					// First onResume after onCreate: mark it and leave the list to the download
					// onCreate started.
					mResumeFlag = 10;
				}
			}


		}
	}

	
	// Add or remove list items based on user selection-
	protected void loadDisplayList() {
		try {

			// A new list on each call, so loadListView must follow to attach an adapter that reads
			// it.
			mDisplayList = new ArrayList<HistoryElement>();
			// The refresh view stays disabled while rows are rebuilt and is enabled again below
			// only if at least one row results.
			PullToRefreshList.disableRefreshView();
			if(mHistoryList!=null)
			{
				// First pass, in history order. Security on adds every ServiceID "1" entry. Care
				// on adds every "9" entry and, only when security is off, "1" entries whose
				// AlamType is "OP" or "CL"; the two "1" cases exclude each other, so no entry is
				// added twice.
				if (mHistoryList.history.size() > 0) {
					for (int i = 0; i < mHistoryList.history.size(); i++) {
						if(FactoryClass.mHSecurityFlag==1)
						{
							if(mHistoryList.history.get(i).ServiceID.equals("1"))
							{
								mDisplayList.add(mHistoryList.history.get(i));
							}
						}
						// Example with care on and security off: entries (9, BA), (1, OP), (1, BA)
						// give rows for the first two only.
						if(FactoryClass.mHCareFlag==1)
						{
							if(mHistoryList.history.get(i).ServiceID.equals("9"))
							{
								mDisplayList.add(mHistoryList.history.get(i));
							}
							else if(mHistoryList.history.get(i).ServiceID.equals("1"))
							{
								if(FactoryClass.mHSecurityFlag==0)
								{
									if(mHistoryList.history.get(i).AlamType.equals("OP") || mHistoryList.history.get(i).AlamType.equals("CL"))
									{
										mDisplayList.add(mHistoryList.history.get(i));
									}
									
								}
							}
						}
					}
					// Second pass adds ServiceID "3" entries when video is on; with care and video
					// on, the example above plus an entry (3, ME) gives three rows before sorting.
					for (int i = 0; i < mHistoryList.history.size(); i++) {
						if(FactoryClass.mHVideoFlag==1)
						{
							if(mHistoryList.history.get(i).ServiceID.equals("3"))
							{
								mDisplayList.add(mHistoryList.history.get(i));
							}
						}
					}

					// Collections.sort is stable, so entries with equal timestamps keep the order
					// in which the passes added them.
					if (mDisplayList.size() > 0) {
						// Newest events first
						Collections.sort(mDisplayList,
								new Comparator<HistoryElement>() {

									@Override
									public int compare(HistoryElement object1,
											HistoryElement object2) {
										// object2 compared with object1 puts the larger timestamp
										// first. With object1 at 2000 and object2 at 1000 the
										// result is negative, so object1 is listed first.
										return Long.compare(FactoryClass
												.extractTimeStamp(object2.EventDateTime), FactoryClass
												.extractTimeStamp(object1.EventDateTime));
									}

								});
					}
				}

				if(mDisplayList!=null)
				{
					// With mHistoryList null the whole block is skipped and the refresh view stays
					// disabled with an empty list.
					if(mDisplayList.size()>0)
					{
						PullToRefreshList.enableRefreshView();
					}
					else
					{
						PullToRefreshList.disableRefreshView();
					}
				}
				else {
					PullToRefreshList.disableRefreshView();
				}
			}

		} catch (Exception e) {
			// An entry with a null ServiceID or AlamType makes equals throw here; the list then
			// keeps whatever rows were added and the error toast is shown.
			mMessage.sendEmptyMessage(99);
		}
	}

	// Get History List.
	private void resumeActivity() {
		// Both shared FactoryClass fields are reset to 0 every time this screen is (re)built.
		FactoryClass.ManualMainActivityAccess=0;
		FactoryClass.WhichSubscriptionID = 0;
		// mContext is first set here; toasts and the adapter use it, so calls before this point
		// have no context.
		mContext = this;
		// History mode: the layout must be inflated before the findViewById calls, and
		// initActivity must bind the buttons before loadHistoryList, because the download's
		// message 0 ends in enableButtons.
		if (FactoryClass.mHistoryBackFlag == 0) {
			if (FactoryClass.mHppButtonFlag == 0) {
				FactoryClass.mHCareFlag = 1;
				FactoryClass.mHSecurityFlag = 0;
				FactoryClass.mHVideoFlag = 0;

			} else {
				FactoryClass.mHppButtonFlag = 0;

			}
			setContentView(R.layout.seniorhistoryscreen);
			mrvSpinnerLayout = (RelativeLayout) findViewById(R.id.LayoutSpinner);
			// Spinner shows until the handler receives message 0 or an error message.
			mrvSpinnerLayout.setVisibility(View.VISIBLE);
			initActivity();
			loadHistoryList();
		}

		// Device mode shows the device list with no download; because the history branch above
		// leaves mHistoryBackFlag unchanged, at most one of the two branches runs.
		if (FactoryClass.mHistoryBackFlag == 1) {
			setContentView(R.layout.pircameraselect);
			mtvCameraChangeHdr = (TextView) findViewById(R.id.cameraChangeHdr);
			mtvSelectMedia = (TextView) findViewById(R.id.tvSelectMedia);
			loadListView();
		}

	}

	// Download list items
	private void loadHistoryList() {
		// Reads the factory again so a download started from the refresh menu uses the current
		// instance.
		mFactory = FactoryClass.getInstance();
		// Cleared before the thread starts so an earlier failure cannot suppress this download's
		// message 0.
		mErrorFlag = 0;
		Thread ti = new Thread() {
			@Override
			public void run() {

				// On failure mErrorFlag is set before message 0 is posted, so the handler ignores
				// that 0 and message 99 hides the spinner instead; on success 0 rebuilds the list.
				try {
					HistoryList mtempHistoryList = mFactory.getHistoryList(
							true, "");
					if (mtempHistoryList != null) {
						mHistoryList = mtempHistoryList;
					}
				} catch (Exception e) {
					mErrorFlag = 10;
					mMessage.sendEmptyMessage(99);
				}
				mMessage.sendEmptyMessage(0);
			}
		};
		// Runs off the main thread; all UI work goes through mMessage.
		ti.start();

	}

	// Initialize the activity
	private void initActivity() {
		mbtnVideo = (Button) findViewById(R.id.btnVideo);
		mbtnCare = (Button) findViewById(R.id.btnCare);
		mbtnInfo = (Button) findViewById(R.id.btnInfo);
		mhistoryHeader = (TextView) findViewById(R.id.historyHeader);
		mrlvButtons = (RelativeLayout) findViewById(R.id.rlvButtons);
		mEventHistory = (TextView)findViewById(R.id.tvEventHistory);
		mtvShow = (TextView)findViewById(R.id.tvshow);
		// Filter and info buttons stay off until the first list is built.
		disableButtons();

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Worked example, 720 pixels wide: 720-60 = 660, 660/8 = 82 by integer division, bar width
		// = 660-82+25 = 603, each button = (660-82)/2-1 = 288. At exactly 480 the layout's own
		// widths are kept.
		int Width = metrics.widthPixels;

		// Resize the button bar for screens other than 480 pixels wide
		if (Width != 480) {
			ViewGroup.LayoutParams params = mrlvButtons.getLayoutParams();
			params.width = Width - 60 - (Width - 60) / 8 + 25;
			mrlvButtons.setLayoutParams(params);
			params = mbtnVideo.getLayoutParams();
			params.width = (Width - 60 - (Width - 60) / 8) / 2 - 1;
			mbtnVideo.setLayoutParams(params);
			params = mbtnCare.getLayoutParams();
			params.width = (Width - 60 - (Width - 60) / 8) / 2 - 1;
			mbtnCare.setLayoutParams(params);
		}

		// Disables itself and sets mHelpFlag before opening HHistorySrn; onResume re-enables it on
		// return.
		mbtnInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FactoryClass.mHelpFlag = 1;
				mbtnInfo.setEnabled(false);
				Intent intent = new Intent(mContext, HHistorySrn.class);
				startActivity(intent);

			}
		});
		// Colours the buttons from the filter flags already set by resumeActivity.
		loadButtonStates();

		// Toggles mHCareFlag between 0 and 1 and rebuilds from the downloaded data; with both care
		// and video off the list becomes empty.
		mbtnCare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (FactoryClass.mHCareFlag == 1) {
						FactoryClass.mHCareFlag = 0;
					} else {
						FactoryClass.mHCareFlag = 1;
					}

					loadButtonStates();
					mMessage.sendEmptyMessage(0);
				} catch (Exception e) {
					mMessage.sendEmptyMessage(99);
				}
			}

		});

		// Toggles mHVideoFlag the same way, adding or removing ServiceID "3" rows without a
		// download.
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

	// Load button state.
	private void loadButtonStates() {
		try {
			// Both buttons are reset to the black background first, then each active filter turns
			// its button green; text colour is set only for active buttons.
			mbtnVideo.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_blackn));
			mbtnCare.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_blackn));

			if (FactoryClass.mHCareFlag == 1) {
				mbtnCare.setTextColor(getResources().getColor(
						R.drawable.white));
				mbtnCare.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_greenn));
			}
			if (FactoryClass.mHVideoFlag == 1) {
				mbtnVideo.setTextColor(getResources().getColor(
						R.drawable.white));
				mbtnVideo.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_greenn));
			}
		} catch (Exception e) {
			mMessage.sendEmptyMessage(99);
		}
	}

	/**
	 * List positions come from the ListView, which includes the pull-to-refresh header at position
	 * 0.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		try {
			// History mode: position 3 maps to mDisplayList index 2. Only rows with HasPictures
			// "true" react, opening MediaPlayerView if viewing cameras is permitted and showing
			// CannotPlayVideo otherwise.
			if (FactoryClass.mHistoryBackFlag==0) {
				
				// Position 0 is the pull-to-refresh header
				if(position > 0)
				{
					if (mDisplayList.get(position-1).HasPictures
							.equals("true")) {
						if(FactoryClass.mIsPermittedToViewCameras==true)
						{
							try {
								Intent intent = new Intent(mContext,
										MediaPlayerView.class);
		
								// The extras carry the list index, HISTORY_MODE and the entry's
								// DeviceSeq and ImageNo.
								intent.putExtra("position", position-1);
								intent.putExtra("Mode", HISTORY_MODE);
								intent.putExtra("DeviceSeq",
										mDisplayList.get(position-1).DeviceSeq);
								intent.putExtra("ImageNo",
										mDisplayList.get(position-1).ImageNo);
								startActivity(intent);
							} catch (Exception e) {
								Log.d("ListClick", e.getMessage());
							}
						}
						else
						{
							UIControls.showToast(getResources().getString(
									R.string.CannotPlayVideo),
									mContext);
						}
					}
				}
				
			} else if (FactoryClass.mHistoryBackFlag == 1) {
				// Device mode passes the raw position to loadCorrespondingMedia, which indexes
				// alarmDeviceListList without subtracting a header.
				loadCorrespondingMedia(position);
			}
		} catch (Exception e) {
			UIControls.showToast(
					getResources().getString(R.string.ConnectivityFailed),
					mContext);
		}

		// Runs after either branch, including after an error toast.
		super.onListItemClick(l, v, position, id);
	}


	// View the Captured Media.
	private void loadCorrespondingMedia(int position) {
		Intent intent = new Intent(mContext, MediaPlayerView.class);

		intent.putExtra("position", position);
		intent.putExtra("Mode", HISTORY_MODE);
		// Same extra keys as in history mode, filled from the device's DeviceID and
		// RecordedImageNo, so MediaPlayerView reads one set of keys in both modes.
		intent.putExtra("DeviceSeq",
				mAlarmDevices.alarmDeviceListList.get(position).DeviceID);
		
		intent.putExtra("ImageNo",
				mAlarmDevices.alarmDeviceListList.get(position).RecordedImageNo);
		startActivity(intent);
		
	}

	private void loadListView() {
		// A new adapter is attached on every rebuild; it reads mDisplayList or mAlarmDevices
		// through the outer fields at draw time.
		mHistoryAdaptor = new HistoryAdaptor(this);
		setListAdapter(mHistoryAdaptor);
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean handled = false;
		// Back is always consumed. In device mode it only switches the flags back to history mode,
		// with mHppButtonFlag 1 so the next rebuild keeps the filters; the activity stays open. In
		// history mode it closes the activity.
		if (keycode == KeyEvent.KEYCODE_BACK) {
			if (FactoryClass.mHistoryBackFlag==1) {
				FactoryClass.mHppButtonFlag = 1;
				FactoryClass.mHistoryBackFlag = 0;
			} else if (FactoryClass.mHistoryBackFlag == 0) {
				finish();
			}
			       handled = true;
		       }
		else {
			 // Other keys keep the default handling.
			 handled = super.onKeyDown(keycode, event);
		}
			return handled;
		}



	/**
	 * Both enabled and clickable are cleared on all three buttons.
	 */
	public void disableButtons() {
		mbtnVideo.setEnabled(false);
		mbtnCare.setEnabled(false);

		mbtnVideo.setClickable(false);
		mbtnCare.setClickable(false);

		mbtnInfo.setClickable(false);
		mbtnInfo.setEnabled(false);
	}

	/**
	 * Mirrors disableButtons; called after each rebuild from the handler and from GetDataTask.
	 */
	public void enableButtons() {
		mbtnVideo.setEnabled(true);
		mbtnCare.setEnabled(true);

		mbtnVideo.setClickable(true);
		mbtnCare.setClickable(true);

		mbtnInfo.setClickable(true);
		mbtnInfo.setEnabled(true);

	}

	// List Adapter
	public class HistoryAdaptor extends BaseAdapter {
		Context mContext;

		public HistoryAdaptor(Context history) {
			mContext = history;

			try {
				int mHistoryBackFlag = FactoryClass.mHistoryBackFlag;
			}
			 catch (Exception e) {
				UIControls.showToast(
						getResources().getString(
								R.string.ConnectivityFailed), mContext);

			}
		}

		@Override
		public int getCount() {
			// The count follows the mode: mDisplayList size in history mode (0 when null or
			// empty), otherwise the device list size (0 when null).
			if (FactoryClass.mHistoryBackFlag == 0) {
				if (mDisplayList!=null && mDisplayList.size() > 0) {
					return (mDisplayList.size());
				} else {
					return (0);
				}
			}
			else {
				if (mAlarmDevices.alarmDeviceListList !=null) {
					return (mAlarmDevices.alarmDeviceListList.size());
				} else {
					return (0);
				}
			}
		}

		@Override
		public Object getItem(int position) {

			// Rows are looked up by position in onListItemClick and getView, so no item objects or
			// ids are returned.
			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			try {
				if (FactoryClass.mHistoryBackFlag ==0) {
					// A fresh row is inflated on every call; the passed-in convertView is not
					// reused.
					convertView = View.inflate(mContext, R.layout.historyraw, null);

					TextView mtxtAlarmZone = (TextView) convertView.findViewById(R.id.txtHistoryPos);
					TextView mtxtDescrption = (TextView) convertView.findViewById(R.id.txtHistoryAlamType);
					TextView mtxtDateNTime = (TextView) convertView.findViewById(R.id.txtHistoryTime);
					TextView mtvVideo = (TextView)convertView.findViewById(R.id.txtHistoryVideo);
					
					// The user description replaces the zone only when the zone is "No Location",
					// the SIA description is not "Auto Test" and the user description is neither
					// the text "null" nor empty; otherwise the zone goes through
					// getLocalisedString.
					if(mDisplayList.get(position).AlarmZoneDescription.equals("No Location") && !mDisplayList.get(position).SiaDescription.equals("Auto Test") && !mDisplayList.get(position).AlarmUserDescription.equals("null") && !mDisplayList.get(position).AlarmUserDescription.equals("")) {
						mtxtAlarmZone.setText(mDisplayList.get(position).AlarmUserDescription);							
					}
					else {
						mtxtAlarmZone.setText(getLocalisedString(mDisplayList.get(position).AlarmZoneDescription));
					}

					mtxtDescrption.setText(getLocalisedString(mDisplayList.get(position).SiaDescription));
					// Date and time both come from the same EventDateTime, joined as "<date> <at>
					// <time>" with the localised "at".
					mtxtDateNTime.setText(FactoryClass.getdateFromTS(mDisplayList.get(position).EventDateTime)+ " "
							+getResources().getString(R.string.at)+ " "+ FactoryClass.getTimefromStamp(mDisplayList.get(position).EventDateTime));
					
					// The video marker shows only when cameras may be viewed and HasPictures is
					// "true", the same rule that lets onListItemClick open the media.
					if(FactoryClass.mIsPermittedToViewCameras==true)
					{
						if (mDisplayList.get(position).HasPictures.equals("true")) {
						mtvVideo.setVisibility(View.VISIBLE);
					}
					else
					{
						mtvVideo.setVisibility(View.GONE);
					}
					}
					else
					{
						mtvVideo.setVisibility(View.GONE);
					}
				}
				
				//Load PIR list
				else if (FactoryClass.mHistoryBackFlag == 1) {
					// Device mode rows show only the device's DevicePosition.
					convertView = View.inflate(mContext, R.layout.pirchangeraw, null);
					TextView tvcameraName = (TextView) convertView.findViewById(R.id.txtPropertyName);
					tvcameraName.setText(mAlarmDevices.alarmDeviceListList.get(position).DevicePosition);
					
				}
			} catch (Exception e) {
				// On an exception the row is returned as far as it was built, or the passed-in
				// convertView if inflation itself failed.
				UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);

			}
			return (convertView);

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Adds the menu holding the refresh item handled in onOptionsItemSelected.
		getMenuInflater().inflate(R.menu.main_activity_history, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {

		// Starts loadHistoryList directly: the spinner is not shown and the buttons stay enabled
		// during the download.
		case R.id.menu_refresh:
			handled = true;
			UIControls.showToast(
					getResources().getString(
							R.string.RefreshingList),
					mContext);

			loadHistoryList();
			break;

		default:
			// Items other than refresh go to the default handling.
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	// Update History Items.
	public CharSequence getLocalisedString(String mAlarmType) {

		// Exact, case-sensitive match of server text or a two-letter code to a string resource;
		// the first matching branch wins and text matching no branch is returned unchanged.
		// Example: "BA" becomes R.string.Burgular and an unknown "XYZ" comes back as "XYZ". A null
		// argument throws on equals.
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
			mAlarmType = getResources()
					.getString(R.string.LocalProgrammingEnded);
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
		} 
		else if (mAlarmType.equals("Contact Response")) {
			mAlarmType = getResources().getString(R.string.ContactResponse);
		} 
		else if (mAlarmType.equals("Auto Test")) {
			mAlarmType = getResources().getString(R.string.AutoTest);
		} 
		else if (mAlarmType.equals("Broadband Restored")) {
			mAlarmType = getResources().getString(R.string.BroadbandRestored);
		} 
		else if (mAlarmType.equals("Power Restored")) {
			mAlarmType = getResources().getString(R.string.PowerRestored);
		} 
		else if (mAlarmType.equals("Power Failure")) {
			mAlarmType = getResources().getString(R.string.PowerFailure);
		} 
		else if (mAlarmType.equals("Burglar Cancel")) {
			mAlarmType = getResources().getString(R.string.BurglarCancel);
		} 
		else if (mAlarmType.equals("Signal Blocked")) {
			mAlarmType = getResources().getString(R.string.SignalBlockd);
		} 
		else if (mAlarmType.equals("Check Sensor")) {
			mAlarmType = getResources().getString(R.string.AlarmOn);
		} 
		else if (mAlarmType.equals("Alarm ON")) {
			mAlarmType = getResources().getString(R.string.PowerFailure);
		} 
		else if (mAlarmType.equals("Fire Alarm")) {
			mAlarmType = getResources().getString(R.string.FireAlarm);
		} 
		else if (mAlarmType.equals("Broadband Failure")) {
			mAlarmType = getResources().getString(R.string.BroadBndFailr);
		} 
		else if (mAlarmType.equals("Interference")) {
			mAlarmType = getResources().getString(R.string.Interference);
		} 
		else if (mAlarmType.equals("Contact Test")) {
			mAlarmType = getResources().getString(R.string.ContactTest);
		} 
		else if (mAlarmType.equals("Medical Alarm")) {
			mAlarmType = getResources().getString(R.string.MedicalAlarm);
		} 
		else if (mAlarmType.equals("Interference Stopped")) {
			mAlarmType = getResources().getString(R.string.IntrfrnceStped);
		}
		else if (mAlarmType.equals("Alarm OFF")) {
			mAlarmType = getResources().getString(R.string.AlarmOffH);
		}
		else if (mAlarmType.equals("Emergency Alarm")) {
			mAlarmType = getResources().getString(R.string.EmrgncyAlarm);
		}
		else if (mAlarmType.equals("Panel Test")) {
			mAlarmType = getResources().getString(R.string.PanelTest);
		}
		else if (mAlarmType.equals("Signal Restored")) {
			mAlarmType = getResources().getString(R.string.SignalRstrd);
		}
		else if (mAlarmType.equals("Sensor Check Restoral")) {
			mAlarmType = getResources().getString(R.string.SensrChkRstoral);
		}
		else if (mAlarmType.equals("Sensor Check Failure")) {
			mAlarmType = getResources().getString(R.string.SensrChkFlre);
		}
		else if (mAlarmType.equals("Panel Case Open")) {
			mAlarmType = getResources().getString(R.string.PanelCaseOpen);
		}
		else if (mAlarmType.equals("Water Alarm")) {
			mAlarmType = getResources().getString(R.string.WaterAlarm);
		}
		else if (mAlarmType.equals("Water Restoral")) {
			mAlarmType = getResources().getString(R.string.WaterRestoral);
		}
		else if (mAlarmType.equals("Sensor Battery OK")) {
			mAlarmType = getResources().getString(R.string.SensorBateryOK);
		}
		else if (mAlarmType.equals("Sensor Battery Check")) {
			mAlarmType = getResources().getString(R.string.SensorBateryChk);
		}
		else if (mAlarmType.equals("Panel Battery OK")) {
			mAlarmType = getResources().getString(R.string.PanelBatryOK);
		}
		else if (mAlarmType.equals("Panel Battery Check")) {
			mAlarmType = getResources().getString(R.string.PanelBatryChk);
		}
		else if (mAlarmType.equals("Closed")) {
			mAlarmType = getResources().getString(R.string.Closed);
		}
		else if (mAlarmType.equals("Manual record")) {
			mAlarmType = getResources().getString(R.string.Manualrecord);
		}
		else if (mAlarmType.equals("Open")) {
			mAlarmType = getResources().getString(R.string.Open);
		}
		else if (mAlarmType.equals("Burgular") || mAlarmType.equals("Burglar Alarm") || mAlarmType.equals("Burglar") || mAlarmType.equals("Burgular Alarm")) {
			mAlarmType = getResources().getString(R.string.Burgular);
		}
		

		// Two-letter SIA event codes
		else if (mAlarmType.equals("*A")) {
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
			mAlarmType = getResources()
					.getString(R.string.CommunicationsRestoral);
		} else if (mAlarmType.equals("YL")) {
			mAlarmType = getResources().getString(R.string.BatteryCheck);
		} else if (mAlarmType.equals("YR")) {
			mAlarmType = getResources().getString(R.string.PanelBatryOK);
		} else if (mAlarmType.equals("YT")) {
			mAlarmType = getResources().getString(R.string.PanelBatryChk);
		}

		// Either the localised resource text or the original argument.
		return mAlarmType;
	}

	// Pull to refresh
	private class GetDataTask extends AsyncTask<Void, Void, List<HistoryElement>> {

		@Override
		protected List<HistoryElement> doInBackground(Void... params) {
			// Runs on a background thread; it repeats the network check because the state may
			// change after the refresh started.
			if (isNetworkAvailable()==true) {
				try {
					FactoryClass.WhichSubscriptionID = 0;
					// Reset so an earlier failure is cleared before this download.
					mErrorFlag = 0;
					HistoryList mtempHistoryList = mFactory.getHistoryList(
							true, "");
					if (mtempHistoryList != null) {
						// As in loadHistoryList, a null result keeps the previous history.
						mHistoryList = mtempHistoryList;
					}
				} catch (Exception e) {
					UIControls.showToast(
							getResources().getString(
									R.string.ConnectivityFailed), mContext);
				}
				// Both branches return the current mDisplayList; onPostExecute rebuilds it from
				// mHistoryList instead of using this result.
				return mDisplayList;
			} else {
				return mDisplayList;
			}
		}

		@Override
		protected void onPostExecute(List<HistoryElement> result) {
			// Runs on the main thread whether or not the download succeeded, so a failure redraws
			// the old history with the current filters.
			loadDisplayList();
			loadListView();

			((PullToRefreshList) getListView()).onRefreshComplete();
			// Re-enables the buttons in case a refresh ran before the first list had enabled them.
			enableButtons();
			super.onPostExecute(result);
		}
	}
}
