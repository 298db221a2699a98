/*
 * Drives a home screen for an alarm panel. It shows the panel's arm state and any active alarm,
 * sends Arm, Home and Disarm commands, and opens the security, camera, history and settings
 * screens. Each server call runs on its own thread and reports back by posting an empty message to
 * mMessageRefresh, whose callback on the main thread updates the views according to the message
 * code. onResume starts two parallel reads, panel status and active alarms, and whichever result
 * arrives second hides the progress bar and decides on the buttons. After an accepted command, a
 * counter-driven chain of 100 ms waits reloads the panel about every 10 s until it reports the
 * requested mode or three reloads have failed. onPause, Disarm and several messages share that
 * counter as a stop mark.
 */
package com.elririo.dorlario;

import java.net.HttpURLConnection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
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
import com.dorlario.model.FactoryClass;
import com.dorlario.model.PutAlarmState;

public class MonitorHomeScrn extends Activity implements View.OnTouchListener {

	Button mbtnArm, mbtnDisarm, mbtnHome, mbtnSecurity, mbtnCamera,
			mbtnHistory;
	TextView mtvUser, mtvProperty, mtvAlert, mtvGatewayStatus, mtvHeader,
			mtvPropertyHdr, mtvUserHeader, mtvSecurity, mtvCamera, mtvHistory;
	RelativeLayout mlvSecurity, mlvCamera, mlvHistory, mlvLeftArrow,
			mlvRightArrow, mrvSpinnerLayout;
	ProgressBar mpbhome;

	/**
	 * Panel modes are compared with AlarmPanel.PanelStatus and passed to PutAlarm. NO_ACTIVE_ALARM
	 * and ACTIVE_ALARM also serve as handler message codes.
	 */
	private static final int DISARMED = 0;
	private static final int ARM_AWAY = 1;
	private static final int ARM_HOME = 2;
	private static final int NO_ACTIVE_ALARM = 4;
	private static final int ACTIVE_ALARM = 5;
	/**
	 * Set to 10 by a failed read or command and reset to 0 before each new one. Message 3 skips
	 * updateButtons while it is nonzero. It is static, so it is shared by every instance of this
	 * screen.
	 */
	static int mErrorFlag = 0;
	public AlarmDevices mAlarmDevices;
	AlarmPanel mAlarmPanel;
	ActiveAlarms mActiveAlarms;
	PutAlarmState mPutAlarmState;
	/**
	 * Completion flags for the two reads started by loadFromServer; both are static. The result
	 * message that finds the other flag already set hides the progress bar and enables or disables
	 * the arm buttons.
	 */
	static boolean isPnelStatusApiCompleted = false;
	static boolean isActiveAlarmStatusApiCompleted = false;
	FactoryClass mFactory;
	/**
	 * mNavigationIndex holds 0, 1 or 2 to pick a target in navigateToscreens, which then sets it
	 * to 5 so that no branch matches until the next click.
	 */
	int mScreenWidth, mNavigationIndex;
	Context mContext;
	/**
	 * HTTP status of the last PutAlarm or respondToAlarm call, written on worker threads.
	 */
	int resposecode = 0;
	/**
	 * Cycled through 0, 1 and 2 by vertical swipes in onTouch.
	 */
	static int mPosition = 0;
	/**
	 * Counts 100 ms waits in the poll chain from 0 to 100. 105 asks the chain to stop and 106
	 * marks it stopped. Message 16 only starts a new chain from 0 or 106.
	 */
	int mPanelRefreshCount = 0;
	/**
	 * Mode asked for by the last arm button; message 18 compares each reloaded panel status with
	 * it. The start value 5 matches none of the three modes.
	 */
	int CURRENT_PANEL_MODE = 5;
	/**
	 * Panel reloads made for the current command; a third mismatch reports the request as not
	 * processed.
	 */
	int mPanelRefreshTimes = 0;
	/**
	 * True while a Disarm issued during an active alarm awaits its alarm response. It is cleared
	 * by message 6, 59 or 99.
	 */
	boolean RespondDIsarm = false;

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView. On API 11 and later the action
		// bar is kept and styled instead of removing the title.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else {
			requestWindowFeature(Window.FEATURE_ACTION_BAR);
			getActionBar().setBackgroundDrawable(
					getResources().getDrawable(R.drawable.actionbar));
			getActionBar().setDisplayHomeAsUpEnabled(false);
			getActionBar().setDisplayShowTitleEnabled(false);
		}

		super.onCreate(savedInstanceState);
		// Installs ExceptionHandler as the default for every thread that has no handler of its
		// own, which includes the worker threads started below.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.monitorhomescreen);
		mContext = this;
		mNavigationIndex = 0;
		// Screen width in pixels, used by loadWidgets to choose one of three layouts.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		mScreenWidth = displayMetrics.widthPixels;
		initObj();

		// The Handler is built on the main thread, so every callback runs there and may touch
		// views. Worker threads only post to it after a click or after onResume, both of which
		// come after onCreate, so the field is set by then.
		mMessageRefresh = new Handler(new Handler.Callback() {
			public boolean handleMessage(Message msg) {
				// Panel read finished. It is also posted after a failed read, in which case
				// mErrorFlag is 10 and the button colours are left as they were.
				if (msg.what == 3) {
					if (mErrorFlag == 0) {
						updateButtons();
					}
					isPnelStatusApiCompleted = true;
					if (isActiveAlarmStatusApiCompleted) {
						// The buttons are enabled only when a panel was read and reports online. A
						// null or offline panel leaves them disabled and greyed, although the bar
						// is hidden on the next line.
						if (mAlarmPanel != null && !mAlarmPanel.IsPanelOffline) {
							enableControls();
						} else {
							disableControls();
						}

						mpbhome.setVisibility(View.INVISIBLE);
					}
				} else if (msg.what == NO_ACTIVE_ALARM) {
					isActiveAlarmStatusApiCompleted = true;
					if (isPnelStatusApiCompleted) {
						if (mAlarmPanel != null && !mAlarmPanel.IsPanelOffline) {
							enableControls();
						} else {
							disableControls();
						}

						mpbhome.setVisibility(View.INVISIBLE);
					}

					mtvAlert.setText(getResources().getString(
							R.string.NoActiveAlarm));
					mtvAlert.setTextColor(getResources().getColor(
							R.drawable.Violet));
				} else if (msg.what == ACTIVE_ALARM) {
					isActiveAlarmStatusApiCompleted = true;
					if (isPnelStatusApiCompleted) {
						if (mAlarmPanel != null && !mAlarmPanel.IsPanelOffline) {
							enableControls();
						} else {
							disableControls();
						}

						mpbhome.setVisibility(View.INVISIBLE);
					}
					mtvAlert.setTextColor(getResources().getColor(
							R.drawable.belgacomredvi));

					if (mActiveAlarms != null
							&& mActiveAlarms.AlarmZoneDescription != null
							&& !mActiveAlarms.AlarmZoneDescription.equals("")) {
						mtvAlert.setText(getResources().getString(
								R.string.ActiveAlerts)
								+ ": "
								+ getResources().getString(R.string.Location1)
								+ "-"
								+ mActiveAlarms.AlarmZoneDescription);
					} else {
						mtvAlert.setText(getResources().getString(
								R.string.ActiveAlerts));
					}
				} else if (msg.what == 6) {
					if (RespondDIsarm) {
						RespondDIsarm = false;
						loadArmState(DISARMED);
						enableControls();
					}
					// The response took 30 s, so no poll chain runs now. The stop mark Disarm set is
					// cleared, as in onResume, or message 16 would never poll for the next command.
					mPanelRefreshCount = 0;
					loadFromServer();
					RespondClick = true;
					enableNavigationWidgets();
					mrvSpinnerLayout.setVisibility(View.GONE);
				} else if (msg.what == 16) {
					// Each accepted command counts its own panel reads.
					mPanelRefreshTimes = 0;
					if (mActiveAlarms != null) {
						if (mActiveAlarms.AlarmLength > 0
								&& CURRENT_PANEL_MODE == DISARMED) {
							respondToActiveAlarm();
						} else {
							if (mPanelRefreshCount == 0
									|| mPanelRefreshCount == 106) {
								mPanelRefreshCount = 0;
								WaitForPanelRefresh();
							}
						}
					} else {
						if (mPanelRefreshCount == 0
								|| mPanelRefreshCount == 106) {
							mPanelRefreshCount = 0;
							WaitForPanelRefresh();
						}
					}

				} else if (msg.what == 17) {
					if (mPanelRefreshCount < 100) {
						mPanelRefreshCount++;
						WaitForPanelRefresh();
					} else if (mPanelRefreshCount == 100) {

						mPanelRefreshCount = 0;
						loadPanelAfter10sec();
					} else if (mPanelRefreshCount == 105) {
						mPanelRefreshCount = 106;

					}
				} else if (msg.what == 18) {
					mPanelRefreshTimes++;
					if (mAlarmPanel != null) {
						if (mAlarmPanel.PanelStatus == CURRENT_PANEL_MODE) {
							enableControls();
							loadArmState(CURRENT_PANEL_MODE);

						} else {
							// Every reload after a command increments mPanelRefreshTimes, which
							// message 16 sets back to 0 for each command. If it reaches 3 while
							// the panel still differs from CURRENT_PANEL_MODE, the request is
							// reported as not processed and the counter starts again. Otherwise
							// another 10 s wait begins, unless a stop was asked meanwhile.
							if (mPanelRefreshTimes == 3) {
								mPanelRefreshTimes = 0;
								mMessageRefresh.sendEmptyMessage(59);
							} else if (mPanelRefreshCount == 105) {
								// A stop was asked while the panel was read: polling ends here.
								mPanelRefreshCount = 106;
							} else {
								mPanelRefreshCount = 0;
								WaitForPanelRefresh();
							}

						}
					}
				} else if (msg.what == 59) {
					// A refused Disarm sends no alarm response, so what it locked is released, as
					// message 6 does.
					if (RespondDIsarm) {
						RespondDIsarm = false;
						RespondClick = true;
						mPanelRefreshCount = 0;
						mrvSpinnerLayout.setVisibility(View.GONE);
					}
					// FactoryClass.isPanelOffline was copied by updateButtons from the last panel
					// read, and it chooses the dialog title.
					if (FactoryClass.isPanelOffline) {
						loadAlertMessage(
								getResources().getString(
										R.string.PanelIsOffline),
								getResources().getString(
										R.string.ReqstCantProcss));
					} else {
						loadAlertMessage(getResources().getString(
								R.string.InformationAlert), getResources()
								.getString(R.string.ReqstCantProcss));
					}

				} else if (msg.what == 98) {
					isActiveAlarmStatusApiCompleted = true;
					if (isPnelStatusApiCompleted) {
						mpbhome.setVisibility(View.INVISIBLE);
						enableControls();
					}

					UIControls.showToast(
							getResources().getString(
									R.string.ConnectivityFailed), mContext);
				} else if (msg.what == 99) {
					// A failed alarm response also clears the stop mark that Disarm set.
					if (RespondDIsarm) {
						RespondDIsarm = false;
						mPanelRefreshCount = 0;
					}
					// Message 99 is also posted by a failed panel read, a failed wait or an
					// exception in updateButtons, so the panel side is marked complete here.
					isPnelStatusApiCompleted = true;
					if (isActiveAlarmStatusApiCompleted) {
						mpbhome.setVisibility(View.INVISIBLE);
						enableControls();
					}
					mrvSpinnerLayout.setVisibility(View.GONE);
					enableNavigationWidgets();
					RespondClick = true;
					UIControls.showToast(
							getResources().getString(
									R.string.ConnectivityFailed), mContext);
				}
				// Returning false passes the message on to Handler.handleMessage, which this plain
				// Handler leaves empty.
				return false;
			}
		});

	}

	/**
	 * Rereads the panel on a worker thread once the poll chain has made its 100 waits. It posts 18
	 * after the read, so the main thread compares the status with CURRENT_PANEL_MODE. A null
	 * result keeps the previous mAlarmPanel. An exception first posts 99, and 18 still follows.
	 */
	protected void loadPanelAfter10sec() {
		Thread panelUpdate = new Thread() {
			public void run() {

				try {
					AlarmPanel tempAlarmPanel = mFactory.getAlarmPanel(true);
					if (tempAlarmPanel != null) {
						mAlarmPanel = tempAlarmPanel;
					}
				} catch (Exception e) {
					mMessageRefresh.sendEmptyMessage(99);
				}

				mMessageRefresh.sendEmptyMessage(18);
			}
		};
		panelUpdate.start();
	}

	/**
	 * One step of the poll chain. A new thread waits 100 ms on its own monitor, which nothing else
	 * notifies, and then posts 17, whose handler decides whether another step is needed. An
	 * interrupt posts 99 before the 17.
	 */
	protected void WaitForPanelRefresh() {
		Thread t = new Thread() {

			public void run() {

				try {
					synchronized (this) {
						wait(100);
					}

				} catch (InterruptedException e) {
					mMessageRefresh.sendEmptyMessage(99);
				}

				mMessageRefresh.sendEmptyMessage(17);
			}
		};
		t.start();

	}

	/**
	 * Assigned in onCreate; all worker threads in this class report through it.
	 */
	Handler mMessageRefresh;

	/**
	 * Shows a dialog that only its Close button can dismiss, because the later
	 * setCancelable(false) overrides the earlier true. Close re-enables the arm and navigation
	 * buttons and starts a new read of panel and alarms.
	 */
	protected void loadAlertMessage(String Title, String Message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(true);
		builder.setTitle(Title);
		builder.setMessage(Message);

		builder.setInverseBackgroundForced(true);
		builder.setCancelable(false);
		builder.setPositiveButton(getResources().getString(R.string.Close),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						enableControls();
						enableNavigationWidgets();
						dialog.dismiss();
						loadFromServer();

					}
				});
		AlertDialog alert = builder.create();
		alert.show();
		Button button = ((Button) alert.findViewById(android.R.id.button1));
	}

	/**
	 * Colours the three arm buttons from the last panel read and copies its offline flag into
	 * FactoryClass.isPanelOffline, which message 59 reads. An unknown status or a null panel
	 * highlights Arm. Any exception becomes message 99.
	 */
	protected void updateButtons() {

		try {

			if (mAlarmPanel != null) {

				FactoryClass.isPanelOffline = mAlarmPanel.IsPanelOffline;

				switch (mAlarmPanel.PanelStatus) {
				case DISARMED:
					loadArmState(DISARMED);
					break;

				case ARM_AWAY:
					loadArmState(ARM_AWAY);
					break;

				case ARM_HOME:
					loadArmState(ARM_HOME);
					break;

				default:
					mbtnDisarm.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_blackn));
					mbtnArm.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_greenn));
					mbtnHome.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_blackn));

					break;

				}

			} else {
				mbtnDisarm.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_blackn));
				mbtnArm.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_greenn));
				mbtnHome.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_blackn));
			}

		} catch (Exception e) {
			mMessageRefresh.sendEmptyMessage(99);

		}
	}

	/**
	 * Gives exactly one button the btn_greenn background. Any status outside the three modes
	 * highlights Home, whereas the default in updateButtons highlights Arm.
	 */
	private void loadArmState(int status) {
		switch (status) {
		case DISARMED:
			mbtnDisarm.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_greenn));
			mbtnArm.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_blackn));
			mbtnHome.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_blackn));

			break;

		case ARM_AWAY:
			mbtnDisarm.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_blackn));
			mbtnArm.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_greenn));
			mbtnHome.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_blackn));

			break;

		case ARM_HOME:
			mbtnDisarm.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_blackn));
			mbtnArm.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_blackn));
			mbtnHome.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_greenn));

			break;

		default:
			mbtnDisarm.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_blackn));
			mbtnArm.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_blackn));
			mbtnHome.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_greenn));

			break;

		}

	}

	/**
	 * Only enables the buttons. The btndisable backgrounds set by disableControls stay until
	 * updateButtons or loadArmState recolours them.
	 */
	protected void enableControls() {
		mpbhome.setVisibility(View.INVISIBLE);
		mbtnArm.setEnabled(true);
		mbtnHome.setEnabled(true);
		mbtnDisarm.setEnabled(true);
		mbtnArm.setClickable(true);
		mbtnHome.setClickable(true);
		mbtnDisarm.setClickable(true);

	}

	/**
	 * Shows the progress bar and greys and locks the three arm buttons while a command or read is
	 * pending.
	 */
	protected void disableControls() {
		mpbhome.setVisibility(View.VISIBLE);
		mbtnArm.setEnabled(false);
		mbtnHome.setEnabled(false);
		mbtnDisarm.setEnabled(false);
		mbtnArm.setClickable(false);
		mbtnHome.setClickable(false);
		mbtnDisarm.setClickable(false);
		mbtnArm.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.btndisable));
		mbtnHome.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.btndisable));
		mbtnDisarm.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.btndisable));
	}

	protected void navigateToCareScreen() {
		Intent intentAlarm = new Intent(this, CareScrn.class);
		intentAlarm.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intentAlarm);
	}

	protected void navigateToAlarmScreen() {
		Intent intentAlarm = new Intent(this, AlarmScrn.class);
		intentAlarm.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intentAlarm);

	}

	protected void navigateToCameraScreen() {
		Intent intentCamera = new Intent(this, CameraScrn.class);
		intentCamera.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intentCamera);

	}

	/**
	 * Picks a history screen from the login's service flags: the combined screen when both
	 * services are set, otherwise the one for the single service that is set.
	 */
	protected void navigateToHistoryScreen() {
		Intent intentHistory = new Intent();
		if (LoginScreen.mSecurityService && LoginScreen.mCareService) {
			intentHistory.setClass(this, HistoryScrn.class);
		} else if (LoginScreen.mSecurityService) {
			intentHistory.setClass(this, MonitorHistoryScrn.class);
		} else if (LoginScreen.mCareService) {
			intentHistory.setClass(this, SeniorHistoryScrn.class);
		}

		intentHistory.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intentHistory);
	}

	/**
	 * Binds the views and installs all click handlers. It is called once from onCreate, before the
	 * Handler exists.
	 */
	private void initObj() {
		mlvSecurity = (RelativeLayout) findViewById(R.id.lvSecurity);
		mlvCamera = (RelativeLayout) findViewById(R.id.lvCamera);
		mlvHistory = (RelativeLayout) findViewById(R.id.lvHistory);
		mtvUser = (TextView) findViewById(R.id.tvUser);

		mbtnSecurity = (Button) findViewById(R.id.tvSecurity);

		mbtnHistory = (Button) findViewById(R.id.tvHistory);

		mtvProperty = (TextView) findViewById(R.id.tvProperty);

		mbtnCamera = (Button) findViewById(R.id.tvCamera);

		mbtnArm = (Button) findViewById(R.id.btnArmed);
		mbtnHome = (Button) findViewById(R.id.btnHome);
		mbtnDisarm = (Button) findViewById(R.id.btnDisarm);

		mpbhome = (ProgressBar) findViewById(R.id.pbhome);
		mtvAlert = (TextView) findViewById(R.id.tvAlert);
		mtvHeader = (TextView) findViewById(R.id.mainHeader);
		mtvUserHeader = (TextView) findViewById(R.id.tvUserHdr);
		mtvPropertyHdr = (TextView) findViewById(R.id.tvPropertyHdr);
		mtvGatewayStatus = (TextView) findViewById(R.id.tvGateWayStatus);
		mtvSecurity = (TextView) findViewById(R.id.tvSecurityHdr);
		mtvCamera = (TextView) findViewById(R.id.tvSCamerHdr);
		mtvHistory = (TextView) findViewById(R.id.tvHistoryHdr);
		mlvLeftArrow = (RelativeLayout) findViewById(R.id.lvArrowLeft);
		mlvRightArrow = (RelativeLayout) findViewById(R.id.lvArrowRight);
		mrvSpinnerLayout = (RelativeLayout) findViewById(R.id.LayoutSpinner);
		mrvSpinnerLayout.setVisibility(View.INVISIBLE);
		// Let the three arm buttons share the screen width on non-480px displays
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int Width = metrics.widthPixels;
		if (Width != 480) {
			ViewGroup.LayoutParams params = mbtnArm.getLayoutParams();
			// Each button gets a third of seven eighths of the width. For example, 720 px gives
			// (720 - 90) / 3 = 210 px.
			params.width = (Width - (Width / 8)) / 3;
			mbtnArm.setLayoutParams(params);
			params = mbtnDisarm.getLayoutParams();
			params.width = (Width - (Width / 8)) / 3;
			mbtnDisarm.setLayoutParams(params);
			params = mbtnHome.getLayoutParams();
			params.width = (Width - (Width / 8)) / 3;
			mbtnHome.setLayoutParams(params);
		}
		// Greys the buttons, records the requested mode for message 18 and sends PutAlarm on a
		// worker thread. HTTP 200 or 201 posts 16; any other code or an exception posts 59.
		mbtnArm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				disableControls();
				CURRENT_PANEL_MODE = ARM_AWAY;
				mErrorFlag = 0;
				Thread t2 = new Thread() {

					public void run() {

						try {
							resposecode = FactoryClass.getInstance().PutAlarm(
									true, ARM_AWAY, true);

							if (resposecode != HttpURLConnection.HTTP_OK && resposecode != HttpURLConnection.HTTP_CREATED) {
								mMessageRefresh.sendEmptyMessage(59);
							} else {
								mMessageRefresh.sendEmptyMessage(16);
							}

						} catch (Exception e) {
							mErrorFlag = 10;
							mMessageRefresh.sendEmptyMessage(59);
						}

					}
				};
				t2.start();

			}
		});

		// Same flow as Arm, but requests ARM_HOME.
		mbtnHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				disableControls();
				CURRENT_PANEL_MODE = ARM_HOME;
				mErrorFlag = 0;
				Thread t2 = new Thread() {

					public void run() {
						try {

							resposecode = FactoryClass.getInstance().PutAlarm(
									true, ARM_HOME, true);
							if (resposecode != HttpURLConnection.HTTP_OK && resposecode != HttpURLConnection.HTTP_CREATED) {
								mMessageRefresh.sendEmptyMessage(59);
							} else {
								mMessageRefresh.sendEmptyMessage(16);
							}

						} catch (Exception e) {
							mErrorFlag = 10;
							mMessageRefresh.sendEmptyMessage(59);
						}

					}
				};
				t2.start();

			}
		});

		mbtnDisarm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Disarming while alarms are active leads to respondToActiveAlarm through message
				// 16. Until message 6, 59 or 99 arrives, navigation, Back and Settings are blocked
				// and the spinner overlay is shown. Setting the count to 105 also stops any polling
				// loop left from an earlier arm request.
				if (mActiveAlarms != null && mActiveAlarms.AlarmLength > 0) {
					RespondDIsarm = true;
					disableNavigationWidgets();
					RespondClick = false;
					mPanelRefreshCount = 105;
					mrvSpinnerLayout.setVisibility(View.VISIBLE);
				}

				// The mode is recorded before the thread starts, so message 16 already sees
				// DISARMED when it decides whether to answer the alarm.
				disableControls();
				CURRENT_PANEL_MODE = DISARMED;
				mErrorFlag = 0;

				Thread t2 = new Thread() {

					public void run() {

						try {

							resposecode = FactoryClass.getInstance().PutAlarm(
									true, DISARMED, true);

							if (resposecode != HttpURLConnection.HTTP_OK && resposecode != HttpURLConnection.HTTP_CREATED) {
								mMessageRefresh.sendEmptyMessage(59);
							} else {
								mMessageRefresh.sendEmptyMessage(16);
							}

						} catch (Exception e) {
							mErrorFlag = 10;
							mMessageRefresh.sendEmptyMessage(59);
						}
					}
				};
				t2.start();

			}
		});

		// SECURITY BUTTON
		mbtnSecurity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Lights the tab and locks all three navigation buttons until loadWidgets unlocks
				// them again in onResume, which prevents a second screen from being opened by a
				// double tap.
				mbtnSecurity.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.lightsecurityhome));
				disableNavigationWidgets();
				mNavigationIndex = 0;
				navigateToscreens();
			}
		});

		// CAMERA BUTTON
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

		// HISTORY BUTTON
		mbtnHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mbtnHistory.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.lighthistoryhome));
				disableNavigationWidgets();
				mNavigationIndex = 2;
				navigateToscreens();

			}
		});

	}

	/**
	 * Opens the screen chosen by mNavigationIndex. Resetting the index to 5 makes a repeated call
	 * do nothing.
	 */
	protected void navigateToscreens() {

		if (mNavigationIndex == 0) {
			mNavigationIndex = 5;
			navigateToAlarmScreen();
		} else if (mNavigationIndex == 1) {
			mNavigationIndex = 5;
			navigateToCameraScreen();
		} else if (mNavigationIndex == 2) {
			mNavigationIndex = 5;
			navigateToHistoryScreen();
		}
	}

	/**
	 * Locks the three navigation buttons; enableNavigationWidgets reverses every step.
	 */
	protected void disableNavigationWidgets() {
		mbtnSecurity.setClickable(false);
		mbtnCamera.setClickable(false);
		mbtnHistory.setClickable(false);

		mbtnSecurity.setEnabled(false);
		mbtnCamera.setEnabled(false);
		mbtnHistory.setEnabled(false);

	}

	protected void enableNavigationWidgets() {
		mbtnSecurity.setClickable(true);
		mbtnCamera.setClickable(true);
		mbtnHistory.setClickable(true);

		mbtnSecurity.setEnabled(true);
		mbtnCamera.setEnabled(true);
		mbtnHistory.setEnabled(true);
	}

	/**
	 * A stop mark left by onPause or Disarm is cleared so that message 16 can start polling again.
	 * Without a FactoryClass instance, when AlarmScrn.mbtnRefreshFlag is 3, or on any exception,
	 * the screen finishes. Otherwise the labels and navigation are reset and both reads start.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (mPanelRefreshCount == 106 || mPanelRefreshCount == 105) {
				mPanelRefreshCount = 0;
			}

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
	 * Locks the arm buttons without greying them, clears the panel-complete flag and starts the
	 * panel read. The alarm read starts right after it, so the two run in parallel. A null factory
	 * returns without posting, which leaves isPnelStatusApiCompleted false.
	 */
	private void loadFromServer() {
		mpbhome.setVisibility(View.VISIBLE);
		mbtnArm.setEnabled(false);
		mbtnHome.setEnabled(false);
		mbtnDisarm.setEnabled(false);
		mbtnArm.setClickable(false);
		mbtnHome.setClickable(false);
		mbtnDisarm.setClickable(false);
		isPnelStatusApiCompleted = false;
		mErrorFlag = 0;
		Thread t = new Thread() {
			public void run() {
				mFactory = FactoryClass.getInstance();
				try {
					if (mFactory == null) {
						return;
					}
					AlarmPanel tempAlarmPanel = mFactory.getAlarmPanel(true);
					if (tempAlarmPanel != null) {
						mAlarmPanel = tempAlarmPanel;
					} else {
						mErrorFlag = 10;
						mMessageRefresh.sendEmptyMessage(99);
						return;
					}
				} catch (Exception e) {
					mErrorFlag = 10;
					mMessageRefresh.sendEmptyMessage(99);

				}

				// Also reached after an exception, so 3 follows 99 with mErrorFlag at 10.
				mMessageRefresh.sendEmptyMessage(3);
			}
		};
		t.start();
		getActiveAlarmStatusFromServer();

	}

	/**
	 * Stores the result in mActiveAlarms, which Disarm and message 16 consult, and posts
	 * ACTIVE_ALARM or NO_ACTIVE_ALARM depending on AlarmLength. A null result or an exception
	 * posts 98. Without a factory nothing is posted.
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
							mActiveAlarms = tempAvtiveAlarmDetermin;
							if (mActiveAlarms.AlarmLength > 0) {
								mMessageRefresh.sendEmptyMessage(ACTIVE_ALARM);
							} else {
								mMessageRefresh.sendEmptyMessage(NO_ACTIVE_ALARM);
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
		// 105 makes a running poll chain stop at its next step or reread; onResume clears it.
		mPanelRefreshCount = 105;
	}

	/**
	 * Fills the user and property labels, unlocks navigation and picks a layout by width. Below
	 * 480 px both arrows show and the ssetorigin animation runs. At exactly 480 px the left arrow
	 * is gone and the right arrow is invisible. Wider screens hide both arrows. setFillAfter keeps
	 * the three panels where the animation ends.
	 */
	private void loadWidgets() {
		mtvUser.setText(FactoryClass.firstName);
		mtvProperty.setText(FactoryClass.propertyName);
		enableNavigationWidgets();

		if (mScreenWidth < 480) {

			mbtnSecurity.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.securityhome));
			mbtnCamera.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.camerahome));
			mbtnHistory.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.historyhome));

			mlvLeftArrow.setVisibility(View.VISIBLE);
			mlvRightArrow.setVisibility(View.VISIBLE);

			Animation layoutMid = AnimationUtils.loadAnimation(this,
					R.anim.ssetorigin);
			layoutMid.setFillAfter(true);
			mlvSecurity.startAnimation(layoutMid);
			mlvCamera.startAnimation(layoutMid);
			mlvHistory.startAnimation(layoutMid);

		} else if (mScreenWidth == 480) {

			mbtnSecurity.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.securityhome));
			mbtnCamera.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.camerahome));
			mbtnHistory.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.historyhome));
			mlvLeftArrow.setVisibility(View.GONE);
			mlvRightArrow.setVisibility(View.INVISIBLE);

			Animation layoutMid = AnimationUtils.loadAnimation(this,
					R.anim.setorigin);
			layoutMid.setFillAfter(true);
			mlvSecurity.startAnimation(layoutMid);
			mlvCamera.startAnimation(layoutMid);
			mlvHistory.startAnimation(layoutMid);
		} else {
			mbtnSecurity.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.securityhome));
			mbtnCamera.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.camerahome));
			mbtnHistory.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.historyhome));

			mlvLeftArrow.setVisibility(View.GONE);
			mlvRightArrow.setVisibility(View.GONE);

			Animation layoutMid = AnimationUtils.loadAnimation(this,
					R.anim.setorigin);
			layoutMid.setFillAfter(true);
			mlvSecurity.startAnimation(layoutMid);
			mlvCamera.startAnimation(layoutMid);
			mlvHistory.startAnimation(layoutMid);
		}
	}

	/**
	 * Y positions of the last touch down and up and their difference, used by onTouch.
	 */
	private float downY, upY;
	private float deltaY;

	/**
	 * A vertical move of more than 20 px between down and up cycles mPosition through 0, 1 and 2.
	 * For example, down at 300 and up at 350 gives deltaY -50, so the position steps back, wraps
	 * from 0 to 2 and redraws the widgets. A drag upward steps forward and wraps from 2 to 0
	 * without redrawing. The event is always consumed.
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

					if (mPosition > 0) {
						mPosition = mPosition - 1;
					} else {
						mPosition = 2;
					}

					loadWidgets();

				}

				if (deltaY > 0) {
					if (mPosition < 2) {
						mPosition = mPosition + 1;
					} else {
						mPosition = 0;
					}

				}
			}

			break;

		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {

		// Back is consumed in both cases, but it asks for exit confirmation only when RespondClick
		// is true, so it does nothing while a Disarm awaits its alarm response.
		if (keycode == KeyEvent.KEYCODE_BACK) {
			if (RespondClick) {
				loadExitconfirmation(R.string.Exit, R.string.DoYouWantExit);
			}
		}

		else
			return super.onKeyDown(keycode, event);

		return true;
	}

	/**
	 * The dialog can only be closed by its buttons. Yes clears the FactoryClass instance, and only
	 * when getInstance then returns null does it reset the shared flags and finish.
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

					public void onClick(DialogInterface dialog, int which) {
						if (FactoryClass.getInstance() != null) {
							FactoryClass.getInstance().setInstance(null);
						}

						if (FactoryClass.getInstance() == null) {
							clearFlags();
							finish();
						}

						dialog.dismiss();
					}
				});

		builder.setNegativeButton(getResources().getString(R.string.No),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
		Button button = ((Button) alert.findViewById(android.R.id.button1));
		Button button1 = ((Button) alert.findViewById(android.R.id.button2));
	}

	/**
	 * Resets the static selections kept on FactoryClass, so that the next login starts without a
	 * chosen property, camera, subscription or device.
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

	/**
	 * False while a Disarm awaits its alarm response, which blocks Back and Settings. Messages 6
	 * and 99 set it true, and so does 59 when RespondDIsarm was set.
	 */
	boolean RespondClick = true;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home_activity, menu);
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.menu_settings: // opens the settings screen
			// While RespondClick is false the item is still reported as handled, but nothing
			// opens.
			if (RespondClick) {
				Intent intentSettings = new Intent(this, SettingsScrn.class);
				intentSettings.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intentSettings);

			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Sends respondToAlarm for mActiveAlarms.AlarmNo on a worker thread, then waits 30 s on the
	 * thread's own monitor before judging the code. HTTP 200 or 201 posts 6, which reloads
	 * everything; any other code or an exception posts 99.
	 */
	protected void respondToActiveAlarm() {

		Thread RespondUpdate = new Thread() {

			public void run() {

				try {
					resposecode = FactoryClass.getInstance().respondToAlarm(
							true, mActiveAlarms.AlarmNo);

					synchronized (this) {
						wait(30000);
					}

					if (resposecode != HttpURLConnection.HTTP_OK && resposecode != HttpURLConnection.HTTP_CREATED) {
						mMessageRefresh.sendEmptyMessage(99);
					} else {
						mMessageRefresh.sendEmptyMessage(6);
					}

				} catch (Exception e) {
					mMessageRefresh.sendEmptyMessage(99);
				}

			}
		};
		RespondUpdate.start();

	}
}
