/*
 * Home screen activity that shows the user and property names, the newest history event and
 * whether an alarm is active. It offers Care, Camera and History buttons and a Settings menu item.
 * Each onResume redraws the widgets and starts two background threads: one fetches the history
 * list and the other fetches the active alarms. Both threads report through one main-thread
 * Handler using integer message codes, and the progress bar hides only after both static
 * completion flags are set. Back opens an exit prompt that drops the shared FactoryClass instance
 * and resets its static fields before finishing.
 */
package com.elririo.dorlario;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlario.model.ActiveAlarms;
import com.dorlario.model.AlarmDevices;
import com.dorlario.model.AlarmPanel;
import com.dorlario.model.FactoryClass;
import com.dorlario.model.HistoryList;
import com.dorlario.model.PutAlarmState;

public class SeniorHomeScrn extends Activity implements View.OnTouchListener {
	Button mbtnCare, mbtnCamera, mbtnHistory;
	ProgressBar mpbhome;
	Context mContext;
	HistoryList mHistoryList;
	/**
	 * Static, so every instance shares it and it survives re-creation of the activity.
	 * loadFromServer resets it to 0, and the history thread sets it to 10 on failure. Message 3
	 * refreshes the event views only while it is still 0.
	 */
	static int mErrorFlag = 0;
	public AlarmDevices mAlarmDevices;
	FactoryClass mFactory;
	Handler mMessageRefresh;
	/**
	 * Both completion flags are static and are reset at the start of each load. Whichever reply
	 * arrives second sees the other flag already set and hides mpbhome, so the bar stays up until
	 * both requests have answered.
	 */
	static boolean isPnelStatusApiCompleted = false;
	static boolean isActiveAlarmStatusApiCompleted = false;
	/**
	 * View references filled in by initObj. The eight event-detail views among them are shown or
	 * hidden together by updateLattestEvent.
	 */
	TextView mtvUser, mtvProperty, mtvHeader, mtvUserHeader, mtvPropertyHdr,
			mtvGatewayStatus, mtvCare, mtvCamera, mtvHistory, mtvEventDate,
			mtvEventTime, mtvType, mtvLocation, mtvLocationHd, mtvTypeHd,
			mtvon, mtvAlert, mtvDateTime;
	RelativeLayout mlvCare, mlvHistory, mlvCamera, mlvLeftArrow,
			mlvRightArrow;
	/**
	 * mScreenWidth is the display width in pixels, read once in onCreate; loadWidgets uses it to
	 * pick a layout. mNavigationIndex holds the pending target: 1 is camera, 2 is care, 3 is
	 * history, and 5 means navigateToscreens has already launched it.
	 */
	int mScreenWidth, mNavigationIndex;
	AlarmPanel mAlarmPanel;
	/**
	 * Static index that vertical swipes in onTouch cycle through 0, 1 and 2. Because it is static,
	 * it keeps its value across instances of this screen.
	 */
	static int mPosition = 0;
	/**
	 * Y coordinates from ACTION_DOWN and ACTION_UP. deltaY is down minus up, so it is positive
	 * when the finger moved up the screen.
	 */
	private float deltaY;
	private float downY;
	private float upY;
	PutAlarmState mPutAlarmState;
	ActiveAlarms mActiveAlarms;
	/**
	 * Message codes for the active-alarm reply. The other codes posted to mMessageRefresh are the
	 * literals 3 (history thread done), 98 (alarm request failed) and 99 (history failed).
	 */
	private static final int NO_ACTIVE_ALARM = 4;
	private static final int ACTIVE_ALARM = 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, so this branch
		// runs first. Below Honeycomb the title bar is removed. From Honeycomb on, an action bar
		// is requested and given the drawable background, with no title and no up arrow.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		else{
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar));
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		}
		super.onCreate(savedInstanceState);
		// Installs an ExceptionHandler built with this activity as the default handler for
		// uncaught exceptions on all threads of the process, including the loader threads started
		// later.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

		setContentView(R.layout.seniorhomescreen);
		
		mContext = this;
		mNavigationIndex = 0;
		// The width comes from the application context's WindowManager. On a display 480 pixels
		// wide, mScreenWidth is 480 and loadWidgets takes its middle branch.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displaymetrics);
		mScreenWidth = displaymetrics.widthPixels;

		// Must run after setContentView, because findViewById only finds views in the inflated
		// layout.
		initObj();
		// Created on the main thread with no explicit Looper, so it binds to the main looper. The
		// loader threads post codes here, and every branch runs on the UI thread, where views may
		// be changed. Returning false leaves the message unconsumed, so the Handler's own empty
		// handleMessage also runs.
		mMessageRefresh = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// Code 3: the history thread has finished. Views are refreshed only if mErrorFlag
				// is still 0. After a caught exception the thread posts 99 and then 3 with
				// mErrorFlag at 10, so this second message only marks completion.
				if (msg.what == 3) {
					isPnelStatusApiCompleted = true;
					if (isActiveAlarmStatusApiCompleted)
						mpbhome.setVisibility(View.INVISIBLE);
					if (mErrorFlag == 0)
						updateLattestEvent();
				} else if (msg.what == NO_ACTIVE_ALARM) {
					// The alarm request is done and no alarm is active. Shows the no-alarm text in
					// the violet colour resource.
					isActiveAlarmStatusApiCompleted = true;
					if (isPnelStatusApiCompleted)
						mpbhome.setVisibility(View.INVISIBLE);
					mtvAlert.setText((getResources()
							.getString(R.string.NoActiveAlarm)));
					mtvAlert.setTextColor(getResources().getColor(
							R.drawable.Violet));
				} else if (msg.what == ACTIVE_ALARM) {
					isActiveAlarmStatusApiCompleted = true;
					if (isPnelStatusApiCompleted)
						mpbhome.setVisibility(View.INVISIBLE);
					mtvAlert.setTextColor(getResources().getColor(
							R.drawable.belgacomredvi));
					// The zone is appended only when it is present and non-empty. For a zone
					// description of Hall, the text is ActiveAlerts, a colon, Location1, a dash
					// and Hall, all taken from string resources except the zone itself.
					if (mActiveAlarms != null && mActiveAlarms.AlarmZoneDescription != null && !mActiveAlarms.AlarmZoneDescription.equals(""))
						mtvAlert.setText(getResources().getString(
								R.string.ActiveAlerts)
								+ ": "
								+ getResources().getString(
										R.string.Location1)
								+ "-"
								+ mActiveAlarms.AlarmZoneDescription);
						else
							mtvAlert.setText((getResources()
									.getString(R.string.ActiveAlerts)));
				} else if (msg.what == 98) {
					// Code 98 comes from the alarm thread when its result is null or a call
					// throws. It still counts as completion so the progress bar can hide, and a
					// connectivity toast is shown.
					isActiveAlarmStatusApiCompleted = true;
					if (isPnelStatusApiCompleted)
						mpbhome.setVisibility(View.INVISIBLE);
					UIControls.showToast(
							getResources().getString(
									R.string.ConnectivityFailed), mContext);
				} else if (msg.what == 99) {
					// Code 99 comes from the history thread or from updateLattestEvent's catch
					// block. It marks the history side complete and shows the same toast.
					isPnelStatusApiCompleted = true;
					if (isActiveAlarmStatusApiCompleted)
						mpbhome.setVisibility(View.INVISIBLE);
					UIControls.showToast(
							getResources().getString(
									R.string.ConnectivityFailed), mContext);
				}
				return false;
			}
		});
	}

	/**
	 * Shows only the newest entry, history.get(0), with the detail views shown. An empty list
	 * replaces the details with the "no events" text and hides the detail views. A null list or
	 * null history changes nothing.
	 */
	protected void updateLattestEvent() {
		// Any exception here becomes message 99, so the user sees the connectivity toast and the
		// activity does not crash. This includes a NullPointerException from a null field in the
		// newest entry.
		try {
			if (mHistoryList != null && mHistoryList.history!=null) {
				if (mHistoryList.history.size() > 0) {
					mtvGatewayStatus.setText(getResources().getString(
							R.string.LastCareEvent));
					// Shown again after a load that had no events hid them.
					mtvEventTime.setVisibility(View.VISIBLE);
					mtvEventDate.setVisibility(View.VISIBLE);
					mtvType.setVisibility(View.VISIBLE);
					mtvLocation.setVisibility(View.VISIBLE);
					mtvDateTime.setVisibility(View.VISIBLE);
					mtvon.setVisibility(View.VISIBLE);
					mtvTypeHd.setVisibility(View.VISIBLE);
					mtvLocationHd.setVisibility(View.VISIBLE);
					// Date and time are both derived from the newest entry's EventDateTime through
					// FactoryClass helpers.
					mtvEventDate.setText(FactoryClass
							.getdateFromTS(mHistoryList.history.get(0).EventDateTime));
					mtvEventTime.setText(FactoryClass
							.getTimefromStamp(mHistoryList.history.get(0).EventDateTime));
					// The event type is shown in localised form, or unchanged if
					// getLocalisedString has no match for it.
					mtvType.setText((getLocalisedString(mHistoryList.history.get(0).SiaDescription)));
					// Shows the localised zone description unless three things hold: the zone is
					// "No Location", the event is not "Auto Test", and the user description is
					// neither "null" nor empty. Only then is the user description shown instead.
					// For example, zone "No Location", event "Alarm" and user "Kitchen" displays
					// Kitchen, while zone "Hall" displays Hall whatever the user field holds.
					if (!mHistoryList.history.get(0).AlarmZoneDescription.equals("No Location") ||mHistoryList.history.get(0).SiaDescription
							.equals("Auto Test") || mHistoryList.history.get(0).AlarmUserDescription.equals("null") ||mHistoryList.history.get(0).AlarmUserDescription.equals("")) {
						mtvLocation
								.setText(getLocalisedString(mHistoryList.history.get(0).AlarmZoneDescription));
					} else {
						mtvLocation
								.setText(mHistoryList.history.get(0).AlarmUserDescription);
					}
				} else {
					// With an empty list, the header says there are no events and the eight detail
					// views go to GONE so they free their layout space. The non-empty branch sets
					// them back to VISIBLE.
					mtvGatewayStatus.setText(getResources().getString(
							R.string.NoEvents));
					mtvEventTime.setVisibility(View.GONE);
					mtvEventDate.setVisibility(View.GONE);
					mtvType.setVisibility(View.GONE);
					mtvLocation.setVisibility(View.GONE);
					mtvDateTime.setVisibility(View.GONE);
					mtvon.setVisibility(View.GONE);
					mtvTypeHd.setVisibility(View.GONE);
					mtvLocationHd.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			mMessageRefresh.sendEmptyMessage(99);
		}
	}

	/**
	 * Builds a dialog that cannot be cancelled: setCancelable(false) is the later call and
	 * replaces the earlier true, so only the Close button ends it.
	 */
	protected void loadAlertMessage(String Title, String Message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(true);
		builder.setTitle((Title));
		builder.setMessage((Message));
		builder.setInverseBackgroundForced(true);
		builder.setCancelable(false);
		builder.setPositiveButton(getResources().getString(R.string.Close),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							int which) {
						// Close re-enables the navigation buttons, dismisses the dialog and starts
						// a fresh load. That load shows the progress bar again and resets both
						// completion flags.
						enableNavigationWidgets();
						dialog.dismiss();
						loadFromServer();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
		final Button button = (Button) alert
				.findViewById(android.R.id.button1);

	}

	/**
	 * Starts the care screen without a transition animation. This activity is not finished, so it
	 * stays beneath the new screen.
	 */
	protected void navigateToCareScreen() {
		Intent intentCare = new Intent(this, CareScrn.class);
		intentCare.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intentCare);
	}

	protected void navigateToCameraScreen() {
		Intent intentCamera = new Intent(this, CameraScrn.class);
		intentCamera.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intentCamera);
	}

	/**
	 * Chooses the history screen from the static service flags in LoginScreen. Both services open
	 * HistoryScrn, security alone opens MonitorHistoryScrn, and care alone opens
	 * SeniorHistoryScrn. The both-services test runs first, so that case never reaches the
	 * single-service branches.
	 */
	protected void navigateToHistoryScreen() {
		Intent intentHistory = new Intent();
		if (LoginScreen.mSecurityService && LoginScreen.mCareService)
			intentHistory.setClass(this, HistoryScrn.class);
		else if (LoginScreen.mSecurityService)
			intentHistory.setClass(this, MonitorHistoryScrn.class);
		else if (LoginScreen.mCareService)
			intentHistory.setClass(this, SeniorHistoryScrn.class);
		intentHistory.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intentHistory);
	}

	/**
	 * Binds every view field from the inflated layout and attaches the three navigation click
	 * listeners. Each listener sets a highlighted background and records the target index. It also
	 * disables all three buttons, so a second tap cannot launch another screen before this one is
	 * left.
	 */
	private void initObj() {
		mlvCamera = (RelativeLayout) findViewById(R.id.lvCamera);
		mlvCare = (RelativeLayout) findViewById(R.id.lvCare);
		mlvHistory = (RelativeLayout) findViewById(R.id.lvHistory);
		mtvUser = (TextView) findViewById(R.id.tvUser);
		mtvProperty = (TextView) findViewById(R.id.tvProperty);
		mbtnCare = (Button) findViewById(R.id.tvCare);
		mbtnCamera = (Button) findViewById(R.id.tvCamera);
		mbtnHistory = (Button) findViewById(R.id.tvHistory);
		mpbhome = (ProgressBar) findViewById(R.id.pbhome);
		mtvAlert = (TextView) findViewById(R.id.tvAlert);
		mtvHeader = (TextView) findViewById(R.id.mainHeader);
		mtvUserHeader = (TextView) findViewById(R.id.tvUserHdr);
		mtvPropertyHdr = (TextView) findViewById(R.id.tvPropertyHdr);
		mtvGatewayStatus = (TextView) findViewById(R.id.tvGateWayStatus);
		mtvCare = (TextView) findViewById(R.id.tvSCareHdr);
		mtvCamera = (TextView) findViewById(R.id.tvSCamerHdr);
		mtvHistory = (TextView) findViewById(R.id.tvHistoryHdr);
		mlvLeftArrow = (RelativeLayout) findViewById(R.id.lvArrowLeft);
		mlvRightArrow = (RelativeLayout) findViewById(R.id.lvArrowRight);
		mtvEventTime = (TextView) findViewById(R.id.tvRecordTime);
		mtvEventDate = (TextView) findViewById(R.id.tvRecordDate);
		mtvType = (TextView) findViewById(R.id.tvType);
		mtvDateTime = (TextView) findViewById(R.id.tvDateTime);
		mtvon = (TextView) findViewById(R.id.tvon);
		mtvLocation = (TextView) findViewById(R.id.tvLocation);
		mtvTypeHd = (TextView) findViewById(R.id.tvTypeHd);
		mtvLocationHd = (TextView) findViewById(R.id.tvLocationHd);
		mbtnCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mbtnCamera.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.lightcamerahome));
				disableNavigationWidgets();
				mNavigationIndex = 1;
				navigateToscreens();

			}
		});

		mbtnCare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mbtnCare.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.lightcarehome));
				mNavigationIndex = 2;
				disableNavigationWidgets();
				navigateToscreens();
			}
		});
		mbtnHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mbtnHistory.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.lighthistoryhome));
				mNavigationIndex = 3;
				disableNavigationWidgets();
				navigateToscreens();
			}
		});
	}

	/**
	 * Resets the index to 5 before launching, so a repeated call finds no match and starts
	 * nothing. Any other value, including the initial 0, also does nothing.
	 */
	protected void navigateToscreens() {
		if (mNavigationIndex == 1) {
			mNavigationIndex = 5;
			navigateToCameraScreen();
		} else if (mNavigationIndex == 2) {
			mNavigationIndex = 5;
			navigateToCareScreen();
		} else if (mNavigationIndex == 3) {
			mNavigationIndex = 5;
			navigateToHistoryScreen();
		}
	}

	/**
	 * Clears both clickable and enabled on all three buttons. enableNavigationWidgets restores
	 * both; it runs from loadWidgets on each resume and from the alert dialog's Close button.
	 */
	protected void disableNavigationWidgets() {
		mbtnCare.setClickable(false);
		mbtnCamera.setClickable(false);
		mbtnHistory.setClickable(false);
		mbtnCare.setEnabled(false);
		mbtnCamera.setEnabled(false);
		mbtnHistory.setEnabled(false);
	}

	protected void enableNavigationWidgets() {
		mbtnCare.setClickable(true);
		mbtnCamera.setClickable(true);
		mbtnHistory.setClickable(true);
		mbtnCare.setEnabled(true);
		mbtnCamera.setEnabled(true);
		mbtnHistory.setEnabled(true);
	}

	/**
	 * Runs on first start and on every return from another screen, so the data is refreshed each
	 * time this screen comes back to the front. The activity finishes when the FactoryClass
	 * instance is null, when AlarmScrn.mbtnRefreshFlag is 3, or when anything here throws.
	 * Otherwise the widgets are redrawn and a new load starts.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		try {
			if (FactoryClass.getInstance() != null) {
				mpbhome.setVisibility(View.VISIBLE);
				if (AlarmScrn.mbtnRefreshFlag == 3) {
					finish();
					mpbhome.setVisibility(View.INVISIBLE);
				} else {
					loadWidgets();
					loadFromServer();
				}
			} else {
				finish();
			}
		} catch (Exception e) {
			finish();
		}
	}

	/**
	 * Sets shared state before any thread starts: the subscription selector becomes CARE_SUB, the
	 * list is replaced by an empty HistoryList, and the history flag and mErrorFlag are reset. The
	 * progress bar is shown because the caller may be the dialog's Close button rather than
	 * onResume.
	 */
	private void loadFromServer() {
		FactoryClass.WhichSubscriptionID = FactoryClass.CARE_SUB;
		mHistoryList = new HistoryList();
		mpbhome.setVisibility(View.VISIBLE);
		isPnelStatusApiCompleted = false;
		mErrorFlag = 0;
		Thread t = new Thread() {
			public void run() {
				// mFactory is assigned by both loader threads, each from getInstance. If that
				// returns null, this thread returns without posting anything.
				mFactory = FactoryClass.getInstance();
				try {
					if (mFactory != null) {
						HistoryList mtempHistoryList = mFactory
								.getHistoryList(true, "1");
						if (mtempHistoryList != null) {
							// Only a non-null result replaces the empty list set before the thread
							// started. A null result sets mErrorFlag to 10 and posts only 99,
							// while an exception posts 99 and then falls through to post 3.
							mHistoryList = mtempHistoryList;
						} else {
							mErrorFlag = 10;
							mMessageRefresh.sendEmptyMessage(99);
							return;
						}
					} else {
						return;
					}
				} catch (Exception e) {
					mErrorFlag = 10;
					mMessageRefresh.sendEmptyMessage(99);
				}
				mMessageRefresh.sendEmptyMessage(3);
			}
		};
		t.start();
		// The alarm request starts straight after, so the two requests run in parallel and may
		// answer in either order. The completion flags cover both orders.
		getActiveAlarmStatusFromServer();
	}

	/**
	 * Resets its own completion flag, then asks for active alarms on a new thread. It posts
	 * ACTIVE_ALARM when AlarmLength is above 0, NO_ACTIVE_ALARM when it is 0 or less, and 98 on a
	 * null result or an exception. With no FactoryClass instance nothing is posted, and
	 * isActiveAlarmStatusApiCompleted stays false.
	 */
	private void getActiveAlarmStatusFromServer() {
		isActiveAlarmStatusApiCompleted = false;
		Thread tActiveAlarm = new Thread() {
			public void run() {

				mFactory = FactoryClass.getInstance();
				try {
					if (mFactory != null) {

						ActiveAlarms tempAvtiveAlarmDetermin = FactoryClass
								.getInstance().getActiveAlarm(true, 0);
						if (tempAvtiveAlarmDetermin != null) {

							// Assigned before the post, so the ACTIVE_ALARM branch on the UI
							// thread can read AlarmZoneDescription from it.
							mActiveAlarms = tempAvtiveAlarmDetermin;
							if (mActiveAlarms.AlarmLength > 0) {

								mMessageRefresh.sendEmptyMessage(ACTIVE_ALARM);
							} else {

								mMessageRefresh
										.sendEmptyMessage(NO_ACTIVE_ALARM);
							}
						} else {

							mMessageRefresh.sendEmptyMessage(98);
						}
					}

				} catch (Exception e) {

					mMessageRefresh.sendEmptyMessage(98);

				}
			}
		};
		tActiveAlarm.start();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * Fills in the user and property names from FactoryClass and re-enables navigation. The normal
	 * button backgrounds set below undo the highlight applied on tap.
	 */
	private void loadWidgets() {
		mtvUser.setText(FactoryClass.firstName);
		mtvProperty.setText(FactoryClass.propertyName);
		enableNavigationWidgets();

		// The layout depends on the width in pixels. Below 480, both side arrows show and the
		// ssetorigin animation runs. At exactly 480, the left arrow is GONE and the right is
		// INVISIBLE, so the right one still takes up space. Wider screens hide both arrows.
		// setFillAfter keeps each layout at the animation's end state, and one Animation object
		// drives all three layouts.
		if (mScreenWidth < 480) {
			mbtnCare.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.carehome));
			mbtnCamera.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.camerahome));
			mbtnHistory.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.historyhome));
			mlvLeftArrow.setVisibility(View.VISIBLE);
			mlvRightArrow.setVisibility(View.VISIBLE);
			Animation layoutMid = AnimationUtils.loadAnimation(this,
					R.anim.ssetorigin);
			layoutMid.setFillAfter(true);
			mlvCamera.startAnimation(layoutMid);
			mlvCare.startAnimation(layoutMid);
			mlvHistory.startAnimation(layoutMid);
		} else if (mScreenWidth == 480) {
			mbtnCare.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.carehome));
			mbtnCamera.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.camerahome));
			mbtnHistory.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.historyhome));
			mlvLeftArrow.setVisibility(View.GONE);
			mlvRightArrow.setVisibility(View.INVISIBLE);
			Animation layoutMid = AnimationUtils.loadAnimation(this,
					R.anim.setorigin);
			layoutMid.setFillAfter(true);
			mlvCamera.startAnimation(layoutMid);
			mlvCare.startAnimation(layoutMid);
			mlvHistory.startAnimation(layoutMid);
		} else {
			mbtnCare.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.carehome));
			mbtnCamera.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.camerahome));
			mbtnHistory.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.historyhome));
			mlvLeftArrow.setVisibility(View.GONE);
			mlvRightArrow.setVisibility(View.GONE);
			Animation layoutMid = AnimationUtils.loadAnimation(this,
					R.anim.setorigin);
			layoutMid.setFillAfter(true);
			mlvCamera.startAnimation(layoutMid);
			mlvCare.startAnimation(layoutMid);
			mlvHistory.startAnimation(layoutMid);
		}
	}

	/**
	 * Counts a vertical move of more than 20 pixels between down and up as a swipe. A downward
	 * move, such as down at y=100 and up at y=150 giving deltaY of -50, steps mPosition back
	 * (wrapping from 0 to 2) and calls loadWidgets. An upward move steps it forward (wrapping from
	 * 2 to 0) without a redraw. Shorter moves and other actions change nothing, and every event
	 * returns true, so each touch is reported as consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			upY = event.getY();
			deltaY = downY - upY;
			if (Math.abs(deltaY) > 20) {
				if (deltaY < 0) {
					if (mPosition > 0)
						mPosition--;
					else
						mPosition = 2;
					loadWidgets();
				}
				if (deltaY > 0) {
					if (mPosition < 2)
						mPosition++;
					else
						mPosition = 0;
				}
				break;
			}
		}
		return true;
	}

	/**
	 * Back is consumed and replaced by the exit prompt, so the default finish does not happen.
	 * Other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean res = false;
		if (keycode == KeyEvent.KEYCODE_BACK) {
			loadExitconfirmation(R.string.Exit, R.string.DoYouWantExit);
			res = true;
		} else {
			res = super.onKeyDown(keycode, event);
		}
		return res;
	}

	/**
	 * Uses the same non-cancellable dialog style as loadAlertMessage, with two buttons.
	 */
	private void loadExitconfirmation(int Title, int Message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(true);
		builder.setTitle(Title);
		builder.setMessage(Message);
		builder.setCancelable(false);
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton(getResources().getString(R.string.Yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							int which) {

						// Yes drops the FactoryClass instance through setInstance(null). Only if
						// getInstance then returns null are the static fields reset and this
						// activity finished. The dialog is dismissed in either case.
						if (FactoryClass.getInstance() != null)
							FactoryClass.getInstance().setInstance(null);
						if (FactoryClass.getInstance() == null) {
							clearFlags();
							finish();
						}
						dialog.dismiss();
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.No),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
		final Button button = (Button) alert
				.findViewById(android.R.id.button1);
		final Button button1 = (Button) alert
				.findViewById(android.R.id.button2);

	}

	/**
	 * Resets the static fields FactoryClass shares with other screens to 0, empty strings and
	 * false. This stops the selected property, camera, subscription, device and back flags from
	 * carrying over after exit.
	 */
	protected void clearFlags() {
		FactoryClass.mCameraBackFlag = 0;
		FactoryClass.mSettingsBackFlag = 0;
		FactoryClass.mHistoryBackFlag = 0;
		FactoryClass.WhichPropertySelected = "";
		FactoryClass.propertyName = "";
		FactoryClass.cameraName = "";
		FactoryClass.WhichSubscriptionID = 0;
		FactoryClass.WhichDeviceSeq = 0;
		FactoryClass.isPanelOffline = false;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the home_activity menu; returning true makes it shown.
		getMenuInflater().inflate(R.menu.home_activity, menu);
		return true;
	}

	/**
	 * Only the settings item is handled here: it opens SettingsScrn without animation and returns
	 * true. Every other item goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = false;
		switch (item.getItemId()) {
		case R.id.menu_settings:
			Intent intentSettings = new Intent(this,
					SettingsScrn.class);
			intentSettings.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intentSettings);
			res = true;
			break;
		default:
			res = super.onOptionsItemSelected(item);
			break;
		}
		return res;
	}

	/**
	 * Maps a server event text or two-letter code to a string resource. The if-else chain stops at
	 * the first string that is equal, and any unmatched input is returned unchanged. A null
	 * argument throws NullPointerException at the first equals call; when called from
	 * updateLattestEvent, that exception is caught and becomes message 99.
	 */
	public CharSequence getLocalisedString(String mAlarmType) {
		if (mAlarmType.equals("Alarm")) {
			mAlarmType = getResources().getString(
					R.string.Alarm);
		} else if (mAlarmType.equals("Alarm on Home")) {
			mAlarmType = getResources().getString(
					R.string.AlarmONHome);

		} else if (mAlarmType.equals("Bypass")) {
			mAlarmType = getResources().getString(
					R.string.ZoneBypass);

		} else if (mAlarmType.equals("Unlocked")) {
			mAlarmType = getResources().getString(
					R.string.Unlocked);

		} else if (mAlarmType.equals("Locked")) {
			mAlarmType = getResources().getString(
					R.string.Locked);

		} else if (mAlarmType.equals("Burglary Restoral")) {
			mAlarmType = getResources().getString(
					R.string.BurglaryRestoral);

		} else if (mAlarmType.equals("Burglary Unbypass")) {
			mAlarmType = getResources().getString(
					R.string.BurglaryUnbypass);

		} else if (mAlarmType.equals("Burglary Verified")) {
			mAlarmType = getResources().getString(
					R.string.BurglaryVerified);

		} else if (mAlarmType.equals("Check Sensor")) {
			mAlarmType = getResources().getString(
					R.string.CheckSensor);

		} else if (mAlarmType.equals("Camera Disabled")) {
			mAlarmType = getResources().getString(
					R.string.MotionDetectionOff);

		} else if (mAlarmType.equals("CO2 Alarm")) {
			mAlarmType = getResources().getString(
					R.string.CO2Alarm);

		} else if (mAlarmType.equals("CO2 Restore")) {
			mAlarmType = getResources().getString(
					R.string.CO2Restore);

		} else if (mAlarmType.equals("Alert - Alarm Off")) {
			mAlarmType = getResources().getString(
					R.string.AlertAlarmOff);

		} else if (mAlarmType.equals("Alert - Alarm On")) {
			mAlarmType = getResources().getString(
					R.string.AlertAlarmArmed);

		} else if (mAlarmType.equals("Fire Alarm Restore")) {
			mAlarmType = getResources().getString(
					R.string.FireAlarmRestore);

		} else if (mAlarmType.equals("Holdup Alarm")) {
			mAlarmType = getResources().getString(
					R.string.HoldupAlarm);

		} else if (mAlarmType.equals("Inactivity Alarm")) {
			mAlarmType = getResources().getString(
					R.string.InactivityAlarm);

		} else if (mAlarmType.equals("Motion Detected")) {
			mAlarmType = getResources().getString(
					R.string.MotionCapture);

		} else if (mAlarmType.equals("Local Program")) {
			mAlarmType = getResources().getString(
					R.string.LocalProgram);

		} else if (mAlarmType.equals("Phone Line Restoral")) {
			mAlarmType = getResources().getString(
					R.string.PhoneLineRestoral);

		} else if (mAlarmType.equals("Local Program Success")) {
			mAlarmType = getResources().getString(
					R.string.LocalProgramSuccess);

		} else if (mAlarmType.equals("Phone Line Trouble")) {
			mAlarmType = getResources().getString(
					R.string.PhoneLineTrouble);

		} else if (mAlarmType.equals("Local Programming Ended")) {
			mAlarmType = getResources().getString(
					R.string.LocalProgrammingEnded);

		} else if (mAlarmType.equals("Monitoring Disabled")) {
			mAlarmType = getResources().getString(
					R.string.MonitoringDisabled);

		} else if (mAlarmType.equals("Motion Detected")) {
			mAlarmType = getResources().getString(
					R.string.MotionDetected);

		} else if (mAlarmType.equals("No Motion Detected")) {
			mAlarmType = getResources().getString(
					R.string.MotionNotDetected);

		} else if (mAlarmType.equals("Alarm Not On")) {
			mAlarmType = getResources().getString(
					R.string.AlarmNotArmed);

		} else if (mAlarmType.equals("Alarm Not Off")) {
			mAlarmType = getResources().getString(
					R.string.AlarmNotDisarmed);

		} else if (mAlarmType.equals("Help Alarm")) {
			mAlarmType = getResources().getString(
					R.string.HlpAlarm);

		} else if (mAlarmType.equals("Automatic Test")) {
			mAlarmType = getResources().getString(
					R.string.AutomaticTest);

		} else if (mAlarmType.equals("Manual Test")) {
			mAlarmType = getResources().getString(
					R.string.ManualTest);

		} else if (mAlarmType.equals("System Failure")) {
			mAlarmType = getResources().getString(
					R.string.SystemFailure);

		} else if (mAlarmType.equals("Device Not Opened")) {
			mAlarmType = getResources().getString(
					R.string.DeviceNotOpened);

		} else if (mAlarmType.equals("Thermostat On")) {
			mAlarmType = getResources().getString(
					R.string.ThermostatOn);

		} else if (mAlarmType.equals("Tamper Restoral")) {
			mAlarmType = getResources().getString(
					R.string.TamperRestoral);

		} else if (mAlarmType.equals("Tamper")) {
			mAlarmType = getResources().getString(
					R.string.Tamper);

		} else if (mAlarmType.equals("Technical Alarm")) {
			mAlarmType = getResources().getString(
					R.string.TechnicalAlarm);

		} else if (mAlarmType.equals("Technical Restoral")) {
			mAlarmType = getResources().getString(
					R.string.TechnicalRestoral);

		} else if (mAlarmType.equals("Communications Problem")) {
			mAlarmType = getResources().getString(
					R.string.CommunicationsFail);

		} else if (mAlarmType.equals("Communications Restoral")) {
			mAlarmType = getResources().getString(
					R.string.CommunicationsRestoral);

		} else if (mAlarmType.equals("Battery Check")) {
			mAlarmType = getResources().getString(
					R.string.BatteryCheck);

		} else if (mAlarmType.equals("Alarm OFF")) {
			mAlarmType = getResources().getString(
					R.string.AlarmOFF);

		} else if (mAlarmType.equals("Alarm ON")) {
			mAlarmType = getResources()
					.getString(R.string.AlarmON);

		} else if (mAlarmType.equals("No Location")) {
			mAlarmType = getResources().getString(
					R.string.NoLocation);

		} else if (mAlarmType.equals("Door Contact")) {
			mAlarmType = getResources().getString(
					R.string.DoorContact);

		} else if (mAlarmType.equals("Contact Response")) {
			mAlarmType = getResources().getString(
					R.string.ContactResponse);

		} else if (mAlarmType.equals("Auto Test")) {
			mAlarmType = getResources().getString(
					R.string.AutoTest);

		} else if (mAlarmType.equals("Broadband Restored")) {
			mAlarmType = getResources().getString(
					R.string.BroadbandRestored);

		} else if (mAlarmType.equals("Power Restored")) {
			mAlarmType = getResources().getString(
					R.string.PowerRestored);

		} else if (mAlarmType.equals("Power Failure")) {
			mAlarmType = getResources().getString(
					R.string.PowerFailure);

		} else if (mAlarmType.equals("Burglar Cancel")) {
			mAlarmType = getResources().getString(
					R.string.BurglarCancel);

		} else if (mAlarmType.equals("Signal Blocked")) {
			mAlarmType = getResources().getString(
					R.string.SignalBlockd);

		} else if (mAlarmType.equals("Check Sensor")) {
			mAlarmType = getResources().getString(
					R.string.AlarmOn);

		} else if (mAlarmType.equals("Alarm ON")) {
			mAlarmType = getResources().getString(
					R.string.PowerFailure);

		} else if (mAlarmType.equals("Fire Alarm")) {
			mAlarmType = getResources().getString(
					R.string.FireAlarm);

		} else if (mAlarmType.equals("Broadband Failure")) {
			mAlarmType = getResources().getString(
					R.string.BroadBndFailr);

		} else if (mAlarmType.equals("Interference")) {
			mAlarmType = getResources().getString(
					R.string.Interference);

		} else if (mAlarmType.equals("Contact Test")) {
			mAlarmType = getResources().getString(
					R.string.ContactTest);

		} else if (mAlarmType.equals("Medical Alarm")) {
			mAlarmType = getResources().getString(
					R.string.MedicalAlarm);

		} else if (mAlarmType.equals("Interference Stopped")) {
			mAlarmType = getResources().getString(
					R.string.IntrfrnceStped);

		} else if (mAlarmType.equals("Alarm OFF")) {
			mAlarmType = getResources().getString(
					R.string.AlarmOffH);

		} else if (mAlarmType.equals("Emergency Alarm")) {
			mAlarmType = getResources().getString(
					R.string.EmrgncyAlarm);

		} else if (mAlarmType.equals("Panel Test")) {
			mAlarmType = getResources().getString(
					R.string.PanelTest);

		} else if (mAlarmType.equals("Signal Restored")) {
			mAlarmType = getResources().getString(
					R.string.SignalRstrd);

		} else if (mAlarmType.equals("Sensor Check Restoral")) {
			mAlarmType = getResources().getString(
					R.string.SensrChkRstoral);

		} else if (mAlarmType.equals("Sensor Check Failure")) {
			mAlarmType = getResources().getString(
					R.string.SensrChkFlre);

		} else if (mAlarmType.equals("Panel Case Open")) {
			mAlarmType = getResources().getString(
					R.string.PanelCaseOpen);

		} else if (mAlarmType.equals("Water Alarm")) {
			mAlarmType = getResources().getString(
					R.string.WaterAlarm);

		} else if (mAlarmType.equals("Water Restoral")) {
			mAlarmType = getResources().getString(
					R.string.WaterRestoral);

		} else if (mAlarmType.equals("Sensor Battery OK")) {
			mAlarmType = getResources().getString(
					R.string.SensorBateryOK);

		} else if (mAlarmType.equals("Sensor Battery Check")) {
			mAlarmType = getResources().getString(
					R.string.SensorBateryChk);

		} else if (mAlarmType.equals("Panel Battery OK")) {
			mAlarmType = getResources().getString(
					R.string.PanelBatryOK);

		} else if (mAlarmType.equals("Panel Battery Check")) {
			mAlarmType = getResources().getString(
					R.string.PanelBatryChk);

		} else if (mAlarmType.equals("Closed")) {
			mAlarmType = getResources().getString(
					R.string.Closed);

		} else if (mAlarmType.equals("Manual record")) {
			mAlarmType = getResources().getString(
					R.string.Manualrecord);

		} else if (mAlarmType.equals("Open")) {
			mAlarmType = getResources().getString(
					R.string.Open);

		} else if (mAlarmType.equals("Burgular")
				|| mAlarmType.equals("Burglar Alarm")
				|| mAlarmType.equals("Burglar")
				|| mAlarmType.equals("Burgular Alarm")) {
			mAlarmType = getResources().getString(
					R.string.Burgular);
		}  else if (mAlarmType.equals("*A")) {
			mAlarmType = getResources().getString(
					R.string.Alarm);
		} else if (mAlarmType.equals("AH")) {
			mAlarmType = getResources().getString(
					R.string.AlarmONHome);

		} else if (mAlarmType.equals("AR")) {
			mAlarmType = getResources().getString(
					R.string.PowerRestored);

		} else if (mAlarmType.equals("AT")) {
			mAlarmType = getResources().getString(
					R.string.PowerFailure);

		} else if (mAlarmType.equals("BA")) {
			mAlarmType = getResources().getString(
					R.string.Burgular);

		} else if (mAlarmType.equals("BB")) {
			mAlarmType = getResources().getString(
					R.string.ZoneBypass);

		} else if (mAlarmType.equals("BC")) {
			mAlarmType = getResources().getString(
					R.string.BurglarCancel);

		} else if (mAlarmType.equals("BD")) {
			mAlarmType = getResources().getString(
					R.string.Unlocked);

		} else if (mAlarmType.equals("BE")) {
			mAlarmType = getResources().getString(
					R.string.Locked);

		} else if (mAlarmType.equals("BR")) {
			mAlarmType = getResources().getString(
					R.string.BurglaryRestoral);

		} else if (mAlarmType.equals("BT")) {
			mAlarmType = getResources().getString(
					R.string.SignalBlockd);

		} else if (mAlarmType.equals("BU")) {
			mAlarmType = getResources().getString(
					R.string.BurglaryUnbypass);

		} else if (mAlarmType.equals("BV")) {
			mAlarmType = getResources().getString(
					R.string.BurglaryVerified);

		} else if (mAlarmType.equals("BZ")) {
			mAlarmType = getResources().getString(
					R.string.CheckSensor);

		} else if (mAlarmType.equals("CB")) {
			mAlarmType = getResources()
					.getString(R.string.AlarmON);

		} else if (mAlarmType.equals("CD")) {
			mAlarmType = getResources().getString(
					R.string.MotionDetectionOff);
		} else if (mAlarmType.equals("CL")) {
			mAlarmType = getResources()
					.getString(R.string.AlarmON);

		} else if (mAlarmType.equals("CO")) {
			mAlarmType = getResources().getString(
					R.string.CO2Alarm);

		} else if (mAlarmType.equals("CU")) {
			mAlarmType = getResources().getString(
					R.string.CO2Restore);

		} else if (mAlarmType.equals("DE")) {
			mAlarmType = getResources().getString(
					R.string.AlertAlarmOff);

		} else if (mAlarmType.equals("DG")) {
			mAlarmType = getResources().getString(
					R.string.AlertAlarmArmed);

		} else if (mAlarmType.equals("DN")) {
			mAlarmType = getResources().getString(
					R.string.Closed);

		} else if (mAlarmType.equals("DO")) {
			mAlarmType = getResources().getString(
					R.string.Open);

		} else if (mAlarmType.equals("EN")) {
			mAlarmType = getResources().getString(
					R.string.ContactResponse);

		} else if (mAlarmType.equals("FA")) {
			mAlarmType = getResources().getString(
					R.string.FireAlarm);

		} else if (mAlarmType.equals("FH")) {
			mAlarmType = getResources().getString(
					R.string.FireAlarmRestore);

		} else if (mAlarmType.equals("HA")) {
			mAlarmType = getResources().getString(
					R.string.HoldupAlarm);

		} else if (mAlarmType.equals("IF")) {
			mAlarmType = getResources().getString(
					R.string.Interference);

		} else if (mAlarmType.equals("IN")) {
			mAlarmType = getResources().getString(
					R.string.InactivityAlarm);

		} else if (mAlarmType.equals("IS")) {
			mAlarmType = getResources().getString(
					R.string.MotionCapture);

		} else if (mAlarmType.equals("IT")) {
			mAlarmType = getResources().getString(
					R.string.ContactTest);

		} else if (mAlarmType.equals("LB")) {
			mAlarmType = getResources().getString(
					R.string.LocalProgram);

		} else if (mAlarmType.equals("LR")) {
			mAlarmType = getResources().getString(
					R.string.PhoneLineRestoral);

		} else if (mAlarmType.equals("LS")) {
			mAlarmType = getResources().getString(
					R.string.LocalProgramSuccess);

		} else if (mAlarmType.equals("LT")) {
			mAlarmType = getResources().getString(
					R.string.PhoneLineTrouble);

		} else if (mAlarmType.equals("LX")) {
			mAlarmType = getResources().getString(
					R.string.LocalProgrammingEnded);

		} else if (mAlarmType.equals("MA")) {
			mAlarmType = getResources().getString(
					R.string.MedicalAlarm);

		} else if (mAlarmType.equals("MD")) {
			mAlarmType = getResources().getString(
					R.string.MonitoringDisabled);

		} else if (mAlarmType.equals("ME")) {
			mAlarmType = getResources().getString(
					R.string.MotionDetected);

		} else if (mAlarmType.equals("MN")) {
			mAlarmType = getResources().getString(
					R.string.MotionNotDetected);

		} else if (mAlarmType.equals("ND")) {
			mAlarmType = getResources().getString(
					R.string.AlarmNotArmed);

		} else if (mAlarmType.equals("NG")) {
			mAlarmType = getResources().getString(
					R.string.AlarmNotDisarmed);

		} else if (mAlarmType.equals("NI")) {
			mAlarmType = getResources().getString(
					R.string.IntrfrnceStped);

		} else if (mAlarmType.equals("OP")) {
			mAlarmType = getResources().getString(
					R.string.AlarmOFF);

		} else if (mAlarmType.equals("PA")) {
			mAlarmType = getResources().getString(
					R.string.EmrgncyAlarm);

		} else if (mAlarmType.equals("QA")) {
			mAlarmType = getResources().getString(
					R.string.HlpAlarm);

		} else if (mAlarmType.equals("RP")) {
			mAlarmType = getResources().getString(
					R.string.AutomaticTest);

		} else if (mAlarmType.equals("RX")) {
			mAlarmType = getResources().getString(
					R.string.ManualTest);

		} else if (mAlarmType.equals("SD")) {
			mAlarmType = getResources().getString(
					R.string.MotionDetected);

		} else if (mAlarmType.equals("SF")) {
			mAlarmType = getResources().getString(
					R.string.SystemFailure);

		} else if (mAlarmType.equals("SK")) {
			mAlarmType = getResources().getString(
					R.string.SensrChkRstoral);

		} else if (mAlarmType.equals("SN")) {
			mAlarmType = getResources().getString(
					R.string.DeviceNotOpened);

		} else if (mAlarmType.equals("SP")) {
			mAlarmType = getResources().getString(
					R.string.SensrChkFlre);

		} else if (mAlarmType.equals("TA")) {
			mAlarmType = getResources().getString(
					R.string.PanelCaseOpen);

		} else if (mAlarmType.equals("TN")) {
			mAlarmType = getResources().getString(
					R.string.ThermostatOn);

		} else if (mAlarmType.equals("TR")) {
			mAlarmType = getResources().getString(
					R.string.PanelCaseClosed);

		} else if (mAlarmType.equals("TS")) {
			mAlarmType = getResources().getString(
					R.string.AutoTest);

		} else if (mAlarmType.equals("TY")) {
			mAlarmType = getResources().getString(
					R.string.TamperRestoral);

		} else if (mAlarmType.equals("TZ")) {
			mAlarmType = getResources().getString(
					R.string.Tamper);

		} else if (mAlarmType.equals("UA")) {
			mAlarmType = getResources().getString(
					R.string.TechnicalAlarm);

		} else if (mAlarmType.equals("UR")) {
			mAlarmType = getResources().getString(
					R.string.TechnicalRestoral);

		} else if (mAlarmType.equals("WA")) {
			mAlarmType = getResources().getString(
					R.string.WaterAlarm);

		} else if (mAlarmType.equals("WR")) {
			mAlarmType = getResources().getString(
					R.string.WaterRestoral);

		} else if (mAlarmType.equals("XR")) {
			mAlarmType = getResources().getString(
					R.string.SensorBateryOK);

		} else if (mAlarmType.equals("XT")) {
			mAlarmType = getResources().getString(
					R.string.SensorBateryChk);

		} else if (mAlarmType.equals("YC")) {
			mAlarmType = getResources().getString(
					R.string.CommunicationsFail);

		} else if (mAlarmType.equals("YK")) {
			mAlarmType = getResources().getString(
					R.string.CommunicationsRestoral);

		} else if (mAlarmType.equals("YL")) {
			mAlarmType = getResources().getString(
					R.string.BatteryCheck);

		} else if (mAlarmType.equals("YR")) {
			mAlarmType = getResources().getString(
					R.string.PanelBatryOK);

		} else if (mAlarmType.equals("YT")) {
			mAlarmType = getResources().getString(
					R.string.PanelBatryChk);

		}

		// Returns either the resource text or the input exactly as given.
		return mAlarmType;
	}

}
