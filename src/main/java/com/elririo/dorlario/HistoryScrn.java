/*
 * Shows a filterable, newest-first history of alarm events and lets the user open recorded media
 * for events that have pictures. A worker thread fetches the full list through
 * FactoryClass.getHistoryList into mHistoryList and posts code 0 to the main-thread Handler. That
 * handler rebuilds mDisplayList from three filter toggles, installs a fresh HistoryAdaptor and
 * re-enables the buttons. The filter toggles, the screen mode and several hand-off flags are
 * static fields on FactoryClass, so other screens read and reset them between visits.
 * mHistoryBackFlag picks the mode: 0 shows the event list, 1 shows a camera list from
 * mAlarmDevices, and the adapter, the click handler and the back key all branch on it.
 */
package com.elririo.dorlario;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elririo.dorlario.PullToRefreshList.OnRefreshListener;
import com.dorlario.model.AlarmDevices;
import com.dorlario.model.FactoryClass;
import com.dorlario.model.HistoryElement;
import com.dorlario.model.HistoryList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lifecycle: onCreate builds the Handler and runs resumeActivity once, which starts the first
 * fetch. After that, onResume decides on each return which pending FactoryClass flag to consume
 * before any reload.
 */
public class HistoryScrn extends ListActivity {
	// Local Variables
	Handler mMessage;
	/**
	 * Last successful fetch result. It is assigned on a worker thread or the AsyncTask thread and
	 * read by loadDisplayList on the main thread. A null fetch result leaves the previous list in
	 * place.
	 */
	HistoryList mHistoryList;

	// Local Layout Variables
	TextView mhistoryHeader, mEventHistory, mtvSelectMedia, mtvShow,
			mtvCameraChangeHdr;
	/**
	 * 0 while fetching normally. A failed fetch in loadHistoryList sets it to 10, and each new
	 * fetch resets it to 0 before starting.
	 */
	int mErrorFlag = 0;
	String mEventSeq;
	Button mbtnSecurity, mbtnVideo, mbtnCare, mbtnInfo;
	RelativeLayout mrlvButtons, mrvSpinnerLayout;
	/**
	 * Filtered, sorted view of mHistoryList that the adapter and the click handler index into.
	 * loadDisplayList replaces it wholesale on every rebuild.
	 */
	public List<HistoryElement> mDisplayList;

	// For Changing the Camera
	AlarmDevices mAlarmDevices;
	/**
	 * Sent as the "Mode" extra to MediaPlayerView from both click paths.
	 */
	private static final int HISTORY_MODE = 1;

	FactoryClass mFactory;
	HistoryAdaptor mHistoryAdaptor;
	// For Global Access
	Context mContext;

	/**
	 * Window features are requested before super.onCreate and before resumeActivity calls
	 * setContentView, since Android rejects requestWindowFeature once content has been set.
	 */
	@SuppressLint("HandlerLeak")
	public void onCreate(Bundle savedInstanceState) {
		// Hiding the title on old devices, styling the action bar otherwise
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

		// Default Exception Handler
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

		try {
			// Forcing mode 0 here means resumeActivity below always inflates the history layout on
			// a fresh create, whatever mode the static flag held before. That is also the layout
			// whose list the PullToRefreshList cast below relies on.
			FactoryClass.mHistoryBackFlag = 0;


			// Handler(Callback) binds to the looper of the thread that creates it, here the main
			// thread, so codes posted from the fetch thread do their UI work on the main thread.
			// Code 0 rebuilds from the cached mHistoryList, code 1 reruns resumeActivity, and
			// codes 98 and 99 hide the spinner and show a toast.
			mMessage = new Handler(new Handler.Callback() {
				public boolean handleMessage(Message msg) {
					if (msg.what == 0) {
						// mErrorFlag is set to 10 by a failed fetch and cleared when the next fetch
						// starts. Until then, code 0 messages do nothing.
						if (mErrorFlag == 0) {
							try {
								// Order matters: the display list must be rebuilt before
								// loadListView installs an adapter whose getCount reads it.
								loadDisplayList();
								loadListView();
								enableButtons();
								// The spinner is hidden only once the list is on screen; on
								// failure the code 99 branch hides it instead.
								mrvSpinnerLayout.setVisibility(View.GONE);
							} catch (Exception e) {
								// Any exception while rebuilding or recolouring turns into the
								// connectivity toast rather than a crash.
								mMessage.sendEmptyMessage(99);
							}
						}
					} else if (msg.what == 1) {
						// Reruns the full mode-dependent setup, which in mode 0 also starts a new
						// fetch.
						resumeActivity();
						enableButtons();
					} else if (msg.what == 98) {
						mrvSpinnerLayout.setVisibility(View.GONE);
						UIControls
								.showToast(
										getResources().getString(
												R.string.ReqstCantProcss),
										mContext);
					} else if (msg.what == 99) {
						mrvSpinnerLayout.setVisibility(View.GONE);
						UIControls
								.showToast(
										getResources().getString(
												R.string.ConnectivityFailed),
										mContext);
					}
					// Returning false lets Handler fall through to its own handleMessage, which
					// does nothing because Handler is not subclassed here.
					return false;
				}

			});
			// Calling it First Time
			resumeActivity();

			((PullToRefreshList) getListView()).setOnRefreshListener(new OnRefreshListener() {
						public void onRefresh() {
							// When no active network is reported, no task is started for this
							// pull.
							if (isNetworkAvailable())
								new GetDataTask().execute();
						}
					});

		} catch (Exception e) {
			// Errors during setup fall back to the connectivity toast.
			mrvSpinnerLayout.setVisibility(View.GONE);
			UIControls.showToast(
					getResources().getString(R.string.ConnectivityFailed),
					mContext);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The factory singleton is fetched again on every resume. If it is gone, the screen
		// closes, since fetching and both modes depend on it.
		mFactory = FactoryClass.getInstance();
		if (mFactory == null)
			finish();
		else {
			// Only the first matching flag is consumed on each resume, in this priority: returning
			// from media, from the help screen, from a spinner hand-off, then a plain resume.
			// Worked case: after the info button sets mHelpFlag to 1, the next resume re-enables
			// mbtnInfo and clears the flag without reloading the list.
			if (FactoryClass.mMediaFlag == 1 && mDisplayList != null)
				FactoryClass.mMediaFlag = 0;
			else if (FactoryClass.mHelpFlag == 1) {
				mbtnInfo.setEnabled(true);
				FactoryClass.mHelpFlag = 0;
			} else if (FactoryClass.mSpinnerFlag == 10) {
				FactoryClass.mSpinnerFlag = 0;
			} else if (mResumeFlag == 10) {
				// mResumeFlag is 0 on the first onResume after onCreate, which only arms it to 10
				// because resumeActivity has already started a fetch. Later plain resumes reset
				// the filters to security-only, unless mHppButtonFlag asks to keep them, and
				// rebuild from the cached mHistoryList without refetching.
				FactoryClass.mHistoryBackFlag = 0;
				if (FactoryClass.mHppButtonFlag == 0) {
					FactoryClass.mHCareFlag = 0;
					FactoryClass.mHSecurityFlag = 1;
					FactoryClass.mHVideoFlag = 0;
				} else
					FactoryClass.mHppButtonFlag = 0;

				// Button colours must reflect the reset flags before code 0 rebuilds the list
				// using them.
				loadButtonStates();
				mMessage.sendEmptyMessage(0);

			} else
				mResumeFlag = 10;
		}
	}

	/**
	 * Builds mDisplayList from mHistoryList under the three toggles. Security adds every ServiceID
	 * "1" event. Care adds every "9" event, plus "1" events whose AlamType is "OP" or "CL", but
	 * only while security is off. Video adds every "3" event in a second pass. Worked case: with
	 * security 0, care 1 and video 0, events (1,OP), (1,BA), (9,x) and (3,y) yield (1,OP) and
	 * (9,x). Because care's "1" events require security off, these branches never add one event
	 * twice.
	 */
	protected void loadDisplayList() {
		try {
			mDisplayList = new ArrayList<HistoryElement>();
			// Refresh stays disabled until a non-empty list is known. If mHistoryList is null,
			// mDisplayList stays empty and refresh stays off.
			PullToRefreshList.disableRefreshView();
			if (mHistoryList != null) {
				if (mHistoryList.history.size() > 0) {
					for (int i = 0; i < mHistoryList.history.size(); i++) {
						if (FactoryClass.mHSecurityFlag == 1
								&& mHistoryList.history.get(i).ServiceID
										.equals("1"))
							mDisplayList.add(mHistoryList.history.get(i));

						if (FactoryClass.mHCareFlag == 1) {
							if (mHistoryList.history.get(i).ServiceID
									.equals("9"))
								mDisplayList.add(mHistoryList.history.get(i));
							else {
								if (mHistoryList.history.get(i).ServiceID
										.equals("1")
										&& FactoryClass.mHSecurityFlag == 0) {
									if (mHistoryList.history.get(i).AlamType
											.equals("OP")
											|| mHistoryList.history.get(i).AlamType
													.equals("CL"))
										mDisplayList.add(mHistoryList.history
												.get(i));
								}
							}

						}

					}

					// Video events are appended after the others; the sort below merges them into
					// time order with the rest.
					for (int i = 0; i < mHistoryList.history.size(); i++) {
						if (FactoryClass.mHVideoFlag == 1) {
							if (mHistoryList.history.get(i).ServiceID
									.equals("3"))
								mDisplayList.add(mHistoryList.history.get(i));
						}
					}

					// Newest events first
					Collections.sort(mDisplayList,
							new Comparator<HistoryElement>() {

								// The arguments are swapped so larger timestamps come first. With
								// object1 at 100 and object2 at 200, Long.compare(200, 100)
								// returns 1, placing object1 after object2.
								public int compare(HistoryElement object1,
										HistoryElement object2) {
									return Long.compare(FactoryClass
											.extractTimeStamp(object2.EventDateTime), FactoryClass
											.extractTimeStamp(object1.EventDateTime));
								}

							});

				}

				// Pull-to-refresh is offered only when at least one event survives the filters.
				if (mDisplayList != null) {
					if (mDisplayList.size() > 0)
						PullToRefreshList.enableRefreshView();
					else
						PullToRefreshList.disableRefreshView();
				} else
					PullToRefreshList.disableRefreshView();

			}
		} catch (Exception e) {
			// Exceptions, such as a null ServiceID, become the connectivity toast and leave
			// whatever was added so far in mDisplayList.
			mMessage.sendEmptyMessage(99);
		}
	}

	/**
	 * Stays 0 until the first onResume arms it to 10.
	 */
	int mResumeFlag;

	/**
	 * Sets up the layout for the current mode, after clearing two FactoryClass routing fields and
	 * setting mContext, which the adapter, toasts and intents use. In mode 0 the filters reset to
	 * security-only unless mHppButtonFlag is 1, which back from camera mode sets. In that case the
	 * flag is consumed and the previous filters kept.
	 */
	private void resumeActivity() {
		FactoryClass.ManualMainActivityAccess = 0;
		FactoryClass.WhichSubscriptionID = 0;
		mContext = this;

		if (FactoryClass.mHistoryBackFlag == 0) {
			if (FactoryClass.mHppButtonFlag == 0) {
				FactoryClass.mHCareFlag = 0;
				FactoryClass.mHSecurityFlag = 1;
				FactoryClass.mHVideoFlag = 0;
			} else
				FactoryClass.mHppButtonFlag = 0;
			// Inflating the layout replaces all views, so initActivity must find the buttons again
			// and reattach their listeners before the fetch starts.
			setContentView(R.layout.historyscreen);
			mrvSpinnerLayout = (RelativeLayout) findViewById(R.id.LayoutSpinner);
			mrvSpinnerLayout.setVisibility(View.VISIBLE);
			// initActivity disables the buttons; they come back when code 0 succeeds.
			initActivity();
			loadHistoryList();
		}
		// Runs only when the block above did not, since the mode 0 path never changes
		// mHistoryBackFlag. Mode 1 shows the camera list from mAlarmDevices without any fetch.
		if (FactoryClass.mHistoryBackFlag == 1) {
			setContentView(R.layout.pircameraselect);
			mtvCameraChangeHdr = (TextView) findViewById(R.id.cameraChangeHdr);
			mtvSelectMedia = (TextView) findViewById(R.id.tvSelectMedia);
			loadListView();
		}
	}

	/**
	 * Starts a plain thread that fetches the full history. The thread never touches views and
	 * reports only through mMessage. This method runs on mode 0 setup and from the refresh menu
	 * item.
	 */
	@SuppressLint("HandlerLeak")
	private void loadHistoryList() {
		mFactory = FactoryClass.getInstance();
		// Cleared before the thread starts, so the code 0 from this fetch is honoured unless this
		// fetch itself fails.
		mErrorFlag = 0;

		Thread ti = new Thread() {

			@Override
			public void run() {
				try {
					HistoryList mtempHistoryList = mFactory.getHistoryList(
							true, "");
					// A null result keeps the previous mHistoryList, so the rebuild shows old data
					// rather than nothing.
					if (mtempHistoryList != null)
						mHistoryList = mtempHistoryList;
				} catch (Exception e) {
					mErrorFlag = 10;
					// On failure the toast code is queued before code 0, and the flag set just
					// above makes that code 0 a no-op.
					mMessage.sendEmptyMessage(99);
				}
				mMessage.sendEmptyMessage(0);
			}

		};
		ti.start();
	}

	/**
	 * Binds the mode 0 views, sizes the filter row to the screen width and wires the four buttons.
	 * Each filter button flips its FactoryClass flag between 0 and 1, recolours through
	 * loadButtonStates and posts code 0, which re-filters the cached list without a network call.
	 */
	@SuppressWarnings("deprecation")
	private void initActivity() {
		mbtnSecurity = (Button) findViewById(R.id.btnSecurity);
		mbtnVideo = (Button) findViewById(R.id.btnVideo);
		mbtnCare = (Button) findViewById(R.id.btnCare);
		mbtnInfo = (Button) findViewById(R.id.btnInfo);
		mhistoryHeader = (TextView) findViewById(R.id.historyHeader);
		mrlvButtons = (RelativeLayout) findViewById(R.id.rlvButtons);
		mEventHistory = (TextView) findViewById(R.id.tvEventHistory);
		mtvShow = (TextView) findViewById(R.id.tvshow);
		disableButtons();
		// For Adjusting the Position of the Button in this Layout
		DisplayMetrics metrics = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int Width = metrics.widthPixels;

		// At a width of exactly 480 pixels the layout's own sizes are kept. Otherwise the row gets
		// Width - 60 - (Width - 60) / 8 + 25, and each of the three filter buttons gets a third of
		// that value before the +25, less 1. Worked at 720 with integer division: 660 - 82 = 578,
		// so the row is 603 and each button is 578 / 3 - 1 = 191.
		if (Width != 480) {
			android.view.ViewGroup.LayoutParams params = mrlvButtons
					.getLayoutParams();
			params.width = Width - 60 - ((Width - 60) / 8) + 25;
			mrlvButtons.setLayoutParams(params);

			params = mbtnSecurity.getLayoutParams();
			params.width = ((Width - 60 - ((Width - 60) / 8)) / 3) - 1;
			mbtnSecurity.setLayoutParams(params);

			params = mbtnVideo.getLayoutParams();
			params.width = ((Width - 60 - ((Width - 60) / 8)) / 3) - 1;
			mbtnVideo.setLayoutParams(params);

			params = mbtnCare.getLayoutParams();
			params.width = ((Width - 60 - ((Width - 60) / 8)) / 3) - 1;
			mbtnCare.setLayoutParams(params);
		}
		mbtnInfo.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Disabling the button blocks further taps until onResume sees mHelpFlag and
				// re-enables it.
				FactoryClass.mHelpFlag = 1;
				mbtnInfo.setEnabled(false);

				// Calling the Next Screen
				Intent intent = new Intent(mContext, HHistorySrn.class);
				startActivity(intent);

			}
		});

		// Colours the buttons from the flags as they stand after resumeActivity's reset.
		loadButtonStates();

		mbtnSecurity.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				try {
					// The flag only ever holds 0 or 1 here, so each tap alternates it.
					if (FactoryClass.mHSecurityFlag == 1)
						FactoryClass.mHSecurityFlag = 0;
					else
						FactoryClass.mHSecurityFlag = 1;

					loadButtonStates();
					mMessage.sendEmptyMessage(0);
				} catch (Exception e) {
					mMessage.sendEmptyMessage(99);
				}
			}
		});

		mbtnCare.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				try {
					if (FactoryClass.mHCareFlag == 1)
						FactoryClass.mHCareFlag = 0;
					else
						FactoryClass.mHCareFlag = 1;

					loadButtonStates();
					mMessage.sendEmptyMessage(0);
				} catch (Exception e) {
					mMessage.sendEmptyMessage(99);
				}
			}
		});

		mbtnVideo.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				try {
					if (FactoryClass.mHVideoFlag == 1)
						FactoryClass.mHVideoFlag = 0;
					else
						FactoryClass.mHVideoFlag = 1;

					loadButtonStates();
					mMessage.sendEmptyMessage(0);
				} catch (Exception e) {
					mMessage.sendEmptyMessage(99);
				}
			}
		});
	}

	/**
	 * Paints all three filter buttons inactive first, then repaints as active each button whose
	 * flag is 1. Any combination of flags, including none, is shown correctly.
	 */
	@SuppressWarnings("deprecation")
	private void loadButtonStates() {
		try {
			mbtnSecurity.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btnwhitesml));
			mbtnVideo.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btnwhitesml));
			mbtnCare.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btnwhitesml));

			mbtnSecurity.setTextColor(getResources().getColor(
					R.drawable.darkgray));
			mbtnVideo.setTextColor(getResources()
					.getColor(R.drawable.darkgray));
			mbtnCare.setTextColor(getResources().getColor(R.drawable.darkgray));

			if (FactoryClass.mHSecurityFlag == 1) {
				mbtnSecurity.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btnbluesml));

				mbtnSecurity.setTextColor(getResources().getColor(
						R.drawable.white));
			}

			if (FactoryClass.mHCareFlag == 1) {
				mbtnCare.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btnbluesml));

				mbtnCare.setTextColor(getResources().getColor(R.drawable.white));
			}

			if (FactoryClass.mHVideoFlag == 1) {
				mbtnVideo.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btnbluesml));

				mbtnVideo.setTextColor(getResources().getColor(R.drawable.white));
			}
		} catch (Exception e) {
			mMessage.sendEmptyMessage(99);
		}
	}

	/**
	 * In mode 0, list position p maps to mDisplayList element p - 1, so position 0 does nothing.
	 * Only rows whose HasPictures is the text "true" open MediaPlayerView, and only if
	 * FactoryClass.mIsPermittedToViewCameras; otherwise a toast appears. In mode 1 the position
	 * maps unshifted onto mAlarmDevices.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		try {
			if (FactoryClass.mHistoryBackFlag == 0) {
				// For the Camera Click Only
				if (position > 0)
					if (mDisplayList.get(position - 1).HasPictures
							.equals("true")) {
						if (FactoryClass.mIsPermittedToViewCameras) {
							try {
								Intent intent = new Intent(mContext,
										MediaPlayerView.class);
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
						} else
							UIControls
									.showToast(
											getResources().getString(
													R.string.CannotPlayVideo),
											mContext);
					}
			} else if (FactoryClass.mHistoryBackFlag == 1) {
				loadCorrespondingMedia(position);
			}
		} catch (Exception e) {
			UIControls.showToast(
					getResources().getString(R.string.ConnectivityFailed),
					mContext);
		}

		// The base handling runs after either mode's handling, even when an exception was shown as
		// a toast.
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Camera-mode counterpart of the history click. The device's DeviceID and RecordedImageNo fill
	 * the same "DeviceSeq" and "ImageNo" extras that MediaPlayerView receives from history rows.
	 */
	private void loadCorrespondingMedia(int position) {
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
	 * A fresh adapter is installed on every rebuild. Its getCount reads mDisplayList or
	 * mAlarmDevices live, so the list reflects the latest rebuild.
	 */
	private void loadListView() {
		mHistoryAdaptor = new HistoryAdaptor(this);
		setListAdapter(mHistoryAdaptor);
	}

	/**
	 * An inner class, so it reads the activity's mDisplayList and mAlarmDevices directly. Its
	 * count and rows branch on mHistoryBackFlag the same way the click handler does.
	 */
	public class HistoryAdaptor extends BaseAdapter {
		Context mContext;

		public HistoryAdaptor(Context history) {
			mContext = history;
		}

		/**
		 * Returns 0 while mode 0 has no list yet, so the list shows empty during the first fetch.
		 */
		public int getCount() {
			int i = 0;
			if (FactoryClass.mHistoryBackFlag == 0) {
				if (mDisplayList != null)
					if (mDisplayList.size() > 0)
						i = mDisplayList.size();
			} else {
				// In camera mode the count is the device list's size, with no header offset.
				if (mAlarmDevices.alarmDeviceListList != null)
					i = mAlarmDevices.alarmDeviceListList.size();
			}
			return i;
		}

		/**
		 * Rows carry no item object or id; callers work from the position alone.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates a fresh row on every call instead of reusing convertView. If building a row
		 * fails, a toast appears and whatever convertView holds at that point is returned.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				if (FactoryClass.mHistoryBackFlag == 0) {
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

					// The user description replaces the zone only when the zone is "No Location",
					// the SIA text is not "Auto Test" and the user description is neither empty
					// nor the literal text "null". Worked case: zone "No Location", SIA "Alarm",
					// user "Keypad 1" shows "Keypad 1". With user "null" it shows the localised
					// "No Location" instead.
					if (mDisplayList.get(position).AlarmZoneDescription
							.equals("No Location")
							&& !mDisplayList.get(position).SiaDescription
									.equals("Auto Test")
							&& !mDisplayList.get(position).AlarmUserDescription
									.equals("null")
							&& !mDisplayList.get(position).AlarmUserDescription
									.equals(""))
						mtxtAlarmZone
								.setText(mDisplayList.get(position).AlarmUserDescription);
					else
						mtxtAlarmZone
								.setText(getLocalisedString(mDisplayList
										.get(position).AlarmZoneDescription));

					mtxtDescrption.setText(getLocalisedString(mDisplayList
							.get(position).SiaDescription));

					// Date and time come from two FactoryClass helpers applied to the same
					// EventDateTime, joined by the localised R.string.at.
					mtxtDateNTime
							.setText(FactoryClass
									.getdateFromTS(mDisplayList.get(position).EventDateTime)
									+ " "
									+ getResources().getString(R.string.at)
									+ " "
									+ FactoryClass
											.getTimefromStamp(mDisplayList
													.get(position).EventDateTime));

					// The video marker shows only when the user may view cameras and the event has
					// pictures, the same condition the click handler checks before opening media.
					if (FactoryClass.mIsPermittedToViewCameras) {
						if (mDisplayList.get(position).HasPictures
								.equals("true")) {
							mtvVideo.setVisibility(View.VISIBLE);
						} else
							mtvVideo.setVisibility(View.GONE);
					} else
						mtvVideo.setVisibility(View.GONE);

				} else if (FactoryClass.mHistoryBackFlag == 1) {
					// Camera rows show only the device's DevicePosition.
					convertView = View.inflate(mContext,
							R.layout.pirchangeraw, null);
					TextView tvcameraName = (TextView) convertView
							.findViewById(R.id.txtPropertyName);
					tvcameraName
							.setText(mAlarmDevices.alarmDeviceListList.get(
									position).DevicePosition);
				}
			} catch (Exception e) {
				UIControls.showToast(
						getResources().getString(R.string.ConnectivityFailed),
						mContext);
			}

			return convertView;
		}
	}

	/**
	 * Counts the network as available whenever an active NetworkInfo exists, without checking
	 * whether it is connected.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	/**
	 * Back in camera mode returns to the event list. Setting mHppButtonFlag to 1 makes
	 * resumeActivity keep the current filters, and the mode 0 setup refetches. Back in mode 0
	 * closes the screen. Both back paths return true; other keys get the default handling.
	 */
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean handled = true;
		if (keycode == KeyEvent.KEYCODE_BACK) {
			if (FactoryClass.mHistoryBackFlag == 1) {
				FactoryClass.mHppButtonFlag = 1;
				FactoryClass.mHistoryBackFlag = 0;

				resumeActivity();
			} else if (FactoryClass.mHistoryBackFlag == 0)
				finish();
		} else
			handled = super.onKeyDown(keycode, event);
		return handled;
	}

	/**
	 * Toggles both the enabled and clickable states of the three filters and the info button,
	 * mirroring enableButtons. It runs at setup, so filters cannot be flipped before a fetched
	 * list exists.
	 */
	public void disableButtons() {
		mbtnSecurity.setEnabled(false);
		mbtnVideo.setEnabled(false);
		mbtnCare.setEnabled(false);

		mbtnSecurity.setClickable(false);
		mbtnVideo.setClickable(false);
		mbtnCare.setClickable(false);

		mbtnInfo
				.setClickable(false);
		mbtnInfo.setEnabled(false);
	}

	/**
	 * Called after each successful code 0 rebuild, after code 1, and when pull-to-refresh
	 * finishes.
	 */
	public void enableButtons() {
		mbtnSecurity.setClickable(true);
		mbtnVideo.setClickable(true);
		mbtnCare.setClickable(true);

		mbtnSecurity.setEnabled(true);
		mbtnVideo.setEnabled(true);
		mbtnCare.setEnabled(true);

		mbtnInfo
				.setClickable(true);
		mbtnInfo.setEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_activity_history, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		// switch for menu Item
		switch (id) {
		// Starts the same background fetch as the first load, but without showing the spinner or
		// disabling the buttons. The result arrives as code 0.
		case R.id.menu_refresh:
			UIControls.showToast(
					getResources().getString(R.string.RefreshingList),
					mContext);
			loadHistoryList();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Maps event text from the server, either an English phrase or a two-letter code, to a
	 * localised string resource. Branches are tested top to bottom and the first match wins;
	 * unmatched text is returned unchanged. For example, "BA" becomes the text of
	 * R.string.Burgular, while "XYZ" stays "XYZ". Several phrases and codes share one resource.
	 * The argument must be non-null, since the first test calls equals on it.
	 */
	public CharSequence getLocalisedString(String mAlarmType) {
		if (mAlarmType.equals("Alarm"))
			mAlarmType = getResources().getString(R.string.Alarm);
		else if (mAlarmType.equals("Alarm ON Home"))
			mAlarmType = getResources().getString(R.string.AlarmONHome);
		else if (mAlarmType.equals("Alarm on Home"))
			mAlarmType = getResources().getString(R.string.AlarmONHome);
		else if (mAlarmType.equals("Bypass"))
			mAlarmType = getResources().getString(R.string.ZoneBypass);
		else if (mAlarmType.equals("Unlocked"))
			mAlarmType = getResources().getString(R.string.Unlocked);
		else if (mAlarmType.equals("Locked"))
			mAlarmType = getResources().getString(R.string.Locked);
		else if (mAlarmType.equals("Burglary Restoral"))
			mAlarmType = getResources().getString(R.string.BurglaryRestoral);
		else if (mAlarmType.equals("Burglary Unbypass"))
			mAlarmType = getResources().getString(R.string.BurglaryUnbypass);
		else if (mAlarmType.equals("Burglary Verified"))
			mAlarmType = getResources().getString(R.string.BurglaryVerified);
		else if (mAlarmType.equals("Check Sensor"))
			mAlarmType = getResources().getString(R.string.CheckSensor);
		else if (mAlarmType.equals("Camera Disabled"))
			mAlarmType = getResources().getString(R.string.MotionDetectionOff);
		else if (mAlarmType.equals("CO2 Alarm"))
			mAlarmType = getResources().getString(R.string.CO2Alarm);
		else if (mAlarmType.equals("CO2 Restore"))
			mAlarmType = getResources().getString(R.string.CO2Restore);
		else if (mAlarmType.equals("Alert - Alarm Off"))
			mAlarmType = getResources().getString(R.string.AlertAlarmOff);
		else if (mAlarmType.equals("Alert - Alarm On"))
			mAlarmType = getResources().getString(R.string.AlertAlarmArmed);
		else if (mAlarmType.equals("Fire Alarm Restore"))
			mAlarmType = getResources().getString(R.string.FireAlarmRestore);
		else if (mAlarmType.equals("Holdup Alarm"))
			mAlarmType = getResources().getString(R.string.HoldupAlarm);
		else if (mAlarmType.equals("Inactivity Alarm"))
			mAlarmType = getResources().getString(R.string.InactivityAlarm);
		else if (mAlarmType.equals("Motion Detected"))
			mAlarmType = getResources().getString(R.string.MotionCapture);
		else if (mAlarmType.equals("Local Program"))
			mAlarmType = getResources().getString(R.string.LocalProgram);
		else if (mAlarmType.equals("Phone Line Restoral"))
			mAlarmType = getResources().getString(R.string.PhoneLineRestoral);
		else if (mAlarmType.equals("Local Program Success"))
			mAlarmType = getResources().getString(R.string.LocalProgramSuccess);
		else if (mAlarmType.equals("Phone Line Trouble"))
			mAlarmType = getResources().getString(R.string.PhoneLineTrouble);
		else if (mAlarmType.equals("Local Programming Ended"))
			mAlarmType = getResources().getString(R.string.LocalProgrammingEnded);
		else if (mAlarmType.equals("Monitoring Disabled"))
			mAlarmType = getResources().getString(R.string.MonitoringDisabled);
		else if (mAlarmType.equals("Motion Detected"))
			mAlarmType = getResources().getString(R.string.MotionDetected);
		else if (mAlarmType.equals("No Motion Detected"))
			mAlarmType = getResources().getString(R.string.MotionNotDetected);
		else if (mAlarmType.equals("Alarm Not On"))
			mAlarmType = getResources().getString(R.string.AlarmNotArmed);
		else if (mAlarmType.equals("Alarm Not Off"))
			mAlarmType = getResources().getString(R.string.AlarmNotDisarmed);
		else if (mAlarmType.equals("Help Alarm"))
			mAlarmType = getResources().getString(R.string.HlpAlarm);
		else if (mAlarmType.equals("Automatic Test"))
			mAlarmType = getResources().getString(R.string.AutomaticTest);
		else if (mAlarmType.equals("Manual Test"))
			mAlarmType = getResources().getString(R.string.ManualTest);
		else if (mAlarmType.equals("System Failure"))
			mAlarmType = getResources().getString(R.string.SystemFailure);
		else if (mAlarmType.equals("Device Not Opened"))
			mAlarmType = getResources().getString(R.string.DeviceNotOpened);
		else if (mAlarmType.equals("Thermostat On"))
			mAlarmType = getResources().getString(R.string.ThermostatOn);
		else if (mAlarmType.equals("Tamper Restoral"))
			mAlarmType = getResources().getString(R.string.TamperRestoral);
		else if (mAlarmType.equals("Tamper"))
			mAlarmType = getResources().getString(R.string.Tamper);
		else if (mAlarmType.equals("Technical Alarm"))
			mAlarmType = getResources().getString(R.string.TechnicalAlarm);
		else if (mAlarmType.equals("Technical Restoral"))
			mAlarmType = getResources().getString(R.string.TechnicalRestoral);
		else if (mAlarmType.equals("Communications Problem"))
			mAlarmType = getResources().getString(R.string.CommunicationsFail);
		else if (mAlarmType.equals("Communications Restoral"))
			mAlarmType = getResources().getString(R.string.CommunicationsRestoral);
		else if (mAlarmType.equals("Battery Check"))
			mAlarmType = getResources().getString(R.string.BatteryCheck);
		else if (mAlarmType.equals("Alarm OFF"))
			mAlarmType = getResources().getString(R.string.AlarmOFF);
		else if (mAlarmType.equals("Alarm ON"))
			mAlarmType = getResources().getString(R.string.AlarmON);
		else if (mAlarmType.equals("No Location"))
			mAlarmType = getResources().getString(R.string.NoLocation);
		else if (mAlarmType.equals("Door Contact"))
			mAlarmType = getResources().getString(R.string.DoorContact);
		else if (mAlarmType.equals("Contact Response"))
			mAlarmType = getResources().getString(R.string.ContactResponse);
		else if (mAlarmType.equals("Auto Test"))
			mAlarmType = getResources().getString(R.string.AutoTest);
		else if (mAlarmType.equals("Broadband Restored"))
			mAlarmType = getResources().getString(R.string.BroadbandRestored);
		else if (mAlarmType.equals("Power Restored"))
			mAlarmType = getResources().getString(R.string.PowerRestored);
		else if (mAlarmType.equals("Power Failure"))
			mAlarmType = getResources().getString(R.string.PowerFailure);
		else if (mAlarmType.equals("Burglar Cancel"))
			mAlarmType = getResources().getString(R.string.BurglarCancel);
		else if (mAlarmType.equals("Signal Blocked"))
			mAlarmType = getResources().getString(R.string.SignalBlockd);
		else if (mAlarmType.equals("Check Sensor"))
			mAlarmType = getResources().getString(R.string.AlarmOn);
		else if (mAlarmType.equals("Alarm ON"))
			mAlarmType = getResources().getString(R.string.PowerFailure);
		else if (mAlarmType.equals("Fire Alarm"))
			mAlarmType = getResources().getString(R.string.FireAlarm);
		else if (mAlarmType.equals("Broadband Failure"))
			mAlarmType = getResources().getString(R.string.BroadBndFailr);
		else if (mAlarmType.equals("Interference"))
			mAlarmType = getResources().getString(R.string.Interference);
		else if (mAlarmType.equals("Contact Test"))
			mAlarmType = getResources().getString(R.string.ContactTest);
		else if (mAlarmType.equals("Medical Alarm"))
			mAlarmType = getResources().getString(R.string.MedicalAlarm);
		else if (mAlarmType.equals("Interference Stopped"))
			mAlarmType = getResources().getString(R.string.IntrfrnceStped);
		else if (mAlarmType.equals("Alarm OFF"))
			mAlarmType = getResources().getString(R.string.AlarmOffH);
		else if (mAlarmType.equals("Emergency Alarm"))
			mAlarmType = getResources().getString(R.string.EmrgncyAlarm);
		else if (mAlarmType.equals("Panel Test"))
			mAlarmType = getResources().getString(R.string.PanelTest);
		else if (mAlarmType.equals("Signal Restored"))
			mAlarmType = getResources().getString(R.string.SignalRstrd);
		else if (mAlarmType.equals("Sensor Check Restoral"))
			mAlarmType = getResources().getString(R.string.SensrChkRstoral);
		else if (mAlarmType.equals("Sensor Check Failure"))
			mAlarmType = getResources().getString(R.string.SensrChkFlre);
		else if (mAlarmType.equals("Panel Case Open"))
			mAlarmType = getResources().getString(R.string.PanelCaseOpen);
		else if (mAlarmType.equals("Water Alarm"))
			mAlarmType = getResources().getString(R.string.WaterAlarm);
		else if (mAlarmType.equals("Water Restoral"))
			mAlarmType = getResources().getString(R.string.WaterRestoral);
		else if (mAlarmType.equals("Sensor Battery OK"))
			mAlarmType = getResources().getString(R.string.SensorBateryOK);
		else if (mAlarmType.equals("Sensor Battery Check"))
			mAlarmType = getResources().getString(R.string.SensorBateryChk);
		else if (mAlarmType.equals("Panel Battery OK"))
			mAlarmType = getResources().getString(R.string.PanelBatryOK);
		else if (mAlarmType.equals("Panel Battery Check"))
			mAlarmType = getResources().getString(R.string.PanelBatryChk);
		else if (mAlarmType.equals("Closed"))
			mAlarmType = getResources().getString(R.string.Closed);
		else if (mAlarmType.equals("Manual record"))
			mAlarmType = getResources().getString(R.string.Manualrecord);
		else if (mAlarmType.equals("Open"))
			mAlarmType = getResources().getString(R.string.Open);
		else if ((mAlarmType.equals("Burgular"))
				|| (mAlarmType.equals("Burglar Alarm"))
				|| (mAlarmType.equals("Burglar"))
				|| (mAlarmType.equals("Burgular Alarm")))
			mAlarmType = getResources().getString(R.string.Burgular);
		else if (mAlarmType.equals("*A"))
			mAlarmType = getResources().getString(R.string.Alarm);
		else if (mAlarmType.equals("AH"))
			mAlarmType = getResources().getString(R.string.AlarmONHome);
		else if (mAlarmType.equals("AR"))
			mAlarmType = getResources().getString(R.string.PowerRestored);
		else if (mAlarmType.equals("AT"))
			mAlarmType = getResources().getString(R.string.PowerFailure);
		else if (mAlarmType.equals("BA"))
			mAlarmType = getResources().getString(R.string.Burgular);
		else if (mAlarmType.equals("BB"))
			mAlarmType = getResources().getString(R.string.ZoneBypass);
		else if (mAlarmType.equals("BC"))
			mAlarmType = getResources().getString(R.string.BurglarCancel);
		else if (mAlarmType.equals("BD"))
			mAlarmType = getResources().getString(R.string.Unlocked);
		else if (mAlarmType.equals("BE"))
			mAlarmType = getResources().getString(R.string.Locked);
		else if (mAlarmType.equals("BR"))
			mAlarmType = getResources().getString(R.string.BurglaryRestoral);
		else if (mAlarmType.equals("BT"))
			mAlarmType = getResources().getString(R.string.SignalBlockd);
		else if (mAlarmType.equals("BU"))
			mAlarmType = getResources().getString(R.string.BurglaryUnbypass);
		else if (mAlarmType.equals("BV"))
			mAlarmType = getResources().getString(R.string.BurglaryVerified);
		else if (mAlarmType.equals("BZ"))
			mAlarmType = getResources().getString(R.string.CheckSensor);
		else if (mAlarmType.equals("CB"))
			mAlarmType = getResources().getString(R.string.AlarmON);
		else if (mAlarmType.equals("CD"))
			mAlarmType = getResources().getString(R.string.MotionDetectionOff);
		else if (mAlarmType.equals("CL"))
			mAlarmType = getResources().getString(R.string.AlarmON);
		else if (mAlarmType.equals("CO"))
			mAlarmType = getResources().getString(R.string.CO2Alarm);
		else if (mAlarmType.equals("CU"))
			mAlarmType = getResources().getString(R.string.CO2Restore);
		else if (mAlarmType.equals("DE")) {
			mAlarmType = getResources().getString(R.string.AlertAlarmOff);
		} else if (mAlarmType.equals("DG"))
			mAlarmType = getResources().getString(R.string.AlertAlarmArmed);
		else if (mAlarmType.equals("DN"))
			mAlarmType = getResources().getString(R.string.Closed);
		else if (mAlarmType.equals("DO"))
			mAlarmType = getResources().getString(R.string.Open);
		else if (mAlarmType.equals("EN")) {
			mAlarmType = getResources().getString(R.string.ContactResponse);
		} else if (mAlarmType.equals("FA"))
			mAlarmType = getResources().getString(R.string.FireAlarm);
		else if (mAlarmType.equals("FH"))
			mAlarmType = getResources().getString(R.string.FireAlarmRestore);
		else if (mAlarmType.equals("HA"))
			mAlarmType = getResources().getString(R.string.HoldupAlarm);
		else if (mAlarmType.equals("IF"))
			mAlarmType = getResources().getString(R.string.Interference);
		else if (mAlarmType.equals("IN"))
			mAlarmType = getResources().getString(R.string.InactivityAlarm);
		else if (mAlarmType.equals("IS")) {
			mAlarmType = getResources().getString(R.string.MotionCapture);
		} else if (mAlarmType.equals("IT"))
			mAlarmType = getResources().getString(R.string.ContactTest);
		else if (mAlarmType.equals("LB"))
			mAlarmType = getResources().getString(R.string.LocalProgram);
		else if (mAlarmType.equals("LR"))
			mAlarmType = getResources().getString(R.string.PhoneLineRestoral);
		else if (mAlarmType.equals("LS"))
			mAlarmType = getResources().getString(R.string.LocalProgramSuccess);
		else if (mAlarmType.equals("LT"))
			mAlarmType = getResources().getString(R.string.PhoneLineTrouble);
		else if (mAlarmType.equals("LX")) {
			mAlarmType = getResources().getString(R.string.LocalProgrammingEnded);
		}
		else if (mAlarmType.equals("MA"))
			mAlarmType = getResources().getString(R.string.MedicalAlarm);
		else if (mAlarmType.equals("MD"))
			mAlarmType = getResources().getString(R.string.MonitoringDisabled);
		else if (mAlarmType.equals("ME")) {
			mAlarmType = getResources().getString(R.string.MotionDetected);
		} else if (mAlarmType.equals("MN")) {
			mAlarmType = getResources().getString(R.string.MotionNotDetected);
		} else if (mAlarmType.equals("ND"))
			mAlarmType = getResources().getString(R.string.AlarmNotArmed);
		else if (mAlarmType.equals("NG"))
			mAlarmType = getResources().getString(R.string.AlarmNotDisarmed);
		else if (mAlarmType.equals("NI"))
			mAlarmType = getResources().getString(R.string.IntrfrnceStped);
		else if (mAlarmType.equals("OP"))
			mAlarmType = getResources().getString(R.string.AlarmOFF);
		else if (mAlarmType.equals("PA"))
			mAlarmType = getResources().getString(R.string.EmrgncyAlarm);
		else if (mAlarmType.equals("QA"))
			mAlarmType = getResources().getString(R.string.HlpAlarm);
		else if (mAlarmType.equals("RP"))
			mAlarmType = getResources().getString(R.string.AutomaticTest);
		else if (mAlarmType.equals("RX"))
			mAlarmType = getResources().getString(R.string.ManualTest);
		else if (mAlarmType.equals("SD")) {
			mAlarmType = getResources().getString(R.string.MotionDetected);
		} else if (mAlarmType.equals("SF"))
			mAlarmType = getResources().getString(R.string.SystemFailure);
		else if (mAlarmType.equals("SK"))
			mAlarmType = getResources().getString(R.string.SensrChkRstoral);
		else if (mAlarmType.equals("SN"))
			mAlarmType = getResources().getString(R.string.DeviceNotOpened);
		else if (mAlarmType.equals("SP"))
			mAlarmType = getResources().getString(R.string.SensrChkFlre);
		else if (mAlarmType.equals("TA"))
			mAlarmType = getResources().getString(R.string.PanelCaseOpen);
		else if (mAlarmType.equals("TN"))
			mAlarmType = getResources().getString(R.string.ThermostatOn);
		else if (mAlarmType.equals("TR"))
			mAlarmType = getResources().getString(R.string.PanelCaseClosed);
		else if (mAlarmType.equals("TS"))
			mAlarmType = getResources().getString(R.string.AutoTest);
		else if (mAlarmType.equals("TY"))
			mAlarmType = getResources().getString(R.string.TamperRestoral);
		else if (mAlarmType.equals("TZ"))
			mAlarmType = getResources().getString(R.string.Tamper);
		else if (mAlarmType.equals("UA"))
			mAlarmType = getResources().getString(R.string.TechnicalAlarm);
		else if (mAlarmType.equals("UR"))
			mAlarmType = getResources().getString(R.string.TechnicalRestoral);
		else if (mAlarmType.equals("WA"))
			mAlarmType = getResources().getString(R.string.WaterAlarm);
		else if (mAlarmType.equals("WR"))
			mAlarmType = getResources().getString(R.string.WaterRestoral);
		else if (mAlarmType.equals("XR"))
			mAlarmType = getResources().getString(R.string.SensorBateryOK);
		else if (mAlarmType.equals("XT"))
			mAlarmType = getResources().getString(R.string.SensorBateryChk);
		else if (mAlarmType.equals("YC"))
			mAlarmType = getResources().getString(R.string.CommunicationsFail);
		else if (mAlarmType.equals("YK"))
			mAlarmType = getResources().getString(R.string.CommunicationsRestoral);
		else if (mAlarmType.equals("YL"))
			mAlarmType = getResources().getString(R.string.BatteryCheck);
		else if (mAlarmType.equals("YR"))
			mAlarmType = getResources().getString(R.string.PanelBatryOK);
		else if (mAlarmType.equals("YT"))
			mAlarmType = getResources().getString(R.string.PanelBatryChk);
		// Returned as CharSequence, so callers pass it straight to TextView.setText.
		return mAlarmType;
	}

	/**
	 * The pull-to-refresh fetch. doInBackground runs off the main thread and only replaces
	 * mHistoryList. onPostExecute runs on the main thread, rebuilds the filtered list, installs a
	 * new adapter and ends the refresh animation.
	 */
	private class GetDataTask extends
			AsyncTask<Void, Void, List<HistoryElement>> {

		@Override
		protected List<HistoryElement> doInBackground(Void... params) {

			// Checked again here; with no network the fetch is skipped, but onPostExecute still
			// rebuilds from the cached list.
			if (isNetworkAvailable()) {
				try {
					FactoryClass.WhichSubscriptionID = 0;
					// Cleared like in loadHistoryList, so a later code 0 is not suppressed by an
					// earlier failed fetch.
					mErrorFlag = 0;
					HistoryList mtempHistoryList = mFactory.getHistoryList(
							true, "");
					if (mtempHistoryList != null)
						mHistoryList = mtempHistoryList;
				} catch (Exception e) {
					UIControls.showToast(
							getResources().getString(
									R.string.ConnectivityFailed), mContext);
				}
				// This returns the pre-refresh mDisplayList; onPostExecute ignores it and rebuilds
				// from mHistoryList.
				return mDisplayList;
			} else
				return mDisplayList;
		}

		@Override
		protected void onPostExecute(List<HistoryElement> result) {
			// Same order as the code 0 branch: rebuild first, then install the adapter that reads
			// the rebuilt list.
			loadDisplayList();
			loadListView();
			// Call onRefreshComplete when the list has been refreshed.
			((PullToRefreshList) getListView()).onRefreshComplete();

			// Unlike code 0, this path leaves the spinner's visibility untouched.
			enableButtons();
			super.onPostExecute(result);
		}
	}
}
