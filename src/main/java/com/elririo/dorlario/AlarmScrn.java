/*
 * Runs the alarm screen of an Android app: it shows the panel's arm state, siren and smart plug,
 * sends arm, disarm, siren and plug commands, and responds to an active alarm. Server calls go
 * through the FactoryClass singleton on short-lived threads. Those threads store results in fields
 * and post integer codes to two Handlers on the main thread, where all views are changed. Two
 * polling loops are chains of 100 ms waits whose counters also hold stop marks: a refresh loop
 * that reloads about every 25 seconds, and a panel loop that rereads the panel about every 10
 * seconds after a command. After each setContentView the views must be bound again.
 */
package com.elririo.dorlario;

import java.net.HttpURLConnection;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dorlario.model.ActiveAlarms;
import com.dorlario.model.AlarmDevices;
import com.dorlario.model.AlarmPanel;
import com.dorlario.model.FactoryClass;
import com.dorlario.model.PropertyZones;
import com.dorlario.model.PutAlarmState;
import com.dorlario.model.SetSmartPlugState;

/**
 * ListActivity expects every layout given to setContentView to contain a ListView with the id
 * android.R.id.list, so each of the three layouts used here needs one. Only the device-list layout
 * gets an adapter, through HistoryAdaptor.
 */
public class AlarmScrn extends ListActivity 
{

	/**
	 * Panel states. These values are compared with mAlarmPanel.PanelStatus, passed to PutAlarm as
	 * the wanted state, and used as the first three values of CURRENT_PANEL_MODE.
	 */
	private static final int DISARMED = 0;
	private static final int ARM_AWAY = 1;
	private static final int ARM_HOME = 2;
	
	/**
	 * Sent as the Mode extra when a device row opens MediaPlayerView.
	 */
	private static final int HISTORY_MODE = 1;
	
	
	Context mContext;
	FactoryClass	mFactory;
	
	
	/**
	 * Channel value sent with the smart-plug request: "0" when the click turns the plug off, "1"
	 * when it turns it on.
	 */
	String ChanelValue = "0";
	/**
	 * HTTP status of the last command. The worker thread that sent the command writes it and then
	 * reads it back on that same thread.
	 */
	int resposecode = 0;
	/**
	 * Siren state shown by the toggle: 0 for off, 3 for on, as read from SirenAlarmLength. It is
	 * static, so every instance of the screen shares it. The siren click flips it before sending
	 * it to PutAlarm.
	 */
	static int mSirenFlag;
	int autoRefreshWaitcount = 0;
	/**
	 * Stays 0 while the current load is clean; a loader thread sets 10 on failure, and message 0
	 * then skips the view update. It is static, so it is shared across instances.
	 */
	static int mErrorFlag = 0;
	/**
	 * The first onResume after onCreate sets this to 10 without loading, because onCreate has
	 * already started a load. Later onResume calls find 10 and reload.
	 */
	public static int mResumeFlag = 0;
	static int mInfoFlag = 0;
	/**
	 * False while a response to an active alarm is in flight. It keeps the settings menu from
	 * opening until message 6 sets it back.
	 */
	boolean RespondClick = true;
	/**
	 * Set when Disarm is pressed during an active alarm. The response message 6 then paints the
	 * buttons as disarmed and clears the flag.
	 */
	boolean RespondDIsarm = false;
	/**
	 * Panel loop counter: 0 to 100 counts 100 ms ticks, 105 asks a running loop to stop at its
	 * next tick, and 106 marks it stopped. Message 16 starts a new wait only from 0 or 106.
	 */
	int mPanelRefreshCount = 0;
	/**
	 * Event sequence of the alarm shown on the incident layout. A non-empty value means that
	 * layout is showing, so message 5 must inflate the main layout again before binding views.
	 */
	String mEventSeq = "";
	
	//Global Variables
	public static int mbtnRefreshFlag = 0;
	/**
	 * Refresh loop counter: 0 to 250 counts 100 ms ticks, 255 asks a running loop to stop at its
	 * next tick, and 256 marks it stopped. Callers start a new loop only when it reads 0 or 256.
	 */
	int mRefreshCount = 0;
	
	static int mRefreshwait2Sec = 0;
	/**
	 * Target state of the command in flight, checked by message 18. The values 0, 1 and 2 are the
	 * arm states, 4 and 5 are siren off and on, and 6 and 7 are smart plug off and on. The start
	 * value 8 is none of these.
	 */
	int CURRENT_PANEL_MODE = 8;
	/**
	 * Number of ten-second panel reads since the last accepted command; message 18 gives up when
	 * it reaches 3.
	 */
	int mPanelRefreshTimes = 0;

	
	//XMl Controls
	Button mBtnDisArm;
	Button mBtnArm;
	Button mBtnHome;
	ToggleButton mbtnSiren;
	ToggleButton mbtnSmartPlug;
	TextView mtvSmartPlug;
	TextView mCheckPanel;
	RelativeLayout mrvSpinnerLayout;
	TextView mtvPropertyName;
	Button mbtnInfo;
	RelativeLayout mDimLayout;
	TextView mtvAlert;
	TextView mtvDate;
	TextView mtvTime;
	TextView mtvType;
	TextView mtvDateHd;
	TextView mtvTimeHd;
	TextView mtvTypeHd;
	TextView mtvLocation;
	TextView mtvLocationHd;
	TextView mtvHeader;
	TextView mtvSecurity;
	TextView mtvProperty;
	TextView mtvSiren;
	Button 	 mBtnViewIncident;
	
	/**
	 * Handler for load results and command outcomes. Both handlers are created in onCreate on the
	 * main thread, so their callbacks run there and may change views.
	 */
	Handler  mMessage;
	/**
	 * Handler for the polling ticks (10 and 11), the alarm-response result (6), connectivity
	 * failures (99) and the end of a load (0).
	 */
	Handler  mMessageRefresh;
	
	//SmartPLug Controls
	ProgressBar mProgressbar2;

	
    /**
     * Latest models read from the server. Loader threads replace them only with non-null results,
     * so a failed read keeps the previous value.
     */
    ActiveAlarms mActiveAlarms;
    AlarmPanel mAlarmPanel; 
    public AlarmDevices mAlarmDevices;
	PutAlarmState		mPutAlarmState;
    PropertyZones 		mPropertyZones;
    SetSmartPlugState 	mSetSmartPlugState;
	HistoryAdaptor 		mHistoryAdaptor;
	/** Called when the activity is first created. */
	@SuppressLint("NewApi") @Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// The default uncaught-exception handler set below applies to the whole process, to every
		// thread without its own handler, including the worker threads started by this screen.
		super.onCreate(savedInstanceState);
		//==========================Handling Global Exceptions here=============================================

	    Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(AlarmScrn.this));
		mContext = this;
		
		// requestWindowFeature must run before setContentView, which is why the window is set up
		// first. Before Honeycomb the title bar is removed; otherwise an action bar with a custom
		// background, no title and no up arrow is used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) 
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		else
		{
	        requestWindowFeature(Window.FEATURE_ACTION_BAR);
	        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar));
	        getActionBar().setDisplayHomeAsUpEnabled(false);
			getActionBar().setDisplayShowTitleEnabled(false);
		}
        
		// Loop state is reset for this instance. mbtnRefreshFlag at 0 makes resumeActivity show
		// the full-screen spinner for the first load.
		mbtnRefreshFlag = 0;
		mRefreshCount = 0;
		// The flag is static: cleared here, so this instance's first onResume does not load again
		// what resumeActivity below is already loading.
		mResumeFlag = 0;
		// Views are bound here so the handlers and resumeActivity can use them; resumeActivity
		// disables them before the first load.
		setContentView(R.layout.alarmscreen);
		initActivity();
		
		 mMessage = new Handler(new Callback() {
	            
	            public boolean handleMessage(Message msg) {
	            	
	            	// Message 5: the load found no active alarm. If the incident layout was
	            	// showing, the main layout is inflated again. Views are then rebound, cached
	            	// devices dropped, smart plugs laid out from the zones just read, and the
	            	// panel fetched; message 0 finishes the update.
	            	if(msg.what == 5)
	            	{
	            		try
	            		{
	            			if(!mEventSeq.equals(""))
	            			{
	            				setContentView(R.layout.alarmscreen);
	            				mEventSeq = "";
	            			}
	            			mAlarmDevices = null;
	            			initActivity();
	            			loadSmartPlugs();
	            			loadFromServer();
	            		}
	            		catch(Exception e)
	            		{
		            		mrvSpinnerLayout.setVisibility(View.GONE);
		            		UIControls.showToast(getResources().getString(R.string.ConnectivityFailed) ,mContext);
	            		}
	            	}
	            	else if(msg.what == 6)
	            	{
	            		// Message 6: an active alarm exists, so the incident layout is always
	            		// inflated and filled from mActiveAlarms. loadFromServerVi then fetches
	            		// the alarm's devices and the panel.
	            		try
	            		{
	            			setContentView(R.layout.viewincident);
	            			initActivityVi();
	            			loadSmartPlugs();
	            			loadFromServerVi();
	            		}
	            		catch(Exception e)
	            		{
		            		mrvSpinnerLayout.setVisibility(View.GONE);
		            		UIControls.showToast(getResources().getString(R.string.ConnectivityFailed) ,mContext);
	            		}
	            	}
	            	else if(msg.what == 11)
	            	{
	        			// Message 11 shows the siren state, re-enables the controls and restarts
	        			// the refresh loop if it has stopped.
	        			loadSirenStatus(mSirenFlag);
	        			enableControls();
	        			if(mRefreshCount == 0 || mRefreshCount == 256)
                		{
	        				mRefreshCount = 0;
	        				WaitForRefresh();
                		}
	            		
	            	}
	            	else if(msg.what == 14)
	            	{
	        			// Message 14: with an active alarm the screen responds to it. Otherwise it
	        			// shows disarmed, re-enables the controls and restarts refresh.
	        			if(mActiveAlarms != null)
	        			{
	        				if(mActiveAlarms.AlarmLength > 0)
	        				{
	        					respondToActiveAlarm();
	        				}
	        				else
	        				{
	        					enableControls();
	        					loadArmState(DISARMED);
	                			if(mRefreshCount == 0 || mRefreshCount == 256)
	                    		{
	                				mRefreshCount = 0;
	                				WaitForRefresh();
	                    		}
	        				}
	        			}
	        			else
	        			{
	        				enableControls();
	        				loadArmState(DISARMED);
                			if(mRefreshCount == 0 || mRefreshCount == 256)
                    		{
                				mRefreshCount = 0;
                				WaitForRefresh();
                    		}
	        			}
	            		
	            	}
	            	else if(msg.what == 15)
	            	{
	            		// Message 15 arrives from loadPanelStatus after the panel has been reread.
	            		updateAlarms();
	            	}
	            	else if(msg.what == 16)
	            	{
	            		// Each accepted command counts its own panel reads (message 18).
	            		mPanelRefreshTimes = 0;
	            		// A Disarm accepted while an alarm is active goes on to respond to the
	            		// alarm instead of polling the panel. Every other accepted command starts
	            		// the panel loop if no loop has run yet (0) or the last one has stopped
	            		// (106).
	            		if(mActiveAlarms != null)
	        			{
	        				if(mActiveAlarms.AlarmLength > 0 && CURRENT_PANEL_MODE == DISARMED)
	        				{
	        					respondToActiveAlarm();
	        				}
	        				else
	        				{
	        					if(mPanelRefreshCount == 0 || mPanelRefreshCount == 106)
	        					{
	                				mPanelRefreshCount = 0;
	        						WaitForPanelRefresh();
	        					}
	        				}
	        			}
	        			else
	        			{
	        				if(mPanelRefreshCount == 0 || mPanelRefreshCount == 106)
        					{
	        					mPanelRefreshCount = 0;
        						WaitForPanelRefresh();
        					}
	        			}
	            	}
	            	else if(msg.what == 17)
	            	{
            			// Message 17 re-enables the controls and restarts refresh.
            			enableControls();
            			if(mRefreshCount == 0 || mRefreshCount == 256)
                		{
            				mRefreshCount = 0;
            				WaitForRefresh();
                		}
	            		
	            	}
	            	else if (msg.what == 18)
	            	{
	            		// Message 18 arrives after each ten-second panel read that follows a
	            		// command. It checks whether the panel now shows the state named by
	            		// CURRENT_PANEL_MODE. If it does not and mPanelRefreshTimes has reached 3,
	            		// polling stops and 59 reports the failure; otherwise another ten-second
	            		// wait begins. Message 16 sets the counter back to 0 for each command.
	            		mPanelRefreshTimes++;
	            		// If no panel has been read yet, message 18 does nothing and no new panel
	            		// wait starts.
	            		if(mAlarmPanel != null)
	            		{
	                		// Siren off (4) is reached when SirenAlarmLength reads "0". The
	                		// buttons are then repainted from PanelStatus and refresh restarts. If
	                		// three reads are done, 59 reports failure; otherwise the panel loop
	                		// waits again.
	                		if(CURRENT_PANEL_MODE == 4)
	                		{
	                			if(mAlarmPanel != null)
	            				{
	                				if(mAlarmPanel.SirenAlarmLength.equals("0"))
	                        		{
	                					mSirenFlag = 0;
	                        			loadSirenStatus(mSirenFlag);
	                        			loadArmState(mAlarmPanel.PanelStatus);
	                        			enableControls();
	                        			if(mRefreshCount == 0 || mRefreshCount == 256)
	                            		{
	                        				mRefreshCount = 0;
	                        				WaitForRefresh();
	                            		}
	                        		}
	                				else if(mPanelRefreshTimes == 3)
	                				{
	                					mPanelRefreshTimes = 0;
	            						mMessage.sendEmptyMessage(59);
	                				}
	                        		else
	                        		{
	                					mPanelRefreshCount = 0;
	                    				WaitForPanelRefresh();
	                        		}
	            				}
	                			else
	                			{
	                				mMessageRefresh.sendEmptyMessage(99);
	                			}
	                		}
	                		else if(CURRENT_PANEL_MODE == 5)
	                		{
	                			// Siren on (5) works the same way as siren off, reached when
	                			// SirenAlarmLength reads "3".
	                			if(mAlarmPanel != null)
	            				{
	                				if(mAlarmPanel.SirenAlarmLength.equals("3"))
	                        		{
	                					mSirenFlag = 3;
	                        			loadSirenStatus(mSirenFlag);
	                        			loadArmState(mAlarmPanel.PanelStatus);
	                        			enableControls();
	                        			if(mRefreshCount == 0 || mRefreshCount == 256)
	                            		{
	                        				mRefreshCount = 0;
	                        				WaitForRefresh();
	                            		}
	                        		}
	                				else if(mPanelRefreshTimes == 3)
	                				{
	                					mPanelRefreshTimes = 0;
	            						mMessage.sendEmptyMessage(59);
	                				}
	                				else
	                        		{
	                					mPanelRefreshCount = 0;
	                    				WaitForPanelRefresh();
	                        		}
	            				}
	                			else
	                			{
	                				mMessageRefresh.sendEmptyMessage(99);
	                			}
	                		}
	                		else if(CURRENT_PANEL_MODE == 6)
	                		{
	            				// Smart plug off (6) is checked against the first zone's
	            				// PowerStatus. On success the toggle shows off. If the third read
	            				// still disagrees, the toggle is set from the zone's reported
	            				// PowerStatus before 59 reports the failure, so it shows what the
	            				// plug reports.
	            				if(mPropertyZones != null)
	            				{
	            					if(mPropertyZones.Zones.get(0).PowerStatus.equals("false"))
		                			{
		            					mProgressbar2.setVisibility(ProgressBar.INVISIBLE);
			                    		mbtnSmartPlug.setChecked(false);
			                			enableControls();
			                			loadArmState(mAlarmPanel.PanelStatus);
			                			if(mRefreshCount == 0 || mRefreshCount == 256)
			                    		{
			                				mRefreshCount = 0;
			                				WaitForRefresh();
			                    		}
		                			}
		                			else
		                			{
		                				if(mPanelRefreshTimes == 3)
		                				{
		                					mProgressbar2.setVisibility(ProgressBar.INVISIBLE);
		                					mPanelRefreshTimes = 0; 
			                				if(mPropertyZones != null)
				                			{
				    							if(mPropertyZones.Zones.get(0).PowerStatus.equals("true"))
				    							{
				    			        			mbtnSmartPlug.setChecked(true);
				    							}
				    							else
				    							{
				    			        			mbtnSmartPlug.setChecked(false);
				    							}
				                			}
		                					mMessage.sendEmptyMessage(59);
		                				}
		                				else
		                				{
		                					mPanelRefreshCount = 0;
				                    		WaitForPanelRefresh();
		                				}
		                    		}
	            				}
	                			else
	                			{
	                				mMessageRefresh.sendEmptyMessage(99);
	                			}
	                		}
	                		else if(CURRENT_PANEL_MODE == 7)
	                		{
	                			// Smart plug on (7) works the same way as the off case, with
	                			// PowerStatus "true" as the goal.
	                			if(mPropertyZones != null)
	            				{
	            					if(mPropertyZones.Zones.get(0).PowerStatus.equals("true"))
		                			{
	            						mProgressbar2.setVisibility(ProgressBar.INVISIBLE);
		                    			mbtnSmartPlug.setChecked(true);
		                				enableControls();
		                				loadArmState(mAlarmPanel.PanelStatus);
		                				if(mRefreshCount == 0 || mRefreshCount == 256)
	                            		{
	                        				mRefreshCount = 0;
	                        				WaitForRefresh();
	                            		}
	                    			}
		                			else
		                			{
		                				if(mPanelRefreshTimes == 3)
		                				{
		                					mProgressbar2.setVisibility(ProgressBar.INVISIBLE);
		                					if(mPropertyZones != null)
		                					{
		                						if(mPropertyZones.Zones.get(0).PowerStatus.equals("true"))
				    							{
				    			        			mbtnSmartPlug.setChecked(true);
				    							}
				    							else
				    							{
				    			        			mbtnSmartPlug.setChecked(false);
				    							}
		                					}
		                					mPanelRefreshTimes = 0;
			                				mMessage.sendEmptyMessage(59);
		                				}
		                				else
		                				{
		                					mPanelRefreshCount = 0;
				                    		WaitForPanelRefresh();
		                				}
		                    		}
	            				}
	                			else
	                			{
	                				mMessageRefresh.sendEmptyMessage(99);
	                			}
	                		}
	                		else
	                		{
	                        	// Arm states succeed when PanelStatus equals the target. For
	                        	// example, Arm away sets CURRENT_PANEL_MODE to 1, and a panel
	                        	// reading 1 ends polling. A panel still reading 0 on the third
	                        	// read posts 59.
	                        	if(mAlarmPanel.PanelStatus == CURRENT_PANEL_MODE)
	                    		{
	                    			enableControls();
	                    			loadArmState(CURRENT_PANEL_MODE);
	                    			if(mRefreshCount == 0 || mRefreshCount == 256)
	                        		{
	                    				mRefreshCount = 0;
	                    				WaitForRefresh();
	                        		}
	                    		}
	                    		else
	                    		{
	                    			if(mPanelRefreshTimes == 3)
	                				{
	                					mPanelRefreshTimes = 0;
	            						mMessage.sendEmptyMessage(59);
	                				}
	                				else
	                				{
	                					mPanelRefreshCount = 0;
			                    		WaitForPanelRefresh();
	                				}
	                    		}
	                		}
	            		}
	            	}
	            	else if(msg.what == 59)
	            	{
	                	//Reload the panel status and report that the request could not be processed
	                	loadPanelStatus();
	                	// The alert appears at once, while the read started by loadPanelStatus is
	                	// still running; that read later repaints the buttons through message 15.
	                	if(FactoryClass.isPanelOffline)
	                	{
	                		 loadAlertMessage(getResources().getString(R.string.PanelIsOffline),getResources().getString(R.string.ReqstCantProcss));
	                	}
	                	else
	                	{
	                		loadAlertMessage(getResources().getString(R.string.InformationAlert),getResources().getString(R.string.ReqstCantProcss));
	                	}
	            	}
	            	else if(msg.what == 69)
	            	{
	            		// Message 69: the smart-plug request was refused or threw. The toggle
	            		// already moved with the click, so it is flipped back and the progress
	            		// indicator is hidden.
	            		enableControls();
	        			loadAlertMessage(getResources().getString(R.string.InformationAlert),getResources().getString(R.string.ReqstCantProcss));
	        			if(mbtnSmartPlug.isChecked())
	        			{
		                	mbtnSmartPlug.setChecked(false);
	        			}
	        			else
	        			{
		                	mbtnSmartPlug.setChecked(true);
	        			}
	        			// The click flipped LocalToggleStatus before the request, so it is flipped
	        			// back too, and the next click asks for the same setting again.
	        			if((mPropertyZones != null) && (mPropertyZones.Zones.size()>0))
	        			{
	        				if(mPropertyZones.Zones.get(0).LocalToggleStatus.equals("true"))
	        				{
	        					mPropertyZones.Zones.get(0).setLocalToggleStatus("false");
	        				}
	        				else
	        				{
	        					mPropertyZones.Zones.get(0).setLocalToggleStatus("true");
	        				}
	        			}
	        			mbtnSmartPlug.setEnabled(true);
	        			mbtnSmartPlug.setClickable(true);
	        			mProgressbar2.setVisibility(ProgressBar.INVISIBLE);
	            	}
	                // Returning false lets Handler.handleMessage run as well, which does nothing
	                // by default.
	                return false;
	            }
	        });
		 
		 mMessageRefresh = new Handler(new Callback() {
	            
	            public boolean handleMessage(Message msg) {
	            	
	            	if (msg.what == 6) //Response Message 
	            	{
	            		// Message 6 arrives after respondToAlarm succeeded and its 30 second wait
	            		// ended.
	            		if(RespondDIsarm == true)
	            		{
	            			enableControls();
	            			loadArmState(DISARMED);
	            			RespondDIsarm = false;
                			if(mRefreshCount == 0 || mRefreshCount == 256)
                    		{
                				mRefreshCount = 0;
                				WaitForRefresh();
                    		}
	            		}
	            		// No panel wait runs after the response, so the stop mark that Disarm set is
	            		// cleared, as in onResume, or message 16 would never wait for the next command.
	            		mPanelRefreshCount = 0;
	            		// A fresh load shows whether the alarm is still active and picks the main
	            		// or incident layout from that.
	            		resumeActivity();
	            		RespondClick = true;
            			mBtnViewIncident.setEnabled(true);
            			mBtnViewIncident.setClickable(true);

	            			enableControls();
	            		mrvSpinnerLayout.setVisibility(View.GONE);
	            	}
	            	else if (msg.what == 10)
	            	{
	            		// Refresh tick: the counter climbs to 250, then the screen reloads.
	            		// Starting from 0, 251 waits of 100 ms pass before resumeActivity, about
	            		// 25 seconds. A value of 255 becomes 256 and the chain ends.
	            		if(mRefreshCount < 250)
	                    {
	                    	mRefreshCount++;
	        				WaitForRefresh();
	                    }
	            		else if(mRefreshCount == 250)
	            		{
	            			mRefreshCount = 0;
	            			resumeActivity();
	            		}
	            		else if(mRefreshCount == 255)
	            		{
	            			mRefreshCount = 256;
	            		}
	            	}
	            	else if (msg.what == 11)
	            	{
	            		// Panel tick: after 101 waits of 100 ms, about 10 seconds, the panel and
	            		// zones are reread and message 18 judges the result. A value of 105
	            		// becomes 106 and the chain ends.
	            		if(mPanelRefreshCount < 100)
	                    {
	                    	mPanelRefreshCount ++;
	                    	WaitForPanelRefresh();
	                    }
	            		else if(mPanelRefreshCount == 100)
	            		{
	            			mPanelRefreshCount = 0; 
	            			loadPanelAfter10sec();
	            		}
	            		else if(mPanelRefreshCount == 105)
	            		{
	            			mPanelRefreshCount = 106;
	            		}
	            	}
	            	else if (msg.what == 99)	 
	            	{
	            		// Message 99 covers any failure in loading or sending. It restores the
	            		// controls, hides the spinners and shows a toast, without restarting the
	            		// refresh loop.
	            		RespondClick = true;
	                	mProgressbar2.clearAnimation();
	                	mProgressbar2.setVisibility(ProgressBar.INVISIBLE);
	                	enableControls();
	                	mrvSpinnerLayout.setVisibility(View.GONE);
	            		UIControls.showToast(getResources().getString(R.string.ConnectivityFailed) ,mContext);
	            	}
	            	else if (msg.what == 0)
	            	{
		            	// Message 0 ends a load from loadFromServer or loadFromServerVi. It is
		            	// ignored when that load set mErrorFlag, because a failing thread posts 99
		            	// and then still posts 0. Setting mbtnRefreshFlag to 1 keeps later reloads
		            	// from showing the full-screen spinner.
		            	if(mErrorFlag == 0)
		            	{
			                mbtnRefreshFlag = 1;
		            		updateAlarms();
		            		updateIncidentButton();
		            		enableControls();
	                		// For an offline panel, the arm, siren and plug controls are disabled
	                		// again right after enableControls turned them on.
	                		if(mAlarmPanel.IsPanelOffline)
	                		{
	                			disablePanelControls();
	                		}
	                		mProgressbar2.clearAnimation();
	                    	mProgressbar2.setVisibility(ProgressBar.INVISIBLE);
	                    	mrvSpinnerLayout.setVisibility(View.GONE);
                			if(mRefreshCount == 0 || mRefreshCount == 256)
                    		{
                				mRefreshCount = 0;
                				WaitForRefresh();
                    		}
		                }
		            }
	            	return false;
	           }
	        });
		// The first load starts here, after both handlers exist, because its thread posts to them.
		resumeActivity();
	}
	
	/**
	 * Rereads the panel and zones on a worker thread at the end of each ten-second panel wait.
	 * Message 18 is posted even after a failure, so the check runs on the old models and still
	 * counts toward the three-read limit.
	 */
	protected void loadPanelAfter10sec() {
		
		Thread panelUpdate = new Thread()
		{
			public void run()
			{
				try
				{
					AlarmPanel mtempAlarmPanel =  mFactory.getAlarmPanel(true);
					if(mtempAlarmPanel != null)
					{
						mAlarmPanel = mtempAlarmPanel;
					}
					PropertyZones mtempPropertyZones = mFactory.getPropertyZones(true, "1", false);
		    		if(mtempPropertyZones != null)
		    		{
		    			mPropertyZones = mtempPropertyZones;
		    		}
				}
				catch(Exception e)
				{
					mMessageRefresh.sendEmptyMessage(99);
				}
				mMessage.sendEmptyMessage(18);
			}
		};
		panelUpdate.start();
	}
	/**
	 * Copies the first zone's PowerStatus into the toggle; the zone list must hold at least one
	 * zone.
	 */
	protected void updateSmartPlugSatus()
	{
		if(mPropertyZones.Zones.get(0).PowerStatus.equals("true"))
		{
			mbtnSmartPlug.setChecked(true);
		}
		else
		{
			mbtnSmartPlug.setChecked(false);
		}
	}
	
	/**
	 * No zones hides the plug row. One zone shows its toggle. Several zones show only the centred
	 * label, which opens the smart-plug screen when tapped.
	 */
	protected void loadSmartPlugs()
	{
		if(mPropertyZones == null || mPropertyZones.Zones.size() == 0)
		{
			mtvSmartPlug.setVisibility(View.GONE);
			mbtnSmartPlug.setVisibility(View.GONE);
		}
		else 
		{
			if(mPropertyZones.Zones.size() == 1)
			{
	    		mtvSmartPlug.setVisibility(View.VISIBLE);
		    	mbtnSmartPlug.setVisibility(View.VISIBLE);
		    	mtvSmartPlug.setText(getResources().getString(R.string.SmartPlug));//SmartPlug
		    	updateSmartPlugSatus();
			}
			else 
			{
				mtvSmartPlug.setText(getResources().getString(R.string.SmartPlugs));
				mtvSmartPlug.setGravity(Gravity.CENTER);
				mbtnSmartPlug.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Rereads the panel on a worker thread and posts 15 so updateAlarms repaints from it. Message
	 * 59 uses it after a failed command.
	 */
	protected void loadPanelStatus()
	{
		 Thread panelUpdate = new Thread()
	        {
	            public void run()
	            {
	            	try
	            	{
						AlarmPanel mtempAlarmPanel =  mFactory.getAlarmPanel(true);
						if(mtempAlarmPanel != null)
						{
							mAlarmPanel = mtempAlarmPanel;
						}
	            	}
	            	catch(Exception e)
	        		{
	        			mMessageRefresh.sendEmptyMessage(99);
	        		}
					mMessage.sendEmptyMessage(15);
	            }
	        };
	        panelUpdate.start();   
	}
	
	/**
	 * One tick of the panel loop: the thread waits 100 ms on its own monitor, which wait requires
	 * it to hold, then posts 11. An interrupt posts 99, and the tick is still posted after it.
	 */
	protected void WaitForPanelRefresh() 
	{
		Thread t = new Thread() {

		    public void run() {
		        try 
		        {
		            synchronized(this)
		            {     
	                    wait(100);
		            }
		        } catch (InterruptedException e) 
		        {
	        		mMessageRefresh.sendEmptyMessage(99);
	            }
		        mMessageRefresh.sendEmptyMessage(11);
		    }
		};
		t.start();
		
	}
	
	
	/**
	 * One tick of the refresh loop, built the same way but posting 10. The chain continues only
	 * while message 10 keeps starting new ticks.
	 */
	protected void WaitForRefresh() 
	{
		Thread t = new Thread() {

		    public void run() {
		        try 
		        {
		            synchronized(this)
		            {     
	                    wait(100);
		            }
		        } catch (InterruptedException e) 
		        {
	        		mMessageRefresh.sendEmptyMessage(99);
	            }
		        mMessageRefresh.sendEmptyMessage(10);
		    }
		};
		t.start();
		
	}
	
	/**
	 * Shows the spinner and rereads the panel on a worker thread, posting 22 to mMessageRefresh
	 * when done.
	 */
	protected void callPanelStatus()
	{
		mrvSpinnerLayout.setVisibility(View.VISIBLE);
		 Thread panelUpdate = new Thread()
	        {
	            public void run()
	            {
	            	try
	            	{
						AlarmPanel mtempAlarmPanel =  mFactory.getAlarmPanel(true);
						if(mtempAlarmPanel != null)
						{
							mAlarmPanel = mtempAlarmPanel;
						}
	            	}
	            	catch(Exception e)
	        		{
	        			mMessageRefresh.sendEmptyMessage(99);
	        		}
					mMessageRefresh.sendEmptyMessage(22);
	            }
	        };
	        panelUpdate.start();   
	}
	
	/**
	 * With mAlarmBackFlag at 3 or 1, back clears the flag and starts a new instance of this screen
	 * in place of the current one. With 0 the screen closes. Any other value consumes the key and
	 * does nothing.
	 */
	public boolean onKeyDown(int keycode, KeyEvent e) 
	{
	    switch(keycode) 
	    {
       	case KeyEvent.KEYCODE_BACK:
	       	if(FactoryClass.mAlarmBackFlag==3)
	       	{
	       		FactoryClass.mAlarmBackFlag=0;
       			FactoryClass.ManualMainActivityAccess = 2;
       			FactoryClass.ManualMainActivityAccess = 1;
	       		Intent intent = new Intent(mContext, AlarmScrn.class);
	  			startActivity(intent);
	       		finish();
	       		return false;
	       	}
	       	else if(FactoryClass.mAlarmBackFlag==1)
	       	{
	       		FactoryClass.mAlarmBackFlag=0;
       			FactoryClass.ManualMainActivityAccess = 2;
       			FactoryClass.ManualMainActivityAccess = 1;
	       		Intent intent = new Intent(mContext, AlarmScrn.class);
	  			startActivity(intent);
	       		finish();
	       		return false;
	       	}
	       	else if(FactoryClass.mAlarmBackFlag==0)
	       	{
	           	finish();
	       		return true;
	       	}
	       	return true;
       	default:
	       	return super.onKeyDown(keycode, e);
	    }

	}
	
	/**
	 * Removes pending messages with code 0 from both handlers.
	 */
	protected void onDestroy() 
	{
		super.onDestroy();
		mMessage.removeMessages(0);
		mMessageRefresh.removeMessages(0);
	}

	/**
	 * Asks both polling loops to stop at their next tick. The stop marks 256 and 106 that the
	 * ticks leave behind let onResume and later commands start the loops again.
	 */
	protected void onPause() 
	{
		super.onPause();
		mRefreshCount = 255;
		mPanelRefreshCount = 105;
	}
	
	/**
	 * The singleton is fetched again; if there is none, or mbtnRefreshFlag is 3, the screen
	 * finishes. Returning from help (mHelpFlag 1) only restarts refresh. mSpinnerFlag 10 is
	 * cleared without reloading. Any other resume reloads, except the first one after onCreate.
	 */
	protected void onResume()
	{
		super.onResume();
		 
		mFactory = FactoryClass.getInstance();
		// A panel stop mark left by onPause or by Disarm is cleared so the next command can start
		// polling.
		if(mPanelRefreshCount == 106 || mPanelRefreshCount == 105)
		{
			mPanelRefreshCount = 0;
		}
		if((mbtnRefreshFlag == 3) || (mFactory == null))
		{
			finish();
		}
		else
		{
			if(FactoryClass.mHelpFlag == 1)
			{
				if(mRefreshCount == 0 || mRefreshCount == 256)
        		{
					mRefreshCount = 0;
        			WaitForRefresh();
        		}
				mbtnInfo.setEnabled(true);
				FactoryClass.mHelpFlag = 0;
			}
			else if(FactoryClass.mSpinnerFlag==10)
			{
				FactoryClass.mSpinnerFlag = 0;
			}
			else if(mResumeFlag==10)
			{
				
				mbtnRefreshFlag = 0;
				resumeActivity();
			}
			else
				mResumeFlag=10;
		}
	
	}
	
	
	/**
	 * Starts a load. Without a security subscription (SecuritySubID 0), a dimming layer and an
	 * alert are shown instead. With mAlarmBackFlag 1, the device list is shown from mAlarmDevices.
	 * Otherwise a worker reads the active alarms and zones and posts 6 when an alarm is active, 5
	 * when none is, or 99 when the read fails or returns null.
	 */
	private void resumeActivity() 
	{
		mContext=this;
		// Controls stay disabled until the load ends in message 0 or 99.
		disablewidgets();
		
		if(FactoryClass.SecuritySubID==0)
		{
			//Adding floating layout for dim screen
			mDimLayout = (RelativeLayout)findViewById(R.id.dimAlarmlayout);
			mDimLayout.setVisibility(View.VISIBLE);
			mbtnInfo = (Button)findViewById(R.id.btnInfo);
			mbtnInfo.setEnabled(false);
			loadAlertMessage(getResources().getString(R.string.InformationAlert),getResources().getString(R.string.NoSecurityService));
		}
		else
		{
			// SecuritySubID is copied into FactoryClass.WhichSubscriptionID before any server call
			// in this branch.
			FactoryClass.WhichSubscriptionID=FactoryClass.SecuritySubID;
			if(FactoryClass.mAlarmBackFlag==1)
			{
				setContentView(R.layout.pircameraselect);
				loadListView();
			}
			else
			{
				// Only the first load, while mbtnRefreshFlag is 0, shows the full-screen spinner;
				// timed reloads run without it.
				if(mbtnRefreshFlag == 0)
            	{
					mrvSpinnerLayout = (RelativeLayout)findViewById(R.id.LayoutSpinner);
					mrvSpinnerLayout.setVisibility(View.VISIBLE);
            	}
				Thread t3 = new Thread() 
				{

				    public void run() {
				    	mFactory = FactoryClass.getInstance();					
			        try {	
			        		ActiveAlarms mtempAvtiveAlarmDetermin = FactoryClass.getInstance().getActiveAlarm(true,0);
							// Zones are stored before the alarm check so that message 5 or 6 can
							// lay out the smart plugs from them.
							PropertyZones mtempPropertyZones = mFactory.getPropertyZones(true, "1", false);
							if(mtempPropertyZones != null)
							{
								mPropertyZones = mtempPropertyZones;
							}
							if(mtempAvtiveAlarmDetermin != null)
							{
								mActiveAlarms = mtempAvtiveAlarmDetermin;
				    			if(mActiveAlarms.AlarmLength > 0)
				    			{
				    				mMessage.sendEmptyMessage(6);
				    			}
				    			else
				    			{
				    				mMessage.sendEmptyMessage(5);
				    			}
	
							}
							else
							{
					            mMessageRefresh.sendEmptyMessage(99);
							}
			        	} 
			            catch (Exception e) 
			            {
				            mMessageRefresh.sendEmptyMessage(99);
			            }
				    }
				};
				t3.start();
			}
	
		}
	}
	
	/**
	 * Backs the ListView with the device list; the adapter reads mAlarmDevices when the list asks
	 * for rows.
	 */
	private void loadListView() 
	{	
		mHistoryAdaptor = new HistoryAdaptor(this);
		setListAdapter(mHistoryAdaptor);
	}
	
	/**
	 * Loader for the incident layout: reads the devices of the active alarm, then the panel, and
	 * posts 0. An AlarmNo of "0" counts as failure. Each failure sets mErrorFlag to 10 and posts
	 * 99. After a device failure the panel read still runs and 0 is still posted, but message 0
	 * then does nothing.
	 */
	private void loadFromServerVi() 
	{
    	mErrorFlag = 0;

		Thread t = new Thread() {

		    public void run() {
		    	mFactory = FactoryClass.getInstance();
		    	try
		    	{
		    		if(mActiveAlarms.AlarmNo.equals("0"))
		    		{
		        		mErrorFlag = 10;
		        		mMessageRefresh.sendEmptyMessage(99);
		        		return;
		    		}
		    		else
		    		{
			    		AlarmDevices mtempAlarmDevices = FactoryClass.getInstance().getAlarmDevices(true, mActiveAlarms.AlarmNo);
			    		if(mtempAlarmDevices != null)
			    		{
			    			mAlarmDevices = mtempAlarmDevices;
			    		}
		    		}
		    	}
		    	catch(Exception e)
		    	{
	        		mErrorFlag = 10;
		        	mMessageRefresh.sendEmptyMessage(99);
		    	}
		    
		    	try
				{
			    	if(mFactory==null)
			    		return;
					AlarmPanel  mtempAlarmPanel = mFactory.getAlarmPanel(true);
					if(mtempAlarmPanel == null)
					{
		        		mErrorFlag = 10;
		        		mMessageRefresh.sendEmptyMessage(99);
		        		return;
					}
					else
					{
						mAlarmPanel = mtempAlarmPanel;
					}
				}
				catch(Exception e)
				{
	        		mErrorFlag = 10;
		        	mMessageRefresh.sendEmptyMessage(99);
				}
		    	
		    	mMessageRefresh.sendEmptyMessage(0);
		   }
		};
		t.start();
	}
	

	/**
	 * Loader for the main layout: reads the panel and posts 0. A null result or an exception sets
	 * mErrorFlag and posts 99 first. With no FactoryClass instance the thread returns without
	 * posting, so the controls stay disabled.
	 */
	private void loadFromServer() 
	{
    	mErrorFlag = 0;

		Thread t = new Thread() {
		    public void run() {
		    	mFactory = FactoryClass.getInstance();
		    	
		    	try
				{
			    	if(mFactory==null)
			    		return;
					AlarmPanel  mtempAlarmPanel = mFactory.getAlarmPanel(true);
					if(mtempAlarmPanel == null)
					{
		        		mErrorFlag = 10;
		        		mMessageRefresh.sendEmptyMessage(99);
		        		return;
					}
					else
					{
						mAlarmPanel = mtempAlarmPanel;
					}
				}
				catch(Exception e)
				{
	        		mErrorFlag = 10;
		        	mMessageRefresh.sendEmptyMessage(99);
				}
		    	
		    	mMessageRefresh.sendEmptyMessage(0);
		   }
		};
		t.start();
	}

	/**
	 * Binds the incident layout's views after setContentView and fills the event date, time, type
	 * and location from mActiveAlarms. Storing EventSeq is what later tells message 5 to swap
	 * layouts.
	 */
	private void initActivityVi() 
	{
		mtvHeader 			= (TextView)findViewById(R.id.AlarmHeader);
		mtvSecurity 		= (TextView)findViewById(R.id.tvsecurity);
		mtvProperty 		= (TextView)findViewById(R.id.tvPropertyHd);
		mtvSiren 			= (TextView)findViewById(R.id.tvSiren);
		mBtnDisArm 			= (Button) 	findViewById(R.id.btnDisarm);
	    mBtnArm 			= (Button)	findViewById(R.id.btnArmed);
    	mBtnHome 			= (Button)	findViewById(R.id.btnHome);
    	mbtnSiren 			= (ToggleButton)	findViewById(R.id.btnSiren);
    	mtvPropertyName 	= (TextView)findViewById(R.id.tvPropertyName);
    	mtvDate 			= (TextView)findViewById(R.id.tvDate);
    	mtvTime 			= (TextView)findViewById(R.id.tvTime);
    	mtvType 			= (TextView)findViewById(R.id.tvType);
    	mtvDateHd			= (TextView)findViewById(R.id.tvDateHd);
    	mtvTimeHd 			= (TextView)findViewById(R.id.tvTimeHd);
    	mtvTypeHd 			= (TextView)findViewById(R.id.tvTypeHd);
    	mtvLocation 		= (TextView)findViewById(R.id.tvLocation);
    	mtvLocationHd 		= (TextView)findViewById(R.id.tvLocationHd);
    	mBtnViewIncident 	= (Button)	findViewById(R.id.btnViewIncident);
    	mtvAlert 			= (TextView)findViewById(R.id.tvAlert); 
    	mbtnInfo 			= (Button)findViewById(R.id.btnInfo);
    	mProgressbar2       = (ProgressBar) findViewById(R.id.progressbar2);
    	mProgressbar2.setVisibility(ProgressBar.VISIBLE);
        mtvSmartPlug = (TextView)findViewById(R.id.tvSmartPlug);
        mCheckPanel = (TextView)findViewById(R.id.tvPanelStatus);
    	mrvSpinnerLayout = (RelativeLayout)findViewById(R.id.LayoutSpinner);
		mrvSpinnerLayout.setVisibility(View.INVISIBLE);
    	//Smart PLug Controls
    	mbtnSmartPlug = (ToggleButton)findViewById(R.id.btnSmartPlug);
    	
    	// Type and location go through getLocalisedString, so both must be non-null.
    	if(mActiveAlarms != null)
    	{
        	mtvDate.setText(FactoryClass.getdateFromTSSpace(mActiveAlarms.EventDateTime));
        	mtvTime.setText(FactoryClass.getTimefromStamp(mActiveAlarms.EventDateTime));
           	mtvType.setText(getLocalisedString(mActiveAlarms.SiaDescription));
        	mtvLocation.setText(getLocalisedString(mActiveAlarms.AlarmZoneDescription));
        	mEventSeq = mActiveAlarms.EventSeq;
    	}

    	DisplayMetrics metrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);

    	// At any width other than 480 px, each arm button gets a third of the screen after an
    	// eighth is taken off. At 720 px that is (720 - 90) / 3 = 210 px, using integer division.
    	// At 480 px the layout widths stay.
    	int Width = metrics.widthPixels;
    	if(Width!=480){
    		android.view.ViewGroup.LayoutParams params = mBtnArm.getLayoutParams();

        	params.width = ((Width-(Width/8))/3);
        	mBtnArm.setLayoutParams(params);
        	params = mBtnDisArm.getLayoutParams();

        	params.width = ((Width-(Width/8))/3);
        	mBtnDisArm.setLayoutParams(params);
        	params = mBtnHome.getLayoutParams();

        	params.width = ((Width-(Width/8))/3);
        	mBtnHome.setLayoutParams(params);
    	}

 
    	// Click listeners must be attached again after each setContentView, because the views are
    	// new objects.
    	onButtonClick();

    	// The incident button responds to the alarm directly; the spinner stays until message 6 or
    	// 99 hides it.
    	mBtnViewIncident.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
            	mrvSpinnerLayout.setVisibility(View.VISIBLE);
				respondToActiveAlarm();

			}
		});
	
    	// mHelpFlag 1 tells onResume, on return from help, to restart refresh and re-enable this
    	// button instead of reloading.
    	mbtnInfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
        		FactoryClass.mHelpFlag = 1;
        		mbtnInfo.setEnabled(false);
    			Intent intent = new Intent(mContext, HViewIncidentSrn.class);
    			startActivity(intent);
			
			}
		});
	
	}
	
	/**
	 * After a load, turns the property name to an alert colour and shows the incident button while
	 * an alarm is active.
	 */
	private void updateIncidentButton() 
	{
		try
		{
			if(mActiveAlarms != null)
			{
	        	if(mActiveAlarms.AlarmLength > 0)
		    	{
		    		mtvPropertyName.setTextColor(getResources().getColor(R.drawable.belgacomredvi));
	    			mBtnViewIncident.setEnabled(true);
	    			mBtnViewIncident.setVisibility(Button.VISIBLE);
		    	}
		    	else
		    	{
		    		int x = mActiveAlarms.AlarmLength;
		    	}
			}
		}
		catch(Exception e)
		{
			mMessageRefresh.sendEmptyMessage(99);
		}
	}

	/**
	 * Opens the media player for the tapped device. The extras carry the row position, history
	 * mode, device id and recorded image number, taken from the matching row of mAlarmDevices.
	 */
	private void loadCorrespondingMedia(int position) 
	{	
			Intent intent = new Intent(mContext, MediaPlayerView.class);			
			intent.putExtra("position", position);
			intent.putExtra("Mode", HISTORY_MODE);
			intent.putExtra("DeviceSeq",mAlarmDevices.alarmDeviceListList.get(position).DeviceID);
			intent.putExtra("ImageNo", mAlarmDevices.alarmDeviceListList.get(position).RecordedImageNo);
			startActivity(intent);
	}

	/**
	 * Binds the main layout's views, sizes the arm buttons and attaches the listeners. The info
	 * button here opens HAlarmSrn, while the incident layout's opens HViewIncidentSrn.
	 */
	private void initActivity() 
	{
		mtvHeader = (TextView)findViewById(R.id.AlarmHeader);
		mtvProperty = (TextView)findViewById(R.id.tvPropertyHd);
		mtvSecurity = (TextView)findViewById(R.id.tvsecurity);
		mBtnDisArm = (Button) findViewById(R.id.btnDisarm);
	    mBtnArm = (Button)findViewById(R.id.btnArmed);
    	mBtnHome = (Button)findViewById(R.id.btnHome);
    	mtvSiren = (TextView)findViewById(R.id.tvSiren);
    	mbtnSiren = (ToggleButton)findViewById(R.id.btnSiren);
        mtvPropertyName = (TextView)findViewById(R.id.tvPropertyName);
    	mtvAlert = (TextView)findViewById(R.id.tvAlert);
    	mbtnInfo = (Button)findViewById(R.id.btnInfo);
        mCheckPanel = (TextView)findViewById(R.id.tvPanelStatus);
    	mrvSpinnerLayout = (RelativeLayout)findViewById(R.id.LayoutSpinner);
		mrvSpinnerLayout.setVisibility(View.INVISIBLE);
    	//Smart PLug Controls
        mtvSmartPlug = (TextView)findViewById(R.id.tvSmartPlug);
    	mbtnSmartPlug = (ToggleButton)findViewById(R.id.btnSmartPlug);
    	mProgressbar2       = (ProgressBar) findViewById(R.id.progressbar2);
    	mProgressbar2.setVisibility(ProgressBar.VISIBLE);
    	
    	DisplayMetrics metrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);

    	int Width = metrics.widthPixels;
    	if(Width!=480){
    		android.view.ViewGroup.LayoutParams params = mBtnArm.getLayoutParams();

        	params.width = ((Width-(Width/8))/3);
        	mBtnArm.setLayoutParams(params);
        	params = mBtnDisArm.getLayoutParams();

        	params.width = ((Width-(Width/8))/3);
        	mBtnDisArm.setLayoutParams(params);
        	params = mBtnHome.getLayoutParams();

        	params.width = ((Width-(Width/8))/3);
        	mBtnHome.setLayoutParams(params);
    	}


    	onButtonClick();


        mbtnInfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
        		FactoryClass.mHelpFlag = 1;
        		mbtnInfo.setEnabled(false);
    			Intent intent = new Intent(mContext, HAlarmSrn.class);
    			startActivity(intent);
			}
		});

	}
	
	/**
	 * Attaches the command listeners. Each command disables the controls, sets CURRENT_PANEL_MODE
	 * to the state it expects, stops the refresh loop with 255 and sends the request on a worker
	 * thread. HTTP 200 or 201 posts 16, which starts the panel checks; any other code posts 59,
	 * and for the smart plug, 69.
	 */
	public void onButtonClick() 
	{		
		mbtnSiren.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				disableControls();
				// Both branches end the same way: the siren flag flips between 0 and 3 and the
				// target becomes 4 (off) or 5 (on). The toggle has already changed its checked
				// state when this runs, and message 18 sets it from the panel's answer.
				if(mbtnSiren.isChecked())
				{
					mbtnSiren.setEnabled(false);
					mbtnSiren.setClickable(false);
	               	if(mSirenFlag == 3)
	            	{
	            		mSirenFlag = 0;
	            		CURRENT_PANEL_MODE = 4;
	            	}
	            	else
	            	{
	            		mSirenFlag = 3;
	            		CURRENT_PANEL_MODE = 5;
	            	}
					
		    		mRefreshCount = 255;
	            	mErrorFlag = 0;
	            	Thread t2 = new Thread() {
				        public void run() 	 
				        {
				        	try
				        	{
					    		// The third argument is false for the siren and true for the arm
					    		// commands.
					    		resposecode = FactoryClass.getInstance().PutAlarm(true, mSirenFlag,false);
					    		if(resposecode!=HttpURLConnection.HTTP_OK && resposecode != HttpURLConnection.HTTP_CREATED )
					    		{
					    			mMessage.sendEmptyMessage(59);
					    		}
					    		else
					    		{
					    			mMessage.sendEmptyMessage(16);						    			
					    		}
				        	}
				            catch (Exception e) 
				            {
				        		mErrorFlag = 10;
				        		mMessage.sendEmptyMessage(59);
				            }
				        } 
					};
					t2.start();
						
	
				}
				else
				{
		    		CURRENT_PANEL_MODE = 5;
					mbtnSiren.setEnabled(false);
					mbtnSiren.setClickable(false);
	               	if(mSirenFlag == 3)
	            	{
	            		mSirenFlag = 0;
	            		CURRENT_PANEL_MODE = 4;
	            	}
	            	else
	            	{
	            		mSirenFlag = 3;
	            		CURRENT_PANEL_MODE = 5;
	            	}
					
		    		mErrorFlag = 0;
                	mRefreshCount = 255;
                	Thread t2 = new Thread() {
				        public void run() 	 
				        {
				        	try
				        	{
					    		resposecode = FactoryClass.getInstance().PutAlarm(true, mSirenFlag,false);
					    		if(resposecode!=HttpURLConnection.HTTP_OK && resposecode != HttpURLConnection.HTTP_CREATED)
					    		{
					    			mMessage.sendEmptyMessage(59);
					    		}
					    		else
					    		{
					    			mMessage.sendEmptyMessage(16);						    			
					    		}
				        	}
				            catch (Exception e) 
				            {
				        		mErrorFlag = 10;
				        		mMessage.sendEmptyMessage(59);
				            }
				        } 
					};
					t2.start();
				}
			}
		});

		mBtnArm.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
	    		// Arm away targets state 1; message 18 succeeds when PanelStatus reads 1.
	    		CURRENT_PANEL_MODE = ARM_AWAY;
	    		disableControls();
	    		mErrorFlag = 0;
	        	mRefreshCount = 255;
	        	Thread t2 = new Thread() {
			        public void run() 	 
			        {
			        	try
			        	{
				    		resposecode = FactoryClass.getInstance().PutAlarm(true, ARM_AWAY,true);
				    		if(resposecode!=HttpURLConnection.HTTP_OK && resposecode != HttpURLConnection.HTTP_CREATED)
				    		{
				    			mMessage.sendEmptyMessage(59);
				    		}
				    		else
				    		{
				    			mMessage.sendEmptyMessage(16);			    			
				    		}
			        	}
			            catch (Exception e) 
			            {
			        		mErrorFlag = 10;
			        		mMessage.sendEmptyMessage(59);
			            }
			        } 
				};
				t2.start();
			}
		});

		mBtnHome.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
	    		// Arm home targets state 2.
	    		CURRENT_PANEL_MODE = ARM_HOME;
				disableControls();
	        	mRefreshCount = 255;
				mErrorFlag = 0;
	        	Thread t2 = new Thread() {
			        public void run() 	 
			        {
			        	try
			        	{
				    		resposecode = FactoryClass.getInstance().PutAlarm(true, ARM_HOME,true);
				    		if(resposecode!=HttpURLConnection.HTTP_OK && resposecode != HttpURLConnection.HTTP_CREATED)
				    		{
				    			mMessage.sendEmptyMessage(59);
				    		}
				    		else
				    		{
				    			mMessage.sendEmptyMessage(16);		    			
				    		}
			        	}
			            catch (Exception e) 
			            {
			        		mErrorFlag = 10;
			        		mMessage.sendEmptyMessage(59);
			            }
			        } 
				};
				t2.start();
								
			}
		});

		mBtnDisArm.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// With an active alarm, Disarm also stops any panel loop (105) and sets
				// RespondDIsarm. Message 16 then responds to the alarm, and message 6 paints
				// disarmed afterwards.
				if(mActiveAlarms!=null)		    		
				{
					if(mActiveAlarms.AlarmLength > 0)
					{
	        			mPanelRefreshCount = 105;
						RespondDIsarm = true;
						mrvSpinnerLayout.setVisibility(View.VISIBLE);
					}
				}
	    		// Disarm targets state 0.
	    		CURRENT_PANEL_MODE = DISARMED;
				disableControls();
	        	mRefreshCount = 255;
				mErrorFlag = 0;
	        	Thread t2 = new Thread() {
			        public void run() 	 
			        {
			        	try
			        	{
				    		resposecode = FactoryClass.getInstance().PutAlarm(true, DISARMED,true);
				    		if(resposecode!=HttpURLConnection.HTTP_OK  && resposecode != HttpURLConnection.HTTP_CREATED  )
				    		{
				    			mMessage.sendEmptyMessage(59);
				    		}
				    		else
				    		{
				    			mMessage.sendEmptyMessage(16);						    			
				    		}
			        	}
			            catch (Exception e) 
			            {
			        		mErrorFlag = 10;
			        		mMessage.sendEmptyMessage(59);
			            }
			        } 
				};
				t2.start();

				
			}
		});
		
		// LocalToggleStatus holds the state last asked for. "true" means this click turns the plug
		// off (target 6, channel "0"); otherwise it turns it on (target 7, channel "1"). It is
		// flipped before the request, and message 69 flips it back if the request fails.
		mbtnSmartPlug.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				disableControls();
				mbtnSmartPlug.setEnabled(false);
				mbtnSmartPlug.setClickable(false);
				mProgressbar2.setVisibility(ProgressBar.VISIBLE);
	        	mRefreshCount = 255;
	        	if((mPropertyZones != null) && (mPropertyZones.Zones.size()>0))
	        	{
	    			if(mPropertyZones.Zones.get(0).LocalToggleStatus.equals("true"))
	    			{
	    				CURRENT_PANEL_MODE = 6;
	    				ChanelValue = "0";
		    			mPropertyZones.Zones.get(0).setLocalToggleStatus("false");
	    			}
	    			else
	    			{
	    				CURRENT_PANEL_MODE = 7;
	    				ChanelValue = "1";
		    			mPropertyZones.Zones.get(0).setLocalToggleStatus("true");
	    			}
	        	}
	        	Thread t2 = new Thread() {
			        public void run() 	 
			        {
			        	try
			        	{
				    		// The first zone's number is used; with no zones this line throws and
				    		// the catch posts 69.
				    		resposecode = FactoryClass.getInstance().SetSmartPlugState(true, "1", mPropertyZones.Zones.get(0).PropertyZoneNo,ChanelValue);
				    		if(resposecode!=HttpURLConnection.HTTP_OK  && resposecode != HttpURLConnection.HTTP_CREATED  )
				    		{
				    			mMessage.sendEmptyMessage(69);
				    		}
				    		else
				    			mMessage.sendEmptyMessage(16);
	
			        	}
			            catch (Exception e) 
			            {
			        		mMessage.sendEmptyMessage(69);
			            }
			        } 
				};
				t2.start();
			}
		});
		
		// The label opens the smart-plug screen only when there are several zones; with one zone
		// the toggle is used instead.
		mtvSmartPlug.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if((mPropertyZones != null) && (mPropertyZones.Zones.size()>1))
				{
					Intent intent = new Intent();
					intent.setClass(mContext, SmartPlugScrn.class);
					startActivity(intent);
				}
			}
		});

	}
	
	/**
	 * Repaints from the latest panel. Arm buttons follow PanelStatus, and an unknown status is
	 * painted like Arm away. The siren counts as on for any SirenAlarmLength but "0". The alert
	 * line shows offline, no incident, or blank. A null panel or active-alarm model throws here,
	 * which posts 99.
	 */
	protected void updateAlarms() 
	{
		try
		{
	    	switch (mAlarmPanel.PanelStatus)
	    	{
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
	    		mBtnDisArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_blackn));
	    		mBtnArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_greenn));
	    		mBtnHome.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_blackn));
	    		break;
	    	}
	    	if(mAlarmPanel.SirenAlarmLength.equals("0"))
		    {
		    	mSirenFlag = 0;
		    }
		    else
		    {
		    	mSirenFlag = 3;
		    }
			loadSirenStatus(mSirenFlag);
			
	    	mtvPropertyName.setText(FactoryClass.propertyName);
	    	if(mAlarmPanel.IsPanelOffline)
	    	{
	    		mtvAlert.setText(getResources().getString(R.string.PanelIsOffline));
	    	}
	    	else
	    	{
	    		if(mActiveAlarms.AlarmLength==0 )
			    		mtvAlert.setText(getResources().getString(R.string.NoIncident));
		    	else
		    		mtvAlert.setText("");
	    	}
		}
		catch(Exception e)
		{
			mMessageRefresh.sendEmptyMessage(99);
		}
	}
	
	/**
	 * Only 0 and 3 change the toggle; any other value leaves it as it is.
	 */
	private void loadSirenStatus(int status) 
	{
		
		switch (status) 
		{
		case 0:
			mbtnSiren.setChecked(false);
			break;
		case 3:
			mbtnSiren.setChecked(true);
			break;
		default:
			break;
		}
		
	   
	}

	/**
	 * Red marks disarmed, green away and orange home, with the other two buttons black. An unknown
	 * status blacks out all three.
	 */
	private void loadArmState(int status) 
	{
		switch (status) 
		{
			case DISARMED:
    			mBtnDisArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_redn));
    			mBtnArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_blackn));
    			mBtnHome.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_blackn));
				break;
			case ARM_AWAY:
    			mBtnDisArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_blackn));
    			mBtnArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_greenn));
    			mBtnHome.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_blackn));
				break;
			case ARM_HOME:
    			mBtnDisArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_blackn));
    			mBtnArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_blackn));
    			mBtnHome.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_orangen));
				break;
			default:
	    		mBtnDisArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_blackn));
	    		mBtnArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_blackn));
	    		mBtnHome.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_blackn));
				break;
		}
	}

	/**
	 * Used while a command runs: shows the progress indicator, disables every control including
	 * info, and greys the arm buttons. The incident button and the multi-plug label are greyed
	 * only when they are in use.
	 */
	public void disableControls() 
	{
		mProgressbar2.setVisibility(ProgressBar.VISIBLE);
		mBtnDisArm.setEnabled(false);
		mBtnDisArm.setClickable(false);
		mBtnArm.setEnabled(false);
		mBtnArm.setClickable(false);
		mBtnHome.setEnabled(false);
		mBtnHome.setClickable(false);
		mbtnSiren.setEnabled(false);
		mbtnSiren.setClickable(false);
		mtvSmartPlug.setEnabled(false);
		mtvSmartPlug.setClickable(false);
		mbtnSmartPlug.setEnabled(false);
		mbtnSmartPlug.setClickable(false);
		mbtnInfo.setEnabled(false);
		mbtnInfo.setClickable(false);
		
		if(mActiveAlarms != null)
		{
	    	if(mActiveAlarms.AlarmLength > 0)
	    	{
				mBtnViewIncident.setEnabled(false);
				mBtnViewIncident.setClickable(false);	
				mBtnViewIncident.setBackgroundDrawable(getResources().getDrawable(R.drawable.btndisable));
	    	}
		}

		if(mPropertyZones != null)
		{
			if(mPropertyZones.Zones.size() > 1)
			{
				mtvSmartPlug.setBackgroundDrawable(getResources().getDrawable(R.drawable.btndisable));
			}
		}
		mBtnDisArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.btndisable));
		mBtnArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.btndisable));
		mBtnHome.setBackgroundDrawable(getResources().getDrawable(R.drawable.btndisable));
	}
	/**
	 * Used for an offline panel after enableControls. Only the command controls are disabled and
	 * greyed, so info and the multi-plug label stay usable.
	 */
	public void disablePanelControls() 
	{
		mBtnDisArm.setEnabled(false);
		mBtnDisArm.setClickable(false);
		mBtnArm.setEnabled(false);
		mBtnArm.setClickable(false);
		mBtnHome.setEnabled(false);
		mBtnHome.setClickable(false);
		mbtnSiren.setEnabled(false);
		mbtnSiren.setClickable(false);
		mbtnSmartPlug.setEnabled(false);
		mbtnSmartPlug.setClickable(false);
		
		
		

		mBtnDisArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.btndisable));
		mBtnArm.setBackgroundDrawable(getResources().getDrawable(R.drawable.btndisable));
		mBtnHome.setBackgroundDrawable(getResources().getDrawable(R.drawable.btndisable));
	}

	/**
	 * Disables the same controls as disableControls without changing any drawable or the progress
	 * indicator. It runs before a load and while responding to an alarm.
	 */
	public void disablewidgets() 
	{
		mBtnDisArm.setEnabled(false);
		mBtnDisArm.setClickable(false);
		mBtnArm.setEnabled(false);
		mBtnArm.setClickable(false);
		mBtnHome.setEnabled(false);
		mBtnHome.setClickable(false);
		mbtnSiren.setEnabled(false);
		mbtnSiren.setClickable(false);
		mtvSmartPlug.setEnabled(false);
		mtvSmartPlug.setClickable(false);
		mbtnSmartPlug.setEnabled(false);
		mbtnSmartPlug.setClickable(false);
		mbtnInfo.setEnabled(false);
		mbtnInfo.setClickable(false);
	}
	
	/**
	 * Re-enables everything disableControls turned off. The arm buttons' backgrounds stay as they
	 * were until loadArmState or updateAlarms repaints them.
	 */
	public void enableControls() 
	{
		mProgressbar2.setVisibility(ProgressBar.INVISIBLE);
		mBtnDisArm.setEnabled(true);
		mBtnArm.setEnabled(true);
		mBtnHome.setEnabled(true);
		mbtnSiren.setEnabled(true);
		mbtnSiren.setClickable(true);
		mBtnDisArm.setClickable(true);
		mBtnArm.setClickable(true);
		mBtnHome.setClickable(true);
		
		mbtnSmartPlug.setEnabled(true);
		mbtnSmartPlug.setClickable(true);
		mtvSmartPlug.setEnabled(true);
		mtvSmartPlug.setClickable(true);
		mbtnInfo.setEnabled(true);
		mbtnInfo.setClickable(true);
		
		if(mActiveAlarms != null)
		{
			if(mActiveAlarms.AlarmLength > 0)
	    	{
				mBtnViewIncident.setEnabled(true);
				mBtnViewIncident.setClickable(true);	
				mBtnViewIncident.setBackgroundDrawable(getResources().getDrawable(R.drawable.refreshbtnstaterespond));
	    	}			
		}
		if(mPropertyZones != null)
		{
			if(mPropertyZones.Zones.size() > 1)
			{
				mtvSmartPlug.setBackgroundDrawable(getResources().getDrawable(R.drawable.refreshbtnstatesmartplug));
			}
		}
	}
	
	/**
	 * Closing with the button, or with back, re-enables the controls and restarts refresh.
	 */
	protected void loadAlertMessage(String Title,String Message) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(true);
		builder.setTitle(Title);
		builder.setMessage(Message);
		builder.setInverseBackgroundForced(true);
		final DialogInterface.OnClickListener close = new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog,
							int which) 
					{
						enableControls();
	        			// A running refresh loop is left alone; only a stopped one (0 or 256) is
	        			// restarted.
	        			if(mRefreshCount == 0 || mRefreshCount == 256)
	            		{
	        				mRefreshCount = 0;
	        				WaitForRefresh();
	            		}
						dialog.dismiss();
					}
				};
		builder.setPositiveButton(getResources().getString(R.string.Close), close);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				close.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
		Button yesButton = (Button) alert.findViewById(android.R.id.button1);
	}

	/**
	 * Rows belong to the device list; a failure to open the media player posts 99.
	 */
	protected void onListItemClick(ListView l, View v,int position, long id) 
	{
		try
		{
			loadCorrespondingMedia(position);
		}
		catch(Exception e)
		{
			mMessageRefresh.sendEmptyMessage(99);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.home_activity, menu);
        return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) 
        {
            case R.id.menu_settings:
                // Settings stay closed while an alarm response is in flight.
                if(RespondClick)
                {
                	Intent intentSettings = new Intent(this, SettingsScrn.class);
                	intentSettings.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                	startActivity(intentSettings);	
                }
                return true;
        }
        return super.onOptionsItemSelected(item);

	}
	
	/**
	 * Sends the response for the active alarm, stops refresh and disables the controls. The thread
	 * then waits 30 seconds on its own monitor before checking the HTTP code, so message 6 and its
	 * reload come at least 30 seconds after the request returned.
	 */
	protected void respondToActiveAlarm()
	{
			RespondClick = false;
	    	mRefreshCount = 255;
			disablewidgets();
	    	mBtnViewIncident.setEnabled(false);
	    	mBtnViewIncident.setClickable(false);
	    	Thread RespondUpdate = new Thread()
	        {
	            public void run()
	            {
	            	try
	            	{
	        			resposecode = FactoryClass.getInstance().respondToAlarm(true, mActiveAlarms.AlarmNo);
	        			synchronized(this)
			            {     
		                    wait(30000);
			            }
			    		
	        			if(resposecode != HttpURLConnection.HTTP_OK  && resposecode != HttpURLConnection.HTTP_CREATED  )
	    				{
		    	        	mMessageRefresh.sendEmptyMessage(99);
	    				}
	    				else
	    				{
	    	                mMessageRefresh.sendEmptyMessage(6);
	    				}
	            	}
	            	catch(Exception e)
	            	{
	            		mMessageRefresh.sendEmptyMessage(99);
	            	}
	            }
	        };
	        RespondUpdate.start();  
	}
    @Override
	public void onBackPressed()
    {
		
    	super.onBackPressed();
    	if(!RespondClick)
    	{
    		finish();
    	}
    	
	}

	
	/**
	 * Maps an event description or two-letter code to a localised string by exact, case-sensitive
	 * comparison. The branches are tested in order and the first match wins. Text with no branch
	 * is returned unchanged, and a null argument throws.
	 */
	public CharSequence getLocalisedString(String mAlarmType) 
	{
		
		if(mAlarmType.equals("Alarm"))
				mAlarmType=getResources().getString(R.string.Alarm);
		else if(mAlarmType.equals("Alarm ON Home"))
				mAlarmType=getResources().getString(R.string.AlarmONHome);
		else if(mAlarmType.equals("Alarm on Home"))
				mAlarmType=getResources().getString(R.string.AlarmONHome);
		
		else if(mAlarmType.equals("Bypass"))
				mAlarmType=getResources().getString(R.string.ZoneBypass);
		
		else if(mAlarmType.equals("Unlocked"))
				mAlarmType=getResources().getString(R.string.Unlocked);

		else if(mAlarmType.equals("Locked"))
				mAlarmType=getResources().getString(R.string.Locked);
		else if(mAlarmType.equals("Burglary Restoral"))
				mAlarmType=getResources().getString(R.string.BurglaryRestoral);
		
		else if(mAlarmType.equals("Burglary Unbypass"))
				mAlarmType=getResources().getString(R.string.BurglaryUnbypass);
		
		else if(mAlarmType.equals("Burglary Verified"))
				mAlarmType=getResources().getString(R.string.BurglaryVerified);
		else if(mAlarmType.equals("Check Sensor"))
				mAlarmType=getResources().getString(R.string.CheckSensor);
		else if(mAlarmType.equals("Camera Disabled"))
				mAlarmType=getResources().getString(R.string.MotionDetectionOff);
		else if(mAlarmType.equals("CO2 Alarm"))
			mAlarmType=getResources().getString(R.string.CO2Alarm);
	
		else if(mAlarmType.equals("CO2 Restore"))
			mAlarmType=getResources().getString(R.string.CO2Restore);
		else if(mAlarmType.equals("Alert - Alarm Off"))
			mAlarmType=getResources().getString(R.string.AlertAlarmOff);
		else if(mAlarmType.equals("Alert - Alarm On"))
			mAlarmType=getResources().getString(R.string.AlertAlarmArmed);
	
		else if(mAlarmType.equals("Fire Alarm Restore"))
			mAlarmType=getResources().getString(R.string.FireAlarmRestore);
		else if(mAlarmType.equals("Holdup Alarm"))
			mAlarmType=getResources().getString(R.string.HoldupAlarm);
		else if(mAlarmType.equals("Inactivity Alarm"))
			mAlarmType=getResources().getString(R.string.InactivityAlarm);
		else if(mAlarmType.equals("Motion Detected"))
			mAlarmType=getResources().getString(R.string.MotionCapture);
		else if(mAlarmType.equals("Local Program"))
			mAlarmType=getResources().getString(R.string.LocalProgram);
		else if(mAlarmType.equals("Phone Line Restoral"))
			mAlarmType=getResources().getString(R.string.PhoneLineRestoral);
		else if(mAlarmType.equals("Local Program Success"))
			mAlarmType=getResources().getString(R.string.LocalProgramSuccess);
		else if(mAlarmType.equals("Phone Line Trouble"))
			mAlarmType=getResources().getString(R.string.PhoneLineTrouble);
		else if(mAlarmType.equals("Local Programming Ended"))
			mAlarmType=getResources().getString(R.string.LocalProgrammingEnded);
		else if(mAlarmType.equals("Monitoring Disabled"))
			mAlarmType=getResources().getString(R.string.MonitoringDisabled);
		else if(mAlarmType.equals("Motion Detected"))
			mAlarmType=getResources().getString(R.string.MotionDetected);
		else if(mAlarmType.equals("No Motion Detected"))
			mAlarmType=getResources().getString(R.string.MotionNotDetected);
		else if(mAlarmType.equals("Alarm Not On"))
			mAlarmType=getResources().getString(R.string.AlarmNotArmed);
		else if(mAlarmType.equals("Alarm Not Off"))
			mAlarmType=getResources().getString(R.string.AlarmNotDisarmed);
		else if(mAlarmType.equals("Help Alarm"))
			mAlarmType=getResources().getString(R.string.HlpAlarm);
		else if(mAlarmType.equals("Automatic Test"))
			mAlarmType=getResources().getString(R.string.AutomaticTest);
		else if(mAlarmType.equals("Manual Test"))
			mAlarmType=getResources().getString(R.string.ManualTest);
		else if(mAlarmType.equals("System Failure"))
			mAlarmType=getResources().getString(R.string.SystemFailure);
		else if(mAlarmType.equals("Device Not Opened"))
			mAlarmType=getResources().getString(R.string.DeviceNotOpened);
		else if(mAlarmType.equals("Thermostat On"))
			mAlarmType=getResources().getString(R.string.ThermostatOn);
		else if(mAlarmType.equals("Tamper Restoral"))
			mAlarmType=getResources().getString(R.string.TamperRestoral);
		else if(mAlarmType.equals("Tamper"))
			mAlarmType=getResources().getString(R.string.Tamper);
		else if(mAlarmType.equals("Technical Alarm"))
			mAlarmType=getResources().getString(R.string.TechnicalAlarm);
		else if(mAlarmType.equals("Technical Restoral"))
			mAlarmType=getResources().getString(R.string.TechnicalRestoral);
		else if(mAlarmType.equals("Communications Problem"))
			mAlarmType=getResources().getString(R.string.CommunicationsFail);
		else if(mAlarmType.equals("Communications Restoral"))
			mAlarmType=getResources().getString(R.string.CommunicationsRestoral);
		else if(mAlarmType.equals("Battery Check"))
			mAlarmType=getResources().getString(R.string.BatteryCheck);
		else if(mAlarmType.equals("Alarm OFF"))
			mAlarmType=getResources().getString(R.string.AlarmOFF);
		else if(mAlarmType.equals("Alarm ON"))
			mAlarmType=getResources().getString(R.string.AlarmON);
		else if(mAlarmType.equals("No Location"))
			mAlarmType=getResources().getString(R.string.NoLocation);
		
		else if(mAlarmType.equals("Door Contact"))
			mAlarmType=getResources().getString(R.string.DoorContact);
		else if(mAlarmType.equals("Contact Response"))
			mAlarmType=getResources().getString(R.string.ContactResponse);
		else if(mAlarmType.equals("Auto Test"))
			mAlarmType=getResources().getString(R.string.AutoTest);
		else if(mAlarmType.equals("Broadband Restored"))
			mAlarmType=getResources().getString(R.string.BroadbandRestored);
		else if(mAlarmType.equals("Power Restored"))
			mAlarmType=getResources().getString(R.string.PowerRestored);
		else if(mAlarmType.equals("Power Failure"))
			mAlarmType=getResources().getString(R.string.PowerFailure);
		else if(mAlarmType.equals("Burglar Cancel"))
			mAlarmType=getResources().getString(R.string.BurglarCancel);
		else if(mAlarmType.equals("Signal Blocked"))
			mAlarmType=getResources().getString(R.string.SignalBlockd);
		else if(mAlarmType.equals("Check Sensor"))
			mAlarmType=getResources().getString(R.string.AlarmOn);
		else if(mAlarmType.equals("Alarm ON"))
			mAlarmType=getResources().getString(R.string.PowerFailure);
		else if(mAlarmType.equals("Fire Alarm"))
			mAlarmType=getResources().getString(R.string.FireAlarm);
		else if(mAlarmType.equals("Broadband Failure"))
			mAlarmType=getResources().getString(R.string.BroadBndFailr);
		else if(mAlarmType.equals("Interference"))
			mAlarmType=getResources().getString(R.string.Interference);
		else if(mAlarmType.equals("Contact Test"))
			mAlarmType=getResources().getString(R.string.ContactTest);
		else if(mAlarmType.equals("Medical Alarm"))
			mAlarmType=getResources().getString(R.string.MedicalAlarm);
		else if(mAlarmType.equals("Interference Stopped"))
			mAlarmType=getResources().getString(R.string.IntrfrnceStped);
		else if(mAlarmType.equals("Alarm OFF"))
			mAlarmType=getResources().getString(R.string.AlarmOffH);
		else if(mAlarmType.equals("Emergency Alarm"))
			mAlarmType=getResources().getString(R.string.EmrgncyAlarm);
		else if(mAlarmType.equals("Panel Test"))
			mAlarmType=getResources().getString(R.string.PanelTest);
		else if(mAlarmType.equals("Signal Restored"))
			mAlarmType=getResources().getString(R.string.SignalRstrd);
		else if(mAlarmType.equals("Sensor Check Restoral"))
			mAlarmType=getResources().getString(R.string.SensrChkRstoral);
		else if(mAlarmType.equals("Sensor Check Failure"))
			mAlarmType=getResources().getString(R.string.SensrChkFlre);
		else if(mAlarmType.equals("Panel Case Open"))
			mAlarmType=getResources().getString(R.string.PanelCaseOpen);
		else if(mAlarmType.equals("Water Alarm"))
			mAlarmType=getResources().getString(R.string.WaterAlarm);
		else if(mAlarmType.equals("Water Restoral"))
			mAlarmType=getResources().getString(R.string.WaterRestoral);
		else if(mAlarmType.equals("Sensor Battery OK"))
			mAlarmType=getResources().getString(R.string.SensorBateryOK);
		else if(mAlarmType.equals("Sensor Battery Check"))
			mAlarmType=getResources().getString(R.string.SensorBateryChk);
		else if(mAlarmType.equals("Panel Battery OK"))
			mAlarmType=getResources().getString(R.string.PanelBatryOK);
		else if(mAlarmType.equals("Panel Battery Check"))
			mAlarmType=getResources().getString(R.string.PanelBatryChk);
		
		
		else if(mAlarmType.equals("Closed"))
			mAlarmType=getResources().getString(R.string.Closed);
		else if(mAlarmType.equals("Manual record"))
			mAlarmType=getResources().getString(R.string.Manualrecord);
		else if(mAlarmType.equals("Open"))
			mAlarmType=getResources().getString(R.string.Open);
		else if(mAlarmType.equals("Burgular")||mAlarmType.equals("Burglar Alarm")|| mAlarmType.equals("Burglar")||mAlarmType.equals("Burgular Alarm"))
			mAlarmType=getResources().getString(R.string.Burgular);

		else if(mAlarmType.equals("*A"))
			mAlarmType=getResources().getString(R.string.Alarm);
		else if(mAlarmType.equals("AH"))
			mAlarmType=getResources().getString(R.string.AlarmONHome);
		else if(mAlarmType.equals("AR"))
			mAlarmType=getResources().getString(R.string.PowerRestored);
		else if(mAlarmType.equals("AT"))
			mAlarmType=getResources().getString(R.string.PowerFailure);
		else if(mAlarmType.equals("BA"))
			mAlarmType=getResources().getString(R.string.Burgular);
		else if(mAlarmType.equals("BB"))
			mAlarmType=getResources().getString(R.string.ZoneBypass);
		else if(mAlarmType.equals("BC"))
			mAlarmType=getResources().getString(R.string.BurglarCancel);
		else if(mAlarmType.equals("BD"))
			mAlarmType=getResources().getString(R.string.Unlocked);
		else if(mAlarmType.equals("BE"))
			mAlarmType=getResources().getString(R.string.Locked);
		else if(mAlarmType.equals("BR"))
			mAlarmType=getResources().getString(R.string.BurglaryRestoral);
		else if(mAlarmType.equals("BT"))
			mAlarmType=getResources().getString(R.string.SignalBlockd);
		else if(mAlarmType.equals("BU"))
			mAlarmType=getResources().getString(R.string.BurglaryUnbypass);
		else if(mAlarmType.equals("BV"))
			mAlarmType=getResources().getString(R.string.BurglaryVerified);
		else if(mAlarmType.equals("BZ"))
			mAlarmType=getResources().getString(R.string.CheckSensor);
		else if(mAlarmType.equals("CB"))
			mAlarmType=getResources().getString(R.string.AlarmON);
		else if(mAlarmType.equals("CD"))
			mAlarmType=getResources().getString(R.string.MotionDetectionOff);
		else if(mAlarmType.equals("CL"))
			mAlarmType=getResources().getString(R.string.AlarmON);
		else if(mAlarmType.equals("CO"))
			mAlarmType=getResources().getString(R.string.CO2Alarm);
		else if(mAlarmType.equals("CU"))
			mAlarmType=getResources().getString(R.string.CO2Restore);
		else if(mAlarmType.equals("DE"))
			mAlarmType=getResources().getString(R.string.AlertAlarmOff);
		else if(mAlarmType.equals("DG"))
			mAlarmType=getResources().getString(R.string.AlertAlarmArmed);
		else if(mAlarmType.equals("DN"))
			mAlarmType=getResources().getString(R.string.Closed);
		else if(mAlarmType.equals("DO"))
			mAlarmType=getResources().getString(R.string.Open);
		else if(mAlarmType.equals("EN"))
			mAlarmType=getResources().getString(R.string.ContactResponse);
		else if(mAlarmType.equals("FA"))
			mAlarmType=getResources().getString(R.string.FireAlarm);
		else if(mAlarmType.equals("FH"))
			mAlarmType=getResources().getString(R.string.FireAlarmRestore);
		else if(mAlarmType.equals("HA"))
			mAlarmType=getResources().getString(R.string.HoldupAlarm);
		else if(mAlarmType.equals("IF"))
			mAlarmType=getResources().getString(R.string.Interference);
		else if(mAlarmType.equals("IN"))
			mAlarmType=getResources().getString(R.string.InactivityAlarm);
		else if(mAlarmType.equals("IS"))
			mAlarmType=getResources().getString(R.string.MotionCapture);
		else if(mAlarmType.equals("IT"))
			mAlarmType=getResources().getString(R.string.ContactTest);
		else if(mAlarmType.equals("LB"))
			mAlarmType=getResources().getString(R.string.LocalProgram);
		else if(mAlarmType.equals("LR"))
			mAlarmType=getResources().getString(R.string.PhoneLineRestoral);
		else if(mAlarmType.equals("LS"))
			mAlarmType=getResources().getString(R.string.LocalProgramSuccess);
		else if(mAlarmType.equals("LT"))
			mAlarmType=getResources().getString(R.string.PhoneLineTrouble);
		else if(mAlarmType.equals("LX"))
			mAlarmType=getResources().getString(R.string.LocalProgrammingEnded);
		else if(mAlarmType.equals("MA"))
			mAlarmType=getResources().getString(R.string.MedicalAlarm);
		else if(mAlarmType.equals("MD"))
			mAlarmType=getResources().getString(R.string.MonitoringDisabled);
		else if(mAlarmType.equals("ME"))
			mAlarmType=getResources().getString(R.string.MotionDetected);
		else if(mAlarmType.equals("MN"))
			mAlarmType=getResources().getString(R.string.MotionNotDetected);
		else if(mAlarmType.equals("ND"))
			mAlarmType=getResources().getString(R.string.AlarmNotArmed);
		else if(mAlarmType.equals("NG"))
			mAlarmType=getResources().getString(R.string.AlarmNotDisarmed);
		else if(mAlarmType.equals("NI"))
			mAlarmType=getResources().getString(R.string.IntrfrnceStped);
		else if(mAlarmType.equals("OP"))
			mAlarmType=getResources().getString(R.string.AlarmOFF);
		else if(mAlarmType.equals("PA"))
			mAlarmType=getResources().getString(R.string.EmrgncyAlarm);
		else if(mAlarmType.equals("QA"))
			mAlarmType=getResources().getString(R.string.HlpAlarm);
		else if(mAlarmType.equals("RP"))
			mAlarmType=getResources().getString(R.string.AutomaticTest);
		else if(mAlarmType.equals("RX"))
			mAlarmType=getResources().getString(R.string.ManualTest);
		else if(mAlarmType.equals("SD"))
			mAlarmType=getResources().getString(R.string.MotionDetected);
		else if(mAlarmType.equals("SF"))
			mAlarmType=getResources().getString(R.string.SystemFailure);
		else if(mAlarmType.equals("SK"))
			mAlarmType=getResources().getString(R.string.SensrChkRstoral);
		else if(mAlarmType.equals("SN"))
			mAlarmType=getResources().getString(R.string.DeviceNotOpened);
		else if(mAlarmType.equals("SP"))
			mAlarmType=getResources().getString(R.string.SensrChkFlre);
		else if(mAlarmType.equals("TA"))
			mAlarmType=getResources().getString(R.string.PanelCaseOpen);
		else if(mAlarmType.equals("TN"))
			mAlarmType=getResources().getString(R.string.ThermostatOn);
		else if(mAlarmType.equals("TR"))
			mAlarmType=getResources().getString(R.string.PanelCaseClosed);
		else if(mAlarmType.equals("TS"))
			mAlarmType=getResources().getString(R.string.AutoTest);
		else if(mAlarmType.equals("TY"))
			mAlarmType=getResources().getString(R.string.TamperRestoral);
		else if(mAlarmType.equals("TZ"))
			mAlarmType=getResources().getString(R.string.Tamper);
		else if(mAlarmType.equals("UA"))
			mAlarmType=getResources().getString(R.string.TechnicalAlarm);
		else if(mAlarmType.equals("UR"))
			mAlarmType=getResources().getString(R.string.TechnicalRestoral);

		else if(mAlarmType.equals("WA"))
			mAlarmType=getResources().getString(R.string.WaterAlarm);
		else if(mAlarmType.equals("WR"))
			mAlarmType=getResources().getString(R.string.WaterRestoral);

		else if(mAlarmType.equals("XR"))
			mAlarmType=getResources().getString(R.string.SensorBateryOK);
		else if(mAlarmType.equals("XT"))
			mAlarmType=getResources().getString(R.string.SensorBateryChk);

		else if(mAlarmType.equals("YC"))
			mAlarmType=getResources().getString(R.string.CommunicationsFail);
		else if(mAlarmType.equals("YK"))
			mAlarmType=getResources().getString(R.string.CommunicationsRestoral);
		else if(mAlarmType.equals("YL"))
			mAlarmType=getResources().getString(R.string.BatteryCheck);
		else if(mAlarmType.equals("YR"))
			mAlarmType=getResources().getString(R.string.PanelBatryOK);
		else if(mAlarmType.equals("YT"))
			mAlarmType=getResources().getString(R.string.PanelBatryChk);
	
				return mAlarmType;
	}

	
	
	/**
	 * Adapter for the device list. Rows are built from mAlarmDevices, which must be set before the
	 * list asks for them.
	 */
	public class HistoryAdaptor extends BaseAdapter
	{
		Context mContext;
		public HistoryAdaptor(Context history) 
		{
				this.mContext = history;
				try
				{
					int scndSubID=FactoryClass.mAlarmBackFlag;
				}
            	catch(Exception e)
            	{
            		mMessageRefresh.sendEmptyMessage(99);
            	}
		}

		/**
		 * A null device list counts as empty; mAlarmDevices itself must not be null.
		 */
		public int getCount() 
		{
			return (mAlarmDevices.alarmDeviceListList!=null)?mAlarmDevices.alarmDeviceListList.size():0;
		}
		/**
		 * Rows carry no item object or id; clicks are resolved by position in onListItemClick.
		 */
		public Object getItem(int position) {
			return null;
		}
		public long getItemId(int position) {
			return 0;
		}
		/**
		 * Inflates a new row on every call and shows the device's DevicePosition in it. On failure
		 * 99 is posted, and the method returns either the view passed in or the newly inflated
		 * row, depending on where it failed.
		 */
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			try
			{
				convertView = View.inflate(mContext, R.layout.pirchangeraw, null);
				TextView tvcameraName = ((TextView) convertView.findViewById(R.id.txtPropertyName));
				tvcameraName.setText(mAlarmDevices.alarmDeviceListList.get(position).DevicePosition);
			}
        	catch(Exception e)
        	{
        		mMessageRefresh.sendEmptyMessage(99);
        	}
			return convertView;
		}

	}

}
