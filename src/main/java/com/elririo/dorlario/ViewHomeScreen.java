/*
 * Home screen that shows the user and property names and the alarm status, colours and sends the
 * camera arm and disarm commands, and opens the camera, history and settings screens. Each resume
 * starts two worker threads at once: one reads the camera armed state and picks a camera device
 * sequence, the other fetches active alarms. Both post integer codes to mMessageRefresh, which
 * runs on the main thread and does all view updates. Two static flags make the progress bar hide
 * and the buttons re-enable only once both loads have reported. Arm and disarm follow the same
 * pattern, with a blocking dialog on failure that reloads when closed.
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
import android.view.ViewGroup;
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
import com.dorlario.model.CameraElements;
import com.dorlario.model.FactoryClass;
import com.dorlario.model.Properties;
import com.dorlario.model.PutAlarmState;

import java.net.HttpURLConnection;
import java.util.List;

public class ViewHomeScreen extends Activity implements View.OnTouchListener {

	Button mbtnCamera;
	Button mbtnHistory;
	Button mbtnArm;
	Button mbtnDisarm;
	ProgressBar mpbhome;
	FactoryClass mFactory;
	TextView mtvUser;
	TextView mtvProperty;
	TextView mtvAlert;
	TextView mtvHeader;
	TextView mtvUserHeader;
	TextView mtvPropertyHdr;
	TextView mtvGatewayStatus;
	TextView mtvHistory;
	TextView mtvCamera;
	RelativeLayout mlvCamera;
	RelativeLayout mlvHistory;
	RelativeLayout mlvLeftArrow;
	RelativeLayout mlvRightArrow;

	/**
	 * Reset to 0 before each request and set to 10 when a worker fails; message 3 recolours the
	 * arm buttons only while it is 0. Being static, it is shared by every instance.
	 */
	static int mErrorFlag = 0;
	/**
	 * Cleared by loadFromServer and set by message 3 or 99; paired with the next flag so whichever
	 * load finishes second re-enables the controls.
	 */
	static boolean isPnelStatusApiCompleted = false;
	static boolean isActiveAlarmStatusApiCompleted = false;
	public AlarmDevices mAlarmDevices;
	/**
	 * Handler codes for the alarm load; the other codes are literals: 3 and 99 for the panel load,
	 * 98 for alarm failure, 11 and 13 for arm and disarm success, 59 for command failure.
	 */
	private static final int NO_ACTIVE_ALARM = 4;
	public List<CameraElements> mCameraElmtListSelect;
	/**
	 * Swipe position that onTouch cycles through 0, 1 and 2, wrapping at both ends.
	 */
	static int mPosition = 0;
	/**
	 * 1 requests the camera screen and 2 the history screen; navigateToscreens sets 5 once the
	 * activity is started, so a repeat call does nothing.
	 */
	int mNavigationIndex;
	private static final int ACTIVE_ALARM = 5;
	Handler mMessageRefresh;
	PutAlarmState mPutAlarmState;
	AlarmPanel mAlarmPanel;
	ActiveAlarms mActiveAlarms;
	private float downY, upY;
	private float deltaY;
	int mScreenWidth;
	Context mContext;

	/**
	 * HTTP codes of the last camera status call and property call, written by worker threads and
	 * tested together to decide success.
	 */
	int resposecode = 0;
	int respose = 0;
	int CameraDeviceSeq = 0;
	/**
	 * Taken from the first properties element; drives updateButtons.
	 */
	boolean CameraArmedStatus = false;

	/**
	 * Status values accepted by loadArmState.
	 */
	final int DISARMED = 0;
	final int ARM_AWAY = 1;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Below Honeycomb the title bar is removed; otherwise the action bar is styled and its
		// title hidden. Window features must be requested before setContentView.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else {
			requestWindowFeature(Window.FEATURE_ACTION_BAR);
			getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar));
			getActionBar().setDisplayHomeAsUpEnabled(false);
			getActionBar().setDisplayShowTitleEnabled(false);
		}
		super.onCreate(savedInstanceState);
		// Custom ExceptionHandler
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.viewhomescreen);
		mContext = this;
		
		// Icon Navigation Flag
		mNavigationIndex = 0;
		/* get screen resolution */
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		// Kept for loadWidgets, which picks its animation by whether the width is under 480.
		mScreenWidth = displayMetrics.widthPixels;

		initObj();

		mMessageRefresh = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {

				// Panel load finished, successfully or not; on failure 99 arrives first and
				// mErrorFlag is 10, so the button colours are left alone.
				if (msg.what == 3) {

					isPnelStatusApiCompleted = true;
					if (isActiveAlarmStatusApiCompleted) {
						enableControls();
						mpbhome.setVisibility(View.INVISIBLE);
					}
					if (mErrorFlag == 0) {
						updateButtons();
					}
				} else if (msg.what == NO_ACTIVE_ALARM) {
					isActiveAlarmStatusApiCompleted = true;
					if (isPnelStatusApiCompleted) {
						enableControls();
						mpbhome.setVisibility(View.INVISIBLE);
					}
					mtvAlert.setText(getResources().getString(R.string.NoActiveAlarm));
					mtvAlert.setTextColor(getResources().getColor(R.drawable.Violet));
				}

				else if (msg.what == ACTIVE_ALARM) {
					isActiveAlarmStatusApiCompleted = true;
					if (isPnelStatusApiCompleted) {
						enableControls();
						mpbhome.setVisibility(View.INVISIBLE);
					}

					mtvAlert.setTextColor(getResources().getColor(R.drawable.belgacomredvi));

					// An empty or missing zone description falls back to the bare title; otherwise
					// the zone is appended after the location label.
					if (mActiveAlarms != null && mActiveAlarms.AlarmZoneDescription != null && !"".equals(mActiveAlarms.AlarmZoneDescription)) {
						mtvAlert.setText(getResources().getString(R.string.ActiveAlerts) + ": " + getResources().getString(R.string.Location1) + "-" + mActiveAlarms.AlarmZoneDescription);
					} else
						mtvAlert.setText(getResources().getString(R.string.ActiveAlerts));

				} else if (msg.what == 11) {
					// Arm succeeded: Arm goes green and Disarm black, and both are re-enabled
					// after disableControls greyed them.
					loadArmState(ARM_AWAY);
					enableControls();
				} else if (msg.what == 13) {
					loadArmState(DISARMED);
					enableControls();
				} else if (msg.what == 59) {

					// Command failed; the title depends on whether the panel is flagged offline.
					// The dialog's Close button reloads from the server.
					if (FactoryClass.isPanelOffline)
						loadAlertMessage(getResources().getString(R.string.PanelIsOffline), getResources().getString(R.string.ReqstCantProcss));
					else
						loadAlertMessage(getResources().getString(R.string.InformationAlert), getResources().getString(R.string.ReqstCantProcss));
				}

				else if (msg.what == 98) {

					// Alarm load failed or returned null; it still counts as finished so the panel
					// load can re-enable the controls.
					isActiveAlarmStatusApiCompleted = true;
					if (isPnelStatusApiCompleted) {
						mpbhome.setVisibility(View.INVISIBLE);
						enableControls();
					}

					UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);
				} else if (msg.what == 99) {
					isPnelStatusApiCompleted = true;
					if (isActiveAlarmStatusApiCompleted) {
						mpbhome.setVisibility(View.INVISIBLE);
						enableControls();
					}

					UIControls.showToast(getResources().getString(R.string.ConnectivityFailed), mContext);

				}

				// Returning false lets the Handler's own handleMessage run after this callback.
				return false;
			}
		});

	}

	protected void loadAlertMessage(String Title, String Message) {

		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(true);
		builder.setTitle(Title);
		builder.setMessage(Message);
		builder.setInverseBackgroundForced(true);
		// The later call wins, so the dialog ignores Back and outside taps and closes only through
		// Close.
		builder.setCancelable(false);

		builder.setPositiveButton(getResources().getString(R.string.Close), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Re-enables arm, disarm and navigation, then loadFromServer disables arm and
				// disarm again until fresh state arrives. The button colours come back from
				// updateButtons on message 3.
				enableControls();
				enableNavigationWidgets();
				dialog.dismiss();

				loadFromServer();

			}
		});

		AlertDialog alert = builder.create();
		alert.show();
		Button nbutton = (Button) alert.findViewById(android.R.id.button1);
		

	}

	protected void updateButtons() {

		try {
			// Armed shows Arm green and Disarm black; otherwise the colours are swapped.
			if (CameraArmedStatus) {
				mbtnDisarm.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_blackn));
				mbtnArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_greenn));

			} else {
				mbtnDisarm.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_greenn));
				mbtnArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_blackn));

			}

		} catch (Exception e) {
			// Any failure here is reported like a panel load failure, with a connectivity toast.
			mMessageRefresh.sendEmptyMessage(99);
		}
	}

	private void loadArmState(int status) {
		switch (status) {
		case DISARMED:
			mbtnDisarm.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_greenn));
			mbtnArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_blackn));
			break;
		case ARM_AWAY:
			mbtnDisarm.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_blackn));
			mbtnArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_greenn));
			break;
		// Unreachable from the shown callers, which pass only DISARMED or ARM_AWAY; both buttons
		// go black.
		default:
			mbtnDisarm.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_blackn));
			mbtnArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_blackn));
			break;
		}
	}

	// Method to Enable Controls
	protected void enableControls() {

		// Leaves the button backgrounds unchanged, so the grey set by disableControls remains
		// until loadArmState or updateButtons recolours them.
		mpbhome.setVisibility(View.INVISIBLE);
		mbtnArm.setEnabled(true);
		mbtnDisarm.setEnabled(true);
		mbtnArm.setClickable(true);
		mbtnDisarm.setClickable(true);

	}

	// Method to Disable Controls
	protected void disableControls() {

		mpbhome.setVisibility(View.VISIBLE);
		mbtnArm.setEnabled(false);
		mbtnDisarm.setEnabled(false);
		mbtnArm.setClickable(false);
		mbtnDisarm.setClickable(false);
		mbtnArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.btndisable));
		mbtnDisarm.setBackgroundDrawable(getResources().getDrawable(R.drawable.btndisable));
	}

	protected void navigateToCareScreen() {

		Intent intent = new Intent(this, CareScrn.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}

	protected void navigateToAlarmScreen() {
		Intent intent = new Intent(this, AlarmScrn.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);

	}

	protected void navigateToCameraScreen() {
		Intent intent = new Intent(this, CameraScrn.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);

	}

	protected void navigateToHistoryScreen() {

		// Picks the history screen from the login service flags: security and care give
		// HistoryScrn, security alone gives MonitorHistoryScrn, care alone gives
		// SeniorHistoryScrn, and camera alone gives ViewHistoryScrn.
		Intent intentHistory = new Intent();
		if (LoginScreen.mSecurityService && LoginScreen.mCareService) {	
			intentHistory.setClass(this, HistoryScrn.class);
		} else if (LoginScreen.mSecurityService) {			
			intentHistory.setClass(this, MonitorHistoryScrn.class);
		} else if (LoginScreen.mCareService) {		
			intentHistory.setClass(this, SeniorHistoryScrn.class);
		} else if (LoginScreen.mCameraService && !LoginScreen.mSecurityService && !LoginScreen.mCareService) {
			intentHistory.setClass(this, ViewHistoryScrn.class);
		}
		
		intentHistory.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intentHistory);

	}

	private void initObj() {

		mlvCamera = (RelativeLayout) findViewById(R.id.lvCamera);
		mlvHistory = (RelativeLayout) findViewById(R.id.lvHistory);
		mtvUser = (TextView) findViewById(R.id.tvUser);
		mbtnHistory = (Button) findViewById(R.id.tvHistory);
		mtvProperty = (TextView) findViewById(R.id.tvProperty);
		mbtnCamera = (Button) findViewById(R.id.tvCamera);
		mbtnArm = (Button) findViewById(R.id.btnArmed);
		mbtnDisarm = (Button) findViewById(R.id.btnDisarm);
		mpbhome = (ProgressBar) findViewById(R.id.pbhome);
		mtvAlert = (TextView) findViewById(R.id.tvAlert);
		mtvHeader = (TextView) findViewById(R.id.mainHeader);
		mtvUserHeader = (TextView) findViewById(R.id.tvUserHdr);
		mtvPropertyHdr = (TextView) findViewById(R.id.tvPropertyHdr);
        mtvGatewayStatus=(TextView) findViewById(R.id.tvGateWayStatus);
		mtvCamera = (TextView) findViewById(R.id.tvSCamerHdr);
		mtvHistory = (TextView) findViewById(R.id.tvHistoryHdr);
        mlvLeftArrow=(RelativeLayout) findViewById(R.id.lvArrowLeft);
		mlvRightArrow=(RelativeLayout) findViewById(R.id.lvArrowRight);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int Width = metrics.widthPixels;
		// On widths other than 480 each button gets (W - W/8) / 2 pixels, using integer division.
		// For example, W = 720 gives (720 - 90) / 2 = 315.
		if (Width != 480) {
			ViewGroup.LayoutParams params = mbtnArm.getLayoutParams();
			params.width = (Width - (Width / 8)) / 2;
			mbtnArm.setLayoutParams(params);
			params = mbtnDisarm.getLayoutParams();
			params.width = (Width - (Width / 8)) / 2;
			mbtnDisarm.setLayoutParams(params);

		}

		mbtnArm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Greys and locks both buttons until the handler gets 11 or 59.
				disableControls();
				resposecode = 0;
				mErrorFlag = 0;

				Thread t2 = new Thread() {

					public void run() {

						try {
							// The property update runs first, then the arm command for the device
							// chosen in loadFromServer. Network work stays off the main thread,
							// and results return only through the handler.
							respose = FactoryClass.getInstance().putProperty(true, "true");
							resposecode = FactoryClass.getInstance().PutCameraArmStatus(true, FactoryClass.WhichDeviceSeq, 1);

							// Success if the camera call returned 200, or returned 201 while the
							// property call returned 200, or the property call returned 201. For
							// example, property 200 with camera 201 succeeds, while property 200
							// with camera 500 posts 59.
							if (resposecode == HttpURLConnection.HTTP_OK || (resposecode == HttpURLConnection.HTTP_CREATED && respose == HttpURLConnection.HTTP_OK) || (respose == HttpURLConnection.HTTP_CREATED)) {
								// set Armed State
								
								mMessageRefresh.sendEmptyMessage(11);
							}

							else {
								
								mErrorFlag = 10;
								mMessageRefresh.sendEmptyMessage(59);
							}

						} catch (Exception e) {

							// Any exception from either call is treated like a rejected response.
							mErrorFlag = 10;
							mMessageRefresh.sendEmptyMessage(59);
						}

					};
				};
				t2.start();

			}
		});

		mbtnDisarm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				disableControls();
				respose = 0;
				resposecode = 0;
				mErrorFlag = 0;

				Thread t2 = new Thread() {

					public void run() {

						try {
							// Same sequence as arming, with "false" and the disarm call; success
							// posts 13.
							respose = FactoryClass.getInstance().putProperty(true, "false");
							resposecode = FactoryClass.getInstance().PutCameraDisarmStatus(true, FactoryClass.WhichDeviceSeq, 1);

							if (resposecode == HttpURLConnection.HTTP_OK || (resposecode == HttpURLConnection.HTTP_CREATED && respose == HttpURLConnection.HTTP_OK) || (respose == HttpURLConnection.HTTP_CREATED)) {
								// set Disarm State
								
								mMessageRefresh.sendEmptyMessage(13);
							}

							else {
								
								mErrorFlag = 10;
								mMessageRefresh.sendEmptyMessage(59);
							}

						} catch (Exception e) {

							mErrorFlag = 10;
							mMessageRefresh.sendEmptyMessage(59);
						}

					};
				};
				t2.start();

			}
		});
		mbtnCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the highlighted icon and disables both navigation buttons so a second tap
				// cannot start another screen. They are re-enabled by loadWidgets on resume.
				mbtnCamera.setBackgroundDrawable(getResources().getDrawable(R.drawable.lightcamerahome));
				disableNavigationWidgets();
				mNavigationIndex=1;
				navigateToscreens();

			}
		});

		mbtnHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mbtnHistory.setBackgroundDrawable(getResources().getDrawable(R.drawable.lighthistoryhome));
				disableNavigationWidgets();
				mNavigationIndex=2;
				navigateToscreens();

			}
		});

	}

	protected void navigateToscreens() {
		if (mNavigationIndex == 1) {
	        // Reset before starting the activity so the same index cannot trigger a second
	        // navigation.
	        mNavigationIndex = 5;
	        navigateToCameraScreen();
		} else if (mNavigationIndex == 2) {

	        mNavigationIndex = 5;
	        navigateToHistoryScreen();
	      
		}
		
	}

	protected void disableNavigationWidgets() {
		
		mbtnCamera.setClickable(false);
		mbtnHistory.setClickable(false);
		mbtnCamera.setEnabled(false);
		mbtnHistory.setEnabled(false);
		
	}

	protected void enableNavigationWidgets() {
		
		mbtnCamera.setClickable(true);
		mbtnHistory.setClickable(true);
		mbtnCamera.setEnabled(true);
		mbtnHistory.setEnabled(true);
		
	}

	@Override
	protected void onResume() {

		super.onResume();
		try {

			// With no factory instance, or when the alarm screen left mbtnRefreshFlag at 3, the
			// activity finishes. Otherwise the widgets and server data are refreshed on every
			// resume, including returns from other screens.
			if (FactoryClass.getInstance() != null) {
				mpbhome.setVisibility(View.VISIBLE);
				if (AlarmScrn.mbtnRefreshFlag == 3)

				{
					finish();
					mpbhome.setVisibility(View.INVISIBLE);
				}

				else {
					loadWidgets();
					loadFromServer();
				}

			} else
				finish();

		} catch (Exception e) {
			// Any failure while resuming closes the screen.
			finish();
		}

	}

	private void loadFromServer() {
		mpbhome.setVisibility(View.VISIBLE);
		// Locks the buttons without greying them, unlike disableControls, so their last colours
		// stay visible during the reload.
		mbtnArm.setEnabled(false);
		mbtnDisarm.setEnabled(false);
		mbtnArm.setClickable(false);
		mbtnDisarm.setClickable(false);
		isPnelStatusApiCompleted = false; 
		CameraDeviceSeq=0;
		mErrorFlag = 0;
		// Panel load. It always ends with message 3, also after an exception, which first sets
		// mErrorFlag and posts 99. If no factory exists it returns without posting anything.
		Thread t = new Thread() {

			public void run() {

				mFactory = FactoryClass.getInstance();

				try {

					if (mFactory == null) // If Factory is Null
						return; // Return

					Properties mtempProperties = mFactory.getProperties(true);

					if (mtempProperties != null) {
						if (mtempProperties.propertiesElementsList.size() > 0) {
							// Only the first property element is read; an empty list keeps the
							// previous value.
							CameraArmedStatus = mtempProperties.propertiesElementsList.get(0).CamerasArmed;
						}

					}
					
					FactoryClass.WhichSubscriptionID = FactoryClass.ViewSubID;
					CameraDeviceSeq = FactoryClass.WhichDeviceSeq;
					
					// Zero means no camera has been chosen yet. The first camera in the list is
					// then taken and stored globally so arm and disarm target it.
					if(CameraDeviceSeq==0){
						mCameraElmtListSelect=FactoryClass.getInstance().getCameraList(true).mCameraElementListSelect ;
					
					if (mCameraElmtListSelect != null) {

						if (mCameraElmtListSelect.size() > 0) {
							CameraDeviceSeq = mCameraElmtListSelect.get(0).DeviceSeq;	
							FactoryClass.WhichDeviceSeq = CameraDeviceSeq;	
						} 
					}
					}

				} catch (Exception e) {
					mErrorFlag = 10;
					mMessageRefresh.sendEmptyMessage(99);}
				
				
				mMessageRefresh.sendEmptyMessage(3);

			}

		};
		t.start();
		
		// Runs alongside the panel thread; the handler's flags settle the order in which they
		// finish.
		getActiveAlarmStatusFromServer();

	}

	private void getActiveAlarmStatusFromServer() {
		isActiveAlarmStatusApiCompleted = false;
		
		Thread tActiveAlarm = new Thread() {

			public void run() {

				mFactory = FactoryClass.getInstance();
				try {

					if (mFactory == null) {
						return;
					}

					else {

						// mActiveAlarms is assigned on this worker thread before the message is
						// posted, so the handler reads the value just fetched.
						ActiveAlarms tempAvtiveAlarmDetermin = FactoryClass.getInstance().getActiveAlarm(true, 0);
						
						if (tempAvtiveAlarmDetermin != null) {
							
							mActiveAlarms = tempAvtiveAlarmDetermin;

							// A positive AlarmLength posts ACTIVE_ALARM; zero or less posts
							// NO_ACTIVE_ALARM.
							if (mActiveAlarms.AlarmLength > 0) {

								mMessageRefresh.sendEmptyMessage(ACTIVE_ALARM);
							}

							else {
								mMessageRefresh.sendEmptyMessage(NO_ACTIVE_ALARM);
							}

						} else {

							// no connection
							mMessageRefresh.sendEmptyMessage(98);

						}

					}

				} catch (Exception e) {
					mMessageRefresh.sendEmptyMessage(98);
				}

			};
		};
		tActiveAlarm.start();

	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	private void loadWidgets() {
		mtvUser.setText(FactoryClass.firstName);
		mtvProperty.setText(FactoryClass.propertyName);
		// Undoes disableNavigationWidgets from an earlier tap before the user can navigate again.
		enableNavigationWidgets();
		// Both branches set the same icons and hide the arrows; only the animation resource
		// differs. setFillAfter keeps each layout at the animation's end state.
		if (mScreenWidth < 480) {
		
			mbtnCamera.setBackgroundDrawable(getResources().getDrawable(R.drawable.camerahome));
			mbtnHistory.setBackgroundDrawable(getResources().getDrawable(R.drawable.historyhome));
			mlvLeftArrow.setVisibility(View.GONE);
			mlvRightArrow.setVisibility(View.GONE);
			Animation layoutMid = AnimationUtils.loadAnimation(this, R.anim.ssetorigin);
			layoutMid.setFillAfter(true);
			mlvCamera.startAnimation(layoutMid);
			mlvHistory.startAnimation(layoutMid);

		} else {
			
			mbtnCamera.setBackgroundDrawable(getResources().getDrawable(R.drawable.camerahome));
			mbtnHistory.setBackgroundDrawable(getResources().getDrawable(R.drawable.historyhome));
			mlvLeftArrow.setVisibility(View.GONE);
			mlvRightArrow.setVisibility(View.GONE);
			Animation layoutMid = AnimationUtils.loadAnimation(this, R.anim.setorigin);
			layoutMid.setFillAfter(true);
			mlvCamera.startAnimation(layoutMid);
			mlvHistory.startAnimation(layoutMid);

		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		int action = event.getAction();
		switch (action) {

		case MotionEvent.ACTION_DOWN: {
			downY = event.getY();
			break;
		}
		case MotionEvent.ACTION_UP: {
			upY = event.getY();
			// Positive means the finger moved up. For example, down at 100 and up at 150 gives
			// -50, a downward swipe.
			deltaY = downY - upY;

			// Moves of 20 pixels or less are ignored.
			if (Math.abs(deltaY) > 20) {
				if (deltaY < 0) { // down
					// Down swipes step back, wrapping 0 to 2, and reload the widgets; up swipes
					// step forward, wrapping 2 to 0, without reloading.
					if (mPosition > 0)
						mPosition -= 1;
					else
						mPosition = 2;

					loadWidgets();

				}
				if (deltaY > 0) { // up

					if (mPosition < 2)
						mPosition += 1;

					else
						mPosition = 0;

				}

				break;
			}
		}

		}

		// Every touch is consumed, whatever its action.
		return true;
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {

		if (keycode == KeyEvent.KEYCODE_BACK) {

			// Back asks for confirmation instead of closing; returning true stops the default
			// finish.
			loadExitconfirmation(R.string.Exit, R.string.DoYouWantExit);
			return true;
		}
		return super.onKeyDown(keycode, event);
	}


	private void loadExitconfirmation(int Title, int Message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(true);
		builder.setTitle(Title);
		builder.setMessage(Message);
		builder.setCancelable(false);
		builder.setInverseBackgroundForced(true);
		builder.setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				// Clears the factory singleton; flags are reset and the activity finishes only if
				// it then reads as null.
				if (FactoryClass.getInstance() != null)
					FactoryClass.getInstance().setInstance(null);

				if (FactoryClass.getInstance() == null) {
					clearFlags();
					ViewHomeScreen.this.finish();
				}
				dialog.dismiss();
			}
		});

		builder.setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
		Button pbutton = (Button) alert.findViewById(android.R.id.button1);
		Button nbutton = (Button) alert.findViewById(android.R.id.button2);
		
	}

	/**
	 * Leaves no property, camera, subscription or device selected. WhichDeviceSeq 0 makes the next
	 * loadFromServer pick the first camera again.
	 */
	protected void clearFlags() {
		FactoryClass.mCameraBackFlag = 0; // Camera Back Flag
		FactoryClass.mSettingsBackFlag = 0; // Settings Back Flag
		FactoryClass.mHistoryBackFlag = 0; // History Back Flag
		FactoryClass.WhichPropertySelected = "";
		FactoryClass.propertyName = "";
		FactoryClass.cameraName = "";
		FactoryClass.WhichSubscriptionID = 0;
		FactoryClass.WhichDeviceSeq = 0;
		FactoryClass.isPanelOffline = false;
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home_activity, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Top Navigation bar Setting
		case R.id.menu_settings: {
			// Settings opens without a transition, like the other screens started here.
			Intent intentSettings = new Intent(this, SettingsScrn.class);
			intentSettings.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intentSettings);
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
