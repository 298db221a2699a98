/*
 * Runs the home screen of an alarm panel client: it shows the panel's arm state and any active
 * alarm, sends Arm, Home and Disarm commands, and opens the security, camera, care and history
 * screens. Every network call runs on its own short-lived thread and reports back only by posting
 * a numbered message to mMessageRefresh, whose callback on the main thread makes the view changes
 * for those results. Each load starts two queries in parallel, panel status and active alarms, and
 * the mode buttons come back only once both have reported. An accepted command starts a chain of
 * 100 ms ticks that rereads the panel about every ten seconds until it shows the requested mode.
 * mPanelRefreshCount holds both the tick count and the stop marks that onPause and Disarm set.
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

/**
 * Also a touch listener whose vertical swipes step mPosition.
 */
public class HomeScrn extends Activity implements View.OnTouchListener {
	Context mContext;
	TextView mtvUser,mtvHeader,mtvUserHeader,mtvPropertyHdr;
	TextView mtvGatewayStatus;
	PutAlarmState mPutAlarmState;
	Button mbtnSecurity, mbtnHistory, mbtnCare, mbtnCamera, mbtnArm,
			mbtnDisarm, mbtnHome;
	/**
	 * Static, so shared by every instance: 0 while the last call succeeded, 10 after a failure;
	 * message 3 skips updateButtons when it is not 0.
	 */
	static int mErrorFlag = 0;
	/**
	 * Each flag is set false when its query starts and true when its result message arrives;
	 * whichever message comes second hides the progress bar and decides the mode buttons.
	 */
	static boolean isPnelStatusApiCompleted = false;
	static boolean isActiveAlarmStatusApiCompleted = false;
	private float downY;
	private float upY;
	private float deltaY;
	/**
	 * 0 to 2 are panel modes, passed to PutAlarm and compared with AlarmPanel.PanelStatus; 4 and 5
	 * are only message codes for the handler.
	 */
	private static final int DISARMED = 0;
	private static final int ARM_AWAY = 1;
	private static final int ARM_HOME = 2;
	private static final int NO_ACTIVE_ALARM = 4;
	private static final int ACTIVE_ALARM = 5;

	RelativeLayout mlvSecurity, mlvCamera, mlvHistory, mlvCare;
	TextView mtvSecurity, mtvHistory, mtvCare, mtvCamera,mtvProperty;
	Handler mMessageRefresh;
	TextView mtvAlert;
	AlarmPanel mAlarmPanel;
	FactoryClass mFactory;
	public AlarmDevices mAlarmDevices;
	ProgressBar mpbhome;
	/**
	 * Written by the command and alarm response threads and read right after on the same thread.
	 */
	int resposecode = 0;
	/**
	 * 0 to 100 counts 100 ms ticks of the poll chain; 105 asks the chain to stop and 106 means it
	 * has stopped, and only 0 or 106 lets message 16 start a new chain.
	 */
	int mPanelRefreshCount = 0;
	/**
	 * The mode the last Arm, Home or Disarm click asked for, which message 18 compares the panel
	 * against; it starts at 5, matching none of the three modes.
	 */
	int CURRENT_PANEL_MODE = 5;
	/**
	 * Panel reads made for the current command; the third read without a match reports the command
	 * as refused.
	 */
	int mPanelRefreshTimes=0;
	/**
	 * Set to 0 to 3 by a navigation click and to 5 once navigateToscreens has acted on it.
	 */
	int mNavigationIndex;
	/**
	 * Static, kept in 0 to 2 by onTouch.
	 */
	static int mPosition = 0;
	int mScreenWidth;
	/**
	 * True from a Disarm click made while alarms are active until message 6, 59 or 99 handles the
	 * outcome.
	 */
	boolean RespondDIsarm=false;
	ActiveAlarms mActiveAlarms;
	/**
	 * False while a Disarm answers an active alarm; the back key and the settings menu then do
	 * nothing.
	 */
	boolean RespondClick = true;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features are requested before setContentView, which is why this block comes
		// first.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		else {
			// On newer platforms the action bar is kept but shows only its background, with no
			// title and no up arrow.
			requestWindowFeature(Window.FEATURE_ACTION_BAR);
			getActionBar().setBackgroundDrawable(
					getResources().getDrawable(R.drawable.actionbar));
			getActionBar().setDisplayHomeAsUpEnabled(false);
			getActionBar().setDisplayShowTitleEnabled(false);
		}
		super.onCreate(savedInstanceState);
		// Becomes the handler for any thread without its own, which includes the worker threads
		// this screen starts.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.homescreen);
		mContext = this;
		mNavigationIndex = 0;
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		// Kept for loadWidgets, which picks drawables and animation by this width.
		mScreenWidth = displayMetrics.widthPixels;
		initObj();
		// Created on the main thread, so this callback runs there; worker threads post codes here
		// instead of touching views.
		mMessageRefresh = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {

				// 3: the panel read finished. With mErrorFlag set the buttons keep their
				// drawables, since mAlarmPanel then holds an older panel or null.
				if (msg.what == 3) {
					if (mErrorFlag == 0) {
						updateButtons();
					}
					isPnelStatusApiCompleted = true;
					// The controls are released by whichever of the two query results arrives
					// last; a null or offline panel keeps them disabled.
					if (isActiveAlarmStatusApiCompleted) {
						if (mAlarmPanel != null && !mAlarmPanel.IsPanelOffline) {
							enableControls();
						} else {
							disableControls();
						}
						mpbhome.setVisibility(View.INVISIBLE);
					}
				} 
				else if (msg.what == NO_ACTIVE_ALARM)
				{
					isActiveAlarmStatusApiCompleted = true;
					if (isPnelStatusApiCompleted) {
						if (mAlarmPanel != null && !mAlarmPanel.IsPanelOffline) {
							enableControls();
						}
						else
						{
							disableControls();
						}
						mpbhome.setVisibility(View.INVISIBLE);
					}
					mtvAlert.setText(getResources().getString(R.string.NoActiveAlarm));
					mtvAlert.setTextColor(getResources().getColor(R.drawable.lightgray));
				}
				else if (msg.what == ACTIVE_ALARM)
				{
					isActiveAlarmStatusApiCompleted = true;
					if (isPnelStatusApiCompleted) {
						if (mAlarmPanel != null && !mAlarmPanel.IsPanelOffline) {
							enableControls();
						}
						else
						{
							disableControls();
						}
						mpbhome.setVisibility(View.INVISIBLE);
					}
					mtvAlert.setTextColor(getResources().getColor(R.drawable.belgacomredvi));
					// Example: zone description Hall gives the ActiveAlerts text, ": ", the
					// Location1 text, "-" and Hall; a missing or empty description shows
					// ActiveAlerts alone.
					if (mActiveAlarms != null && mActiveAlarms.AlarmZoneDescription != null
							&& !"".equals(mActiveAlarms.AlarmZoneDescription)) {
						mtvAlert.setText(getResources().getString(R.string.ActiveAlerts) + ": "
								+ getResources().getString(R.string.Location1) + "-"
								+ mActiveAlarms.AlarmZoneDescription);
					} else {
						mtvAlert.setText(getResources().getString(R.string.ActiveAlerts));
					}
				}
				else if (msg.what == 6) {
					// 6: the alarm response succeeded after its 30 s wait. If a Disarm started it,
					// the Disarm drawable and the controls return at once, without a panel read.
					if (RespondDIsarm){
						RespondDIsarm=false;
						loadArmState(DISARMED);
						enableControls();
					}
					// The response took 30 s, so no poll chain runs now. The stop mark Disarm set is
					// cleared, as in onResume, or message 16 would never poll for the next command.
					mPanelRefreshCount = 0;
					loadFromServer();
					RespondClick=true;
					enableNavigationWidgets();
				}else if (msg.what == 16) {
					// Each accepted command counts its own panel reads.
					mPanelRefreshTimes = 0;
					// 16: the server accepted a command. A Disarm while alarms are active sends
					// the alarm response instead of polling; otherwise a chain starts only when
					// the count is 0 or 106.
					if (mActiveAlarms != null) {
						if (mActiveAlarms.AlarmLength > 0 && CURRENT_PANEL_MODE== DISARMED) {
							respondToActiveAlarm();
						}
						else if (mPanelRefreshCount == 0 || mPanelRefreshCount==106) {
							mPanelRefreshCount = 0;
							WaitForPanelRefresh();
						}
					}
					else if (mPanelRefreshCount == 0 || mPanelRefreshCount==106) {
						mPanelRefreshCount = 0;
						WaitForPanelRefresh();
					}
				} 
				else if (msg.what == 17) {
					// 17: one 100 ms tick. Ticks at counts 0 to 99 each add one and wait again, so
					// about ten seconds pass; the tick that finds 100 resets the count to 0 first
					// so a missed read can restart the chain.
					if (mPanelRefreshCount < 100) {
						mPanelRefreshCount++;
						WaitForPanelRefresh();
					}
					else if (mPanelRefreshCount == 100) {
						mPanelRefreshCount = 0;
						loadPanelAfter10sec();
					}
					else if (mPanelRefreshCount==105) {
						mPanelRefreshCount = 106;
					}
				}
				else if (msg.what == 18) {
					// 18: a panel read ended. Example: Arm Away asked, the panel still shows 0
					// after reads 1 and 2, so two more ten second waits run; the third read
					// without a match posts 59, about 30 s after the command.
					mPanelRefreshTimes++;
					// With a null panel nothing further is posted, so the chain ends here.
					if (mAlarmPanel != null) {
						if (mAlarmPanel.PanelStatus == CURRENT_PANEL_MODE) {
							enableControls();
							loadArmState(CURRENT_PANEL_MODE);
						}
						else
						{
							if (mPanelRefreshTimes==3) {
								mPanelRefreshTimes=0;
								mMessageRefresh.sendEmptyMessage(59);
							}else if (mPanelRefreshCount==105) {
								// A stop was asked while the panel was read: polling ends here.
								mPanelRefreshCount = 106;
							}else {
								mPanelRefreshCount = 0;
								WaitForPanelRefresh();
							}
						}
					}
				} 
				else if (msg.what == 59) {
					// A refused Disarm sends no alarm response, so what it locked is released, as
					// message 6 does.
					if (RespondDIsarm) {
						RespondDIsarm = false;
						RespondClick = true;
						mPanelRefreshCount = 0;
					}
					// FactoryClass.isPanelOffline comes from the last panel read in updateButtons
					// and picks the dialog title.
					if (FactoryClass.isPanelOffline) {
						loadAlertMessage(getResources().getString(R.string.PanelIsOffline),getResources().getString(R.string.ReqstCantProcss));
					}else {
						loadAlertMessage(getResources().getString(R.string.InformationAlert),getResources().getString(R.string.ReqstCantProcss));
					}
				} 
				else if (msg.what == 98) {
					// 98: the active alarm query failed or returned nothing; the alert text keeps
					// its last value.
					isActiveAlarmStatusApiCompleted = true;
					if (isPnelStatusApiCompleted) {
						mpbhome.setVisibility(View.INVISIBLE);
						enableControls();
					}
					UIControls.showToast(getResources().getString(R.string.ConnectivityFailed),
							mContext);
				}
				else if (msg.what == 99) {
					// A failed alarm response also clears the stop mark that Disarm set.
					if (RespondDIsarm) {
						RespondDIsarm = false;
						mPanelRefreshCount = 0;
					}
					// 99: a network call failed. It can arrive together with message 3 from
					// loadFromServer or 18 from loadPanelAfter10sec, since those threads still
					// post after a failure.
					isPnelStatusApiCompleted = true;
					if (isActiveAlarmStatusApiCompleted) {
						mpbhome.setVisibility(View.INVISIBLE);
						enableControls();
					}
					enableNavigationWidgets();
					RespondClick=true;
					UIControls.showToast(getResources().getString(R.string.ConnectivityFailed),
							mContext);
				} 
				// Returning false lets the Handler also run its own handleMessage, which does
				// nothing for a plain Handler.
				return false;
			}
		});
	}

	/**
	 * After 10 seconds of time ,we have to check with server for panel updation.
	 */
	protected void loadPanelAfter10sec() {
		// Runs on a worker thread; a null result keeps the previous panel, so message 18 then
		// compares against the older state.
		Thread panelUpdate = new Thread() {
			@Override
			public void run() {
				try {
					AlarmPanel tempAlarmPanel = mFactory.getAlarmPanel(true);
					if (tempAlarmPanel != null) {
						mAlarmPanel = tempAlarmPanel;
					}
				} catch (Exception e) {
					// After a failure both 99 and 18 are posted.
					mMessageRefresh.sendEmptyMessage(99);
				}
				mMessageRefresh.sendEmptyMessage(18);
			}
		};
		panelUpdate.start();
	}

	/**
	 * Waits 100 ms, then posts the next panel refresh tick.
	 */
	protected void WaitForPanelRefresh() {
		// Waits on the new Thread object itself, so the 100 ms pause happens off the main thread.
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					synchronized (this) {
						wait(100);
					}
				} catch (InterruptedException e) {
					mMessageRefresh.sendEmptyMessage(99);
				}
				// Posted even after an interrupt, so the chain goes on after the 99 toast.
				mMessageRefresh.sendEmptyMessage(17);
			}
		};
		t.start();
	}

	/**
	 * Shows a dialog that only its Close button dismisses; closing releases the mode and
	 * navigation buttons and rereads panel and alarms, so the buttons again show the server state.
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
					@Override
					public void onClick(DialogInterface dialog, int which) {
						enableControls();
						enableNavigationWidgets();
						dialog.dismiss();
						loadFromServer();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
		Button button = (android.widget.Button) alert
				.findViewById(android.R.id.button1);

	}

	/**
	 * Called from message 3. Copies the offline flag into FactoryClass for the dialog of message
	 * 59, then sets the three drawables from PanelStatus; an unknown status or a null panel shows
	 * the Arm Away look, unlike loadArmState, which shows all three black for unknown values.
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
					mbtnDisarm.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.btn_blackn));
					mbtnArm.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.btn_greenn));
					mbtnHome.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.btn_blackn));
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
			// A failure while drawing is reported as message 99.
			mMessageRefresh.sendEmptyMessage(99);
		}
	}

	/**
	 * Changes the background drawables of Arm,Disarm,Home
	 * @param status
	 */
	private void loadArmState(int status) {
		// The mode's button gets its own drawable (btn_redn, btn_greenn or btn_orangen) and the
		// other two btn_blackn; any other value leaves all three btn_blackn.
		switch (status) {
		case DISARMED:
			mbtnDisarm.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_redn));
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
					R.drawable.btn_orangen));
			break;
		default:
			mbtnDisarm.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_blackn));
			mbtnArm.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_blackn));
			mbtnHome.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_blackn));
			break;
		}
	}

	/**
	 * Enables the arm,disarm,home buttons.
	 */
	protected void enableControls() {
		// Also hides the progress bar; the disabled drawables set by disableControls stay until
		// loadArmState or updateButtons runs.
		mpbhome.setVisibility(View.INVISIBLE);
		mbtnArm.setEnabled(true);
		mbtnHome.setEnabled(true);
		mbtnDisarm.setEnabled(true);
		mbtnArm.setClickable(true);
		mbtnHome.setClickable(true);
		mbtnDisarm.setClickable(true);
	}

	/**
	 * Disables the arm,disarm,home buttons.
	 */
	protected void disableControls() {
		// Locks the three mode buttons and shows the progress bar, so a second command cannot
		// start while one is pending.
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

	/**
	 * Opens the screen without a transition; this activity is not finished, so onResume runs again
	 * on return.
	 */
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

	/**
	 * Picks the history screen from the two LoginScreen service flags: both give HistoryScrn,
	 * security alone MonitorHistoryScrn, care alone SeniorHistoryScrn.
	 */
	protected void navigateToHistoryScreen() {
		Intent intentHistory = new Intent();
		if (LoginScreen.mSecurityService && LoginScreen.mCareService) {
			intentHistory.setClass(this, HistoryScrn.class);
		}
		else if (LoginScreen.mSecurityService) {
			
			intentHistory.setClass(this, MonitorHistoryScrn.class);
		}
		else if (LoginScreen.mCareService) {
			
			intentHistory.setClass(this, SeniorHistoryScrn.class);
		}
		intentHistory.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intentHistory);
	}

	/**
	 * Init method
	 */
	private void initObj() {
		// Binds the views and wires every button; runs from onCreate before mMessageRefresh
		// exists, and the listeners only reach it after a click, once onCreate has finished.
		mlvSecurity = (RelativeLayout) findViewById(R.id.lvSecurity);
		mlvCamera = (RelativeLayout) findViewById(R.id.lvCamera);
		mlvCare = (RelativeLayout) findViewById(R.id.lvCare);
		mlvHistory = (RelativeLayout) findViewById(R.id.lvHistory);
		mtvUser = (TextView) findViewById(R.id.tvUser);
		mbtnSecurity = (Button) findViewById(R.id.tvSecurity);
		mbtnHistory = (Button) findViewById(R.id.tvHistory);
		mtvProperty=(TextView) findViewById(R.id.tvProperty);
		mbtnCare = (Button) findViewById(R.id.tvCare);
		mbtnCamera = (Button) findViewById(R.id.tvCamera);
		mbtnArm = (Button) findViewById(R.id.btnArmed);
		mbtnHome = (Button) findViewById(R.id.btnHome);
		mbtnDisarm = (Button) findViewById(R.id.btnDisarm);
		mpbhome = (ProgressBar) findViewById(R.id.pbhome);
		mtvAlert = (TextView) findViewById(R.id.tvAlert);
		mtvHeader=(TextView) findViewById(R.id.mainHeader);
		mtvUserHeader=(TextView) findViewById(R.id.tvUserHdr);
		mtvPropertyHdr=(TextView) findViewById(R.id.tvPropertyHdr);
		mtvGatewayStatus=(TextView) findViewById(R.id.tvGateWayStatus); 
		mtvSecurity=(TextView) findViewById(R.id.tvSecurityHdr);
		mtvCamera=(TextView) findViewById(R.id.tvSCamerHdr);
		mtvHistory=(TextView) findViewById(R.id.tvHistoryHdr);
		mtvCare = (TextView) findViewById(R.id.tvSCareHdr);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int Width = metrics.widthPixels;
		// On widths other than 480 px each mode button gets a third of the width less one eighth,
		// in integer division. Example: 720 px gives (720 - 90) / 3 = 210 px; 1080 px gives (1080
		// - 135) / 3 = 315 px.
		if (Width != 480) {
			ViewGroup.LayoutParams params = mbtnArm.getLayoutParams();
			params.width = (Width - (Width / 8)) / 3;
			mbtnArm.setLayoutParams(params);
			params = mbtnDisarm.getLayoutParams();
			params.width = (Width - (Width / 8)) / 3;
			mbtnDisarm.setLayoutParams(params);
			params = mbtnHome.getLayoutParams();
			params.width = (Width - (Width / 8)) / 3;
			mbtnHome.setLayoutParams(params);
		}
		// The three mode clicks share one pattern: lock the controls, store the asked mode for
		// message 18, and send the command on a worker thread; HTTP 200 or 201 posts 16, any other
		// code or an exception posts 59.
		mbtnArm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				disableControls();
				CURRENT_PANEL_MODE = ARM_AWAY;
				mErrorFlag = 0;
				Thread t2 = new Thread() {
					@Override
					public void run() {
						try {
							resposecode = FactoryClass.getInstance()
									.PutAlarm(true, ARM_AWAY, true);
							if (resposecode == HttpURLConnection.HTTP_OK || resposecode == HttpURLConnection.HTTP_CREATED) {
								mMessageRefresh.sendEmptyMessage(16);
							} else {
								mMessageRefresh.sendEmptyMessage(59);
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
		mbtnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				disableControls();
				CURRENT_PANEL_MODE = ARM_HOME;
				mErrorFlag = 0;
				Thread t2 = new Thread() {
					@Override
					public void run() {
						try {
							resposecode = FactoryClass.getInstance().PutAlarm(
									true, ARM_HOME, true);
							if (resposecode == HttpURLConnection.HTTP_OK || resposecode == HttpURLConnection.HTTP_CREATED) {
								mMessageRefresh.sendEmptyMessage(16);
							} else {
								mMessageRefresh.sendEmptyMessage(59);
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
				// With alarms active, Disarm also answers the alarm: navigation, back and settings
				// are locked, and 105 stops a poll chain still running from an earlier command at
				// its next tick or read.
				if (mActiveAlarms!=null && mActiveAlarms.AlarmLength>0) {
					RespondDIsarm=true;
					disableNavigationWidgets();
					RespondClick=false;
					mPanelRefreshCount=105;
				}
				disableControls();
				CURRENT_PANEL_MODE = DISARMED;
				mErrorFlag = 0;
				Thread t2 = new Thread() {
					@Override
					public void run() {
						try {
							resposecode = FactoryClass.getInstance().PutAlarm(
									true, DISARMED, true);
							if (resposecode == HttpURLConnection.HTTP_OK || resposecode == HttpURLConnection.HTTP_CREATED) {
								mMessageRefresh.sendEmptyMessage(16);
							} else {
								mMessageRefresh.sendEmptyMessage(59);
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
		// Each navigation click shows the pressed drawable and locks all four navigation buttons
		// against a second tap; loadWidgets in onResume restores both.
		mbtnSecurity.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mbtnSecurity.setBackgroundDrawable(getResources().getDrawable(R.drawable.lightsecurityhome));
				disableNavigationWidgets();
				mNavigationIndex = 0;			
				navigateToscreens();
			}
		});
		mbtnCamera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mbtnCamera.setBackgroundDrawable(getResources().getDrawable(R.drawable.lightcamerahome));
				disableNavigationWidgets();
				mNavigationIndex = 1;			
				navigateToscreens();
			}
		});
		mbtnCare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mbtnCare.setBackgroundDrawable(getResources().getDrawable(R.drawable.lightcarehome));
				mNavigationIndex = 2;			
				disableNavigationWidgets();
				navigateToscreens();
			}
		});
		mbtnHistory.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mbtnHistory.setBackgroundDrawable(getResources().getDrawable(R.drawable.lighthistoryhome));
				disableNavigationWidgets();
				mNavigationIndex = 3;			
				navigateToscreens();
			}
		});
	}
	/**
	 * This method will call to navigate to particluar screen.
	 */
	protected void navigateToscreens() {
		// Acts once per index: after starting a screen the index becomes 5, which no branch
		// matches.
		if (mNavigationIndex == 0) {
			mNavigationIndex = 5;
			navigateToAlarmScreen();
		} else if (mNavigationIndex == 1) {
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
	 * Used while a navigation or an alarm response is under way; enableNavigationWidgets undoes
	 * it.
	 */
	protected void disableNavigationWidgets() {
		mbtnSecurity.setClickable(false);
		mbtnCare.setClickable(false);
		mbtnCamera.setClickable(false);	
		mbtnHistory.setClickable(false);
		mbtnSecurity.setEnabled(false);
		mbtnCare.setEnabled(false);
		mbtnCamera.setEnabled(false);
		mbtnHistory.setEnabled(false);
	}
	protected void enableNavigationWidgets() {
		mbtnSecurity.setClickable(true);
		mbtnCare.setClickable(true);
		mbtnCamera.setClickable(true);
		mbtnHistory.setClickable(true);
		mbtnSecurity.setEnabled(true);
		mbtnCare.setEnabled(true);
		mbtnCamera.setEnabled(true);
		mbtnHistory.setEnabled(true);
	}

	/**
	 * Runs on first show and on every return from another screen, so panel and alarms are reread
	 * each time.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// A stop mark left by onPause or Disarm is cleared so message 16 can start a chain for
			// the next command.
			if (mPanelRefreshCount==106 || mPanelRefreshCount==105) {
				mPanelRefreshCount =0;
			}
			// Without a FactoryClass instance, or on an AlarmScrn refresh flag of 3, the screen
			// closes instead of loading.
			if (FactoryClass.getInstance() != null) {
				mpbhome.setVisibility(View.VISIBLE);
				if (AlarmScrn.mbtnRefreshFlag==3) {
					finish();
					mpbhome.setVisibility(View.INVISIBLE);
				}
				else {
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
	 * Gets panel status, reading mode active / offline. 
	 */
	private void loadFromServer() {
		// Disables the mode buttons without the disabled drawable, so they keep showing the last
		// known mode while the reads run.
		mpbhome.setVisibility(View.VISIBLE);
		mbtnArm.setEnabled(false);
		mbtnHome.setEnabled(false);
		mbtnDisarm.setEnabled(false);
		mbtnArm.setClickable(false);
		mbtnHome.setClickable(false);
		mbtnDisarm.setClickable(false);
		// The panel flag is cleared here and the alarm flag in getActiveAlarmStatusFromServer, so
		// both results must arrive again before the controls return.
		isPnelStatusApiCompleted = false;
		mErrorFlag = 0;
		Thread t = new Thread() {
			public void run() {
				mFactory = FactoryClass.getInstance();
				try {
					// Without a factory the thread ends with no message, so the panel flag stays
					// false.
					if (mFactory != null) {
						AlarmPanel tempAlarmPanel = mFactory.getAlarmPanel(true);
						if (tempAlarmPanel != null) {
							mAlarmPanel = tempAlarmPanel;
						}
						else
						{
							mErrorFlag = 10;
							mMessageRefresh.sendEmptyMessage(99);
							return;
						}
					} else {
						return;
					}
				} catch (Exception e) {
					// The catch does not return, so message 3 still follows 99; mErrorFlag 10
					// makes message 3 skip updateButtons.
					mErrorFlag = 10;
					mMessageRefresh.sendEmptyMessage(99);
				}
				mMessageRefresh.sendEmptyMessage(3);
			};
		};
		t.start();
		// Started right after the panel thread, so the two queries run at the same time and may
		// finish in either order.
		getActiveAlarmStatusFromServer();
	}
	/**
	 * gets active alarm status by checks active alert status.
	 */
	private void getActiveAlarmStatusFromServer() {
		// On success the result goes to mActiveAlarms and 5 is posted when AlarmLength is above 0,
		// else 4; an exception or a null result posts 98, and without a factory nothing is posted.
		isActiveAlarmStatusApiCompleted = false;
		Thread tActiveAlarm = new Thread() {
			@Override
			public void run() {
				ActiveAlarms tempAvtiveAlarmDetermin=null;
				mFactory = FactoryClass.getInstance();
				boolean tComplete=false;
				try {
					if (mFactory != null) {
						tempAvtiveAlarmDetermin = FactoryClass.getInstance().getActiveAlarm(true,0);
						tComplete= true;
					}
				} catch (Exception e) {
					mMessageRefresh.sendEmptyMessage(98);
					tComplete= false;

				}
				if (tComplete==true) {
					if (tempAvtiveAlarmDetermin != null) {
						mActiveAlarms=tempAvtiveAlarmDetermin;
						if (mActiveAlarms.AlarmLength > 0) {
							mMessageRefresh.sendEmptyMessage(ACTIVE_ALARM);
						} else {
							mMessageRefresh.sendEmptyMessage(NO_ACTIVE_ALARM);
						}
					}else{
						mMessageRefresh.sendEmptyMessage(98);
					}
				}
			}
		};
		tActiveAlarm.start();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Marks a stop, so a poll chain running while another screen is shown ends at its next
		// tick or read instead of reading the panel again.
		mPanelRefreshCount=105;
	}
	
	/**
	 * Loads the navigation backgrounds according to screen size and starts the animation.
	 */
	private void loadWidgets() {
		// Also undoes the pressed drawables and locked state a navigation click left. Widths under
		// 480 px use the ssetorigin animation, others setorigin; at exactly 480 px the care row is
		// not animated.
		mtvUser.setText(FactoryClass.firstName);
		mtvProperty.setText(FactoryClass.propertyName);
		enableNavigationWidgets();
		if (mScreenWidth < 480) {
			mbtnSecurity.setBackgroundDrawable(getResources().getDrawable(R.drawable.securityhome));
			mbtnCare.setBackgroundDrawable(getResources().getDrawable(R.drawable.carehome));
			mbtnCamera.setBackgroundDrawable(getResources().getDrawable(R.drawable.camerahome));
			mbtnHistory.setBackgroundDrawable(getResources().getDrawable(R.drawable.historyhome));
			Animation layoutMid = AnimationUtils.loadAnimation(this,R.anim.ssetorigin);
			layoutMid.setFillAfter(true);
			mlvSecurity.startAnimation(layoutMid);
			mlvCamera.startAnimation(layoutMid);
			mlvCare.startAnimation(layoutMid);
			mlvHistory.startAnimation(layoutMid);
		} else if (mScreenWidth == 480) {
			mbtnSecurity.setBackgroundDrawable(getResources().getDrawable(R.drawable.securityhome));
			mbtnCare.setBackgroundDrawable(getResources().getDrawable(R.drawable.carehome));
			mbtnCamera.setBackgroundDrawable(getResources().getDrawable(R.drawable.camerahome));
			mbtnHistory.setBackgroundDrawable(getResources().getDrawable(R.drawable.historyhome));
			Animation layoutMid = AnimationUtils.loadAnimation(this,R.anim.setorigin);
			layoutMid.setFillAfter(true);
			mlvSecurity.startAnimation(layoutMid);
			mlvCamera.startAnimation(layoutMid);
			mlvHistory.startAnimation(layoutMid);
		} else {
			mbtnSecurity.setBackgroundDrawable(getResources().getDrawable(R.drawable.securityhome));
			mbtnCamera.setBackgroundDrawable(getResources().getDrawable(R.drawable.camerahome));
			mbtnCare.setBackgroundDrawable(getResources().getDrawable(R.drawable.carehome));
			mbtnHistory.setBackgroundDrawable(getResources().getDrawable(R.drawable.historyhome));
			Animation layoutMid = AnimationUtils.loadAnimation(this,R.anim.setorigin);
			layoutMid.setFillAfter(true);
			mlvSecurity.startAnimation(layoutMid);
			mlvCare.startAnimation(layoutMid);
			mlvCamera.startAnimation(layoutMid);
			mlvHistory.startAnimation(layoutMid);
		}
	}
	/**
	 * Tracks vertical swipes and cycles the position accordingly.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Example: down at y 300, up at y 360 gives deltaY -60, a downward swipe, so mPosition
		// steps back with 0 wrapping to 2 and the widgets reload; an upward swipe steps forward
		// with 2 wrapping to 0 and no reload. Moves of 20 px or less change nothing, and every
		// event is consumed.
		final int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			downY = event.getY();

			break;
		}
		case MotionEvent.ACTION_UP: {
			upY = event.getY();
			deltaY = downY - upY;
			if (Math.abs(deltaY) > 20) {
				if (deltaY < 0) {
					if (mPosition > 0) {
						mPosition--;
					} else {
						mPosition = 2;
					}
					loadWidgets();
				}
				if (deltaY > 0) {
					if (mPosition < 2) {
						mPosition++;
					} else {
						mPosition = 0;
					}

				}
			}

			break;
		}
		default:
			break;
		}
		return true;
	}
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		// Back is always consumed; while a Disarm answers an alarm it does nothing, otherwise it
		// asks before exiting.
		if (keycode == KeyEvent.KEYCODE_BACK) {
			if (RespondClick) {
				loadExitconfirmation(R.string.Exit, R.string.DoYouWantExit);
			}
			return true;
		}
		return super.onKeyDown(keycode, event);
	}

	/**
	 * Alert Box to conform application exit from user.
	 * @param Title
	 * @param Message
	 */
	private void loadExitconfirmation(int Title, int Message) {
		// Yes drops the factory instance, clears the shared FactoryClass fields and finishes; No
		// only closes the dialog. Back or an outside touch cannot dismiss it.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(true);
        builder.setTitle(Title);
        builder.setMessage(Message);
        builder.setCancelable(false);
        builder.setInverseBackgroundForced(true);
		builder.setPositiveButton(getResources().getString(R.string.Yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								// clearFlags and finish run only when getInstance returns null
								// after setInstance(null).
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
		Button button = (android.widget.Button) alert
				.findViewById(android.R.id.button1);
		Button button1 = (android.widget.Button) alert
				.findViewById(android.R.id.button2);
	}

	/**
	 * Resets the FactoryClass statics that hold the selected property, subscription, device,
	 * camera, back flags and offline state.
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
		getMenuInflater().inflate(R.menu.home_activity, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Settings opens only when RespondClick is true; the item counts as handled either way.
		switch (item.getItemId()) {
		case R.id.menu_settings:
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
	 * Respond to Active Alerts by clicking disarm button.
	 */
	protected void respondToActiveAlarm() {
		// Sends the alarm response for mActiveAlarms.AlarmNo, then waits 30 s on its own Thread
		// object before posting 6 for HTTP 200 or 201, else 99; the wait also runs after a
		// refusal, while an exception skips it and posts 99 at once.
		Thread RespondUpdate = new Thread() {
			@Override
			public void run() {
				try {
					resposecode = FactoryClass.getInstance().respondToAlarm(true,mActiveAlarms.AlarmNo);
					synchronized (this) {
						wait(30000);
					}
					if (resposecode == HttpURLConnection.HTTP_OK || resposecode == HttpURLConnection.HTTP_CREATED) {
						mMessageRefresh.sendEmptyMessage(6);
					} else {
						mMessageRefresh.sendEmptyMessage(99);
					}
				} catch (Exception e) {
					mMessageRefresh.sendEmptyMessage(99);
				}
			}
		};
		RespondUpdate.start();
	}
}
